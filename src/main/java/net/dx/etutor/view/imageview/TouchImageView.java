/*
 * Lets the user pan an image with one finger and pinch-zoom it with two by rewriting the
 * ImageView's matrix directly. At each gesture start the current image matrix is copied into
 * prevMatrix. Every move first shifts prevMatrix to keep the image centered or edge-aligned, then
 * builds drawMatrix from it plus the drag offset or pinch scale. drawMatrix is applied after every
 * touch event.
 */
package net.dx.etutor.view.imageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

	private Matrix prevMatrix = new Matrix();
	private Matrix drawMatrix = new Matrix();
	private int mode = 0; // NONE=0, DRAG=1, ZOOM=2
	private PointF startPoint = new PointF();
	private PointF midPoint;
	private float oldDist = 0f;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Distance between pointers 0 and 1; callers reach it only while two fingers are down.
	 */
	private static float spacing(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return FloatMath.sqrt(x * x + y * y);
	}

	// Bounds of the drawable after applying the given matrix
	private RectF getDisplayRect(Matrix m) {

		RectF r = new RectF();
		Drawable d = getDrawable();
		if (d != null) {
			r.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			m.mapRect(r);
		}
		return r;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mode = 1; // DRAG
			prevMatrix.set(getImageMatrix());
			startPoint.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// A pinch starting 10px apart or closer stays a drag.
			if (oldDist > 10f) {
				mode = 2; // ZOOM
				float x = event.getX(1) + event.getX(0);
				float y = event.getY(1) + event.getY(0);
				midPoint = new PointF(x / 2, y / 2);
				prevMatrix.set(getImageMatrix());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = 0;
			break;
		case MotionEvent.ACTION_MOVE:

			// 사용자가 드레그 한 거리를 알아 낸다.
			int w = getWidth();
			int h = getHeight();

			RectF r = getDisplayRect(prevMatrix);

			float left = 0;
			float top = 0;
			// An image at least as wide as the view is shifted so no gap shows: with w 480 and
			// bounds 20..600, left becomes -20, pulling the left edge to 0.
			if (r.width() >= w) {
				// Rect가 화면보다 크면 이동을 안넘어 가게 해야 한다.
				left = r.left > 0 ? -r.left : 0;
				if (r.right < w) {
					left = w - r.right;
				}
			}

			if (r.height() >= h) {
				top = r.top > 0 ? -r.top : 0;
				if (r.bottom < h) {
					top = h - r.bottom;
				}
			}

			float xOffset = 0;
			float yOffset = 0;
			if (r.width() < w) {
				// A narrower image is centered: bounds 100..300 in a 480-wide view give 240 - 300
				// + 100 = 40, moving it to 140..340.
				xOffset = w * 0.5f - r.right + 0.5f * r.width();
			} else {
				xOffset = left;
			}

			if (r.height() < h) {
				yOffset = h * 0.5f - r.bottom + 0.5f * r.height();
			} else {
				yOffset = top;
			}

			prevMatrix.postTranslate(xOffset, yOffset);

			if (mode == 1) {
				float dx = (event.getX() - startPoint.x);
				float dy = (event.getY() - startPoint.y);

				// 결국은 드로잉하는 매트릭스는 매번 기존 매트릭스에서 카피해오게 해야한다.
				drawMatrix.set(prevMatrix);

				drawMatrix.postTranslate(dx, dy);
			} else if (mode == 2) {
				float newDist = spacing(event);
				if (newDist > 10f) {

					RectF zoomedRect = getDisplayRect(prevMatrix);

					// Scale is relative to the spacing at pinch start and is applied to
					// prevMatrix, so it does not compound across moves.
					float inScale = newDist / oldDist;

					// Shrinking stops once either displayed side is under 300 px, and enlarging
					// stops once height exceeds 500 and width exceeds 1000; these sizes are
					// measured before this move's scale.
					if (((zoomedRect.bottom - zoomedRect.top) < 300
							|| (zoomedRect.right - zoomedRect.left) < 300)
							&& inScale < 1) {
						inScale = 1;
					}

					if ((zoomedRect.bottom - zoomedRect.top) > 500
							&& (zoomedRect.right - zoomedRect.left) > 1000
							&& inScale > 1) {
						inScale = 1;
					}

					drawMatrix.set(prevMatrix);
					drawMatrix.postScale(inScale, inScale, midPoint.x,
							midPoint.y);
				}
			}
			break;
		}

		setImageMatrix(drawMatrix);
		// Returning true claims the whole gesture, so later move and pointer events reach this
		// view.
		return true;
	}

}
