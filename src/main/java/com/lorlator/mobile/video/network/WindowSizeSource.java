package com.lorlator.mobile.video.network;

public interface WindowSizeSource {
    /**
     * get send window size
     * @return current send window size
     */
    public int getWindowSize();
}
