/*
 * Serializable record of one chat line, holding the sender name, the message text and an int send
 * time; Java serialization writes all three fields because none is transient.
 */
package com.jalveren.yqdmj.model;

import java.io.Serializable;

public final class ChatMessage implements Serializable {
    private String senderName;
    private String messageText;

    /**
     * Stored as an int, so values above 2147483647 cannot be represented; the unit is set by
     * whoever fills it.
     */
    private int sendTime;

    public final String getSenderName() {
        return this.senderName;
    }

    public final void setSenderName(String str) {
        this.senderName = str;
    }

    public final String getMessageText() {
        return this.messageText;
    }

    public final void setMessageText(String str) {
        this.messageText = str;
    }

    public final int getSendTime() {
        return this.sendTime;
    }

    public final void setSendTime(int i) {
        this.sendTime = i;
    }
}
