/*
 * Runs one audio-only group call. start() reads account details, registers GroupSignaling, sends a
 * join request, then prepares the CallController bound to this object's ssrc id. The server's
 * channel reply arrives through onServerReady, which posts a JoinChannelTask that starts the media
 * link and sets CONNECTING. Media callbacks then move the state to ESTABLISHED, RECONNECTING or
 * TERMINATED, posting notify tasks to the handler for the registered listeners. Speaker ssrc lists
 * from onPcmData are mapped to names through ssrcNameMap; unknown ssrcs are queried asynchronously
 * and the result is published through NameUpdater.
 */
package com.yy.sdk.group;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.yy.sdk.SdkEnvironmentChecker;
import com.yy.sdk.config.AccountInfo;
import com.yy.sdk.call.CallController;
import com.yy.sdk.call.CallStateListener;
import com.yy.sdk.call.data.CallMediaType;
import com.yy.sdk.callfacade.CallEventListener;
import com.yy.sdk.callfacade.CallSession;
import com.yy.sdk.callfacade.CallState;
import com.yy.sdk.callfacade.CallTransport;
import com.yy.sdk.callfacade.MembersListener;
import com.yy.sdk.callfacade.ServiceLocator;
import com.yy.sdk.proto.call.PYYMediaServerInfo;
import com.yy.sdk.util.Logger;
import com.lorlator.mobile.mediasdk.PcmDataListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public final class GroupCall implements MediaServerListener, CallStateListener, CallSession, PcmDataListener {
    private Context context;

    /**
     * Session id of the joined channel. JoinChannelTask sets it, and it is sent back in keep-alive
     * requests when the media layer asks to re-fetch a media server.
     */
    int currentSid;

    private Handler handler;

    private final String groupId;

    /**
     * Taken from hashCode() at construction and passed to bindMedia in start(). onCallEvent
     * terminates the call on a bind report carrying any other value.
     */
    private final int ssrcId;

    /**
     * Holds a CallState. It becomes INITIATING in start(), CONNECTING after a successful channel
     * join, ESTABLISHED on media connect, RECONNECTING on loss from ESTABLISHED, and TERMINATED on
     * hangUp or any failure. It is read and written from handler tasks and media callbacks alike.
     */
    AtomicReference state;

    CallController mediaSession;

    HashSet listeners;

    private GroupSignaling signaling;

    MembersListener nameListener;

    private int userId;

    private int appId;

    private int serverRegion;

    private String authToken;

    /**
     * Guards the one-time audio setup in onStateChanged, so a later connect event, for example
     * after reconnecting, does not start audio again.
     */
    private boolean mediaStarted;

    /**
     * Cache of ssrc to member name, filled by onNamesResolved and read by onPcmData.
     */
    private Map ssrcNameMap;

    private String[] nameBuffer;

    /**
     * The full ssrc list whose names are awaited. onNamesResolved publishes only once every entry
     * here has a cached name. Always accessed under its own monitor.
     */
    private ArrayList pendingSsrcs;

    NameUpdater nameUpdater;

    /**
     * Set once the media layer reports the bind for ssrcId. Until then setMediaParams only stores
     * the size.
     */
    public volatile boolean mediaBound;

    /**
     * Video size stored by setMediaParams before the bind; onCallEvent applies it once bound.
     */
    public int videoWidth;

    public int videoHeight;

    public GroupCall(Context context, Handler handler, String groupId) {
        this.nameListener = null;
        this.userId = 0;
        this.appId = 0;
        this.serverRegion = 0;
        this.mediaStarted = false;
        this.ssrcNameMap = new ConcurrentHashMap();
        // Scratch space reused by onPcmData for names already in ssrcNameMap, copied out into a
        // fresh array before publishing.
        this.nameBuffer = new String[20];
        this.pendingSsrcs = new ArrayList();
        this.nameUpdater = new NameUpdater(this);
        this.mediaBound = false;
        this.context = context;
        this.handler = handler;
        this.groupId = groupId;
        this.ssrcId = hashCode();
        this.currentSid = 0;
        this.state = new AtomicReference(CallState.UNKNOWN);
        this.mediaSession = new CallController(context, handler, this);
        this.listeners = new HashSet();
        this.signaling = null;
    }

    /**
     * Returns false if the account lookup, handler registration or join request fails; then no
     * media setup happens and the state is left unchanged. On success the state becomes INITIATING
     * and the join reply is awaited asynchronously.
     */
    public final boolean start() {
        Logger.info("lorlator-group", "start group chat with ssrc id=" + this.ssrcId);
        try {
            AccountInfo config = ServiceLocator.getService().getAccountInfo();
            this.userId = config.getUid();
            this.appId = config.getAppId();
            this.serverRegion = config.getServerRegion();
            this.authToken = config.getAuthToken();
            this.signaling = new GroupSignaling(this.appId);
            if (!this.signaling.register()) {
                return false;
            }
            // The listener must be in place before the join request goes out, because
            // GroupSignaling drops replies that arrive while its listener is null.
            this.signaling.setListener(this);
            if (!this.signaling.sendJoinRequest(this.groupId, this.userId, this.appId, this.serverRegion, this.authToken)) {
                return false;
            }
            // Media is reset and bound to ssrcId here; the bind is confirmed later through
            // onCallEvent.
            this.mediaSession.reset();
            this.mediaSession.initMedia(false, CallMediaType.AUDIO_ONLY);
            this.mediaSession.bindMedia(this.ssrcId, CallMediaType.AUDIO_ONLY);
            this.state.set(CallState.INITIATING);
            return true;
        } catch (RemoteException e) {
            Logger.errorWithThrowable("lorlator-group", "[group]get user config failed", e);
            return false;
        }
    }

    /**
     * Detaching the listener first keeps late server replies from reaching onServerReady or
     * onRegetMediaServer during teardown. mediaSession is nulled after reset, and JoinChannelTask,
     * RegetMediaServerTask and onStateChanged check for that. Listeners get no callback here; only
     * terminate() posts onError.
     */
    @Override
    public final void hangUp() {
        if (this.signaling != null) {
            this.signaling.setListener(null);
            GroupSignaling.noop();
            this.signaling.unregister();
        }
        this.state.set(CallState.TERMINATED);
        this.mediaSession.reset();
        this.mediaSession = null;
        SdkEnvironmentChecker.getInstance(this.context).stop();
    }

    @Override
    public final CallTransport getStatistics() {
        return this.mediaSession;
    }

    @Override
    public final void addCallListener(CallEventListener callEventListener) {
        if (callEventListener != null) {
            synchronized (this.listeners) {
                this.listeners.add(callEventListener);
            }
        }
    }

    @Override
    public final void removeCallListener(CallEventListener callEventListener) {
        if (callEventListener != null) {
            synchronized (this.listeners) {
                this.listeners.remove(callEventListener);
            }
        }
    }

    /**
     * Only audio events are handled, and the checks run in this order. Reason or state 3 is the
     * connect case: audio is configured and started once with stream sending paused, and a
     * CONNECTING or RECONNECTING call becomes ESTABLISHED. Reason 1 triggers a keep-alive, state 4
     * moves an ESTABLISHED call to RECONNECTING, and states 1 and 5 terminate unless already
     * TERMINATED. So reason 3 with state 4 counts as connected.
     */
    @Override
    public final void onStateChanged(boolean audio, int newState, int reason) {
        if (audio) {
            if (reason == 3 || newState == 3) {
                // Copied to a local because hangUp sets the field to null.
                CallController session = this.mediaSession;
                if (!this.mediaStarted && session != null) {
                    this.mediaStarted = true;
                    session.configAudioParams();
                    session.getMedia().pauseStreamSending();
                    session.getMedia().startAudio();
                }
                if (this.state.get() == CallState.CONNECTING || this.state.get() == CallState.RECONNECTING) {
                    this.state.set(CallState.ESTABLISHED);
                    this.handler.post(new NotifyEstablishedTask(this));
                    return;
                }
                return;
            } else if (reason == 1) {
                // The mask logs the sid as unsigned, so a sid of -1 prints as 4294967295.
                Logger.info("lorlator-group", "sending reget MS for sid:" + (((long) this.currentSid) & 4294967295L));
                // The reply arrives on signaling tag 5832 and reaches onRegetMediaServer.
                this.signaling.sendKeepAlive(this.currentSid, this.serverRegion);
                return;
            } else if (newState == 4) {
                if (this.state.get() == CallState.ESTABLISHED) {
                    this.state.set(CallState.RECONNECTING);
                    this.handler.post(new NotifyReconnectingTask(this));
                    return;
                }
                return;
            } else if (newState == 1) {
                if (this.state.get() != CallState.TERMINATED) {
                    this.state.set(CallState.TERMINATED);
                    terminate();
                    return;
                }
                return;
            } else if (newState == 5 && this.state.get() != CallState.TERMINATED) {
                this.state.set(CallState.TERMINATED);
                terminate();
                return;
            } else {
                return;
            }
        }
    }

    /**
     * A matching ssrc id installs this object as media event listener, marks the media bound, and
     * applies any size stored earlier by setMediaParams. Any other id terminates the call. After
     * TERMINATED the report is only logged.
     */
    @Override
    public final void onCallEvent(int ssrcId) {
        Logger.verbose("lorlator-group", "[group]onMSSDKBound, ssrcid:" + ssrcId + ",succ:true");
        if (this.state.get() == CallState.TERMINATED) {
            Logger.warn("lorlator-group", "[group]onMSSDKBound but already terminated.");
        } else if (ssrcId == this.ssrcId) {
            this.mediaSession.setMediaEventListener(this);
            this.mediaBound = true;
            if (this.videoWidth > 0 && this.videoHeight > 0) {
                setMediaParams(this.videoWidth, this.videoHeight);
            }
        } else {
            Logger.error("lorlator-group", "[group]ssrc not match!!!");
            this.state.set(CallState.TERMINATED);
            terminate();
        }
    }

    /**
     * Callers set TERMINATED before calling this. It stops the environment checker and posts
     * onError for every listener on the handler.
     */
    void terminate() {
        SdkEnvironmentChecker.getInstance(this.context).stop();
        this.handler.post(new NotifyTerminatedTask(this));
    }

    private void requestNames(int[] ssrcLists) {
        try {
            ServiceLocator.getService().queryAppUsers(ssrcLists, new SsrcNameCallback(this));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The join is handled 500 ms later on the handler by JoinChannelTask, not inside the signaling
     * callback.
     */
    @Override
    public final void onServerReady(int sid, PYYMediaServerInfo mediaServerInfo) {
        this.handler.postDelayed(new JoinChannelTask(this, sid, mediaServerInfo), 500);
    }

    @Override
    public final void onRegetMediaServer(int ssrc, PYYMediaServerInfo mediaServerInfo) {
        this.handler.post(new RegetMediaServerTask(this, mediaServerInfo, ssrc));
    }

    /**
     * Set and cleared under the NameUpdater monitor, the same lock NameUpdater.run holds while
     * calling the listener. After release() returns, no later run calls the old listener.
     */
    @Override
    public final void addStatusListener(MembersListener membersListener) {
        synchronized (this.nameUpdater) {
            this.nameListener = membersListener;
        }
    }

    @Override
    public final void release() {
        synchronized (this.nameUpdater) {
            this.nameListener = null;
        }
    }

    /**
     * Only the first count entries of ssrcs are used. A count of 0 publishes an empty list at
     * once, and an empty cache queries every ssrc. Otherwise cached names are gathered in ssrc
     * order; if any are missing, the whole list becomes pendingSsrcs, only the missing ones are
     * queried, and publishing waits for onNamesResolved. Example: ssrcs 7, 8, 9 with 7 and 9
     * cached queries only 8; once 8 resolves, the names are published in the order 7, 8, 9.
     */
    @Override
    public final void onPcmData(int[] ssrcs, int count) {
        if (count == 0) {
            this.nameUpdater.setNames(new String[0]);
            this.handler.post(this.nameUpdater);
        } else if (this.ssrcNameMap.size() == 0) {
            synchronized (this.pendingSsrcs) {
                this.pendingSsrcs.clear();
                for (int i = 0; i < count; i++) {
                    this.pendingSsrcs.add(Integer.valueOf(ssrcs[i]));
                }
            }
            int[] missSsrc = new int[count];
            System.arraycopy(ssrcs, 0, missSsrc, 0, count);
            requestNames(missSsrc);
        } else {
            int[] missBuffer = new int[count];
            int nameCount = 0;
            int missCount = 0;
            // Grows the scratch buffer, e.g. count 25 against 20 slots allocates 25.
            if (this.nameBuffer.length < count) {
                this.nameBuffer = new String[count];
            }
            for (int i = 0; i < count; i++) {
                String name = (String) this.ssrcNameMap.get(Integer.valueOf(ssrcs[i]));
                if (name != null) {
                    this.nameBuffer[nameCount] = name;
                    nameCount++;
                } else {
                    missBuffer[missCount] = ssrcs[i];
                    missCount++;
                }
            }
            if (missCount != 0) {
                synchronized (this.pendingSsrcs) {
                    this.pendingSsrcs.clear();
                    for (int i = 0; i < count; i++) {
                        this.pendingSsrcs.add(Integer.valueOf(ssrcs[i]));
                    }
                }
                int[] missSsrcs = new int[missCount];
                System.arraycopy(missBuffer, 0, missSsrcs, 0, missCount);
                requestNames(missSsrcs);
                return;
            }
            // Every name was cached. The published copy is sized to nameCount, so the next call
            // can overwrite nameBuffer.
            String[] newNames = new String[nameCount];
            System.arraycopy(this.nameBuffer, 0, newNames, 0, nameCount);
            this.nameUpdater.setNames(newNames);
            this.handler.post(this.nameUpdater);
        }
    }

    /**
     * resolvedNames must be at least as long as ssrcs. Every pair is cached, then pendingSsrcs is
     * walked in order, stopping at the first ssrc still without a name; names are published only
     * if the walk reaches the end. The pending list is not cleared, so a later answer can complete
     * it. An empty pending list publishes an empty array.
     */
    public final void onNamesResolved(int[] ssrcs, String[] resolvedNames) {
        boolean allResolved = false;
        for (int index = 0; index < ssrcs.length; index++) {
            this.ssrcNameMap.put(Integer.valueOf(ssrcs[index]), resolvedNames[index]);
        }
        String[] finalNames;
        synchronized (this.pendingSsrcs) {
            finalNames = new String[this.pendingSsrcs.size()];
            int i = 0;
            int resolveCount = 0;
            while (true) {
                if (i >= this.pendingSsrcs.size()) {
                    allResolved = true;
                    break;
                }
                String name = (String) this.ssrcNameMap.get(this.pendingSsrcs.get(i));
                if (name == null) {
                    break;
                }
                finalNames[resolveCount] = name;
                i++;
                resolveCount++;
            }
        }
        if (allResolved) {
            this.nameUpdater.setNames(finalNames);
            this.handler.post(this.nameUpdater);
        }
    }

    /**
     * Non-positive sizes are ignored. Before the bind, or once hangUp has cleared the session, the
     * size is only stored, and onCallEvent applies it on bind.
     */
    @Override
    public final void setMediaParams(int width, int height) {
        if (width > 0 && height > 0) {
            CallController session = this.mediaSession;
            if (this.mediaBound && session != null) {
                session.setMediaParams(width, height);
                return;
            }
            this.videoWidth = width;
            this.videoHeight = height;
        }
    }
}
