/*
 * Shows a web page in a WebView, taking its url, title, position and share flag from the launching
 * Intent and giving page scripts the HostJsScope methods under the name "HostApp" through the
 * chrome client. Links under Url.HOST stay in the WebView, and all others go to an external
 * viewer. When position is nonzero, the page asks DYNAMICLIST for a link and then replaces url
 * with it. The share dialog sends title and the current url to QZone or WeChat Moments through
 * Umeng. Results come back through onActivityResult and the shared listener. The back key walks
 * the WebView history before it leaves the screen.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.safewebviewbridge.HostJsScope;
import com.telrevan.hongrujiaoyuedu.safewebviewbridge.InjectedChromeClient;
import com.telrevan.hongrujiaoyuedu.utils.L;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.widgets.MarqueeTextView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.apache.http.Header;

public class BaseWebViewActivity extends BaseActivity {

    private String url, title;
    private WebView webview;
    private ProgressBar progress;
    private UMShareAPI mShareAPI;
    /**
     * Zero means the default page with no lookup. Any other value is sent as type position + 1, so
     * position 2 posts type 3.
     */
    private int position = 0;//哪个fragment打开的h5页面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web_view);
        // This must run before loadUrl below, because initToolbar is what fills url, title and
        // position from the Intent.
        initToolbar();
        webview = (WebView) findViewById(R.id.webView);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setUseWideViewPort(true);//适应大小
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Page JavaScript reaches HostJsScope through the name "HostApp". The same client also
        // drives the progress bar.
        webview.setWebChromeClient(new CustomChromeClient("HostApp", HostJsScope.class));
        // Loads the Intent's url at once. When position is nonzero, the DYNAMICLIST reply loads a
        // second page over this one.
        webview.loadUrl(url);
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 只在本页打开服务器自己的页面，其他网站交给浏览器，不带HostApp接口
                if (url.startsWith(Url.HOST + "/")) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;
            }
        });
        if (position != 0) {
            RequestParams params = new RequestParams();
            // The token saved under "Login" by the login flow is sent along. If none is stored,
            // whatever readString returns is posted.
            params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));
            params.put("type", position + 1);
            Post(Url.DYNAMICLIST, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    showShortSnackBar("连接失败!!");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    L.e(responseString);
                    JSONObject object = JSON.parseObject(responseString);
                    // status is compared as the text "true". data is itself a JSON string, so it
                    // is parsed a second time.
                    if (object.getString("status").equals("true")){
                        JSONObject dataObject = JSON.parseObject(object.getString("data"));
                        // link_url is relative to Url.HOST. Overwriting the url field means later
                        // refresh and share actions use this page, not the Intent's url.
                        url = Url.HOST + dataObject.getString("link_url");
                        webview.loadUrl(url);
                    } else {
                        showShortSnackBar(object.getString("message"));
                    }
                }
            });
        }
    }

    @Override
    public void initToolbar() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        position = intent.getIntExtra("position", 0);
        mShareAPI = UMShareAPI.get(this);
        progress = (ProgressBar) findViewById(R.id.progress);
        $(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareAlertDialog(v);
            }
        });
        setTitle(title);
        MarqueeTextView mv_title = $(R.id.mv_title);
        mv_title.setText(title);
        // The share button is only made visible when the "share" extra is true. Otherwise it keeps
        // the visibility set in the layout.
        boolean share = intent.getBooleanExtra("share", false);
        if (share) {
            $(R.id.tv_share).setVisibility(View.VISIBLE);
        }
    }

    public class CustomChromeClient extends InjectedChromeClient
    {
        public CustomChromeClient(String injectedName, Class injectedCls)
        {
            super(injectedName, injectedCls);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar hides. Any lower value shows it again, so each new load after a
            // finished one brings the bar back.
            if (newProgress == 100) {
                progress.setVisibility(View.GONE);
            } else {
                if (progress.getVisibility() == View.GONE)
                    progress.setVisibility(View.VISIBLE);
                progress.setProgress(newProgress);
            }
        }


    }

    /**
     * Kept as a field so the share listener can dismiss it. Each tap on share builds a new dialog
     * in its place.
     */
    private Dialog dialog;

    private void showShareAlertDialog(View v) {
        dialog = new Dialog(getContext(), R.style.MyDialogStyle);
        View dialogView = getLayoutInflater().inflate(R.layout.alertdialog_share, null);
        dialogView.findViewById(R.id.ll_qqkongjian).setOnClickListener(clickedView -> {
            shareQZONE();
        });
        dialogView.findViewById(R.id.ll_pengyouquan).setOnClickListener(clickedView -> {
            shareWeiXinCircle();
        });
        dialogView.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Success and cancel close the share dialog. An error only shows a toast and leaves the dialog
     * open so the user can try again.
     */
    UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    private void shareQZONE() {
        // QZone gets the app name as its title, the page title as its text, and the app icon as
        // its image.
        new ShareAction(this)
                .setPlatform(SHARE_MEDIA.QZONE)
                .setCallback(umShareListener)
                .withTitle(getResources().getString(R.string.app_name))
                .withText(title)
                .withTargetUrl(url)
                .withMedia(new UMImage(getContext(), R.mipmap.ic_launcher))
                .share();
    }

    private void shareWeiXinCircle() {
        // WeChat Moments uses "app name——title" for both text and title.
        new ShareAction(this)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(umShareListener)
                .withText(getResources().getString(R.string.app_name) + "——" + title)
                .withTitle(getResources().getString(R.string.app_name) + "——" + title)
                .withTargetUrl(url)
                .withMedia(new UMImage(getContext(), R.mipmap.ic_launcher))
                .share();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Umeng needs these results to finish share flows that it launched into other apps.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    public void back(View v) {
        finish();
    }

    public void reflesh(View v) {
        // Reloads the current url, which may be the link from DYNAMICLIST rather than the
        // Intent's.
        webview.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the WebView has history, the back key only steps back, and ret stays true to
        // consume the event. With no history, it is handled as usual.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    ret = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }
}
