/*
 * Walks every tile of the transaction hub. Each click must launch TransactionTabActivity with the
 * tile's title. The tab screen's bar then holds children that open the process list, the document
 * information and, except for the last tile, an online form. The process and information screens
 * are also started to check that they load content.
 */
package com.bravafen.fyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.fyh.activity.TabInformationActivity;
import com.bravafen.fyh.activity.TabProcessActivity;
import com.bravafen.fyh.activity.TabTransacitonDsznzActivity;
import com.bravafen.fyh.activity.TabTransacitonJhsyActivity;
import com.bravafen.fyh.activity.TabTransacitonLdrkhyzActivity;
import com.bravafen.fyh.activity.TabTransacitonYhdjActivity;
import com.bravafen.fyh.activity.TabTransacitonZsyfwzActivity;
import com.bravafen.fyh.activity.TransactionActivity;
import com.bravafen.fyh.activity.TransactionTabActivity;

import org.junit.Test;

/** Job 10: the transaction hub's tiles, each procedure's tabs and the screens they open. */
public class TransactionTest extends AppTestBase {

    @Test
    public void eachTileOpensItsTabsAndEachTabItsScreen() throws Exception {
        TransactionActivity hub = start(TransactionActivity.class);
        // tiles, titles and forms are parallel arrays; forms holds null for the last tile, which
        // gives that tile two tabs instead of three.
        int[] tiles = {R.id.shengyu_tv, R.id.yihai_tv, R.id.zaishengyu_tv, R.id.dusheng_tv, R.id.hunyu_tv, R.id.shenbao_tv};
        String[] titles = {"办理计划生育证", "办理一孩登记", "再生育服务证", "独生子女证", "流动人口婚育证", "流动人口申报"};
        Class<?>[] forms = {TabTransacitonJhsyActivity.class, TabTransacitonYhdjActivity.class,
                TabTransacitonZsyfwzActivity.class, TabTransacitonDsznzActivity.class,
                TabTransacitonLdrkhyzActivity.class, null};
        String[] labels = {"办理流程", "办理资料", "在线办理"};
        for (int t = 0; t < tiles.length; t++) {
            hub.findViewById(tiles[t]).performClick();
            Intent opened = shadowOf(hub).getNextStartedActivity();
            assertEquals(TransactionTabActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(titles[t], opened.getStringExtra("title"));

            TransactionTabActivity tabs = start(TransactionTabActivity.class, opened);
            assertEquals(titles[t], tabs.mTitleTv.getText().toString());
            LinearLayout bar = tabs.findViewById(R.id.llayout);
            // The expected tab targets for this tile are process, information, then its own form
            // class.
            Class<?>[] screens = {TabProcessActivity.class, TabInformationActivity.class, forms[t]};
            // Using titles[t] as the message reports which tile had the wrong tab count.
            assertEquals(titles[t], forms[t] == null ? 2 : 3, bar.getChildCount());
            for (int i = 0; i < bar.getChildCount(); i++) {
                assertEquals(labels[i], ((TextView) bar.getChildAt(i)).getText().toString());
                bar.getChildAt(i).performClick();
                // Each tab's launch is consumed here, so every tab click is checked in isolation.
                Intent tab = shadowOf(tabs).getNextStartedActivity();
                assertEquals(screens[i].getName(), tab.getComponent().getClassName());
                assertEquals(titles[t], tab.getStringExtra("title"));
                if (i == 0) {
                    ListView steps = start(TabProcessActivity.class, tab).findViewById(R.id.process_lv);
                    // Every procedure is expected to list at least three steps.
                    assertTrue(titles[t], steps.getAdapter().getCount() >= 3);
                } else if (i == 1) {
                    TextView content = start(TabInformationActivity.class, tab).findViewById(R.id.content_tv);
                    // Each information text is expected to contain 身份证; the third tab is checked
                    // only for the class it opens.
                    assertTrue(titles[t], content.getText().toString().contains("身份证"));
                }
            }
        }
    }
}
