package com.rd.veuisdk.model;

import android.content.Context;

/**
 * The editor's shared state: the size of the previews it renders.
 */
public class EditModel {
    private static EditModel instance;
    private int width, height;

    private EditModel() {
    }

    public static synchronized EditModel getInstance(Context context) {
        if (instance == null) {
            instance = new EditModel();
        }
        return instance;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
