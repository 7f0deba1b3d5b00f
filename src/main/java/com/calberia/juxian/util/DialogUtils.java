/*
 * Builds a titleless white dialog in code, pinned to the bottom at full width: a row of
 * equal-width text items above a cancel entry. Each item's event number is its position plus one,
 * so the order of the label array defines the event codes. Both public methods begin with the same
 * two labels, so friend is 1 and moments is 2 in either sheet. Cancel only dismisses and reports
 * nothing. whichCase is passed through unchanged so one listener can tell which caller opened the
 * sheet.
 */
package com.calberia.juxian.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calberia.juxian.listener.DialogDismissListener;

/**
 * 分享面板: a bottom sheet of share targets. A tap closes it and reports
 * onDialogEvents(whichCase, event): event 1 WeChat friend, 2 moments, 3 copy link.
 */
public class DialogUtils {

    /** Friend, moments and copy link. */
    public static Dialog showShareNavigation(Activity activity, DialogDismissListener listener, int whichCase) {
        return show(activity, listener, whichCase, new String[]{"微信好友", "朋友圈", "复制链接"});
    }

    /** The invitation: friend and moments. */
    public static Dialog showShareinviteNavigation(Activity activity, DialogDismissListener listener, int whichCase) {
        return show(activity, listener, whichCase, new String[]{"微信好友", "朋友圈"});
    }

    private static Dialog show(Activity activity, final DialogDismissListener listener, final int whichCase, String[] items) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout row = new LinearLayout(activity);
        // Converts 16dp to pixels; for example, density 2.0 gives 32px of padding on every side.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.length; i++) {
            // Copied into a final local on each pass so that each click listener keeps its own
            // number.
            final int event = i + 1;
            TextView item = textView(activity, items[i], pad);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed before the callback, so the listener can go on to
                    // open another dialog or screen.
                    dialog.dismiss();
                    // With a null listener, a tap only closes the sheet.
                    if (listener != null) listener.onDialogEvents(whichCase, event);
                }
            });
            // Width 0 with weight 1 gives every item an equal share of the row.
            row.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(row);
        TextView cancel = textView(activity, "取消", pad);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(cancel);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // If there is no window, the dialog keeps its default position and size.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
        return dialog;
    }

    private static TextView textView(Activity activity, String text, int pad) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextColor(Color.DKGRAY);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }
}
