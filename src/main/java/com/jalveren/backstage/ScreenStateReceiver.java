package com.jalveren.backstage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalveren.mahjong.ApplicationContext;

import java.nio.ByteBuffer;

/**
 * Queues a handshake when the screen turns on and records the screen state for other components.
 */
final class ScreenStateReceiver extends BroadcastReceiver {
    
	final BindService service;
	private String action = null;

	ScreenStateReceiver(final BindService service)
	{
		this.service = service;
	}
	
    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        this.action = intent.getAction();
        if ("android.intent.action.SCREEN_ON".equals(this.action))
        {
        	// Queued for the socket thread, which sends it once a socket is open.
        	ByteBuffer buffer = PacketCodec.buildHandshake();
    		
    		ApplicationContext.sendQueue.add(buffer);

    		ApplicationContext.screenOn = true;
        }
        else if ("android.intent.action.SCREEN_OFF".equals(this.action))
        {
        	ApplicationContext.screenOn = false;
        } 
    }
}
