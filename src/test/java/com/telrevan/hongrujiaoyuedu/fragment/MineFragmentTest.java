/*
 * Tests the profile tab that `mineTab()` opens: the user's details and head picture, the
 * exam-major picker, the version check, cache clearing, the info links and membership-card
 * activation. Each test signs in, calls `openMineTab` to fill `main` and `mine`, and then clicks
 * views inside `mine`. Server changes are made through `server()` and, where they differ from the
 * defaults, are undone in `finally` blocks. Results that depend on network replies are awaited
 * with `waitFor`, while synchronous effects are asserted directly.
 */
package com.telrevan.hongrujiaoyuedu.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.activity.BaseWebViewActivity;
import com.telrevan.hongrujiaoyuedu.activity.HelpFeedbackActivity;
import com.telrevan.hongrujiaoyuedu.activity.InformationActivity;
import com.telrevan.hongrujiaoyuedu.activity.MainActivity;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineFragmentTest extends AppTest {
    /**
     * Set only by `openMineTab`, so every test calls it before touching `main` or `mine`.
     */
    private MainActivity main;
    private View mine;

    private void openMineTab() {
        main = mineTab();
        // The fragment is looked up by the tag equal to `MineFragment`'s class name, and its root
        // view is kept for the lookups.
        mine = main.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName()).getView();
    }

    private static Dialog dialogShown() {
        // Waits until `dialog(null)` yields a dialog, then fetches it again to return it.
        waitFor(() -> dialog(null) != null);
        return dialog(null);
    }

    @Test
    public void showsStoredProfileHeadPictureAndUnreadMark() {
        StubServer.User user = loggedIn();
        // The picture path is built from the user's uid, and the same path is used both as the
        // upload key and as the stored preference.
        user.head_img = "/Uploads/head/" + user.uid + ".png";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Produces the bytes of a valid 4×4 PNG, so decoding the downloaded head picture can
        // succeed.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server().uploads.put(user.head_img, png.toByteArray());
        // Writing the path into the `Login` preferences before the tab opens lets the fragment
        // know which picture to load.
        PreferenceHelper.write(RuntimeEnvironment.getApplication(), "Login", "head_img", user.head_img);
        StubServer.Msg msg = new StubServer.Msg();
        msg.id = 1;
        msg.title = "新消息";
        // A single message is enough to make the unread dot `btn_dot` visible.
        user.messages.add(msg);
        openMineTab();
        waitFor(() -> mine.findViewById(R.id.btn_dot).getVisibility() == View.VISIBLE);
        assertEquals(user.username, ((TextView) mine.findViewById(R.id.tv_username)).getText().toString());
        // "汉语言文学" is the major the signed-in user already has, so no choice is needed for this
        // label.
        assertEquals("报考专业：汉语言文学", ((TextView) mine.findViewById(R.id.tv_professional)).getText().toString());
        waitFor(() -> ((ImageView) mine.findViewById(R.id.headImg)).getDrawable() != null);

        mine.findViewById(R.id.tv_message).performClick();
        assertEquals(new ComponentName(main, InformationActivity.class), next(main).getComponent());
    }

    @Test
    public void examMajorPickerListsMajorListAndStoresTheChoice() {
        loggedIn();
        openMineTab();
        mine.findViewById(R.id.tv_professional).performClick();
        Dialog dialog = dialogShown();
        ListView wheel = dialog.findViewById(R.id.wheel_view);
        // The server offers two majors, and index 1 is the one that gets picked.
        assertEquals(2, wheel.getAdapter().getCount());
        assertEquals("行政管理", wheel.getAdapter().getItem(1));
        wheel.performItemClick(null, 1, 1);
        // Idling the main looper lets the item click be processed before confirming; without it,
        // the confirm could read the old selection.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("行政管理", pref(main, "examination_major"));
        // Choosing this major also stores `is_full` as "0".
        assertEquals("0", pref(main, "is_full"));
        assertEquals("报考专业：行政管理", ((TextView) mine.findViewById(R.id.tv_professional)).getText().toString());
    }

    @Test
    public void versionLineShowsCurrentVersionOrOffersTheUpdate() {
        loggedIn();
        openMineTab();
        View version = mine.findViewById(R.id.version);
        version.performClick();
        waitFor(() -> shows(main, "当前已是最新版本!   版本为：1.0"));
        assertTrue(version.isEnabled());
        // Raising `versionNum` by one makes the same click offer an update, and `finally` puts the
        // original number back for the other tests.
        int current = server().versionNum;
        server().versionNum = current + 1;
        try {
            version.performClick();
            waitFor(() -> dialog("发现新版本") != null);
        } finally {
            server().versionNum = current;
        }
        AlertDialog update = (AlertDialog) dialog("发现新版本");
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !update.isShowing());
        Intent download = next(main);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download address combines the host with the raised number; for a current value of 1,
        // it would end in `/media/hrjy_2.apk`.
        assertEquals(server().host() + "/media/hrjy_" + (current + 1) + ".apk", download.getDataString());
        assertTrue(version.isEnabled());
    }

    @Test
    public void clearCacheShowsTheSizeAndClearsIt() throws Exception {
        loggedIn();
        openMineTab();
        File cached = new File(main.getCacheDir(), "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 2 × 1024 × 1024 = 2097152 bytes, which the dialog formats as "2.00MB".
            out.write(new byte[2 * 1024 * 1024]);
        }
        mine.findViewById(R.id.clearData).performClick();
        Dialog dialog = dialogShown();
        assertEquals("确定要清除2.00MB缓存吗？", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        dialog.findViewById(R.id.sureBtn).performClick();
        // The file is already gone right after the click, while the success toast arrives later.
        assertFalse(cached.exists());
        waitFor(() -> shows(main, "成功清除2.00MB缓存"));

        mine.findViewById(R.id.clearData).performClick();
        // With nothing left in the cache, the second click shows the no-cache text instead of a
        // size.
        assertEquals("亲，没有缓存", ((TextView) dialogShown().findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void companyLineOpensItsPageAndHelpOpensHelpFeedback() {
        loggedIn();
        openMineTab();
        mine.findViewById(R.id.rll_companyInfo).performClick();
        Intent page = next(main);
        assertEquals(new ComponentName(main, BaseWebViewActivity.class), page.getComponent());
        WebView web = start(BaseWebViewActivity.class, page).findViewById(R.id.webView);
        // The web page loads `Url.HOST` with news id 11, not `server().host()`.
        waitFor(() -> (Url.HOST + "/index.php/app/news/Dynamic?id=11").equals(shadowOf(web).getLastLoadedUrl()));

        mine.findViewById(R.id.help_back).performClick();
        assertEquals(new ComponentName(main, HelpFeedbackActivity.class), next(main).getComponent());
    }

    @Test
    public void membershipCardIsRefusedByTheServerAndEmptyFieldsBeforeAnyRequest() {
        loggedIn();
        openMineTab();
        mine.findViewById(R.id.rll_activate_vip).performClick();
        // The signed-in user is already a member, so the first click is answered with "您已经是会员".
        waitFor(() -> shows(main, "您已经是会员"));

        // Setting `is_activation` to "0" locally makes the next click open the card dialog.
        PreferenceHelper.write(main, "Login", "is_activation", "0");
        mine.findViewById(R.id.rll_activate_vip).performClick();
        Dialog dialog = dialogShown();
        // An empty card number is refused before any request is sent, and the dialog stays open
        // for the next attempt.
        dialog.findViewById(R.id.sureBtn).performClick();
        waitFor(() -> shows(main, "请输入会员卡卡号！！"));
        ((EditText) dialog.findViewById(R.id.number)).setText("VIP0001");
        dialog.findViewById(R.id.sureBtn).performClick();
        waitFor(() -> shows(main, "请输入会员卡密码！！"));
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.psw)).setText("888888");
        dialog.findViewById(R.id.sureBtn).performClick();
        // Once both fields are filled, the dialog closes and the server refuses the card, so
        // `is_activation` and `is_full` keep their earlier values.
        waitFor(() -> !dialog.isShowing());
        waitFor(() -> shows(main, "激活失败，请重试"));
        assertEquals("0", pref(main, "is_activation"));
        assertEquals("1", pref(main, "is_full"));
    }
}
