package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yy.sdk.call.CallController;
import com.yy.sdk.call.CallListenerStub;
import com.yy.sdk.call.ICallManager;
import com.yy.sdk.call.CallManagerProxy;
import com.yy.sdk.call.CallStateListener;
import com.yy.sdk.call.data.CallAcceptInfo;
import com.yy.sdk.call.data.CallAlertingInfo;
import com.yy.sdk.call.data.CallEndInfo;
import com.yy.sdk.call.data.CallExChangeInfo;
import com.yy.sdk.call.data.CallMediaType;
import com.yy.sdk.call.data.CallRejectInfo;
import com.yy.sdk.call.data.CallStartAVInfo;
import com.yy.sdk.call.data.CallStartUIInfo;
import com.yy.sdk.linkd.LinkdLoginTest.Events;
import com.yy.sdk.proto.call.PYYMediaServerInfo;
import com.yy.sdk.service.SdkService;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A user of the call SDK's server stand-in with a service of its own, held as the app's process holds it (SdkService
 * and its ICallManager proxy), and the UI's part of a one-to-one call: the listener that acks each call message. The
 * one-to-one tests, the start's call step and CallExample share it.
 */
public class CallPeer extends CallListenerStub implements CallStateListener {
    final LinkedBlockingQueue<String> q = new LinkedBlockingQueue<String>();
    public int ssrc;
    public ICallManager manager;
    public SdkService service;
    /** The media servers of the call's last start. */
    public PYYMediaServerInfo media;
    /** The user's media (the client side's CallController), when the user has one. */
    public CallController controller;
    int sessionId;
    /** The speakers the user's media reported in the voice it played, by uid: how many times each was reported. */
    public final java.util.Map<Integer, Integer> heard = new java.util.concurrent.ConcurrentHashMap<Integer, Integer>();

    /**
     * The UI acks each delivered message so the service offers the next one; like the app's UI
     * it acks later on its own thread (next()), not inside the service's callback, which runs
     * under the service's lock.
     */
    void ack(int id, String event) {
        q.add(id + " " + event);
    }

    @Override public void onCallAccepted(CallAcceptInfo i) { ack(3, "accepted"); }
    @Override public void onCallAlerting(CallAlertingInfo i) { ack(2, "alerting"); }
    @Override public void onCallEnded(CallEndInfo i) { ack(6, "ended:" + i.reason); }
    @Override public void onCallExchange(CallExChangeInfo i) { ack(8, "exchange"); }
    @Override public void onCallRejected(CallRejectInfo i) { ack(4, "rejected:" + i.reason); }
    @Override public void onCallStateChanged(int i) { }
    @Override public void onCallStopped(int i) { ack(7, "stopped"); }
    @Override public void onMediaServerReady(int i, PYYMediaServerInfo s) { ack(9, "ms"); }
    @Override public void onStartAV(CallStartAVInfo i, PYYMediaServerInfo s) {
        media = s;
        sessionId = i.sessionId;
        ack(5, "startAV:" + s.mediaProxyInfos.size());
    }
    @Override public void onStartUI(CallStartUIInfo i) {
        ssrc = i.ssrcId;
        q.add("0 startUI:" + i.peerName);
    }

    String last;

    /** The next call message, acked, or "timeout" after 20 s. */
    public String next() throws Exception {
        return next(200);
    }

    String next(int polls) throws Exception {
        for (int i = 0; i < polls; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String e = q.poll(100, TimeUnit.MILLISECONDS);
            // the call's start comes twice when the UI starts in the moment it is queued (the service offers its
            // first message from both sides); the second is the same message
            if (e != null && e.startsWith("5 ") && e.equals(last)) {
                continue;
            }
            last = e == null ? last : e;
            if (e != null) {
                int id = Integer.parseInt(e.substring(0, e.indexOf(' ')));
                if (id != 0) manager.ackCallMsg(id);
                if (controller != null) media(e.substring(e.indexOf(' ') + 1));
                return e.substring(e.indexOf(' ') + 1);
            }
        }
        return "timeout";
    }

    /**
     * The client side's part of a call, as the client's CallManager does it for the call it holds (the app's process
     * holds one, for its one user): the user's media binds for the call in the user's own process (a context that binds
     * its own media services), starts on the call's start and connects when the call is accepted (the caller) or
     * answered (the callee, whose start follows its answer).
     */
    public void bindMedia(Context process, boolean incoming, int ssrc) {
        this.ssrc = ssrc;
        Device.onMain(() -> {
            controller = new CallController(process, new Handler(Looper.getMainLooper()), this);
            controller.initMedia(incoming, CallMediaType.AUDIO_VIDEO);
            controller.bindMedia(ssrc, CallMediaType.AUDIO_VIDEO);
        });
    }

    /**
     * The UI shows the user's local video (after bindMedia): a camera preview view and a view that draws it, made in
     * the user's process and handed to the user's video; the preview view gets its surface from the device, so the
     * camera starts.
     */
    public void showVideo(Context process) {
        Device.onMain(() -> {
            android.view.SurfaceView preview = new android.view.SurfaceView(process);
            preview.layout(0, 0, 240, 320);
            controller.getVideo().setLocalView(preview, new android.opengl.GLSurfaceView(process));
            Device.giveSurface(preview);
        });
    }

    void media(String event) throws Exception {
        if (event.startsWith("startAV")) {
            controller.startMSSDK(sessionId, media, CallMediaType.AUDIO_VIDEO);
        }
        if (event.startsWith("media state 2")) {
            // the UI shows who speaks
            controller.setMediaEventListener((uids, n) -> {
                for (int k = 0; k < n; k++) heard.merge(uids[k], 1, Integer::sum);
            });
        }
        // the caller's media goes on when the call is accepted, the callee's when it connected after the answer
        // (a connect pauses an incoming call's media)
        if (controller.isOutgoing() ? event.equals("accepted") : event.startsWith("media state 2")) {
            controller.connectMedia();
            controller.enableVoice();
            controller.connectVideo();
        }
        if (event.startsWith("ended") || event.startsWith("rejected")) {
            hangUp();
        }
    }

    /** The user hangs up, or the client side ends the call it heard end: the service stops it, the media stops. */
    public void hangUp() throws Exception {
        manager.stopCall(5632, ssrc);
        controller.reset();
    }

    @Override public void onCallEvent(int ssrcId) { q.add("0 media bound"); }
    @Override public void onStateChanged(boolean audio, int state, int reason) {
        q.add("0 " + (audio ? "media" : "video") + " state " + state + (reason != 0 ? " event " + reason : ""));
    }

    /** The next call message, acked, or null if none came within 100 ms. */
    public String poll() throws Exception {
        String e = next(1);
        return e.equals("timeout") ? null : e;
    }

    /** Logs the user in with a service of its own and registers this listener with the service's call manager. */
    public ICallManager login(Context ctx, String appKey, String appSecret, String name) throws Exception {
        // the service is made on the main thread, as Android makes it
        Device.onMain(() -> service = new SdkService(ctx));
        Events events = new Events();
        service.login(appKey, appSecret, 2, 4, name, null, events);
        String e = events.next();
        if (!"connected".equals(e)) {
            throw new IllegalStateException(name + ": " + e);
        }
        // the link's connected state reaches the service on the main looper before the user can call
        // (a state-2 notice during a call re-requests the media servers)
        shadowOf(Looper.getMainLooper()).idle();
        manager = new CallManagerProxy(service.getCallManager().asBinder());
        manager.registerListener(this);
        return manager;
    }

    private static CallPeer caller;

    /**
     * The start's call step: a second user ("caller") calls the app's signed-in SDK user ("player" + the user's id, as
     * Open_Table signs it in) one-to-one; prints the caller's call messages and what reaches the app (its log lines),
     * and after a few seconds of ringing the caller hangs up.
     */
    public static void callTheApp(Device device) throws Exception {
        if (caller == null) {
            caller = new CallPeer();
            caller.login(Device.app(), com.jalveren.mahjong.ApplicationContext.appKey,
                    com.jalveren.mahjong.ApplicationContext.appSecret, "caller");
        }
        int logs = org.robolectric.shadows.ShadowLog.getLogs().size();
        String callee = "player" + com.jalveren.mahjong.ApplicationContext.userId;
        System.out.println("caller calls " + callee);
        int ssrc = caller.manager.startCall(false, callee, 0);
        caller.manager.onUIStarted(ssrc);
        String e;
        do {
            e = caller.next();
            System.out.println("caller: " + e);
        } while (e.startsWith("startAV") || e.equals("ms"));
        device.run(3000);
        java.util.List<org.robolectric.shadows.ShadowLog.LogItem> items = org.robolectric.shadows.ShadowLog.getLogs();
        for (org.robolectric.shadows.ShadowLog.LogItem i : items.subList(logs, items.size())) {
            if (i.tag.equals("ApplicationContext")) {
                System.out.println("app: " + i.tag + ": " + i.msg);
            }
        }
        System.out.println("app: call active " + com.yy.sdk.call.CallManager.getInstance(Device.app()).isCallActive());
        if (e.equals("alerting")) {
            caller.manager.stopCall(5632, ssrc);
            device.run(2000);
            System.out.println("caller hangs up; app: call active " + com.yy.sdk.call.CallManager.getInstance(Device.app()).isCallActive());
        }
    }
}
