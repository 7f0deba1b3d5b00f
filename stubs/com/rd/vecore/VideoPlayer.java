package com.rd.vecore;

import android.os.SystemClock;

import com.rd.vecore.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the video kit's closed core (not served by any registry): the player of a virtual
 * video. It has no renderer and no sound: the position runs on the uptime clock from where it was
 * started or sought to and stops at the end; the music and the filter are kept as given. Times are
 * in seconds.
 */
public class VideoPlayer {
    private final VirtualVideo video;
    private final List<Music> music = new ArrayList<>();
    private float position;
    private long startedAt = -1;
    private VisualFilterConfig filter = new VisualFilterConfig(VisualFilterConfig.FILTER_ID_NORMAL);

    public VideoPlayer(VirtualVideo video) {
        this.video = video;
    }

    public VirtualVideo getVideo() {
        return video;
    }

    public float getDuration() {
        return video.getDuration();
    }

    public float getCurrentPosition() {
        return startedAt < 0 ? position
                : Math.min(getDuration(), position + (SystemClock.uptimeMillis() - startedAt) / 1000f);
    }

    public boolean isPlaying() {
        return startedAt >= 0 && getCurrentPosition() < getDuration();
    }

    /** From the end, it starts again at 0. */
    public void start() {
        if (startedAt < 0) {
            if (position >= getDuration()) {
                position = 0;
            }
            startedAt = SystemClock.uptimeMillis();
        }
    }

    public void pause() {
        position = getCurrentPosition();
        startedAt = -1;
    }

    public void seekTo(float seconds) {
        position = Math.max(0, Math.min(getDuration(), seconds));
        if (startedAt >= 0) {
            startedAt = SystemClock.uptimeMillis();
        }
    }

    public void setMusic(List<Music> list) {
        music.clear();
        music.addAll(list);
    }

    public List<Music> getMusic() {
        return music;
    }

    public void setFilter(VisualFilterConfig filter) {
        this.filter = filter;
    }

    public VisualFilterConfig getFilter() {
        return filter;
    }
}
