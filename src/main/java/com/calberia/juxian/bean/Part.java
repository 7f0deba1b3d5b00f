package com.calberia.juxian.bean;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One chunk of a file being uploaded: its bytes, its 0-based number among total chunks, the
 * resource id it belongs to and the 1-based chunk numbers still to send (empty: all).
 */
public class Part {
    private final Context context;
    private final int id;
    private final String path;
    private final String name;
    private final byte[] content;
    private final int trunkNumber;
    private final int total;
    private final ArrayList<String> failList;
    private final Bitmap bitmap;

    public Part(Context context, int id, String path, String name, byte[] content, int trunkNumber, int total,
                ArrayList<String> failList, Bitmap bitmap) {
        this.context = context;
        this.id = id;
        this.path = path;
        this.name = name;
        this.content = content;
        this.trunkNumber = trunkNumber;
        this.total = total;
        this.failList = failList;
        this.bitmap = bitmap;
    }

    public Context getContext() {
        return context;
    }

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public byte[] getContent() {
        return content;
    }

    public int getTrunkNumber() {
        return trunkNumber;
    }

    public int getTotal() {
        return total;
    }

    public ArrayList<String> getFailList() {
        return failList;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
