package start;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device's camera (robolectric.properties): while its preview runs it delivers 15 frames a second, a picture
 * that moves from frame to frame in the preview's size (YV12), each in a buffer the app added, from a thread of the
 * device; with no buffer free the frame is dropped, as a camera drops it.
 */
@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
	@RealObject Camera camera;
	final java.util.concurrent.LinkedBlockingQueue<byte[]> buffers = new java.util.concurrent.LinkedBlockingQueue<>();
	volatile Camera.PreviewCallback callback;
	volatile Thread preview;

	@Implementation
	protected void addCallbackBuffer(byte[] buffer) {
		buffers.add(buffer);
	}

	@Implementation
	protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
		super.setPreviewCallbackWithBuffer(cb);
		callback = cb;
	}

	@Implementation
	protected void startPreview() {
		super.startPreview();
		Camera.Size size = camera.getParameters().getPreviewSize();
		preview = new Thread(() -> {
			for (int n = 0; preview == Thread.currentThread(); n++) {
				try {
					Thread.sleep(66);
				} catch (InterruptedException e) {
					return;
				}
				byte[] b = buffers.poll();
				Camera.PreviewCallback cb = callback;
				if (b != null && cb != null && b.length >= size.width * size.height * 3 / 2) {
					picture(b, size.width, size.height, n);
					cb.onPreviewFrame(b, camera);
				}
			}
		}, "device-camera");
		preview.setDaemon(true);
		preview.start();
	}

	/** Diagonal stripes moving n steps: a Y plane, then the V and U planes at a quarter of its size. */
	static void picture(byte[] b, int w, int h, int n) {
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				b[y * w + x] = (byte) (64 + ((x + y + n * 4) & 127));
			}
		}
		for (int i = 0; i < w * h / 4; i++) {
			b[w * h + i] = (byte) (128 + (i + n) % 32);
			b[w * h * 5 / 4 + i] = (byte) (128 - (i + n) % 32);
		}
	}

	@Implementation
	protected void stopPreview() {
		super.stopPreview();
		preview = null;
	}

	@Implementation
	protected void release() {
		super.release();
		preview = null;
	}
}
