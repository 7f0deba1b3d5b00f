package com.rd.veuisdk.new_;

/**
 * The picker screen tells its pages whether one item only may be picked.
 */
public interface SelectModeProvider {
    boolean isSingleMode();
}
