/*
 * Follows values from the editor and builders into the core models in one test. It covers a filter
 * picked on the edit screen and the parameters it builds, the media info read for a wide clip into
 * a VideoConfig, and a subtitle made from a timed word. The subtitle is checked after a Parcel
 * round trip, so every field asserted must survive writeToParcel and CREATOR.
 */
package com.rd.veuisdk;

import static org.junit.Assert.assertEquals;

import android.media.MediaMetadataRetriever;
import android.os.Parcel;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.models.SubtitleObject;
import com.rd.vecore.models.VideoConfig;
import com.rd.vecore.models.VisualFilterConfig;
import com.rd.veuisdk.model.WordInfo;
import com.rd.veuisdk.subtitle.WordSubtitleCreator;
import com.rd.xpk.editor.modal.ImageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CoreModelsTest {
    @Test
    public void modelsCarryTheEditorsAndBuildersValuesOn() {
        VideoEditActivity editor = KitMedia.editor(4000);
        editor.changeFilter(VisualFilterConfig.FILTER_ID_ACV_START + 2);
        VisualFilterConfig filter = editor.getPlayer().getFilter();
        assertEquals(7, filter.getId());
        ImageObject.FilterParameters parameters = filter.build();
        assertEquals(1f, parameters.get("contrast"));
        assertEquals(0f, parameters.get("brightness"));

        String path = KitMedia.video("wide.mp4", 4000);
        // Registered after the 640 that KitMedia.video sets for the same path, this width replaces
        // it, so the retriever reports 4000 by 360.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "4000");
        VideoConfig config = new VideoConfig();
        // The returned 4 is the clip's 4000 ms in seconds; the expected 3840 width shows that the
        // reported 4000 is not passed through as it is, while the height stays 360.
        assertEquals(4f, VirtualVideo.getMediaInfo(path, config), 0.001);
        assertEquals(3840, config.getVideoWidth());
        assertEquals(360, config.getVideoConfiguration().getVideoHeight());

        WordInfo word = new WordInfo();
        // The word runs from 500 to 1500 ms on the timeline, and the parcelled subtitle is
        // expected at 0.5 to 1.5 s, so milliseconds become seconds on the way.
        word.setTimelineRange(500, 1500);
        ArrayList<WordInfo> words = new ArrayList<>();
        words.add(word);
        EditorHolder.getInstance().saveWords(words);
        SubtitleObject made = new WordSubtitleCreator(editor, words, 720, 1280).createSubtitles(720, 1280).get(0);
        Parcel parcel = Parcel.obtain();
        made.writeToParcel(parcel, 0);
        // Rewinding is needed before reading, since writing leaves the parcel's position at the
        // end of the data.
        parcel.setDataPosition(0);
        SubtitleObject handed = SubtitleObject.CREATOR.createFromParcel(parcel);
        assertEquals(0.5f, handed.getTimelineStart(), 0.001);
        assertEquals(1.5f, handed.getTimelineEnd(), 0.001);
        assertEquals(0.1f, handed.getFadeOutTime(), 0.001);
        assertEquals(made.getShowRectF(), handed.getShowRectF());
        assertEquals(720, handed.getShowWidth());
    }
}
