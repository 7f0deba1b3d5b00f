package com.rd.veuisdk.listener;

/**
 * A file chosen from a list; position is the chosen cell's index.
 */
public interface OnFileChosenListener {
    void onFileChosen(String path, int position);
}
