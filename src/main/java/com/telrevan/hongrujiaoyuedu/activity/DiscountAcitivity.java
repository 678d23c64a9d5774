/*
 * Shows the logged-in user's coupons in a vertical list and, when opened with the "flag" extra set
 * to 1, lets the user pick one coupon to hand back to the caller. onCreate sets the layout and
 * calls initToolbar, which creates the empty list and reads the flag before calling initViews.
 * initViews binds the RecyclerView and adapter to that list, installs the click handler and sends
 * the coupon request. A successful reply is parsed into Coupon objects, which replace the datas
 * field and go to the adapter through setData.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.adapter.CouponListAdapter;
import com.telrevan.hongrujiaoyuedu.bean.Coupon;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.L;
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
 * 优惠券
 */
public class DiscountAcitivity extends BaseActivity  {

    private RecyclerView mRecyclerView;
    /**
     * 取消按钮
     */
    private TextView tvCancel;

    /**
     * Built over the datas list in initViews, so datas must be created before initViews runs,
     * which initToolbar ensures.
     */
    private CouponListAdapter adapter;
    /**
     * Reassigned by onSuccess to the parsed list, so the click handler's datas.get(position) reads
     * the same list that setData gave the adapter.
     */
    private List<Coupon> datas;
    //是否选择了优惠券
    static public boolean isChoose=false;
    /**
     * Only 1 turns on picker mode; with any other value, including the default 0, item clicks do
     * nothing.
     */
    private int flag=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_acitivity);
        initToolbar();
    }

    @Override
    public void initToolbar() {
        datas=new ArrayList<>();
        flag = getIntent().getIntExtra("flag", 0);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        mRecyclerView= $(R.id.recyclerview_coupon);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false));
        adapter=new CouponListAdapter(mContext,datas);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemViewClickListener(new CouponListAdapter.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(int position, View itemView) {
                if(flag==1){//选择单个优惠券并返回数据
                    // Status "2" means expired and only shows a toast; "1" is usable; any other
                    // status is ignored.
                    if(datas.get(position).getStatus().equals("2")){
                        ToastUtil.showToast(mContext,"优惠券已经过期，无法使用");
                    }else if(datas.get(position).getStatus().equals("1")){
                        Intent intent=new Intent();
                        Bundle bundle=new Bundle();
                        bundle.putParcelable("coupon",datas.get(position));
                        intent.putExtras(bundle);
                        // The caller sees result code 100 rather than RESULT_OK and must check for
                        // that value to read the "coupon" parcelable.
                        setResult(100,intent);
                        itemView.findViewById(R.id.rl_background).setBackground(getResources().getDrawable(R.drawable.img_youhuiquan3));
                        finish();
                    }
                }

            }
        });
       requestCoupon();
    }

    /**
     * 请求优惠券接口
     */
    private void requestCoupon() {
        RequestParams params = new RequestParams();
        //token
        params.put("token", PreferenceHelper.readString(mContext,"Login","token"));
        Post(Url.COUPON_LIST, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                L.e(responseString);
                showShortSnackBar("网络错误，请检查网络");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
                JSONObject json = JSON.parseObject(responseString);
                if(json.getBoolean("status")){
                    //如果返回的status为true
                    if (!StringUtils.isEmpty(json.getString("data"))&&!json.getString("data").equals("[]")){
                        datas=JSONObject.parseArray(json.getString("data"),Coupon.class);
                        setData(datas);
                    }else{
                        //data中没有数据
                        ToastUtil.showToast(mContext,"暂无优惠券");
                    }
                }else{
                    //如果服务器异常status为false
                    ToastUtil.showToast(mContext,"服务器异常，请稍后再试");
                }
            }
        });
    }


    private void setData(List<Coupon> datas) {
        // This second emptiness check catches a data value that is not "[]" but still parses to
        // zero coupons.
        if(datas.size()<=0){
            ToastyUtils.showWarningToasty(mContext,"暂无优惠券");
        }else{
            adapter.setData(datas);
        }
    }

    public void back(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
