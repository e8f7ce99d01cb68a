package start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's side of a SurfaceView (robolectric.properties): its holder draws on the surface the device gives it
 * (Device.surfaces), and the view shows that surface in its place.
 */
@Implements(SurfaceView.class)
public class DeviceSurface extends ShadowSurfaceView {
	final Holder holder = new Holder();

	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** The view shows its surface (a SurfaceView that does not draw itself is drawn by dispatchDraw). */
	@Implementation
	protected void draw(Canvas canvas) {
		Bitmap b = holder.surface;
		if (b != null) {
			canvas.drawBitmap(b, 0, 0, null);
		}
	}

	@Implementation
	protected void dispatchDraw(Canvas canvas) {
		draw(canvas);
	}

	/** A GLSurfaceView's surface is the engine's (the Cocos shell's renderer is a stand-in): it keeps no GL thread. */
	@Implements(android.opengl.GLSurfaceView.class)
	public static class Gl extends DeviceSurface {
		@Implementation
		protected void onPause() {
		}

		@Implementation
		protected void onResume() {
		}

		/** With no GL thread nothing draws: the renderer is not run, a render asked for does nothing. */
		@Implementation
		protected void setRenderer(android.opengl.GLSurfaceView.Renderer r) {
		}

		@Implementation
		protected void setRenderMode(int mode) {
		}

		@Implementation
		protected void requestRender() {
		}
	}

	/** The holder's canvas draws on the surface, none while the view has no surface. */
	static final class Holder extends FakeSurfaceHolder {
		volatile Bitmap surface;

		@Override
		public Canvas lockCanvas() {
			Bitmap b = surface;
			return b == null ? null : new Canvas(b);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public Rect getSurfaceFrame() {
			Bitmap b = surface;
			return b == null ? new Rect() : new Rect(0, 0, b.getWidth(), b.getHeight());
		}
	}
}
