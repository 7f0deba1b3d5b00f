/*
 * Draws a selection frame over a caption as a closed red outline through four points and turns
 * touches on it into callbacks. While active, corner 1 carries an effect icon, corner 2 a
 * scale-and-rotate handle and corner 3 a delete icon. onDraw records each icon's hit rectangle as
 * it draws, so hit tests use the positions from the last frame. onTouchEvent reports drag,
 * scale-rotate, delete and effect-cycle actions while active, and a tap otherwise. loadBitmaps
 * decodes the icons and shows the view; release recycles them and hides it.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rd.veuisdk.R;

import java.util.List;

public class CaptionDrawRect extends View {
	private final String tag = CaptionDrawRect.class.getSimpleName();
	/**
	 * Corner points in drawing order. onDraw and the region test read indices 0 to 3, so the list
	 * needs at least four entries while active.
	 */
	private List<PointF> points;
	private Bitmap controllerBitmap = null, deleteBitmap = null, effectBitmap = null;


	private PointF downPoint = new PointF(0, 0);
	private RectF controllerRect = new RectF(), deleteRect = new RectF(), effectRect = new RectF(),
			tempRect = new RectF();
	/**
	 * scaling and dragging are set on ACTION_DOWN and cleared on ACTION_UP. They decide how
	 * ACTION_MOVE is reported.
	 */
	private boolean scaling = false, dragging = false, pending = false;
	/**
	 * Current effect, starting at 1 to match the middle icon decoded by loadBitmaps.
	 */
	private int effectIndex = 1;
	private TransformListener transformListener;
	private EditListener editListener;
	private TouchListener touchListener;

	private Paint paint = new Paint();
	private boolean selected = false;
	private PointF center = new PointF();
	/**
	 * Set on ACTION_DOWN when the press lands on the delete or effect icon; the matching action
	 * only fires on ACTION_UP.
	 */
	private boolean onDeleteHit = false, onEffectHit = false;

	public CaptionDrawRect(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The list is stored by reference, not copied. Changing its points and invalidating redraws
	 * the frame.
	 */
	public void setPoints(List<PointF> points) {
		this.points = points;
		invalidate();
	}

	public List<PointF> getPoints() {
		return this.points;
	}

	public void setTransformListener(TransformListener listener) {
		this.transformListener = listener;
	}

	public void setEditListener(EditListener listener) {
		this.editListener = listener;
	}

	public void setTouchListener(TouchListener listener) {
		this.touchListener = listener;
	}

	/**
	 * Redraws only when the state changes. Inactive means nothing is drawn and touches report only
	 * taps.
	 */
	public void setActive(boolean active) {
		if (this.selected != active) {
			this.selected = active;
			this.invalidate();
		}
	}

	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (selected && points != null) {
			paint.setColor(Color.RED);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(4);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawLine(points.get(0).x, points.get(0).y, points.get(1).x, points.get(1).y, paint);
			canvas.drawLine(points.get(1).x, points.get(1).y, points.get(2).x, points.get(2).y, paint);
			canvas.drawLine(points.get(2).x, points.get(2).y, points.get(3).x, points.get(3).y, paint);
			canvas.drawLine(points.get(3).x, points.get(3).y, points.get(0).x, points.get(0).y, paint);

			// Icons are drawn after the outline so they sit on top of it, each offset by half its
			// size around its corner.
			if (effectBitmap != null) {
				PointF center = points.get(1);
				canvas.drawBitmap(effectBitmap, center.x - effectBitmap.getHeight() / 2,
						center.y - effectBitmap.getWidth() / 2, paint);
				effectRect.set(center.x - effectBitmap.getWidth() / 2, center.y - effectBitmap.getHeight() / 2,
						center.x - effectBitmap.getWidth() / 2 + effectBitmap.getWidth(),
						center.y - effectBitmap.getWidth() / 2 + effectBitmap.getHeight());
			}

			if (deleteBitmap != null) {
				PointF center = points.get(3);
				canvas.drawBitmap(deleteBitmap, center.x - deleteBitmap.getHeight() / 2,
						center.y - deleteBitmap.getWidth() / 2, paint);
				deleteRect.set(center.x - deleteBitmap.getWidth() / 2, center.y - deleteBitmap.getHeight() / 2,
						center.x - deleteBitmap.getWidth() / 2 + deleteBitmap.getWidth(),
						center.y - deleteBitmap.getWidth() / 2 + deleteBitmap.getHeight());
			}
			if (controllerBitmap != null) {
				PointF center = points.get(2);
				canvas.drawBitmap(controllerBitmap, center.x - controllerBitmap.getHeight() / 2,
						center.y - controllerBitmap.getWidth() / 2, paint);
				controllerRect.set(center.x - controllerBitmap.getWidth() / 2,
						center.y - controllerBitmap.getHeight() / 2,
						center.x - controllerBitmap.getWidth() / 2 + controllerBitmap.getWidth(),
						center.y - controllerBitmap.getWidth() / 2 + controllerBitmap.getHeight());
			}
		}
	}

	/**
	 * Returns true whenever points are set, so the view keeps receiving the rest of the gesture.
	 * With no points it defers to the default View handling.
	 */
	@Override public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		float x = event.getX();
		float y = event.getY();
		if (points != null) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (selected) {
						onDeleteHit = deleteRect.contains(x, y);
						onEffectHit = effectRect.contains(x, y);
						if (!onDeleteHit && !onEffectHit) {
							// Scaling and dragging are tested independently. A press on the handle
							// that also lies inside the outline sets both, and ACTION_MOVE then
							// prefers dragging.
							scaling = controllerRect.contains(x, y);
							RectF rectF = new RectF();
							// convert point list to a region
							Path path = new Path();
							path.moveTo(points.get(0).x, points.get(0).y);
							path.lineTo(points.get(1).x, points.get(1).y);
							path.lineTo(points.get(2).x, points.get(2).y);
							path.lineTo(points.get(3).x, points.get(3).y);
							path.close();
							path.computeBounds(rectF, true);
							Region region = new Region();
							// The quadrilateral becomes a Region clipped to its bounds, so the
							// integer point test follows a rotated frame rather than its
							// axis-aligned box.
							region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right,
									(int) rectF.bottom));
							dragging = region.contains((int) x, (int) y);
							downPoint.set(x, y);
						}
					}

					break;
				case MotionEvent.ACTION_UP:
					if (selected) {
						scaling = dragging = false;
						// Releasing anywhere completes a delete or effect press that began on the
						// icon. The flag is cleared afterwards either way.
						if (onDeleteHit) {
							if (editListener != null) editListener.onDelete();
							onDeleteHit = false;
						}

						if (onEffectHit) {
							if (editListener != null) {
								// With a listener present the index advances from 1 to 2 (right
								// icon), 2 to 0 (left icon) and 0 to 1 (middle icon). Without a
								// listener the effect tap changes nothing.
								effectIndex++;
								if (effectIndex > 2) effectIndex = 0;
								if (effectIndex == 0) {
									effectBitmap = BitmapFactory.decodeResource(getResources(),
											R.drawable.subtitle_effect_left_n);
								} else if (effectIndex == 1) {
									effectBitmap =
											BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_mid_n);
								} else {
									effectBitmap = BitmapFactory.decodeResource(getResources(),
											R.drawable.subtitle_effect_right_n);
								}
								invalidate();
								editListener.onEffectChanged(effectIndex);
							}
							onEffectHit = false;
						}
					} else {
						// Unselected taps are reported on release, with the release coordinates.
						if (touchListener != null) {
							touchListener.onTap(x, y);
						}
					}
					break;

				case MotionEvent.ACTION_MOVE:
					if (selected) {
						if (!onDeleteHit ) {
							// The pivot is the midpoint of the diagonal from corner 0 to corner 2.
							center.set((points.get(0).x + points.get(2).x) / 2, (points.get(0).y + points.get(2).y) / 2);
							if (dragging) {
								if (transformListener != null) {
									// Drag is reported incrementally from the previous move
									// position. from is the shared downPoint instance, which is
									// overwritten right after the call.
									PointF from = downPoint;
									PointF to = new PointF(x, y);
									transformListener.onDrag(from, to);
								}
							} else if (scaling) {
								double beginLen =
										Math.sqrt(Math.pow(downPoint.x - center.x, 2) + Math.pow(downPoint.y - center.y, 2));
								double endLen = Math.sqrt(Math.pow(x - center.x, 2) + Math.pow(y - center.y, 2));
								// scaleFactor is the relative change in distance from the pivot:
								// 100 to 110 pixels gives 0.1. The angle change is converted from
								// radians to degrees and passed negated.
								float scaleFactor = (float) ((endLen - beginLen) / beginLen);
								double beginAngle = Math.atan2(downPoint.y - center.y, downPoint.x - center.x);
								double endAngle = Math.atan2(y - center.y, x - center.x);
								float angle = (float) ((float) (endAngle - beginAngle) * 180 / Math.PI);
								if (transformListener != null) {
									transformListener.onScaleRotate(scaleFactor, -angle);
								}

							}
							// Moving the reference point makes each move event report only its own
							// step.
							downPoint.set(x, y);
						}
					}
					break;
				default:
					break;
			}
		} else {
			ret = super.onTouchEvent(event);
		}
		return ret;
	}

	public interface TransformListener {

		void onScaleRotate(float scaleFactor, float angle);

		void onDrag(PointF from, PointF to);
	}

	public interface EditListener {

		void onDelete();

		void onEffectChanged(int index);
	}

	public interface TouchListener {

		void onTap(float x, float y);
	}

	/**
	 * Hides the view and recycles the icons. loadBitmaps decodes fresh ones and shows it again.
	 */
	public void release() {
		setVisibility(GONE);
		if (deleteBitmap != null) {
			deleteBitmap.recycle();
			deleteBitmap = null;
		}

		if (controllerBitmap != null) {
			controllerBitmap.recycle();
			controllerBitmap = null;
		}

		if (effectBitmap != null) {
			effectBitmap.recycle();
			effectBitmap = null;
		}
	}

	public void loadBitmaps() {
		controllerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_controller_n);
		deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_delete_n);
		effectBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.subtitle_effect_mid_n);
		setVisibility(VISIBLE);
	}


}
