/*
 * Keeps the caption's values as plain fields: the setters store what they are given with no
 * checks, and the getters return it. The Parcel constructor reads the fields in the same order
 * that writeToParcel writes them, and the three flags travel as one boolean array, so a field
 * added to one method must go at the same place in the other. The copy constructor shares the two
 * CaptionAnimation objects with the source instead of copying them.
 */
package com.rd.vecore.models.caption;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the video kit's closed core (not served by any registry): a caption of the virtual
 * video. It has no renderer; it keeps the text, style, timeline (seconds), scale, rotation, animations
 * and the size of the view it is shown in.
 */
public class CaptionObject implements Parcelable {
    private String text, fontPath;
    private int textColor, textColorAlpha = 255, strokeAlpha = 255, shadowColor, parentWidth, parentHeight;
    private float strokeWidth, scale = 1f, rotate, timelineStart, timelineEnd;
    private boolean bold, italic, shadow;
    private CaptionAnimation imageAnim, textAnim;

    public CaptionObject() {
    }

    public CaptionObject(CaptionObject o) {
        text = o.text;
        fontPath = o.fontPath;
        textColor = o.textColor;
        textColorAlpha = o.textColorAlpha;
        strokeAlpha = o.strokeAlpha;
        shadowColor = o.shadowColor;
        parentWidth = o.parentWidth;
        parentHeight = o.parentHeight;
        strokeWidth = o.strokeWidth;
        scale = o.scale;
        rotate = o.rotate;
        timelineStart = o.timelineStart;
        timelineEnd = o.timelineEnd;
        bold = o.bold;
        italic = o.italic;
        shadow = o.shadow;
        imageAnim = o.imageAnim;
        textAnim = o.textAnim;
    }

    protected CaptionObject(Parcel in) {
        text = in.readString();
        fontPath = in.readString();
        textColor = in.readInt();
        textColorAlpha = in.readInt();
        strokeAlpha = in.readInt();
        shadowColor = in.readInt();
        parentWidth = in.readInt();
        parentHeight = in.readInt();
        strokeWidth = in.readFloat();
        scale = in.readFloat();
        rotate = in.readFloat();
        timelineStart = in.readFloat();
        timelineEnd = in.readFloat();
        boolean[] b = new boolean[3];
        in.readBooleanArray(b);
        bold = b[0];
        italic = b[1];
        shadow = b[2];
        imageAnim = in.readParcelable(CaptionAnimation.class.getClassLoader());
        textAnim = in.readParcelable(CaptionAnimation.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(fontPath);
        dest.writeInt(textColor);
        dest.writeInt(textColorAlpha);
        dest.writeInt(strokeAlpha);
        dest.writeInt(shadowColor);
        dest.writeInt(parentWidth);
        dest.writeInt(parentHeight);
        dest.writeFloat(strokeWidth);
        dest.writeFloat(scale);
        dest.writeFloat(rotate);
        dest.writeFloat(timelineStart);
        dest.writeFloat(timelineEnd);
        dest.writeBooleanArray(new boolean[]{bold, italic, shadow});
        dest.writeParcelable(imageAnim, flags);
        dest.writeParcelable(textAnim, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CaptionObject> CREATOR = new Creator<CaptionObject>() {
        @Override
        public CaptionObject createFromParcel(Parcel in) {
            return new CaptionObject(in);
        }

        @Override
        public CaptionObject[] newArray(int size) {
            return new CaptionObject[size];
        }
    };

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextColorAlpha(int alpha) {
        textColorAlpha = alpha;
    }

    public void setTextStrokeAlpha(int alpha) {
        strokeAlpha = alpha;
    }

    public void setTextStrokeWidth(float width) {
        strokeWidth = width;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public String getFontFilePath() {
        return fontPath;
    }

    public void setFontByFilePath(String path) {
        fontPath = path;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void rotateCaption(float angle) {
        rotate = angle;
    }

    public float getRotateCaption() {
        return rotate;
    }

    public void setTimelineRange(float start, float end) {
        timelineStart = start;
        timelineEnd = end;
    }

    public float getTimelineStart() {
        return timelineStart;
    }

    public float getTimelineEnd() {
        return timelineEnd;
    }

    public void setImageAnim(CaptionAnimation anim) {
        imageAnim = anim;
    }

    public void setTextAnim(CaptionAnimation anim) {
        textAnim = anim;
    }

    public void setParentSize(int width, int height) {
        parentWidth = width;
        parentHeight = height;
    }
}
