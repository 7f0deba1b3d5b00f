/*
 * Mutable IMusic record of path, name, duration and id, filled in through setters. The getters
 * return whatever was last set, or null and zero when nothing was, and toString prints all four
 * fields.
 */
package com.rd.veuisdk.model;

public class MusicHistory implements IMusic {
    private String path;
    private String name;
    private int duration;
    private long id;

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }

    public void setName(String name) {

        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }



    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return "MusicHistory [path=" + path + ", name=" + name + ", duration=" + duration + ", id=" + id + "]";
    }

}
