package com.calberia.juxian.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认对话框 with a close mark: built by Builder; each button hands the dialog to its listener,
 * which decides whether to dismiss it.
 */
public class ManagerExitDialog extends Dialog {

    public ManagerExitDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context context;
        private String message;
        private String positiveText;
        private String negativeText;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private OnClickListener exitListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setExitButton(OnClickListener listener) {
            exitListener = listener;
            return this;
        }

        /**
         * @param cancelable whether back and a touch outside close the dialog
         */
        public ManagerExitDialog create(boolean cancelable) {
            final ManagerExitDialog dialog = new ManagerExitDialog(context);
            int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            TextView exit = text("×", Gravity.END, pad);
            bind(exit, dialog, exitListener, DialogInterface.BUTTON_NEUTRAL);
            root.addView(exit);
            root.addView(text(message, Gravity.CENTER, pad));
            LinearLayout buttons = new LinearLayout(context);
            TextView negative = text(negativeText, Gravity.CENTER, pad);
            bind(negative, dialog, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            buttons.addView(negative, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView positive = text(positiveText, Gravity.CENTER, pad);
            positive.setTextColor(0xFF037BFF);
            bind(positive, dialog, positiveListener, DialogInterface.BUTTON_POSITIVE);
            buttons.addView(positive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            root.addView(buttons);
            dialog.setContentView(root);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }

        private TextView text(String s, int gravity, int pad) {
            TextView tv = new TextView(context);
            tv.setText(s);
            tv.setTextColor(Color.DKGRAY);
            tv.setGravity(gravity);
            tv.setPadding(pad, pad, pad, pad);
            return tv;
        }

        private void bind(View view, final ManagerExitDialog dialog, final OnClickListener listener, final int which) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
