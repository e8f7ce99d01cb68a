/*
 * Routes messages from the linkd connection to per-uri call handlers. The constructor registers
 * one handler per supported inner uri and prepares a SequenceTracker for the three wrapper uris.
 * onRecvLinkdMsg skips the 10-byte header and unwraps direct (2340) and forwarded (512292) packets
 * to their inner uri and payload. It handles forward-to-user acks (512804) inline by ending the
 * pending call and passes any other uri straight through. Duplicates are dropped before dispatch.
 * A start call whose sequence is rejected never reaches its handler and is answered as an invalid
 * call instead.
 */
package com.yy.sdk.call;

import android.content.Context;

import com.yy.sdk.proto.ProtocolException;
import com.yy.sdk.proto.SequenceTracker;
import com.yy.sdk.proto.call.CallInvite;
import com.yy.sdk.proto.call.CallNotify;
import com.yy.sdk.proto.call.PeerInfo;
import com.yy.sdk.proto.linkd.SeqInfo;
import com.yy.sdk.proto.linkd.WrappedForwardPacket;
import com.yy.sdk.proto.linkd.WrappedPacket;
import com.yy.sdk.util.DebugLog;
import com.yy.sdk.util.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public final class LinkdMessageDispatcher {
   Context context;
   ServiceCallManager linkdClient;
   /**
    * Maps an inner uri, as an Integer key, to its MessageHandler; it is filled once in the
    * constructor and only read afterwards.
    */
   Map handlers;
   /**
    * Tracks received sequence numbers per uri and per sender key, for the duplicate and ordering
    * checks in onRecvLinkdMsg and isValidSeq.
    */
   SequenceTracker codec;

   public LinkdMessageDispatcher(Context context, ServiceCallManager linkdClient) {
      this.handlers = new HashMap();
      this.context = context;
      this.linkdClient = linkdClient;
      // Handlers receive the unwrapped payload in little-endian order, plus the sender name for
      // forwarded packets or an empty string otherwise.
      this.handlers.put(Integer.valueOf(4808), new RequestChannel2ResHandler(this));
      this.handlers.put(Integer.valueOf(1224), new JoinChannel2ResHandler(this));
      this.handlers.put(Integer.valueOf(1736), new LeaveChannelResHandler(this));
      this.handlers.put(Integer.valueOf(6088), new OnStartCallHandler(this));
      this.handlers.put(Integer.valueOf(6600), new StartCallResHandler(this));
      this.handlers.put(Integer.valueOf(8648), new StartCallFirmHandler(this));
      this.handlers.put(Integer.valueOf(8904), new StartCallFirmAckHandler(this));
      this.handlers.put(Integer.valueOf(6344), new StopCallHandler(this));
      this.handlers.put(Integer.valueOf(7112), new AlertingHandler(this));
      this.handlers.put(Integer.valueOf(7368), new ContractAckHandler(this));
      this.handlers.put(Integer.valueOf(8136), new ExChangeInfoHandler(this));
      this.handlers.put(Integer.valueOf(8392), new ExChangeInfoAckHandler(this));
      this.handlers.put(Integer.valueOf(5832), new ReGetMediaServerResHandler(this));
      this.handlers.put(Integer.valueOf(9160), new StopCallAckHandler(this));
      this.handlers.put(Integer.valueOf(9416), new CheckConnectionHandler(this));
      this.handlers.put(Integer.valueOf(9672), new CheckConnectionAckHandler(this));
      this.codec = new SequenceTracker();
      // Called once for each of the three wrapper uris that onRecvLinkdMsg treats specially.
      this.codec.trimUidWindow(2340);
      this.codec.trimUidWindow(512292);
      this.codec.trimUidWindow(512804);
   }

   /**
    * Decodes the payload of a rejected start call as a CallInvite and answers it with reason 6912;
    * a decode failure only prints the stack trace.
    */
   private void decodeStartCall(ByteBuffer buffer, String dsrcId) {
      CallInvite CallInvite = new CallInvite();
      buffer.order(ByteOrder.LITTLE_ENDIAN);

      try {
         CallInvite.unmarshal(buffer);
      } catch (ProtocolException e) {
         e.printStackTrace();
         return;
      }

      this.handleInvalidStartCall(CallInvite, 6912, dsrcId);
   }

   /**
    * Answers a start call that cannot proceed. It builds a session from the invite, forwards a
    * 6600 reply to the caller, marks the session state 1, and shows the call with the caller uid
    * and dsrcId. The client's platform and network values hold reason and the peer's callSeqid
    * while the reply is built, then are set to 5632 and 0.
    */
   void handleInvalidStartCall(CallInvite CallInvite, int reason, String dsrcId) {
      Logger.info("lorlator-call", "handleInvaildStartCall endReason=" + reason);
      CallInfo info = new CallInfo(this.linkdClient.getAppUid());
      info.targetUid = CallInvite.srcUid;
      info.sid = CallInvite.sid;
      PeerInfo peerInfo = CallInvite.attachment;
      info.dsrc = peerInfo.callSeqid;
      CallSession session = new CallSession(this.linkdClient, info, this.linkdClient.nextSeqId());
      session.sid = info.sid;
      this.linkdClient.setPlatform(reason);
      this.linkdClient.setNetworkType(peerInfo.callSeqid);
      DebugLog.log("yymobilesdk-callinfo", "###### handleInvaildStartCall endReason = " + (4294967295L & (long)reason) + ", DssrcId = " + (4294967295L & (long)peerInfo.callSeqid));
      // The reply is built and sent while holding the messenger's lock. tarUid comes from the
      // invite's sid, and the attachment is the client's current call info.
      synchronized(session.messenger) {
         CallMessenger messenger = session.messenger;
         Logger.verbose("lorlator-call", "OnInvaildStartCall reason:" + reason + " sid:" + (4294967295L & (long)messenger.session.sid));
         CallNotify callNotify = new CallNotify();
         callNotify.video = false;
         callNotify.tarUid = messenger.session.sid;
         callNotify.srcUid = messenger.session.callInfo.uid;
         callNotify.attachment = messenger.session.callManager.getCallInfo();
         // 6600 is the uri registered for StartCallResHandler in this dispatcher.
         messenger.dispatchByPCSForwardToPeer(6600, callNotify, messenger.session.callInfo.targetUid);
         session.dispatcher.stopQa();
      }

      session.state = 1;
      session.logState("onInvaildStartCall ");
      this.linkdClient.setPlatform(5632);
      this.linkdClient.setNetworkType(0);
      Context context = this.context;
      int myUid = CallInvite.srcUid;
      // Only the caller uid, dsrcId and the final 1 are set; every other numeric argument is zero.
      this.linkdClient.showIncomingCall(0, myUid, 0, 0, 0, 0, 0, 0, 0, dsrcId, 1);
   }

   /**
    * Works out the inner uri, payload, extra string and sequence from the outer uri, then runs the
    * duplicate check and dispatch at the end. Any decode failure returns without dispatching.
    */
   public final void onRecvLinkdMsg(int uri, ByteBuffer messageBuffer) {
      Logger.verbose("lorlator-call", "onRecvLinkdMsg");
      MessageHandler handler = null;
      String extra = "";
      int seq = 0;
      // skip the packet header
      messageBuffer.position(10);
      int userUri;
      if(2340 == uri) {
         WrappedPacket pack = new WrappedPacket();
         boolean res = false;

         try {
            pack.unmarshal(messageBuffer);
         } catch (ProtocolException e) {
            e.printStackTrace();
            return;
         }

         userUri = pack.tag;
         // Only a known inner uri with a payload continues; anything else rewinds the outer buffer
         // and is ignored.
         if(pack.payload != null && this.handlers.containsKey(Integer.valueOf(userUri))) {
            messageBuffer = ByteBuffer.wrap(pack.payload);
            messageBuffer.order(ByteOrder.LITTLE_ENDIAN);
            // header.count becomes the sequence used for the duplicate check below, and
            // header.seqNo is passed to isValidSeq as the sender key.
            seq = pack.header.count;
            res = this.isValidSeq(seq, pack.header.seqNo, userUri);
            if(!res) {
               // a start call with a stale sequence is answered as invalid
               if(userUri == 6088) {
                  this.decodeStartCall(messageBuffer, "");
               }
               return;
            }
         } else {
            messageBuffer.rewind();
            return;
         }
      } else if(512292 == uri) {
         WrappedForwardPacket forwardPack = new WrappedForwardPacket();
         boolean res = false;

         try {
            forwardPack.unmarshal(messageBuffer);
         } catch (ProtocolException e) {
            e.printStackTrace();
            return;
         }

         userUri = forwardPack.tag;
         if(forwardPack.payload != null && this.handlers.containsKey(Integer.valueOf(userUri))) {
            messageBuffer = ByteBuffer.wrap(forwardPack.payload);
            messageBuffer.order(ByteOrder.LITTLE_ENDIAN);
            extra = forwardPack.forward.senderName;
            // For forwarded packets, the sender's uid keys the sequence check, and the sender name
            // reaches the handler as extra.
            seq = forwardPack.forward.seqId;
            res = this.isValidSeq(seq, forwardPack.forward.senderUid, userUri);
            if(!res) {
               // a start call with a stale sequence is answered as invalid
               if(userUri == 6088) {
                  this.decodeStartCall(messageBuffer, extra);
               }
               return;
            }
         } else {
            messageBuffer.rewind();
            Logger.verbose("lorlator-call", "userUri=" + userUri);
            return;
         }
      } else if(512804 == uri) {
         // A forward-to-user ack is handled here and never reaches a registered handler.
         SeqInfo seqInfo = new SeqInfo();

         try {
            seqInfo.unmarshal(messageBuffer);
         } catch (ProtocolException e) {
            e.printStackTrace();
            return;
         }

         messageBuffer.rewind();
         // The duplicate check for acks is keyed by this uri and the ack's seqId.
         if(this.codec.isDuplicate(512804, seqInfo.seqId)) {
            Logger.verbose("lorlator-call", "Rec PCS_ForwardToUserAckURI duplicate msg");
            return;
         }

         CallSession session = this.linkdClient.getSession();
         // The ack applies only to a session in state 3 whose last sent seqId equals the ack's
         // seqId.
         if(session == null || session.state != 3) {
            Logger.error("lorlator-call", "handleForwardToUserAck not find session");
            return;
         }

         if(session.lastSeqId != seqInfo.seqId) {
            Logger.error("lorlator-call", "handleForwardToUserAck seqId not correct local seqId=" + session.lastSeqId + ", ack seqId=" + seqInfo.seqId);
            return;
         } else {
            DebugLog.log("yymobilesdk-callinfo", "###### handleForwardToUserAck confirm find session, rescode=" + seqInfo.status);
            int status = seqInfo.status;
            Logger.verbose("lorlator-call", "onPCSForwardToUseAck rescode=" + status);
            // Reason mapping: status 1 gives 10496, status 3 gives 10752, and any other status
            // keeps 10240. For example, status 3 releases the session and reports 10752.
            int reason = 10240;
            session.release();
            if(status == 1) {
               reason = 10496;
            } else if(status == 3) {
               reason = 10752;
            }

            session.notifyCallEnded(reason);
            session.logState("onPCSForwardToUseAck ");
            return;
         }
      } else {
         // Any other outer uri is looked up directly, with seq 0 and an empty extra string.
         userUri = uri;
      }

      Logger.verbose("lorlator-call", "onRecvLinkdMsg userUri:" + userUri + " seq:" + seq);
      // The check pairs the outer uri with the inner sequence; for a bare uri the sequence passed
      // is 0.
      if(this.codec.isDuplicate(uri, seq)) {
         Logger.verbose("lorlator-call", "onRecvLinkdMsg recv duplicate msg");
      } else {
         handler = (MessageHandler)this.handlers.get(Integer.valueOf(userUri));
         if(handler != null) {
            handler.handle(messageBuffer, extra);
         } else {
            // Only a bare uri can get here, because wrapped packets were already checked against
            // the map.
            Logger.error("lorlator-call", "onRecvLinkdMsg userUri error");
         }
      }
   }

   /**
    * A non-positive sequence clears tracking for that sender key and is accepted. A positive one
    * goes to acceptSeq, and a rejection fails only uri 6088. For example, seqNo 0 clears and
    * returns true, and seqNo 5 rejected for uri 8136 still returns true.
    */
   private boolean isValidSeq(int seqNo, int sid, int uri) {
      if(seqNo <= 0) {
         this.codec.removeUid(sid);
      } else if(!this.codec.acceptSeq(sid, seqNo) && uri == 6088) {
         Logger.error("lorlator-call", "onRecvLinkdMsg but not isVaildSeq");
         return false;
      }

      return true;
   }
}
