/*
 * Edits a single profile field chosen by the caller through the "title", "content" and "type"
 * extras. The type sets the input length limit and which server field save sends. save rejects
 * empty or unchanged text, then requestInformation posts the value with the stored mobile number.
 * When the server reports success, it stores the value in the "Login" preferences and returns it
 * to the caller as "result" with RESULT_OK.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.L;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class EditActivity extends BaseActivity {


    private EditText etContent;
    private String titleStr;
    /**
     * Kept trimmed so save compares trimmed input with a trimmed original.
     */
    private String content;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        initToolbar();
    }

    @Override
    public void initToolbar() {
        titleStr = getIntent().getStringExtra("title");
        // The caller must supply a "content" extra.
        content = getIntent().getStringExtra("content").trim();
        type = getIntent().getIntExtra("type", 0);
        // Must run before the filters below, because initViews is what assigns etContent.
        initViews();
        if (type == UserInformationActivity.TYPE_NAME){
            // Names are limited to 8 characters, and school, major and QQ to 12.
            etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        }
        if (type == UserInformationActivity.TYPE_SCHOOL){
            etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        }
        if (type == UserInformationActivity.TYPE_MAJOR){
            etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        }
        if (type == UserInformationActivity.TYPE_QQ){
            etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
            etContent.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        etContent.setText(content);
    }

    @Override
    public void initViews() {
        super.initViews();
        TextView title = $(R.id.title);
        title.setText(titleStr);
        etContent = $(R.id.content);
    }

    public void save(View v){
        String newContent = etContent.getText().toString().trim();
        if (StringUtils.isEmpty(newContent)){
            // Input made only of spaces is cleared so the field does not keep the whitespace.
            etContent.setText("");
            showShortSnackBar("请输入内容");
        }else {
            // For example, an original "Tom" and an input of " Tom " both trim to "Tom", so
            // nothing is sent and "内容未修改" is shown.
            if (content.equals(newContent)){
                showShortSnackBar("内容未修改");
            }else {
                // Each type maps to one server field name; a type outside these four sends no
                // request.
                if(type==UserInformationActivity.TYPE_NAME){
                    requestInformation("username", newContent);
                }
                if(type==UserInformationActivity.TYPE_SCHOOL){
                    requestInformation("school", newContent);
                }
                if(type==UserInformationActivity.TYPE_MAJOR){
                    requestInformation("major", newContent);
                }
                if(type==UserInformationActivity.TYPE_QQ){
                    requestInformation("qq", newContent);
                }

             }
        }
    }

    /**
     * 提交个人信息
     * @param param 字段名
     * @param value 新内容
     */
    private void requestInformation(final String param, final String value) {
        RequestParams params=new RequestParams();
        params.put("mobile", PreferenceHelper.readString(mContext,"Login","mobile"));
        // The field name is used both as the request key and, on success, as the preference key.
        params.put(param, value);
        Post(Url.INFORMATION, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortSnackBar("连接失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
                JSONObject json=JSON.parseObject(responseString);

                // The server's message is shown whether or not the update succeeded.
                showShortSnackBar(json.getString("message"));
                // Status is compared as the text "true", not as a boolean.
                if(json.getString("status").equals("true")){
                    //保存返回数据，将其传入登陆信息
                    PreferenceHelper.write(mContext, "Login", param,value);
                    Intent i=new Intent();
                    i.putExtra("result", value);
                    setResult(Activity.RESULT_OK,i);
                    EditActivity.this.finish();
                }
            }
        });
    }

    public void back(View v){
        super.onBackPressed();
    }


}
