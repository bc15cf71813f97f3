/*
 * Checks the update flow that MainActivity runs at start against the offer set by
 * server.setVersion(code, forced). Codes 5 and 3 must bring up an update dialog, and a forced
 * offer hides the later button. Codes 1 and 0 must show no dialog at all. The download test
 * follows the offer through the progress dialog to the installer intent and compares the saved APK
 * with the served bytes.
 */
package com.bravafen.fyh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import com.bravafen.fyh.activity.MainActivity;
import com.bravafen.fyh.activity.ServiceActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Job 3 (version update from /check-version) and job 4 (the unanswered lock check). */
public class UpdateTest extends AppTestBase {

    /**
     * Resets the server after each test so that later tests start from the seed offer, code 2
     * unforced.
     */
    @After
    public void restoreTheSeedOffer() {
        server.setVersion(2, false);
    }

    @Test
    public void newerVersionDownloadsWithProgressAndOpensTheInstaller() throws Exception {
        // The download is written to external storage, so that storage is marked mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.setVersion(5, false);
        MainActivity main = start(MainActivity.class);
        AlertDialog offer = latestOffer();
        assertEquals("软件更新", shadowOf(offer).getTitle().toString());
        // The message must begin with the prompt followed by the new version name.
        assertTrue(shadowOf(offer).getMessage().toString().startsWith("检测到新版本，立即更新吗？\n1.1.0"));
        assertTrue(shadowOf(offer).isCancelable());
        assertEquals(View.VISIBLE, offer.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work queued by the click, which dismisses the offer and shows the
        // progress dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(offer, progress);
        assertFalse(offer.isShowing());
        assertEquals("正在更新", shadowOf(progress).getTitle().toString());
        ProgressBar bar = (ProgressBar) progress.findViewById(R.id.update_progress);
        // The progress dialog closes when the download ends, and only then must the bar read 100.
        waitFor(() -> !progress.isShowing());
        assertEquals(100, bar.getProgress());

        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The file is named after the offered code: fyh_5.apk for code 5.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "fyh_5.apk"), apk);
        // Fetching the same path straight from the server gives the reference bytes.
        try (InputStream served = new URL("http://127.0.0.1:" + server.port() + "/files/app.apk").openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
    }

    @Test
    public void forcedUpdateOffersNoLater() throws Exception {
        server.setVersion(3, true);
        start(MainActivity.class);
        AlertDialog offer = latestOffer();
        // A forced offer cannot be cancelled and keeps only the positive button visible.
        assertFalse(shadowOf(offer).isCancelable());
        assertEquals(View.VISIBLE, offer.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, offer.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void equalOrLowerVersionAndTheUnansweredLockCheckShowNoDialog() throws Exception {
        // Codes 1 and 0 cover the equal and the lower cases.
        for (int code : new int[] {1, 0}) {
            server.setVersion(code, false);
            // Cleared on every round so that logged sees only the lines from this start.
            ShadowLog.clear();
            MainActivity main = start(MainActivity.class);
            // Both home requests have answered: /check-version (its handler calls the logging
            // super.onSuccess) and the lock check at its fixed host (fails, unresolved).
            waitFor(() -> logged("onSuccess(int, Header[], JSONObject)") && logged("api.example"));
            // Neither answer may raise any dialog.
            assertNull(ShadowDialog.getLatestDialog());
            // The home screen must stay usable: the service button still opens ServiceActivity.
            main.findViewById(R.id.fuwu_hb).performClick();
            assertEquals(ServiceActivity.class, nextScreen(main));
        }
    }

    private static AlertDialog latestOffer() throws Exception {
        // The version check answers asynchronously, so the dialog may appear after start returns.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        return offer;
    }

    private static boolean logged(String text) {
        // Matches the log message or, when a throwable is attached, its message; String.valueOf
        // turns a null message into "null" instead of throwing.
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text)
                || l.throwable != null && String.valueOf(l.throwable.getMessage()).contains(text));
    }
}
