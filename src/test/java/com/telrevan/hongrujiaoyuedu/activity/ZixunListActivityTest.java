/*
 * Opens the news list for one category using the extras its entry sends. Two items load, a pull to
 * refresh completes, and tapping the second item opens the web view with that item's URL and title
 * and with sharing on. The second test makes the first load fail with a changed server-side token,
 * checks that the empty view shows, then restores the token and reloads.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.data.Url;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ZixunListActivityTest extends AppTest {

    @Test
    public void listsItsCategoryRefreshesOnPullAndOpensAnItem() throws Exception {
        loggedIn();
        ZixunListActivity list = start(ZixunListActivity.class, category());
        // The list becoming visible is the sign that the first load has finished.
        waitFor(() -> list.mRecyclerView.getVisibility() == View.VISIBLE);
        assertEquals("自考资讯", ((TextView) list.findViewById(R.id.title)).getText().toString());
        assertEquals(2, list.mRecyclerView.getAdapter().getItemCount());
        list.mSwipeRefresh.setRefreshing(true);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // is read by reflection and called as a pull would; setRefreshing(true) first copies the
        // state during a pull.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(list.mSwipeRefresh)).onRefresh();
        waitFor(() -> !list.mSwipeRefresh.isRefreshing());
        View item = list.mRecyclerView.getChildAt(1);
        assertEquals("自考流程介绍", ((TextView) item.findViewById(R.id.tv_zx_title)).getText().toString());
        item.performClick();
        Intent page = next(list);
        assertEquals(new ComponentName(list, BaseWebViewActivity.class), page.getComponent());
        // The item's page is built from Url.HOST and item id 4.
        assertEquals(Url.HOST + "/index.php/app/news/Dynamic?id=4", page.getStringExtra("url"));
        assertEquals("自考流程介绍", page.getStringExtra("title"));
        assertTrue(page.getBooleanExtra("share", false));
    }

    @Test
    public void anExpiredSessionShowsTheEmptyViewAndReloadRecovers() {
        StubServer.User user = loggedIn();
        String token = user.token;
        // The app keeps its old token, so the list request is refused while the server expects
        // this one.
        user.token = "token-renewed";
        ZixunListActivity list = start(ZixunListActivity.class, category());
        waitFor(() -> list.findViewById(R.id.internalEmpty).getVisibility() == View.VISIBLE);
        assertFalse(list.mRecyclerView.getVisibility() == View.VISIBLE);
        // Putting back the original token lets the reload succeed.
        user.token = token;
        list.findViewById(R.id.reload).performClick();
        waitFor(() -> list.mRecyclerView.getVisibility() == View.VISIBLE);
        assertEquals(2, list.mRecyclerView.getAdapter().getItemCount());
    }

    /** The extras ZiXunFragment sends for its 自考资讯 entry. */
    private static Intent category() {
        return new Intent(RuntimeEnvironment.getApplication(), ZixunListActivity.class)
                .putExtra("title", "自考资讯").putExtra("position", 1);
    }
}
