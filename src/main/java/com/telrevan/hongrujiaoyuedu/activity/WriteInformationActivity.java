/*
 * Collects a user's name, school, major and QQ, checks that each one is filled in, and posts them
 * with the stored mobile number to the information endpoint. The click handler stores the trimmed
 * values in fields, and the success callback later reads them to write the "Login" preferences.
 * Success, or confirming the exit dialog, leads to `requestLogin`. That method logs in again with
 * the stored mobile and password and saves the returned profile. It then clears the activities and
 * opens `MainActivity`.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.ActivityUtil;
import com.telrevan.hongrujiaoyuedu.utils.L;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 填写资料界面
 */
public class WriteInformationActivity extends BaseActivity {

    /**
     * The four input fields, bound in `initViews` after the layout is set.
     */
    private TextInputEditText etName, etSchool, etProfession, etQQ;
    /**
     * Trimmed values taken on each submit tap; `requestInformation` and its success callback read
     * them, so they always reflect the latest tap.
     */
    private String name, school, profession, qq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_information);
        // `initToolbar` only forwards to `initViews`, so views are looked up after
        // `setContentView` has inflated the layout.
        initToolbar();
    }

    @Override
    public void initToolbar() {
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();

        // The toolbar back icon goes through the same confirm dialog as the hardware back key.
        $(R.id.iv_toback).setOnClickListener(v -> {
            exitCurrentPage();
        });

        etName = $(R.id.et_name);
        etSchool = $(R.id.et_school);
        etProfession = $(R.id.et_profession);
        etQQ = $(R.id.et_qq);

        // Checks run in field order, and only the first empty field shows its prompt; for example,
        // a name of "  " trims to "" and shows `input_name`. The request is sent only when all
        // four fields are non-empty.
        $(R.id.btn_login).setOnClickListener(v -> {
            name = etName.getText().toString().trim();
            school = etSchool.getText().toString().trim();
            profession = etProfession.getText().toString().trim();
            qq = etQQ.getText().toString().trim();

            if (StringUtils.isEmpty(name)) {
                showShortSnackBar(getString(R.string.input_name));
            } else if (StringUtils.isEmpty(school)) {
                showShortSnackBar(getString(R.string.input_school));
            } else if (StringUtils.isEmpty(profession)) {
                showShortSnackBar(getString(R.string.input_major));
            } else if (StringUtils.isEmpty(qq)) {
                showShortSnackBar(getString(R.string.input_qq));
            } else {
                requestInformation();
            }
        });
    }

    /**
     * 退出当前界面
     */
    private void exitCurrentPage() {
        // Confirming skips the form entirely and logs in with the stored credentials; cancelling
        // just dismisses the dialog and stays on this screen.
        new AlertDialog.Builder(this)
                .setTitle("确认退出填写资料")
                .setMessage("确定退出填写资料？如果退出，登录后可在\"我的--个人信息\"中填写")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestLogin();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * 填写资料请求
     */
    private void requestInformation() {
        RequestParams params = new RequestParams();
        // The mobile number is not entered here; it is read from the "Login" preferences.
        params.put("mobile", PreferenceHelper.readString(mContext, "Login", "mobile"));
        params.put("username", name);
        params.put("school", school);
        params.put("major", profession);
        params.put("qq", qq);

        Post(Url.INFORMATION, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortSnackBar(getString(R.string.quest_fail));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
                JSONObject object = JSON.parseObject(responseString);
                // The server message is shown whatever the status; the status is compared as the
                // string "true", not as a boolean.
                showShortSnackBar(object.getString("message"));
                if (object.getString("status").equals("true")) {
                    // The submitted values are saved locally first; a successful login below then
                    // overwrites the same keys with the values the server returns.
                    PreferenceHelper.write(mContext, "Login", "school", school);
                    PreferenceHelper.write(mContext, "Login", "username", name);
                    PreferenceHelper.write(mContext, "Login", "major", profession);
                    PreferenceHelper.write(mContext, "Login", "qq", qq);
                    requestLogin();
                }

            }
        });
    }

    /**
     * 登录请求
     */
    private void requestLogin() {
        // The wait dialog is dismissed in both the failure and success callbacks before anything
        // else is shown.
        showWaitDialog(getResources().getString(R.string.logining));
        RequestParams params = new RequestParams();
        params.put("mobile", PreferenceHelper.readString(mContext, "Login", "mobile"));
        // The password comes from the "password" key in the "Login" preferences, written outside
        // this screen.
        params.put("pwd", PreferenceHelper.readString(mContext, "Login", "password"));

        Post(Url.LOGIN, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissWaitDialog();
                showShortSnackBar(getResources().getString(R.string.quest_fail));

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dismissWaitDialog();
                JSONObject object = JSON.parseObject(responseString);
                showShortSnackBar(object.getString("message"));
                if (object.getString("status").equals("true")) {
                    // The `data` field is read as a string and parsed again into its own JSON
                    // object.
                    JSONObject obj = JSON.parseObject(object.getString("data"));
                    PreferenceHelper.write(mContext, "Login", "token", obj.getString("token"));
                    PreferenceHelper.write(mContext, "Login", "school", obj.getString("school"));
                    PreferenceHelper.write(mContext, "Login", "username", obj.getString("username"));
                    PreferenceHelper.write(mContext, "Login", "head_img", obj.getString("head_img"));
                    PreferenceHelper.write(mContext, "Login", "major", obj.getString("major"));
                    PreferenceHelper.write(mContext, "Login", "qq", obj.getString("qq"));
                    PreferenceHelper.write(mContext, "Login", "mobile", obj.getString("mobile"));
                    PreferenceHelper.write(mContext, "Login", "examination_major", obj.getString("examination_major"));

                    // `is_activation` becomes "0" when `examination_major` is empty according to
                    // `StringUtils.isEmpty`, or is exactly "-"; any other value, such as "Math",
                    // gives "1".
                    if (StringUtils.isEmpty(obj.getString("examination_major")) || obj.getString("examination_major").equals("-")) {
                        PreferenceHelper.write(mContext, "Login", "is_activation", "0");
                    } else {
                        PreferenceHelper.write(mContext, "Login", "is_activation", "1");
                    }

                    // Finishes the activities tracked by `ActivityUtil`'s manager before starting
                    // `MainActivity`, then finishes this one too, so the new page opens on a
                    // cleared stack.
                    ActivityUtil.getAppManager().finishAllActivity();
                    moveToNextPage(MainActivity.class);
                    finish();
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is intercepted and returns true, which consumes it; the activity only
        // leaves through the dialog's login path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitCurrentPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
