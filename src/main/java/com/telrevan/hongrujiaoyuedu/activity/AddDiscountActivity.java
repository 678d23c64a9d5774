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
 * 添加优惠券
 */
public class AddDiscountActivity extends BaseActivity {

    private EditText etCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_discount);
        initToolbar();
    }

    @Override
    public void initToolbar() {
        setTitle("添加优惠券");
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        etCode = $(R.id.et_code);
        $(R.id.btn_ok).setOnClickListener(v -> {
            String code = etCode.getText().toString().trim();
            if (StringUtils.isEmpty(code)) {
                showShortSnackBar("请输入优惠券码");
            } else {
                requestAddCoupon(code);
            }
        });
    }

    private void requestAddCoupon(String code) {
        showWaitDialog(getString(R.string.submitting));
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));
        params.put("code", code);
        Post(Url.ADD_COUPON, params, new TextHttpResponseHandler() {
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
                    ToastUtil.showToast(mContext, object.getString("message"));
                    finish();
                } else if (status.equals("1000")) {
                    showShortToast(object.getString("message"));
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
