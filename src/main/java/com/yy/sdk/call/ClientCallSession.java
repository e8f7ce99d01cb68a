/*
 * Holds the state of one client call: the peer number, owner uid, direction, media type, callback,
 * transport and settings given at construction, plus a sequence counter, a participant set and
 * per-call stats. It declares no methods.
 */
package com.yy.sdk.call;

import com.yy.sdk.call.data.CallDirection;
import com.yy.sdk.call.data.CallInfo;
import com.yy.sdk.call.data.CallMediaType;
import com.yy.sdk.call.data.CallStatus;
import com.yy.sdk.callfacade.CallMarker;
import com.yy.sdk.callfacade.CallTransport;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public final class ClientCallSession {
    HashSet participants;

    CallDirection direction = CallDirection.OUTGOING;
    CallStatus state = CallStatus.UNKNOWN;

    String peerNumber;
    CallSessionCallback callback;
    CallTransport transport;
    CallMarker settings;
    CallMediaType mediaType;
    CallInfo stats;
    AtomicInteger sequence;
    int ownerUid;
    int sessionId;

    public ClientCallSession(int seq, int ownerUid, String peerNumber, CallMediaType mediaType, CallDirection direction, CallSessionCallback callback, CallTransport transport, CallMarker settings) {
        // The arguments below replace every default written here, so a null mediaType or
        // peerNumber argument leaves that field null. Only sessionId keeps -1 and state keeps
        // UNKNOWN, while participants starts empty and stats starts as a new object.
        this.mediaType = CallMediaType.AUDIO_ONLY;
        this.stats = new CallInfo();
        this.participants = new HashSet();
        this.sequence = new AtomicInteger();
        this.peerNumber = "";
        this.ownerUid = -1;
        this.sessionId = -1;
        // The counter starts at seq, and the AtomicInteger allows it to be updated atomically
        // later.
        this.sequence.set(seq);
        this.ownerUid = ownerUid;
        this.peerNumber = peerNumber;
        this.callback = callback;
        this.transport = transport;
        this.settings = settings;
        this.mediaType = mediaType;
        this.direction = direction;
    }

}
