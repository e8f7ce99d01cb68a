/*
 * Holds the signed-in user's session data and persists it to a private app file, serialized with
 * Java object streams and encrypted through UserDataCrypto. The constructor loads and decrypts the
 * file and copies each field from the deserialized copy. save works in the reverse direction, and
 * clear wipes the fields and removes the file. Transient fields (context, link addresses, token,
 * credential) are not written by serialization.
 */
package com.yy.sdk.config;

import android.content.Context;

import com.yy.sdk.proto.ServerPorts;
import com.yy.sdk.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public final class LoginInfo implements Serializable {
    /**
     * Name of the file in the app's private files directory, used by load, save and clear.
     */
    private static final String DATA_FILE = "yyuser.dat";

    private transient Context context;

    public int uid;
    public String name;
    public byte[] cookie;
    public int loginTs;
    public int appId;
    public int clientIp;
    public boolean keepBackground;
    public transient List linkAddresses;
    public transient String token;
    public String broadcastAction;
    public String appIdStr;
    public String appSecret;
    public transient String credential;
    public int lbsAppId;

    /**
     * A null cookie and a zero-length cookie both count as no session.
     */
    public boolean hasCookie() {
        return cookie != null && cookie.length > 0;
    }

    public LoginInfo(Context context) {
        this.context = context;
        try {
            FileInputStream in = this.context.openFileInput(DATA_FILE);
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            in.close();

            // Decryption failure comes back as null; the unreadable file is then deleted so later
            // loads start empty instead of failing on it again.
            bytes = UserDataCrypto.decrypt(context, bytes);
            if (bytes == null) {
                Logger.error(TAG, "## sdk user data decrypt failed, remove.");
                this.context.deleteFile(DATA_FILE);
            } else {
                ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                ObjectInputStream ois = new ObjectInputStream(bis);
                // Fields are copied one by one from the deserialized object because a constructor
                // cannot replace this; any new persisted field needs a line here too.
                LoginInfo data = (LoginInfo) ois.readObject();
                this.uid = data.uid;
                this.name = data.name;
                this.cookie = data.cookie;
                this.linkAddresses = data.linkAddresses;
                this.token = data.token;
                this.loginTs = data.loginTs;
                this.appId = data.appId;
                this.clientIp = data.clientIp;
                this.keepBackground = data.keepBackground;
                this.broadcastAction = data.broadcastAction;
                this.appIdStr = data.appIdStr;
                this.appSecret = data.appSecret;
                this.lbsAppId = data.lbsAppId;
                ois.close();
                bis.close();
            }
        } catch (IOException e) {
            Logger.debug(TAG, "YYUserData not found when loading");
        } catch (ClassNotFoundException e) {
            Logger.debug(TAG, "YYUserData class error when loading");
        } catch (Exception e) {
            Logger.debug(TAG, "YYUserData exception thrown when loading. " + e.getMessage());
        }
    }

    /**
     * Serializes this object, encrypts the bytes and overwrites the private file; if encryption
     * fails, it logs and leaves any existing file untouched.
     */
    public void save() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            // Writes only non-transient fields, so context, link addresses, token and credential
            // are left out.
            oos.writeObject(this);
            byte[] bytes = bos.toByteArray();
            oos.close();
            bos.close();

            bytes = UserDataCrypto.encrypt(this.context, bytes);
            if (bytes == null) {
                Logger.error(TAG, "## sdk user data encrypt failed.");
            } else {
                // MODE_PRIVATE replaces the existing content and keeps the file readable by this
                // app only.
                FileOutputStream fos = this.context.openFileOutput(DATA_FILE, Context.MODE_PRIVATE);
                try {
                    fos.write(bytes);
                } finally {
                    fos.close();
                }
            }
        } catch (IOException e) {
            Logger.debug(TAG, "YYUserData not found when saving");
        }
    }

    /**
     * Resets session fields in memory and deletes the file, so a later constructor finds nothing
     * to load; name becomes an empty string rather than null.
     */
    public void clear() {
        uid = 0;
        name = "";
        cookie = null;
        linkAddresses = null;
        token = null;
        loginTs = 0;
        appId = 0;
        clientIp = 0;
        keepBackground = false;
        broadcastAction = null;
        appIdStr = null;
        appSecret = null;
        this.context.getFileStreamPath(DATA_FILE).delete();
    }

    /**
     * Builds a debug line that lists the fields and each link address, decoding the cookie bytes
     * as text with the platform charset; every linkAddresses element must be a ServerPorts or the
     * cast throws.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("SDKUserData uid=").append(this.uid).append(", name=").append(this.name)
                .append(", cookie=").append(this.cookie == null ? "null" : new String(this.cookie))
                .append(", linkAddrs size=").append(this.linkAddresses == null ? "null" : (Object) Integer.valueOf(this.linkAddresses.size()))
                .append(": ");
        if (this.linkAddresses != null) {
            for (Iterator it = this.linkAddresses.iterator(); it.hasNext();)
                sb.append(((ServerPorts)it.next()).toString() + ";");
        }
        sb.append(", loginTS=" + this.loginTs);
        sb.append(", appId=" + this.appId);
        sb.append(", clientIp=" + this.clientIp);
        sb.append(", keepBackground=" + this.keepBackground);
        sb.append(", broadcastAction=" + this.broadcastAction);
        sb.append(", appIdStr=" + this.appIdStr);
        sb.append(", appSecret=" + this.appSecret);
        sb.append(", token=" + this.token);
        return sb.toString();
    }

    private static final String TAG = "";
}
