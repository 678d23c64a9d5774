/*
 * Collects a recharge amount and a payment method, asks the server to create the recharge order,
 * then hands the returned data to Alipay or WeChat Pay and opens a success or failure page for the
 * outcome. Control runs from onCreate to initToolbar to initViews, then from the OK button to
 * requestRecharge, whose response feeds toAliPay or toWeiXinPay; both paths end in toChargeResult.
 * The typed amount is kept in money, so the Alipay step sends the same figure the server was
 * given. WeChat results come back as a "wxPayCallBack" broadcast, caught by a receiver that is
 * registered only while a payment is pending.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.ActivityUtil;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;
import com.telrevan.hongrujiaoyuedu.utils.alipay.CallBack;
import com.telrevan.hongrujiaoyuedu.utils.alipay.PayMain;
import com.telrevan.hongrujiaoyuedu.utils.alipay.PayResult;
import com.telrevan.hongrujiaoyuedu.utils.wxpay.WXPayMain;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * 账户充值
 */
public class AccountRechargeActivity extends BaseActivity {
    /**
     * These values are sent as pay_type, and onSuccess compares against them to choose the payment
     * path.
     */
    private static final int ZHIFUBAO = 1;
    private static final int WEIXIN = 2;
    private EditText etMoney;
    private AppCompatCheckBox cbZhiFuBao, cbWeiXin;
    /**
     * Non-null only while a WeChat payment waits for its broadcast; onReceive and onDestroy use it
     * so the receiver is unregistered once.
     */
    private WxPayBackBroadCast wxPayBackBroadCast;
    /**
     * Read from the "goods_charge" extra and passed on unchanged to ChargeSuccessActivity.
     */
    private boolean goods_charge;
    /**
     * Set on each OK click and read later by requestRecharge and toAliPay, so the request and the
     * payment carry the same string.
     */
    private String money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_recharge);
        // initToolbar goes on to call initViews, so the views are wired only after the layout is
        // set.
        initToolbar();
    }

    @Override
    public void initToolbar() {
        setTitle("账户充值");
        goods_charge = getIntent().getBooleanExtra("goods_charge", false);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        etMoney = $(R.id.et_money);
        cbZhiFuBao = $(R.id.cb_zhifubao);
        cbWeiXin = $(R.id.cb_weixin);
        // The two boxes act as a radio pair: checking one clears the other, but both can still be
        // left unchecked.
        cbZhiFuBao.setOnClickListener(v -> {
            if (cbZhiFuBao.isChecked()) {
                cbWeiXin.setChecked(false);
            }
        });
        cbWeiXin.setOnClickListener(v -> {
            if (cbWeiXin.isChecked()) {
                cbZhiFuBao.setChecked(false);
            }
        });
        $(R.id.btn_ok).setOnClickListener(v -> {
            money = etMoney.getText().toString().trim();
            // Text that fails to parse, such as "" or "abc", leaves d at 0 and falls into the
            // wrong-amount branch, as do "0" and "-5".
            double d = 0;
            try {
                d = Double.parseDouble(money);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (d <= 0) {
                showShortToast("请输入正确的充值金额");
            } else if (!cbZhiFuBao.isChecked() && !cbWeiXin.isChecked()) {
                showShortToast("请选择支付方式");
            } else {
                // Alipay is chosen if its box is checked; otherwise the WeChat box must be the
                // checked one.
                requestRecharge(cbZhiFuBao.isChecked() ? ZHIFUBAO : WEIXIN);
            }
        });
    }

    private void requestRecharge(final int payType) {
        showWaitDialog("正在支付...");
        RequestParams params = new RequestParams();
        // The token saved at login identifies the account to the server.
        params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));
        params.put("money", money);
        params.put("pay_type", payType);
        Post(Url.RECHARGE, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissWaitDialog();
                showShortSnackBar("网络错误，请重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dismissWaitDialog();
                JSONObject object = JSON.parseObject(responseString);
                String status = object.getString("status");
                // status is read as a string: "true" means the order was created, and "1000" means
                // the login has expired.
                if (status.equals("true")) {
                    // Empty or "{}" data ends here silently, with no payment started and no
                    // message shown.
                    if (StringUtils.isEmpty(object.getString("data")) || object.getString("data").equals("{}")) {
                        return;
                    }
                    JSONObject dataObject = JSON.parseObject(object.getString("data"));
                    if (payType == ZHIFUBAO) {
                        toAliPay(dataObject.getString("order_no"), dataObject.getString("notify_url"));
                    } else {
                        // The WeChat parameters arrive as a JSON string nested under "wx".
                        toWeiXinPay(JSON.parseObject(dataObject.getString("wx")));
                    }
                } else if (status.equals("1000")) {
                    showShortToast(object.getString("message"));
                    // Login expiry: every screen is closed, the saved login data is dropped and
                    // the login page opens.
                    ActivityUtil.getAppManager().finishAllActivity();
                    PreferenceHelper.clean(mContext, "Login");
                    moveToNextPage(LoginPageActivity.class);
                } else {
                    showShortSnackBar(object.getString("message"));
                }
            }
        });
    }

    private void toAliPay(String order_no, String notify_url) {
        PayMain payMain = new PayMain(AccountRechargeActivity.this, new CallBack(AccountRechargeActivity.this) {
            @Override
            public void call(PayResult result) {
                // Success is judged only by the result text containing success="true"; anything
                // else opens the failure page.
                toChargeResult(result.getResult().contains("success=\"true\""));
            }

            @Override
            public void call(int what, Object obj) {

            }
        }, notify_url);
        // money is the same string that was sent to the server in requestRecharge.
        payMain.Pay(money, order_no);
    }

    private void toWeiXinPay(JSONObject wxObject) {
        // The receiver is registered once per pending payment; a second tap before the broadcast
        // arrives reuses it.
        if (wxPayBackBroadCast == null) {
            wxPayBackBroadCast = new WxPayBackBroadCast();
            registerReceiver(wxPayBackBroadCast, new IntentFilter("wxPayCallBack"));
        }
        WXPayMain wxPayMain = new WXPayMain(mContext);
        wxPayMain.sendPayReq(wxObject.getString("prepay_id"), wxObject.getString("nonce_str"), wxObject.getString("sign"));
    }

    /**
     * 支付成功进入充值成功页，否则进入充值失败页
     */
    private void toChargeResult(boolean paid) {
        if (paid) {
            Intent intent = new Intent(this, ChargeSuccessActivity.class);
            intent.putExtra("goods_charge", goods_charge);
            startActivity(intent);
        } else {
            startActivity(new Intent(this, ChargeFailActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters only if still set; onReceive clears the field after unregistering, so the
        // same receiver is not unregistered twice.
        if (wxPayBackBroadCast != null) {
            unregisterReceiver(wxPayBackBroadCast);
        }
        super.onDestroy();
    }

    public class WxPayBackBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is unregistered and cleared before the result page opens, so a later
            // onDestroy skips it.
            unregisterReceiver(wxPayBackBroadCast);
            wxPayBackBroadCast = null;
            // A missing wxPayCode defaults to 2, which counts as a failure; only 0 counts as paid.
            toChargeResult(intent.getIntExtra("wxPayCode", 2) == 0);
        }
    }
}
