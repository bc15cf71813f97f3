/*
 * Exercises the storage and utility layer directly: the Dao's SQLite file and tables,
 * DaoSharedPreferences round trips checked against the raw DbConfig preferences, UIHanlder
 * delivering messages to BaseActivity screens, Tools conversions and image options, and the two
 * wheel adapters. The dispatch test and the Tools test start activities because those paths need
 * one. RecordingScreen exists only to capture what the handler delivers.
 */
package com.bravafen.fyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bravafen.fyh.activity.BaseActivity;
import com.bravafen.fyh.activity.MapActivity;
import com.bravafen.fyh.bussiness.UIAction;
import com.bravafen.fyh.bussiness.UIHanlder;
import com.bravafen.fyh.db.Dao;
import com.bravafen.fyh.db.DaoSharedPreferences;
import com.bravafen.fyh.model.Region;
import com.bravafen.fyh.model.User;
import com.bravafen.fyh.tool.Tools;
import com.bravafen.fyh.wheel.adapter.ArrayObjectWheelAdapter;
import com.bravafen.fyh.wheel.adapter.ArrayWheelAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 26-29: local database, stored settings, message dispatch, tools and wheel adapters. */
public class StorageAndToolsTest extends AppTestBase {

    /** A screen that records what UIHanlder dispatches to it. */
    public static class RecordingScreen extends BaseActivity {
        /**
         * Filled by doAction in arrival order, so the assertions compare whole ordered lists.
         */
        final List<Integer> received = new ArrayList<>();

        @Override
        protected int getContentViewResId() {
            // Borrows an existing layout; the test needs only a screen that BaseActivity can
            // inflate.
            return R.layout.activity_map;
        }

        @Override
        protected void initView(View contentView) {
        }

        @Override
        public void doAction(Message msg) {
            received.add(msg.what);
        }
    }

    @Test
    public void daoCreatesTheDatabaseWithItsTwoTablesAndClosesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Dao dao = new Dao(context);
        // Constructing the Dao alone must create the database file.
        assertTrue(context.getDatabasePath("duomeme.db").exists());
        // mDb is private, so reflection reaches the open handle to inspect the schema and later to
        // check that it closed.
        Field field = Dao.class.getDeclaredField("mDb");
        field.setAccessible(true);
        SQLiteDatabase db = (SQLiteDatabase) field.get(dao);
        List<String> tables = new ArrayList<>();
        // Filters out android_metadata and the sqlite_ internal tables so only the app's own
        // tables remain, sorted for a stable comparison.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT LIKE 'android%' AND name NOT LIKE 'sqlite%' ORDER BY name", null)) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        assertEquals(Arrays.asList("history_article", "home_article"), tables);
        dao.closeDb();
        assertFalse(db.isOpen());
        // A second closeDb on an already closed database must not throw.
        dao.closeDb();
    }

    @Test
    public void storedSettingsRoundTrip() {
        DaoSharedPreferences prefs = DaoSharedPreferences.getInstance();
        // raw reads the same DbConfig file, showing what the wrapper actually wrote.
        SharedPreferences raw = RuntimeEnvironment.getApplication()
                .getSharedPreferences("DbConfig", Context.MODE_PRIVATE);
        // A fresh store answers null for both the user and the token.
        assertNull(prefs.getUser());
        prefs.setUser("{\"id\":\"7\",\"username\":\"amy\",\"mobile\":\"13900000007\"}");
        User user = prefs.getUser();
        assertEquals("amy", user.username);
        assertEquals("13900000007", user.mobile);
        // An empty string clears the user, so getUser answers null again.
        prefs.setUser("");
        assertNull(prefs.getUser());

        assertNull(prefs.getToken());
        prefs.setToken("tok-7");
        assertEquals("tok-7", prefs.getToken());
        prefs.setLoginName("amy");
        assertEquals("amy", prefs.getLoginName());

        assertNull(prefs.getLoginPwd());
        prefs.setLoginPwd("Pa55:word");
        // The password is not stored as typed; the raw entry holds an encoded form, and
        // getLoginPwd turns it back into the original.
        assertEquals("UGE1NTp3b3Jk", raw.getString("user_pwd", null));
        assertEquals("Pa55:word", prefs.getLoginPwd());
        prefs.setLoginPwd(null);
        // Setting null stores an empty string, so the getter then answers "" rather than null.
        assertEquals("", raw.getString("user_pwd", null));
        assertEquals("", prefs.getLoginPwd());

        // Both flags default to true on a fresh store.
        assertTrue(prefs.isFirstLogin());
        assertTrue(prefs.getIsFirstOpen());
        prefs.setIsFirstLogin(false);
        prefs.setIsFirstOpen(false);
        assertFalse(prefs.isFirstLogin());
        assertFalse(prefs.getIsFirstOpen());
        // Also read raw, proving the flag was written under the is_first_login key.
        assertFalse(raw.getBoolean("is_first_login", true));
    }

    @Test
    public void everyRegisteredScreenReceivesEveryMessage() {
        RecordingScreen one = start(RecordingScreen.class);
        RecordingScreen two = start(RecordingScreen.class);
        // A single handler instance serves every screen.
        UIHanlder handler = UIHanlder.getInstancce();
        // Only one screen is registered here, yet two is expected to receive the messages too, so
        // starting a screen must register it. Unregistering both afterwards keeps later tests from
        // receiving deliveries.
        handler.registerUIAction(one);
        handler.sendEmptyMessage(UIAction.UPLOAD_FILE);
        handler.sendEmptyMessage(UIAction.SUCCESS_CODE);
        // The messages are queued on the main looper; idling it delivers them in send order.
        shadowOf(Looper.getMainLooper()).idle();
        handler.unRegisterUIAction(one);
        handler.unRegisterUIAction(two);
        List<Integer> both = Arrays.asList(UIAction.UPLOAD_FILE, UIAction.SUCCESS_CODE);
        assertEquals(both, one.received);
        assertEquals(both, two.received);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-hdpi")
    public void toolsConvertCountMeasureAndIdentify() {
        Activity activity = start(MapActivity.class);
        // At hdpi the density is 1.5, so 3 dp is 4.5 px, expected as 5, and 5 px is about 3.33 dp,
        // expected as 3.
        assertEquals(5, Tools.dp2px(activity, 3));
        assertEquals(3, Tools.px2dip(activity, 5));
        // The asserted counts fit ten items per page rounded up: 0 gives 0, 10 gives 1, 25 gives
        // 3.
        assertEquals(0, Tools.countPage(0));
        assertEquals(1, Tools.countPage(10));
        assertEquals(3, Tools.countPage(25));
        // A 360×640 dp screen at hdpi is 540×960 px; argument 0 asks for the width and argument 1
        // for the height.
        assertEquals(540, Tools.getScreenPro(activity, 0));
        assertEquals(960, Tools.getScreenPro(activity, 1));
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow TelephonyManager supplies the device id that cellIMEI must return.
        shadowOf(phone).setDeviceId("861234567890123");
        assertEquals("861234567890123", Tools.cellIMEI(activity));

        DisplayImageOptions options = Tools.getListOptions();
        Resources res = activity.getResources();
        for (android.graphics.drawable.Drawable d : Arrays.asList(options.getImageOnLoading(res),
                options.getImageForEmptyUri(res), options.getImageOnFail(res))) {
            // The loading, empty-uri and failure placeholders must all come from ic_app.
            assertEquals(R.drawable.ic_app, shadowOf(d).getCreatedFromResId());
        }
        assertTrue(options.isCacheInMemory());
        assertFalse(options.isCacheOnDisk());
        assertTrue(options.isConsiderExifParams());
        assertTrue(options.isResetViewBeforeLoading());
        assertEquals(ImageScaleType.EXACTLY, options.getImageScaleType());
        assertEquals(Bitmap.Config.RGB_565, options.getDecodingOptions().inPreferredConfig);
        assertTrue(options.getDisplayer() instanceof FadeInBitmapDisplayer);
    }

    @Test
    public void wheelAdaptersShowTheirItemTexts() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        // For indexes outside 0..count-1, getItemText answers null and getItem answers no view.
        ArrayWheelAdapter<String> sexes = new ArrayWheelAdapter<>(context, new String[] {"男", "女"});
        assertEquals(2, sexes.getItemsCount());
        assertEquals("女", sexes.getItemText(1));
        assertNull(sexes.getItemText(2));
        assertNull(sexes.getItemText(-1));
        assertEquals("男", ((TextView) sexes.getItem(0, null, parent)).getText().toString());
        assertNull(sexes.getItem(2, null, parent));

        Region province = new Region();
        province.name = "广东省";
        ArrayObjectWheelAdapter<Region> regions = new ArrayObjectWheelAdapter<>(context, Arrays.asList(province));
        assertEquals(1, regions.getItemsCount());
        // The object adapter shows the Region's name as its item text.
        assertEquals("广东省", regions.getItemText(0));
        assertNull(regions.getItemText(1));
        assertEquals("广东省", ((TextView) regions.getItem(0, null, parent)).getText().toString());
    }
}
