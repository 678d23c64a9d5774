/*
 * Covers the profile screen. It shows the logged-in user's stored fields, and a new head picture
 * taken from the gallery or the camera goes through a crop step, is uploaded to the stub server,
 * is saved to preferences and is loaded into the head image. When the server no longer knows the
 * token, the upload clears the saved login and opens the login screen. cropHeadPicture stands in
 * for the outside apps by answering each activity-for-result the screen starts, first the pick or
 * capture and then the crop.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class UserInformationActivityTest extends AppTest {

    @Test
    public void showsStoredProfile() {
        StubServer.User user = loggedIn();
        UserInformationActivity info = start(UserInformationActivity.class);
        assertEquals(user.username, text(info, R.id.name));
        // These values come from the stub user's stored profile; a user with no qq shows the
        // placeholder text.
        assertEquals("第一中学", text(info, R.id.school));
        assertEquals("中文", text(info, R.id.subject));
        assertEquals(user.mobile, text(info, R.id.phone));
        assertEquals("暂无", text(info, R.id.qq));
    }

    @Test
    public void galleryOrCameraPictureIsCroppedUploadedAndShown() throws IOException {
        // The same flow runs once per source, each pass logging in and starting a fresh screen.
        for (int source : new int[]{R.id.photo, R.id.camera}) {
            StubServer.User user = loggedIn();
            UserInformationActivity info = start(UserInformationActivity.class);
            ImageView head = info.findViewById(R.id.headImg);
            // The existing head image must load first, so that the later check can tell the new
            // drawable apart from this one.
            waitFor(() -> head.getDrawable() != null);
            Drawable before = head.getDrawable();
            byte[] jpeg = cropHeadPicture(info, source);
            // A non-empty head_img preference marks the moment the upload reply has been handled.
            waitFor(() -> !pref(info, "head_img").isEmpty());
            // The server must hold exactly the cropped JPEG bytes under the user's new head_img
            // key.
            assertArrayEquals(jpeg, server().uploads.get(user.head_img));
            assertEquals(user.head_img, pref(info, "head_img"));
            // getCurrent() looks through any wrapping drawable to the bitmap Glide finally shows.
            waitFor(() -> head.getDrawable() != before && head.getDrawable() != null
                    && head.getDrawable().getCurrent() instanceof GlideBitmapDrawable);
        }
    }

    @Test
    public void tokenTheServerNoLongerKnowsClearsLoginAndOpensLoginScreen() throws IOException {
        StubServer.User user = loggedIn();
        UserInformationActivity info = start(UserInformationActivity.class);
        // Nulling the server-side token after the screen has loaded means the profile shows but
        // the upload is refused.
        user.token = null;
        cropHeadPicture(info, R.id.photo);
        // The token, and the mobile checked next, are both cleared before the login screen opens.
        waitFor(() -> pref(info, "token").isEmpty());
        assertEquals("", pref(info, "mobile"));
        assertEquals(new ComponentName(info, LoginPageActivity.class), next(info).getComponent());
    }

    /**
     * Picks a gallery picture, or takes one by writing it to the file the camera intent names, and hands back the
     * crop, writing the JPEG where the crop app would.
     */
    private static byte[] cropHeadPicture(UserInformationActivity info, int source) throws IOException {
        info.findViewById(R.id.head).performClick();
        // Tapping the head opens a popup window that holds the photo and camera buttons; source
        // chooses which one is clicked.
        shadowOf(info.getApplication()).getLatestPopupWindow().getContentView().findViewById(source).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        Uri picture;
        if (source == R.id.camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.intent.getAction());
            // The camera intent names its output file in EXTRA_OUTPUT, so the test writes the
            // picture there and returns RESULT_OK with no data, as a capture into a given file
            // does.
            picture = pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            writeJpeg(picture);
            shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            // The gallery answers with a content URI in the result data; the test checks only that
            // this URI is passed on to the crop intent.
            picture = Uri.parse("content://media/external/images/media/7");
            shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
        }
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        // Whichever the source, the crop request must take that picture as its data.
        assertEquals(picture, crop.intent.getData());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop output is fixed to hredu/tempFile.jpg under external storage; the test writes
        // there and returns those bytes as the expected upload.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "hredu/tempFile.jpg").getPath(), output.getPath());
        writeJpeg(output);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
        return Files.readAllBytes(new File(output.getPath()).toPath());
    }

    private static void writeJpeg(Uri file) throws IOException {
        // A 6×6 bitmap compressed at quality 90; its content does not matter, only that the bytes
        // form a JPEG that can be compared with the upload.
        Bitmap bitmap = Bitmap.createBitmap(6, 6, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file.getPath());
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }
}
