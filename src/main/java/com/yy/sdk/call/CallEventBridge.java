/*
 * Adapts CallListener events to CallManager calls. Most events follow the same three steps: reset
 * the ping counter for the id carried by the event, call the matching CallManager handler, then
 * acknowledge through CallManagerFacade.ackCallMsg with a code for that event. Because PingTask
 * ends a call once this counter passes 8, each event that resets it keeps the call alive.
 * Media-server replies skip the reset, incoming-call UI starts skip the ack, and state changes
 * only reset.
 */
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

final class CallEventBridge implements CallListener {
   final CallManager manager;

   CallEventBridge(CallManager manager) {
      this.manager = manager;
   }

   /**
    * Returning null means no Binder object stands behind this listener.
    */
   @Override
   public final IBinder asBinder() {
      return null;
   }

   @Override
   public final void onCallAlerting(CallAlertingInfo info) {
      // Ack codes per event: alerting 2, accepted 3, rejected 4, start AV 5, ended 6, stopped 7,
      // exchange 8, media server ready 9.
      this.manager.resetCallPingCount(info.ssrcId);
      this.manager.handleAlerting(info);
      CallManagerFacade.ackCallMsg(2);
   }

   @Override
   public final void onCallRejected(CallRejectInfo info) {
      this.manager.resetCallPingCount(info.ssrcId);
      this.manager.handleReject(info);
      CallManagerFacade.ackCallMsg(4);
   }

   @Override
   public final void onCallAccepted(CallAcceptInfo info) {
      this.manager.resetCallPingCount(info.ssrcId);
      this.manager.handleAccept(info);
      CallManagerFacade.ackCallMsg(3);
   }

   @Override
   public final void onCallEnded(CallEndInfo info) {
      this.manager.resetCallPingCount(info.ssrcId);
      this.manager.handleEnd(info);
      CallManagerFacade.ackCallMsg(6);
   }

   @Override
   public final void onStartAV(CallStartAVInfo info, PYYMediaServerInfo server) {
      this.manager.resetCallPingCount(info.ssrcId);
      this.manager.handleStartAV(info, server);
      CallManagerFacade.ackCallMsg(5);
   }

   @Override
   public final void onCallStopped(int cookie) {
      this.manager.resetCallPingCount(cookie);
      this.manager.handleCallIdle(cookie);
      CallManagerFacade.ackCallMsg(7);
   }

   @Override
   public final void onCallExchange(CallExChangeInfo info) {
      this.manager.resetCallPingCount(info.fromUid);
      this.manager.handleExchange(info);
      CallManagerFacade.ackCallMsg(8);
   }

   @Override
   public final void onMediaServerReady(int cookie, PYYMediaServerInfo server) {
      // Unlike the other events, a media-server reply does not reset the ping counter.
      this.manager.handleRegetMSRes(cookie, server);
      CallManagerFacade.ackCallMsg(9);
   }

   @Override
   public final void onStartUI(CallStartUIInfo info) {
      this.manager.resetCallPingCount(info.ssrcId);
      // The incoming-call UI start is handled but not acknowledged.
      this.manager.handleIncomingCall(info);
   }

   @Override
   public final void onCallStateChanged(int callState) {
      // Only resets the ping counter, passing the state value as the id; nothing is handled or
      // acknowledged.
      this.manager.resetCallPingCount(callState);
   }
}
