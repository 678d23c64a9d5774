/*
 * Shows one course's details and lets the user add it to the cart, buy it or fetch contact
 * details. onCreate takes the course from the intent as a CourseBean; when opened from the cart,
 * it instead copies a ShoppingCartBean's fields into a new CourseBean, and keeps that bean as the
 * only element of courseBeenList. Four fragments (introduction, schedule, live, teacher) share the
 * container R.id.fl_course with one shown at a time, so fragments[], lastlocation and the radio
 * buttons must agree on indexes. initViews then fills the header, wires the listeners and asks the
 * server for the cart size. That count is refreshed on each resume and after a successful add.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.bean.CourseBean;
import com.telrevan.hongrujiaoyuedu.bean.ShoppingCartBean;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.fragment.CourseFragment;
import com.telrevan.hongrujiaoyuedu.fragment.TeacherFragment;
import com.telrevan.hongrujiaoyuedu.utils.L;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;
import com.telrevan.hongrujiaoyuedu.utils.ToastUtil;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 课程详情界面
 */
public class CourseDetailActivity extends BaseActivity {
	/**
	 * 来源页面 0:订单详情/1:课程详情/2:搜索详情/3:购物车
	 */
	public static final int COMMIT_ORDER_DETAIL = 0;
	public static final int COURSE_DETAIL = 1;
	public static final int SEARCH_DETAIL = 2;
	public static final int SHOPPING_CART = 3;
	public static  int status ;
	
	/**
	 * Source page sent in the extras as "flag". It decides whether the "course" parcelable is read
	 * as a CourseBean (0, 1, 2) or as a ShoppingCartBean (3).
	 */
	private int flag;
	private CourseBean courseBean;
    private ShoppingCartBean shoppingCartBean;
    /**
     * Indexed by showFragment: 0 introduction, 1 schedule, 2 live, 3 teacher, matching the radio
     * buttons mapped in initListener.
     */
    private Fragment[] fragments;  
    private RadioGroup radioGroup;
    private ImageView iv_pic;
    private TextView tv_course_name,tv_course_time,tv_course_useful_life,tv_course_price;
    /**
     * Starts at 0 because onCreate shows the introduction page first.
     */
    private int lastlocation = 0;//用于记录上次选中的位置
    private TextView shoppingCartNumber;
    /**
     * Filled from the contact reply before the dial or chat intent is built.
     */
    private String phone = "";
    private String QQ = "";
    /**
     * Holds the one displayed course. The buy button casts it to ArrayList, which holds because
     * onCreate creates it as one.
     */
    private List<CourseBean> courseBeenList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_course_detail);
    	
    	Bundle bundle = getIntent().getExtras();
    	// Callers must pass one of the four constants, since every line after this chain reads
    	// courseBean and only those branches set it.
    	flag = bundle.getInt("flag");
    	courseBeenList= new ArrayList<>();
    	
    	if(flag == COMMIT_ORDER_DETAIL){
    		courseBean = bundle.getParcelable("course");
    		courseBeenList.add(courseBean);
    	}else if(flag == COURSE_DETAIL){
    		courseBean = bundle.getParcelable("course");
    		courseBeenList.add(courseBean);
    	}else if(flag == SEARCH_DETAIL){
    		courseBean = bundle.getParcelable("course");
    		courseBeenList.add(courseBean);
    	}else if(flag == SHOPPING_CART){
    		shoppingCartBean = bundle.getParcelable("course");
    		// Cart items arrive as a different type, so the fields this page uses are copied into
    		// a fresh CourseBean; the rest of the activity reads only courseBean.
    		courseBean = new CourseBean();
    		//将shoppingCartBean里的相应字段转成courseBean
    		courseBean.setId(shoppingCartBean.getId());
    		courseBean.setIntroduction(shoppingCartBean.getIntroduction());
    		courseBean.setSchedule(shoppingCartBean.getSchedule());
    		courseBean.setLive(shoppingCartBean.getLive());
    		courseBean.setNum(shoppingCartBean.getNum());
    		courseBean.setPrice(shoppingCartBean.getPrice());
    		courseBean.setTitle(shoppingCartBean.getTitle());
    		courseBean.setCover(shoppingCartBean.getCover());
    		courseBeenList.add(courseBean);
    	}

		//初始化Fragment
        CourseFragment instroduceFragment = CourseFragment.getInstance(Url.HOST + courseBean.getIntroduction());
        CourseFragment scheduleFragment = CourseFragment.getInstance(Url.HOST + courseBean.getSchedule());
        CourseFragment liveFragment = CourseFragment.getInstance(Url.HOST + courseBean.getLive());
    	TeacherFragment teacherFragment = new TeacherFragment(getContext(), courseBean);
        fragments = new Fragment[]{instroduceFragment,scheduleFragment,liveFragment,teacherFragment};
        // 重建时先移除系统恢复的旧页面，避免重叠
        for (Fragment restored : getSupportFragmentManager().getFragments())
            if (restored.getId() == R.id.fl_course)
                getSupportFragmentManager().beginTransaction().remove(restored).commit();
        // All four pages are added at once and all but the introduction are hidden, so switching
        // tabs only hides and shows them and each keeps its loaded state. Switching finds pages
        // through fragments[], not by tag.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_course, instroduceFragment,CourseFragment.class.getName())
                .add(R.id.fl_course, teacherFragment,TeacherFragment.class.getName())
                .add(R.id.fl_course,scheduleFragment,CourseFragment.class.getName())
                .add(R.id.fl_course,liveFragment,CourseFragment.class.getName())
                .hide(teacherFragment)
                .hide(liveFragment)
                .hide(scheduleFragment)
                .show(instroduceFragment)
                .commit();
        
        // Toolbar setup only forwards to initViews, which reads courseBean, so it runs after the
        // bean and fragments are ready.
        initToolbar();
	}

	@Override
	public void initToolbar() {
		initViews();
		
	}

	@Override
	public void initViews() {
		super.initViews();
		iv_pic = $(R.id.iv_picture);
		shoppingCartNumber = $(R.id.shopping_cart_number);
		tv_course_name = $(R.id.tv_course_name);
		tv_course_time = $(R.id.tv_course_time);
		tv_course_useful_life = $(R.id.tv_course_useful_life);
		tv_course_price = $(R.id.tv_course_price);
		radioGroup = $(R.id.radio_group);
		
		initListener();
		setData();
		requestShoppingCartNumber();
		
	}
	
	/**
	 * Only the size of the cart list is used. A non-empty array shows its size on the badge, e.g.
	 * three items give "3". An empty or "[]" data value, or a false status, hides the badge. A
	 * network failure leaves the badge as it was.
	 */
	private void requestShoppingCartNumber() {
		RequestParams params = new RequestParams();
		params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));
		Post(Url.SHOPPING_CART_LIST, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject object = JSON.parseObject(responseString);
				if(object.getBoolean("status")){
					if(!StringUtils.isEmpty(object.getString("data")) && !object.getString("data").equals("[]")){
						List<ShoppingCartBean> list = JSONObject.parseArray(object.getString("data"), ShoppingCartBean.class);
						shoppingCartNumber.setText(list.size() + "");
						shoppingCartNumber.setVisibility(View.VISIBLE);
					}else{
						shoppingCartNumber.setVisibility(View.INVISIBLE);
					}
				}else{
					shoppingCartNumber.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			}
		});
		
	}

	private void initListener() {
		$(R.id.tv_add_shopping_cart).setOnClickListener((view) -> joinShoppingCart());
		// Buying goes straight to CommitOrderActivity with the single course, and flag 0 tells
		// that page where it came from.
		$(R.id.tv_buy).setOnClickListener((view) -> {
			Bundle bundle = new Bundle();
			bundle.putInt("flag", COMMIT_ORDER_DETAIL);
			bundle.putParcelableArrayList("courseBeanList", (ArrayList<? extends Parcelable>) courseBeenList);
			moveToNextPage(CommitOrderActivity.class, bundle);
		});
		// Both consult buttons call requestContact with the clicked view, and that view's id later
		// picks dialing or chatting.
		$(R.id.tv_tel_consult).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestContact(v);
			}
		});
		$(R.id.tv_online_consult).setOnClickListener((view) -> requestContact(view));
		// Reads the checked id from the group and maps each button to its fragments[] index.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
				 int id = group.getCheckedRadioButtonId();
				 switch(id){
				 	case R.id.rb_course_des:
				 		showFragment(0);
				 		break;
				 	case R.id.rb_course_schedule:
				 		showFragment(1);
				 		break;
				 	case R.id.rb_course_live:
				 		showFragment(2);
				 		break;
				 	case R.id.rb_course_famous_teacher:
				 		showFragment(3);
				 		break;
				 	default:
				 		break;
				 }
			}
		});
	}

	/**
	 * Fetches the phone and QQ values on every tap, then acts on the clicked view's id. The phone
	 * button opens the dialer with the number filled in; ACTION_DIAL places no call itself. The
	 * online button opens a chat link in the app if isInstallQQ finds it, and a web page
	 * otherwise.
	 */
	private void requestContact(View v) {
		showWaitDialog("正在请求...");
		Post(Url.CONTACT, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				JSONObject object = JSON.parseObject(responseString);
				if(object.getBoolean("status")){
					if(!StringUtils.isEmpty(object.getString("data")) && !object.getString("data").equals("[]")){
						JSONObject jsonObject = JSON.parseObject(object.getString("data"));
						phone = jsonObject.getString("mobile");
						QQ = jsonObject.getString("qq");
						dismissWaitDialog();
						
						switch(v.getId()){
						case R.id.tv_tel_consult:
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							break;
						case R.id.tv_online_consult:{
							String url = null;
							if(isInstallQQ())
								url = "mqqwpa://im/chat?chat_type=wpa&uin=" + QQ;
							else
									url = "http://wpa.qq.com/msgrd?v=3&uin=" + QQ + "&site=qq&menu=yes";
							
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
							break;
						}
						}
						
					}else{
						// A false status or empty data only closes the dialog; no message is
						// shown.
						dismissWaitDialog();
					}
				}else{
					dismissWaitDialog();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissWaitDialog();
				ToastUtil.showToast(mContext, "网络连接失败，请重试");
			}
		});
	}
	
	

	/**
     * 页面切换
     * @param position 下标
     */
    private void showFragment(int position){
        // Does nothing if the tab is already showing; otherwise the old page is hidden and the new
        // one shown in one transaction. For example, going from introduction (0) to teacher (3)
        // hides fragments[0], shows fragments[3] and sets lastlocation to 3.
        if(position != lastlocation){
            getSupportFragmentManager().beginTransaction()
                    .hide(fragments[lastlocation])
                    .show(fragments[position])
                    .commit();
            lastlocation = position;
        }
    }
    
    /**
     * 检测QQ是否存在
     */
    private boolean isInstallQQ(){
    	PackageManager manager = mContext.getPackageManager();

    	// Flag 0 asks for the plain package list. The loop compares each package name exactly and
    	// returns at the first match.
    	List<PackageInfo> packageInfoList = manager.getInstalledPackages(0);
    	
    	for(int i=0;i<packageInfoList.size();i++){
    		if(packageInfoList.get(i).packageName.equals("com.tencent.mobileqq")){
    			return true;
    		}
    	}
    	return false;
    }

	/**
	 * Sends the token and the course id as an Integer. On success the badge is requested again so
	 * its count includes the new item.
	 */
	private void joinShoppingCart() {
		showWaitDialog();
		RequestParams params = new RequestParams();
		params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));
		params.put("charge_id", Integer.valueOf(courseBean.getId()));
		Post(Url.JOIN_SHOPPING_CART, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				L.e(responseString);
				JSONObject object = JSON.parseObject(responseString);
				dismissWaitDialog();
				if(object.getBoolean("status")){
					Toasty.success(mContext, "添加购物车成功", Toast.LENGTH_SHORT).show();
					requestShoppingCartNumber();
				}else{
					ToastUtil.showToast(mContext, object.getString("message"));
				}
			}
			
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				dismissWaitDialog();
				Toasty.error(mContext, "加入购物车失败，请检查网络连接", Toast.LENGTH_SHORT).show();
			}
		});
	}


	private void setData() {
		// Cover and text come from courseBean, so this must run after onCreate has set it. The
		// cover path is prefixed with Url.HOST, like the fragment pages.
		Glide.with(mContext).load(Url.HOST + courseBean.getCover()).into(iv_pic);
		tv_course_name.setText(courseBean.getTitle());
		tv_course_time.setText("课时：" + courseBean.getNum());
		tv_course_price.setText("￥" + courseBean.getPrice());
	}
	
	
	/**
	 * Takes the clicked view: the back icon closes the page, the cart icon opens
	 * ShoppingCartActivity, and any other id does nothing.
	 */
	public void back(View view){
		switch (view.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.iv_shop:
			moveToNextPage(ShoppingCartActivity.class);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		// Refreshing here updates the badge when the user comes back, for example from the cart
		// page. On first start this runs after the request made in initViews, so the count is
		// fetched twice.
		requestShoppingCartNumber();
		super.onResume();
	}
}
