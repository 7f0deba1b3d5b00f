/*
 * Creates and shows a ProgressDialog with the given message. A touch outside never closes it,
 * while cancelable decides whether the back key can. It is returned already showing, so the caller
 * must dismiss it.
 */
package com.calberia.juxian.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度对话框: created, shown and returned so the caller can dismiss it.
 */
public class ProgressDialogUtils {

    public static ProgressDialog creatProgressDialog(Context context, String msg, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * The same dialog with the fixed 正在更新... message.
     */
    public static ProgressDialog creatUpdateProgressDialog(Context context, boolean cancelable) {
        return creatProgressDialog(context, "正在更新...", cancelable);
    }
}
