package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rd.lib.utils.CoreUtils;

/**
 * Shows the bitmap of a dragged item that follows the finger, and a trash circle at trashY in the
 * middle. Released over the trash, the item is deleted; released elsewhere, the drag is cancelled.
 */
public class DraggedView extends View {
    private DragListener dragListener;
    private boolean dragging;
    private int trashY;
    private Bitmap bitmap;
    private final Rect bitmapRect = new Rect();
    private float lastX, lastY;
    private boolean tracking;
    private final Paint trashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int trashRadius = CoreUtils.dpToPixel(32);

    public DraggedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trashPaint.setColor(Color.argb(200, 220, 40, 40));
    }

    public interface DragListener {
        void onDragCancel();

        void onDelete();
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    public void setDragging(boolean dragging) {
        this.dragging = dragging;
        tracking = false;
        invalidate();
    }

    /** The trash's centre, in this view's y. */
    public void setTrashY(int y) {
        trashY = y;
        invalidate();
    }

    /** Shows the bitmap at left, top, right, bottom of this view. */
    public void showBitmap(Bitmap bitmap, int left, int top, int right, int bottom) {
        this.bitmap = bitmap;
        bitmapRect.set(left, top, right, bottom);
        invalidate();
    }

    private boolean overTrash() {
        int cx = getWidth() / 2;
        return Math.abs(bitmapRect.centerY() - trashY) < trashRadius + bitmapRect.height() / 2
                && bitmapRect.left < cx + trashRadius && bitmapRect.right > cx - trashRadius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The drag began on another view, so the first event seen may be a move.
                if (tracking) {
                    bitmapRect.offset((int) (event.getX() - lastX), (int) (event.getY() - lastY));
                }
                tracking = true;
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean delete = event.getActionMasked() == MotionEvent.ACTION_UP && overTrash();
                setDragging(false);
                bitmap = null;
                if (dragListener != null) {
                    if (delete) {
                        dragListener.onDelete();
                    } else {
                        dragListener.onDragCancel();
                    }
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!dragging) {
            return;
        }
        trashPaint.setAlpha(overTrash() ? 255 : 160);
        canvas.drawCircle(getWidth() / 2f, trashY, trashRadius, trashPaint);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, bitmapRect, null);
        }
    }
}
