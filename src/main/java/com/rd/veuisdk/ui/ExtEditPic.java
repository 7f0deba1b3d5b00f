/*
 * An EditText that stores extra display settings (hint strings, hint text, box, text and hint
 * colours) and can rewrite the keyboard options it reports to the input method. setBoxColor also
 * paints the background and setTextColor updates the widget, so those getters match what is shown.
 * The rewrite in onCreateInputConnection runs only while imeFlagsFixup is true.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.rd.veuisdk.R;

import java.util.ArrayList;

public class ExtEditPic extends EditText
{
    /**
     * Gates the imeOptions rewrite in onCreateInputConnection; it starts as false.
     */
    private boolean imeFlagsFixup;
    private ArrayList<String> hints = new ArrayList<String>();
    private String hintText = "";
    private int boxColor = Color.BLACK;
    private int textColor = getResources().getColor(R.color.white);
    private int hintColor;

    public ExtEditPic(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setHints(ArrayList<String> list) {
        hints.clear();
        hints.addAll(list);
        invalidate();
    }

    public String getHintText() {
        return hintText;
    }

    public void setHintText(String text) {
        hintText = text;
    }

    @Override
    public void setTextColor(int color) {
        super.setTextColor(color);
        textColor = color;
    }

    public void setBoxColor(int color) {
        boxColor = color;
        super.setBackgroundColor(boxColor);
    }

    public int getBoxColor() {
        return boxColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setHintColor(int color) {
        this.hintColor = color;
    }

    public int getHintColor() {
        return hintColor;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs)
    {
        final InputConnection ic = super.onCreateInputConnection(outAttrs);
        if (imeFlagsFixup)
        {
            // Replace the current action with DONE and clear the no-enter-action flag
            final int imeActions = outAttrs.imeOptions & 0xff;
            // The test is bitwise against IME_ACTION_DONE (6). SEARCH (3) and NEXT (5) share a bit
            // with it and are replaced, while NONE (1) shares none and is kept.
            if ((imeActions & EditorInfo.IME_ACTION_DONE) != 0)
            {
                // XOR with the extracted action bits zeroes the action field and leaves the flag
                // bits above 0xff untouched.
                outAttrs.imeOptions ^= imeActions;
                outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
            }
            if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0)
            {
                outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
            }
        }

        return ic;
    }

}
