/*
 * Drives the shopping-cart screen: a RecyclerView of cart items plus the select-all checkbox,
 * total-price label, pay button and delete button that the constructor receives and wires up. A
 * row tap toggles that item's check only while status equals the edit action, then the select-all
 * box is recomputed, and select-all sets every item's check. Delete removes the checked items
 * locally, refreshes the total, then posts their cart ids to the server. Pay hands the whole list
 * to the order page and empties the cart. The context must be a BaseActivity for paying and a
 * ShoppingCartActivity for deleting, because both cast it.
 */
package com.telrevan.hongrujiaoyuedu.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.activity.BaseActivity;
import com.telrevan.hongrujiaoyuedu.activity.CommitOrderActivity;
import com.telrevan.hongrujiaoyuedu.activity.ShoppingCartActivity;
import com.telrevan.hongrujiaoyuedu.bean.ShoppingCartBean;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.ToastUtil;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ShoppingCartAdapter extends RecyclerView.Adapter {
    private static final String TAG = "ShoppingCartAdapter";
    private List<ShoppingCartBean> shoppingCartBeenList;
    private Context context;
    private CheckBox checkAll;
    private TextView allPrice;
    private Button btnPay;
    private Button btnDelete;
    private OnItemClickListener onItemClickListener;
    /**
     * Compared with ShoppingCartActivity.ACTION_EDIT. While it holds any other value, including
     * the initial 0, row taps change nothing.
     */
    private int status;
    /**
     * Created lazily by showWaitDialog. dismissWaitDialog calls it directly, so showWaitDialog has
     * to run first.
     */
    private ProgressDialog waitDialog;

    public ShoppingCartAdapter(Context context, List<ShoppingCartBean> shoppingCartBeenList, CheckBox checkAll, Button btnPay, TextView allPrice, Button btnDelete) {
        this.shoppingCartBeenList = shoppingCartBeenList;
        this.context =context;
        this.checkAll=checkAll;
        this.btnPay=btnPay;
        this.allPrice=allPrice;
        this.btnDelete = btnDelete;
        // Listeners are attached and the total is drawn right away, so the label is correct for
        // the list passed in, for example "￥0.00" for an empty one.
        initlistener();
        ShowAllPrice();

    }

    public void ShowAllPrice() {
        // Two decimals are always shown: a sum of 12.5 appears as "￥12.50".
        allPrice.setText("￥" + String.format("%.2f", getAllPrice()));
    }

    /**
     * Sums the price of every non-null item, checked or not, parsing each price string as a
     * double. If a price fails to parse, the sum reached so far is returned and later items are
     * not added: prices "10", "abc", "5" give 10.0. A null or empty list gives 0.0.
     */
    public Double getAllPrice() {
        Double totalPrice = 0.0;
        if (shoppingCartBeenList != null && shoppingCartBeenList.size() > 0) {
            for (int i=0;i<shoppingCartBeenList.size();i++){
                ShoppingCartBean bean=shoppingCartBeenList.get(i);
                if (bean!=null) {
                    try{
                        totalPrice+= Double.parseDouble(bean.getPrice());
                    }catch (Exception e){
                        return totalPrice;
                    }
                }
            }
        }else {
            totalPrice = 0.0;
        }
        return totalPrice;
    }

    private void initlistener() {
        //删除
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shoppingCartBeenList == null || shoppingCartBeenList.size() <= 0) {
                    ToastUtil.showToast(context, "购物车没有商品，无法删除");
                } else if (shoppingCartBeenList != null && shoppingCartBeenList.size() > 0) {
                    // Removing item i shifts the later items down one slot, so i is decremented to
                    // examine the item that moved into i. Each removal is announced at its index
                    // at that moment: checked items at 0 and 1 are both removed at index 0.
                    List<ShoppingCartBean> deleteBeanList = new ArrayList<>();
                    for (int i =0;i<shoppingCartBeenList.size();i++) {
                        ShoppingCartBean bean = shoppingCartBeenList.get(i);
                        if (bean.getItemCheck()) {
                            deleteBeanList.add(bean);
                            shoppingCartBeenList.remove(bean);
                            notifyItemRemoved(i);
                            i--;
                        }
                    }
                    // The total is refreshed before the server call, so the label shows the local
                    // removal even if the request later fails.
                    ShowAllPrice();
                    if (deleteBeanList.size() <= 0) {
                        ToastUtil.showToast(context, "请选择要删除的商品");
                    } else {
                        // The server call happens only when at least one item was checked. The
                        // local rows are already gone by this point.
                        requestDeleteGoods(deleteBeanList);
                    }
                }
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            //切换该商品的选中状态
            @Override
            public void onItemClicked(View itemView, int position) {
                if (status == ShoppingCartActivity.ACTION_EDIT) {
                    ShoppingCartBean bean = shoppingCartBeenList.get(position);
                    if (bean.getItemCheck()) {
                        bean.setItemCheck(false);
                    } else {
                        bean.setItemCheck(true);
                    }
                    notifyItemChanged(position);
                    // Taps can check or uncheck the last remaining item, so the select-all box is
                    // recomputed after every toggle.
                    checkAll();
                }
            }
        });
        //点击结算
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shoppingCartBeenList.size() <= 0) {
                    ToastUtil.showToast(context, "购物车没有物品");
                    return;
                }
                BaseActivity activity = (BaseActivity) context;
                Bundle bundle = new Bundle();
                bundle.putInt("flag", 1);
                // The cast requires the held list to be an ArrayList. Key "flag" carries 1 to the
                // order page alongside the items.
                bundle.putParcelableArrayList("courseBeanList", (ArrayList<ShoppingCartBean>) shoppingCartBeenList);
                activity.moveToNextPage(CommitOrderActivity.class,bundle);
                // The cart is emptied locally after the order page starts, without any server
                // request, so the total becomes "￥0.00".
                shoppingCartBeenList.clear();
                notifyDataSetChanged();
                ShowAllPrice();
            }
        });
        checkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box's own state after the click decides whether every item becomes checked
                // or unchecked.
                boolean b=checkAll.isChecked();
                checkAll_none(b);
            }
        });
    }

    private void requestDeleteGoods(List<ShoppingCartBean> deleteBeanList) {
        final ShoppingCartActivity activity = (ShoppingCartActivity) context;
        activity.showWaitDialog("正在删除...");
        RequestParams params = new RequestParams();
        // The login token is read from the "Login" preferences and sent with the delete request.
        params.put("token", PreferenceHelper.readString(context, "Login", "token"));
        StringBuilder cartId=new StringBuilder();
        for (int i=0;i<deleteBeanList.size();i++){
            // Cart ids are joined with "|" and no trailing separator: ids 3, 7 and 9 become
            // "3|7|9".
            cartId.append(deleteBeanList.get(i).getCart_id());
            if (i!=deleteBeanList.size()-1){
                cartId.append("|");
            }
        }
        params.put("cart_id",cartId);
        activity.Post(Url.DELETE_SHOPPING_CART, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                activity.dismissWaitDialog();
                ToastUtil.showToast(context, "网络错误，删除失败");
                // 删除未完成，重新加载购物车
                activity.requestShoppingCartList();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                activity.dismissWaitDialog();
                JSONObject jsonObject = JSON.parseObject(responseString);
                // The response must be JSON with a "status" boolean. When it is true and the cart
                // is now empty, the pay button is greyed out and disabled. A false status gives no
                // feedback.
                if (jsonObject.getBoolean("status")) {
                    if (shoppingCartBeenList.size() <= 0) {
                        btnPay.setBackgroundColor(context.getResources().getColor(R.color.background_gray));
                        btnPay.setEnabled(false);
                    }
                }
            }
        });

    }

    /**
     * 根据各商品的选中状态设置全选
     */
    private void checkAll() {
        // Each unchecked item clears the box. It is set only when the checked count equals the
        // list size, and a null or empty list leaves it unchecked.
        if (shoppingCartBeenList != null && shoppingCartBeenList.size() > 0) {
            int number = 0;
            for (int i =0;i<shoppingCartBeenList.size();i++){
                ShoppingCartBean bean=shoppingCartBeenList.get(i);
                if (!bean.getItemCheck()) {
                    checkAll.setChecked(false);
                }else {
                    number=number+1;
                }
            }
            if (number==shoppingCartBeenList.size()){
                checkAll.setChecked(true);
            }
        }else {
            checkAll.setChecked(false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_shoping_cart, null);
        ViewHolder holder = new ViewHolder(context, view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder mHolder=(ViewHolder)holder;
        if (holder != null) {//点击事件监听器
            mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final int pos = mHolder.getLayoutPosition();
                    // onItemClickListener is set in the constructor and is called here without a
                    // check, so it must stay non-null.
                    onItemClickListener.onItemClicked(mHolder.itemView, pos);
                }
            });
        }
        // Rows are recycled, so both the checkbox visibility and its checked state are reapplied
        // on every bind from the item's own flags.
        if (shoppingCartBeenList.get(position).isItemVisible()) {
            mHolder.cbItem.setVisibility(View.VISIBLE);
        } else {
            mHolder.cbItem.setVisibility(View.GONE);
        }
        mHolder.tvTime.setText("课时："+shoppingCartBeenList.get(position).getNum());
        mHolder.tvTitle.setText(shoppingCartBeenList.get(position).getTitle());
        mHolder.tvPrice.setText("￥" + shoppingCartBeenList.get(position).getPrice());
        Glide.with(context).
                load(Url.HOST + shoppingCartBeenList.get(position).getCover()).
                into(mHolder.ivPicture);
        mHolder.cbItem.setChecked(shoppingCartBeenList.get(position).getItemCheck());
    }

    @Override
    public int getItemCount() {
        return shoppingCartBeenList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPicture;
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvPrice;
        private CheckBox cbItem;
        private View itemView;

        public ViewHolder(Context context, View itemView) {
            super(itemView);
            this.itemView = itemView;
            tvPrice=(TextView)itemView.findViewById(R.id.tv_price);
            cbItem=(CheckBox)itemView.findViewById(R.id.checkbox_item);
            tvTitle=(TextView)itemView.findViewById(R.id.tv_decs_course);
            tvTime=(TextView)itemView.findViewById(R.id.tv_course_time);
            ivPicture=(ImageView)itemView.findViewById(R.id.iv_gov);
        }
    }
    /**
     * 全选与全不选
     *
     * @param isCheck true 全选 ；false 全不选
     */
    public void checkAll_none(boolean isCheck) {
        // Every item gets the same check state and the rows are redrawn. A null or empty list is
        // left alone, and the select-all box itself is not touched here.
        if (shoppingCartBeenList != null && shoppingCartBeenList.size() > 0) {
            for (int i =0;i<shoppingCartBeenList.size();i++){
                ShoppingCartBean bean=shoppingCartBeenList.get(i);
                bean.setItemCheck(isCheck);
                notifyDataSetChanged();
            }
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }
    public interface OnItemClickListener {
        void onItemClicked(View itemView, int position);
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * A single dialog is reused: its message is replaced, and it is shown only if it is not
     * already visible.
     */
    public void showWaitDialog(String message){
        if (waitDialog==null){
            waitDialog=new ProgressDialog(context);
        }
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setMessage(message);
        if (!waitDialog.isShowing()){
            waitDialog.show();
        }
    }
    public void dismissWaitDialog(){
        waitDialog.dismiss();
    }

    /**
     * Copies into the held list instead of replacing it, so the list given to the constructor
     * changes too. Because the held list is cleared first, passing that same list object leaves
     * the cart empty.
     */
    public void setData(List<ShoppingCartBean> shoppingCartList) {
        this.shoppingCartBeenList.clear();
        this.shoppingCartBeenList.addAll(shoppingCartList);
        notifyDataSetChanged();
        ShowAllPrice();
    }
}
