package com.rd.veuisdk.model;

/**
 * A piece of music: file, title, duration in ms and id.
 */
public interface IMusic {
    String getPath();

    String getName();

    int getDuration();

    long getId();
}
