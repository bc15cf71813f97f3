/*
 * Drives UploadActivity's photo grid. The last tile adds a photo through TakePhotoDialog, then the
 * gallery or the camera, then a crop whose result bitmap becomes a Photo entry. Tapping a photo
 * asks before deleting it. With five photos the add tile disappears. Submitting writes the first
 * photo to the cache as moodphoto0.png and uploads it, and the test fetches it back from the
 * server under its SHA-1 hash. A second test checks the low-storage toast from a fragment's
 * TakePhotoDialog.
 */
package com.bravafen.fyh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.bravafen.fyh.activity.UploadActivity;
import com.bravafen.fyh.model.Photo;
import com.bravafen.fyh.widget.TakePhotoDialog;
import com.bravafen.library.activity.BaseFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/** Job 25: photos come in through the dialog, gallery or camera, and the crop; 提交 uploads the first. */
public class UploadTest extends AppTestBase {

    @Test
    public void addsUpToFivePhotosDeletesOnConfirmAndUploadsTheFirst() throws Exception {
        UploadActivity upload = start(UploadActivity.class);
        GridView grid = upload.findViewById(R.id.photo_gv);
        List<Bitmap> added = new ArrayList<>();
        // Before photo i the grid holds i photos plus the add tile, hence i + 1; odd i use the
        // camera and even i the gallery.
        for (int i = 0; i < 5; i++) {
            assertEquals(i + 1, grid.getAdapter().getCount());
            added.add(addPhoto(upload, grid, i % 2 == 1));
            Photo tile = (Photo) grid.getAdapter().getItem(i);
            assertSame(added.get(i), tile.photo);
            // getView is rendered directly to prove that the tile displays the very bitmap the
            // crop returned.
            ImageView shown = grid.getAdapter().getView(i, null, grid).findViewById(R.id.photo_iv);
            assertSame(added.get(i), ((BitmapDrawable) shown.getDrawable()).getBitmap());
        }
        // Five photos: the add tile is gone.
        assertEquals(5, grid.getAdapter().getCount());
        // type 0 marks a photo and type 1 the add tile, as the assertions after the deletion show.
        assertEquals(0, ((Photo) grid.getAdapter().getItem(4)).type);

        // A tap on a photo asks first; cancel keeps it, confirm deletes it and the add tile returns.
        grid.performItemClick(null, 1, 1);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您是否确定要删除此照片？", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, grid.getAdapter().getCount());
        // After index 1 is deleted, the later photos shift down: the third photo added now sits at
        // index 1, and index 4 becomes the add tile, so the count stays 5.
        assertSame(added.get(2), ((Photo) grid.getAdapter().getItem(1)).photo);
        assertEquals(1, ((Photo) grid.getAdapter().getItem(4)).type);
        // Another delete leaves three photos and still one add tile.
        grid.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(0, ((Photo) grid.getAdapter().getItem(2)).type);

        // 提交 sends the first photo; the stand-in then serves those bytes under their hash.
        upload.findViewById(R.id.right_tv).performClick();
        byte[] first = Files.readAllBytes(new File(upload.getCacheDir(), "moodphoto0.png").toPath());
        StringBuilder hash = new StringBuilder();
        // The lowercase two-digit hex of the SHA-1 digest is the name the server stores the file
        // under.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(first)) {
            hash.append(String.format("%02x", b));
        }
        URL stored = new URL("http://127.0.0.1:" + server.port() + "/files/" + hash);
        // The upload runs asynchronously, so polling until the URL answers 200 waits for the file
        // to arrive.
        waitFor(() -> ((HttpURLConnection) stored.openConnection()).getResponseCode() == 200);
        try (InputStream in = stored.openStream()) {
            assertArrayEquals(first, in.readAllBytes());
        }
    }

    @Test
    public void theDialogOfAFragmentTellsOfLowStorage() {
        UploadActivity upload = start(UploadActivity.class);
        BaseFragment fragment = new BaseFragment();
        upload.getSupportFragmentManager().beginTransaction().add(fragment, "photo").commitNow();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 100 blocks with 10 free and 10 available make external storage look nearly full.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        // With storage that low, showDialog must report the shortage as a toast.
        new TakePhotoDialog(fragment).showDialog(false, "");
        assertEquals("您的SDcard内存不足，请清理后重试！", ShadowToast.getTextOfLatestToast());
    }

    /** Add tile -> TakePhotoDialog -> gallery or camera -> crop answering a bitmap in "data". */
    private static Bitmap addPhoto(UploadActivity upload, GridView grid, boolean camera) throws Exception {
        ShadowActivity shadow = shadowOf(upload);
        // The add tile is always the last item, so its position is count - 1.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(camera ? R.id.take_phone : R.id.local_phone).performClick();
        // Choosing a source must close the dialog before the source activity starts.
        assertFalse(dialog.isShowing());
        Intent source = shadow.getNextStartedActivityForResult().intent;
        Uri picture;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, source.getAction());
            picture = source.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The camera writes to temp.jpg on external storage, and its result carries no data
            // intent, so the crop must use this file's uri.
            assertEquals(new File(Environment.getExternalStorageDirectory(), "temp.jpg").getPath(), picture.getPath());
            shadow.receiveResult(source, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_PICK, source.getAction());
            // A gallery pick returns a content uri; appending the count makes it differ for each
            // photo.
            picture = Uri.parse("content://media/external/images/media/" + grid.getAdapter().getCount());
            shadow.receiveResult(source, Activity.RESULT_OK, new Intent().setData(picture));
        }
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picture, crop.getData());
        // A width of 100 + count gives each cropped bitmap a distinct size; the crop result
        // delivers it in the "data" extra.
        Bitmap cropped = Bitmap.createBitmap(100 + grid.getAdapter().getCount(), 80, Bitmap.Config.ARGB_8888);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        return cropped;
    }
}
