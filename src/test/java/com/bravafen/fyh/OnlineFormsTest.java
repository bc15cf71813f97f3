/*
 * Files each online procedure form under Robolectric, against the server held by the base class.
 * The fileAndReload method signs in, opens the form from the third tab of TransactionTabActivity,
 * and fills each field in layout order. Photos go through the action sheet, the camera or gallery
 * intent, and a crop whose output this test writes itself. After submitting, it checks the query
 * screen and the stored record. It then marks the file as passed and reopens the form, expecting
 * every saved value to come back before filing again. The static counter keeps typed texts and
 * crop widths varying across tests.
 */
package com.bravafen.fyh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravafen.fyh.activity.QueryListActivity;
import com.bravafen.fyh.activity.TabTransacitonDsznzActivity;
import com.bravafen.fyh.activity.TabTransacitonJhsyActivity;
import com.bravafen.fyh.activity.TabTransacitonLdrkhyzActivity;
import com.bravafen.fyh.activity.TabTransacitonYhdjActivity;
import com.bravafen.fyh.activity.TabTransacitonZsyfwzActivity;
import com.bravafen.fyh.activity.TransactionTabActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Jobs 11-15: each online form, opened from its procedure's 在线办理 tab, is filled in form order
 * (photos through the action sheet, camera or gallery, crop and /upload), filed, then shown as
 * waiting in the query; reopened, it loads the saved file and files it again unchanged.
 */
public class OnlineFormsTest extends AppTestBase {
    /**
     * Shared by every test in this class and never reset. The fill method uses it to make each
     * typed text unique, and upload uses it to pick crop widths.
     */
    private static int counter;

    @Before
    public void mountStorage() {
        // Every test runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void familyPlanningFormChecksInOrderAndIsFiled() throws Exception {
        // Seven hints for seven fields, listed in layout order; fill checks both the order and the
        // count.
        Activity form = fileAndReload("办理计划生育证", "FamilyPlanning", Arrays.asList("请输入男方姓名",
                "请选择男方身份证正面照", "请选择男方身份证反面照", "请输入女方姓名", "请选择女方身份证正面照",
                "请选择女方身份证反面照", "请选择双方结婚证件照"));
        assertEquals(TabTransacitonJhsyActivity.class, form.getClass());
    }

    @Test
    public void firstChildRegistrationIsFiled() throws Exception {
        // Null hints skip the check of the validation order and only file and reload the form.
        assertEquals(TabTransacitonYhdjActivity.class, fileAndReload("办理一孩登记", "AChild", null).getClass());
    }

    @Test
    public void secondBirthPermitIsFiled() throws Exception {
        assertEquals(TabTransacitonZsyfwzActivity.class, fileAndReload("再生育服务证", "AgainGiveBirth", null).getClass());
    }

    @Test
    public void onlyChildCertificateIsFiled() throws Exception {
        assertEquals(TabTransacitonDsznzActivity.class, fileAndReload("独生子女证", "Begotten", null).getClass());
    }

    @Test
    public void migrantMarriageCertificateIsFiled() throws Exception {
        assertEquals(TabTransacitonLdrkhyzActivity.class, fileAndReload("流动人口婚育证", "FloatingPopulation", null).getClass());
    }

    @Test
    public void aFailedLoadClosesTheFormsDialog() throws Exception {
        signIn();
        failTheApi();
        start(TabTransacitonYhdjActivity.class, new Intent().putExtra("title", "办理一孩登记"));
        waitForNoDialog();
    }

    /** The camera may outlive the form: recreated meanwhile, the form still crops the shot into its slot. */
    @Test
    public void aShotTakenWhileTheFormWasRecreatedFillsItsSlot() throws Exception {
        signIn();
        ActivityController<TabTransacitonDsznzActivity> controller = Robolectric.buildActivity(
                TabTransacitonDsznzActivity.class, new Intent().putExtra("title", "独生子女证")).setup();
        waitForNoDialog();
        Activity form = controller.get();
        // Opens the action sheet for the marry_iv photo slot.
        form.findViewById(R.id.marry_iv).performClick();
        sheetButton(form, "拍照").performClick();
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 40 px wide image to the file path the camera intent was given.
        Files.write(new File(shot.getPath()).toPath(), png(40));

        // Recreation destroys the form and builds a new one, so the camera result arrives at an
        // instance that never started the camera.
        Activity recreated = controller.recreate().get();
        shadowOf(recreated).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(recreated).getNextStartedActivityForResult().intent;
        // The crop must still receive the shot's Uri from before recreation.
        assertEquals(shot, crop.getData());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A width of 77 sets the cropped image apart from the 40 px shot in the wait below.
        Files.write(new File(output.getPath()).toPath(), png(77));
        shadowOf(recreated).receiveResult(crop, Activity.RESULT_OK, new Intent());
        ImageView slot = recreated.findViewById(R.id.marry_iv);
        waitFor(() -> slot.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) slot.getDrawable()).getBitmap().getWidth() == 77);
    }

    /**
     * Files the form of the procedure and checks the query; after the office passed it, the form
     * reopens with the saved file and files it again as it is. With hints, a tap on submit before
     * each field shows that field's hint.
     */
    private Activity fileAndReload(String title, String type, List<String> hints) throws Exception {
        // The returned token is used later to query and update the stored file.
        String token = signIn();
        Activity form = openForm(title);
        Map<Integer, String> values = fill(form, hints);
        submit(form);
        assertFiled(token, type, values);

        // Marks the filed record as passed, so that the reopened form loads the saved file.
        server.setFileStatus(token, type, "pass_process", "");
        Activity again = openForm(title);
        EditText man = again.findViewById(R.id.man_et);
        // A non-empty man_et shows that the saved file has reached the reopened form.
        waitFor(() -> man.getText().length() > 0);
        for (View field : fields(again)) {
            if (field instanceof EditText) {
                // Each text field must show exactly what fill typed into it.
                assertEquals(values.get(field.getId()), ((EditText) field).getText().toString());
            } else if (field instanceof ImageView) {
                // The saved photo (30 px high), not the 48 px placeholder.
                ImageView slot = (ImageView) field;
                waitFor(() -> slot.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) slot.getDrawable()).getBitmap().getHeight() == 30);
            }
        }
        submit(again);
        assertFiled(token, type, values);
        // Returns the first form instance, whose class the callers check.
        return form;
    }

    private static Activity openForm(String title) throws Exception {
        TransactionTabActivity tabs = start(TransactionTabActivity.class, new Intent().putExtra("title", title));
        ((LinearLayout) tabs.findViewById(R.id.llayout)).getChildAt(2).performClick();
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        // Starts the form class named by the tab's intent, using that same intent so the form
        // receives its extras.
        Activity form = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        waitForNoDialog();
        return form;
    }

    /** The form's inputs in layout order: texts, photo slots and the yes/no choices. */
    private static List<View> fields(Activity form) {
        List<View> out = new ArrayList<>();
        // The fields are collected depth-first in child order, which gives the layout order that
        // the hint lists rely on.
        collect(form, form.findViewById(R.id.container_layout), out);
        return out;
    }

    private static void collect(Activity form, View v, List<View> out) {
        // A view without a positive id gets an empty name, so it can only match as an EditText.
        String name = v.getId() > 0 ? form.getResources().getResourceEntryName(v.getId()) : "";
        // Text inputs match by type; photo slots and yes/no choices match by the _iv and
        // _servant_tv suffixes of their resource names.
        if (v instanceof EditText || name.endsWith("_iv") || name.endsWith("_servant_tv")) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(form, ((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Fills every field; returns the typed texts and the photos' hashes by view id. */
    private static Map<Integer, String> fill(Activity form, List<String> hints) throws Exception {
        Map<Integer, String> values = new LinkedHashMap<>();
        int slot = 0;
        List<View> fields = fields(form);
        for (int i = 0; i < fields.size(); i++) {
            View field = fields.get(i);
            // With hints, a submit tap before field i is filled must show hint i, because fields 0
            // to i-1 are already filled.
            if (hints != null) {
                confirm(form).performClick();
                assertEquals(hints.get(i), ShadowToast.getTextOfLatestToast());
            }
            String name = form.getResources().getResourceEntryName(field.getId());
            if (field instanceof EditText) {
                // A field whose name contains count gets 1. Any other field gets its name without
                // _et plus the counter, so man_et with the counter at 5 becomes man5.
                String text = name.contains("count") ? "1" : name.replace("_et", "") + counter++;
                ((EditText) field).setText(text);
                values.put(field.getId(), text);
            } else if (field instanceof ImageView) {
                // The photo index rises with each slot, so only the form's first photo goes
                // through the camera.
                values.put(field.getId(), upload(form, (ImageView) field, slot++));
            } else {
                // The remaining fields are the _servant_tv choices, each answered 是 through its
                // sheet.
                field.performClick();
                sheetButton(form, "是").performClick();
                assertEquals("是", ((TextView) field).getText().toString());
            }
        }
        if (hints != null) {
            // Each field must have had exactly one hint.
            assertEquals(hints.size(), fields.size());
        }
        return values;
    }

    /**
     * Slot -> action sheet -> camera (the first slot) or gallery (a content Uri, then file Uris)
     * -> crop -> /upload; the slot then shows the uploaded image. Returns the image's SHA-1.
     */
    private static String upload(Activity form, ImageView slot, int n) throws Exception {
        ShadowActivity shadow = shadowOf(form);
        slot.performClick();
        // Slot 0 takes a photo; every later slot picks from the album.
        sheetButton(form, n == 0 ? "拍照" : "从相册选择").performClick();
        Intent source = shadow.getNextStartedActivityForResult().intent;
        Uri picked;
        if (n == 0) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, source.getAction());
            picked = source.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.write(new File(picked.getPath()).toPath(), png(40));
            shadow.receiveResult(source, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_CHOOSER, source.getAction());
            File file = new File(form.getCacheDir(), "pick" + n + ".png");
            Files.write(file.toPath(), png(40));
            // Slot 1 returns a content Uri and later slots return file Uris, so both kinds of
            // gallery result reach the crop.
            picked = n == 1 ? Uri.parse("content://media/external/images/media/" + n) : Uri.fromFile(file);
            shadow.receiveResult(source, Activity.RESULT_OK, new Intent().setData(picked));
        }
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop must receive exactly the Uri that was picked.
        assertEquals(picked, crop.getData());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Widths run from 60 to 159, for example counter 7 gives 67, so each crop differs in width
        // from the 40 px source.
        int width = 60 + counter++ % 100;
        byte[] image = png(width);
        Files.write(new File(output.getPath()).toPath(), image);
        // The wait below demands a new drawable, not just one that happens to have the right
        // width.
        Drawable before = slot.getDrawable();
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
        waitFor(() -> slot.getDrawable() != before && slot.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) slot.getDrawable()).getBitmap().getWidth() == width);
        StringBuilder hash = new StringBuilder();
        // The lowercase hex SHA-1 of the cropped bytes. assertFiled expects the record to hold
        // this value once the files address prefix is removed.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(image)) {
            hash.append(String.format("%02x", b));
        }
        return hash.toString();
    }

    private static Button sheetButton(Activity form, String text) {
        // Idles first so that the sheet opened by the last click is showing before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        Button button = find(form.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        return button;
    }

    private static Button find(View v, String text) {
        // A depth-first search that returns the first Button whose text matches exactly, or null.
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
            return (Button) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            Button found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View confirm(Activity form) {
        View button = form.findViewById(R.id.confirm_btn);
        // Some forms submit with confirm_btn and others with confirm_tv.
        return button != null ? button : form.findViewById(R.id.confirm_tv);
    }

    private static void submit(Activity form) throws Exception {
        confirm(form).performClick();
        // A successful filing finishes the form with RESULT_OK and shows the waiting-for-review
        // toast.
        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
    }

    /** The query shows the type waiting for review, and the record holds the texts and the photos' addresses. */
    private static void assertFiled(String token, String type, Map<Integer, String> values) throws Exception {
        QueryListActivity query = start(QueryListActivity.class,
                new Intent().putExtra("title", type).putExtra("query_type", type));
        TextView waiting = query.findViewById(R.id.progress_one_tv);
        int red = query.getResources().getColor(R.color.red);
        // The waiting step turning red shows that the query screen has loaded the filing as
        // waiting for review.
        waitFor(() -> waiting.getCurrentTextColor() == red);

        JSONObject record = call("/get-reservation-file", token, "type", type).getJSONObject("data");
        assertEquals("wait_auth", record.getString("status"));
        JSONObject info = record.getJSONObject("info");
        Set<String> stored = new HashSet<>();
        for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
            // Removing the local files address turns each photo URL into its hash, while typed
            // texts pass through unchanged.
            stored.add(info.getString(keys.next()).replace("http://127.0.0.1:" + server.port() + "/files/", ""));
        }
        // containsAll lets the record hold fields beyond the ones this test filled.
        assertTrue(stored + " holds " + values.values(), stored.containsAll(values.values()));
    }

    private static byte[] png(int width) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An all-black RGB PNG of the given width and a fixed height of 30 px, the height that the
        // reload check waits for.
        ImageIO.write(new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

}
