/*
 * Holds one subtitle's settings: a source path and its pixel size, the video size it was made for,
 * a timeline start and end, a display rectangle with its own width and height, fade-in and
 * fade-out times, and an optional caption animation. Values come in through the five-argument
 * constructor and the range, rectangle and fade setters, and are read back through getters.
 * writeToParcel and the Parcel constructor move every field across a Parcel in one fixed order.
 * The copy constructor takes each field value from another instance.
 */
package com.rd.vecore.models;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.vecore.models.caption.CaptionAnimation;

/**
 * <p>
 * 字幕数据
 */
public class SubtitleObject implements Parcelable {
    private String path;
    private int width;
    private int height;
    private float timelineStart;
    private float timelineEnd;
    /**
     * Null until setShowRectangle is called; it is stored and returned by reference, not copied.
     */
    private RectF showRectF;
    private float fadeInTime = 0.0f;
    private float fadeOutTime = 0.0f;
    private int showWidth;
    private int showHeight;

    /**
     * Stay 0 unless set by the five-argument constructor or read from a Parcel; no setter changes
     * them afterwards.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;

    private CaptionAnimation captionAnimation;

    /**
     * 获取字幕动画
     *
     * @return CaptionAnimation
     */
    public CaptionAnimation getCaptionAnimation() {
        return captionAnimation;
    }

    /**
     * 设置字幕动画
     */
    public void setCaptionAnimation(CaptionAnimation captionAnimation) {
        this.captionAnimation = captionAnimation;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding, removing or
     * reordering a field in one method without the other shifts every later value. Null rectangle
     * and caption animation values written by writeParcelable come back as null.
     */
    protected SubtitleObject(Parcel in) {
        path = in.readString();
        width = in.readInt();
        height = in.readInt();
        timelineStart = in.readFloat();
        timelineEnd = in.readFloat();
        showRectF = in.readParcelable(RectF.class.getClassLoader());
        fadeInTime = in.readFloat();
        fadeOutTime = in.readFloat();
        showWidth = in.readInt();
        showHeight = in.readInt();
        videoWidth = in.readInt();
        videoHeight = in.readInt();
        captionAnimation = in.readParcelable(CaptionAnimation.class.getClassLoader());
    }

    /**
     * 复制构造
     */
    public SubtitleObject(SubtitleObject subtitleObject) {
        path = subtitleObject.getPath();
        width = subtitleObject.getWidth();
        height = subtitleObject.getHeight();
        timelineStart = subtitleObject.getTimelineStart();
        timelineEnd = subtitleObject.getTimelineEnd();
        // Copies the reference, so both objects share one RectF and editing it through either one
        // changes the other; the caption animation below is shared the same way.
        showRectF = subtitleObject.getShowRectF();
        fadeInTime = subtitleObject.getFadeInTime();
        fadeOutTime = subtitleObject.getFadeOutTime();
        showWidth = subtitleObject.getShowWidth();
        showHeight = subtitleObject.getShowHeight();
        videoWidth = subtitleObject.getVideoWidth();
        videoHeight = subtitleObject.getVideoHeight();
        captionAnimation = subtitleObject.getCaptionAnimation();
    }

    /**
     * Leaves the timeline range and fade times at 0, and the display rectangle and caption
     * animation null, until their setters are called.
     */
    public SubtitleObject(String path, int width, int height, int videoWidth, int videoHeight) {
        this.path = path;
        this.width = width;
        this.height = height;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * Sets the timeline range for the subtitle.
     */
    public void setTimelineRange(float timelineStart, float timelineEnd) {
        // Stored as given; nothing checks that the start lies before the end.
        this.timelineStart = timelineStart;
        this.timelineEnd = timelineEnd;
    }

    public void setShowRectangle(RectF rectF, int showWidth, int showHeight) {
        showRectF = rectF;
        this.showWidth = showWidth;
        this.showHeight = showHeight;
    }

    public void setFadeInOut(float fadeInTime, float fadeOutTime) {
        this.fadeInTime = fadeInTime;
        this.fadeOutTime = fadeOutTime;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getTimelineStart() {
        return timelineStart;
    }

    public float getTimelineEnd() {
        return timelineEnd;
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    public float getFadeInTime() {
        return fadeInTime;
    }

    public float getFadeOutTime() {
        return fadeOutTime;
    }

    public int getShowWidth() {
        return showWidth;
    }

    public int getShowHeight() {
        return showHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must stay the read order of the Parcel constructor.
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloat(timelineStart);
        dest.writeFloat(timelineEnd);
        dest.writeParcelable(showRectF, flags);
        dest.writeFloat(fadeInTime);
        dest.writeFloat(fadeOutTime);
        dest.writeInt(showWidth);
        dest.writeInt(showHeight);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeParcelable(captionAnimation, flags);
    }

    public static final Creator<SubtitleObject> CREATOR = new Creator<SubtitleObject>() {
        @Override
        public SubtitleObject createFromParcel(Parcel in) {
            return new SubtitleObject(in);
        }

        @Override
        public SubtitleObject[] newArray(int size) {
            return new SubtitleObject[size];
        }
    };
}
