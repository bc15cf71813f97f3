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
import com.bravafen.fyh.db.DaoSharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;

/** Job 19: booking types, today's status with its polling, and the booking form. */
public class AppointmentTest extends AppTestBase {
    private static int counter;

    @Test
    public void bookingFromTheTypesScreenReloadsTheStatusAndPollsWhileOthersWait() throws Exception {
        String earlier = login();
        call("/reservation-apply", "date=" + LocalDate.now() + "&time=8:30-9:30", earlier);
        String token = login();

        AppointmentTypesActivity types = start(AppointmentTypesActivity.class);
        for (int id : new int[]{R.id.yyys_btn, R.id.flzx_btn, R.id.tjyy_btn}) {
            types.findViewById(id).performClick();
        }
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("尚未开通", ShadowToast.getTextOfLatestToast());
        types.findViewById(R.id.appointment_btn).performClick();
        assertEquals(AppointmentTransactionActivity.class, nextScreen(types));

        AppointmentTransactionActivity status = start(AppointmentTransactionActivity.class);
        TextView state = status.findViewById(R.id.state_tv);
        waitFor(() -> "今天预约情况：没有预约".equals(state.getText().toString()));
        status.findViewById(R.id.appointment_btn).performClick();
        Intent form = shadowOf(status).getNextStartedActivityForResult().intent;
        AppointmentActivity booking = start(AppointmentActivity.class, form);
        pickDate(booking, 0);
        pick(booking, 1);
        booking.findViewById(R.id.confirm_btn).performClick();
        waitForToast("预约成功");
        assertTrue(booking.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(booking).getResultCode());

        shadowOf(status).receiveResult(form, Activity.RESULT_OK, null);
        waitFor(() -> "今天预约情况：等待中".equals(state.getText().toString()));
        int waiting = call("/get-reservation-apply", "", token).getJSONObject("data").getInt("apply_wait_num");
        assertTrue(waiting > 0);
        assertEquals("您当前预约信息为：需等待" + waiting + "人",
                ((TextView) status.findViewById(R.id.appointment_info_tv)).getText().toString());

        server.setApplyStatus(token, "in_progress");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("今天预约情况：等待中", state.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitFor(() -> "今天预约情况：进行中".equals(state.getText().toString()));
    }

    @Test
    public void bookingFormChecksDateThenSlotThenShowsTheServersRefusal() throws Exception {
        login();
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

    private static void pickDate(AppointmentActivity booking, int daysFromToday) {
        booking.findViewById(R.id.date_layout).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate day = LocalDate.now().plusDays(daysFromToday);
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(day.getYear() + "-" + day.getMonthValue() + "-" + day.getDayOfMonth(),
                ((TextView) booking.findViewById(R.id.date_tv)).getText().toString());
    }

    private static void pick(AppointmentActivity booking, int slot) {
        ListView slots = booking.findViewById(R.id.select_time_lv);
        assertEquals(5, slots.getAdapter().getCount());
        slots.performItemClick(slots.getAdapter().getView(slot, null, slots), slot, slot);
    }

    /** Registers a new user over HTTP and stores it as the logged-in user; returns its token. */
    private static String login() throws Exception {
        String mobile = "135" + String.format("%08d", (System.currentTimeMillis() * 10 + counter++) % 100000000);
        call("/captcha/sms", "mobile=" + mobile, null);
        JSONObject user = call("/user/register", "username=a" + mobile + "&mobile=" + mobile + "&auth_code="
                + server.smsCode(mobile) + "&password=123456&password_confirmation=123456", null).getJSONObject("data");
        DaoSharedPreferences.getInstance().setUser(user.toString());
        DaoSharedPreferences.getInstance().setToken(user.getString("remember_token"));
        return user.getString("remember_token");
    }

    private static JSONObject call(String path, String form, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.api() + path).openConnection();
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
