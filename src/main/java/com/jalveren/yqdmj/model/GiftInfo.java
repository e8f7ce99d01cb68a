/*
 * Mutable description of a gift, holding a name, an icon string, a count and a price. The setters
 * store values as given, and nothing here multiplies count by price or rejects negatives, so any
 * total must be worked out by the caller.
 */
package com.jalveren.yqdmj.model;

public final class GiftInfo {
    private String giftName;
    private int giftCount;
    private String giftIcon;
    private int giftPrice;

    public final String getGiftName() {
        return this.giftName;
    }

    public final void setGiftName(String str) {
        this.giftName = str;
    }

    public final int getGiftCount() {
        return this.giftCount;
    }

    public final void setGiftCount(int i) {
        this.giftCount = i;
    }

    public final void setGiftPrice(int i) {
        this.giftPrice = i;
    }

    public final String getGiftIcon() {
        return this.giftIcon;
    }

    public final void setGiftIcon(String str) {
        this.giftIcon = str;
    }
}
