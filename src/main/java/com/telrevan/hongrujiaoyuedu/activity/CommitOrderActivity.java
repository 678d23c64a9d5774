/*
 * Shows the order confirmation screen for a list of courses and submits the order to the server.
 * initToolbar reads the intent extras into courseBeanList, converting cart entries when flag is 1,
 * and then calls initViews. initViews binds the list, wires the buttons and shows the total from
 * getPayMoney. The coupon field is set in onActivityResult after the discount screen returns, and
 * the pay-way label is set by the wheel dialog. Both feed commitOrder, which posts the order and
 * opens the success screen with the returned order data. getPayMoney reads the current coupon on
 * every call, so each shown or sent total reflects it.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.adapter.ComOrderRecyclerViewAdapter;
import com.telrevan.hongrujiaoyuedu.bean.Coupon;
import com.telrevan.hongrujiaoyuedu.bean.CourseBean;
import com.telrevan.hongrujiaoyuedu.bean.ShoppingCartBean;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.RecyclerViewDivider;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;
import com.telrevan.hongrujiaoyuedu.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;

/**
 * 确认下单页面
 */
public class CommitOrderActivity extends BaseActivity {
    private ComOrderRecyclerViewAdapter adapter;
    private RecyclerView mRecyclerView;
    /**
     * Courses shown and ordered; getCourseId and getPayMoney both read it, so every entry
     * contributes one id and one price.
     */
    private List<CourseBean> courseBeanList;
    private List<ShoppingCartBean> shoppingCartBeanList;
    private TextView tvCoupon;
    private TextView tvPayWay;
    private TextView tvAllPrice;
    /**
     * Wheel labels for choosePayWay. The chosen label is written to tvPayWay, and commitOrder
     * later matches it by exact text, so these strings and those comparisons must stay identical.
     */
    private static List<String> payWay = null;
    /**
     * Selected coupon, or null when none; it is set only in onActivityResult and subtracted in
     * getPayMoney.
     */
    private Coupon coupon = null;
    /**
     * Static, so every instance shares it and it keeps its last value; commitOrder sets it from
     * the pay-way label before each request.
     */
    private static int typeWay = 1; //1.在线支付 2.余额支付
    private CheckBox cbItem;
    /**
     * Source of the course list in the extras: 1 for the shopping cart, 0 for a direct list. It is
     * also sent as order_type and passed on to the success screen.
     */
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commit_order);
        initToolbar();
    }

    @Override
    public void initToolbar() {
        payWay = new ArrayList<>();
        payWay.add("在线支付");
        payWay.add("余额支付");
        courseBeanList = new ArrayList<>();
        shoppingCartBeanList = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        // Any value other than 0 or 1 leaves courseBeanList empty, so idstr is empty and the total
        // falls to the 0.01 floor.
        flag = bundle.getInt("flag");
        if (flag == 1) {//购物车
            shoppingCartBeanList = bundle.getParcelableArrayList("courseBeanList");
            // Cart entries are copied field by field into CourseBean so the adapter, getCourseId
            // and getPayMoney work on one type; the cart title fills both title and introduction.
            for (int i = 0; i < shoppingCartBeanList.size(); i++) {
                CourseBean courseBean = new CourseBean();
                courseBean.setId(shoppingCartBeanList.get(i).getId());
                courseBean.setCover(shoppingCartBeanList.get(i).getCover());
                courseBean.setIntroduction(shoppingCartBeanList.get(i).getTitle());
                courseBean.setPrice(shoppingCartBeanList.get(i).getPrice());
                courseBean.setNum(shoppingCartBeanList.get(i).getNum());
                courseBean.setTitle(shoppingCartBeanList.get(i).getTitle());
                courseBeanList.add(courseBean);
            }
        } else if (flag == 0) {
            courseBeanList = bundle.getParcelableArrayList("courseBeanList");
        }
        // initViews builds the adapter over courseBeanList, so it runs only after the extras are
        // read.
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        tvCoupon = $(R.id.tv_coupon_price);
        tvPayWay = $(R.id.tv_pay_way);
        cbItem = $(R.id.ck_agree_item);
        mRecyclerView = $(R.id.recyclerview_commit_order);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,
                false));
        adapter = new ComOrderRecyclerViewAdapter(getContext(), courseBeanList);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(new RecyclerViewDivider(
                mContext, LinearLayoutManager.VERTICAL));
        adapter.setOnItemViewClickListener(new ComOrderRecyclerViewAdapter.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(int position, View itemView) {
            }
        });

        $(R.id.rll_discount_ticket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommitOrderActivity.this, DiscountAcitivity.class);
                // Request code 1 is what onActivityResult checks before accepting a returned
                // coupon.
                intent.putExtra("flag", 1);
                startActivityForResult(intent, 1);
            }
        });

        $(R.id.tv_deal_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("flag", 1);
                moveToNextPage(CommonQuestionActivity.class, bundle);
            }
        });

        $(R.id.rll_way_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePayWay();
            }
        });
        $(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!cbItem.isChecked()) {
                    ToastUtil.showToast(mContext, "请同意交易条款");
                } else {
                    commitOrder();
                }
            }
        });

        tvAllPrice = $(R.id.tv_total_price);
        // Starting total with no coupon yet; for example, prices 30 and 20.5 show ￥50.50.
        tvAllPrice.setText("￥" + String.format("%.2f", getPayMoney()));
    }

    /**
     * 提交订单
     */
    private void commitOrder() {
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));
        // The amount is sent as the screen shows it, formatted to two decimals.
        String money = String.format(Locale.US, "%.2f", getPayMoney());
        params.put("pay_money", money);
        params.put("idstr", getCourseId());
        // order_type is sent only for cart orders; direct orders omit it.
        if (flag == 1) {
            params.put("order_type", flag);
        }
        // typeWay is taken from the label text, so a label that matches neither string leaves the
        // previous typeWay in place.
        if (tvPayWay.getText().toString().equals("在线支付")) {
            typeWay = 1;
        } else if (tvPayWay.getText().toString().equals("余额支付")) {
            typeWay = 2;
        }
        if (coupon != null) {
            params.put("coupon_id", coupon.getCoupon_id());
        }
        params.put("type", typeWay);
        Post(Url.CREAT_ORDER, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog("正在提交订单...");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissWaitDialog();
                ToastUtil.showToast(mContext, "网络错误，请重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dismissWaitDialog();
                JSONObject object = JSON.parseObject(responseString);
                // When status is true but data is empty or "{}", the wait dialog closes and the
                // screen stays put with no message.
                if (object.getBoolean("status")) {
                    if (!StringUtils.isEmpty(object.getString("data")) && !object.getString("data").equals("{}")) {
                        JSONObject orderObject = JSON.parseObject(object.getString("data"));
                        Bundle bundle = new Bundle();
                        bundle.putString("order_id", orderObject.getString("order_id"));
                        bundle.putString("order_no", orderObject.getString("order_no"));
                        bundle.putString("ctime", orderObject.getString("ctime"));
                        // Recomputed with the same Locale.US two-decimal format used for
                        // pay_money.
                        bundle.putString("money", String.format(Locale.US, "%.2f", getPayMoney()));
                        bundle.putInt("typeWay", typeWay);
                        bundle.putInt("flag", flag);
                        moveToNextPage(ComOrderSucessActivity.class, bundle);
                    }
                } else {
                    ToastUtil.showToast(mContext, object.getString("message"));
                }
            }
        });
    }

    /**
     * 组装课程id
     */
    private StringBuilder getCourseId() {
        // Joins ids with "|" and no trailing separator: ids 12, 15 and 20 give "12|15|20", and an
        // empty list gives an empty builder.
        StringBuilder courseIds = new StringBuilder();
        for (int i = 0;
             i < courseBeanList.size();
             i++) {
            courseIds.append(courseBeanList.get(i).getId());
            if (i != courseBeanList.size() - 1) {
                courseIds.append("|");
            }
        }
        return courseIds;
    }

    /**
     * 获取课程价格
     */
    private double getPayMoney() {
        // Sums each entry's price once, subtracts the coupon money, and floors the result at 0.01.
        // For example, prices "30" and "20.5" with a 60 coupon give -9.5, which becomes 0.01.
        // Double.parseDouble throws NumberFormatException on text that is not a number.
        double totall = 0.0;
        for (int i = 0;
             i < courseBeanList.size();
             i++) {
            totall += Double.parseDouble(courseBeanList.get(i).getPrice());
        }
        if (coupon != null) {
            totall -= Double.parseDouble(coupon.getMoney());
        }
        // Zero totals become 0.01 as well as negative ones, so the amount sent is never zero.
        if (totall <= 0.0) {
            totall = 0.01;
        }
        return totall;
    }

    /**
     * 选择支付方式
     */
    private void choosePayWay() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_profession, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText("请选择支付方式");
        final WheelView mWheelView = (WheelView) view.findViewById(R.id.wheel_view);
        mWheelView.setWheelAdapter(new ArrayWheelAdapter(getContext()));
        mWheelView.setWheelData(payWay);
        // Three visible rows with looping, so the wheel wraps around between the two options.
        mWheelView.setWheelSize(3);
        mWheelView.setLoop(true);
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = Color.WHITE;
        style.selectedTextZoom = 1.5f;
        mWheelView.setStyle(style);
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        dialog.setView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wheel position indexes payWay directly, so the wheel data and payWay must be
                // the same list.
                int position = mWheelView.getCurrentPosition();
                String payWayName = payWay.get(position);
                dialog.dismiss();
                // Only the label changes here; commitOrder derives typeWay from it.
                tvPayWay.setText(payWayName);
            }
        });
    }

    public void back(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 100 from request 1 carries the chosen coupon in the extras under "coupon".
        // getExtras is used without a null check, so that result must include extras.
        if (requestCode == 1 && resultCode == 100) {
            coupon = data.getExtras().getParcelable("coupon");
            if (coupon != null) setCoupon(coupon);
        } else {
            tvCoupon.setText("更多");
            tvCoupon.setTextColor(getResources().getColor(R.color.text_transparency_black));
            coupon = null;
            double all = getPayMoney();
            tvAllPrice.setText("￥" + String.format("%.2f", all));
        }
    }

    /**
     * Shows the coupon amount in red and refreshes the total. getPayMoney reads the coupon field,
     * not this parameter, so the field must be set before this call.
     */
    private void setCoupon(Coupon coupon) {
        tvCoupon.setText(coupon.getMoney() + "￥");
        tvCoupon.setTextColor(getResources().getColor(R.color.red));
        double all = getPayMoney();
        tvAllPrice.setText("￥" + String.format("%.2f", all));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
