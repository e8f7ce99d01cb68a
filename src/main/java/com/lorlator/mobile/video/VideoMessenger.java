/*
 * Forwards video events to a client Messenger installed with setMessenger. The events are a bare
 * command code, the image size, four traffic statistics and a loss rate, each sent as an android
 * Message with a numeric what code and, except for the command, values in a data Bundle. Each
 * sender first checks the messenger and returns after a warning when none is set. Send failures
 * are logged or printed and not rethrown. sendLossRate catches only RemoteException.
 */
package com.lorlator.mobile.video;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.lorlator.mobile.util.Logger;

public final class VideoMessenger {
    private Messenger messenger;

    /**
     * Passing null turns every later send into a logged no-op until a new messenger is set.
     */
    public final void setMessenger(Messenger messenger) {
        this.messenger = messenger;
    }

    public final void sendSimpleCmd(int what) {
        if (this.messenger == null) {
            Logger.warn("yy-biz", "sendSimpleCmd: null mMessenger");
            return;
        }
        try {
            if (this.messenger != null) {
                // Only the caller's what code travels; the message has no handler target and no
                // data.
                this.messenger.send(Message.obtain(null, what));
            }
        } catch (Exception e) {
            Logger.error("yy-biz", "send message to Video CallBack failed", e);
        }
    }

    public final void sendImage(int width, int height) {
        if (this.messenger == null) {
            Logger.warn("yy-biz", "sendImage: null mMessenger");
            return;
        }
        try {
            if (this.messenger != null) {
                // The receiver finds the dimensions under the IMAGEWIDTH and IMAGEHEIGHT keys of
                // the message data.
                Message msg = Message.obtain(null, 6001);
                Bundle dataBundle = new Bundle();
                dataBundle.putInt("IMAGEWIDTH", width);
                dataBundle.putInt("IMAGEHEIGHT", height);
                msg.setData(dataBundle);
                this.messenger.send(msg);
            }
        } catch (Exception e) {
            Logger.error("yy-biz", "send message to Video CallBack failed", e);
        }
    }

    public final void sendStatistics(int readCodeRate, int writeCodeRate, int bytesRecv, int bytesSend) {
        if (this.messenger == null) {
            Logger.warn("yy-biz", "sendStatistics: null mMessenger");
            return;
        }
        try {
            if (this.messenger != null) {
                // All four counters go as ints under keys named exactly like the parameters, so
                // the receiver must read those names.
                Message msg = Message.obtain(null, 5008);
                Bundle dataBundle = new Bundle();
                dataBundle.putInt("readCodeRate", readCodeRate);
                dataBundle.putInt("writeCodeRate", writeCodeRate);
                dataBundle.putInt("bytesRecv", bytesRecv);
                dataBundle.putInt("bytesSend", bytesSend);
                msg.setData(dataBundle);
                this.messenger.send(msg);
            }
        } catch (Exception e) {
            Logger.error("yy-biz", "send message to Video CallBack failed", e);
        }
    }

    public final void sendLossRate(float lossRate) {
        if (this.messenger == null) {
            Logger.warn("yy-biz", "sendStatistics: null mMessenger");
            return;
        }
        // The message is built outside the try block, so only the send itself is guarded here.
        Message msg = Message.obtain(null, 5009);
        Bundle dataBundle = new Bundle();
        dataBundle.putFloat("lossRate", lossRate);
        msg.setData(dataBundle);
        try {
            this.messenger.send(msg);
        } catch (RemoteException e) {
            // The failure goes to the standard error stream rather than to Logger, unlike the
            // other senders.
            e.printStackTrace();
        }
    }
}
