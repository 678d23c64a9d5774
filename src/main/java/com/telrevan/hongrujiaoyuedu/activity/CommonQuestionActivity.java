/*
 * Shows a web page with a loading bar: the common-questions page, or the trade-terms page when the
 * intent extra flag is 1. Links open inside the same WebView, and the back key steps back through
 * its history before it leaves the screen.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.data.Url;

/**
 * 常见问题；flag=1 时显示交易条款
 */
public class CommonQuestionActivity extends BaseActivity {

    private WebView webview;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_question);
        initToolbar();
    }

    @Override
    public void initToolbar() {
        // Any flag other than 1, including a missing one that defaults to 0, gives the
        // common-questions page.
        boolean tiaokuan = getIntent().getIntExtra("flag", 0) == 1;
        setTitle(tiaokuan ? "交易条款" : "常见问题");
        progress = $(R.id.progress);
        webview = $(R.id.webView);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar hides at 100 and otherwise shows the current percentage.
                if (newProgress == 100) {
                    progress.setVisibility(View.GONE);
                } else {
                    progress.setVisibility(View.VISIBLE);
                    progress.setProgress(newProgress);
                }
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webview.loadUrl(tiaokuan ? Url.TIAOKUAN : Url.QUESTION);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first; the activity closes only when there is no history
        // left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
