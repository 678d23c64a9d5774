/*
 * Builds the home screen: a rotating banner, a row of digit boxes showing remaining days, a count
 * line, and tiles that open course lists, exam pages or a web view. After the activity is created,
 * initToolbar calls initViews, which binds views, attaches click gates and calls reload. reload
 * checks for an app update and sends two POST requests whose callbacks fill the banner and the day
 * and count views from the JSON data field. Each tile first requires a stored token, then a usable
 * examination_major, and otherwise redirects to login or shows the activation dialog. The banner
 * plays only between onResume and onPause.
 */
package com.telrevan.hongrujiaoyuedu.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.activity.BaseWebViewActivity;
import com.telrevan.hongrujiaoyuedu.activity.CoursesTypeActivity;
import com.telrevan.hongrujiaoyuedu.activity.ExamActivity;
import com.telrevan.hongrujiaoyuedu.activity.LoginPageActivity;
import com.telrevan.hongrujiaoyuedu.bean.Banner;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.ActivityUtil;
import com.telrevan.hongrujiaoyuedu.utils.DeviceUtils;
import com.telrevan.hongrujiaoyuedu.utils.GetVersionUtils;
import com.telrevan.hongrujiaoyuedu.utils.L;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;
import com.telrevan.hongrujiaoyuedu.widgets.BannerLayout;
import com.telrevan.hongrujiaoyuedu.widgets.RatioLinearLayout;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ShouYeFragment extends BaseFragment {


    /**
     * Carousel view; its items are indexed in the same order as bannerList, so a click position
     * can be looked up there directly.
     */
    private BannerLayout mBanner;

    /**
     * Server banner records; rebuilt on each successful banner response and read by the item click
     * listener.
     */
    private List<Banner> bannerList;
    /**
     * Full image URLs, one per entry in bannerList and in the same order, handed to the carousel.
     */
    private ArrayList<String> images;


    /**
     * Holds the most recent activation dialog so its cancel button can dismiss it; each
     * showActiveVipDialog call replaces it.
     */
    private Dialog dialog;
    private List<Integer> localImgs;
    private TextView tvCiShu;
    /**
     * Digits of the remaining day count, one box per character; empty until the first successful
     * count response, so the first initCountDownDays call only clears the row.
     */
    private String countDownDays = "";
    /**
     * Row whose first and last children stay fixed; digit boxes are inserted between them.
     */
    private RatioLinearLayout rllDays;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not resolved
        // against the container.
        return inflater.inflate(R.layout.fragment_shou_ye, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // View setup runs from here through initToolbar, so the fragment's views exist before the
        // $ lookups in initViews.
        initToolbar();
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();

        mBanner = $(R.id.mBannerLayout);
        tvCiShu = $(R.id.tv_cishu);
        rllDays = $(R.id.rll_days);
        bannerList = new ArrayList<>();
        images = new ArrayList<>();
        // Runs with countDownDays still empty, which clears any digit boxes left between the fixed
        // end children.
        initCountDownDays();
        mBanner.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
                // The link is relative and is prefixed with Url.HOST; position is valid because
                // images and bannerList are filled in one loop.
                intent.putExtra("url", Url.HOST + bannerList.get(position).getLink_url());
                intent.putExtra("title", bannerList.get(position).getTitle());
                startActivity(intent);
            }
        });

        //栏目点击
        $(R.id.ll_zhenti).setOnClickListener(v -> {
            // Every tile below follows the same gate: no stored token opens the login page; an
            // empty or "-" examination_major shows the activation dialog; only otherwise does the
            // tile navigate.
            if (StringUtils.isEmpty(PreferenceHelper.readString(mContext, "Login", "token"))) {
                moveToNextPage(LoginPageActivity.class);
            } else {
                if (StringUtils.isEmpty(PreferenceHelper.readString(mContext, "Login", "examination_major").trim()) || PreferenceHelper.readString(mContext, "Login", "examination_major").trim().equals("-")) {
                    showActiveVipDialog();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getResources().getString(R.string.zhenti));
                    // The nav_id values 1 to 4 select the four list tiles; the audio and video
                    // tiles both send 5 and differ only by file_type.
                    bundle.putString("nav_id", "1");
                    moveToNextPage(CoursesTypeActivity.class, bundle);
                }
            }
        });
        $(R.id.ll_shiti).setOnClickListener(v -> {
            if (StringUtils.isEmpty(PreferenceHelper.readString(mContext, "Login", "token"))) {
                moveToNextPage(LoginPageActivity.class);
            } else {
                if (StringUtils.isEmpty(PreferenceHelper.readString(mContext, "Login", "examination_major").trim()) || PreferenceHelper.readString(mContext, "Login", "examination_major").trim().equals("-")) {
                    showActiveVipDialog();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getResources().getString(R.string.shiti));
                    bundle.putString("nav_id", "2");
                    moveToNextPage(CoursesTypeActivity.class, bundle);
                }
            }
        });
        $(R.id.ll_tiku).setOnClickListener(v -> {
            if (StringUtils.isEmpty(PreferenceHelper.readString(mContext, "Login", "token"))) {
                moveToNextPage(LoginPageActivity.class);
            } else {
                if (StringUtils.isEmpty(PreferenceHelper.readString(mContext, "Login", "examination_major").trim()) || PreferenceHelper.readString(mContext, "Login", "examination_major").trim().equals("-")) {
                    showActiveVipDialog();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getResources().getString(R.string.tiku));
                    bundle.putString("nav_id", "3");
                    moveToNextPage(CoursesTypeActivity.class, bundle);
                }
            }
        });
        $(R.id.ll_yati).setOnClickListener(v -> {
            if (StringUtils.isEmpty(PreferenceHelper.readString(mContext, "Login", "token"))) {
                moveToNextPage(LoginPageActivity.class);
            } else {
                if (StringUtils.isEmpty(PreferenceHelper.readString(mContext, "Login", "examination_major").trim()) || PreferenceHelper.readString(mContext, "Login", "examination_major").trim().equals("-")) {
                    showActiveVipDialog();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getResources().getString(R.string.yati));
                    bundle.putString("nav_id", "4");
                    moveToNextPage(CoursesTypeActivity.class, bundle);
                }
            }
        });
        $(R.id.tv_voice).setOnClickListener(v -> {
            if (StringUtils.isEmpty(PreferenceHelper.readString(mContext, "Login", "token"))) {
                moveToNextPage(LoginPageActivity.class);
            } else {
                if (StringUtils.isEmpty(PreferenceHelper.readString(mContext, "Login", "examination_major").trim()) || PreferenceHelper.readString(mContext, "Login", "examination_major").trim().equals("-")) {
                    showActiveVipDialog();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getResources().getString(R.string.yinpinkecheng));
                    bundle.putString("nav_id", "5");
                    // Audio and video tiles also pass flag 1, with file_type 1 for audio and 2 for
                    // video.
                    bundle.putInt("flag", 1);
                    bundle.putInt("file_type", 1);
                    moveToNextPage(CoursesTypeActivity.class, bundle);
                }
            }
        });
        $(R.id.tv_video).setOnClickListener(v -> {
            if (StringUtils.isEmpty(PreferenceHelper.readString(mContext, "Login", "token"))) {
                moveToNextPage(LoginPageActivity.class);
            } else {
                if (StringUtils.isEmpty(PreferenceHelper.readString(mContext, "Login", "examination_major").trim()) || PreferenceHelper.readString(mContext, "Login", "examination_major").trim().equals("-")) {
                    showActiveVipDialog();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getResources().getString(R.string.video));
                    bundle.putString("nav_id", "5");
                    bundle.putInt("flag", 1);
                    bundle.putInt("file_type", 2);
                    moveToNextPage(CoursesTypeActivity.class, bundle);
                }
            }
        });
        $(R.id.ll_favourites).setOnClickListener(v -> {
            if (StringUtils.isEmpty(PreferenceHelper.readString(mContext, "Login", "token"))) {
                moveToNextPage(LoginPageActivity.class);
            } else {
                if (StringUtils.isEmpty(PreferenceHelper.readString(mContext, "Login", "examination_major").trim()) || PreferenceHelper.readString(mContext, "Login", "examination_major").trim().equals("-")) {
                    showActiveVipDialog();
                } else {
                    Intent intent = new Intent(getActivity(), ExamActivity.class);
                    intent.putExtra("title", getResources().getString(R.string.favourite));
                    // The favourites and wrong-answer tiles skip the course list and open
                    // ExamActivity directly, with the type string choosing the list.
                    intent.putExtra("type", "favourite");
                    startActivity(intent);
                }
            }
        });

        $(R.id.ll_errorsubject).setOnClickListener(v -> {
            if (StringUtils.isEmpty(PreferenceHelper.readString(mContext, "Login", "token"))) {
                moveToNextPage(LoginPageActivity.class);
            } else {
                if (StringUtils.isEmpty(PreferenceHelper.readString(mContext, "Login", "examination_major").trim()) || PreferenceHelper.readString(mContext, "Login", "examination_major").trim().equals("-")) {
                    showActiveVipDialog();
                } else {
                    Intent intent = new Intent(getActivity(), ExamActivity.class);
                    intent.putExtra("title", getResources().getString(R.string.errorsubject));
                    intent.putExtra("type", "errorsubject");
                    startActivity(intent);
                }
            }
        });
        // Fires the version check and both data requests as soon as the click handlers are
        // attached.
        reload();
        // Shows the activation dialog at startup when examination_major is empty; unlike the click
        // gates, a value of "-" does not trigger it here.
        if (StringUtils.isEmpty(PreferenceHelper.readString(mContext, "Login", "examination_major"))) {
            showActiveVipDialog();
        }
    }

    /**
     * 获取版本信息
     */
    private void requestUpdateVersion() {
        RequestParams params = new RequestParams();
        // Sends the installed version code so the server can compare it with the latest release.
        params.put("version_num", GetVersionUtils.getVersionCode(mContext));
        params.put("system", "android");
        Post(Url.VERSION, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                L.e(responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
                JSONObject object = JSON.parseObject(responseString);
                // status is read as a boolean here; when it is false, the string form is checked
                // for "1000" instead.
                if (object.getBoolean("status")) {
                    // An empty data field or the literal "[]" means there is nothing to compare,
                    // so no dialog is shown.
                    if (!StringUtils.isEmpty(object.getString("data")) && !object.getString("data").equals("[]")) {
                        try {
                            int versionCode = GetVersionUtils.getVersionCode(getActivity());
                            JSONObject data = JSON.parseObject(object.getString("data"));
                            JSONObject obj = JSON.parseObject(data.getString("android"));
                            String versionNum = obj.getString("version_num");
                            String newVersionUrl = obj.getString("url");

                            // Parses the server's version_num as an integer; for example "12"
                            // against an installed 11 shows the update dialog, while "11" or "10"
                            // does nothing. A non-numeric value throws and is only printed.
                            if (Integer.parseInt(versionNum) != versionCode
                                    && Integer.parseInt(versionNum) > versionCode) {
                                dialogUpdate(newVersionUrl);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (object.getString("status").equals("1000")) {
                    // On status "1000" the stored login data is wiped, every tracked activity is
                    // finished, and the login page is opened.
                    PreferenceHelper.clean(mContext, "Login");
                    ActivityUtil.getAppManager().finishAllActivity();
                    moveToNextPage(LoginPageActivity.class);
                }
            }
        });
    }

    private void dialogUpdate(String newVersionUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so the user must answer with one of the two buttons.
        builder.setCancelable(false);
        builder.setTitle(R.string.find_new_version);
        builder.setMessage(R.string.is_update);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                // ACTION_VIEW on the download URL hands it to whatever app handles that link,
                // usually a browser.
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(newVersionUrl);
                intent.setData(content_url);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 显示激活提示
     */
    private void showActiveVipDialog() {
        // A new Dialog is built on every call and stored in the field, so the cancel button
        // dismisses the latest one.
        dialog = new Dialog(getContext(), R.style.MyDialogStyle);
        // 设置它的ContentView
        View view = getLayoutInflater(null).inflate(R.layout.active_vip_dialog_layout, null);
        view.findViewById(R.id.sureBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials the service number immediately instead of opening the dialer,
                // which needs the CALL_PHONE permission on Android; the dialog is left open.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getResources().getString(R.string.service_phone)));
                startActivity(intent);
            }
        });
        view.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        // Taps outside do not close it; only the cancel button does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 重新连接网络
     */
    private void reConnectNetwork() {
        // Shown only when the banner request fails; choosing retry runs the whole reload again,
        // including the version check, and choosing exit closes the app.
        new AlertDialog.Builder(mContext).setMessage("网络连接失败，请检查网络后重试")
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        reload();
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ActivityUtil.getAppManager().AppExit(getActivity());
                    }
                }).setCancelable(false).create().show();
    }

    /**
     * Sends three requests with no ordering between their callbacks; the wait dialog is closed by
     * either outcome of the day/count request and by a failed banner request.
     */
    private void reload() {
        requestUpdateVersion();
        // The wait dialog opens after the version request has been queued but before the two data
        // requests.
        showWaitDialog(mContext.getString(R.string.init));
        //获取广告
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));
        // type 1 is sent with the token to select which banner set the server returns.
        params.put("type", 1);
        Post(Url.BANNERLIST, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                L.e(responseString);
                try {
                    // Wrapped so that an error while closing the wait dialog, for instance one
                    // already closed by the other callback, is only printed.
                    dismissWaitDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showShortSnackBar(mContext.getString(R.string.quest_fail));
                reConnectNetwork();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
                JSONObject object = JSON.parseObject(responseString);
                // Here status is compared as the string "true"; any other value leaves the
                // previous banner data untouched.
                if (object.getString("status").equals("true")) {
                    bannerList.clear();
                    images.clear();
                    // The data field is parsed as a JSON array straight into Banner objects,
                    // replacing the cleared list.
                    bannerList.addAll(JSON.parseArray(object.getString("data"), Banner.class));
                    for (Banner banner : bannerList) {
                        images.add(Url.HOST + banner.getImg());
                        // The carousel is handed the shared images list, which holds every URL
                        // added so far in this pass.
                        mBanner.setViewUrls(images);

                    }
                }
            }
        });

        //获取天数和次数
        RequestParams params1 = new RequestParams();
        params1.put("token", PreferenceHelper.readString(mContext, "Login", "token"));
        Post(Url.SURPLUSDAY, params1, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                L.e(responseString);
                try {
                    dismissWaitDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showShortSnackBar(mContext.getString(R.string.quest_fail));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
                try {
                    dismissWaitDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                JSONObject object = JSON.parseObject(responseString);
                if (object.getString("status").equals("true")) {
                    JSONObject obj = JSON.parseObject(object.getString("data"));
                    // The count string from the data object is formatted into the cishu resource
                    // text.
                    tvCiShu.setText(getResources().getString(R.string.cishu, obj.getString("num")));
                    try {
                        // Negative or non-numeric day values become "0": "-3" gives "0", "12"
                        // gives "12", "abc" throws during parsing and gives "0".
                        if (Integer.parseInt(obj.getString("date")) < 0) {
                            countDownDays = "0";
                        } else {
                            countDownDays = obj.getString("date");
                        }
                    } catch (Exception e) {
                        countDownDays = "0";
                    }
                    // Rebuilds the digit boxes from the new count string.
                    initCountDownDays();
                } else {
                    // Same session reset as in the version check: clear login data, finish all
                    // activities, open login.
                    if (object.getString("status").equals("1000")) {
                        PreferenceHelper.clean(mContext, "Login");
                        ActivityUtil.getAppManager().finishAllActivity();
                        moveToNextPage(LoginPageActivity.class);
                    }
                }
            }
        });

    }

    /**
     * Requires the row to hold at least its two fixed end children; the removal count is the child
     * total minus two.
     */
    public void initCountDownDays() {
        // Removes every box between the first and last children; with four children, views at
        // indices 1 and 2 go.
        rllDays.removeViews(1, rllDays.getChildCount() - 2);
        for (int i = 0; i < countDownDays.length(); i++) {
            // Adds one box per character at index i + 1, so "15" places "1" at index 1 and "5" at
            // index 2, before the fixed last child.
            rllDays.addView(addDayTextView(countDownDays.substring(i, i + 1)), i + 1);
        }
    }

    /**
     * Builds a single digit box: blue text on the text_bg color, padding of 4dp sideways and 2dp
     * vertically, and a 2dp right margin spacing it from the next box.
     */
    private View addDayTextView(String substring) {
        TextView view = new TextView(getActivity());
        LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvLayoutParams.setMargins(0, 0, DeviceUtils.dp2Px(2), 0);
        view.setPadding(DeviceUtils.dp2Px(4), DeviceUtils.dp2Px(2), DeviceUtils.dp2Px(4), DeviceUtils.dp2Px(2));
        view.setTextColor(getResources().getColor(R.color.main_blue));
        view.setText(substring);
        view.setGravity(4);
        // setTextSize with one argument treats 20 as scaled pixels.
        view.setTextSize(20);
        view.setBackgroundColor(getResources().getColor(R.color.text_bg));
        view.setLayoutParams(tvLayoutParams);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        //开始轮播
        mBanner.startAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();

        //停止轮播
        mBanner.stopAutoPlay();
    }

    /**
     * Holds the fragment made by the last newInstance call and is cleared in onDestroy.
     */
    private static ShouYeFragment instance = null;

    public ShouYeFragment() {

    }

    public static ShouYeFragment newInstance() {
        // Each call makes a new fragment and overwrites the static reference; earlier instances
        // are not reused.
        instance = new ShouYeFragment();
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the static reference when the fragment is destroyed so a destroyed fragment is not
        // kept.
        instance = null;
    }
}
