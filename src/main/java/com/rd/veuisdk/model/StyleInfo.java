/*
 * Describes one caption style as a set of public, mutable fields: identity and download state, a
 * box given both as edges and as x, y, width and height, and stretch and shadow flags. It also
 * holds per-frame pictures, text box metrics, font, stroke and time spans. Only the hint, the
 * default text colour and the two text rectangles are private. setTextInfo sets the first two
 * together and may replace textRect, while textRange has its own setter. No method derives one
 * field from another.
 */
package com.rd.veuisdk.model;

import android.graphics.RectF;
import android.util.SparseArray;

import com.rd.veuisdk.utils.CaptionStyle;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 信息
 */
public class StyleInfo {
    public int index = 0;
    public String code;
    public String caption;
    public CaptionStyle.Kind style = CaptionStyle.Kind.sub;
    public String localPath;
    public String displayName;
    public long time = 0;
    public boolean downloaded = false;
    /**
     * Edge form of the box; x, y, width and height below are a second, independent form.
     */
    public double left, top, right, bottom;
    public int type;
    public boolean lashen
            = false,  // 是否是拉伸类型
            onlyOne = false, // 是否只选用一张图片
            shadow = false;     // 加阴影
    public float
            disf = 1;   // 拉伸距离

    public double x, y, width, height;
    public float rotation;// 旋转角度
    /**
     * Starts empty and keyed by int, so lookups on a fresh style return null rather than throwing.
     */
    public SparseArray<FrameInfo2> frames = new SparseArray<>(); // 每张图片显示的事件
    public int segmentDuration;
    public int textLeft, textTop, textWidth, textHeight;
    public int textRight, textBottom;
    public String fontName;
    public ArrayList<TimeSpan> timeSpans = new ArrayList<>();
    public int strokeColor = 0;
    public int strokeWidth = 0;
    public int pictureId;  //图片id
    public int fontId;     // 字体id
    private String hint = ""; // 提示文字
    /**
     * Stays -1 until setTextInfo supplies a value.
     */
    private int textDefaultColorValue = -1;// 字幕的默认颜色
    /**
     * Default text box with fractions 0.01 to 0.99 on each side. getTextRect returns this object
     * itself, so edits made through it change the style.
     */
    private RectF textRect = new RectF(0.01f, 0.01f, 0.99f, 0.99f);
    /**
     * Default range starts at 0.1 on the left and top. setTextRange stores whatever RectF it gets,
     * null included.
     */
    private RectF textRange = new RectF(0.1f, 0.1f, 0.99f, 0.99f);

    /**
     * 本次提示文本信息
     */
    public String getHint() {
        return hint;
    }

    /**
     * 中心点位置
     */
    public float[] centerXY = {0.5f, 0.5f};
    /**
     * No default; stays null until a caller assigns it.
     */
    public RectF rect;


    public int getTextDefaultColor() {
        return textDefaultColorValue;
    }

    public RectF getTextRect() {
        return textRect;
    }

    public void setTextRange(RectF textRange) {
        this.textRange = textRange;
    }

    public RectF getTextRange() {
        return this.textRange;
    }

    /**
     * @param hint                 本次提示文本信息
     * @param textDefaultColor     字幕得默认颜色
     * @param horizontalCenterRect
     */
    public void setTextInfo(String hint, int textDefaultColor, RectF horizontalCenterRect) {
        this.hint = hint;
        this.textDefaultColorValue = textDefaultColor;
        // A null rect leaves the current textRect in place, while the hint and the colour are
        // always overwritten.
        if (null != horizontalCenterRect)
            this.textRect = horizontalCenterRect;

    }

    /**
     * Prints the public and private fields for logging under short labels, such as fid for fontId
     * and du for segmentDuration. textRange and rect are left out.
     */
    @Override
    public String toString() {
        return "StyleInfo{" +
                "index=" + index +
                ", code='" + code + '\'' +
                ", caption='" + caption + '\'' +
                ", mlocalpath='" + localPath + '\'' +
                ", nTime=" + time +
                ", isdownloaded=" + downloaded +
                ", left=" + left +
                ", top=" + top +
                ", right=" + right +
                ", buttom=" + bottom +
                ", pid=" + pictureId +
                ", type=" + type +
                ", lashen=" + lashen +
                ", onlyone=" + onlyOne +
                ", shadow=" + shadow +
                ", disf=" + disf +
                ", x=" + x +
                ", y=" + y +
                ", w=" + width +
                ", h=" + height +
                ", rotateAngle=" + rotation +
                ", fid=" + fontId +
                ", du=" + segmentDuration +
                ", tLeft=" + textLeft +
                ", tTop=" + textTop +
                ", tWidth=" + textWidth +
                ", tHeight=" + textHeight +
                ", tRight=" + textRight +
                ", tButtom=" + textBottom +
                ", tFont='" + fontName + '\'' +
                ", n='" + displayName + '\'' +
                ", frameArray=" + frames +
                ", timeArrays=" + timeSpans +
                ", strokeColor=" + strokeColor +
                ", strokeWidth=" + strokeWidth +
                ", hint='" + hint + '\'' +
                ", textDefaultColor=" + textDefaultColorValue +
                ", mTextRectF=" + textRect +
                ", centerxy=" + Arrays.toString(centerXY) +
                ", st=" + style +
                '}';
    }
}
