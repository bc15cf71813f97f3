package com.bravafen.fyh.tool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bravafen.fyh.R;

public class DialogUtil {

    /**
     * A confirm dialog with the message, an OK button and a cancel button. The caller shows it.
     */
    public static Dialog createDialog(Context context, String message,
            DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        return new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton(R.string.yes, ok)
                .setNegativeButton(R.string.cancel, cancel)
                .create();
    }
}
