package com.jalveren.backstage;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.util.MessageParser;

/**
 * Routes socket-thread messages on the thread that owns this handler. Every path hands the message
 * to IrcStateController exactly once.
 */
final class ServiceHandler extends Handler {
	
	final BindService service;
	
	ServiceHandler(BindService arg) {
		this.service = arg;
	}

    private static int [] stateSwitchMap;
    
    /**
     * Maps each ConnectionState ordinal to a fixed case number, so the switches below keep their
     * meaning if the enum is reordered. A state not assigned here stays 0 and takes the default
     * branch.
     */
    private static int [] getStateSwitchMap() {
    
    	int[] i = stateSwitchMap;
    	
    	if (i != null) return i;
    	
    	i = new int[ConnectionState.values().length];
    	
    	try {
    		i[ConnectionState.GsConnected.ordinal()] = 6;
    	} catch (NoSuchFieldError e) {
    		
    	}
    	
    	try {
    		i[ConnectionState.GsConnecting.ordinal()] = 5;
    	} catch (NoSuchFieldError e) {
    		
    	}
    	
    	try {
    		i[ConnectionState.GsWorking.ordinal()] = 7;
    	} catch (NoSuchFieldError e) {
    		
    	}
    	
    	try {
    		i[ConnectionState.LsConnect.ordinal()] = 2;
    	} catch (NoSuchFieldError e) {
    		
    	}
    	
    	try {
    		i[ConnectionState.LsConnected.ordinal()] = 4;
    	} catch (NoSuchFieldError e) {
    		
    	}
    	
    	try {
    		i[ConnectionState.LsConnecting.ordinal()] = 3;
    	} catch (NoSuchFieldError e) {
    		
    	}
    	
    	try {
    		i[ConnectionState.init.ordinal()] = 1;
    	} catch (NoSuchFieldError e) {
    		
    	}
    	
    	stateSwitchMap = i;
    	
    	return i;
    	
    }
	
	@Override
	public final void handleMessage(final Message msg) {
	
		byte[] data = null;
	
		switch(msg.what) {
		
		case SocketClientThread.SCWHAT_PARSEPACKET:
			
			data = (byte[])msg.obj;
			if (data != null) {
				MessageParser.getInstance().dispatch(data, ApplicationContext.instance);
			}
			IrcStateController.handleMessage(msg);
			return;
			
		case SocketClientThread.SCWHAT_CONNECTED:
		
			Log.d("BindService", "client thread connected!");
			
			// Case 3 is LsConnecting and case 5 is GsConnecting. Any other state only reports a
			// state change.
			switch (getStateSwitchMap()[BindService.state.ordinal()]) {
			
			case 3:
				
				service.sendLoginPackets();
				// A completed connection clears the login retry count.
				ApplicationContext.loginRetries = 0;
				Log.d("BindService", "LsConnecting--->LsConnected");
				BindService.state = ConnectionState.LsConnected;
				service.notifyStateChanged();
								
				break;
			
			case 5:
			
				BindService.sendInitPacket();
				BindService.state = ConnectionState.GsConnected;
				service.notifyStateChanged();
				
				break;
			
			default:
				service.notifyStateChanged();
				break;
			
			}
			
			IrcStateController.handleMessage(msg);
			
			return;
			
		case SocketClientThread.SCWHAT_DISCONNECTED:
			
			Log.d("BindService", "client thread disconnected!");
			
			// Cases 1 and 2 are init and LsConnect. In those states a dropped connection does not
			// trigger a reconnect.
			switch (getStateSwitchMap()[BindService.state.ordinal()]) {
			
			case 1:
			case 2:
				break;
			
			default:
				BindService.reconnect();
				break;
			
			}
			
			// A disconnect message may still carry a packet, which is dispatched like a parsed
			// one.
			data = (byte[])msg.obj;
			if (data != null) {
				MessageParser.getInstance().dispatch(data, ApplicationContext.instance);
			}
			IrcStateController.handleMessage(msg);
			
			return;
			
		case SocketClientThread.SCWHAT_HEARTBEAT:
			
			// Falls through so the heartbeat also reaches IrcStateController below.
			service.notifyStateChanged();
			// falls through
			
		default:
			break;
		
		}
		
		IrcStateController.handleMessage(msg);

	}
}
