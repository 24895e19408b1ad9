/*
 * Sends built touch events to TouchImageView in a 1080×1920 layout and reads back its image
 * matrix. The tests check that a drag shifts the centred image, a spread zooms about the fingers'
 * midpoint, and some pinches leave the scale at 1.
 */
package net.dx.etutor.view.imageview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.graphics.Bitmap;
import android.view.MotionEvent;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {

	// Made as a layout makes it.
	private static TouchImageView view(int w, int h) {
		TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication(), null);
		view.setImageBitmap(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
		// Gives the size used for centring: a 200×100 image starts at (440, 910).
		view.layout(0, 0, 1080, 1920);
		return view;
	}

	private static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	// Scale, translate x and y.
	private static float[] drawn(TouchImageView view) {
		float[] v = new float[9];
		view.getImageMatrix().getValues(v);
		// Indexes 0, 2 and 5 are Matrix.MSCALE_X, MTRANS_X and MTRANS_Y.
		return new float[] { v[0], v[2], v[5] };
	}

	// Pointers on y=900 from x a0, b0 to a1, b1.
	private static float[] pinch(int w, int h, float a0, float b0, float a1, float b1) {
		TouchImageView view = view(w, h);
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, a0, 900));
		view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, a0, 900, b0, 900));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, a1, 900, b1, 900));
		return drawn(view);
	}

	@Test
	public void dragMovesTheCentredImage() {
		TouchImageView view = view(200, 100);
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 50));
		// Moving by (20, 40) from the start (440, 910) gives (460, 950).
		assertArrayEquals(new float[] { 1, 460, 950 }, drawn(view), 0.01f);
	}

	@Test
	public void pinchZoomsRoundTheMidpoint() {
		// Fingers 200 apart become 400 apart, so the scale is 2 about the midpoint (500, 900). The
		// start (340, 760) then maps to 500 − 160×2 = 180 and 900 − 140×2 = 620.
		assertArrayEquals(new float[] { 2, 180, 620 }, pinch(400, 400, 400, 600, 300, 700), 0.01f);
	}

	@Test
	public void zoomStopsAtTheLimits() {
		// The scale is expected to stay 1 both for a doubling spread on a 1200×600 image and for a
		// halving pinch on a 200×200 one.
		assertEquals(1, pinch(1200, 600, 400, 600, 300, 700)[0], 0.01f);
		assertEquals(1, pinch(200, 200, 300, 700, 400, 600)[0], 0.01f);
	}

	@Test
	public void closePinchStaysADrag() {
		// Fingers only 5 apart moving to 400 apart would mean scale 80, yet the scale is expected
		// to stay 1.
		assertEquals(1, pinch(200, 200, 500, 505, 300, 700)[0], 0.01f);
	}
}
