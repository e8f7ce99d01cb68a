// Stand-in for the Weibo SDK's authorisation listener.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface g {
    // cancelled
    void a();

    // authorised, with the token bundle
    void a(Bundle values);

    // dialog error
    void a(k error);

    // SDK error
    void a(l error);
}
