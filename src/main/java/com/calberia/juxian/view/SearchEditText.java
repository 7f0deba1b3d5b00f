/*
 * Makes a text field that keeps to one line and shows the search key on the soft keyboard. The
 * other two constructors chain to the three-argument one, which applies both settings.
 */
package com.calberia.juxian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * 搜索框: a one-line EditText whose keyboard action is "search".
 */
public class SearchEditText extends EditText {

    public SearchEditText(Context context) {
        this(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }
}
