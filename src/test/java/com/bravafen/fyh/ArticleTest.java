/*
 * Checks an article's favourite toggle on the details screen, and the favourites list's paging and
 * pull-down refresh. Saved state is verified by calling the test API server directly with the same
 * token. The first test opens an article from the type-2 message list and toggles the favourite
 * twice. The second adds ten favourites, scrolls to the last row to load page 2 (first empty, then
 * with one row), and pulls down to reload page 1. It finishes by checking the login prompt when
 * there is no token.
 */
package com.bravafen.fyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.fyh.activity.CollectActivity;
import com.bravafen.fyh.activity.MessageDetailsActivity;
import com.bravafen.fyh.activity.MsgListActivity;
import com.bravafen.fyh.db.DaoSharedPreferences;
import com.bravafen.fyh.model.Msg;
import com.bravafen.library.widget.pulltorefresh.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Test;

/** Jobs 21 and 22: an article's details with its favourite action, and the favourites list. */
public class ArticleTest extends AppTestBase {

    @Test
    public void articleRowOpensItsDetailsWhoseActionAddsAndRemovesTheFavourite() throws Exception {
        String token = signIn();
        // With the server's data, the type-2 list holds three rows.
        MsgListActivity list = start(MsgListActivity.class, new Intent().putExtra("title", "政策信息").putExtra("type", 2));
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.msg_lv)).getRefreshableView();
        // The adapter can still be null until the first answer arrives from loopj's thread.
        waitFor(() -> rows.getAdapter() != null && rows.getCount() == 3);
        // Read before the click, so its id, title and intro can be matched against the details
        // screen.
        Msg row = (Msg) rows.getItemAtPosition(1);
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(MessageDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(row.id, open.getIntExtra("article_id", 0));

        MessageDetailsActivity details = start(MessageDetailsActivity.class, open);
        TextView title = details.findViewById(R.id.msg_title_tv);
        TextView action = details.findViewById(R.id.right_tv);
        waitFor(() -> row.title.equals(title.getText().toString()));
        // The body is loaded through loadDataWithBaseURL, and it only has to contain the intro.
        assertTrue(shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains(row.intro));
        assertEquals("收藏", action.getText().toString());
        action.performClick();
        waitForToast("收藏成功");
        assertEquals("取消收藏", action.getText().toString());
        // Each entry in the server's list nests the article under "favorites".
        JSONArray favs = favourites(token, 1);
        assertEquals(1, favs.length());
        assertEquals(row.id, favs.getJSONObject(0).getJSONObject("favorites").getInt("id"));
        action.performClick();
        waitForToast("已取消收藏");
        assertEquals("收藏", action.getText().toString());
        assertEquals(0, favourites(token, 1).length());
    }

    @Test
    public void favouritesPageOnOnlyAfterANonEmptyPageRefreshAndNeedALogin() throws Exception {
        String token = signIn();
        // Ten favourites fill page 1 exactly. The list is newest first, so id 10 leads.
        for (int id = 1; id <= 10; id++) {
            call("/favorite/add", token, "id", String.valueOf(id));
        }
        CollectActivity collect = start(CollectActivity.class);
        PullToRefreshListView lv = collect.findViewById(R.id.collect_lv);
        ListView rows = lv.getRefreshableView();
        waitFor(() -> rows.getAdapter() != null && rows.getCount() == 10);
        assertEquals(10, ((Msg) rows.getItemAtPosition(0)).id);
        // A one-element array lets the anonymous observer update the count of adapter
        // notifications.
        int[] rebinds = {0};
        rows.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                rebinds[0]++;
            }
        });
        scrollTo(rows, 9); // the last row asks for page 2: empty
        // The empty page 2 still notifies the adapter once, but adds no rows.
        waitFor(() -> rebinds[0] == 1);
        assertEquals(10, rows.getCount());

        call("/favorite/add", token, "id", "11"); // a new favourite moves the oldest onto page 2
        // Moving back to the top lets the next scroll reach the last row again, which asks for
        // page 2 a second time.
        scrollTo(rows, 0);
        scrollTo(rows, 9); // page 2 again, now holding one
        waitFor(() -> rows.getCount() == 11);
        assertEquals(1, ((Msg) rows.getItemAtPosition(10)).id);

        scrollTo(rows, 0);
        // A 300-pixel pull down at the top: down, move, up. The refresh starts within the touch
        // handling, so it is checked before any waiting.
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 400, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(lv.isRefreshing());
        // The refresh replaces the rows with page 1 alone. That gives ten rows with id 11 first,
        // and the appended row is gone.
        waitFor(() -> !lv.isRefreshing() && rows.getCount() == 10);
        assertEquals(11, ((Msg) rows.getItemAtPosition(0)).id);

        // With an empty token, a new favourites screen shows the login toast instead of loading.
        DaoSharedPreferences.getInstance().setToken("");
        start(CollectActivity.class);
        waitForToast("请先登录");
    }

    /**
     * setSelection and then an idle, so the list lays out and its scroll callbacks run before the
     * caller continues.
     */
    private static void scrollTo(ListView rows, int position) {
        rows.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONArray favourites(String token, int page) throws Exception {
        return call("/favorite/list", token, "page", String.valueOf(page)).getJSONArray("data");
    }

}
