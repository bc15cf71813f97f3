/*
 * Runs the account screens under Robolectric from end to end. Each test clicks views and types
 * into fields, then checks toasts, the next activity started, the user and token kept by
 * DaoSharedPreferences, and the backend's own answers through call. Network replies arrive later,
 * so those results are checked through waitFor or waitForToast, while input checks that need no
 * reply are asserted right after the click. Most tests first register an account for the mobile
 * from newMobile. The login and register screens open the user notice on start, and several tests
 * consume it with nextScreen before going on.
 */
package com.bravafen.fyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bravafen.fyh.activity.ChangePasswordActivity;
import com.bravafen.fyh.activity.FindPasswordActivity;
import com.bravafen.fyh.activity.LoginActivity;
import com.bravafen.fyh.activity.MainActivity;
import com.bravafen.fyh.activity.PersonalInformaitonActivity;
import com.bravafen.fyh.activity.RegisterActivity;
import com.bravafen.fyh.activity.UserInformationActivity;
import com.bravafen.fyh.db.DaoSharedPreferences;
import com.bravafen.fyh.widget.TimeButton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 5 (login, logout), 6 (register) and 8 (password reset). */
public class AccountTest extends AppTestBase {

    /** Job 5: home 登录注册 -> login -> user and token stored, RESULT_OK, label 注销; 注销 -> /user/logout, and 个人 asks for login again. */
    @Test
    public void loginFromHomeThenLogOut() throws Exception {
        String mobile = newMobile();
        // register returns the user data; its remember_token must later equal the token the app
        // stores after logging in.
        String token = register(mobile, "secret1").getString("remember_token");
        MainActivity main = start(MainActivity.class);
        TextView label = main.findViewById(R.id.denglv_tv);
        assertEquals("登录注册", label.getText().toString());

        main.findViewById(R.id.denglv_hb).performClick();
        // Home asks for login with startActivityForResult. The login screen is started from that
        // same intent, and its result is handed back to home by hand with receiveResult.
        IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class, shadowOf(asked.intent).getIntentClass());
        LoginActivity login = start(LoginActivity.class, asked.intent);
        logIn(login, mobile, "secret1");
        // Login finishes only after the server answers, so the checks wait for isFinishing.
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("u" + mobile, DaoSharedPreferences.getInstance().getUser().username);
        assertEquals(token, DaoSharedPreferences.getInstance().getToken());
        // Delivering RESULT_OK to home is what turns its label to 注销.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals("注销", label.getText().toString());

        // With a user stored, the same button logs out.
        main.findViewById(R.id.denglv_hb).performClick();
        waitForToast("已退出登录");
        assertNull(DaoSharedPreferences.getInstance().getUser());
        assertEquals("登录注册", label.getText().toString());
        // The server now refuses the old token with status 401, so logout reached the backend too.
        assertEquals(401, call("/address/list", token).optInt("status"));
        main.findViewById(R.id.geren_hb).performClick();
        // With no user stored, 个人 leads to login.
        assertEquals(LoginActivity.class, nextScreen(main));
    }

    /** Job 5 rules: the notice opens over login; hints in order; a wrong password shows the message; 体验 -> home. */
    @Test
    public void loginNoticeHintsWrongPasswordAndTryOut() throws Exception {
        String mobile = newMobile();
        register(mobile, "secret1");
        LoginActivity login = start(LoginActivity.class);
        // The login screen opens the user notice by itself on start.
        Intent notice = shadowOf(login).getNextStartedActivity();
        assertEquals(UserInformationActivity.class, shadowOf(notice).getIntentClass());
        UserInformationActivity info = start(UserInformationActivity.class, notice);
        assertEquals(info.getString(R.string.yhxz_string), text(info, R.id.yhxz_tv));

        login.findViewById(R.id.login_btn).performClick();
        // Empty fields are checked name first, then password, each with its own toast.
        assertEquals("输入手机号/用户名", ShadowToast.getTextOfLatestToast());
        type(login, R.id.name_et, mobile);
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("输入密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.pw_et, "wrong");
        login.findViewById(R.id.login_btn).performClick();
        waitForToast("用户名或密码错误");
        // A refused password leaves the screen open and stores no user.
        assertFalse(login.isFinishing());
        assertNull(DaoSharedPreferences.getInstance().getUser());

        login.findViewById(R.id.experience_tv).performClick();
        // 体验 opens home without a login.
        assertEquals(MainActivity.class, nextScreen(login));
    }

    /** Job 6: code sent to an 11-digit mobile, /user/register stores user and token -> personal information. */
    @Test
    public void registerWithTheTextedCode() throws Exception {
        RegisterActivity reg = start(RegisterActivity.class);
        // Registration also opens the user notice first.
        assertEquals(UserInformationActivity.class, nextScreen(reg));
        String mobile = newMobile();
        type(reg, R.id.phone_et, mobile);
        reg.findViewById(R.id.post_code_tb).performClick();
        waitForToast("验证码已发送");
        // server.smsCode gives the code sent for that mobile, which the test types in as a user
        // would.
        String code = server.smsCode(mobile);
        assertNotNull(code);
        type(reg, R.id.name_et, "u" + mobile);
        type(reg, R.id.verify_code_et, code);
        type(reg, R.id.pwd_et, "secret1");
        type(reg, R.id.pwd_again_et, "secret1");
        reg.findViewById(R.id.register_btn).performClick();
        waitForToast("注册成功");
        assertEquals(PersonalInformaitonActivity.class, nextScreen(reg));
        assertEquals("u" + mobile, DaoSharedPreferences.getInstance().getUser().username);
        JSONObject user = call("/user/login", null, "username", mobile, "password", "secret1").getJSONObject("data");
        // Logging in with the mobile as username returns the same remember_token the app stored at
        // registration.
        assertEquals(user.getString("remember_token"), DaoSharedPreferences.getInstance().getToken());
    }

    /** Job 6 rule: 发送验证码 is enabled for exactly 11 characters, then waits 60 s and offers 重新发送. */
    @Test
    public void sendCodeButtonNeedsElevenCharactersAndCountsDown() throws Exception {
        RegisterActivity reg = start(RegisterActivity.class);
        TimeButton send = reg.findViewById(R.id.post_code_tb);
        String mobile = newMobile();
        assertFalse(send.isEnabled());
        type(reg, R.id.phone_et, mobile.substring(0, 10));
        // Ten and twelve characters both leave the button disabled; only eleven enables it.
        assertFalse(send.isEnabled());
        type(reg, R.id.phone_et, mobile + "0");
        assertFalse(send.isEnabled());
        type(reg, R.id.phone_et, mobile);
        assertTrue(send.isEnabled());

        send.performClick();
        assertFalse(send.isEnabled());
        // The click shows 60秒 at once, before the first one-second tick.
        assertEquals("60秒", send.getText().toString());
        waitForToast("验证码已发送");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        type(reg, R.id.phone_et, mobile);
        // Retyping a valid mobile at 59 s still leaves the button disabled, since
        // TimeButton.setEnabled refuses to enable while counting.
        assertFalse(send.isEnabled());
        // Robolectric moves the clock on for the frame each tick draws, so the minute ends a little late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(send.isEnabled());
        // After the countdown ends, the button is enabled and offers 重新发送.
        assertEquals("重新发送", send.getText().toString());
    }

    /** Job 6 rules: the checks in order, then a wrong code shows the stand-in's message and nothing opens. */
    @Test
    public void registerChecksInOrder() throws Exception {
        RegisterActivity reg = start(RegisterActivity.class);
        nextScreen(reg);
        String mobile = newMobile();
        int[] fields = {R.id.name_et, R.id.phone_et, R.id.verify_code_et, R.id.pwd_et, R.id.pwd_again_et};
        String[] values = {"u" + mobile, mobile, "000000", "secret1", "secret2"};
        String[] hints = {"请输入用户名", "请输入手机号", "请输入验证码", "请输入密码", "请确认密码"};
        // Each click toasts the hint for the first empty field and then fills it, so the next
        // click moves on to the next field's hint.
        for (int i = 0; i < fields.length; i++) {
            reg.findViewById(R.id.register_btn).performClick();
            assertEquals(hints[i], ShadowToast.getTextOfLatestToast());
            type(reg, fields[i], values[i]);
        }
        reg.findViewById(R.id.register_btn).performClick();
        // With every field filled, secret2 against secret1 trips the mismatch check.
        assertEquals("您两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.pwd_again_et, "secret1");
        reg.findViewById(R.id.register_btn).performClick();
        // 000000 passes the local checks, but the server's refusal opens nothing and stores no
        // user.
        waitForToast("验证码错误");
        assertNull(nextScreen(reg));
        assertNull(DaoSharedPreferences.getInstance().getUser());
    }

    /** Job 8: 忘记密码 -> code -> new password -> /user/reset-password; the new password logs in. */
    @Test
    public void resetPasswordThenLogIn() throws Exception {
        String mobile = newMobile();
        register(mobile, "old-pass");
        LoginActivity login = start(LoginActivity.class);
        // Skips the user notice so that the next started activity is the one 忘记密码 opens.
        nextScreen(login);
        login.findViewById(R.id.forget_password_tv).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(FindPasswordActivity.class, shadowOf(next).getIntentClass());

        FindPasswordActivity find = start(FindPasswordActivity.class, next);
        type(find, R.id.phone_et, mobile);
        assertTrue(find.findViewById(R.id.post_code_tb).isEnabled());
        find.findViewById(R.id.post_code_tb).performClick();
        waitForToast("验证码已发送");
        type(find, R.id.verify_code_et, server.smsCode(mobile));
        find.findViewById(R.id.confirm_btn).performClick();
        next = shadowOf(find).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class, shadowOf(next).getIntentClass());
        // The code screen finishes itself as it hands over to the new-password screen.
        assertTrue(find.isFinishing());

        ChangePasswordActivity change = start(ChangePasswordActivity.class, next);
        type(change, R.id.pw_et, "new-pass");
        type(change, R.id.pw_again_et, "new-pass");
        change.findViewById(R.id.confirm_btn).performClick();
        waitFor(change::isFinishing);
        assertEquals("密码已重置，请重新登录", ShadowToast.getTextOfLatestToast());

        // The login screen from before the reset is reused with the new password.
        logIn(login, mobile, "new-pass");
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    /** Job 8 rules: both screens' checks in order; a wrong code shows the stand-in's message and the screen stays. */
    @Test
    public void resetChecksInOrderAndAWrongCode() throws Exception {
        String mobile = newMobile();
        register(mobile, "old-pass");
        FindPasswordActivity find = start(FindPasswordActivity.class);
        find.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(find, R.id.phone_et, mobile);
        find.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(find, R.id.verify_code_et, "000000");
        // The code 000000 still opens the new-password screen, so the code is checked only when
        // the reset is sent.
        find.findViewById(R.id.confirm_btn).performClick();

        ChangePasswordActivity change = start(ChangePasswordActivity.class, shadowOf(find).getNextStartedActivity());
        change.findViewById(R.id.confirm_btn).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(change, R.id.pw_et, "new-pass");
        change.findViewById(R.id.confirm_btn).performClick();
        assertEquals("再次输入密码", ShadowToast.getTextOfLatestToast());
        type(change, R.id.pw_again_et, "other");
        change.findViewById(R.id.confirm_btn).performClick();
        // The mismatch message here is worded differently from the register screen's.
        assertEquals("您输的两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(change, R.id.pw_again_et, "new-pass");
        change.findViewById(R.id.confirm_btn).performClick();
        waitForToast("验证码错误");
        assertFalse(change.isFinishing());
        // The refused code leaves the password unchanged, so logging in with the new one gets
        // status 422.
        assertEquals(422, call("/user/login", null, "username", mobile, "password", "new-pass").optInt("status"));
    }

    private static void logIn(LoginActivity login, String name, String password) {
        // Fills both fields and taps login. The outcome arrives later, so callers wait afterwards.
        type(login, R.id.name_et, name);
        type(login, R.id.pw_et, password);
        login.findViewById(R.id.login_btn).performClick();
    }

}
