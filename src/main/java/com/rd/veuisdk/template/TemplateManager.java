package com.rd.veuisdk.template;

import android.util.SparseArray;

import com.rd.veuisdk.model.FrameInfo2;
import com.rd.veuisdk.model.StyleInfo;

/**
 * The caption styles by index. A style not yet known is made as the plain text style: two frames
 * with no picture, 100 ms apart, repeated every 200 ms.
 */
public class TemplateManager {
    private static final TemplateManager instance = new TemplateManager();
    private final SparseArray<StyleInfo> styles = new SparseArray<>();

    public static TemplateManager getInstance() {
        return instance;
    }

    public synchronized StyleInfo getStyleInfo(int index) {
        StyleInfo style = styles.get(index);
        if (style == null) {
            style = new StyleInfo();
            style.index = index;
            for (int i = 0; i < 2; i++) {
                FrameInfo2 frame = new FrameInfo2();
                frame.time = i * 100;
                style.frames.put(frame.time, frame);
            }
            style.segmentDuration = 200;
            styles.put(index, style);
        }
        return style;
    }
}
