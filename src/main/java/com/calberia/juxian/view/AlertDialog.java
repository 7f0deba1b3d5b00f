package com.calberia.juxian.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认对话框: a message with a negative and a positive button; each closes the dialog, then
 * calls its listener.
 */
public class AlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView msgView;
    private LinearLayout buttons;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        msgView = new TextView(context);
        msgView.setTextColor(Color.DKGRAY);
        msgView.setGravity(Gravity.CENTER);
        msgView.setPadding(pad, pad, pad, pad);
        root.addView(msgView);
        buttons = new LinearLayout(context);
        root.addView(buttons);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        msgView.setText(msg);
        return this;
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        addButton(text, listener, buttons.getChildCount());
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        addButton(text, listener, 0);
        return this;
    }

    public void show() {
        dialog.show();
    }

    private void addButton(String text, final View.OnClickListener listener, int index) {
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(0xFF037BFF);
        button.setGravity(Gravity.CENTER);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) listener.onClick(v);
            }
        });
        buttons.addView(button, index, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }
}
