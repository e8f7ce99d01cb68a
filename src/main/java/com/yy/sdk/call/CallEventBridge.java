package com.yy.sdk.call;

import android.os.IBinder;

import com.yy.sdk.call.data.CallAcceptInfo;
import com.yy.sdk.call.data.CallAlertingInfo;
import com.yy.sdk.call.data.CallEndInfo;
import com.yy.sdk.call.data.CallExChangeInfo;
import com.yy.sdk.call.data.CallRejectInfo;
import com.yy.sdk.call.data.CallStartAVInfo;
import com.yy.sdk.call.data.CallStartUIInfo;
import com.yy.sdk.callfacade.CallManagerFacade;
import com.yy.sdk.proto.call.PYYMediaServerInfo;

/**
 * Forwards call events to the CallManager. Each event records an id, runs the matching handler,
 * then answers the facade with that event's code (2 to 9).
 */
final class CallEventBridge implements CallListener {
   final CallManager manager;

   CallEventBridge(CallManager manager) {
      this.manager = manager;
   }

   @Override
   public final IBinder asBinder() {
      return null;
   }

   @Override
   public final void onCallAlerting(CallAlertingInfo info) {
      CallManager.setCallId(this.manager, info.callId);
      CallManager.handleCallAlerting(this.manager, info);
      CallManagerFacade.answerCall(2);
   }

   @Override
   public final void onCallRejected(CallRejectInfo info) {
      CallManager.setCallId(this.manager, info.callId);
      CallManager.handleCallRejected(this.manager, info);
      CallManagerFacade.answerCall(4);
   }

   @Override
   public final void onCallAccepted(CallAcceptInfo info) {
      CallManager.setCallId(this.manager, info.callId);
      CallManager.handleCallAccepted(this.manager, info);
      CallManagerFacade.answerCall(3);
   }

   @Override
   public final void onCallEnded(CallEndInfo info) {
      CallManager.setCallId(this.manager, info.reason);
      CallManager.handleCallEnded(this.manager, info);
      CallManagerFacade.answerCall(6);
   }

   @Override
   public final void onStartAV(CallStartAVInfo info, PYYMediaServerInfo server) {
      CallManager.setCallId(this.manager, info.callId);
      CallManager.handleStartAV(this.manager, info, server);
      CallManagerFacade.answerCall(5);
   }

   @Override
   public final void onCallStopped(int cookie) {
      CallManager.setCallId(this.manager, cookie);
      CallManager.handleCallStopped(this.manager, cookie);
      CallManagerFacade.answerCall(7);
   }

   @Override
   public final void onCallExchange(CallExChangeInfo info) {
      CallManager.setCallId(this.manager, info.uid);
      CallManager.handleCallExchange(this.manager, info);
      CallManagerFacade.answerCall(8);
   }

   @Override
   public final void onMediaServerReady(int cookie, PYYMediaServerInfo server) {
      // Unlike the other events, this one does not pass anything to setCallId first.
      CallManager.handleMediaServerReady(this.manager, cookie, server);
      CallManagerFacade.answerCall(9);
   }

   @Override
   public final void onStartUI(CallStartUIInfo info) {
      CallManager.setCallId(this.manager, info.callId);
      // No facade answer is sent for start UI.
      CallManager.handleStartUI(this.manager, info);
   }

   @Override
   public final void onCallStateChanged(int callState) {
      // Only passes the value to setCallId; no handler or answer follows.
      CallManager.setCallId(this.manager, callState);
   }
}
