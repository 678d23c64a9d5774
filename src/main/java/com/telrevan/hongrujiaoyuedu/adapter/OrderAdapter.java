/*
 * Lists the user's orders of one status, fixed at construction, and lets the user act on each
 * order through two buttons whose meaning depends on that status. For unpaid orders ("1") the
 * buttons pay or cancel, for cancelled orders ("-1") they re-add or delete, and for paid orders
 * ("2") the button bar is hidden. Every server action is confirmed in an AlertDialog, shows the
 * host BaseActivity's wait dialog, and posts the stored login token with the order id. When the
 * JSON reply's "status" is true, the order is removed and the list redrawn. Each row nests a
 * RecyclerView with an OrderListAdapter that shows the order's courses.
 */
package com.telrevan.hongrujiaoyuedu.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.activity.BaseActivity;
import com.telrevan.hongrujiaoyuedu.activity.ComOrderSucessActivity;
import com.telrevan.hongrujiaoyuedu.bean.OrderBean;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;
import com.telrevan.hongrujiaoyuedu.utils.ToastUtil;
import com.telrevan.hongrujiaoyuedu.utils.ToastyUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 我的订单适配器
 */
public class OrderAdapter extends RecyclerView.Adapter {

    /**
     * Order status codes are kept as strings because status is compared against them with equals
     * and in the ViewHolder's switch.
     */
    private static final String NOPAY = "1";
    private static final String PAY = "2";
    private static final String CANCEL = "-1";

    private Context context;
    private BaseActivity activity;

    private List<OrderBean> orderBeanList;
    /**
     * The status shared by every order in this list is set once in the constructor. It decides
     * both the button labels and which request each button sends.
     */
    private String status;


    public OrderAdapter(Context context, List<OrderBean> orderBeanList, String status) {
        this.context = context;
        this.status = status;
        this.orderBeanList = orderBeanList;
        // The context must be a BaseActivity, or this cast throws ClassCastException. Its wait
        // dialog, toasts and Post method carry out every request.
        activity = (BaseActivity) context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order, null);
        ViewHolder holder = new ViewHolder(context, view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder mHolder = (ViewHolder) holder;
        mHolder.tvOrderNum.setText("订单编号：" + orderBeanList.get(position).getOrder_no());
        // ctime holds seconds, and appending "000" gives milliseconds before it is formatted as a
        // date, so "12" becomes 12000.
        mHolder.tvTime.setText("下单时间：" + StringUtils.stringToTime(Long.valueOf(orderBeanList.get(position).getCtime() + "000"), "yyyy-MM-dd"));
        mHolder.tvMoney.setText("￥" + orderBeanList.get(position).getPay_money());
        // Copies this order's courses into the holder's own nested list, because holders are
        // reused across orders.
        mHolder.setChargeBeanData(orderBeanList.get(position).getCharge());


        // These handlers capture position at bind time. After a removal, notifyDataSetChanged
        // rebinds the rows so each handler gets its new position.
        mHolder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(context)
                        .setTitle("订单")
                        .setMessage(NOPAY.equals(status) ? "是否确定取消订单？" : "删除订单")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unpaid orders are cancelled on the server, and every other status takes
                        // the delete path, though for "2" the buttons are hidden.
                        if (NOPAY.equals(status)) {
                            cancelOrder(orderBeanList.get(position), position);
                        } else {
                            deleteOrder(orderBeanList.get(position), position);
                        }
                    }
                }).show();
            }
        });

        mHolder.btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(context)
                        .setTitle("订单")
                        .setMessage(NOPAY.equals(status) ? "是否确定支付？" : "是否确定恢复订单？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (NOPAY.equals(status)) {
                            OrderBean bean = orderBeanList.get(position);
                            List<OrderBean.ChargeBean> charge = bean.getCharge();
                            StringBuffer stringBuffer = new StringBuffer();
                            // A course whose status is "0" is off sale and blocks payment. For
                            // example, with titles A and B and statuses "0" and "1", the buffer
                            // becomes "A、" and the toast names A instead of opening payment. An
                            // order with no courses does nothing here.
                            if (charge.size() > 0) {
                                for (int i = 0; i < charge.size(); i++) {
                                    if (charge.get(i).getStatus().equals("0")) {
                                        stringBuffer.append(charge.get(i).getTitle() + "、");
                                    }
                                }
                                if (stringBuffer.length() > 0) {
                                    ToastUtil.showToast(context, "课程：" + stringBuffer + "已经下架，请删除订单后，重新创建！");
                                } else {
                                    // Payment opens only when every course is still on sale. The
                                    // bundle carries the order's id, number, ctime, money and
                                    // type, and type must be a numeric string or Integer.valueOf
                                    // throws.
                                    Intent intent = new Intent(context, ComOrderSucessActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("order_id", bean.getOrder_id());
                                    bundle.putString("order_no", bean.getOrder_no());
                                    bundle.putString("ctime", bean.getCtime());
                                    bundle.putString("money", bean.getPay_money());
                                    bundle.putInt("typeWay", Integer.valueOf(bean.getType()));
                                    intent.putExtras(bundle);
                                    context.startActivity(intent);
                                }
                            }
                        } else {
                            // For a cancelled order, the second button sends the order back
                            // through requestAddOrder.
                            requestAddOrder(position);
                        }
                    }
                }).show();
            }
        });
    }

    /**
     * The bean is taken before the request is sent, so the reply removes that same bean rather
     * than whatever sits at position by then.
     */
    private void requestAddOrder(final int position) {
        activity.showWaitDialog();
        final OrderBean orderBean = orderBeanList.get(position);
        RequestParams params = new RequestParams();
        // The token is read from the "Login" preferences, and all three requests send it with the
        // order id.
        params.put("token", PreferenceHelper.readString(context, "Login", "token"));
        params.put("order_id", orderBean.getOrder_id());
        activity.Post(Url.ADD_ORDER, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                activity.dismissWaitDialog();
                ToastUtil.showToast(context, "网络错误，删除订单失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSON.parseObject(responseString);
                activity.dismissWaitDialog();
                Boolean status = object.getBoolean("status");
                // On success the order leaves this list, and every row is rebound so the positions
                // captured by the click handlers match again.
                if (status) {
                    ToastUtil.showToast(context, "添加订单成功");
                    notifyItemRemoved(position);
                    orderBeanList.remove(orderBean);
                    notifyDataSetChanged();
                } else {
                    activity.showShortToast(object.getString("message"));
                }
            }
        });
    }

    /**
     * Deletes an order on the server. Unlike the other two requests, its failure path shows the
     * server's own message when the body parses as JSON and otherwise shows nothing.
     */
    private void deleteOrder(OrderBean orderBean, final int position) {
        activity.showWaitDialog();
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(context, "Login", "token"));
        params.put("order_id", orderBean.getOrder_id());
        activity.Post(Url.DELETE_ORDER, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                activity.dismissWaitDialog();
                JSONObject object = null;
                try {
                    object = JSON.parseObject(responseString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // no body when the request never reached the server, and no JSON in a server's error page
                if (object != null) {
                    ToastyUtils.showErrorToasty(context, object.getString("message"));
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                activity.dismissWaitDialog();
                JSONObject object = JSON.parseObject(responseString);
                Boolean status = object.getBoolean("status");
                if (status) {
                    activity.showShortToast("删除成功");
                    // Removes by object rather than by index, so the bean captured when the dialog
                    // was confirmed is the one dropped.
                    orderBeanList.remove(orderBean);
                    notifyItemRemoved(position);
                    notifyDataSetChanged();
                } else {
                    activity.showShortToast(object.getString("message"));
                }
            }
        });
    }

    /**
     * Cancels an unpaid order with its own wait-dialog text, and a network failure is reported in
     * a snackbar rather than a toast.
     */
    private void cancelOrder(OrderBean orderBean, final int position) {
        activity = (BaseActivity) context;
        activity.showWaitDialog("正在取消订单，请稍后...");
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(context, "Login", "token"));
        params.put("order_id", orderBean.getOrder_id());
        activity.Post(Url.CANCEL_ORDER, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                activity.dismissWaitDialog();
                activity.showShortSnackBar("网络错误，请重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                activity.dismissWaitDialog();
                JSONObject object = JSON.parseObject(responseString);
                Boolean status = object.getBoolean("status");
                if (status) {
                    activity.showShortToast("取消成功");
                    notifyItemRemoved(position);
                    orderBeanList.remove(orderBean);
                    notifyDataSetChanged();
                } else {
                    activity.showShortToast(object.getString("message"));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return orderBeanList.size();
    }

    /**
     * Replaces the contents of the constructor's list in place, so the caller's list changes too,
     * and then redraws every row.
     */
    public void setData(List<OrderBean> beenList) {
        orderBeanList.clear();
        orderBeanList.addAll(beenList);
        notifyDataSetChanged();
    }

    /**
     * This is a non-static inner class so its constructor can read the adapter's status. Labels
     * are set once per holder, which holds because status never changes for an adapter.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private Context context;
        private TextView tvOrderNum;
        private TextView tvTime;
        private TextView tvMoney;

        private AppCompatButton btnPay;
        private AppCompatButton btnCancel;
        private RelativeLayout relativeLayout;

        private RecyclerView mRecyclerView_list;
        private OrderListAdapter adapter;
        // each row keeps its own course list
        private List<OrderBean.ChargeBean> chargeBeenList = new ArrayList<>();


        public ViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            tvOrderNum = (TextView) itemView.findViewById(R.id.tv_order_num);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvMoney = (TextView) itemView.findViewById(R.id.tv_all_money);
            btnPay = (AppCompatButton) itemView.findViewById(R.id.btn_pay);
            btnCancel = (AppCompatButton) itemView.findViewById(R.id.btn_cancel);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.rrl_btn_cancel_confirm);
            // A status outside the three codes matches no case and leaves the button bar as the
            // layout inflates it.
            switch (status) {
                case NOPAY:
                    relativeLayout.setVisibility(View.VISIBLE);
                    btnPay.setText("付款");
                    btnCancel.setText("取消");
                    break;
                case PAY:
                    relativeLayout.setVisibility(View.GONE);
                    break;
                case CANCEL:
                    relativeLayout.setVisibility(View.VISIBLE);
                    btnCancel.setText("删除");
                    btnPay.setText("添加");
                    break;
            }

            mRecyclerView_list = (RecyclerView) itemView.findViewById(R.id.recyclerview_order_list);
            // The nested adapter keeps a reference to chargeBeenList itself, so setChargeBeanData
            // must refill this same list rather than replace it.
            adapter = new OrderListAdapter(context, chargeBeenList);
            LinearLayoutManager manager =
                    new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            mRecyclerView_list.setLayoutManager(manager);
            mRecyclerView_list.setAdapter(adapter);
            // The listener is empty, so tapping a course row inside an order does nothing.
            adapter.setOnItemViewClickListener(new OrderListAdapter.OnItemViewClickListener() {
                @Override
                public void onItemViewClick(View view, int position) {

                }
            });
        }


        /**
         * Refills the shared list in place and then redraws the nested list so it shows the new
         * order's courses.
         */
        public void setChargeBeanData(List<OrderBean.ChargeBean> beenList) {
            chargeBeenList.clear();
            chargeBeenList.addAll(beenList);
            adapter.notifyDataSetChanged();
        }


    }

}
