/*
 * Runs an in-app update. checkUpdate compares an offered Version with the installed versionCode
 * and opens a notice dialog, and its update button opens a progress dialog and starts a background
 * thread that streams downloadUrl into an APK file on external storage. The worker thread never
 * touches views: it posts progress, finish and failure messages to a main-looper Handler, which
 * moves the bar, dismisses the dialog and either launches the installer or shows a toast. The
 * cancel button and the worker share the volatile cancelUpdate flag. The dialog steps must set
 * mVersion, mApkFile, mProgress and mDownloadDialog before download runs.
 */
package com.bravafen.fyh.tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bravafen.fyh.R;
import com.bravafen.fyh.model.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers a newer version from /check-version, downloads its APK to external storage with a
 * progress dialog and hands it to the package installer.
 */
public class UpdateManager {
    /**
     * Message codes for mHandler; only DOWNLOAD carries data, the percentage in arg1.
     */
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_FAILED = 3;

    private final Context mContext;
    private Version mVersion;
    private File mApkFile;
    private ProgressBar mProgress;
    private Dialog mDownloadDialog;
    /**
     * The cancel button writes this on the main thread and the download thread reads it, so it is
     * volatile and the copy loop sees a cancel at its next chunk.
     */
    private volatile boolean cancelUpdate;

    /**
     * Bound to the main looper so that messages sent from the download thread are handled on the
     * thread where the dialog and progress bar may be changed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    mProgress.setProgress(msg.arg1);
                    break;
                case DOWNLOAD_FINISH:
                    mDownloadDialog.dismiss();
                    installApk();
                    break;
                case DOWNLOAD_FAILED:
                    mDownloadDialog.dismiss();
                    Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public UpdateManager(Context context) {
        mContext = context;
    }

    /**
     * Shows the update dialog when the offered versionCode is above the installed one; does
     * nothing otherwise.
     */
    public void checkUpdate(Version version) {
        // A null version, or an equal or lower code, leaves mVersion as it was and shows nothing.
        // For example, an offered 12 against an installed 11 shows the dialog.
        if (version != null && version.versionCode > getVersionCode()) {
            mVersion = version;
            showNoticeDialog();
        }
    }

    private int getVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the own package can't be found, the installed code counts as 0, so any positive
            // offered code is treated as newer.
            return 0;
        }
    }

    private void showNoticeDialog() {
        StringBuilder message = new StringBuilder(mContext.getString(R.string.soft_update_info));
        if (mVersion.versionName != null) {
            message.append('\n').append(mVersion.versionName);
        }
        if (mVersion.versionDesc != null) {
            message.append('\n').append(mVersion.versionDesc);
        }
        // A forced update makes the dialog non-cancelable and, below, gets no later button, so the
        // update button is the only way to close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setTitle(R.string.soft_update_title)
                .setMessage(message.toString())
                .setCancelable(!mVersion.isForceUpdate)
                .setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showDownloadDialog();
                    }
                });
        if (!mVersion.isForceUpdate) {
            builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        builder.create().show();
    }

    private void showDownloadDialog() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        mDownloadDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.soft_updating)
                .setView(v)
                .setCancelable(false)
                .setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        cancelUpdate = true;
                    }
                })
                .create();
        mDownloadDialog.show();
        // Reset before the thread starts, so a cancel from an earlier download doesn't stop this
        // one at once.
        cancelUpdate = false;
        // The file name carries the versionCode, so each offered version is written to its own
        // file, for example fyh_12.apk.
        mApkFile = new File(Environment.getExternalStorageDirectory(), "fyh_" + mVersion.versionCode + ".apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    private void download() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mVersion.downloadUrl).openConnection();
            // getContentLength is -1 when the server sends no length; in that case the loop below
            // sends no progress messages.
            int length = conn.getContentLength();
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(mApkFile);
            try {
                byte[] buf = new byte[8192];
                int count = 0;
                int n;
                // cancelUpdate is checked before each read, so a cancel stops the copy after the
                // current chunk of at most 8192 bytes.
                while (!cancelUpdate && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    count += n;
                    if (length > 0) {
                        // The percentage is computed in long so large files don't overflow int:
                        // 30,000,000 bytes times 100 is past the int range. For example, 4096 of
                        // 8192 bytes gives 50.
                        mHandler.obtainMessage(DOWNLOAD, (int) (count * 100L / length), 0).sendToTarget();
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A cancelled download leaves a partial file, which is deleted without any message to
            // the handler.
            if (cancelUpdate) {
                mApkFile.delete();
            } else {
                mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
            }
        } catch (IOException e) {
            // After a cancel the download dialog is already dismissed, so an error raised then
            // sends no failure message.
            if (!cancelUpdate) {
                mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The installer is handed the APK on external storage through a file: URI built from
        // mApkFile.
        intent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
        // NEW_TASK lets the intent start even when mContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
