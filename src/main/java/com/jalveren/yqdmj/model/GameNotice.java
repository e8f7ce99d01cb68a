/*
 * Holds one game notice as an int type plus title and body strings; each setter stores its
 * argument unchanged, and the fields stay null or 0 until they are set.
 */
package com.jalveren.yqdmj.model;

public final class GameNotice {
    private String noticeTitle;

    private int noticeType;
    private String noticeBody;

    public final String getNoticeBody() {
        return this.noticeBody;
    }

    public final void setNoticeTitle(String str) {
        this.noticeTitle = str;
    }

    public final int getNoticeType() {
        return this.noticeType;
    }

    public final void setNoticeType(int i) {
        this.noticeType = i;
    }

    public final void setNoticeBody(String str) {
        this.noticeBody = str;
    }
}
