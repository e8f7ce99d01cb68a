// Stand-in for the Baidu location SDK's listener interface (the SDK and its device service are absent).
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation poi);
}
