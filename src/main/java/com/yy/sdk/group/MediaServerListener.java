/*
 * Callbacks through which GroupSignaling hands parsed media server replies to GroupCall.
 */
package com.yy.sdk.group;

import com.yy.sdk.proto.call.PYYMediaServerInfo;

public interface MediaServerListener {
    void onRegetMediaServer(int sid, PYYMediaServerInfo serverInfo);

    void onServerReady(int sid, PYYMediaServerInfo serverInfo);
}
