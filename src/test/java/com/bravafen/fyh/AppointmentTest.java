/*
 * Drives the appointment screens under Robolectric against the test API server that AppTestBase
 * starts. The first test goes from the types screen through the status screen and the booking
 * form. It then advances the main looper's clock to check that the status screen re-fetches
 * today's state, and that it stops once destroyed. The second test checks the form's validation
 * order and a refusal from the server. pickDate and pick operate the date dialog and the slot list
 * for both tests.
 */
package com.bravafen.fyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.fyh.activity.AppointmentActivity;
import com.bravafen.fyh.activity.AppointmentTransactionActivity;
import com.bravafen.fyh.activity.AppointmentTypesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;

/** Job 19: booking types, today's status with its polling (until the screen is gone), and the booking form. */
public class AppointmentTest extends AppTestBase {

    @Test
    public void bookingFromTheTypesScreenReloadsTheStatusAndPollsWhileOthersWait() throws Exception {
        // A first user books today, so that when the second user books, the server reports a
        // nonzero waiting count for the status screen to show.
        String earlier = signIn();
        call("/reservation-apply", earlier, "date", LocalDate.now().toString(), "time", "8:30-9:30");
        // signIn overwrites the stored user and token, so every screen after this acts as the
        // second user.
        String token = signIn();

        AppointmentTypesActivity types = start(AppointmentTypesActivity.class);
        // Each of these three buttons only toasts. Three taps give exactly three toasts, and the
        // latest holds the not-yet-open text.
        for (int id : new int[]{R.id.yyys_btn, R.id.flzx_btn, R.id.tjyy_btn}) {
            types.findViewById(id).performClick();
        }
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("尚未开通", ShadowToast.getTextOfLatestToast());
        types.findViewById(R.id.appointment_btn).performClick();
        assertEquals(AppointmentTransactionActivity.class, nextScreen(types));

        // Built through a controller rather than start(), so the test can later pause, stop and
        // destroy this screen.
        ActivityController<AppointmentTransactionActivity> screen =
                Robolectric.buildActivity(AppointmentTransactionActivity.class).setup();
        AppointmentTransactionActivity status = screen.get();
        TextView state = status.findViewById(R.id.state_tv);
        waitFor(() -> "今天预约情况：没有预约".equals(state.getText().toString()));
        status.findViewById(R.id.appointment_btn).performClick();
        // The status screen opens the form for a result. The same intent both starts the form and
        // is handed back to receiveResult below.
        Intent form = shadowOf(status).getNextStartedActivityForResult().intent;
        AppointmentActivity booking = start(AppointmentActivity.class, form);
        // Today's date and slot 1 pass the form's checks, so the server accepts the booking.
        pickDate(booking, 0);
        pick(booking, 1);
        booking.findViewById(R.id.confirm_btn).performClick();
        waitForToast("预约成功");
        assertTrue(booking.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(booking).getResultCode());

        // Delivering RESULT_OK makes the status screen reload, which turns the state into waiting.
        shadowOf(status).receiveResult(form, Activity.RESULT_OK, null);
        waitFor(() -> "今天预约情况：等待中".equals(state.getText().toString()));
        int waiting = call("/get-reservation-apply", token).getJSONObject("data").getInt("apply_wait_num");
        assertTrue(waiting > 0);
        assertEquals("您当前预约信息为：需等待" + waiting + "人",
                ((TextView) status.findViewById(R.id.appointment_info_tv)).getText().toString());

        // No refresh within the first 30 simulated seconds picks up the new status. By 61 seconds
        // one has, which bounds the polling period between those two figures.
        server.setApplyStatus(token, "in_progress");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("今天预约情况：等待中", state.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitFor(() -> "今天预约情况：进行中".equals(state.getText().toString()));

        // Once the screen is gone, the polling stops.
        screen.pause().stop().destroy();
        // After destroy, the status changes again and the clock passes 61 seconds, which was
        // enough for a refresh before. Twenty idles about 50 ms apart give any late answer time to
        // arrive, and the text must stay unchanged.
        server.setApplyStatus(token, "done");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("今天预约情况：进行中", state.getText().toString());
        }
    }

    @Test
    public void bookingFormChecksDateThenSlotThenShowsTheServersRefusal() throws Exception {
        signIn();
        AppointmentActivity booking = start(AppointmentActivity.class);
        booking.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请选择预约日期", ShadowToast.getTextOfLatestToast());
        pickDate(booking, -1);
        booking.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
        pick(booking, 4);
        booking.findViewById(R.id.confirm_btn).performClick();
        waitForToast("预约日期不能早于今天");
        assertFalse(booking.isFinishing());
    }

    /**
     * DatePickerDialog months are zero-based, hence the minus one. The positive-button click
     * applies the choice. The form then shows year-month-day without zero padding.
     */
    private static void pickDate(AppointmentActivity booking, int daysFromToday) {
        booking.findViewById(R.id.date_layout).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().plusDays(daysFromToday);
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth(),
                ((TextView) booking.findViewById(R.id.date_tv)).getText().toString());
    }

    /**
     * The form always lists five slots. performItemClick needs a row view, so the adapter builds
     * one, with the position also used as the id.
     */
    private static void pick(AppointmentActivity booking, int slot) {
        ListView slots = booking.findViewById(R.id.select_time_lv);
        assertEquals(5, slots.getAdapter().getCount());
        slots.performItemClick(slots.getAdapter().getView(slot, null, slots), slot, slot);
    }

}
