package com.jalveren.mahjong;

public interface SdkCallback
{
    void onSuccess();
    void onError(com.yy.sdk.o errorCode);
    void onComplete();
}
