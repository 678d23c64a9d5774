/*
 * Shows a just-submitted order (number, creation time, amount) and lets the user pay for it. The
 * extras read in initToolbar drive everything: typeWay decides whether the Alipay row is offered
 * and which checkbox choices are accepted, and flag decides how many earlier screens close after
 * payment. Every route ends in toPaymentYue, which settles the order through PAYMENT_OF_BALANCE.
 * The WeChat and Alipay routes first post a recharge of the same amount to Url.RECHARGE, and they
 * call toPaymentYue only after the third-party payment reports success. The WeChat result arrives
 * later through WxPayBackBroadCast, which is registered on demand and unregistered when it
 * receives a result or in onDestroy.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.receive.SetTagUtils;
import com.telrevan.hongrujiaoyuedu.utils.ActivityUtil;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;
import com.telrevan.hongrujiaoyuedu.utils.ToastUtil;
import com.telrevan.hongrujiaoyuedu.utils.alipay.CallBack;
import com.telrevan.hongrujiaoyuedu.utils.alipay.PayMain;
import com.telrevan.hongrujiaoyuedu.utils.alipay.PayResult;
import com.telrevan.hongrujiaoyuedu.utils.wxpay.WXPayMain;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class ComOrderSucessActivity extends BaseActivity {
    /**
     * These values become payType and are sent as pay_type to PAYMENT_OF_BALANCE. They differ from
     * the codes posted to Url.RECHARGE, where Alipay is 1 and WeChat is 2, so after a WeChat
     * recharge the order payment carries 3.
     */
    private static final int YUE = 1;
    private static final int ZHIFUBAO = 2;
    private static final int WEIXIN = 3;
    /**
     * Filled from the "wx" object of the recharge response; only prepay_id, nonce_str and sign are
     * passed on to WXPayMain.
     */
    private String appid, mch_id, nonce_str, prepay_id, result_code, return_code, sign, trade_type;
    /**
     * Non-null only while registered; both onReceive and onDestroy check or clear it so the
     * receiver is unregistered at most once.
     */
    private WxPayBackBroadCast wxPayBackBroadCast;
    private String order_id, order_no, ctime, money;
    private TextView tvOrderNum, tvTime, tvPrice, tvPayWay;
    private AppCompatButton btnOk;
    private LinearLayout llZhiFuBao,llWinXin;
    private AppCompatCheckBox cbWeiXin, cbZhiFuBao;
    /**
     * Set in the OK click handler and read again in toPaymentYue, so it must be chosen before any
     * payment path runs.
     */
    private int payType;
    /**
     * From the typeWay extra: 2 offers balance payment through the WeChat checkbox, and 1 offers
     * WeChat or Alipay. With any other value, payType keeps its previous value, initially 0, which
     * matches no case in the switch.
     */
    private int type;
    /**
     * When 1, a successful payment also closes the cart, course selection and course detail
     * screens.
     */
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_order_sucess);
        // initToolbar reads the extras and then calls initViews, which calls initListener, so the
        // views are bound only after the order fields are filled.
        initToolbar();
    }

    @Override
    public void initToolbar() {
        setTitle("提交订单成功");
        // initViews parses ctime and money, so both extras are expected to be present.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            order_id = bundle.getString("order_id");
            order_no = bundle.getString("order_no");
            ctime = bundle.getString("ctime");
            money = bundle.getString("money");
            type = bundle.getInt("typeWay");
            flag = bundle.getInt("flag");
        }
        initViews();
    }

    @Override
    public void initViews() {
        btnOk = $(R.id.btn_ok);
        tvOrderNum = $(R.id.tv_order_no);
        tvOrderNum.setText(order_no);
        tvTime = $(R.id.tv_order_time);
        // ctime holds seconds; appending "000" turns, for example, "1700000000" into 1700000000000
        // milliseconds before formatting.
        tvTime.setText(StringUtils.stringToTime(Long.valueOf(ctime + "000"), "yyyy-MM-dd HH:mm:ss"));
        tvPrice = $(R.id.tv_pay_money);
        double d = Double.parseDouble(money);
        // For example, a money value of "12.5" is shown as "￥12.50".
        tvPrice.setText("￥" + String.format("%.2f", d));
        cbWeiXin = $(R.id.cb_weixin);
        cbZhiFuBao = $(R.id.cb_zhifubao);
        llWinXin = $(R.id.ll_weixin);
        llZhiFuBao = $(R.id.ll_zhifubao);
        tvPayWay = $(R.id.tv_pay_way);
        // With type 2 the WeChat checkbox row stays visible and serves as the balance option,
        // which tvPayWay labels.
        if (type == 2) {
            llZhiFuBao.setVisibility(View.GONE);
            tvPayWay.setText("余额支付");
        }else if (type == 1){
            llZhiFuBao.setVisibility(View.VISIBLE);
            tvPayWay.setText("微信支付");
        }

        initListener();
    }

    private void initListener() {

        cbWeiXin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the two checkboxes mutually exclusive; unchecking one does not check the
                // other.
                if (cbWeiXin.isChecked()) {
                    cbZhiFuBao.setChecked(false);
                }

            }
        });

        cbZhiFuBao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbZhiFuBao.isChecked()) {
                    cbWeiXin.setChecked(false);
                }
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type==2){
                    if (!cbWeiXin.isChecked()) {
                        ToastUtil.showToast(mContext, "请选择支付方式");
                        return;
                    }
                    payType = YUE;
                }else if (type==1){
                    if (!cbWeiXin.isChecked() && !cbZhiFuBao.isChecked()) {
                        ToastUtil.showToast(mContext, "请选择支付方式");
                        return;
                    }
                    // WeChat would take precedence if both were checked.
                    if(cbWeiXin.isChecked()){
                        payType = WEIXIN;
                    }else if (cbZhiFuBao.isChecked()){
                        payType = ZHIFUBAO;
                    }
                }


                // Checked after a method is chosen: "0.99" is refused, while "1" or more goes on
                // to the chosen path.
                if (Double.parseDouble(money)  < 1) {
                    ToastUtil.showToast(mContext, "课程价格不能小于1元");
                } else {
                    switch (payType) {
                        case YUE:
                            toPaymentYue();
                            break;
                        case ZHIFUBAO:
                            toAliPay();
                            break;
                        case WEIXIN:
                            toWinXinPay();
                            break;
                    }
                }
            }
        });
    }

    private void toWinXinPay() {
        showWaitDialog();
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));
        params.put("money", money);
        // Value 2 selects WeChat on the recharge endpoint; the response's data.wx carries the
        // prepay fields.
        params.put("pay_type", 2);
        Post(Url.RECHARGE, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissWaitDialog();
                ToastUtil.showToast(mContext, "网络错误，请检查网络重试...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dismissWaitDialog();

                JSONObject object = JSON.parseObject(responseString);

                // data must be non-empty and not "{}", and wx is checked the same way below;
                // otherwise the handler returns silently with the wait dialog already closed.
                if (object.getBoolean("status") && !StringUtils.isEmpty(object.getString("data")) && !object.getString("data").equals("{}")) {
                    JSONObject dataObject = JSON.parseObject(object.getString("data"));

                    if (StringUtils.isEmpty(dataObject.getString("wx")) || dataObject.getString("wx").equals("{}")) {
                        return;
                    }

                    JSONObject wxObject = JSON.parseObject(dataObject.getString("wx"));

                    appid = wxObject.getString("appid");
                    mch_id = wxObject.getString("mch_id");
                    nonce_str = wxObject.getString("nonce_str");
                    prepay_id = wxObject.getString("prepay_id");
                    result_code = wxObject.getString("result_code");
                    return_code = wxObject.getString("return_code");
                    sign = wxObject.getString("sign");
                    trade_type = wxObject.getString("trade_type");

                    // Registers only when no receiver is pending, so repeated taps do not stack
                    // receivers; the outcome comes back as the "wxPayCallBack" broadcast.
                    if (wxPayBackBroadCast == null) {
                        wxPayBackBroadCast = new WxPayBackBroadCast();
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction("wxPayCallBack");
                        mContext.registerReceiver(wxPayBackBroadCast, intentFilter);
                    }

                    WXPayMain wxPayMain = new WXPayMain(mContext);
                    wxPayMain.sendPayReq(prepay_id, nonce_str, sign);


                } else if (object.getString("status").equals("1000")) {
                    showShortToast(object.getString("message"));
                    ActivityUtil.getAppManager().finishAllActivity();
                    PreferenceHelper.clean(mContext, "Login");
                    moveToNextPage(LoginPageActivity.class);
                }
            }
        });

    }

    private void toAliPay() {

        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));
        params.put("money", money);
        // Value 1 selects Alipay for the recharge.
        params.put("pay_type", 1);

        Post(Url.RECHARGE, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog("正在支付...");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissWaitDialog();
                showShortSnackBar("网络错误，请重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dismissWaitDialog();
                JSONObject object = JSON.parseObject(responseString);

                if (object.getBoolean("status")) {
                    if (StringUtils.isEmpty(object.getString("data")) || object.getString("data").equals("{}")) {
                        return;
                    }
                    JSONObject dataObject = JSON.parseObject(object.getString("data"));
                    // This local order_no comes from the recharge response and is the one paid
                    // through Alipay. It shadows the field, and toPaymentYue later sends the
                    // field's order number.
                    String order_no = dataObject.getString("order_no");
                    String notify_url = dataObject.getString("notify_url");
                    PayMain payMain = new PayMain(ComOrderSucessActivity.this, new CallBack(ComOrderSucessActivity.this) {
                        @Override
                        public void call(PayResult result) {
                            String str = result.getResult();
                            // Success is detected only by the substring success="true" in the
                            // result string; any other result leaves the order unpaid and shows no
                            // message.
                            if (str.contains("success=\"true\"")) {
                                //支付成功
                                toPaymentYue();
                            }
                        }


                        @Override
                        public void call(int what, Object obj) {

                        }
                    }, notify_url);
                    payMain.Pay(money, order_no);
                } else {
                    showShortSnackBar(object.getString("message"));
                }
            }
        });
    }

    private void toPaymentYue() {
        showWaitDialog();
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));
        // Sends the order number from the intent extras together with the payType chosen at click
        // time.
        params.put("order_no", order_no);
        params.put("pay_type", payType);
        Post(Url.PAYMENT_OF_BALANCE, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissWaitDialog();
                showShortSnackBar("网络错误，请重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSON.parseObject(responseString);
                dismissWaitDialog();
                if (object.getBoolean("status")) {
                    ToastUtil.showToast(mContext, "购买成功");
                    // 返回两个页面
                    ActivityUtil.getAppManager().finishActivity(ComOrderSucessActivity.class);
                    ActivityUtil.getAppManager().finishActivity(CommitOrderActivity.class);
                    if(flag ==1){
                        ActivityUtil.getAppManager().finishActivity(ShoppingCartActivity.class);
                        ActivityUtil.getAppManager().finishActivity(CourseChooseActivity.class);
                        ActivityUtil.getAppManager().finishActivity(CourseDetailActivity.class);
                    }
                    JSONObject jsonObject = JSON.parseObject(object.getString("data"));
                    // The push tag is set from data.is_activation in the response only when the
                    // stored is_activation is not "1".
                    if(PreferenceHelper.readString(mContext, "Login", "is_activation").equals("1")){
                        Log.e("Jpush", "已经是会员不用激活会员标签");
                    }else{
                        SetTagUtils.setTag(getContext(),jsonObject.getString("is_activation"));
                    }

                } else {
                    // When status is false, the server's message is shown in a dialog that offers
                    // a recharge.
                    toRechargeDialog(object.getString("message"));
                }
            }
        });
    }

    private void toRechargeDialog(String message) {
        // Not cancelable by back or an outside touch, so the user must pick 取消 or 充值; 充值 opens
        // AccountRechargeActivity.
        new AlertDialog.Builder(mContext).setMessage(message).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        }).setPositiveButton("充值", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                moveToNextPage(AccountRechargeActivity.class);
            }
        }).setCancelable(false).create().show();
    }

    @Override
    protected void onDestroy() {
        // onReceive nulls the field after unregistering, so this runs only when a WeChat payment
        // was started and no result has arrived.
        if (wxPayBackBroadCast != null) {
            unregisterReceiver(wxPayBackBroadCast);
        }
        super.onDestroy();
    }

    public class WxPayBackBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 2 and is treated as failure; only 0 counts as success.
            int errCode = intent.getIntExtra("wxPayCode", 2);

            try {
                // Unregistering first means one broadcast triggers at most one toPaymentYue, and
                // nulling the field lets the next toWinXinPay register a fresh receiver.
                unregisterReceiver(wxPayBackBroadCast);
                wxPayBackBroadCast = null;

            } catch (Exception e) {
                e.printStackTrace();
            }


            if (errCode == 0) {
                toPaymentYue();
            } else {
                showLongToast("支付失败");
                dismissWaitDialog();
            }
        }

    }


}
