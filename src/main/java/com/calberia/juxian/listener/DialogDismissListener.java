package com.calberia.juxian.listener;

/**
 * Told which dialog (whichCase) closed on which choice (whichEvent).
 */
public interface DialogDismissListener {
    void onDialogEvents(int whichCase, int whichEvent);
}
