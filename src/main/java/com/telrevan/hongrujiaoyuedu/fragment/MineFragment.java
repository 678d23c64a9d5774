/*
 * Builds the user's "mine" page: it shows the stored user name, exam major and head image, and it
 * wires each menu row to another screen, a dialog or a server request. The login state lives in
 * the "Login" preference group, which the methods read, write and clear. Each network call posts
 * the stored token and parses the JSON reply with fastjson. A true "status" drives the normal
 * path. Otherwise a status of "1000" clears the login data and sends the user to the login page.
 * Some callbacks share the fields datas and dialog, so they depend on an earlier request or dialog
 * having set them.
 */
package com.telrevan.hongrujiaoyuedu.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.activity.BaseWebViewActivity;
import com.telrevan.hongrujiaoyuedu.activity.HelpFeedbackActivity;
import com.telrevan.hongrujiaoyuedu.activity.InformationActivity;
import com.telrevan.hongrujiaoyuedu.activity.LoginPageActivity;
import com.telrevan.hongrujiaoyuedu.activity.MyAccountActivity;
import com.telrevan.hongrujiaoyuedu.activity.MyOrderActivity;
import com.telrevan.hongrujiaoyuedu.activity.StartPageActivity;
import com.telrevan.hongrujiaoyuedu.activity.UserInformationActivity;
import com.telrevan.hongrujiaoyuedu.bean.Major;
import com.telrevan.hongrujiaoyuedu.bean.Msg;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.receive.SetTagUtils;
import com.telrevan.hongrujiaoyuedu.utils.ActivityUtil;
import com.telrevan.hongrujiaoyuedu.utils.DataCleaner;
import com.telrevan.hongrujiaoyuedu.utils.GetVersionUtils;
import com.telrevan.hongrujiaoyuedu.utils.L;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;
import com.telrevan.hongrujiaoyuedu.widgets.RoundImageView;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MineFragment extends BaseFragment {
    /**
     * Holds the fragment made by newInstance and is set back to null in onDestroy, so it refers to
     * a live fragment only between those two calls.
     */
    private static MineFragment instance = null;
    private static final String TAG = "MineFragment";
    private TextView tvProfessional;
    private TextView tvUserName;
    private Button btnDot;
    private RoundImageView headImg;
    private Dialog professionDiolog;
    private TextView tvMessage;

    /**
     * Holds the message list from the last non-empty reply to requestMsgList. It is null until
     * that first succeeds, and an empty reply leaves the old list in place; the message row passes
     * it on to InformationActivity.
     */
    private List<Msg> datas;
    /**
     * Holds the dialog built by showActivateVipDialog. requestActivationMember and
     * requestModifyPassword dismiss it from their callbacks, so they must only run after that
     * dialog has been created.
     */
    private Dialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine, null);
    }

    /**
     * Setup runs in a chain: onActivityCreated calls initToolbar, and initToolbar calls initViews,
     * so views are bound only after the host activity exists.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initToolbar();
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        initViews();

    }

    /**
     * Binds the views and attaches one click handler per menu row. It then fills the header from
     * preferences and starts the first message request.
     */
    @Override
    public void initViews() {
        super.initViews();
        btnDot = $(R.id.btn_dot);
        tvUserName = $(R.id.tv_username);
        headImg = $(R.id.headImg);
        tvProfessional = $(R.id.tv_professional);
        tvMessage = $(R.id.tv_message);

        $(R.id.help_back).setOnClickListener(v -> moveToNextPage(HelpFeedbackActivity.class));
        $(R.id.tv_order).setOnClickListener(v -> moveToNextPage(MyOrderActivity.class));
        // Hands the current message list to the message screen as a parcelable list under the
        // "datas" key; the list reflects whatever requestMsgList last stored.
        tvMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("datas", (ArrayList<? extends Parcelable>) datas);
                moveToNextPage(InformationActivity.class, bundle);
            }
        });
        $(R.id.tv_account).setOnClickListener(v -> moveToNextPage(MyAccountActivity.class));

        // Tapping the major row fetches the list of majors from the server, and the picker dialog
        // opens only once that list arrives.
        $(R.id.tv_professional).setOnClickListener(v -> requestMajorlist());
        $(R.id.rll_activate_vip).setOnClickListener(v -> {
            // An "is_activation" value of "1" means the card is already active, so only a notice
            // is shown; any other stored value opens the activation dialog in mode 1.
            if (PreferenceHelper.readString(mContext, "Login", "is_activation").equals("1")) {
                showShortSnackBar(mContext.getString(R.string.is_vip));
            } else {
                showActivateVipDialog(1);
            }
        });

        // Mode 2 reuses the same two-field dialog for changing the password.
        $(R.id.changePsw).setOnClickListener(v -> showActivateVipDialog(2));

        // Opens the shared web view with a title and a fixed position extra of 8, which
        // BaseWebViewActivity reads to choose its content.
        $(R.id.rll_companyInfo).setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), BaseWebViewActivity.class);
            intent.putExtra("title", getResources().getString(R.string.companyInfo));
            intent.putExtra("position", 8);
            startActivity(intent);
        });
        $(R.id.exit).setOnClickListener(v -> {
            AlertDialog aDialog = new AlertDialog.Builder(getActivity())
                    .setMessage("确定退出当前账号吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On confirm, the login preferences are cleared before
                            // StartPageActivity starts, so the next screen sees a logged-out
                            // state; the app manager's current activity and the host activity are
                            // then finished.
                            Intent intent = new Intent(getActivity(), StartPageActivity.class);
                            PreferenceHelper.clean(mContext, "Login");
                            startActivity(intent);
                            ActivityUtil.getAppManager().finishActivity();
                            getActivity().finish();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            aDialog.show();
        });


        $(R.id.version).setOnClickListener(v -> {
            // Disables the version row until the check settles, so repeated taps do not start
            // overlapping requests; requestUpdateVersion and dialogUpdate enable it again.
            v.setEnabled(false);
            requestUpdateVersion();

        });
        // clearData declares Exception, so the dialog setup is wrapped here and any failure is
        // only printed.
        $(R.id.clearData).setOnClickListener(v -> {
            try {
                clearData();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        $(R.id.information).setOnClickListener(v -> startActivity(new Intent(getActivity(), UserInformationActivity.class)));
        // Fills the header from stored values first, then asks the server for messages to decide
        // whether the unread dot shows.
        upDateViews();
        requestMsgList();
    }

    /**
     * Posts the token to the message list endpoint. On success it stores the parsed list and
     * updates the red dot; on failure it shows a network error notice.
     */
    private void requestMsgList() {
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));
        Post(Url.MSG_LIST, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                L.e(responseString);
                showShortSnackBar("网络错误，请检查网络");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
                Log.e("test", "onSuccess: ====================================" + responseString);
                JSONObject object = JSON.parseObject(responseString);
                if (object.getBoolean("status")) {
                    // A missing, empty or "[]" data field counts as no messages. The dot is
                    // hidden, and datas keeps its previous value.
                    if (!StringUtils.isEmpty(object.getString("data")) && !object.getString("data").equals("[]")) {
                        datas = JSON.parseArray(object.getString("data"), Msg.class);
                        showOrGoneRedDot(datas);
                    } else {
                        btnDot.setVisibility(View.GONE);
                    }

                } else {
                    // Any non-true status other than "1000" is ignored here. "1000" clears the
                    // login data, finishes every activity and opens the login page.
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
     * Shows the dot when at least one message is unread. For example, messages with is_read values
     * 1, 0, 1 give number = 1, so the dot is visible; a null or empty list hides it.
     */
    private void showOrGoneRedDot(List<Msg> datas) {
        if (datas != null && datas.size() > 0) {
            int number = 0;
            for (Msg message : datas
                    ) {
                // Only an is_read value of exactly 0 counts as unread; any other value counts as
                // read.
                if (message.getIs_read() == 0) {
                    number++;
                }
            }
            if (number > 0) {
                btnDot.setVisibility(View.VISIBLE);
            } else {
                btnDot.setVisibility(View.GONE);
            }
        } else {
            btnDot.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the wait dialog, then posts the token to the major list endpoint. A non-empty reply is
     * parsed into Major objects and opens the picker.
     */
    private void requestMajorlist() {
        showWaitDialog();
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));
        Post(Url.MAJOR_LIST, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                L.e(responseString);
                dismissWaitDialog();
                showShortSnackBar("网络异常，连接失败！！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
                JSONObject object = JSON.parseObject(responseString);
                // The wait dialog is dismissed as soon as a reply arrives, so it closes on every
                // success path, including an empty list.
                dismissWaitDialog();
                if (object.getBoolean("status")) {
                    if (!StringUtils.isEmpty(object.getString("data")) && !object.getString("data").equals("[]")) {
                        dismissWaitDialog();
                        // The list is parsed into Major objects and passed on whole, because the
                        // picker needs each entry's is_full value as well as its name.
                        List<Major> list = JSONObject.parseArray(object.getString("data"), Major.class);
                        showChoiceProfession(list);
                    }
                } else {
                    if (object.getString("status").equals("1000")) {
                        dismissWaitDialog();
                        PreferenceHelper.clean(mContext, "Login");
                        ActivityUtil.getAppManager().finishAllActivity();
                        moveToNextPage(LoginPageActivity.class);
                    }
                }

            }
        });

    }

    /**
     * Builds a name list in the same order as the Major list, so a wheel position indexes both.
     * For example, position 2 gives the third name and the third Major.
     */
    private void showChoiceProfession(List<Major> list) {
        List<String> datas = new ArrayList<String>();
        if (list != null && list.size() > 0) {
            for (Major major : list
                    ) {
                datas.add(major.getMajor_name());
            }
        } else {
            // With no majors a notice is shown, but the dialog still opens with an empty wheel.
            showShortSnackBar("没有数据");
        }
        final WheelView mWheelView;
        // Sets up a non-looping wheel with three visible rows on a white background, where the
        // selected entry is drawn 1.5 times larger.
        View view = getLayoutInflater(null).inflate(R.layout.dialog_select_profession, null);
        mWheelView = (WheelView) view.findViewById(R.id.wheel_view);
        mWheelView.setWheelAdapter(new ArrayWheelAdapter(getContext())); // 文本数据源
        mWheelView.setWheelData(datas);  // 数据集合
        mWheelView.setWheelSize(3);
        mWheelView.setLoop(false);
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = Color.WHITE;
        style.selectedTextZoom = 1.5f;
        mWheelView.setStyle(style); // 样式
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        dialog.setView(view);
        // Touching outside does not close the picker; only the cancel and confirm buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the wheel's current index and uses it on both the name list and the Major
                // list.
                int position = mWheelView.getCurrentPosition();
                String profession = datas.get(position);

                Major major = list.get(position);
                dialog.dismiss();

                // The chosen major and its is_full value are stored in the login preferences, so
                // upDateViews and later screens see the new choice; the label shows "-" when the
                // name is empty.
                PreferenceHelper.write(mContext, "Login", "examination_major", major.getMajor_name());
                PreferenceHelper.write(mContext, "Login", "is_full", major.getIs_full());
                tvProfessional.setText(getResources().getString(R.string.baokaozhuanye, StringUtils.isEmpty(profession) ? "-" : profession));
            }
        });
    }

    /**
     * Sends the local version code and the platform name to the version endpoint. It opens the
     * update dialog when the server's Android version is higher, and otherwise reports the current
     * version name.
     */
    private void requestUpdateVersion() {
        RequestParams params = new RequestParams();
        params.put("version_num", GetVersionUtils.getVersionCode(mContext));
        params.put("system", "android");
        Post(Url.VERSION, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                L.e(responseString);
                $(R.id.version).setEnabled(true);

                showShortSnackBar("网络异常，连接失败！！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
                JSONObject object = JSON.parseObject(responseString);
                if (object.getBoolean("status")) {
                    if (!StringUtils.isEmpty(object.getString("data")) && !object.getString("data").equals("[]")) {

                        int versionCode = GetVersionUtils.getVersionCode(getActivity());
                        // The data field holds an object whose "android" entry is itself parsed,
                        // giving the "version_num" and "url" used below.
                        JSONObject obj = JSON.parseObject(JSON.parseObject(object.getString("data")).getString("android"));

                        String versionNum = obj.getString("version_num");
                        String newVersionUrl = obj.getString("url");
                        // Compares as integers. For example, a server value of "12" against a
                        // local code of 10 opens the update dialog, while "10" against 10 falls
                        // through to the up-to-date notice.
                        if (Integer.parseInt(versionNum) != versionCode && Integer.parseInt(versionNum) > versionCode) {
                            dialogUpdate(newVersionUrl);
                        } else {
                            $(R.id.version).setEnabled(true);

                            showShortSnackBar("当前已是最新版本!   版本为：" + GetVersionUtils.getVersionName(getActivity()));

                            $(R.id.version).setEnabled(true);
                        }
                    } else {
                        $(R.id.version).setEnabled(true);

                        showShortSnackBar("当前已是最新版本!   版本为：" + GetVersionUtils.getVersionName(getActivity()));

                        $(R.id.version).setEnabled(true);
                    }
                } else {
                    // On a "1000" status the login data is cleared and the user is sent to the
                    // login page.
                    if (object.getString("status").equals("1000")) {
                        dismissWaitDialog();
                        PreferenceHelper.clean(mContext, "Login");
                        ActivityUtil.getAppManager().finishAllActivity();
                        moveToNextPage(LoginPageActivity.class);
                    }
                }

            }
        });

    }

    /**
     * Asks whether to update. On confirm it opens the download URL with ACTION_VIEW, leaving the
     * link to whatever app handles it.
     */
    private void dialogUpdate(final String newVersionUrl) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        // The dialog cannot be dismissed by back or outside touch; the user has to choose one of
        // the two buttons.
        builder.setCancelable(false);
        builder.setTitle(R.string.find_new_version);
        builder.setMessage(R.string.is_update);
        builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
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
        // The version row is enabled again right after the dialog is shown, without waiting for
        // the user's choice.
        $(R.id.version).setEnabled(true);

    }

    /**
     * Refreshes the header from the login preferences each time it runs, covering both the initial
     * setup and onResume.
     */
    private void upDateViews() {
        String username = PreferenceHelper.readString(mContext, "Login", "username");

        tvUserName.setText(StringUtils.isEmpty(username) ? mContext.getString(R.string.no_login) : username);

        // With a stored token but no user name, the label shows the username string instead of the
        // not-logged-in text set just above.
        if (!StringUtils.isEmpty(PreferenceHelper.readString(mContext, "Login", "token")) && StringUtils.isEmpty(username)) {
            tvUserName.setText(mContext.getString(R.string.username));
        }
        String major = PreferenceHelper.readString(mContext, "Login", "examination_major");
        tvProfessional.setText(getResources().getString(R.string.baokaozhuanye, StringUtils.isEmpty(major) ? "-" : major));

        String head_img = PreferenceHelper.readString(mContext, "Login", "head_img");

        // The image path is appended to Url.HOST, so the stored head_img is a path on that host;
        // an empty value leaves only the host.
        ImageLoader.getInstance().displayImage(Url.HOST + head_img, headImg);
    }

    /**
     * Refreshes the unread dot and the header on every return to this page, so changes made on
     * other screens, such as a new major, appear.
     */
    @Override
    public void onResume() {
        requestMsgList();
        upDateViews();
        super.onResume();
    }

    /**
     * Shows a confirmation dialog with the current cache size; confirming clears all cache through
     * DataCleaner.
     */
    public void clearData() throws Exception {
        final Dialog dialog = new Dialog(getContext(), R.style.MyDialogStyle);
        View view = getLayoutInflater(null).inflate(R.layout.clear_dialog_layout, null);
        TextView content = (TextView) view.findViewById(R.id.content);
        // The size is read once, when the dialog opens, and the success notice reports that same
        // value.
        final String size = DataCleaner.getTotalCacheSize(getContext());
        // A size string of "OK" or "0K" gets the no-cache text; any other value is shown inside
        // the confirmation question.
        if (size.equals("OK") || size.equals("0K")) {
            content.setText("亲，没有缓存");
        } else {
            content.setText("确定要清除" + size + "缓存吗？");
        }

        view.findViewById(R.id.sureBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing happens only on confirm; cancel just closes the dialog.
                DataCleaner.clearAllCache(getContext());
                showShortSnackBar("成功清除" + size + "缓存");
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Builds one two-field dialog for two tasks and stores it in the dialog field. Type 2 changes
     * the password, and any other type activates a membership card.
     */
    private void showActivateVipDialog(final int type) {
        dialog = new Dialog(getContext(), R.style.MyDialogStyle);
        View view = getLayoutInflater(null).inflate(R.layout.vip_dialog_layout, null);
        TextView dialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
        final EditText number = (EditText) view.findViewById(R.id.number);
        final EditText psw = (EditText) view.findViewById(R.id.psw);
        // type 2: change password, otherwise: activate membership card
        if (type == 2) {
            dialogTitle.setText(R.string.edit_pwd);
            number.setHint(R.string.old_pwd);
            psw.setHint(R.string.new_pwd);
        } else {
            // In card mode the first field is set to plain text input, so card numbers with
            // letters can be typed.
            number.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // Validates the input on confirm and leaves the dialog open with a notice when a check
        // fails; only valid input reaches the request methods.
        view.findViewById(R.id.sureBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 2) {
                    String old_pwd = number.getText().toString().trim();
                    String new_pwd = psw.getText().toString().trim();
                    if (StringUtils.isEmpty(old_pwd)) {
                        showShortSnackBar("请输入旧密码！！");
                    } else {
                        if (StringUtils.isEmpty(new_pwd)) {
                            showShortSnackBar("请输入新密码！！");
                        } else if (new_pwd.length() < 6) {
                            showShortSnackBar(mContext.getString(R.string.pwd_rules));
                        } else if (!new_pwd.matches("[a-zA-Z0-9]*")) {
                            showShortSnackBar("您输入的新密码中包含非法字符");
                        } else {
                            requestModifyPassword(old_pwd, new_pwd);
                        }
                    }
                } else {
                    String member_num = number.getText().toString().trim();
                    String member_pwd = psw.getText().toString().trim();
                    if (StringUtils.isEmpty(member_num)) {
                        showShortSnackBar("请输入会员卡卡号！！");
                    } else {
                        if (StringUtils.isEmpty(member_pwd)) {
                            showShortSnackBar("请输入会员卡密码！！");
                        } else {
                            // Card mode only checks that both fields are non-empty before sending
                            // the request.
                            requestActivationMember(member_num, member_pwd);

                        }
                    }
                }
            }
        });

        view.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Posts the token with the card number and password. A true status stores the activation
     * result, and any handled reply closes the shared dialog.
     */
    private void requestActivationMember(String member_num, String member_pwd) {
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));
        params.put("member_num", member_num);
        params.put("member_pwd", member_pwd);
        Post(Url.ACTIVATIONMEMBER, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortSnackBar(mContext.getString(R.string.quest_fail));
                dialog.dismiss();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
                JSONObject object = JSON.parseObject(responseString);
                showShortSnackBar(object.getString("message"));
                // The server's message is shown first whatever the outcome; the status is then
                // compared as the string "true".
                if (object.getString("status").equals("true")) {
                    JSONObject obj = JSON.parseObject(object.getString("data"));
                    PreferenceHelper.write(mContext, "Login", "examination_major", obj.getString("examination_major"));
                    // Activation counts only when the returned major is non-empty and not "-".
                    // Then is_activation becomes "1", is_full is stored and the tag is set to "1";
                    // otherwise both are set to "0".
                    if (!StringUtils.isEmpty(obj.getString("examination_major")) && !obj.getString("examination_major").equals("-")) {
                        PreferenceHelper.write(mContext, "Login", "is_activation", "1");
                        PreferenceHelper.write(mContext, "Login", "is_full", obj.getString("is_full"));
                        SetTagUtils.setTag(getContext(), "1");
                        dialog.dismiss();
                    } else {
                        PreferenceHelper.write(mContext, "Login", "is_activation", "0");
                        SetTagUtils.setTag(getContext(), "0");
                        dialog.dismiss();
                    }
                } else {
                    // "1000" ends the session. "false" shows a retry notice and closes the dialog,
                    // and any other status leaves the dialog open.
                    if (object.getString("status").equals("1000")) {
                        dialog.dismiss();
                        PreferenceHelper.clean(mContext, "Login");
                        ActivityUtil.getAppManager().finishAllActivity();
                        moveToNextPage(LoginPageActivity.class);
                    } else {
                        if (object.getString("status").equals("false")) {
                            showShortSnackBar("激活失败，请重试");
                            dialog.dismiss();
                        }
                    }
                }

            }
        });


    }

    /**
     * Posts the token with the old and new passwords. On a true status the user is logged out and
     * must log in again with the new password.
     */
    private void requestModifyPassword(String old_pwd, String new_pwd) {
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));
        params.put("old_pwd", old_pwd);
        params.put("new_pwd", new_pwd);
        Post(Url.MODIFY_PASSWORD, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortSnackBar(mContext.getString(R.string.quest_fail));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
                JSONObject object = JSON.parseObject(responseString);
                showShortSnackBar(object.getString("message"));
                // On success the login preferences are cleared and the login page is started
                // single-top before the host activity finishes; other statuses leave the dialog
                // open after the server message.
                if (object.getString("status").equals("true")) {
                    dialog.dismiss();
                    PreferenceHelper.clean(mContext, "Login");
                    Intent intent = new Intent(getActivity(), LoginPageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }

            }
        });

    }


    /**
     * Each call creates a new fragment and replaces the stored static instance with it.
     */
    public static MineFragment newInstance() {
        instance = new MineFragment();
        return instance;
    }

    /**
     * Clears the static reference once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

}
