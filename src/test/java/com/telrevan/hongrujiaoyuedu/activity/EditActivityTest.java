/*
 * Tests EditActivity as opened from UserInformationActivity. The school field is edited, saved to
 * the StubServer user and to the Login preferences, and returned to the profile through the
 * activity result. The second test checks that blank, unchanged and server-refused input all leave
 * the editor open.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.ComponentName;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class EditActivityTest extends AppTest {

    @Test
    public void changedSchoolIsSavedAndShownInTheProfile() {
        StubServer.User user = loggedIn();
        UserInformationActivity info = start(UserInformationActivity.class);
        info.findViewById(R.id.item5).performClick();
        // The profile opens the editor for a result; keeping asked.intent lets the result be
        // delivered back to it below.
        ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(new ComponentName(info, EditActivity.class), asked.intent.getComponent());
        EditActivity edit = start(EditActivity.class, asked.intent);
        TextView content = edit.findViewById(R.id.content);
        assertEquals("第一中学", content.getText().toString());
        content.setText("第三中学");
        find(edit.getWindow().getDecorView(), "保存").performClick();
        waitFor(edit::isFinishing);
        assertEquals("第三中学", user.school);
        assertEquals("第三中学", pref(edit, "school"));
        // Robolectric does not deliver results by itself, so the editor's result code and intent
        // are handed to the profile by hand.
        shadowOf(info).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("第三中学", ((TextView) info.findViewById(R.id.school)).getText().toString());
    }

    @Test
    public void emptyOrUnchangedContentAndServersRefusalKeepTheScreen() {
        StubServer.User user = loggedIn();
        UserInformationActivity info = start(UserInformationActivity.class);
        info.findViewById(R.id.item1).performClick();
        EditActivity edit = start(EditActivity.class, shadowOf(info).getNextStartedActivity());
        TextView content = edit.findViewById(R.id.content);
        // Each pair holds the entered text and the expected message: spaces only count as empty,
        // and the current username counts as unchanged.
        String[][] cases = {{"  ", "请输入内容"}, {user.username, "内容未修改"}};
        for (String[] c : cases) {
            content.setText(c[0]);
            find(edit.getWindow().getDecorView(), "保存").performClick();
            waitFor(() -> shows(edit, c[1]));
        }
        // Setting the saved mobile to a number the server does not know makes the save request
        // fail with 用户不存在.
        PreferenceHelper.write(edit, "Login", "mobile", "13799999999");
        content.setText("李四");
        find(edit.getWindow().getDecorView(), "保存").performClick();
        waitFor(() -> shows(edit, "用户不存在"));
        assertFalse(edit.isFinishing());
        // After a refused save, the editor stays open and the saved username is unchanged.
        assertEquals(user.username, pref(edit, "username"));
    }
}
