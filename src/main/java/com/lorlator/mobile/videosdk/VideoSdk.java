/*
 * Camera capture and video encoding front end that binds to YYVideoService and forwards session
 * calls to it. connect() starts a handler thread and binds the service; VideoServiceConnection
 * then stores the service and notifies the ReadyCallback. After that, start, prepare and the list
 * calls reach the service, and each logs an error if the service is not bound yet. setLocalView
 * sizes the frame buffers and preview pools; addPreviewBuffer and BufferFeedRunnable hand camera
 * buffers back at the configured frame rate. stop() ends focus and capture, and release() frees
 * buffers under their locks, unbinds and quits the handler thread.
 */
package com.lorlator.mobile.videosdk;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.lorlator.mobile.util.CPUFeatures;
import com.lorlator.mobile.util.Logger;
import com.lorlator.mobile.video.engine.VideoEngine;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public final class VideoSdk {
  /**
   * Filled once in the static block; both lists are public mutable ArrayLists, so any caller can
   * change them.
   */
  public static final List excludedModels;
  public static final List legacyModels;
  /**
   * Set by every constructor to the parent of the app's files directory, so the VideoSdk created
   * last decides the value.
   */
  public static String appDataDirectory;
  // Preview pixel formats: NV21 (17) and YV12 (842094169)
  static final int[] deviceCodes = new int[2];

  static {
    excludedModels = new ArrayList();
    excludedModels.add("Nexus S");
    excludedModels.add("SGH-T959");
    excludedModels.add("HUAWEI C8812E");
    excludedModels.add("HUAWEI U8825D");
    excludedModels.add("HUAWEI C8825D");
    excludedModels.add("GT-I9220");
    excludedModels.add("GT-I9228");
    excludedModels.add("SCH-I889");
    excludedModels.add("GT-I9100");
    excludedModels.add("GT-I9000");
    excludedModels.add("HTC X315e");
    excludedModels.add("GT-N7005");
    excludedModels.add("Lenovo S899t");
    excludedModels.add("KFTT");
    excludedModels.add("HTC Sensation XE with Beats Audio Z715e");
    legacyModels = new ArrayList();
    legacyModels.add("ZTE-T U880");
    legacyModels.add("MT680");
    legacyModels.add("Lenovo A668t");
    deviceCodes[1] = 842094169;
    deviceCodes[0] = 17;
  }

  /**
   * Sizes the buffers in setLocalView: 320x240 gives a Y plane of 76800 bytes.
   */
  int defaultWidth = 320;
  int defaultHeight = 240;
  int targetWidth = 320;
  int targetHeight = 240;
  int maxWidth = 320;
  int maxHeight = 240;
  int minWidth = 320;
  int minHeight = 240;
  int previewWidth = 640;
  int previewHeight = 480;
  boolean paused = false;
  boolean recording = false;
  boolean frameCallbackSet = false;
  boolean noEncoderBuffer = false;
  private Context context = null;
  Messenger messenger = null;
  private HandlerThread handlerThread = null;
  Handler handler = null;
  boolean serviceBound = false;
  private String videoSdkDir = "";
  /**
   * Read under cameraLock before each camera call in this class and in BufferFeedRunnable.
   */
  volatile Camera camera = null;
  ReentrantLock cameraLock = new ReentrantLock();
  ValueCallback previewCallback = null;
  byte[] cachedBuffer;
  byte[] frameBuffer;
  /**
   * Handed to the camera when noEncoderBuffer is set or the codec returns no encoder buffer;
   * release() sets it to null.
   */
  byte[] fallbackBuffer;
  byte[] encoderBuffer;
  int bitrate = 100000;
  int minBitrate = 50000;
  int maxBitrate = 150000;
  int dropCount = 0;
  private int pendingMode = 0;
  int scaleFactor = 2;
  /**
   * advanceFrameTimer steps nextFrameTime by 1000 / fps ms, which is 100 ms at the default of 10;
   * a value of 0 would throw ArithmeticException there.
   */
  int fps = 10;
  int rotation = 0;
  boolean modernApi = false;
  boolean frameCallbackReady;
  CaptureController captureController;
  private LocalSurfaceCallback surfaceCallback;
  SurfaceView previewSurface;
  GLSurfaceView glView;
  GLSurfaceView glViewSecondary;
  YuvRenderer previewRenderer;
  YuvRenderer encodeRenderer;
  YuvRenderer altPreviewRenderer;
  YuvRenderer altEncodeRenderer;
  boolean useAltPools;
  /**
   * release() clears the A/B/C pools when useAltPools is true and the single pool otherwise;
   * setLocalView sets useAltPools.
   */
  byte[][] previewPool;
  byte[][] previewPoolA;
  byte[][] previewPoolB;
  byte[][] previewPoolC;
  byte[][] bufferPool;
  byte[][] bufferPoolA;
  byte[][] bufferPoolB;
  byte[][] bufferPoolC;
  boolean encoderReady;
  volatile int pendingCount;
  volatile int bufferCount;
  volatile int fillIndexA;
  volatile int fillIndexB;
  boolean sessionActive;
  ReadyCallback listener;
  YYVideoService service;
  private AutoFocusScheduler autoFocusScheduler;
  volatile boolean ready;
  boolean frameReady;
  int mode;
  volatile boolean enabled;
  private boolean running;
  boolean stopping;
  volatile int statusA;
  volatile int statusB;
  int encodeMode;
  boolean capturing;
  boolean encoding;
  String focusMode;
  boolean focusEnabled;
  boolean lowLatency;
  boolean bufferingEnabled;
  private ServiceConnection serviceConnection;
  /**
   * stop() and release() both call getAndSet(false), so only the first of them adds the elapsed
   * interval to totalRunMs.
   */
  AtomicBoolean runningFlag;
  int frameState;
  /**
   * 0 means no interval is in progress; getTotalRunMs adds the live interval only while this is
   * positive.
   */
  long startTimeMs;
  private long totalRunMs;
  /**
   * In release(), encoderLock is held while the bufferPool arrays are cleared and bufferLock while
   * the previewPool arrays are cleared.
   */
  ReentrantLock encoderLock;
  ReentrantLock bufferLock;
  /**
   * addPreviewBuffer compares nextFrameTime with the clock, less frameDelayMs, to decide whether
   * to hand a buffer back now or later.
   */
  long nextFrameTime;
  long lastFrameMs;
  long frameDelayMs;
  Runnable frameRunnable;
  boolean idle;
  int unusedCountA;
  int unusedCountB;
  int droppedFrames;
  int encodedFrames;
  int unusedCountC;
  /**
   * A triangle strip covering clip space from -1 to 1. The texture coordinates put v=0 at the top
   * of the quad (y=1), so the image is drawn upright.
   */
  private float[] vertexCoords;
  private float[] texCoords;
  FloatBuffer vertexBuffer;
  FloatBuffer texBuffer;
  ReentrantLock frameLock;
  QualityMonitor encoderController;

  /**
   * Also called from the constructor, which catches UnsatisfiedLinkError if the library is
   * missing.
   */
  public static void loadLibrary() {
    System.loadLibrary("yycommonlib");
    Logger.info("yy-media", "#### yycommonlib for video loaded");
  }

  public VideoSdk(Context context) {
    this.captureController = new CaptureController(this, (byte) 0);
    this.surfaceCallback = new LocalSurfaceCallback(this);
    this.previewSurface = null;
    this.glView = null;
    this.glViewSecondary = null;
    this.previewRenderer = null;
    this.encodeRenderer = null;
    this.altPreviewRenderer = null;
    this.altEncodeRenderer = null;
    this.useAltPools = false;
    this.sessionActive = false;
    this.autoFocusScheduler = new AutoFocusScheduler(this, (byte) 0);
    this.ready = true;
    this.frameReady = false;
    this.mode = 1;
    this.enabled = false;
    this.statusA = 0;
    this.statusB = 0;
    this.encodeMode = 2;
    this.capturing = false;
    this.encoding = false;
    this.focusMode = "auto";
    this.focusEnabled = true;
    this.lowLatency = true;
    this.serviceConnection = new VideoServiceConnection(this);
    this.runningFlag = new AtomicBoolean(false);
    this.startTimeMs = 0L;
    this.totalRunMs = 0L;
    this.encoderLock = new ReentrantLock();
    this.bufferLock = new ReentrantLock();
    this.nextFrameTime = 0L;
    this.lastFrameMs = 0L;
    this.frameDelayMs = 0L;
    this.frameRunnable = new BufferFeedRunnable(this);
    this.idle = true;
    this.unusedCountA = 0;
    this.unusedCountB = 0;
    this.droppedFrames = 0;
    this.encodedFrames = 0;
    this.unusedCountC = 0;
    this.vertexCoords = new float[]{-1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F};
    this.texCoords = new float[]{0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F};
    this.vertexBuffer = toFloatBuffer(this.vertexCoords);
    this.texBuffer = toFloatBuffer(this.texCoords);
    this.frameLock = new ReentrantLock();
    this.encoderController = new QualityMonitor(this, (byte) 0);

    // A missing native library is only logged and construction continues.
    try {
      CPUFeatures.initialize();
      loadLibrary();
    } catch (UnsatisfiedLinkError e) {
      Logger.exception("yy-media", "### load library failed in YYVideo()!!!", e);
    }

    this.context = context;
    this.videoSdkDir = context.getApplicationInfo().dataDir + "/videosdk";
    appDataDirectory = context.getFilesDir().getParentFile().toString();
    // True from API level 9 upward.
    this.modernApi = Build.VERSION.SDK_INT > 8;
  }

  /**
   * Only 1 and 2 are accepted and stored in encodeMode; the default is 2.
   */
  public final void setMode(int mode) {
    if(mode != 1 && mode != 2) {
      throw new IllegalArgumentException("param mode of value " + mode + " is invalid.");
    } else {
      this.encodeMode = mode;
    }
  }

  public final void setFocusMode(String focusMode) {
    this.focusMode = focusMode;
  }

  /**
   * Does nothing when no camera is open; the lock keeps the null check and the focus call inside
   * one locked section.
   */
  public final void autoFocus(Camera.AutoFocusCallback callback) {
    cameraLock.lock();

    try {
      if(camera != null) {
        camera.autoFocus(callback);
      }
    } finally {
      cameraLock.unlock();
    }

  }

  public final void disableFocus() {
    focusEnabled = false;
  }

  public final void setTargetSize(int width, int height) {
    targetWidth = width;
    targetHeight = height;
  }

  public final void setPreviewSize(int width, int height) {
    previewWidth = width;
    previewHeight = height;
  }

  /**
   * The UI's local preview: capture starts when the surface is created (LocalSurfaceCallback), and
   * each frame is drawn on view from the preview pools. Sizes follow the camera's
   * defaultWidth x defaultHeight YV12 frames: a Y plane of w*h bytes and two of w*h/4.
   */
  public final void setLocalView(SurfaceView surface, GLSurfaceView view) {
    // At 320x240, size is 76800: frameBuffer gets 19200 bytes, encoderBuffer 115200, cachedBuffer
    // 28800 and frameState 115200.
    int size = defaultWidth * defaultHeight;
    frameBuffer = new byte[size / 4];
    encoderBuffer = new byte[size * 3 / 2];
    cachedBuffer = new byte[size * 3 / 8];
    // the length of each frame handed to the encoder
    frameState = size * 3 / 2;
    // Makes release() clear previewPoolA/B/C rather than previewPool.
    useAltPools = true;
    previewPoolA = new byte[2][size];
    previewPoolB = new byte[2][size / 4];
    previewPoolC = new byte[2][size / 4];
    encodeRenderer = new YuvRenderer(this, true);
    // GLSurfaceView requires the client version to be set before setRenderer.
    view.setEGLContextClientVersion(2);
    view.setRenderer(encodeRenderer);
    // The view redraws only when requestRender is called, not continuously.
    view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    glView = view;
    previewSurface = surface;
    // The surface callback is registered last, after the buffers and renderer exist.
    previewSurface.getHolder().addCallback(surfaceCallback);
  }

  // Hands a buffer back to the camera, postponing it while the next frame is not due yet
  final void addPreviewBuffer() {
    // When bufferingEnabled is false, no buffer goes back to the camera from this path.
    if(bufferingEnabled) {
      long now = SystemClock.uptimeMillis();
      if(nextFrameTime != 0L) {
        // Example: nextFrameTime 1000, now 900 and frameDelayMs 20 give a delay of 80, so
        // frameRunnable is posted 80 ms later; a delay of 10 or less falls through and adds the
        // buffer now.
        long delay = nextFrameTime - now - frameDelayMs;
        if(delay > 10L) {
          // With no handler, the frame's buffer is not queued at all, but the method still
          // returns.
          if(handler != null) {
            handler.postDelayed(frameRunnable, delay);
          }

          return;
        }
      }

      cameraLock.lock();

      try {
        if(camera != null) {
          byte[] buffer = null;
          if(!noEncoderBuffer) {
            buffer = VideoEngine.getCodec().getEncoderBuffer();
          }

          if(buffer == null) {
            buffer = fallbackBuffer;
          }

          camera.addCallbackBuffer(buffer);
          // Records the same timestamp used for the delay check above.
          lastFrameMs = now;
        }
      } finally {
        cameraLock.unlock();
      }

    }
  }

  public final void setPreviewCallback(ValueCallback callback) {
    previewCallback = callback;
  }

  /**
   * context is assigned in the constructor from the caller's argument.
   */
  public final void connect(ReadyCallback callback) {
    if(context == null) {
      throw new IllegalStateException("context==null when bind(),plz re-create YYVideo with context");
    } else {
      Logger.info("yy-video", "YYVideo start, thread Id " + Thread.currentThread().getId());
      listener = callback;
      handlerThread = new HandlerThread("YYVideo Handler Thread");
      handlerThread.start();
      // Runs on the new thread's looper, so messages sent through messenger are handled there, not
      // on the caller's thread.
      handler = new MessageHandler(this, handlerThread.getLooper());
      messenger = new Messenger(handler);
      idle = true;
      Logger.info("yy-video", "YYVideo start connect with service");
      Intent intent = new Intent(context, YYVideoService.class);
      // Flag 1 is Context.BIND_AUTO_CREATE, which creates the service if needed; the result
      // arrives in VideoServiceConnection.
      context.bindService(intent, serviceConnection, 1);
    }
  }

  /**
   * Capture and the codec are stopped before their buffers are dropped. The handler is nulled only
   * after the thread quits, which stops the focus loop and delayed buffer posts from queuing more
   * work.
   */
  public final void release() {
    Logger.info("yy-video", "YYVideo release");
    listener = null;
    Logger.info("yy-video", "VideoSdk stop service");
    sessionActive = false;
    if(previewSurface != null) {
      previewSurface.getHolder().removeCallback(surfaceCallback);
    }

    VideoEngine.getCodec().close();
    frameReady = false;
    captureController.stop();
    cachedBuffer = null;
    frameBuffer = null;
    fallbackBuffer = null;
    encoderBuffer = null;
    // Preview pools are cleared while bufferLock is held; the encoder pools below are cleared
    // under encoderLock.
    bufferLock.lock();
    if(useAltPools) {
      previewPoolC = null;
      previewPoolB = null;
      previewPoolA = null;
    } else {
      previewPool = null;
    }

    bufferLock.unlock();
    encoderController.stopMonitor();
    checkServiceBound();
    if(service != null) {
      YYVideoService.pauseVideo();
    }

    // Adds the running interval before totalRunMs is reset further down.
    if(runningFlag.getAndSet(false) && startTimeMs > 0L) {
      totalRunMs += SystemClock.uptimeMillis() - startTimeMs;
      startTimeMs = 0L;
    }

    Logger.info("yy-video", "YYVideo start unbind with service");
    // unbindService on a connection that is not bound throws IllegalArgumentException, hence the
    // serviceBound check.
    if(serviceBound) {
      if(service != null) {
        YYVideoService.clearMessenger();
      }

      context.unbindService(serviceConnection);
      serviceBound = false;
      Logger.info("yy-video", "YYVideo Unbind with service");
    }

    if(handlerThread != null) {
      handlerThread.quit();
      handlerThread = null;
    }

    handler = null;
    messenger = null;
    service = null;
    encoderLock.lock();
    if(useAltPools) {
      bufferPoolC = null;
      bufferPoolB = null;
      bufferPoolA = null;
    } else {
      bufferPool = null;
    }

    encoderLock.unlock();
    previewSurface = null;
    glView = null;
    glViewSecondary = null;
    // Run time is discarded here, so getTotalRunMs returns 0 after release.
    totalRunMs = 0L;
    startTimeMs = 0L;
    runningFlag.set(false);
  }

  public static void setEncoderEnabled(boolean enabled) {
    VideoEngine.getController().setCaller(enabled);
  }

  /**
   * Stores the rate and pushes it to the codec bridge at once.
   */
  public final void setBitrate(int bitrate) {
    this.bitrate = bitrate;
    VideoEngine.getCodecBridge().applyCodeRate(this.bitrate);
  }

  public final void setRotation(int rotation) {
    this.rotation = rotation;
  }

  /**
   * Also lowers minBitrate to 1000, whatever it was before.
   */
  public final void setMaxBitrate(int maxBitrate) {
    this.minBitrate = 1000;
    this.maxBitrate = maxBitrate;
  }

  public final void resetDropCount() {
    dropCount = 0;
  }

  /**
   * Only logs; each caller still checks service for null on its own.
   */
  private void checkServiceBound() {
    if(!serviceBound || service == null) {
      Logger.error("yy-video", "[yyvideo-svc]service haven't been bound!");
    }

  }

  /**
   * Resets run-time accounting so getTotalRunMs starts again from 0; the camera is not opened
   * here.
   */
  public final void start() {
    stopping = false;
    encoderReady = false;
    running = true;
    sessionActive = true;
    totalRunMs = 0L;
    startTimeMs = 0L;
    checkServiceBound();
    if(service != null) {
      YYVideoService.prepareStorage();
    }

    Logger.info("yy-video", "VideoSdk start service");
  }

  public final void prepare(int uid, int sid, int localMid, int remoteMid, int loginStamp, byte[] data) {
    checkServiceBound();
    if(service != null) {
      YYVideoService.prepare(uid, sid, localMid, remoteMid, loginStamp, data);
    }

    Logger.info("yy-video", "YYVideo prepare");
  }

  public final void sendMsiList(List list) {
    Logger.info("yy-video", "YYVideo Op:1201 YYVideo msiList:" + list.size());
    checkServiceBound();
    if(service != null) {
      YYVideoService.setItems(list);
    }

  }

  public final void updateMsiList(List list) {
    checkServiceBound();
    if(service != null) {
      YYVideoService.removeItems(list);
    }

  }

  public final void checkConnect() {
    checkServiceBound();
    if(service != null) {
      YYVideoService.release();
    }

    Logger.info("yy-video", "YYVideo checkConnect");
  }

  public static void pauseCapture() {
    VideoEngine.getController().forceP2pReady();
  }

  public static void enableStreaming(boolean enabled) {
    VideoEngine.getController().setP2pModify(enabled);
  }

  /**
   * These static VideoEngine flags affect every VideoSdk instance, and nothing in this class
   * clears them.
   */
  public static void enableCongestionControl() {
    Logger.error("yy-tcpsend", "enableCongestionControl enable=true");
    VideoEngine.muted = true;
  }

  public static void enableModifiedCongestionControl() {
    Logger.error("yy-tcpsend", "enableModifiedCongestionControl enable=true");
    VideoEngine.paused = true;
  }

  public static void setCongestionControlMode() {
    Logger.error("yy-tcpsend", "setCongestionControlMod mode=1");
    VideoEngine.bufferMode = 1;
  }

  public static void resetVideoInterleave() {
    Logger.error("yy-videoencoder", "resetVideoInterleave enable=true");
    VideoEngine.dropFlag = true;
  }

  public static void flushEncoder() {
    VideoEngine.getController().enableP2p();
  }

  public final void stop() {
    // idle is true after construction and after connect(), and is set back to true below, so
    // repeated calls do nothing.
    if(!idle) {
      autoFocusScheduler.cancel();
      // Holding cameraLock keeps stopping capture from overlapping the locked camera calls in
      // autoFocus, addPreviewBuffer and BufferFeedRunnable.
      cameraLock.lock();

      try {
        captureController.stop();
      } finally {
        cameraLock.unlock();
      }

      VideoEngine.getCodec().close();
      frameReady = false;
      idle = true;
      if(runningFlag.getAndSet(false) && startTimeMs > 0L) {
        totalRunMs += SystemClock.uptimeMillis() - startTimeMs;
        startTimeMs = 0L;
      }

    }
  }

  static void advanceFrameTimer(VideoSdk sdk) {
    // Integer division: 10 fps steps 100 ms, but 30 fps steps 33 ms, slightly faster than 30 per
    // second.
    sdk.nextFrameTime += 1000 / sdk.fps;
  }

  final void onLocalSurfaceCreated() {
    frameCallbackReady = true;
  }

  public final int getDroppedFrames() {
    return droppedFrames;
  }

  public final int getEncodedFrames() {
    return encodedFrames;
  }

  /**
   * Includes the interval still running; the cast to int wraps after about 24.8 days of total run
   * time.
   */
  public final int getTotalRunMs() {
    long total = totalRunMs;
    if(startTimeMs > 0L) {
      total += SystemClock.uptimeMillis() - startTimeMs;
    }

    return (int)total;
  }

  // Converts a YV12 frame (Y plane, then V, then U) to packed 24-bit RGB
  static void convertYuvToRgb(byte[] rgb, byte[] yuv, int width, int height) {
    // Layout expected: the Y plane fills frameSize bytes, V starts at frameSize, and U starts at
    // frameSize * 5 / 4. rgb must hold width * height * 3 bytes.
    int frameSize = width * height;
    int rgbIndex = 0;
    int yIndex = 0;

    for(int row = 0; row < height; row++) {
      // Rows 2k and 2k+1 share one chroma row of width/2 bytes. Example: width 4, height 2 gives
      // frameSize 8, so both rows read V from 8 and U from 10.
      int uIndex = frameSize / 4 + frameSize + (row >> 1) * width / 2;
      int vIndex = frameSize + (row >> 1) * width / 2;
      int u = 0;
      int v = 0;

      for(int column = 0; column < width; column++, yIndex++) {
        // Removes the video-range offset of 16 and clamps black to 0.
        int y = (yuv[yIndex] & 255) - 16;
        if(y < 0) {
          y = 0;
        }

        // Chroma is read on even columns and reused for the next odd column, one sample per pixel
        // pair.
        if((column & 1) == 0) {
          v = (yuv[vIndex] & 255) - 128;
          u = (yuv[uIndex] & 255) - 128;
          vIndex++;
          uIndex++;
        }

        // BT.601 coefficients scaled by 1024: 1192 for 1.164, 1634 for 1.596, 833 for 0.813, 400
        // for 0.391 and 2066 for 2.018.
        int scaledY = y * 1192;
        int red = scaledY + v * 1634;
        int green = scaledY - v * 833 - u * 400;
        int blue = scaledY + u * 2066;
        // 262143 is 2^18 - 1, so after the shift by 10 each channel lands in 0..255.
        if(red < 0) {
          red = 0;
        } else if(red > 262143) {
          red = 262143;
        }

        if(green < 0) {
          green = 0;
        } else if(green > 262143) {
          green = 262143;
        }

        if(blue < 0) {
          blue = 0;
        } else if(blue > 262143) {
          blue = 262143;
        }

        rgb[rgbIndex++] = (byte)(red >> 10 & 255);
        rgb[rgbIndex++] = (byte)(green >> 10 & 255);
        rgb[rgbIndex++] = (byte)(blue >> 10 & 255);
      }
    }

  }

  /**
   * Direct, native-order storage of 4 bytes per float suits GL vertex attributes, and rewinding to
   * position 0 makes reads start at the first value.
   */
  private static FloatBuffer toFloatBuffer(float[] values) {
    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(values.length * 4);
    byteBuffer.order(ByteOrder.nativeOrder());
    FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
    floatBuffer.put(values);
    ((Buffer) floatBuffer).position(0);
    return floatBuffer;
  }

  public final void setEncoderQuality(int quality) {
    encoderController.updateThresholds(quality);
  }
}
