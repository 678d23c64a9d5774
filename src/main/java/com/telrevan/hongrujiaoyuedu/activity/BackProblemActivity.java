/*
 * Sends one trimmed line of text, together with the login token, to a server URL and closes on
 * success. The layout, title, empty-field message, URL and parameter key are fixed at
 * construction. The public no-argument constructor sets up question feedback, while subclasses
 * pass their own values through the package constructor. onCreate sets the layout and calls
 * initToolbar, which calls initViews, where the OK button validates the text and calls
 * requestCommit.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.ActivityUtil;
import com.telrevan.hongrujiaoyuedu.utils.L;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;
import com.telrevan.hongrujiaoyuedu.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 问题反馈: one text sent to the server; AddDiscountActivity sends a coupon code the same way
 */
public class BackProblemActivity extends BaseActivity {

    /**
     * Each is set once by a constructor and is final, so the screen cannot switch targets after it
     * is created.
     */
    private final int layout;
    private final String title, emptyText, url, key;
    private EditText etContent;

    /**
     * The system starts activities through the no-argument constructor, so this is what it uses
     * for plain feedback.
     */
    public BackProblemActivity() {
        this(R.layout.activity_back_problem, "问题反馈", "请输入您的问题", Url.COMMIT_QUESTION, "content");
    }

    /**
     * Package-private, so subclasses in this package, such as AddDiscountActivity, can supply
     * their own values.
     */
    BackProblemActivity(int layout, String title, String emptyText, String url, String key) {
        this.layout = layout;
        this.title = title;
        this.emptyText = emptyText;
        this.url = url;
        this.key = key;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        initToolbar();
    }

    @Override
    public void initToolbar() {
        setTitle(title);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        etContent = $(R.id.et_content);
        $(R.id.btn_ok).setOnClickListener(v -> {
            String content = etContent.getText().toString().trim();
            // The input is trimmed first, so a field holding only spaces counts as empty.
            if (StringUtils.isEmpty(content)) {
                showShortSnackBar(emptyText);
            } else {
                requestCommit(content);
            }
        });
    }

    private void requestCommit(String content) {
        showWaitDialog(getString(R.string.submitting));
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));
        // The text is sent under key: "content" for feedback, or "code" for a coupon.
        params.put(key, content);
        Post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                L.e(responseString);
                dismissWaitDialog();
                showShortSnackBar("网络错误，请重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dismissWaitDialog();
                JSONObject object = JSON.parseObject(responseString);
                String status = object.getString("status");
                if (status.equals("true")) {
                    // The server's message is shown as a toast, which stays visible after finish
                    // closes the screen.
                    ToastUtil.showToast(mContext, object.getString("message"));
                    finish();
                } else if (status.equals("1000")) {
                    showShortToast(object.getString("message"));
                    // Login expiry: close all screens, clear the saved login data and open the
                    // login page.
                    ActivityUtil.getAppManager().finishAllActivity();
                    PreferenceHelper.clean(mContext, "Login");
                    moveToNextPage(LoginPageActivity.class);
                } else {
                    showShortSnackBar(object.getString("message"));
                }
            }
        });
    }
}
