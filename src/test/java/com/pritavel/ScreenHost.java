package com.pritavel;

import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the host's screen for FingerSurfaceView: its holder hands out a canvas on a bitmap, and
 * show/hide call the holder's callbacks as the system does. Also sends touch strokes.
 */
@Implements(SurfaceView.class)
public class ScreenHost extends ShadowSurfaceView {

	private Bitmap screen;
	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas(Rect dirty) {
			return screen == null ? null : new Canvas(screen);
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/**
	 * The drawing's state is static and outlives an activity: this starts a test on it as a new
	 * process would, with an empty, unzoomed, unmirrored drawing whose paints the first frame makes.
	 */
	static FingerSurfaceView.FingerThread freshDrawing(FingerPaint activity) {
		FingerSurfaceView.FingerThread thread = ((FingerSurfaceView) activity.findViewById(R.id.drawpanelid)).getThread();
		thread.setClean();
		thread.setBkgClean();
		thread.setrescale();
		thread.setmirror(0);
		thread.setTextPath(null);
		ReflectionHelpers.setStaticField(FingerSurfaceView.class, "firstCreated", false);
		return thread;
	}

	/** Creates and sizes the surface, then waits until the render thread has drawn a frame. */
	static FingerSurfaceView.FingerThread show(FingerPaint activity, int width, int height) {
		FingerSurfaceView view = (FingerSurfaceView) activity.findViewById(R.id.drawpanelid);
		ScreenHost host = Shadow.extract(view);
		host.screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (SurfaceHolder.Callback callback : host.holder.getCallbacks()) {
			callback.surfaceCreated(host.holder);
		}
		host.holder.emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
		long end = System.currentTimeMillis() + 10000;
		while (Color.alpha(host.screen.getPixel(width / 2, height / 2)) == 0) {
			if (System.currentTimeMillis() > end) {
				fail("the render thread drew no frame");
			}
			Thread.yield();
		}
		return view.getThread();
	}

	/** Destroys the surface, which stops the render thread. */
	static void hide(FingerPaint activity) {
		ScreenHost host = Shadow.extract(activity.findViewById(R.id.drawpanelid));
		for (SurfaceHolder.Callback callback : host.holder.getCallbacks()) {
			callback.surfaceDestroyed(host.holder);
		}
	}

	/** A one-finger stroke: down on x0, y0, moving through x1, y1, ..., up on the last point. */
	static void stroke(View view, float... xy) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == xy.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			int at = Math.min(i, xy.length - 2);
			MotionEvent event = MotionEvent.obtain(down, down + i, action, xy[at], xy[at + 1], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	/** Every view of the given type under root, in layout order. */
	static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** Taps the cell at position of a grid or list. */
	static void tapItem(AdapterView<?> grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
	}
}
