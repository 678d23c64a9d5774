/*
 * Starts CommonQuestionActivity with no extras and checks its title and that its WebView, read
 * through the Robolectric shadow, loaded Url.QUESTION.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.webkit.WebView;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.data.Url;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CommonQuestionActivityTest extends AppTest {

    @Test
    public void showsTheQuestionsPage() {
        CommonQuestionActivity screen = start(CommonQuestionActivity.class);
        assertEquals("常见问题", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        WebView web = screen.findViewById(R.id.webView);
        assertEquals(Url.QUESTION, shadowOf(web).getLastLoadedUrl());
    }
}
