package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.rd.veuisdk.model.StyleInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Renders one frame of a caption word to a PNG: the style frame's picture (when it has one) as the
 * background, and the text over it in the style's text box, in the word's colour and font.
 */
public class WordView {
    private final String text;
    private final int color;
    private final String fontPath;
    private final Point size;
    private final int padding;
    private final float textScaleX;
    private final StyleInfo style;
    private final String picture;
    private String imagePath;

    /**
     * size is the video's size; the caption image is half its width and an eighth of its height.
     * The name, the animation and the position belong to the word as a whole and do not change a
     * frame's image. padding is kept free around the text.
     */
    public WordView(Context context, String name, String text, int color, String fontPath, int animation,
                    Point size, Point position, int padding, float textScaleX, StyleInfo style, String picture) {
        this.text = text == null ? "" : text;
        this.color = color;
        this.fontPath = fontPath;
        this.size = size;
        this.padding = padding;
        this.textScaleX = textScaleX;
        this.style = style;
        this.picture = picture;
    }

    public void setImagePath(String path) {
        imagePath = path;
    }

    /** Writes the PNG to the image path. */
    public void prepare() {
        int w = Math.max(1, size.x / 2), h = Math.max(1, size.y / 8);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (!TextUtils.isEmpty(picture)) {
            Bitmap bg = BitmapFactory.decodeFile(picture);
            if (bg != null) {
                canvas.drawBitmap(bg, null, new Rect(0, 0, w, h), null);
                bg.recycle();
            }
        }
        android.graphics.RectF box = style.getTextRect();
        Rect area = new Rect((int) (box.left * w) + padding, (int) (box.top * h) + padding,
                (int) (box.right * w) - padding, (int) (box.bottom * h) - padding);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextScaleX(textScaleX > 0 ? textScaleX : 1);
        if (!TextUtils.isEmpty(fontPath) && new File(fontPath).exists()) {
            paint.setTypeface(Typeface.createFromFile(fontPath));
        }
        if (area.width() > 0 && area.height() > 0) {
            paint.setTextSize(area.height() * 0.8f);
            float tw = paint.measureText(text);
            if (tw > area.width()) {
                paint.setTextSize(paint.getTextSize() * area.width() / tw);
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(text, area.exactCenterX() - paint.measureText(text) / 2,
                    area.exactCenterY() - (fm.ascent + fm.descent) / 2, paint);
        }
        try (FileOutputStream out = new FileOutputStream(imagePath)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            new File(imagePath).delete();
        } finally {
            bitmap.recycle();
        }
    }
}
