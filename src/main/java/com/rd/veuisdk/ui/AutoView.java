/*
 * Builds a small tooltip from a TextView with a bubble background and a square arrow view of
 * arrowSize pixels, stacked above or below the text in a vertical layout. setData picks the arrow
 * drawable, the stacking order and the arrow's horizontal margins from the alignment flag and a
 * pixel margin. measure() repeats the margin arithmetic later using the text's current width. It
 * can also derive the margin from percent and reports the combined size. Right-aligned placement
 * depends on textView.getWidth(), which is 0 until the text has been laid out, so measure() is
 * where real widths are applied.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.veuisdk.R;

/**
 * 简单地在上面加了文字和箭头
 */
public class AutoView extends LinearLayout {

    private TextView textView;
    private double percent;
    private View arrow;
    private String text;
    private boolean isUp, leftAlign;
    private int margin;
    /**
     * Arrow edge in pixels. It is used as both width and height of the arrow's LayoutParams and
     * subtracted when placing a right-aligned arrow.
     */
    private final int arrowSize = 45;
    private Paint textPaint = new Paint();
    /**
     * -1 means unset. Any other value becomes the left margin of a left-aligned arrow drawn below
     * the text, in place of margin.
     */
    private int fixedLeft = -1;

    public AutoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = getResources().getDimensionPixelSize(
                R.dimen.text_size_10);
        setOrientation(LinearLayout.VERTICAL);
        textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(15);
        textPaint.setTextSize(15);
        textPaint.setAntiAlias(true);
        textView.setTextColor(getResources().getColor(R.color.black));
        textView.setPadding(8, 8, 8, 8);
        textView.setBackgroundResource(R.drawable.autoview_bg);
        arrow = new View(context);

    }

    public TextView getTextView() {
        return textView;
    }

    public void setFixedLeft(int left) {
        fixedLeft = left;
    }

    /**
     * strId is a string resource shown as the text. margin == -1 hides the arrow, but the margin
     * arithmetic below still runs with -1 - 22 = -23.
     */
    public void setData(boolean isUp, int margin, int strId, boolean leftAlign, double percent) {
        this.isUp = isUp;
        this.leftAlign = leftAlign;
        this.percent = percent;

        if (margin == -1) {
            arrow.setVisibility(View.GONE);
        }
        text = textView.getResources().getString(strId);
        // The stored margin is shifted 22 pixels left: 100 gives 78, so a left-aligned arrow gets
        // left margin 78, right margin 78 + 45 = 123 and bottom margin 45.
        this.margin = margin - 22;
        textView.setText(text);
        LinearLayout.LayoutParams tvLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        textView.setLayoutParams(tvLp);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(arrowSize, arrowSize);
        if (this.isUp) {
            int left = 0;
            arrow.setBackgroundResource(R.drawable.up);
            if (this.leftAlign) {
                left = this.margin;
                lp.setMargins(left, 0, left + lp.width, lp.height);

            } else {
                // Right-aligned puts the arrow's right edge margin pixels in from the text's right
                // edge. It reads the text's last measured width, 0 before its first layout.
                left = textView.getWidth() - this.margin;
                lp.setMargins(left - arrowSize, 0, left, lp.height);
            }

            arrow.setLayoutParams(lp);
            addView(arrow);
            // A negative top margin equal to the arrow's bottom margin (45) pulls the text up over
            // the space left below the arrow.
            tvLp.setMargins(0, -lp.bottomMargin, 0, 0);

            textView.setLayoutParams(tvLp);
            addView(textView);

        } else {

            textView.setLayoutParams(tvLp);
            int left = 0;
            // Text is added before the arrow here, so the down arrow sits beneath the bubble.
            addView(textView);

            if (this.leftAlign) {
                if (fixedLeft != -1) {
                    lp.setMargins(fixedLeft, 0, 0, lp.height);
                } else {
                    left = this.margin;
                    lp.setMargins(left, 0, left + lp.width, lp.height);
                }


            } else {
                left = textView.getWidth() - this.margin;
                lp.setMargins(left - arrowSize, 0, left, lp.height);
            }

            arrow.setBackgroundResource(R.drawable.down);
            arrow.setLayoutParams(lp);
            addView(arrow);
        }
    }


    /**
     * @return 宽度和高度
     */
    public int[] measure() {

        int left = 0;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(arrowSize, arrowSize);

        if (percent != 0.0f) {
            // percent is the fraction of the text width where the arrow's centre goes: width 200,
            // percent 0.5 and arrow width 45 give 100 - 22 = 78. A percent of 0 keeps the margin
            // set by setData.
            margin = (int) (textView.getWidth() * percent - arrow.getWidth() / 2);
        }

        if (isUp) {
            if (leftAlign) {
                left = margin;
                lp.setMargins(left, 0, left + lp.width, lp.height);
            } else {
                left = textView.getWidth() - margin;
                lp.setMargins(left - arrowSize, 0, left, lp.height);
            }

            arrow.setLayoutParams(lp);

        } else {
            if (leftAlign) {
                left = margin;
                lp.setMargins(left, 0, left + lp.width, lp.height);
            } else {
                left = textView.getWidth() - margin;
                lp.setMargins(left - arrowSize, 0, left, lp.height);
            }

            arrow.setLayoutParams(lp);
        }

        // Returned as {width, height}, the height counting text plus arrow as last laid out.
        return new int[]{textView.getWidth(), textView.getHeight() + arrow.getHeight()};
    }


}
