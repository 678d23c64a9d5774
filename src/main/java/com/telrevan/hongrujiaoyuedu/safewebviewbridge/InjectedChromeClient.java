/*
 * The constructor builds a JavaScript stub once, onProgressChanged injects it into the page on
 * every progress update, and onJsPrompt answers the stub's prompt calls by finding and invoking
 * the matching static method. The three final fields are the only state, and they never change
 * after construction.
 */
package com.telrevan.hongrujiaoyuedu.safewebviewbridge;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 把一个类的public static方法以injectedName注入网页：JS调用经prompt()传来JSON
 * {obj, func, args}，在onJsPrompt里按方法名反射调用（方法第一个参数为WebView时传入当前WebView），
 * 返回值作为prompt()的结果
 */
public class InjectedChromeClient extends WebChromeClient {
    private final String injectedName;
    private final Class injectedCls;
    private final String injectJs;

    public InjectedChromeClient(String injectedName, Class injectedCls) {
        this.injectedName = injectedName;
        this.injectedCls = injectedCls;
        StringBuilder js = new StringBuilder("(function(){if(window.").append(injectedName)
                .append(")return;var o={};");
        for (Method method : injectedCls.getMethods()) {
            if (Modifier.isStatic(method.getModifiers())) {
                // Each stub sends its name and arguments as one JSON string through prompt(), and
                // prompt's return value becomes the stub's return value. For example, calling f(3)
                // sends func 'f' with args [3].
                js.append("o.").append(method.getName()).append("=function(){return prompt(JSON.stringify({obj:'")
                        .append(injectedName).append("',func:'").append(method.getName())
                        .append("',args:Array.prototype.slice.call(arguments)}));};");
            }
        }
        injectJs = js.append("window.").append(injectedName).append("=o;})()").toString();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        view.evaluateJavascript(injectJs, null);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        JSONObject call;
        try {
            call = JSON.parseObject(message);
        } catch (Exception e) {
            call = null;
        }
        // Messages that are not JSON, or that name another object, fall back to the default prompt
        // handling.
        if (call == null || !injectedName.equals(call.getString("obj"))) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        JSONArray args = call.getJSONArray("args");
        for (Method method : injectedCls.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // A leading WebView parameter is filled by the host, not by JS. For a method taking
            // (WebView, int), offset is 1 and exactly one JS argument is expected.
            int offset = types.length > 0 && types[0] == WebView.class ? 1 : 0;
            if (!Modifier.isStatic(method.getModifiers()) || !method.getName().equals(call.getString("func"))
                    || types.length - offset != args.size()) {
                continue;
            }
            Object[] values = new Object[types.length];
            if (offset == 1) {
                values[0] = view;
            }
            for (int i = offset; i < types.length; i++) {
                values[i] = args.getObject(i - offset, types[i]);
            }
            try {
                Object ret = method.invoke(null, values);
                // Null and String results are returned as they are; any other value is returned as
                // its JSON text.
                result.confirm(ret == null || ret instanceof String ? (String) ret : JSON.toJSONString(ret));
            } catch (Exception e) {
                e.printStackTrace();
                result.cancel();
            }
            return true;
        }
        // No static method matched both the name and the argument count, so the prompt is
        // cancelled but still reported as handled.
        result.cancel();
        return true;
    }
}
