/*
 * Handles both sign-up and password reset on one form of mobile number, SMS code and password. The
 * "register" extra chooses which URL the form is sent to, and the "title" extra replaces the
 * default title. Getting a code posts the mobile number and, on success, locks the button for a
 * 60-second countdown. Submitting validates all three fields before posting. After a successful
 * sign-up, the mobile number and password are saved under "Login" and WriteInformationActivity
 * opens; a reset just closes the screen.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.L;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;
import com.telrevan.hongrujiaoyuedu.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 注册 / 重置密码页面
 */
public class RegisterPageActivity extends BaseActivity {

    private TextInputEditText etMobile;
    private TextInputEditText etCode;
    private TextInputEditText etPassword;
    private AppCompatButton btnGetCode;
    /**
     * Kept so that onDestroy can cancel a countdown that is still running.
     */
    private CountDownTimer timer;
    /**
     * true unless the intent says otherwise; it chooses between the sign-up and forgot-password
     * URLs.
     */
    private boolean register = true;
    /**
     * This field and the two below hold the values last read from the form, and they are what the
     * requests send.
     */
    private String mobile = "";
    private String code = "";
    private String password = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_page);
        initToolbar();
    }

    @Override
    public void initToolbar() {
        String title = getIntent().getStringExtra("title");
        register = getIntent().getBooleanExtra("register", true);
        // A missing or empty title falls back to "注册".
        setTitle(StringUtils.isEmpty(title) ? "注册" : title);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        etMobile = $(R.id.et_mobile);
        etCode = $(R.id.et_code);
        etPassword = $(R.id.et_password);
        btnGetCode = $(R.id.btn_get_code);
        btnGetCode.setOnClickListener(v -> {
            // The code button reads the mobile number itself, so a code can be requested before
            // the other fields are filled.
            mobile = etMobile.getText().toString();
            if (StringUtils.isEmpty(mobile)) {
                showShortSnackBar(getResources().getString(R.string.phone_notnull));
            } else if (!StringUtils.isPhone(mobile)) {
                showShortSnackBar(getResources().getString(R.string.right_phone));
            } else {
                requestCode();
            }
        });
        $(R.id.btn_ok).setOnClickListener(v -> {
            mobile = etMobile.getText().toString();
            code = etCode.getText().toString();
            password = etPassword.getText().toString();
            // The checks run in order and stop at the first failure: mobile present, mobile
            // format, code present, password present, then password length.
            if (StringUtils.isEmpty(mobile)) {
                showShortSnackBar(getResources().getString(R.string.phone_notnull));
            } else if (!StringUtils.isPhone(mobile)) {
                showShortSnackBar(getResources().getString(R.string.right_phone));
            } else if (StringUtils.isEmpty(code)) {
                showShortSnackBar("请输入验证码");
            } else if (StringUtils.isEmpty(password)) {
                showShortSnackBar(getResources().getString(R.string.input_pwd));
            } else if (password.length() < 6) {
                showShortSnackBar(getResources().getString(R.string.pwd_rules));
            } else {
                requestSubmit();
            }
        });
    }

    /**
     * 获取短信验证码，成功后按钮倒计时60秒
     */
    private void requestCode() {
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        Post(Url.GET_VERIFY_CODE, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                L.e(responseString);
                showShortSnackBar(getResources().getString(R.string.quest_fail));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSON.parseObject(responseString);
                showShortSnackBar(object.getString("message"));
                // Here status is read as a boolean, and the server's message is shown whatever the
                // outcome.
                if (object.getBoolean("status")) {
                    startCountDown();
                }
            }
        });
    }

    private void startCountDown() {
        // The button is disabled at once, so a code cannot be requested again during the
        // countdown.
        btnGetCode.setEnabled(false);
        // 60000 ms in 1000 ms steps: the label counts down the remaining seconds, and onFinish
        // restores the button.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 59400 ms shows 59.
                btnGetCode.setText(millisUntilFinished / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                btnGetCode.setEnabled(true);
                btnGetCode.setText("获取验证码");
            }
        }.start();
    }

    /**
     * 注册（register=true）或重置密码
     */
    private void requestSubmit() {
        showWaitDialog(getResources().getString(R.string.submitting));
        RequestParams params = new RequestParams();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("pwd", password);
        Post(register ? Url.REGISTER : Url.FORGET_PASSWORD, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                L.e(responseString);
                dismissWaitDialog();
                showShortSnackBar(getResources().getString(R.string.quest_fail));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dismissWaitDialog();
                JSONObject object = JSON.parseObject(responseString);
                if (object.getBoolean("status")) {
                    ToastUtil.showToast(mContext, object.getString("message"));
                    if (register) {
                        // The new account's mobile number and password are stored in the Login
                        // preferences before moving on.
                        PreferenceHelper.write(mContext, "Login", "mobile", mobile);
                        PreferenceHelper.write(mContext, "Login", "password", password);
                        moveToNextPage(WriteInformationActivity.class);
                    }
                    // finish runs in both cases, so this form does not stay in the back stack
                    // after a sign-up.
                    finish();
                } else {
                    showShortSnackBar(object.getString("message"));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick from touching the button after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
