/*
 * Shows one web page inside the app. getInstance stores the URL in the arguments and onCreate
 * reads it back. After the activity is created, initViews loads it into the WebView, with a
 * progress bar that hides when loading completes.
 */
package com.telrevan.hongrujiaoyuedu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.telrevan.hongrujiaoyuedu.R;

public class CourseFragment extends BaseFragment {


    /**
     * Set by each getInstance call and cleared in onDestroy, so it refers only to the most
     * recently created instance.
     */
    private static CourseFragment instanse;
    private WebView webView;
    private String path;
    private int status;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course,null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initToolbar();
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        initViews();
    }

    @Override
    public void initViews() {
        webView = $(R.id.webView);
        progressBar = $(R.id.progress);
        initWebView();
    }

    private void initWebView(){
        webView.loadUrl(path);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setMax(100);
                progressBar.setProgress(newProgress);
                // Progress runs on a 0 to 100 scale; at 100 the bar is hidden, and nothing here
                // shows it again for later pages in this view.
                if (newProgress == 100)
                    progressBar.setVisibility(View.GONE);
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getArguments().getString("path");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instanse = null;
    }

    /**
     * path goes into the arguments as well as the field, since onCreate reads it from the
     * arguments, which also survive recreation.
     */
    public static CourseFragment getInstance(String path) {
        instanse = new CourseFragment();
        instanse.path = path;
        Bundle args = new Bundle();
        args.putString("path", path);
        instanse.setArguments(args);
        return instanse;
    }
}
