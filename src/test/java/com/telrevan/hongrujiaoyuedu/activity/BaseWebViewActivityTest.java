/*
 * Drives BaseWebViewActivity with intents that carry a title, a url and, optionally, a position or
 * a share flag. It checks what the WebView loaded through its Robolectric shadow. The three tests
 * cover plain loading with link routing, loading a category by position followed by a refresh, and
 * the share dialog's failure toast.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.data.Url;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BaseWebViewActivityTest extends AppTest {
    /**
     * Tests append an id to this prefix, so expected urls differ only in the id, e.g. PAGE + 3
     * ends in id=3.
     */
    private static final String PAGE = Url.HOST + "/index.php/app/news/Dynamic?id=";

    @Test
    public void loadsItsUrlUnderItsTitleAndOpensOtherSitesInTheBrowser() {
        BaseWebViewActivity page = start(BaseWebViewActivity.class, page("考试安排公布", PAGE + 3));
        WebView web = page.findViewById(R.id.webView);
        assertEquals(PAGE + 3, shadowOf(web).getLastLoadedUrl());
        assertEquals("考试安排公布", ((TextView) page.findViewById(R.id.mv_title)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.tv_share).getVisibility());
        WebViewClient links = shadowOf(web).getWebViewClient();
        // Calling the client directly acts as a tapped link; a link under PAGE loads in place, so
        // the last loaded url becomes PAGE + 4.
        links.shouldOverrideUrlLoading(web, PAGE + 4);
        assertEquals(PAGE + 4, shadowOf(web).getLastLoadedUrl());
        // A link on another host must not replace the page, so the url stays PAGE + 4, and the
        // activity starts a VIEW intent for that link instead.
        links.shouldOverrideUrlLoading(web, "https://example.com/news");
        assertEquals(PAGE + 4, shadowOf(web).getLastLoadedUrl());
        Intent browser = next(page);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news", browser.getDataString());
    }

    @Test
    public void withAPositionLoadsTheLinkOfItsCategoryAndRefreshesIt() {
        loggedIn();
        // The url extra is null, so the page loaded later can only come from the category that
        // position 3 selects, which is expected to be id=6.
        Intent intent = page("办学优势", null).putExtra("position", 3);
        BaseWebViewActivity page = start(BaseWebViewActivity.class, intent);
        WebView web = page.findViewById(R.id.webView);
        // The category link arrives later, which is why the test waits instead of asserting at
        // once.
        waitFor(() -> (PAGE + 6).equals(shadowOf(web).getLastLoadedUrl()));
        // A refresh must reload the same category page rather than the null url extra.
        find(page.getWindow().getDecorView(), "刷新").performClick();
        assertEquals(PAGE + 6, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void shareOpensTheDialogAndReportsTheFailure() {
        loggedIn();
        // With the share extra set, tv_share is usable; the first test, which has no share extra,
        // sees it GONE.
        Intent intent = page("学员风采", PAGE + 8).putExtra("share", true);
        BaseWebViewActivity page = start(BaseWebViewActivity.class, intent);
        page.findViewById(R.id.tv_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // Choosing the QQ-space entry is expected to end with the failure toast, which is reported
        // later and so is waited for.
        share.findViewById(R.id.ll_qqkongjian).performClick();
        waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Builds the explicit intent that every test starts from; url may be null when a position
     * extra chooses the page.
     */
    private static Intent page(String title, String url) {
        return new Intent(RuntimeEnvironment.getApplication(), BaseWebViewActivity.class)
                .putExtra("title", title).putExtra("url", url);
    }
}
