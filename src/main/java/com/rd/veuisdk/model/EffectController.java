package com.rd.veuisdk.model;

/**
 * A preview of effects that redraws when the chosen effect changes.
 */
public interface EffectController {
    void refresh();
}
