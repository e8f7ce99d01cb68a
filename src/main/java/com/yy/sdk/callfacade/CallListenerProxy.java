/*
 * Turns call events arriving through the CallListenerStub into posts on the main looper, so the
 * app's CallListener is invoked on the main thread. Each override checks the listener, then wraps
 * its arguments in a matching runnable that reads owner.listener when it runs; for example,
 * onCallAccepted becomes an AcceptRunnable. The handler is shared and runs unaltered posts in FIFO
 * order, so listener calls keep the order in which the stub received them.
 */
package com.yy.sdk.callfacade;

import com.yy.sdk.call.CallListener;
import com.yy.sdk.call.CallListenerStub;
import com.yy.sdk.call.data.CallAcceptInfo;
import com.yy.sdk.call.data.CallAlertingInfo;
import com.yy.sdk.call.data.CallEndInfo;
import com.yy.sdk.call.data.CallExChangeInfo;
import com.yy.sdk.call.data.CallRejectInfo;
import com.yy.sdk.call.data.CallStartAVInfo;
import com.yy.sdk.call.data.CallStartUIInfo;
import com.yy.sdk.proto.call.PYYMediaServerInfo;

final class CallListenerProxy extends CallListenerStub {
    /**
     * This field is final and set once, so each override's null check also guarantees that the
     * posted runnable never dereferences a null listener; a proxy built with null silently drops
     * every event.
     */
    final CallListener listener;

    CallListenerProxy(CallListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onStartAV(CallStartAVInfo startAVInfo, PYYMediaServerInfo serverInfo) {
        // The runnable stores references to these arguments, so the listener sees the objects as
        // they are when the main thread runs it.
        if (listener != null) {
            CallManagerFacade.mainHandler.post(new StartAVRunnable(this, startAVInfo, serverInfo));
        }
    }

    @Override
    public final void onCallRejected(CallRejectInfo callRejectInfo) {
        if (listener != null) {
            CallManagerFacade.mainHandler.post(new RejectRunnable(this, callRejectInfo));
        }
    }

    @Override
    public final void onMediaServerReady(int resCode, PYYMediaServerInfo serverInfo) {
        if (listener != null) {
            CallManagerFacade.mainHandler.post(new MediaServerRunnable(this, resCode, serverInfo));
        }
    }

    @Override
    public final void onCallExchange(CallExChangeInfo callExChangeInfo) {
        if (listener != null) {
            CallManagerFacade.mainHandler.post(new ExchangeRunnable(this, callExChangeInfo));
        }
    }

    @Override
    public final void onCallEnded(CallEndInfo callEndInfo) {
        if (listener != null) {
            CallManagerFacade.mainHandler.post(new EndRunnable(this, callEndInfo));
        }
    }

    @Override
    public final void onCallAlerting(CallAlertingInfo callAlertingInfo) {
        if (listener != null) {
            CallManagerFacade.mainHandler.post(new AlertingRunnable(this, callAlertingInfo));
        }
    }

    @Override
    public final void onCallAccepted(CallAcceptInfo callAcceptInfo) {
        if (listener != null) {
            CallManagerFacade.mainHandler.post(new AcceptRunnable(this, callAcceptInfo));
        }
    }

    @Override
    public final void onCallStopped(int resCode) {
        if (listener != null) {
            // The stop code goes through ErrorCodeRunnable, which forwards it unchanged to
            // onCallStopped.
            CallManagerFacade.mainHandler.post(new ErrorCodeRunnable(this, resCode));
        }
    }

    @Override
    public final void onStartUI(CallStartUIInfo callStartUIInfo) {
        if (listener != null) {
            CallManagerFacade.mainHandler.post(new StartUIRunnable(this, callStartUIInfo));
        }
    }

    @Override
    public final void onCallStateChanged(int state) {
        if (listener != null) {
            // The raw int state is forwarded without being mapped to CallState.
            CallManagerFacade.mainHandler.post(new StatusRunnable(this, state));
        }
    }
}
