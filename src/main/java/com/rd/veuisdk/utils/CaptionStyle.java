package com.rd.veuisdk.utils;

/**
 * Kinds of caption styles.
 */
public class CaptionStyle {
    public enum Kind {
        /** a subtitle: text over a picture */
        sub
    }
}
