/*
 * Turns one video status code into a video update on the CallController's listener. Codes that
 * change the connection state store it in maxFrames and report reason 0: 5003 gives 11, 5004 gives
 * 13, 5010 gives 12, 9000 gives 14 and 9001 gives 15. The other handled codes keep maxFrames and
 * report an event reason instead, for example 5005 with reason 12. Unknown codes do nothing.
 */
package com.yy.sdk.call;

import android.util.Log;

import com.yy.sdk.util.Logger;

final class VideoStatusTask implements Runnable {
   final CallController session;
   final int status;

   VideoStatusTask(CallController session, int status) {
      this.session = session;
      this.status = status;
   }

   @Override
   public final void run() {
      // maxFrames serves as the video state value passed to onStateChanged, and false marks the
      // update as video.
      switch(this.status) {
      case 5002:
         Logger.info("YYVideo", "OnVideoStatusListener OP_FIRST_IFRAME_ARRIVE");
         CallController.onFirstVideoFrame(this.session);
         // The first-frame code also runs onFirstVideoFrame before reporting reason 10 with the
         // state unchanged.
         this.session.listener.onStateChanged(false, this.session.maxFrames, 10);
         break;
      case 5003:
         Logger.info("YYVideo", "OnVideoStatusListener OP_NETWORK_CONNECTED");
         this.session.maxFrames = 11;
         this.session.listener.onStateChanged(false, this.session.maxFrames, 0);
         break;
      case 5004:
         Logger.info("YYVideo", "OnVideoStatusListener OP_NETWORK_DISCONNECTED");
         this.session.maxFrames = 13;
         this.session.listener.onStateChanged(false, this.session.maxFrames, 0);
         break;
      case 5005:
         Logger.info("YYVideo", "Video Resolution changed");
         this.session.listener.onStateChanged(false, this.session.maxFrames, 12);
         break;
      case 5006:
         Logger.info("YYVideo", "Camera resolution set.");
         this.session.listener.onStateChanged(false, this.session.maxFrames, 15);
         break;
      case 5010:
         Logger.info("YYVideo", "OnVideoStatusListener OP_NETWORK_RECONNECTING");
         this.session.maxFrames = 12;
         this.session.listener.onStateChanged(false, this.session.maxFrames, 0);
         break;
      case 5011:
         Log.d("mark", "reget video VS.");
         this.session.listener.onStateChanged(false, this.session.maxFrames, 1);
         break;
      case 6002:
         Logger.info("YYVideo", "OnVideoStatusListener OP_INVALID_CAMERA_INDEX");
         this.session.listener.onStateChanged(false, this.session.maxFrames, 11);
         break;
      case 9000:
         this.session.maxFrames = 14;
         this.session.listener.onStateChanged(false, this.session.maxFrames, 0);
         break;
      case 9001:
         this.session.maxFrames = 15;
         this.session.listener.onStateChanged(false, this.session.maxFrames, 0);
         break;
      case 10000:
         // Codes 10000 and 10001 report reasons 13 and 14 without touching maxFrames.
         this.session.listener.onStateChanged(false, this.session.maxFrames, 13);
         break;
      case 10001:
         this.session.listener.onStateChanged(false, this.session.maxFrames, 14);
      }

   }
}
