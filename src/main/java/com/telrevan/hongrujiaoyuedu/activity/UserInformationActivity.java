/*
 * Profile screen that shows the user's stored fields and avatar, edits fields through
 * EditActivity, and replaces the avatar. onResume reloads every field from the Login preferences.
 * Edit rows start EditActivity with request codes 1–5, and onActivityResult writes the returned
 * text into the matching row. The avatar runs camera or gallery, then a crop into tempFile, then a
 * multipart upload. A successful upload stores the new path, while status 1000 clears the login
 * and reopens the login page.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.ActivityUtil;
import com.telrevan.hongrujiaoyuedu.utils.HeadChooser;
import com.telrevan.hongrujiaoyuedu.utils.L;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;
import com.telrevan.hongrujiaoyuedu.widgets.RoundImageView;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

/**
 * 用户信息
 */
public class UserInformationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent to EditActivity as the "type" extra so the editor knows which field it changes. These
     * values sit just above the photo request codes 20001–20003.
     */
    public static final int TYPE_NAME = 20004;
    public static final int TYPE_MAJOR = 20005;
    public static final int TYPE_PHONE = 20006;
    public static final int TYPE_QQ = 20007;
    public static final int TYPE_SCHOOL = 20008;
    /**
     * Request codes for capture, pick and crop. They are far from the edit request codes 1–5, so
     * onActivityResult can switch on both without overlap.
     */
    private final int TAKE_PHOTO = 20001;
    private final int PICK_PHOTO = 20002;
    private final int CROP = 20003;
    private TextView tvName;
    private TextView tvSubject;
    private TextView tvPhone;
    private TextView tvQQ;
    private TextView tvSchool;
    private RoundImageView headImg;
    private String username;
    private String major;
    private String mobile;
    private String qq;
    private String school;
    private String head_img;
    //临时文件
    private File tempFile = new File(Environment.getExternalStorageDirectory()+
            "/hredu/", "tempFile.jpg");
    /**
     * The camera writes to the root of external storage, while the crop writes to the hredu
     * folder. The file names match but the directories differ, so the crop never overwrites its
     * own source.
     */
    private File cameraFile = new File(Environment.getExternalStorageDirectory(),"tempFile.jpg");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_information);
        // initToolbar only forwards to initViews, so the text views are found here before onResume
        // writes into them.
        initToolbar();
    }

    @Override
    public void initToolbar() {
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        $(R.id.item1).setOnClickListener(this);
        $(R.id.item2).setOnClickListener(this);
        $(R.id.item3).setOnClickListener(this);
        $(R.id.item4).setOnClickListener(this);
        $(R.id.item5).setOnClickListener(this);
        $(R.id.head).setOnClickListener(this);
        tvName = $(R.id.name);
        tvSubject = $(R.id.subject);
        tvPhone = $(R.id.phone);
        tvQQ = $(R.id.qq);
        tvSchool = $(R.id.school);
        headImg = $(R.id.headImg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fields are reread on every resume, so values saved by the editor or by an avatar upload
        // appear when the user comes back.
        username = PreferenceHelper.readString(mContext, "Login", "username");
        major = PreferenceHelper.readString(mContext, "Login", "major");
        mobile = PreferenceHelper.readString(mContext, "Login", "mobile");
        qq = PreferenceHelper.readString(mContext, "Login", "qq");
        school = PreferenceHelper.readString(mContext, "Login", "school");
        head_img = PreferenceHelper.readString(mContext,"Login","head_img");

        tvName.setText(StringUtils.isEmpty(username) ? getString(R.string.nothing) : username);
        tvSubject.setText(StringUtils.isEmpty(major) ? getString(R.string.nothing) : major);
        tvPhone.setText(StringUtils.isEmpty(mobile) ? getString(R.string.nothing) : mobile);
        // A stored QQ of "0" shows the placeholder, the same as an empty one.
        tvQQ.setText(StringUtils.isEmpty(qq) || qq.equals("0") ? getString(R.string.nothing) : qq);
        tvSchool.setText(StringUtils.isEmpty(school) ? getString(R.string.nothing) : school);
        // An empty head_img loads the bundled icon. Otherwise the stored relative path is appended
        // to Url.HOST, and the same icon is the error fallback.
        Glide.with(this).load(StringUtils.isEmpty(head_img)?R.mipmap.icon_4_01touxiang:Url.HOST + head_img)
                .error(R.mipmap.icon_4_01touxiang).into(headImg);
    }

    public void back(View v) {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Each edit row sends a title, its current value and a field type, and uses its row number
        // as the request code. For example, code 2 comes back from the major row and updates the
        // subject view.
        Intent intent = new Intent(this, EditActivity.class);
        switch (v.getId()) {
            case R.id.item1:
                intent.putExtra("title", getString(R.string.edit_name));
                intent.putExtra("content", username);
                intent.putExtra("type", TYPE_NAME);
                startActivityForResult(intent, 1);
                break;
            case R.id.item2:
                intent.putExtra("title", getString(R.string.edit_major));
                intent.putExtra("content", major);
                intent.putExtra("type", TYPE_MAJOR);
                startActivityForResult(intent, 2);
                break;
            case R.id.item4:
                intent.putExtra("title", getString(R.string.edit_qq));
                intent.putExtra("content", qq);
                intent.putExtra("type", TYPE_QQ);
                startActivityForResult(intent, 4);
                break;
            case R.id.item5:
                intent.putExtra("title", getString(R.string.edit_school));
                intent.putExtra("content", school);
                intent.putExtra("type", TYPE_SCHOOL);
                startActivityForResult(intent, 5);
                break;
            case R.id.head:
                // This activity is also handed to the chooser. The camera and photo ids below are
                // not registered in initViews.
                HeadChooser.showPulldownWindow(getContext(), v, this);
                break;
            case R.id.camera:
                // EXTRA_OUTPUT makes the camera save the picture to cameraFile, which TAKE_PHOTO
                // later crops.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //下面这句指定调用相机拍照后的照片存储的路径
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                startActivityForResult(cameraIntent, TAKE_PHOTO);
                break;
            case R.id.photo:
                Intent pickIntent = new Intent(
                        Intent.ACTION_PICK, null);
                pickIntent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(pickIntent, PICK_PHOTO);
                break;
            default:
                break;
        }
    }

    private void startPhotoZoom(Uri uri, int size) {
        // Closes the chooser popup, then deletes any earlier crop so a stale image is not
        // uploaded. It also creates the hredu folder so the crop output has a directory to be
        // written into.
        HeadChooser.DissmissWindow();

        if (tempFile.exists()) {
            tempFile.delete();
        }

        if (!tempFile.getParentFile().exists()) {
            tempFile.getParentFile().mkdirs();
        }

        // Uses a 1:1 aspect with outputX and outputY equal to size. Both photo paths pass 150,
        // giving a 150×150 JPEG written to tempFile rather than a bitmap in the result.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例，这里设置的是宽度比例为1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("scale", true);
        //return-data为false时，不会返回bitmap，但需要指定一个MediaStore.EXTRA_OUTPUT保存图片uri
        intent.putExtra("return-data", false);
        //将剪切的图片保存到目标Uri中
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(tempFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, CROP);
    }

    private void saveAndUpdate() {
        requestModifiedHeadimg(new File(tempFile.getAbsolutePath()));
    }

    /**
     * 修改头像
     * @param file 头像文件
     */
    private void requestModifiedHeadimg(File file){
        RequestParams params = new RequestParams();
        // The stored token goes along with the image. If the file is missing, put throws
        // FileNotFoundException and nothing is sent.
        params.put("token",PreferenceHelper.readString(mContext, "Login", "token"));
        try {
            params.put("head_img",file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        Post(Url.MODIFIEDHEADIMG, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortSnackBar(getString(R.string.quest_fail));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The reply's message is shown for every successful response. Status "true"
                // carries the new path inside data, "1000" ends the session, and other statuses
                // only show the message.
                L.e(responseString);
                JSONObject object = JSON.parseObject(responseString);
                showShortSnackBar(object.getString("message"));
                if (object.getString("status").equals("true")){
                         JSONObject obj = JSON.parseObject(object.getString("data"));

                        // The path is saved first and then read back, so the view and the next
                        // onResume use the same stored value.
                        PreferenceHelper.write(mContext, "Login", "head_img", obj.getString("head_img"));
                        head_img = PreferenceHelper.readString(mContext,"Login","head_img");
                        Glide.with(mContext).load(StringUtils.isEmpty(head_img)?R.mipmap.icon_4_01touxiang
                                :Url.HOST + head_img).into(headImg);
                }else if (object.getString("status").equals("1000")){
                    // Clearing the Login preferences removes the token, so StartPageActivity will
                    // no longer skip ahead to MainActivity.
                    PreferenceHelper.clean(mContext, "Login");
                    ActivityUtil.getAppManager().finishAllActivity();
                    moveToNextPage(LoginPageActivity.class);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled edit, capture, pick or crop leaves everything
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The editor's "result" extra goes straight into the row. Nothing is written
                    // to preferences here.
                    String result1 = data.getStringExtra("result");
                    TextView tv = $(R.id.name);
                    tv.setText(result1);
                    break;
                case 2:
                    String result2 = data.getStringExtra("result");
                    TextView tv2 = $(R.id.subject);
                    tv2.setText(result2);
                    break;
                case 3:
                    String result3 = data.getStringExtra("result");
                    TextView tv3 = $(R.id.phone);
                    tv3.setText(result3);
                    break;
                case 4:
                    String result4 = data.getStringExtra("result");
                    TextView tv4 = $(R.id.qq);
                    tv4.setText(result4);
                    break;
                case 5:
                    String result5 = data.getStringExtra("result");
                    TextView tv5 = $(R.id.school);
                    tv5.setText(result5);
                    break;
                case TAKE_PHOTO:
                    // The camera result's data is not read. Cropping starts from cameraFile, where
                    // EXTRA_OUTPUT told the camera to save.
                    startPhotoZoom(Uri.fromFile(cameraFile), 150);
                    break;
                case PICK_PHOTO:
                    // A gallery pick returns its image Uri in data.getData(), so a null data skips
                    // the crop.
                    if (data != null) {
                        startPhotoZoom(data.getData(), 150);
                    }
                    break;
                case CROP:
                    // Uploads the cropped image in tempFile as the new avatar.
                    saveAndUpdate();
                    break;
                default:break;
            }
        }
    }
}
