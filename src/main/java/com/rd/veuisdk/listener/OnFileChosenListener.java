package com.rd.veuisdk.listener;

/**
 * A file chosen from a list; position is the cell chosen before it.
 */
public interface OnFileChosenListener {
    void onFileChosen(String path, int position);
}
