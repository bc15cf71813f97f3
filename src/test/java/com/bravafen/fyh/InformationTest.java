/*
 * Checks the information centre and its section screens under Robolectric. Each test starts an
 * activity, waits with the base helpers until the asynchronous load has filled a list or closed
 * the progress dialog, and then taps entries. The assertOpens helper reads the next started intent
 * for its class and its title and type extras. Those extras are built by the section helper, so
 * every section screen is driven by the same pair of extras that the centre sends.
 */
package com.bravafen.fyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.bravafen.fyh.activity.CoupeActivity;
import com.bravafen.fyh.activity.InformationCenterActivity;
import com.bravafen.fyh.activity.MsgListActivity;
import com.bravafen.fyh.activity.NewsPropagandaActivity;
import com.bravafen.fyh.model.Msg;
import com.bravafen.library.widget.pulltorefresh.PullToRefreshListView;
import com.bravafen.library.widget.pulltorefresh.PullToRefreshScrollView;

import org.junit.Test;

/** Job 20: the information centre, its paged list and its five sections. */
public class InformationTest extends AppTestBase {

    @Test
    public void centrePagesItsArticlesAndOpensItsFiveSections() throws Exception {
        InformationCenterActivity centre = start(InformationCenterActivity.class);
        ListView list = centre.findViewById(R.id.msg_lv);
        PullToRefreshScrollView sv = centre.findViewById(R.id.svHome);
        // The first load must bring exactly 15 articles, and the article titled 系统升级通知 must come
        // first.
        waitFor(() -> list.getAdapter().getCount() == 15);
        assertEquals("系统升级通知", ((Msg) list.getAdapter().getItem(0)).title);
        pullUpThenDown(sv, list, 15, 17);

        // These are parallel arrays, where index i pairs a view, its screen, its title and its
        // type. Three sections share MsgListActivity and differ only in their extras.
        int[] ids = {R.id.zcxx_tv, R.id.kpjy_tv, R.id.zwxx_tv, R.id.xwxc_tv, R.id.xtxx_tv};
        Class<?>[] screens = {MsgListActivity.class, CoupeActivity.class, MsgListActivity.class,
                NewsPropagandaActivity.class, MsgListActivity.class};
        String[] titles = {"政策信息", "科普教育", "政务信息", "新闻宣传", "系统消息"};
        int[] types = {2, 16, 15, 8, 1};
        for (int i = 0; i < ids.length; i++) {
            assertOpens(centre, ids[i], screens[i], titles[i], types[i]);
        }
    }

    @Test
    public void sectionListRefreshesAndSubcategoriesOpenTheirLists() throws Exception {
        MsgListActivity policy = start(MsgListActivity.class, section("政策信息", 2));
        PullToRefreshListView lv = policy.findViewById(R.id.msg_lv);
        ListView rows = lv.getRefreshableView();
        // The adapter can still be null before the first load arrives, so it is checked before the
        // count.
        waitFor(() -> rows.getAdapter() != null && rows.getCount() == 3);
        assertEquals("政策信息", policy.mTitleTv.getText().toString());
        drag(lv, 100, 400); // the list is at its top
        // The drag alone starts a refresh.
        assertTrue(lv.isRefreshing());
        // After the refresh the list holds the same three rows, and every one belongs to category
        // 2, the type passed in.
        waitFor(() -> !lv.isRefreshing() && rows.getCount() == 3);
        for (int i = 0; i < 3; i++) {
            assertEquals(2, ((Msg) rows.getItemAtPosition(i)).cat_id);
        }

        CoupeActivity coupe = start(CoupeActivity.class, section("科普教育", 16));
        ListView coupeList = coupe.findViewById(R.id.msg_lv);
        waitFor(() -> coupeList.getAdapter().getCount() == 2);
        int[] ids = {R.id.ysyy_tv, R.id.byzn_tv, R.id.gavh_tv, R.id.qcjk_tv, R.id.nxsz_tv, R.id.vxsz_tv};
        String[] titles = {"优生优育", "避孕指南", "关爱女孩", "青春健康", "男性生殖", "女性生殖"};
        for (int i = 0; i < ids.length; i++) {
            // The six subcategories take types 9 through 14 in order, so 女性生殖 at index 5 expects
            // 14.
            assertOpens(coupe, ids[i], MsgListActivity.class, titles[i], 9 + i);
        }

        NewsPropagandaActivity news = start(NewsPropagandaActivity.class, section("新闻宣传", 8));
        ListView newsList = news.findViewById(R.id.msg_lv);
        waitFor(() -> newsList.getAdapter().getCount() == 3);
        assertOpens(news, R.id.kpdy_tv, MsgListActivity.class, "科普动员", 16);
        assertOpens(news, R.id.gyxc_tv, MsgListActivity.class, "公益宣传", 17);
        assertOpens(news, R.id.yshm_tv, MsgListActivity.class, "优生惠民", 18);
    }

    @Test
    public void aFailedLoadClosesTheDialog() throws Exception {
        // The API is made to fail before the screen starts, so its very first load fails and the
        // dialog must still close.
        failTheApi();
        start(InformationCenterActivity.class);
        waitForNoDialog();
        start(NewsPropagandaActivity.class, section("新闻宣传", 8));
        waitForNoDialog();
    }

    private static Intent section(String title, int type) {
        // Builds the title and type extras that every section screen is started with.
        return new Intent().putExtra("title", title).putExtra("type", type);
    }

    private static void assertOpens(Activity from, int id, Class<?> screen, String title, int type) {
        from.findViewById(id).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(title, next.getStringExtra("title"));
        // The default of 0 makes a missing type extra fail every expectation above, since all of
        // them are non-zero.
        assertEquals(type, next.getIntExtra("type", 0));
    }

}
