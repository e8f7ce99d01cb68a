/*
 * Applies one media connection status code to a CallController. It updates mediaState and reports
 * it through the listener as an audio state change together with a reason. Nothing happens when
 * the controller has no media object, and exceptions thrown while handling are printed and
 * swallowed. Codes not handled below leave the state alone and fire no callback.
 */
package com.yy.sdk.call;

import com.yy.sdk.util.Logger;

final class MediaConnectStatusTask implements Runnable {
   final CallController session;
   final int state;

   MediaConnectStatusTask(CallController session, int state) {
      this.session = session;
      this.state = state;
   }

   @Override
   public final void run() {
      // Reason 3 is reported for a successful connection; it becomes 0 when the call was already
      // dropped.
      int reason = 3;
      if(this.session.media == null) {
         Logger.warn("lorlator-call", "mMedia = null");
      } else {
         Logger.info("YYMedia", "handleMediaConnectStatus state:" + this.state);

         try {
            // Codes 901 and 902 both mean connected. If the call is still up, recording starts
            // when the mic is enabled and mediaState becomes 2. If the call was dropped,
            // mediaState becomes 3 with reason 0.
            if(901 == this.state || 902 == this.state) {
               if(!this.session.callDropped) {
                  if(this.session.micEnabled) {
                     Logger.info("lorlator-call", "[mediasdk]start record after ms connected.");
                     this.session.media.startAudio();
                     CallController.startRecording(this.session);
                  }

                  CallController.onMediaConnected(this.session);
                  this.session.mediaState = 2;
               } else {
                  this.session.mediaState = 3;
                  reason = 0;
               }

               // Runs for both outcomes: incoming calls pause media, and audio parameters are
               // configured before the listener is told.
               if(this.session.incoming) {
                  this.session.pauseMedia();
               }

               this.session.configAudioParams();
               this.session.listener.onStateChanged(true, this.session.mediaState, reason);
            } else if(909 == this.state) {
               this.session.mediaState = 3;
               CallController.handleMediaDisconnected(this.session);
               this.session.listener.onStateChanged(true, this.session.mediaState, 0);
            } else if(903 == this.state) {
               // For code 903, mediaState becomes 4 if the call was dropped and 0 otherwise.
               if(this.session.callDropped) {
                  this.session.mediaState = 4;
               } else {
                  this.session.mediaState = 0;
               }

               this.session.listener.onStateChanged(true, this.session.mediaState, 0);
            } else if(904 == this.state) {
               this.session.mediaState = 1;
               this.session.listener.onStateChanged(true, this.session.mediaState, 0);
            } else if(920 == this.state) {
               // Codes 920 and 912 report the current mediaState unchanged, with reasons 1 and 2.
               this.session.listener.onStateChanged(true, this.session.mediaState, 1);
            } else if(910 == this.state) {
               // Code 910 reports only on the first change to 5, so repeated 910 codes stay
               // silent.
               if(this.session.mediaState != 5) {
                  this.session.mediaState = 5;
                  this.session.listener.onStateChanged(true, this.session.mediaState, 0);
               }
            } else if(911 == this.state) {
               this.session.mediaState = 3;
               this.session.listener.onStateChanged(true, this.session.mediaState, 0);
            } else if(912 == this.state) {
               this.session.listener.onStateChanged(true, this.session.mediaState, 2);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
}
