package com.rd.veuisdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap clipped to a circle or a rounded square, with a border, for the kit's round and
 * square image views.
 */
public class SquareBitmapHelper {
    /**
     * A new bitmap of the drawable at its intrinsic size (1x1 when it has none); the caller may
     * recycle it. Null for a null drawable.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The bitmap scaled into a circle of the given radius centred in w x h, inside a ring
     * borderWidth wide. The ring is drawn over progress percent of the circle (from 12 o'clock,
     * clockwise) in fillColor while checked, else in borderColor.
     */
    public static boolean drawCircleBitmap(Canvas canvas, int w, int h, Bitmap bitmap, int radius, int borderWidth,
                                           int fillColor, int borderColor, boolean checked, int progress) {
        if (bitmap == null || bitmap.isRecycled() || radius <= 0) {
            return false;
        }
        float cx = w / 2f, cy = h / 2f;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float inner = radius - borderWidth;
        drawShaded(canvas, bitmap, new RectF(cx - inner, cy - inner, cx + inner, cy + inner), inner);
        if (borderWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(checked ? fillColor : borderColor);
            float r = radius - borderWidth / 2f;
            canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), -90,
                    360f * Math.max(0, Math.min(progress, 100)) / 100, false, paint);
        }
        return true;
    }

    /**
     * The bitmap in a square of w x h with rounded corners, on bgColor, framed by a border of
     * borderWidth in borderColor.
     */
    public static boolean drawBorderedBitmap(Canvas canvas, int w, int h, Bitmap bitmap, int borderWidth,
                                             int borderColor, int bgColor, int radius) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(bgColor);
        RectF outer = new RectF(0, 0, w, h);
        canvas.drawRoundRect(outer, radius, radius, paint);
        drawShaded(canvas, bitmap, new RectF(borderWidth, borderWidth, w - borderWidth, h - borderWidth), radius);
        if (borderWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(borderColor);
            outer.inset(borderWidth / 2f, borderWidth / 2f);
            canvas.drawRoundRect(outer, radius, radius, paint);
        }
        return true;
    }

    private static void drawShaded(Canvas canvas, Bitmap bitmap, RectF dst, float radius) {
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), dst,
                android.graphics.Matrix.ScaleToFit.FILL);
        shader.setLocalMatrix(m);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        canvas.drawRoundRect(dst, radius, radius, paint);
    }
}
