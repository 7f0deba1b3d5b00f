/*
 * Fakes media for the tests. video registers a duration, a has-video flag and a 640 by 360 size
 * for a path in the temp directory with Robolectric's metadata retriever shadow, and it never
 * writes the file itself. editor opens the edit activity on one such clip named edit.mp4, so
 * repeated editor calls reuse that path with the latest duration.
 */
package com.rd.veuisdk;

import android.content.Intent;
import android.media.MediaMetadataRetriever;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.ArrayList;

/** A video file as Android's retriever reports it under Robolectric, and the edit screen on it. */
public class KitMedia {
    public static String video(String name, int ms) {
        String path = new File(System.getProperty("java.io.tmpdir"), name).getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        return path;
    }

    public static VideoEditActivity editor(int ms) {
        ArrayList<String> media = new ArrayList<>();
        media.add(video("edit.mp4", ms));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditActivity.class)
                .putStringArrayListExtra(VideoEditActivity.EXTRA_MEDIA, media);
        // setup runs the activity through create, start, resume and becoming visible, so the
        // returned screen is laid out and ready for clicks.
        return Robolectric.buildActivity(VideoEditActivity.class, intent).setup().get();
    }
}
