package app.session;

import org.schwering.irc.lib.IRCConnection;
import org.schwering.irc.lib.IRCUser;
import app.net.messages.ConnectionListener;
import app.net.messages.DataRecord;
import app.net.messages.EntryTable;
import app.net.messages.ItemSet;
import app.net.messages.ObserverListener;
import app.net.messages.RouteInfo;
import app.net.messages.RouteRequest;
import app.net.messages.SessionHolder;
import app.net.messages.SessionListener;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds one client connection and the channels it knows, keyed by name. It fans events out to
 * three listener lists and a task list. Every fan-out holds that list's monitor for the whole pass
 * and calls back in registration order.
 */
public final class SessionHub {
    /**
     * Sorted by channel name, so getEntries and both findTarget scans visit channels in natural
     * String order. A second channel with an equal name replaces the first.
     */
    private final Map entries;
    /**
     * Starts true and no method in this class changes it.
     */
    private boolean enabled;
    /**
     * visible and active only ever move from true to false; nothing here sets them back.
     */
    private boolean visible;
    private boolean active;
    private Displayable nameSuffixer;
    private IRCConnection core;
    /**
     * LinkedList keeps registration order and no duplicate check is made, so a listener added
     * twice is called twice per event.
     */
    private final List listeners;
    private final List primaryObservers;
    private final List secondaryObservers;
    private final List tasks;
    private final List deferred;

    public SessionHub(String nickname, int[] ports, String userName, String realName, String host, String password) {
        this.entries = new TreeMap();
        this.enabled = true;
        this.visible = true;
        this.active = true;
        // Created before core is assigned. It reads the session id only when getText is called, so
        // it does not need core at this point.
        this.nameSuffixer = new NameSuffixSource(this);
        this.listeners = new LinkedList();
        this.primaryObservers = new LinkedList();
        this.secondaryObservers = new LinkedList();
        this.tasks = new LinkedList();
        this.deferred = new LinkedList();
        // Session id, connection state, alias and sending all go through this core, so it must be
        // assigned before any of those methods run.
        this.core = new IRCConnection(nickname, ports, userName, realName, host, password);
        this.core.setPong(true);
        this.core.setColors(false);
        // The dispatcher receives this hub, so incoming commands can reach the entry map and the
        // listener lists.
        this.core.addIRCEventListener(new IrcCommandDispatcher(this));
    }

    /**
     * Package-private so only classes in the session package reach the client directly.
     */
    final IRCConnection getCore() {
        return this.core;
    }

    public final String getSessionId() {
        return this.core.getNick();
    }

    public final void setSessionId(String sessionId) {
        this.core.doNick(sessionId);
    }

    public final Displayable getNameSuffixer() {
        return this.nameSuffixer;
    }

    public final void start() throws IOException {
        this.core.connect();
    }

    public final boolean isConnected() {
        return this.core.isConnected();
    }

    /**
     * When not connected the message is dropped with no queue and no error. Each sent message is
     * flushed on its own.
     */
    public final void send(String message) {
        if (this.core.isConnected()) {
            this.core.send(message);
        }

    }

    public final void connect(String server) {
        this.core.doJoin(server);
    }

    public final void part(String channel) {
        this.core.doPart(channel);
    }

    public final void setEncoding(String encoding) {
        this.core.setEncoding(encoding);
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void hide() {
        this.visible = false;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void deactivate() {
        this.active = false;
    }

    public final boolean isActive() {
        return this.active;
    }

    /**
     * Read-only view over the live map values. Callers cannot add or remove through it, but they
     * see later changes to the map.
     */
    public final Collection getEntries() {
        return Collections.unmodifiableCollection(this.entries.values());
    }

    /**
     * Matches by name only, so a different Channel object with the same name counts as present.
     */
    public final boolean hasEntry(Channel entry) {
        return this.entries.containsKey(entry.getName());
    }

    final void clearEntries() {
        // Locked on the map so a clear does not interleave with addEntry on another thread.
        synchronized(this.entries) {
            this.entries.clear();
        }
    }

    /**
     * Replaces any channel already stored under the same name.
     */
    final void addEntry(Channel target) {
        synchronized(this.entries) {
            this.entries.put(target.getName(), target);
        }

    }

    final void removeEntry(Channel entry) {
        synchronized(this.entries) {
            this.entries.remove(entry.getName());
        }
    }

    /**
     * Null is rejected up front; a TreeMap lookup with a null key would otherwise throw
     * NullPointerException.
     */
    public final Channel getEntry(String name) {
        if (name == null) {
            throw new IllegalArgumentException();
        } else {
            Channel channel = (Channel) this.entries.get(name);
            // An unknown name yields a new Channel that is not stored. Repeated calls return
            // different objects, and hasEntry stays false for them.
            return channel == null ? new Channel(name) : channel;
        }
    }

    public final void setAlias(String alias) {
        this.core.doNick(alias);
    }

    public final void disconnect(String message) {
        this.core.doQuit(message);
    }

    /**
     * Returns the user from the first channel, in name order, that lists the nick. Otherwise it
     * returns a new IrcUser that belongs to no channel.
     */
    public final IrcUser findTarget(String nickName) {
        if (nickName == null) {
            throw new IllegalArgumentException();
        } else {
            Iterator iterator = this.getEntries().iterator();

            while(iterator.hasNext()) {
                Channel channel = (Channel) iterator.next();
                ChannelUser channelUser = channel.findUser(nickName);
                if (channelUser != null) {
                    return channelUser.getUser();
                }
            }

            return new IrcUser(nickName);
        }
    }

    /**
     * Same lookup as findTarget(String), keyed on the prefix's nick. On a miss the new IrcUser is
     * built from the whole prefix.
     */
    public final IrcUser findTarget(IRCUser prefix) {
        if (prefix == null) {
            throw new IllegalArgumentException();
        } else {
            Iterator iterator = this.getEntries().iterator();

            while(iterator.hasNext()) {
                Channel channel = (Channel) iterator.next();
                ChannelUser channelUser = channel.findUser(prefix.getNick());
                if (channelUser != null) {
                    // Only the member found in the first matching channel gets the new prefix,
                    // because the loop returns right after.
                    channelUser.updatePrefix(prefix);
                    return channelUser.getUser();
                }
            }

            return new IrcUser(prefix);
        }
    }

    public final void addListener(SessionListener listener) {
        synchronized(this.listeners) {
            this.listeners.add(listener);
        }
    }

    /**
     * Each listener runs under the list's monitor, so another thread dispatching to the same list
     * waits until every callback here returns. An Exception from a listener is printed and the
     * loop goes on. An Error is not caught and ends the pass. If a listener adds a listener on
     * this thread, the next iterator.next() throws ConcurrentModificationException outside the
     * try, and that also ends the pass.
     */
    final void dispatchEvent(SessionHolder event) {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onEventAdded(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Same delivery rules as dispatchEvent, for the removal callback. The same event object goes
     * to every listener.
     */
    final void dispatchEventRemoved(SessionHolder event) {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onEventRemoved(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Session lifecycle fan-outs from here on take no argument and follow the dispatchEvent rules:
     * registration order, one monitor, and Exceptions printed and skipped.
     */
    final void notifyStarted() {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onStarted();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyStopped() {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onStopped();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyPaused() {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onPaused();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyResumed() {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onResumed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyReset() {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onReset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyClosed() {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onClosed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyFocused() {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onFocused();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyBlurred() {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onBlurred();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyRefreshed() {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onRefreshed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyLoaded() {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onLoaded();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyUnloaded() {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onUnloaded();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Goes to session listeners only. No observer list is told of a window close.
     */
    final void notifyWindowClosed() {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onWindowClosed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyCleared() {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onCleared();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyFinished() {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onFinished();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyCancelled() {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onCancelled();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyPrompted() {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onPrompted();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyAborted() {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onAborted();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyCompleted() {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * The same request object goes to every listener. If it is mutable, a change made by one
     * listener is what later listeners see.
     */
    final void notifyTabAdded(RouteRequest tabRequest) {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onTabAdded(tabRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Same delivery rules as notifyTabAdded, for removal of the tab.
     */
    final void notifyTabRemoved(RouteRequest request) {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onTabRemoved(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Takes a DataRecord rather than a RouteRequest. Delivery rules match the tab notifications.
     */
    final void notifyWindowChanged(DataRecord request) {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onWindowChanged(request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Reuses the RouteRequest type of notifyTabAdded. The object is passed through unchanged to
     * every listener.
     */
    final void notifyTabClosed(RouteRequest tabRequest) {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onTabClosed(tabRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Passed through unchanged. A listener that throws does not stop the selection from reaching
     * the rest.
     */
    final void notifyTabSelected(RouteRequest entry) {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onTabSelected(entry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Forwards the EntryTable as is. A null argument is not checked here and reaches every
     * listener.
     */
    final void notifyActionSent(EntryTable entry) {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onActionSent(entry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Forwards the RouteInfo as is, with the same null handling as notifyActionSent.
     */
    final void notifyInputChanged(RouteInfo entry) {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onInputChanged(entry);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * The ItemSet is handed to each listener in turn, and no copy is made between listeners.
     */
    final void notifyRequested(ItemSet servers) {
        synchronized(this.listeners) {
            Iterator iterator = this.listeners.iterator();

            while(iterator.hasNext()) {
                SessionListener listener = (SessionListener)iterator.next();

                try {
                    listener.onRequested(servers);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Primary observer fan-outs lock primaryObservers, not listeners. A pass here never waits on a
     * session-listener pass running on another thread.
     */
    final void notifyPrimaryBegin() {
        synchronized(this.primaryObservers) {
            Iterator iterator = this.primaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onBegin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyPrimaryEnd() {
        synchronized(this.primaryObservers) {
            Iterator iterator = this.primaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onEnd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyPrimaryCancel() {
        synchronized(this.primaryObservers) {
            Iterator iterator = this.primaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onCancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyPrimaryStart() {
        synchronized(this.primaryObservers) {
            Iterator iterator = this.primaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onStart();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyPrimaryReady() {
        synchronized(this.primaryObservers) {
            Iterator iterator = this.primaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onReady();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyPrimaryTimeout() {
        synchronized(this.primaryObservers) {
            Iterator iterator = this.primaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onTimeout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyPrimaryRetry() {
        synchronized(this.primaryObservers) {
            Iterator iterator = this.primaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onRetry();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyPrimaryError() {
        synchronized(this.primaryObservers) {
            Iterator iterator = this.primaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onError();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyPrimaryWarning() {
        synchronized(this.primaryObservers) {
            Iterator iterator = this.primaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onWarning();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyPrimaryProgress() {
        synchronized(this.primaryObservers) {
            Iterator iterator = this.primaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyPrimaryUpdate() {
        synchronized(this.primaryObservers) {
            Iterator iterator = this.primaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onUpdate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyPrimaryDone() {
        synchronized(this.primaryObservers) {
            Iterator iterator = this.primaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onDone();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyPrimaryHidden() {
        synchronized(this.primaryObservers) {
            Iterator iterator = this.primaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onHidden();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyPrimaryShown() {
        synchronized(this.primaryObservers) {
            Iterator iterator = this.primaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onShown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyPrimaryResized() {
        synchronized(this.primaryObservers) {
            Iterator iterator = this.primaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onResized();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyPrimaryMoved() {
        synchronized(this.primaryObservers) {
            Iterator iterator = this.primaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onMoved();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyPrimaryFocused() {
        synchronized(this.primaryObservers) {
            Iterator iterator = this.primaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onFocused();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyPrimaryBlurred() {
        synchronized(this.primaryObservers) {
            Iterator iterator = this.primaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onBlurred();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyPrimarySuspended() {
        synchronized(this.primaryObservers) {
            Iterator iterator = this.primaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onSuspended();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Delivers onResumed to primary observers; notifyResumed serves session listeners.
     */
    final void notifyPrimaryResumedAgain() {
        synchronized(this.primaryObservers) {
            Iterator iterator = this.primaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onResumed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyPrimaryClosed() {
        synchronized(this.primaryObservers) {
            Iterator iterator = this.primaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onClosed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifyPrimaryRefreshed() {
        synchronized(this.primaryObservers) {
            Iterator iterator = this.primaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onRefreshed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Secondary observers have their own list and monitor. A secondary pass and a primary pass can
     * run at the same time on different threads.
     */
    final void notifySecondaryBegin() {
        synchronized(this.secondaryObservers) {
            Iterator iterator = this.secondaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onBegin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifySecondaryEnd() {
        synchronized(this.secondaryObservers) {
            Iterator iterator = this.secondaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onEnd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifySecondaryCancel() {
        synchronized(this.secondaryObservers) {
            Iterator iterator = this.secondaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onCancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifySecondaryStart() {
        synchronized(this.secondaryObservers) {
            Iterator iterator = this.secondaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onStart();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifySecondaryReady() {
        synchronized(this.secondaryObservers) {
            Iterator iterator = this.secondaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onReady();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifySecondaryTimeout() {
        synchronized(this.secondaryObservers) {
            Iterator iterator = this.secondaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onTimeout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifySecondaryRetry() {
        synchronized(this.secondaryObservers) {
            Iterator iterator = this.secondaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onRetry();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifySecondaryError() {
        synchronized(this.secondaryObservers) {
            Iterator iterator = this.secondaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onError();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifySecondaryWarning() {
        synchronized(this.secondaryObservers) {
            Iterator iterator = this.secondaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onWarning();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifySecondaryProgress() {
        synchronized(this.secondaryObservers) {
            Iterator iterator = this.secondaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifySecondaryUpdate() {
        synchronized(this.secondaryObservers) {
            Iterator iterator = this.secondaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onUpdate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifySecondaryDone() {
        synchronized(this.secondaryObservers) {
            Iterator iterator = this.secondaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onDone();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    // Notifies the primary observers, not the secondary ones.
    final void notifyPrimaryDismissed() {
        synchronized(this.primaryObservers) {
            Iterator iterator = this.primaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onHidden();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifySecondaryUnloaded() {
        synchronized(this.secondaryObservers) {
            Iterator iterator = this.secondaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onShown();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifySecondaryResized() {
        synchronized(this.secondaryObservers) {
            Iterator iterator = this.secondaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onResized();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifySecondaryMoved() {
        synchronized(this.secondaryObservers) {
            Iterator iterator = this.secondaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onMoved();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifySecondaryFocused() {
        synchronized(this.secondaryObservers) {
            Iterator iterator = this.secondaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onFocused();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifySecondaryBlurred() {
        synchronized(this.secondaryObservers) {
            Iterator iterator = this.secondaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onBlurred();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifySecondarySuspended() {
        synchronized(this.secondaryObservers) {
            Iterator iterator = this.secondaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onSuspended();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Secondary counterpart of notifyPrimaryResumedAgain; both call onResumed.
     */
    final void notifySecondaryResumed() {
        synchronized(this.secondaryObservers) {
            Iterator iterator = this.secondaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onResumed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifySecondaryClosed() {
        synchronized(this.secondaryObservers) {
            Iterator iterator = this.secondaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onClosed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void notifySecondaryRefreshed() {
        synchronized(this.secondaryObservers) {
            Iterator iterator = this.secondaryObservers.iterator();

            while(iterator.hasNext()) {
                ObserverListener observer = (ObserverListener)iterator.next();

                try {
                    observer.onRefreshed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Delivers onConnected to each task under the tasks monitor, which is separate from every
     * listener and observer list.
     */
    final void startTasks() {
        synchronized(this.tasks) {
            Iterator iterator = this.tasks.iterator();

            while(iterator.hasNext()) {
                ConnectionListener task = (ConnectionListener)iterator.next();

                try {
                    task.onConnected();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Delivers onDisconnected with the same rules as startTasks. A task that throws does not keep
     * later tasks from being told.
     */
    final void stopTasks() {
        synchronized(this.tasks) {
            Iterator iterator = this.tasks.iterator();

            while(iterator.hasNext()) {
                ConnectionListener task = (ConnectionListener)iterator.next();

                try {
                    task.onDisconnected();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    final void drainTasks() {
        synchronized(this.tasks) {
            // Walks the task list under its lock without acting on any entry.
            for (Object task : this.tasks) {
            }
        }

    }

    /**
     * Events of IrcCommandDispatcher that no SessionListener callback takes (errors, invites,
     * replies, nick and mode changes, notices, CTCP and DCC): nothing is told of them.
     */
    final void fireNotice(RouteInfo notice) {}
    final void notifyAction() {}
    final void notifyClientInfoReply() {}
    final void notifyClientInfoRequest() {}
    final void notifyCommand() {}
    final void notifyCtcpReply() {}
    final void notifyCtcpRequest() {}
    final void notifyDccChat() {}
    final void notifyDccSend() {}
    final void notifyErrMsgReply() {}
    final void notifyErrMsgRequest() {}
    final void notifyError() {}
    final void notifyErrorReply() {}
    final void notifyFingerReply() {}
    final void notifyFingerRequest() {}
    final void notifyInvite() {}
    final void notifyInviting() {}
    final void notifyModeChange() {}
    final void notifyNickChange() {}
    final void notifyPingReply() {}
    final void notifyPingRequest() {}
    final void notifyPrivateAction() {}
    final void notifyPrivateClientInfoReply() {}
    final void notifyPrivateClientInfoRequest() {}
    final void notifyPrivateCtcpReply() {}
    final void notifyPrivateCtcpRequest() {}
    final void notifyPrivateDccChat() {}
    final void notifyPrivateDccSend() {}
    final void notifyPrivateErrMsgReply() {}
    final void notifyPrivateErrMsgRequest() {}
    final void notifyPrivateFingerReply() {}
    final void notifyPrivateFingerRequest() {}
    final void notifyPrivateMessage() {}
    final void notifyPrivateNotice() {}
    final void notifyPrivatePingReply() {}
    final void notifyPrivatePingRequest() {}
    final void notifyPrivateSed() {}
    final void notifyPrivateSourceReply() {}
    final void notifyPrivateSourceRequest() {}
    final void notifyPrivateTimeReply() {}
    final void notifyPrivateTimeRequest() {}
    final void notifyPrivateUserInfoReply() {}
    final void notifyPrivateUserInfoRequest() {}
    final void notifyPrivateVersionReply() {}
    final void notifyPrivateVersionRequest() {}
    final void notifyRawCommand() {}
    final void notifyReply() {}
    final void notifySed() {}
    final void notifySourceReply() {}
    final void notifySourceRequest() {}
    final void notifyTimeReply() {}
    final void notifyTimeRequest() {}
    final void notifyTopic() {}
    final void notifyUserInfoReply() {}
    final void notifyUserInfoRequest() {}
    final void notifyUserMessage() {}
    final void notifyVersionReply() {}
    final void notifyVersionRequest() {}
}
