/*
 * Runs the voice-over screen of the video editor: the user holds a button to record narration over
 * the playing video, and the takes are shown as segments on a scrollable timeline. The user can
 * also delete a take, set a take's volume, audition the result or undo the edits. onAttach gets
 * the host EditorCallback. onCreate registers a playback listener that moves the timeline and
 * extends the active take. onCreateView builds the views; the timeline is built once the duration
 * is known, either there or later from onPlayerPrepared. Edits go to a working list copied from
 * EditorHolder, with a second copy kept as the baseline, and saveClips or resetClips write a list
 * back to EditorHolder. setupVolume must run before any selection or recording, because those
 * paths use the volume views it assigns.
 */
package com.rd.veuisdk.new_;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.lib.utils.CoreUtils;
import com.rd.vecore.Music;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.utils.AudioRecorder;
import com.rd.veuisdk.EditorCallback;
import com.rd.veuisdk.EditorHolder;
import com.rd.veuisdk.R;
import com.rd.veuisdk.utils.FileNameUtils;
import com.rd.veuisdk.utils.MessageHelper;
import com.rd.veuisdk.utils.RecordPermissionUtils;
import com.rd.veuisdk.utils.TimeFormatter;
import com.rd.veuisdk.utils.ToastHelper;
import com.rd.veuisdk.ui.ThumbNailLine;
import com.rd.veuisdk.ui.ThumbNailLineListener;
import com.rd.veuisdk.ui.TimeSegment;
import com.rd.veuisdk.ui.VerticalSeekBar;
import com.rd.veuisdk.videoeditor.widgets.TimeLineScrollListener;
import com.rd.veuisdk.videoeditor.widgets.TimeLineTouchListener;
import com.rd.veuisdk.videoeditor.widgets.TimelineHorizontalScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 配乐管理的fragment
 */
public class AudioFragment extends BaseFragment {
    /**
     * 录音实例
     */
    private AudioRecorder audioRecorder = null;
    /**
     * 录音文件
     */
    private File recordFile = null;
    /***
     * 视频总时长
     */
    private int totalDuration = 0;
    /**
     * Host activity, cast in onAttach; every seek, play, pause, duration query and audio reload
     * goes through it.
     */
    private EditorCallback callback;
    private View contentView;
    private ImageView recordButton;
    private TextView recordLabel;
    /**
     * 是否正在录音中
     */
    private boolean recording = false;
    /**
     * 录音时开始的时间位置
     */
    private int recordStartPos = 0;
    /**
     * Static, so the counter is shared by all instances and keeps its value after this fragment is
     * gone; it is incremented before each take and serves as both the timeline item id and the
     * AudioClip id.
     */
    private static int recordIndex = -1;
    /**
     * The take being recorded, or the clip last picked through onItemSelected; addClip appends it
     * to clips when a take finishes.
     */
    private AudioClip pendingClip = null;
    /**
     * Holds a clip id, not a list position, or -1 for no selection; findClipIndex converts the id
     * to a position.
     */
    private int selectedIndex = -1;
    /**
     * Returned by thumbnailLine.setDuration: [0] is the timeline width in pixels used by every
     * time/pixel conversion, [1] its height; null until setupTimeline has run.
     */
    private int[] thumbSize = null;
    private ArrayList<AudioClip> clips = new ArrayList<>();
    /**
     * Baseline taken in reloadClips; hasChanges compares against it, and revertClips and
     * resetClips restore from it.
     */
    private ArrayList<AudioClip> originalClips = new ArrayList<>();
    /**
     * Set from outside through setVolumeVisible; updateRecordUi shows the volume panel in delete
     * mode only when this is true.
     */
    private boolean volumeVisible = false;
    private LinearLayout volumeContainer;
    private VerticalSeekBar volumeSeekBar;
    /**
     * Chosen in onCreate and decides which views initViews looks up: tipText and currentTimeText
     * exist only in portrait, and landscapeTimeText only in landscape.
     */
    private boolean landscape;
    private TextView currentTimeText;
    private TextView landscapeTimeText;
    /**
     * Makes sure setupTimeline runs once per view, whichever of onCreateView or onPlayerPrepared
     * first sees a usable duration.
     */
    private boolean timelineReady = false;
    private TextView tipText;
    /**
     * 播放状态变化
     **/
    private ImageView playStateIcon;
    private TextView resetButton;
    private TextView auditionButton;
    private LinearLayout audioContainer;
    private TimelineHorizontalScrollView scrollView;
    private ThumbNailLine thumbnailLine;
    private EditorCallback.PlaybackListener playbackListener;
    /**
     * Pixel size of the play-state button, subtracted from the timeline side padding in
     * setupTimeline.
     */
    private int playStateSize = 0;
    /**
     * 音频行的选中回调
     **/
    private ThumbNailLineListener thumbListener = new ThumbNailLineListener() {
        @Override
        public void onItemSelected(boolean selected, int id) {
            // Selection is ignored during a take so that pendingClip, which holds the take, is not
            // replaced.
            if (!recording) {
                selectedIndex = id;
                //获取当前选中片段信息
                try {
                    // For an id that is not in clips, findClipIndex gives -1 and get throws; the
                    // exception is printed and this lookup is skipped.
                    pendingClip = clips.get(findClipIndex(selectedIndex));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (null != pendingClip) {
                    // The volume slider takes the selected clip's own factor.
                    volumeSeekBar.updateProgress(pendingClip.getFactor());
                    if (null != thumbnailLine) {
                        thumbnailLine.selectItem(selectedIndex);
                    }
                    // false puts the record button into delete mode for the selected clip.
                    updateRecordUi(false);
                } else {
                    selectedIndex = -1;
                }
            }

        }

        @Override
        public void onUpdate() {


        }

        @Override
        public void onItemChanged(int action_type, int clip_id, int time) {

        }
    };
    /**
     * 时间轴滚动
     **/
    private TimeLineScrollListener scrollListener = new TimeLineScrollListener() {
        int lastX = 0;

        @Override
        public void onScrollBegin(View view, int scrollX, int scrollY, boolean byUser) {
            lastX = scrollView.getScrollX();
            // Only scrolls not made by the user seek the player here, and never during a take,
            // when playback itself drives the scroll; user drags seek through the touch listener
            // set in setupTimeline.
            if (!byUser && callback != null) {
                if (!recording) callback.seekTo(pixelToTime(scrollX));
            }
            if (null != thumbnailLine) {
                thumbnailLine.updateScroll(lastX);
            }

            refreshTimeDisplay();
        }

        @Override
        public void onScrollProgress(View view, int scrollX, int scrollY, boolean byUser) {
            lastX = scrollView.getScrollX();

            if (!byUser && callback != null) {
                if (!recording)
                    callback.seekTo(pixelToTime(scrollX));
            }
            if (null != thumbnailLine)
                thumbnailLine.updateScroll(lastX);

            refreshTimeDisplay();
        }

        @Override
        public void onScrollEnd(View view, int scrollX, int scrollY, boolean byUser) {
            // While recording the line is not moved here; onPositionChanged keeps it in step with
            // the take instead.
            if (thumbnailLine != null && !recording) {
                thumbnailLine.updateScroll(scrollView.getScrollX());
            }
            refreshTimeDisplay();
        }
    };
    private AudioManager mAudioManager;
    private boolean muted;
    private boolean usingClips = false;
    private ArrayList<Music> musicList = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorCallback; any other activity makes this cast
        // throw ClassCastException.
        callback = (EditorCallback) context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getString(R.string.audio);
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        } else {
            landscape = false;
        }

        // Used by setupTimeline to pad the timeline next to the play-state button.
        playStateSize = getResources().getDimensionPixelSize(R.dimen.add_sub_play_state_size);

        playbackListener = new EditorCallback.PlaybackListener() {

            @Override
            public void onPositionChanged(int curentTime, int totalDuration) {

                // Once playback enters the reserved tail, as set by getEndReservedTime, an active
                // take is stopped at the current time.
                if (curentTime > totalDuration - EditorHolder.getInstance().getEndReservedTime() && recording) {
                    stopRecording(curentTime);
                }
                scrollToTime(curentTime);
                if (recording && null != thumbnailLine) {
                    // Stretches the active take's timeline item from its start to the current
                    // playback time, so the segment grows while recording.
                    thumbnailLine.updateItem(recordIndex, recordStartPos, curentTime);
                }
                if (landscape) {
                    landscapeTimeText.setText(TimeFormatter.formatShortTime(curentTime));
                } else {
                    currentTimeText.setText(TimeFormatter.formatTime(curentTime, true, true));
                }
            }

            @Override
            public void onPlayerCompletion() {
                // If playback reaches the end during a take, the item is extended to the full
                // duration and the take is closed there.
                if (recording) {
                    if (null != thumbnailLine) {
                        thumbnailLine.updateItem(recordIndex, recordStartPos, totalDuration);
                    }
                    stopRecording(totalDuration);
                }
                playStateIcon.setImageResource(R.drawable.edit_music_play);
            }

            @Override
            public void onPlayerPrepared() {
                // The duration may only be usable once the player is prepared; refreshTimeline
                // builds the timeline then, unless that is already done.
                refreshTimeline();
            }
        };
        callback.addPlaybackListener(playbackListener);
        // Read here as well as in refreshTimeline, because the record button's range checks use
        // totalDuration.
        totalDuration = callback.getDuration();
    }


    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_video_edit_audio, null);
        initViews(rootView);

        // Cleared so that each newly inflated view gets its own timeline setup.
        timelineReady = false;
        refreshTimeline();
        return rootView;
    }

    private void refreshTimeline() {
        totalDuration = callback.getDuration();
        // A duration of 1 ms or less counts as not yet known, and setup then waits for
        // onPlayerPrepared.
        if (totalDuration > 1 && !timelineReady) {
            timelineReady = true;
            setupTimeline();
        }
    }

    private void updateEmptyState() {
        // Audition and reset are hidden while there are no clips to play or remove.
        if (0 == clips.size()) {
            auditionButton.setVisibility(View.INVISIBLE);
            resetButton.setVisibility(View.INVISIBLE);
        } else {
            auditionButton.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.VISIBLE);
        }
    }

    private void initViews(View view) {
        if (landscape) {//横屏
            contentView = view;
            resetButton = (TextView) contentView.findViewById(R.id.tv_audio_reset);
            auditionButton = (TextView) contentView.findViewById(R.id.tv_audio_audition);
            recordButton = (ImageView) contentView.findViewById(R.id.iv_audio_record);
            recordLabel = (TextView) contentView.findViewById(R.id.tv_audio_record);
            landscapeTimeText = (TextView) contentView.findViewById(R.id.tv_audio_current_time);
            if (null != landscapeTimeText) {
                landscapeTimeText.setVisibility(View.VISIBLE);
            }
        } else {

            tipText = (TextView) view.findViewById(R.id.tv_audio_tip);
            resetButton = (TextView) view.findViewById(R.id.tv_audio_reset);
            auditionButton = (TextView) view.findViewById(R.id.tv_audio_audition);
            recordButton = (ImageView) view.findViewById(R.id.iv_audio_record);
            recordLabel = (TextView) view.findViewById(R.id.tv_audio_record);
            currentTimeText = (TextView) view.findViewById(R.id.tv_audio_current_time);
            currentTimeText.setText("00:00.0");
            // The tip is placed after a 200 ms delay so that it and the record button have been
            // measured; it is centred across the screen, with its bottom 5 dp above the button, in
            // coordinates relative to rootView.
            if (RecordPermissionUtils.needCheck()) {
                recordButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tipText.setVisibility(View.VISIBLE);
                        int[] buttonLocation = new int[2];
                        int[] rootLocation = new int[2];
                        recordButton.getLocationOnScreen(buttonLocation);
                        rootView.getLocationOnScreen(rootLocation);
                        DisplayMetrics dm = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int screenWidth = dm.widthPixels;
                        // Example: on a 1080 px wide screen with a 400 px wide tip, left is 540 -
                        // 200 = 340.
                        int left = screenWidth / 2 - tipText.getMeasuredWidth() / 2;
                        int top;
                        // dm.density turns 5 dp into pixels, for example 15 px at density 3.
                        top = (int) (buttonLocation[1] - rootLocation[1] - tipText.getMeasuredHeight() - 5 * dm.density);
                        ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(tipText.getLayoutParams());
                        mlp.setMargins(left, top, mlp.width + left, mlp.height + top);
                        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(mlp);
                        tipText.setLayoutParams(rlp);
                    }
                }, 200);
            } else {
                tipText.setVisibility(View.INVISIBLE);
            }
        }
        playStateIcon = (ImageView) view.findViewById(R.id.ivPlayerState);
        playStateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callback) {
                    if (callback.isPlaying())
                        stopPlayback();
                    else
                        startPlayback();
                }
            }
        });
        // Clears the timeline, the working list and musicList, then reloads the player's audio and
        // returns to 0; EditorHolder is not written here.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != musicList) {
                    musicList.clear();
                }
                if (null != thumbnailLine) {
                    thumbnailLine.clearAll();
                }
                clips.clear();
                callback.reloadAudio(true);
                callback.seekTo(0);
                playStateIcon.setImageResource(R.drawable.edit_music_play);

                scrollToTime(0);
                updateEmptyState();
            }
        });
        // Writes the working list to EditorHolder, where saveClips also seeks to 0, so the
        // audition plays from the start.
        auditionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveClips();
                startPlayback();
            }
        });

        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean ret = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // On API 23+ with checking on, RECORD_AUDIO is requested if not granted;
                        // the request is asynchronous and this press still goes on to the
                        // recording logic below.
                        if (Build.VERSION.SDK_INT >= 23 && RecordPermissionUtils.needCheck()) {//录音权限判断
                            int per = getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO);
                            List<String> permissionList = new ArrayList<>();
                            if (per != PackageManager.PERMISSION_GRANTED) {
                                permissionList.add(Manifest.permission.RECORD_AUDIO);
                            }
                            if (!permissionList.isEmpty()) {
                                requestPermissions(permissionList.toArray(new String[permissionList.size()]), 1);
                            }
                        }

                        int curentime = callback.getCurrentPosition();
                        //点击位置是否在已添加的音乐中，若是则删除已有
                        if (isInClip(curentime, true)) {
                            deleteSelectedClip();
                        } else {//否则开始录音
                            int headTimeRange = EditorHolder.getInstance().getHeadReservedTime();//刚开始位置预留
                            if (curentime < headTimeRange) {//开始位置
                                showToast(getString(R.string.addaudio_video_head_failed));
                                break;
                            }
                            int enTimeRange = EditorHolder.getInstance().getEndReservedTime();//结束位置预留
                            if (curentime > totalDuration - enTimeRange) {
                                showToast(getString(R.string.addaudio_video_end_failed));
                                break;
                            }
                            // Example: total 20000, head 1000, end 1000 gives recordableLength
                            // 18000, twentieth 900, range min(900, 500) = 500 and restLength
                            // 17500, so presses after 18500 ms are refused, leaving at least 500
                            // ms before the tail.
                            int defaultTime = 500;
                            int recordableLength = totalDuration - headTimeRange - enTimeRange;
                            int twentieth = recordableLength / 20;
                            // For short videos the margin shrinks: total 6000 with 1000 ms
                            // reserves gives 4000 / 20 = 200 ms instead of 500.
                            int range = Math.min(twentieth, defaultTime);
                            int restLength = recordableLength - range;
                            if (curentime > headTimeRange + restLength) {//确保一定长度
                                showToast(getString(R.string.addaudio_video_between_failed));
                                break;
                            }
                            if (!isInClip(curentime, true)) {
                                startRecording();
                                // Returning true for ACTION_DOWN is what makes Android deliver the
                                // matching ACTION_UP or ACTION_CANCEL to this listener.
                                ret = true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Releasing the button ends the take at the current playback position;
                        // startRecording sets selectedIndex to -1, which this check expects.
                        if (selectedIndex == -1 && recording) {
                            stopRecording(callback.getCurrentPosition());
                            ret = true;
                        }
                        break;
                }
                return ret;
            }
        });

        scrollView = (TimelineHorizontalScrollView) view.findViewById(R.id.audio_horizontal_scrollview);
        scrollView.setCanTouch(true);
        scrollView.setScrollListener(scrollListener);

        audioContainer = (LinearLayout) view.findViewById(R.id.audio_subtitleline_media);

        thumbnailLine = (ThumbNailLine) view.findViewById(R.id.audio_subline_view);
        thumbnailLine.setListener(thumbListener);
        // Segments are only created by recording and removed by deleting; they cannot be dragged.
        thumbnailLine.setDragEnabled(false);
        thumbnailLine.setAudioMode(true);
    }

    /**
     * Removes the selected clip from the timeline and the working list, reloads the audio, and
     * restores the playing state and position from before the reload.
     */
    private void deleteSelectedClip() {
        if (selectedIndex != -1) {
            thumbnailLine.removeItem(selectedIndex);
            final int clipIndex = findClipIndex(selectedIndex);
            if (clipIndex != -1) clips.remove(clipIndex);
            updateEmptyState();
            selectedIndex = -1;
            // Position and play state are read before reloadAudio so that they can be restored
            // after it.
            final int cur = callback.getCurrentPosition();
            final boolean playing = callback.isPlaying();
            callback.reloadAudio(true);
            if (playing) startPlayback();
            callback.seekTo(cur);

            // With no selection left, the button goes back to record mode.
            updateRecordUi(true);
        }
    }

    private void startPlayback() {
        callback.start();
        playStateIcon.setImageResource(R.drawable.edit_music_pause);
    }

    private void stopPlayback() {
        callback.pause();
        playStateIcon.setImageResource(R.drawable.edit_music_play);
    }

    /**
     * Pads both sides of the timeline so that scrollX 0 maps to time 0 and scrollX thumbSize[0]
     * maps to totalDuration; landscape pads a further 65 dp less.
     */
    private void setupTimeline() {
        //计算出开始和结束位置
        int centerX = 0;
        if (landscape) {
            centerX = CoreUtils.getMetrics().widthPixels / 2;
            scrollView.setSidePadding(centerX - playStateSize - CoreUtils.dpToPixel(65));
        } else {
            centerX = CoreUtils.getMetrics().widthPixels / 2;
            scrollView.setSidePadding(centerX - playStateSize);
        }

        // Gives the line its total duration and receives back the pixel size that every later
        // time/pixel conversion relies on.
        thumbSize = thumbnailLine.setDuration(totalDuration, scrollView.getSidePadding());
        scrollView.setLineWidth(thumbSize[0]);
        scrollView.setDuration(totalDuration);//设置可滚动区域
        //设置音频裁剪时间轴滚动区域

        scrollView.setTouchListener(new TimeLineTouchListener() {
            boolean wasPlaying = false;
            @Override
            public void onTouchMove() {
                int scrollX = scrollView.getScrollX();
                thumbnailLine.updateScroll(scrollX);
                callback.seekTo(pixelToTime(scrollX));
                refreshTimeDisplay();
            }

            @Override
            public void onTouchUp() {
                int scrollX = scrollView.getScrollX();
                thumbnailLine.updateScroll(scrollX);
                callback.seekTo(pixelToTime(scrollX));
                refreshTimeDisplay();
                if (wasPlaying) {
                    wasPlaying = false;
                }
                scrollView.stopScroll();
            }

            @Override
            public void onTouchDown() {
                wasPlaying = callback.isPlaying();
                stopPlayback();
                callback.seekTo(pixelToTime(scrollView.getScrollX()));
            }
        });

        //调整音频行的大小
        LinearLayout.LayoutParams thumbnailLineLayoutParams = new LinearLayout.LayoutParams(
                thumbSize[0] + (thumbnailLine.getEdgeWidth() * 2), thumbSize[1]);
        // The line is widened by two edge widths and shifted left by one, so edges drawn past time
        // 0 and the end still fit; the right margin of centerX leaves room to scroll the end to
        // the centre.
        thumbnailLineLayoutParams.setMargins(scrollView.getSidePadding() - thumbnailLine.getEdgeWidth(), 0, centerX - thumbnailLine.getEdgeWidth(), 0);
        thumbnailLine.setLayoutParams(thumbnailLineLayoutParams);

        // The container spans the line plus both margins so the scroll view can cover the whole
        // range.
        FrameLayout.LayoutParams subLineParams = new FrameLayout.LayoutParams(
                thumbnailLineLayoutParams.width + thumbnailLineLayoutParams.leftMargin
                        + thumbnailLineLayoutParams.rightMargin,
                thumbnailLineLayoutParams.height);
        subLineParams.setMargins(0, 0, 0, 0);
        audioContainer.setLayoutParams(subLineParams);

        thumbnailLine.setScreenWidth(centerX + scrollView.getSidePadding());
        thumbnailLine.updateScroll(scrollView.getScrollX());
        thumbnailLine.setCanDraw(true);
        // Copies the clips from EditorHolder into clips and originalClips before they are turned
        // into TimeSegments for the line.
        reloadClips();
        updateEmptyState();
        ArrayList<TimeSegment> list = new ArrayList<>();
        for (int i = 0, size = clips.size(); i < size; i++) {
            AudioClip clip = clips.get(i);
            list.add(new TimeSegment(clip.getStart(), clip.getEnd(), clip.getId()));
        }
        thumbnailLine.prepareData(list);
        // After 150 ms the player and timeline move to 30 ms when clips exist, or to 0 otherwise.
        thumbnailLine.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != callback) {
                    if (clips.size() > 0) {
                        callback.seekTo(30);
                        scrollToTime(30);
                    } else {
                        callback.seekTo(0);
                        scrollToTime(0);
                    }
                }
            }
        }, 150);
        thumbnailLine.setVirtualVideo(callback.getEditorVideo());
        thumbnailLine.updateScroll(scrollView.getScrollX());
    }

    /**
     * true shows the record icon and press label and hides the volume panel; false is delete mode
     * for a clip under the playhead. Both paths use volumeContainer, which must already be set
     * through setupVolume.
     */
    private void updateRecordUi(boolean recordMode) {
        if (recordMode) {
            if (!landscape) tipText.setText(R.string.audio_tip);
            recordButton.setImageResource(R.drawable.audio_record_record);
            volumeContainer.setVisibility(View.INVISIBLE);
            recordLabel.setText(R.string.audio_press);
        } else {
            if (!landscape) tipText.setText(R.string.audio_remove_tip);
            recordLabel.setText(R.string.del);
            recordButton.setImageResource(R.drawable.audio_record_delete);
            if (volumeVisible) {
                volumeContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With isOnlyCur true, a selection whose clip still exists is a hit whatever the time.
     * Otherwise the selection is cleared and clips are scanned from last to first, so the latest
     * clip wins where clips overlap. A hit is selected through thumbListener, which also updates
     * pendingClip and the slider. Bounds are inclusive: a 1000–3000 clip matches at both 1000 and
     * 3000.
     */
    private boolean isInClip(int curent_time, boolean isOnlyCur) {
        if (clips.size() > 0) {
            if (selectedIndex >= 0 && isOnlyCur) {
                if (findClipIndex(selectedIndex) != -1) {
                    return true;
                }
            }
            selectedIndex = -1;
            thumbnailLine.clearSelection();
            for (int i = clips.size() - 1; i >= 0; i--) {
                AudioClip clip = clips.get(i);
                if (clip != null && (curent_time >= clip.getStart()) && (curent_time <= clip.getEnd())) {
                    if (null != thumbListener)
                        thumbListener.onItemSelected(true, clip.getId());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 刷新时间
     */
    protected void refreshTimeDisplay() {
        if (null != callback) {
            if (landscape) {
                landscapeTimeText.setText(TimeFormatter.formatShortTime(callback.getCurrentPosition()));
            } else {
                currentTimeText.setText(TimeFormatter.formatTime(callback.getCurrentPosition(), true, true));
            }
            // Skipped during a take, because isInClip would change the selection and the button
            // mode.
            if (!recording) {
                boolean includes = isInClip(callback.getCurrentPosition(), false);
                if (includes) {
                    updateRecordUi(false);
                } else {
                    updateRecordUi(true);
                }
            }
        }
    }

    private int pixelToTime(int scrollX) {
        // The product is computed as long to avoid int overflow: 4000 px × 600000 ms is 2.4e9.
        // Example: width 3000, duration 60000, scrollX 750 gives 15000 ms. thumbSize must already
        // be set.
        return (int) ((long) scrollX * totalDuration / thumbSize[0]);
    }

    private void scrollToTime(int time) {
        scrollPixels(timeToPixel(time));
    }

    private void scrollPixels(int x) {
        scrollView.scrollToX(x, true);
    }

    private int timeToPixel(long time) {
        // Inverse of pixelToTime; the long parameter keeps the product in long. With the same
        // numbers, 15000 ms gives 750 px.
        return (int) ((thumbSize[0]) * time / totalDuration);
    }

    @Override
    public void onResume() {
        super.onResume();
        // While the view is active, getMusicList reads from the working list.
        usingClips = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        volumeVisible = false;
        if (null != volumeContainer) {
            volumeContainer.setVisibility(View.GONE);
        }
        // Once the view is gone, getMusicList falls back to the clips stored in EditorHolder.
        usingClips = false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregistered so the host stops calling into a destroyed fragment.
        if (null != callback && null != playbackListener) {
            callback.removePlaybackListener(playbackListener);
            playbackListener = null;
        }
        if (null != thumbnailLine) {
            thumbnailLine.recycle(false);
        }
        super.onDestroy();
    }


    /**
     * 获取音乐列表
     */
    public List<Music> getMusicList() {
        // Returns the same musicList instance each time, refilled from the working list or from
        // EditorHolder according to usingClips.
        if (usingClips) {
            fillMusicList(clips);
        } else {
            fillMusicList(EditorHolder.getInstance().getAudioClips());
        }
        return musicList;
    }

    /**
     * 保存配乐
     */
    public void saveClips() {

        // The new list holds the same clip objects as clips, so only later adds and removals are
        // kept apart, not later changes to a clip.
        ArrayList<AudioClip> tmpClips = new ArrayList<>();
        tmpClips.addAll(clips);
        EditorHolder.getInstance().setAudioClips(tmpClips);
        callback.reloadAudio(false);
        callback.seekTo(0);
    }

    /**
     * 重载所有的音频片段
     */
    private void reloadClips() {
        // Each stored clip is copied twice through the copy constructor, so edits to clips do not
        // touch the baseline in originalClips.
        originalClips.clear();
        clips.clear();
        //重新设置，增加深拷贝以防止操作失败保留之前操作的所有数据
        ArrayList<AudioClip> clips = EditorHolder.getInstance().getAudioClips();
        for (int i = 0, size = clips.size(); i < size; i++) {
            AudioClip clip = clips.get(i);
            this.clips.add(new AudioClip(clip));
            originalClips.add(new AudioClip(clip));
        }
    }

    /**
     * Null entries are skipped; each remaining clip is turned into a Music through toMusic.
     */
    private void fillMusicList(ArrayList<AudioClip> clips) {
        if (null != musicList) {
            musicList.clear();
            for (int i = 0, size = clips.size(); i < size; i++) {
                AudioClip clip = clips.get(i);
                if (null != clip) {
                    musicList.add(clip.toMusic());
                }
            }
        }
    }

    private void showToast(String str) {
        ToastHelper.show(getActivity(), str);
    }

    /**
     * 创建录音实例
     */
    private void createRecorder() {
        // Each take records to a new temp file; recordFile is later measured, kept in the clip or
        // deleted.
        recordFile = new File(FileNameUtils.getTempFilePath("recording", "mp3"));
        audioRecorder = new AudioRecorder(recordFile);
    }

    /**
     * 开始录音
     */
    private void startRecording() {
        // User scrolling is disabled during a take and re-enabled in finishRecording, or below
        // when the recorder fails to start.
        scrollView.setEnableScroll(false);
        // Lines the player up with the timeline position under the playhead before recording
        // begins.
        int scrollLeft = scrollView.getScrollX();
        scrollView.scrollTo(scrollLeft, 0);
        callback.seekTo(pixelToTime(scrollLeft));
        // The music stream is muted while recording. finishRecording and discardRecording unmute
        // it, as does a failed start below.
        setMute(true);
        selectedIndex = -1;


        try {
            createRecorder();
            if (null != audioRecorder) {
                // If start throws, the catch below restores scrolling and sound, shows a retry
                // message and returns before any timeline item is made.
                audioRecorder.start();
                recording = true;
            }
        } catch (Exception e) {
            scrollView.setEnableScroll(true);
            setMute(false);
            MessageHelper.show(getActivity(), null, getString(R.string.error_record_audio_retry), 0);
            return;
        }

        // Read after the seek above; a position within 100 ms of the end is set to 0, for example
        // 29950 with a total of 30000.
        recordStartPos = callback.getCurrentPosition();
        if (!callback.isPlaying())
            startPlayback();
        if (Math.abs(recordStartPos - totalDuration) < 100) recordStartPos = 0;
        // Incremented before use, so the first take after the class loads gets id 0.
        recordIndex++;
        pendingClip = new AudioClip(recordIndex, recordFile.getAbsolutePath());
        pendingClip.setStart(recordStartPos);


        // Adds a 10 ms placeholder segment so the take is visible at once; onPositionChanged then
        // stretches it.
        thumbnailLine.addItem(recordStartPos, recordStartPos + 10, "", recordIndex);
    }

    private int findClipIndex(int index) {
        for (int i = 0, size = clips.size(); i < size; i++) {
            AudioClip clip = clips.get(i);
            if (clip.getId() == index)
                return i;
        }
        return -1;
    }

    /**
     * 停止录音
     */
    private void stopRecording(int curent_time) {

        // Hides the tip and pauses the video before finishing the take.
        RecordPermissionUtils.onRecordStopped();
        if (!landscape) tipText.setVisibility(View.INVISIBLE);
        //暂停播放
        stopPlayback();

        finishRecording(curent_time);
    }

    /**
     * Re-enables scrolling and stops the recorder, then measures the file with
     * VirtualVideo.getMediaInfo. A missing file or a result of 0.1 or less drops the take and
     * deletes the file; otherwise addClip closes the segment at curent_time.
     */
    private void finishRecording(int curent_time) {
        scrollView.setEnableScroll(true);
        if (null != audioRecorder) {
            try {
                //结束音频录制
                audioRecorder.stop();
            } catch (Exception e) {

            }
            if (null != recordFile) {
                float time = 0;
                if (recordFile.exists()) {
                    time = VirtualVideo.getMediaInfo(recordFile.getAbsolutePath(), null);
                }
                if (time <= 0.1f) {
                    MessageHelper.show(getActivity(), null, getString(R.string.record_audio_too_short_retry), 0);
                    discardRecording();
                    recordFile.delete();
                } else {
                    addClip(pendingClip, curent_time);
                }
            }

            // Clearing both fields ends the take and lets ACTION_UP and selection work normally
            // again.
            audioRecorder = null;
            recording = false;
        }
        // The music stream is unmuted whether or not a recorder existed.
        setMute(false);
    }

    private void discardRecording() {
        setMute(false);
        thumbnailLine.removeItem(recordIndex);
    }

    /**
     * The clip takes the slider's current volume, and its end is min(totalDuration, currentTime +
     * 25), so 8000 gives 8025 and 29990 with a total of 30000 gives 30000. The player and timeline
     * move to that end.
     */
    private void addClip(AudioClip clip, int currentTime) {
        if (clip != null) {
            clip.setFactor(volumeSeekBar.getProgress());
            clips.add(clip);
            int time = Math.min(totalDuration, currentTime + 25);
            scrollToTime(time);
            callback.seekTo(time);
            clip.setEnd(time);
            thumbnailLine.updateItem(recordIndex, clip.getStart(), clip.getEnd());//录制的
            updateEmptyState();
        }
    }

    /**
     * muted remembers the last state set, so setStreamMute is called only when the state changes;
     * the method is synchronized.
     */
    public synchronized void setMute(boolean mute) {
        if (muted != mute) {
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
            muted = mute;
        }
    }

    /**
     * Writes a copy of the baseline back to EditorHolder and clears the working list and timeline,
     * so later getMusicList calls read from the restored EditorHolder list.
     */
    public void resetClips() {
        usingClips = false;
        EditorHolder.getInstance().setAudioClips(new ArrayList<>(originalClips));
        if (null != thumbnailLine) {
            thumbnailLine.clearAll();
        }
        clips.clear();
        callback.reloadAudio(true);
        selectedIndex = -1;
    }

    public void setVolumeVisible(boolean vis) {
        volumeVisible = vis;
    }

    /**
     * Must be called before any selection or take, since the volume views it assigns are used by
     * onItemSelected, updateRecordUi and addClip; the slider starts at 50.
     */
    public void setupVolume(LinearLayout container) {
        this.volumeContainer = container;
        volumeSeekBar = (VerticalSeekBar) container.findViewById(R.id.vsbAudioFactor);
        volumeSeekBar.updateProgress(50);

        volumeSeekBar.setDragListener(new VerticalSeekBar.DragListener() {

            // The clip is looked up once at drag start, and every drag step sets its factor
            // directly until the drag ends.
            AudioClip clip;

            @Override
            public void onDragEnd() {
                clip = null;
            }

            @Override
            public void onDragStart() {
                int clipIndex = findClipIndex(selectedIndex);
                if (-1 != clipIndex) clip = clips.get(clipIndex);
            }

            @Override
            public void onDrag(int progress) {
                if (selectedIndex == -1 || clip == null) return;
                clip.setFactor(progress);
            }
        });
    }

    /**
     * Fills musicList from the baseline without writing EditorHolder, reloads the audio and plays
     * from 0.
     */
    public void revertClips() {
        usingClips = false;
        fillMusicList(originalClips);
        if (null != callback) {
            callback.reloadAudio(true);
            startPlayback();
            callback.seekTo(0);
        }
    }

    /**
     * Compares sizes first, then each pair by equals in order, so the same clips in a different
     * order also count as a change.
     */
    public boolean hasChanges() {
        int size = clips.size();
        if (size != originalClips.size())
            return true;
        for (int i = 0; i < size; i++) {
            AudioClip clip1 = clips.get(i);
            AudioClip clip2 = originalClips.get(i);
            if (!clip1.equals(clip2))
                return true;
        }
        return false;
    }
}
