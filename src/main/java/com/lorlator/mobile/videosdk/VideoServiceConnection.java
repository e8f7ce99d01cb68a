/*
 * Receives the bind result for VideoSdk.connect(). On connect it takes the service from the
 * binder, hands the service the SDK's messenger, marks the SDK bound and then notifies the ready
 * listener. On disconnect it clears the service and the bound flag.
 */
package com.lorlator.mobile.videosdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lorlator.mobile.util.Logger;

final class VideoServiceConnection implements ServiceConnection {
  final VideoSdk videoSdk;

  VideoServiceConnection(VideoSdk videoSdk) {
    this.videoSdk = videoSdk;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    Logger.info("yy-video", "YYVideo connected with serivce");
    videoSdk.service = ((VideoBinder)binder).getService();
    YYVideoService.setMessenger(videoSdk.messenger);
    // serviceBound is set before onReady, so calls made from the listener pass checkServiceBound.
    videoSdk.serviceBound = true;
    if(videoSdk.listener != null) {
      videoSdk.listener.onReady();
      Logger.info("yy-video", "VideoSdk service connected");
    } else {
      Logger.info("yy-video", "VideoSdk service connected but no listener to handle it");
    }

  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    Logger.info("yy-video", "YYVideo disconnect with service");
    videoSdk.service = null;
    videoSdk.serviceBound = false;
  }
}
