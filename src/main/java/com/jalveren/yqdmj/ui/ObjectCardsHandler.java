/*
 * Sets the head image on the ObjectCards screen when message 69910 arrives carrying a Bitmap in
 * obj; every other message is ignored.
 */
package com.jalveren.yqdmj.ui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class ObjectCardsHandler extends Handler {
	
	final ObjectCards cards;

    ObjectCardsHandler(ObjectCards objectCards) {
    	this.cards = objectCards;
    }

    public final void handleMessage(Message msg) {
        if (msg.what == 69910) {
        	// obj must be a Bitmap, or the cast throws.
        	cards.headImage.setImageBitmap((Bitmap) msg.obj);
        }
    }
}
