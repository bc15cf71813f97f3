/*
 * Drives the query screens under Robolectric against the inherited server object. Each card on
 * QueryActivity must launch QueryListActivity with a title and a query_type extra. The list screen
 * must then render the filing status the server returns. The status tests file a record with call,
 * rewrite its state on the server, start the list screen, and wait for the asynchronous answer
 * before reading the progress steps and the state text.
 */
package com.bravafen.fyh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bravafen.fyh.activity.QueryActivity;
import com.bravafen.fyh.activity.QueryListActivity;

import org.junit.Test;

/** Job 9: the query cards and the progress of a filed record. */
public class QueryTest extends AppTestBase {

    @Test
    public void eachCardOpensItsTypeAndAnUnfiledTypeSaysSo() throws Exception {
        signIn();
        QueryActivity query = start(QueryActivity.class);
        // cards and extras are parallel: card i pairs with row i, so a new card needs a row at the
        // same position.
        int[] cards = {R.id.jhsyz_tv, R.id.blyhdjz_tv, R.id.zsyfwuz_tv, R.id.dsznz_tv, R.id.ldrkhyz_tv, R.id.ldrksb_tv};
        String[][] extras = {{"计划生育证", "FamilyPlanning"}, {"办理一孩登记证", "AChild"}, {"再生育服务证", "AgainGiveBirth"},
                {"独生子女证", "Begotten"}, {"流动人口婚孕证", "FloatingPopulation"}, {"流动人口申报", "MigrantsDeclaration"}};
        // Declared outside the loop so that the last card's intent (MigrantsDeclaration) can start
        // the list screen afterwards.
        Intent last = null;
        for (int i = 0; i < cards.length; i++) {
            query.findViewById(cards[i]).performClick();
            // getNextStartedActivity consumes the recorded intent, so each click is checked
            // against exactly its own launch.
            last = shadowOf(query).getNextStartedActivity();
            assertEquals(QueryListActivity.class.getName(), last.getComponent().getClassName());
            assertEquals(extras[i][0], last.getStringExtra("title"));
            assertEquals(extras[i][1], last.getStringExtra("query_type"));
        }
        QueryListActivity list = start(QueryListActivity.class, last);
        assertEquals("流动人口申报", list.mTitleTv.getText().toString());
        TextView state = list.findViewById(R.id.shouli_state_tv);
        // The status arrives asynchronously, so waitFor polls until the not-yet-filed text
        // appears, because this user filed nothing of this type.
        waitFor(() -> "您还尚未办理此业务".equals(state.getText().toString()));
        // With no record, the progress steps stay hidden.
        assertEquals(View.GONE, list.findViewById(R.id.progress_layout).getVisibility());
    }

    @Test
    public void eachStatusColoursItsStepRed() throws Exception {
        String token = signIn();
        String[] states = {"wait_auth", "not_pass_auth", "wait_process", "pass_process"};
        int[] steps = {R.id.progress_one_tv, R.id.progress_two_tv, R.id.progress_three_tv, R.id.progress_four_tv};
        // One filing under Begotten gives the server a record whose status the loop then rewrites.
        call("/apply/Begotten", token, "man", "张三");
        // State s maps to step s: for example, s = 2 (wait_process) expects progress_three_tv red
        // and the other three steps grey.
        for (int s = 0; s < states.length; s++) {
            // Only a refusal has a reason; the others answer status_desc null.
            server.setFileStatus(token, "Begotten", states[s], s == 1 ? "照片不清晰" : null);
            Intent intent = new Intent().putExtra("title", "独生子女证").putExtra("query_type", "Begotten");
            QueryListActivity list = start(QueryListActivity.class, intent);
            View progress = list.findViewById(R.id.progress_layout);
            // Visibility marks that the server's answer has been applied; reading the colours
            // earlier would see the initial layout.
            waitFor(() -> progress.getVisibility() == View.VISIBLE);
            int red = list.getResources().getColor(R.color.red);
            int grey = list.getResources().getColor(R.color.subtitle_color);
            for (int i = 0; i < steps.length; i++) {
                // The message names the state and the step, so a wrong colour pinpoints the
                // failing pair.
                assertEquals(states[s] + " step " + i, i == s ? red : grey,
                        ((TextView) list.findViewById(steps[i])).getCurrentTextColor());
            }
            // Only a refusal shows the office's reason.
            assertEquals(s == 1 ? "照片不清晰" : "", ((TextView) list.findViewById(R.id.shouli_state_tv)).getText().toString());
        }
    }

    @Test
    public void withoutLoginTheServersMessageIsShown() throws Exception {
        // There is no signIn here, so the request goes out without a token.
        QueryListActivity list = start(QueryListActivity.class,
                new Intent().putExtra("title", "计划生育证").putExtra("query_type", "FamilyPlanning"));
        // The server's refusal text is expected as a toast.
        waitForToast("请先登录");
        // On refusal neither the progress steps nor a state text are shown.
        assertEquals(View.GONE, list.findViewById(R.id.progress_layout).getVisibility());
        assertEquals("", ((TextView) list.findViewById(R.id.shouli_state_tv)).getText().toString());
    }

}
