/*
 * Shows the signed-in user's course shopping cart in a vertical list and lets the user switch
 * between a checkout mode and a delete mode. onCreate builds the views, then initViews creates the
 * adapter and starts the first cart request; onResume requests the cart again. A successful
 * response is parsed into ShoppingCartBean items and handed to the adapter, and the pay and delete
 * buttons are enabled or greyed out depending on whether the cart has items. The edit label's tag
 * stores the current mode, and each mode change updates every item's visibility flag, the
 * adapter's status and which bottom bar is shown.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.adapter.ShoppingCartAdapter;
import com.telrevan.hongrujiaoyuedu.bean.CourseBean;
import com.telrevan.hongrujiaoyuedu.bean.ShoppingCartBean;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;
import com.telrevan.hongrujiaoyuedu.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ShoppingCartActivity extends BaseActivity {

    /**
     * Passed to the adapter's constructor, so the activity and the adapter start out working on
     * the same list instance.
     */
    private List<ShoppingCartBean> shoppingCartBeenList;
    private List<CourseBean> courseBeanList;
    private RecyclerView mRecyclerView;
    private ShoppingCartAdapter adapter;
    // 结算
    private TextView allPrice;
    // 全选
    private CheckBox checkAll;
    // 购买按钮
    private Button btnPay;
    private LinearLayout llAllPrice;
    private LinearLayout llAllChoice;
    // 删除
    private Button btnDelete;
    private TextView tvShoppingEdit;
    /**
     * Tag values for the edit label: ACTION_EDIT means the next tap enters delete mode, and
     * ACTION_COMPLETE means the next tap returns to checkout mode. The same constants are passed
     * to adapter.setStatus.
     */
    public static final int ACTION_EDIT = 1;
    public static final int ACTION_COMPLETE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        shoppingCartBeenList = new ArrayList<>();
        courseBeanList = new ArrayList<>();
        initToolbar();

    }

    @Override
    public void initToolbar() {
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        allPrice = $(R.id.tv_shopping_price);
        checkAll = $(R.id.cb_all_choose);
        btnPay = $(R.id.btn_pay);
        btnDelete = $(R.id.btn_delete);
        tvShoppingEdit = $(R.id.tv_edit_complete);
        // 设置标签为1，标示编辑状态
        tvShoppingEdit.setTag(ACTION_EDIT);
        mRecyclerView = $(R.id.recyclerview_shopping_cart);
        llAllPrice = $(R.id.ll_calculate_price);
        llAllChoice = $(R.id.ll_delete);
        // The adapter receives the select-all checkbox, the pay and delete buttons and the total
        // label along with the item list.
        adapter = new ShoppingCartAdapter(this, shoppingCartBeenList, checkAll, btnPay, allPrice, btnDelete);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);
        // The cart is fetched here after the adapter exists, so setData always has an adapter to
        // update.
        requestShoppingCartList();


    }

    /**
     * Sends the token stored under "Login" to the cart endpoint behind a wait dialog. A failure
     * only closes the dialog and leaves the current list and buttons unchanged.
     */
    public void requestShoppingCartList() {
        showWaitDialog();
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));
        Post(Url.SHOPPING_CART_LIST, params, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissWaitDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSON.parseObject(responseString);
                boolean status = object.getBoolean("status");
                dismissWaitDialog();
                if (status) {
                    // The response counts as empty when data is blank or exactly "[]". For
                    // example, {"status":true,"data":"[]"} takes the grey, disabled-button branch.
                    if (!StringUtils.isEmpty(object.getString("data")) && !object.getString("data").equals("[]")) {
                        // 有数据时解析
                        List<ShoppingCartBean> shoppingCartBeenList = JSONObject.parseArray(object.getString("data"), ShoppingCartBean.class);
                        setData(shoppingCartBeenList);
                        // 有数据时恢复按钮
                        btnPay.setTextColor(Color.WHITE);
                        btnPay.setBackgroundColor(ContextCompat.getColor(mContext, R.color.main_blue));
                        btnPay.setEnabled(true);
                        btnDelete.setTextColor(Color.WHITE);
                        btnDelete.setBackgroundColor(ContextCompat.getColor(mContext, R.color.red));
                        btnDelete.setEnabled(true);
                    } else {
                        // 没有数据时禁用按钮并提示
                        int gray = ContextCompat.getColor(mContext, R.color.background_gray);
                        btnPay.setTextColor(gray);
                        btnPay.setBackgroundColor(gray);
                        btnPay.setEnabled(false);
                        btnDelete.setTextColor(gray);
                        btnDelete.setBackgroundColor(gray);
                        btnDelete.setEnabled(false);
                        ToastUtil.showToast(mContext, "购物车没有商品");

                    }
                } else {
                    // The status is false, so the server's message is shown and the buttons keep
                    // their previous state.
                    ToastUtil.showToast(mContext, object.getString("message"));
                }
            }

        });
    }

    /**
     * Appends the parsed items to the shared list and passes the parsed list to the adapter only
     * when it has at least one item.
     */
    private void setData(List<ShoppingCartBean> shoppingCartBeenData) {
        shoppingCartBeenList.addAll(shoppingCartBeenData);
        if (shoppingCartBeenData.size() > 0) {
            adapter.setData(shoppingCartBeenData);
        }
    }

    /**
     * Handles clicks for both the back icon and the edit/complete label, using the view id to tell
     * them apart.
     */
    public void back(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_edit_complete:
                // The cast relies on the tag that initViews sets before any click can happen.
                // Without that tag, the unboxing would fail.
                if ((Integer) v.getTag() == ACTION_EDIT) {
                    showDelete();
                } else {
                    hideDelete();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Restores checkout mode. The tag goes back to ACTION_EDIT, the price bar replaces the delete
     * bar, and adapter.ShowAllPrice runs after the status change so the total reflects the current
     * selection.
     */
    private void hideDelete() {
        tvShoppingEdit.setText("编辑");
        tvShoppingEdit.setTag(ACTION_EDIT);
        setVisible(false);
        adapter.notifyDataSetChanged();
        llAllPrice.setVisibility(View.VISIBLE);
        llAllChoice.setVisibility(View.GONE);
        adapter.setStatus(ACTION_COMPLETE);
        adapter.ShowAllPrice();
    }

    /**
     * Enters delete mode. The adapter's status is set before it redraws, so the rows are bound in
     * delete mode, and the delete bar replaces the price bar.
     */
    private void showDelete() {
        tvShoppingEdit.setTag(ACTION_COMPLETE);
        tvShoppingEdit.setText("完成");
        setVisible(true);
        adapter.setStatus(ACTION_EDIT);
        adapter.notifyDataSetChanged();
        llAllPrice.setVisibility(View.GONE);
        llAllChoice.setVisibility(View.VISIBLE);

    }

    @Override
    public void setVisible(boolean visible) {
        // Sets every cart item's visibility flag to the given value so the adapter can show or
        // hide each item's delete controls on its next redraw.
        for (int i = 0; i < shoppingCartBeenList.size(); i++) {
            shoppingCartBeenList.get(i).setItemVisible(visible);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the cart again each time the activity returns to the foreground.
        requestShoppingCartList();
    }
}
