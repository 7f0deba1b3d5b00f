package com.rd.veuisdk.template;

import com.rd.veuisdk.model.StyleInfo;

/**
 * Default caption values: the font (style) index new words start with, and the loading of a
 * style's defaults.
 */
public class DefaultValues {
    public static final int FONT_INDEX = 0;
    private static final DefaultValues instance = new DefaultValues();

    public static DefaultValues getInstance() {
        return instance;
    }

    /** Makes sure the style of that index is loaded, and gives it. */
    public StyleInfo load(int fontIndex) {
        return TemplateManager.getInstance().getStyleInfo(fontIndex);
    }
}
