/*
 * Inventory entry holding an item's name, count and value. The class computes no total from count
 * and value; each field is only stored and returned as it was set.
 */
package com.jalveren.yqdmj.model;

public final class ItemInfo {
    private String itemName;

    private int itemCount;

    private int itemValue;

    public final String getItemName() {
        return this.itemName;
    }

    public final void setItemName(String str) {
        this.itemName = str;
    }

    public final int getItemCount() {
        return this.itemCount;
    }

    public final void setItemCount(int i) {
        this.itemCount = i;
    }

    public final int getItemValue() {
        return this.itemValue;
    }

    public final void setItemValue(int i) {
        this.itemValue = i;
    }
}
