/*
 * Exercises the personal information form, the personal centre and the address screens under
 * Robolectric against the base class's server. Forms are filled with the type helper, with wheel
 * popups through wheel, and with SelectRegionActivity through pickRegion, which answers the form's
 * region request and hands the picker's result back. Tests that save data then read it back
 * through call, so both the screen flow and the stored fields are checked. The validation tests
 * tap submit before each field is filled, expecting that field's hint as the latest toast.
 */
package com.bravafen.fyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravafen.fyh.activity.AddAddrActivity;
import com.bravafen.fyh.activity.AddrActivity;
import com.bravafen.fyh.activity.ChannelActivity;
import com.bravafen.fyh.activity.CollectActivity;
import com.bravafen.fyh.activity.LoginActivity;
import com.bravafen.fyh.activity.MainActivity;
import com.bravafen.fyh.activity.MyInformationActivity;
import com.bravafen.fyh.activity.MyIntegralActivity;
import com.bravafen.fyh.activity.PersonalActivity;
import com.bravafen.fyh.activity.PersonalInformaitonActivity;
import com.bravafen.fyh.activity.SelectRegionActivity;
import com.bravafen.fyh.activity.SettingActivity;
import com.bravafen.fyh.model.Addr;
import com.bravafen.fyh.model.Region;
import com.bravafen.fyh.wheel.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 (personal information form), 23 (personal centre) and 24 (addresses). */
public class ProfileTest extends AppTestBase {
    /**
     * The password each registration uses, and the one used to log in again.
     */
    private static final String PW = "123456";

    /** Job 7: wheels, age, region picker -> /user/edit -> home; the stand-in keeps the fields. */
    @Test
    public void personalInformationIsSavedThenHomeOpens() throws Exception {
        String mobile = newMobile();
        signIn(mobile);
        PersonalInformaitonActivity form = start(PersonalInformaitonActivity.class);
        type(form, R.id.name_et, "张三");
        type(form, R.id.phone_et, mobile);
        type(form, R.id.identity_card_et, "430104199001011234");
        // Item 1 of the single wheel must show Female and store it as the gender.
        wheel(form, R.id.sex_et, R.id.single_wv, 1);
        assertEquals("Female", text(form, R.id.sex_et));
        // Item 29 of the birth wheel is expected to show 30岁 and to store the age as 30.
        wheel(form, R.id.birth_et, R.id.province_wv, 29);
        assertEquals("30岁", text(form, R.id.birth_et));
        type(form, R.id.birth_place_et, "湖南长沙");
        wheel(form, R.id.marital_status_et, R.id.single_wv, 1);
        assertEquals("已婚", text(form, R.id.marital_status_et));
        form.findViewById(R.id.area_tv).performClick();
        pickRegion(form, "湖南省", "长沙市", "岳麓区");
        assertEquals("湖南省长沙市岳麓区", text(form, R.id.area_tv));
        type(form, R.id.addr_et, "麓山南路1号");

        // A failed request closes the progress dialog and keeps the form for another try.
        failTheApi();
        form.findViewById(R.id.confirm_btn).performClick();
        waitForNoDialog();
        assertFalse(form.isFinishing());
        // Pointing fyh.api back at the server's address lets the second tap succeed.
        System.setProperty("fyh.api", server.api());
        form.findViewById(R.id.confirm_btn).performClick();
        waitForToast("保存成功");
        assertEquals(MainActivity.class, nextScreen(form));
        assertTrue(form.isFinishing());
        // Logs in again to read the stored user, then compares each field with the key as the
        // failure message.
        JSONObject user = call("/user/login", null, "username", mobile, "password", PW).getJSONObject("data");
        String[] keys = {"realname", "idcard", "gender", "age", "hometown", "marital_status", "province", "city", "district", "address"};
        String[] values = {"张三", "430104199001011234", "Female", "30", "湖南长沙", "已婚", "湖南省", "长沙市", "岳麓区", "麓山南路1号"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], values[i], user.getString(keys[i]));
        }
    }

    /** Job 7 rule: the form's checks in order, one more field filled each time. */
    @Test
    public void personalInformationChecksInOrder() {
        PersonalInformaitonActivity form = start(PersonalInformaitonActivity.class);
        int[] fields = {R.id.name_et, R.id.phone_et, R.id.identity_card_et, R.id.sex_et, R.id.birth_et,
                R.id.birth_place_et, R.id.marital_status_et, R.id.area_tv, R.id.addr_et};
        String[] hints = {"请输入中文姓名", "请输入手机号码", "请输入身份证号码", "请选择性别", "请选择出生日期",
                "请输入籍贯", "请选择婚姻状况", "请点击选择地址区域", "请输入详细地址"};
        for (int i = 0; i < fields.length; i++) {
            form.findViewById(R.id.confirm_btn).performClick();
            assertEquals(hints[i], ShadowToast.getTextOfLatestToast());
            // Typing x into a field, even into a picker field, satisfies that check, so the next
            // tap reports the following hint.
            type(form, fields[i], "x");
        }
    }

    /** Job 23: login entry -> login -> header shows the user; each entry opens its screen. */
    @Test
    public void personalCentreHeaderAndEntries() throws Exception {
        String mobile = newMobile();
        // Registers directly and fills the profile through the API, so the centre starts logged
        // out while the details already exist.
        String token = register(mobile, PW).getString("remember_token");
        call("/user/edit", token, "idcard", "430104199001011234", "age", "30", "hometown", "湖南长沙", "marital_status", "已婚");
        PersonalActivity centre = start(PersonalActivity.class);
        // Logged out, the centre shows the login label and hides the name.
        assertEquals(View.VISIBLE, centre.findViewById(R.id.login_tv).getVisibility());
        assertEquals(View.GONE, centre.findViewById(R.id.name_tv).getVisibility());

        centre.findViewById(R.id.login_tv).performClick();
        IntentForResult asked = shadowOf(centre).getNextStartedActivityForResult();
        // Starts the login screen with the very intent the centre asked for.
        LoginActivity login = start(LoginActivity.class, asked.intent);
        type(login, R.id.name_et, mobile);
        type(login, R.id.pw_et, PW);
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
        // Hands the login's own result code back to the centre, which updates its header only from
        // that result.
        shadowOf(centre).receiveResult(asked.intent, shadowOf(login).getResultCode(), null);
        assertEquals(View.GONE, centre.findViewById(R.id.login_tv).getVisibility());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.name_tv).getVisibility());
        // The header is expected to show u followed by the mobile number.
        assertEquals("u" + mobile, text(centre, R.id.name_tv));

        centre.findViewById(R.id.information_layout).performClick();
        MyInformationActivity info = start(MyInformationActivity.class, shadowOf(centre).getNextStartedActivity());
        int[] ids = {R.id.name_tv, R.id.phone_tv, R.id.identity_card_tv, R.id.age_tv, R.id.native_tv, R.id.marital_status_tv};
        String[] shown = {"u" + mobile, mobile, "430104199001011234", "30", "湖南长沙", "已婚"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], text(info, ids[i]));
        }
        // Parallel arrays that pair each entry with the screen it must open.
        int[] entries = {R.id.collect_layout, R.id.address_layout, R.id.integral_layout, R.id.custom_made_layout, R.id.setting_layout};
        Class<?>[] screens = {CollectActivity.class, AddrActivity.class, MyIntegralActivity.class, ChannelActivity.class, SettingActivity.class};
        for (int i = 0; i < entries.length; i++) {
            centre.findViewById(entries[i]).performClick();
            assertEquals(screens[i], nextScreen(centre));
        }
    }

    /** Job 24: 新增 -> form with a picked region -> /address/save -> list reloaded; a row edits the same address. */
    @Test
    public void addAnAddressThenEditIt() throws Exception {
        String mobile = newMobile();
        String token = signIn(mobile);
        AddrActivity list = start(AddrActivity.class);
        ListView rows = list.findViewById(R.id.addr_lv);
        // The right_tv action opens the address form for a result.
        list.findViewById(R.id.right_tv).performClick();
        IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        AddAddrActivity form = start(AddAddrActivity.class, asked.intent);
        type(form, R.id.name_et, "李四");
        type(form, R.id.phone_et, mobile);
        form.findViewById(R.id.area_tv).performClick();
        pickRegion(form, "广东省", "深圳市", "南山区");
        type(form, R.id.addr_et, "科技园1号");
        form.findViewById(R.id.right_tv).performClick();
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("地址已保存", ShadowToast.getTextOfLatestToast());
        // An OK result makes the list reload from the server.
        shadowOf(list).receiveResult(asked.intent, Activity.RESULT_OK, null);
        waitFor(() -> rows.getAdapter().getCount() == 1);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("李四", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
        // A row joins province, city and district with spaces, then appends the street with no
        // separator.
        assertEquals("广东省 深圳市 南山区科技园1号", ((TextView) row.findViewById(R.id.addr_tv)).getText().toString());
        // Keeps the id so the edit can be shown to update this same address.
        String id = ((Addr) rows.getAdapter().getItem(0)).id;

        // Tapping a row opens the same form, prefilled from that address.
        rows.performItemClick(row, 0, 0);
        asked = shadowOf(list).getNextStartedActivityForResult();
        form = start(AddAddrActivity.class, asked.intent);
        assertEquals("李四", text(form, R.id.name_et));
        assertEquals("广东省 深圳市 南山区", text(form, R.id.area_tv));
        type(form, R.id.name_et, "王五");
        form.findViewById(R.id.right_tv).performClick();
        waitFor(form::isFinishing);
        shadowOf(list).receiveResult(asked.intent, Activity.RESULT_OK, null);
        // The reloaded list must show the new consignee.
        waitFor(() -> "王五".equals(((Addr) rows.getAdapter().getItem(0)).consignee));
        JSONArray saved = call("/address/list", token).getJSONArray("data");
        // The server still holds one address under the same id, so editing updated the address
        // rather than adding one.
        assertEquals(1, saved.length());
        assertEquals(id, saved.getJSONObject(0).getString("id"));
        assertEquals("南山区", saved.getJSONObject(0).getString("district"));
    }

    /** Job 24 rule: the address form's checks in order. */
    @Test
    public void addressChecksInOrder() {
        AddAddrActivity form = start(AddAddrActivity.class);
        int[] fields = {R.id.name_et, R.id.phone_et, R.id.area_tv, R.id.addr_et};
        String[] hints = {"请输入中文姓名", "请输入手机号码", "请点击选择地址区域", "请输入详情地址"};
        for (int i = 0; i < fields.length; i++) {
            form.findViewById(R.id.right_tv).performClick();
            assertEquals(hints[i], ShadowToast.getTextOfLatestToast());
            type(form, fields[i], "x");
        }
    }

    /** Opens the field's popup, turns its wheel to the item and confirms. */
    private static void wheel(Activity form, int field, int wheel, int item) {
        form.findViewById(field).performClick();
        // Takes the newest popup window that the application shadow recorded.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) pop.findViewById(wheel)).setCurrentItem(item);
        pop.findViewById(R.id.confirm_tv).performClick();
    }

    /** Answers the form's SelectRegionActivity request by tapping province, city and district in it. */
    private static void pickRegion(Activity form, String... names) throws Exception {
        Intent asked = shadowOf(form).getNextStartedActivityForResult().intent;
        SelectRegionActivity picker = start(SelectRegionActivity.class, asked);
        ListView list = picker.findViewById(R.id.region_lv);
        for (String name : names) {
            // A one-element array, so that the polling lambda can record the index it finds.
            int[] at = {-1};
            // Polls until the name appears, because each level's list loads after the previous
            // tap.
            waitFor(() -> {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if (name.equals(((Region) list.getAdapter().getItem(i)).name)) {
                        at[0] = i;
                    }
                }
                return at[0] >= 0;
            });
            // An item click with no row view; the position alone selects the region.
            list.performItemClick(null, at[0], at[0]);
        }
        // Picking the district finishes the picker.
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent back to the form that asked.
        shadowOf(form).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

}
