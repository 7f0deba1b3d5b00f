/*
 * Builds a VirtualVideo with one scene per path and wraps it in a VideoPlayer. The player is
 * offered to the pages through EditorCallback in milliseconds, while the player itself works in
 * seconds. Pages register PlaybackListeners. The tick runnable, posted by start() and removed by
 * pause(), reports the position every 40 ms while playing and reports completion once playback
 * stops at the end. Switching pages always pauses first. onPlayerPrepared is posted, so it is sent
 * once, after onCreate has returned.
 */
package com.rd.veuisdk;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.rd.vecore.VideoPlayer;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.VisualFilterConfig;
import com.rd.veuisdk.new_.AudioFragment;
import com.rd.veuisdk.new_.FilterFragment;
import com.rd.veuisdk.new_.FilterFragment2;

import java.util.ArrayList;

/**
 * The edit screen: plays the media given in EXTRA_MEDIA (paths, one scene each) and shows the
 * filter row, the filter grid or the voice-over page. The filter chosen last stays in
 * currentFilterId, which the filter grid shows as selected.
 */
public class VideoEditActivity extends FragmentActivity implements EditorCallback {
    public static final String EXTRA_MEDIA = "media";
    /**
     * The value is static, so it outlives this screen and is shared with the filter grid. It
     * starts at 0 and only changeFilter sets it.
     */
    public static int currentFilterId = 0;
    private VideoPlayer player;
    private final ArrayList<PlaybackListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler();
    private Fragment[] pages;
    private AudioFragment audioFragment;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int position = getCurrentPosition(), duration = getDuration();
            // Listeners are iterated over a copy, so one may remove itself from inside its
            // callback.
            for (PlaybackListener l : new ArrayList<>(listeners)) {
                l.onPositionChanged(position, duration);
            }
            // The tick posts itself again only while playing. Once stopped at or past the
            // duration, it pauses and sends completion. A stop before the end just ends the ticks.
            if (player.isPlaying()) {
                handler.postDelayed(this, 40);
            } else if (position >= duration) {
                player.pause();
                for (PlaybackListener l : new ArrayList<>(listeners)) {
                    l.onPlayerCompletion();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are made anew each time.
        super.onCreate(null);
        setContentView(R.layout.kit_video_edit);
        VirtualVideo video = new VirtualVideo();
        // EXTRA_MEDIA must be present, because the loop reads the list without a null check.
        for (String path : getIntent().getStringArrayListExtra(EXTRA_MEDIA)) {
            video.addScene(new Scene().addMedia(new MediaObject(path)));
        }
        player = new VideoPlayer(video);
        audioFragment = new AudioFragment();
        audioFragment.setupVolume((LinearLayout) findViewById(R.id.kit_edit_volume));
        audioFragment.setVolumeVisible(true);
        // The indexes 0..2 match the tab tags. The audio page is also kept in audioFragment for
        // reloadAudio, and the same instances are reused on each switch.
        pages = new Fragment[]{new FilterFragment(), new FilterFragment2(false), audioFragment};
        View.OnClickListener tabs = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab's tag must be the string of its page index ("0", "1" or "2"), or
                // parseInt throws.
                showPage(Integer.parseInt((String) v.getTag()));
            }
        };
        for (int id : new int[]{R.id.kit_edit_tab0, R.id.kit_edit_tab1, R.id.kit_edit_tab2}) {
            findViewById(id).setOnClickListener(tabs);
        }
        showPage(0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PlaybackListener l : new ArrayList<>(listeners)) {
                    l.onPlayerPrepared();
                }
            }
        });
    }

    public void showPage(int index) {
        pause();
        // commitNow applies the replace at once, so the page is attached before showPage returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.kit_edit_page, pages[index]).commitNow();
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    @Override
    public void addPlaybackListener(PlaybackListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removePlaybackListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getDuration() {
        // Seconds are rounded to ms: 12.3456 s gives 12346.
        return Math.round(player.getDuration() * 1000);
    }

    @Override
    public int getCurrentPosition() {
        return Math.round(player.getCurrentPosition() * 1000);
    }

    @Override
    public void seekTo(int ms) {
        // Float division keeps fractions, so 1500 ms becomes 1.5 s.
        player.seekTo(ms / 1000f);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void start() {
        player.start();
        // Removing the tick before posting it means repeated start() calls never run two ticks at
        // once.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    @Override
    public void pause() {
        player.pause();
        handler.removeCallbacks(tick);
    }

    @Override
    public void reloadAudio(boolean reset) {
        // The player's music is replaced with the audio page's current list; reset also pauses and
        // stops the ticks.
        player.setMusic(audioFragment.getMusicList());
        if (reset) {
            pause();
        }
    }

    @Override
    public VirtualVideo getEditorVideo() {
        return player.getVideo();
    }

    @Override
    public void selectFilter(int code) {
        // Unlike changeFilter, this does not record the id in currentFilterId.
        player.setFilter(new VisualFilterConfig(code));
    }

    @Override
    public void changeFilter(int id) {
        currentFilterId = id;
        player.setFilter(new VisualFilterConfig(id));
    }

    @Override
    protected void onDestroy() {
        // Pausing first removes the pending tick, so no tick runs against the player after the
        // screen is gone.
        pause();
        super.onDestroy();
    }
}
