/*
 * Checks the subscription list screen and the channel screen that decides its contents. The first
 * test subscribes five more channels through the API. It then checks that the list shows 15 rows,
 * grows to 17 on a pull up and returns to 15 on a pull down, and that its two entries open the
 * type-4 message list and the channel screen. The second test taps items in the two grids, waits
 * for the server's selected flags to follow, and checks that the list only carries articles from
 * the subscribed channels.
 */
package com.bravafen.fyh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.bravafen.fyh.activity.ChannelActivity;
import com.bravafen.fyh.activity.MsgListActivity;
import com.bravafen.fyh.activity.MyCustomActivity;
import com.bravafen.fyh.model.ChannelItem;
import com.bravafen.fyh.model.Msg;
import com.bravafen.library.widget.pulltorefresh.PullToRefreshScrollView;

import org.json.JSONArray;
import org.junit.Test;

import java.util.Set;
import java.util.TreeSet;

/** Jobs 17 and 18: the subscription list and the channel customisation that decides it. */
public class CustomTest extends AppTestBase {

    @Test
    public void customListPullsDownToReloadAndUpToAppendAndOpensItsTwoEntries() throws Exception {
        String token = signIn();
        for (int id : new int[]{12, 13, 14, 17, 18}) { // with 9-11: all 17 articles of the channels
            call("/channel/subscribe", token, "id", String.valueOf(id), "selected", "1");
        }
        MyCustomActivity custom = start(MyCustomActivity.class);
        ListView list = custom.findViewById(R.id.msg_lv);
        PullToRefreshScrollView sv = custom.findViewById(R.id.svHome);
        // The first page holds 15 of the 17 articles, so the pull up appends the remaining two.
        waitFor(() -> list.getAdapter().getCount() == 15);

        pullUpThenDown(sv, list, 15, 17);

        custom.findViewById(R.id.wddy_tv).performClick();
        Intent mine = shadowOf(custom).getNextStartedActivity();
        assertEquals(MsgListActivity.class.getName(), mine.getComponent().getClassName());
        // The "mine" entry opens the message list with type 4.
        assertEquals(4, mine.getIntExtra("type", 0));
        custom.findViewById(R.id.wddz_tv).performClick();
        assertEquals(ChannelActivity.class, nextScreen(custom));
    }

    @Test
    public void aTapMovesAChannelBetweenTheGridsSavesItAndDecidesTheCustomList() throws Exception {
        String token = signIn();
        ChannelActivity channels = start(ChannelActivity.class);
        GridView user = channels.findViewById(R.id.userGridView);
        GridView other = channels.findViewById(R.id.otherGridView);
        // A new user starts with three channels in the user grid and five in the other.
        waitFor(() -> user.getAdapter().getCount() == 3);
        assertEquals(5, other.getAdapter().getCount());
        assertEquals("优生优育", ((ChannelItem) user.getAdapter().getItem(0)).name);
        assertEquals("青春健康", ((ChannelItem) other.getAdapter().getItem(0)).name);

        tap(other, 0); // 青春健康 (12) in
        // Each tap is saved by the screen without further action. The server is polled because the
        // save completes on another thread.
        waitFor(() -> subscribed(token).contains(12));
        tap(user, 0); // 优生优育 (9) out
        waitFor(() -> !subscribed(token).contains(9));
        // A moved channel goes to the end of the grid it joins, so each grid keeps its size.
        assertEquals(3, user.getAdapter().getCount());
        assertEquals("青春健康", ((ChannelItem) user.getAdapter().getItem(2)).name);
        assertEquals("优生优育", ((ChannelItem) other.getAdapter().getItem(4)).name);
        assertEquals(Set.of(10, 11, 12), subscribed(token));

        MyCustomActivity custom = start(MyCustomActivity.class);
        ListView list = custom.findViewById(R.id.msg_lv);
        // Only the subscribed channels' articles appear: six rows, whose category ids are exactly
        // 10, 11 and 12.
        waitFor(() -> list.getAdapter().getCount() == 6);
        Set<Integer> cats = new TreeSet<>();
        for (int i = 0; i < 6; i++) {
            cats.add(((Msg) list.getAdapter().getItem(i)).cat_id);
        }
        assertEquals(Set.of(10, 11, 12), cats);
    }

    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /**
     * Collects the ids of channels the server flags with selected 1, as a set that compares equal
     * to Set.of regardless of order.
     */
    private static Set<Integer> subscribed(String token) throws Exception {
        JSONArray all = call("/channel/list", token).getJSONArray("data");
        Set<Integer> ids = new TreeSet<>();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("selected") == 1) {
                ids.add(all.getJSONObject(i).getInt("id"));
            }
        }
        return ids;
    }

}
