/*
 * Describes one caption for editing. It keeps its own copies of text, colour, font and style
 * values and pushes most of them into a wrapped CaptionObject, which alone holds the timeline
 * range, rotation, scale, shadow colour and font file. Most setters that change the CaptionObject
 * also call markDirty, so callers can poll isDirty and then clearDirty. setBold, setItalic,
 * setShadow and setAnimation do not, nor do plain field setters such as setTextSize. Times pass in
 * and out as milliseconds, converted through TimeUtils.toTime and TimeUtils.secondsToMs. Instances
 * copy through the copy constructor, copy or copyFrom, and travel through a Parcel in a fixed
 * field order.
 */
package com.rd.veuisdk.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rd.vecore.models.SubtitleObject;
import com.rd.vecore.models.caption.CaptionAnimation;
import com.rd.vecore.models.caption.CaptionObject;
import com.rd.veuisdk.template.DefaultValues;
import com.rd.veuisdk.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 字幕集合的原子结构，包含参数调整用到的参数及配置历史用到的参数
 *
 */
public class WordInfo implements Parcelable {

    private final String tag = "wordInfo";
    /**
     * Created by the public constructors and replaced with a fresh copy by copyFrom. The Parcel
     * constructor takes whatever readParcelable returns.
     */
    private CaptionObject captionObject;
    private String id;
    private String label;
    private int textSize = 100; // 文字大小
    private int alpha = 100;
    private double xRatio = 0.5;
    private double yRatio = 0.5;
    private Double opacity = 0.2; // 透明度
    private Double ratio = 0.5; // 倍率
    private int zOrder = 1;
    private int index = -1;
    private int fontIndex = DefaultValues.FONT_INDEX;
    /**
     * setPivot, copyFrom and the copy constructor store the given array itself, so a copy and its
     * source hold the same array. The Parcel constructor fills this default array in place.
     */
    private float[] pivot = new float[]{0.5f, 0.5f};

    private String content;
    private String text;
    private String fontPath;
    private int colorIndex = -1;
    private int textColor;
    private float widthScale = 1.0f;
    private float heightScale = 1.0f;
    private float strokeWidth = 2f;// 描边
    private boolean bold = false;// 加粗
    private boolean italic = false;// 倾斜
    private boolean shadow = false;// 阴影
    private CaptionAnimation animation;
    private int animationIndex;
    private List<PointF> points;


    /**
     * Copies subtitles, the CaptionObject and, when present, the animation into new objects, but
     * shares pivot and the PointF instances. captionObject must be assigned before setScale,
     * because the field has no initializer and setScale writes through it. subtitles is usable
     * here although declared at the end of the class, since field initializers run before this
     * body. setFontIndex and setScale mark dirty, but dirty is then overwritten, so the copy ends
     * with copy.isDirty().
     */
    public WordInfo(WordInfo copy) {
        textSize = copy.textSize;
        alpha = copy.alpha;
        xRatio = copy.xRatio;
        yRatio = copy.yRatio;
        opacity = copy.opacity;
        ratio = copy.ratio;
        zOrder = copy.zOrder;
        id = copy.id;
        label = copy.label;
        index = copy.index;
        pivot = copy.pivot;
        setFontIndex(copy.getFontIndex());
        ArrayList<SubtitleObject> list = copy.getSubtitles();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            subtitles.add(new SubtitleObject(list.get(i)));
        }
        captionObject = new CaptionObject(copy.getCaptionObject());
        setScale(copy.getScale());
        text = copy.getText();
        content = copy.getContent();
        fontPath = copy.getFontPath();
        colorIndex = copy.getColorIndex();
        textColor = copy.getTextColor();
        widthScale = copy.getWidthScale();
        heightScale = copy.getHeightScale();
        strokeWidth = copy.getStrokeWidth();
        bold = copy.isBold();
        italic = copy.isItalic();
        shadow = copy.isShadow();
        dirty = copy.isDirty();
        if (copy.animation != null) {
            animation = new CaptionAnimation(copy.animation);
        }
        setPoints(copy.points);
        animationIndex = copy.animationIndex;
    }

    public CaptionObject getCaptionObject() {
        return captionObject;
    }

    /**
     * Copies the PointF references into this object's own list, not the points themselves. A null
     * argument leaves an empty list. Passing this object's own list clears it before the loop, so
     * it ends empty.
     */
    public void setPoints(List<PointF> points) {
        if (this.points == null)
            this.points = new ArrayList<>();
        else
            this.points.clear();
        if (points != null) {
            for (PointF point : points)
                this.points.add(point);
        }
    }

    /**
     * Null on an instance from the no-argument constructor until setPoints runs.
     */
    public List<PointF> getPoints() {
        return points;
    }

    /**
     * Starts with an empty CaptionObject; every other field keeps its initializer value, and
     * points and animation stay null.
     */
    public WordInfo() {
        captionObject = new CaptionObject();
    }

    /**
     * Builds the result with the copy constructor instead of Object.clone, so the declared
     * exception is never thrown.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * 复制对象值
     */
    public WordInfo copy() {
        return new WordInfo(this);
    }

    /**
     * Overwrites this object from the source, replacing the CaptionObject with a fresh copy before
     * the setters that write into it. setContent then setText leave content and text as in the
     * source. setColorIndex writes the index as the colour, and the later setTextColor overwrites
     * it with the source's colour. Fields it does not set, such as fontPath, bold, italic, shadow,
     * animation and subtitles, keep their current values. The setters leave dirty set.
     */
    public void copyFrom(WordInfo from) {
        this.textSize = from.textSize;
        this.alpha = from.alpha;
        this.xRatio = from.xRatio;
        this.yRatio = from.yRatio;
        this.opacity = from.opacity;
        this.ratio = from.ratio;
        this.zOrder = from.zOrder;
        this.id = from.id;
        this.label = from.label;
        this.index = from.index;
        this.pivot = from.pivot;
        this.fontIndex = from.fontIndex;
        this.captionObject = new CaptionObject(from.getCaptionObject());
        this.setScale(from.getScale());
        this.setContent(from.getContent());
        this.setText(from.getText());
        this.setPivot(from.getPivot());
        this.setColorIndex(from.getColorIndex());
        this.setTextColor(from.getTextColor());
        this.setWidthScale(from.getWidthScale());
        this.setHeightScale(from.getHeightScale());
        this.setStrokeWidth(from.getStrokeWidth());
        this.setPoints(from.points);
        this.animationIndex = from.animationIndex;
    }

    /**
     * Shadow colour is held only by the CaptionObject; no local field mirrors it.
     */
    public int getShadowColor() {
        return captionObject.getShadowColor();
    }

    public void setShadowColor(int shadowColor) {
        captionObject.setShadowColor(shadowColor);
        markDirty();
    }

    public float[] getPivot() {
        return pivot;
    }

    public void setPivot(float[] pivot) {
        this.pivot = pivot;
        markDirty();
    }

    /**
     * 字幕时间移动
     *
     * @param shiftTime
     */
    public void shiftTime(int shiftTime) {
        // Reads both ends in ms, adds the shift and writes them back one end at a time, so
        // 1000–3000 shifted by -500 becomes 500–2500.
        setTimelineStart(getStartTime() + shiftTime);
        setTimelineEnd(getEndTime() + shiftTime);
    }

    public int getAnimationIndex() {
        return animationIndex;
    }

    public void setAnimation(CaptionAnimation animation, int position) {
        // The same CaptionAnimation becomes both the image and the text animation. position is
        // kept only for getAnimationIndex, and no dirty mark is set.
        animationIndex = position;
        this.animation = animation;
        getCaptionObject().setImageAnim(this.animation);
        getCaptionObject().setTextAnim(this.animation);
    }

    /**
     * 起始时间，单位ms
     */
    public long getStartTime() {
        return TimeUtils.secondsToMs(captionObject.getTimelineStart());
    }

    /**
     * 起始时间,单位ms
     */
    public void setTimelineStart(long time) {
        // Reads the current end back from the CaptionObject, so only the start changes.
        captionObject.setTimelineRange(TimeUtils.toTime(time), captionObject.getTimelineEnd());
        markDirty();
    }

    /**
     * 结束时间，单位ms
     */
    public long getEndTime() {
        return TimeUtils.secondsToMs(captionObject.getTimelineEnd());
    }

    public void setTimelineEnd(long timeline) {
        // Reads the current start back from the CaptionObject, so only the end changes.
        captionObject.setTimelineRange(captionObject.getTimelineStart(), TimeUtils.toTime(timeline));
        markDirty();
    }

    /**
     * 设置起始结束时间,单位ms
     */
    public void setTimelineRange(long timeStart, long timeEnd) {
        // Sets both ends in one CaptionObject call instead of two separate updates.
        captionObject.setTimelineRange(TimeUtils.toTime(timeStart), TimeUtils.toTime(timeEnd));
        markDirty();
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Unboxes the Double, so after setOpacity(null) this getter and writeToParcel throw
     * NullPointerException. ratio behaves the same through setRatio.
     */
    public double getOpacity() {
        return opacity;
    }

    public void setOpacity(Double opacity) {
        this.opacity = opacity;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(Double ratio) {
        this.ratio = ratio;
    }

    public void setRotation(float rotateAngle) {
        // Rotation is held only by the CaptionObject; getRotation reads it back from there.
        captionObject.rotateCaption(rotateAngle);
        markDirty();
    }


    public int getTextSize() {
        return textSize;
    }

    /**
     * This setter, and those for alpha and the x and y ratios, touch neither the CaptionObject nor
     * the dirty flag.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getAlpha() {
        return alpha;
    }

    public double getXRatio() {
        return xRatio;
    }

    public void setXRatio(double ratio) {
        xRatio = ratio;
    }

    public double getYRatio() {
        return yRatio;
    }

    public void setYRatio(double ratio) {
        yRatio = ratio;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setFontIndex(int fontIndex) {
        // Stores only the index; the font file is applied through setFontPath or
        // setFontByFilePath.
        this.fontIndex = fontIndex;
        markDirty();
    }

    public int getFontIndex() {
        return fontIndex;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Mirrors the text into the CaptionObject as given, null included.
        this.text = text;
        captionObject.setText(this.text);
        markDirty();
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        // Copies content into text as well, so getText equals getContent until setText is called
        // again.
        this.content = content;
        setText(this.content);
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
        setTextColor(this.colorIndex);
    }

    public float getWidthScale() {
        return widthScale;
    }

    public float getHeightScale() {
        return heightScale;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setWidthScale(float widthScale) {
        // Besides storing the value, it sets the CaptionObject's text colour alpha through
        // setTextColorAlpha. For example, 1.0 gives 255 and 0.5 gives 127.
        this.widthScale = widthScale;
        setTextColorAlpha(this.widthScale);
    }

    public void setHeightScale(float heightScale) {
        // Besides storing the value, it sets the CaptionObject's stroke alpha through
        // setTextStrokeAlpha, using the same 255 scaling.
        this.heightScale = heightScale;
        setTextStrokeAlpha(this.heightScale);
    }

    public void setStrokeWidth(float strokeWidth) {
        // Forwards the width unchanged to the CaptionObject through setTextStrokeWidth, which
        // marks dirty.
        this.strokeWidth = strokeWidth;
        setTextStrokeWidth(this.strokeWidth);
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        // Pushes the flag into the CaptionObject without calling markDirty; setItalic and
        // setShadow behave the same way.
        this.bold = bold;
        captionObject.setBold(this.bold);
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
        captionObject.setItalic(this.italic);
    }

    public boolean isShadow() {
        return shadow;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
        captionObject.setShadow(this.shadow);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public int getReserved() {
        // Always 0, so the getReserved check in equals holds for every pair.
        return 0;
    }

    // 仅标记为已修改
    public void setZOrder(int zOrder) {

        markDirty();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(label);
        dest.writeInt(textSize);
        dest.writeInt(alpha);
        dest.writeDouble(opacity);
        dest.writeDouble(ratio);
        dest.writeInt(index);
        dest.writeInt(zOrder);
        dest.writeDouble(xRatio);
        dest.writeDouble(yRatio);
        dest.writeFloatArray(pivot);
        dest.writeInt(fontIndex);
        dest.writeParcelable(getCaptionObject(), flags);
        dest.writeString(content);
        dest.writeString(text);
        dest.writeString(fontPath);
        dest.writeInt(colorIndex);
        dest.writeInt(textColor);
        dest.writeFloat(widthScale);
        dest.writeFloat(heightScale);
        dest.writeFloat(strokeWidth);
        dest.writeByte((byte) (bold ? 1 : 0));
        dest.writeByte((byte) (italic ? 1 : 0));
        dest.writeByte((byte) (shadow ? 1 : 0));
        dest.writeParcelable(animation, flags);
        dest.writeInt(animationIndex);
        dest.writeArray(points != null ? points.toArray(new PointF[0]) : new PointF[0]);
    }

    /**
     * Reads in the same order as writeToParcel. readFloatArray fills the existing two-element
     * pivot, so a written pivot of any other length fails the read. points comes back as a new
     * list, because a non-null array is always written.
     */
    private WordInfo(Parcel in) {
        id = in.readString();
        label = in.readString();
        textSize = in.readInt();
        alpha = in.readInt();
        opacity = in.readDouble();
        ratio = in.readDouble();
        index = in.readInt();
        zOrder = in.readInt();
        xRatio = in.readDouble();
        yRatio = in.readDouble();
        in.readFloatArray(pivot);
        fontIndex = in.readInt();
        captionObject = in.readParcelable(CaptionObject.class.getClassLoader());
        content = in.readString();
        text = in.readString();
        fontPath = in.readString();
        colorIndex = in.readInt();
        textColor = in.readInt();
        widthScale = in.readFloat();
        heightScale = in.readFloat();
        strokeWidth = in.readFloat();
        bold = in.readByte() != 0;
        italic = in.readByte() != 0;
        shadow = in.readByte() != 0;
        animation = in.readParcelable(CaptionAnimation.class.getClassLoader());
        animationIndex = in.readInt();
        points = in.readArrayList(PointF.class.getClassLoader());
    }

    /**
     * Lets Parcel rebuild instances through the private Parcel constructor.
     */
    public static final Creator<WordInfo> CREATOR = new Creator<WordInfo>() {
        @Override
        public WordInfo createFromParcel(Parcel in) {
            return new WordInfo(in);
        }

        @Override
        public WordInfo[] newArray(int size) {
            return new WordInfo[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof WordInfo) {
            WordInfo wordInfo = (WordInfo) obj;
            return TextUtils.equals(this.getText(), wordInfo.getText())
                    && this.getStartTime() == wordInfo.getStartTime()
                    && this.getEndTime() == wordInfo.getEndTime()
                    && this.getIndex() == wordInfo.getIndex()
                    && TextUtils.equals(this.getFontFilePath(), wordInfo.getFontFilePath())
                    && this.getReserved() == wordInfo.getReserved()
                    && this.getRotation() == wordInfo.getRotation()
                    && this.getTextColor() == wordInfo.getTextColor()
                    && this.getScale() == wordInfo.getScale()
                    && this.pivot == wordInfo.getPivot()
                    && this.getFontIndex() == wordInfo.getFontIndex();
        }
        return false;
    }

    public float getRotation() {
        return captionObject.getRotateCaption();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        captionObject.setTextColor(this.textColor);
        markDirty();
    }

    public void setTextColorAlpha(float alpha) {
        // Scales a 0–1 value to 0–255 with truncation, so 0.5 gives 127. Values outside 0–1 pass
        // on out of that range, for example 2.0 gives 510.
        captionObject.setTextColorAlpha((int) (255 * alpha));
        markDirty();
    }

    public void setTextStrokeAlpha(float alpha) {
        captionObject.setTextStrokeAlpha((int) (255 * alpha));
        markDirty();
    }

    public void setTextStrokeWidth(float textStrokeWidth) {
        captionObject.setTextStrokeWidth(textStrokeWidth);
        markDirty();
    }


    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        // Stores the path locally and applies it to the CaptionObject through setFontByFilePath.
        // Calling setFontByFilePath alone leaves fontPath unchanged.
        this.fontPath = fontPath;
        setFontByFilePath(this.fontPath);
    }

    /**
     * 获取字体文件路径
     */
    public String getFontFilePath() {
        return captionObject.getFontFilePath();
    }


    /**
     * 设置字幕字体
     *
     * @param path 字体文件路径
     */
    public void setFontByFilePath(String path) {
        captionObject.setFontByFilePath(path);
        markDirty();
    }

    public float getScale() {
        return captionObject.getScale();
    }

    public void setScale(float scale) {
        // Scale is held only by the CaptionObject; getScale reads it back.
        captionObject.setScale(scale);
        markDirty();
    }


    /**
     * Returns the live list, so changes through it reach this object directly. None of the
     * subtitle methods mark dirty.
     */
    public ArrayList<SubtitleObject> getSubtitles() {
        return subtitles;
    }

    public void clearSubtitles() {
        this.subtitles.clear();
    }

    public void addSubtitle(SubtitleObject subtitleObject) {
        this.subtitles.add(subtitleObject);
    }

    private ArrayList<SubtitleObject> subtitles = new ArrayList<>();


    /**
     * Set by markDirty and cleared only by clearDirty. The copy constructor copies it, and a
     * Parcel round trip drops it.
     */
    private boolean dirty = false;

    public void markDirty() {
        this.dirty = true;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void clearDirty() {
        this.dirty = false;
    }

}
