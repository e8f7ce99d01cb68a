package com.jalveren.backstage;

import android.app.ActivityManager;
import android.content.Context;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.ActionRecord;
import com.jalveren.yqdmj.model.CardInfo;
import com.jalveren.mahjong.util.LocalDataManager;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Polls every 500 ms while sessionId matches ApplicationContext.monitorSessionId. Changing that
 * value elsewhere ends the loop on its next pass. An interrupt does not.
 */
public final class ForegroundMonitorThread extends Thread {
	
	private long sessionId = 0L;
	final BindService service;
	
    public ForegroundMonitorThread(final BindService service, final long sessionId) {
    	this.service = service;
    	this.sessionId = sessionId;
    }
    
    @Override
    public final void run() {
    
    	service.loadResourceConfig();
    	BindService.loadLevelList();
    	
    	while (this.sessionId == ApplicationContext.monitorSessionId) {
	    	// Polls readiness until it first reports true, then loads resource data once.
	    	if (!BindService.resourceReady)
	    	{
		    	BindService.resourceReady = BindService.isReady();
		    	if (BindService.resourceReady)
		    	{
		    		ApplicationContext.loadResourceData();
		    	} 	
	    	}

	        Context context = service;
	        String[] packages = {"com.jalveren.yqdmj", "com.jalveren.yqdmj.game", "com.jalveren.yqdmj.ui",
	        		"com.jalveren.yqdmj.widget"};
	        // Only the top task is fetched. Its package is compared case-insensitively against the
	        // four names.
	        List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context
	        		.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
	        // true when the top task does not belong to one of this application's packages
	        final boolean background;
	        if (runningTasks.size() > 0
	        		&& (runningTasks.get(0).topActivity.getPackageName().equalsIgnoreCase(packages[0])
	        		|| runningTasks.get(0).topActivity.getPackageName().equalsIgnoreCase(packages[1])
	        		|| runningTasks.get(0).topActivity.getPackageName().equalsIgnoreCase(packages[2])
	        		|| runningTasks.get(0).topActivity.getPackageName().equalsIgnoreCase(packages[3]))) {
	        	background = false;
	        } else {
	        	background = true;
	        }
	        	        
	        // Queues a handshake only when the previous pass stored true and this pass found one
	        // of these packages on top.
	        if ((background != ApplicationContext.isBackground) && !background) {
	        	ByteBuffer buffer = PacketCodec.buildHandshake();
	    		
	    		ApplicationContext.sendQueue.add(buffer);
	        }
	        
	        ApplicationContext.isBackground = background;
	        if (!background) {
	        	ApplicationContext.lastActiveTime = System.currentTimeMillis();
	        }
	        
	        PacketCodec.checkTimeout();
	        	        
	        service.checkSocketState();
	        	        
	        IrcStateController.updateState(service.handler);
	
	        try {
	        	
	        	// Handles at most one pending event per pass. Code 0 inserts the card's friend,
	        	// code 1 replaces it, and other codes are dropped. The head is removed in every
	        	// case.
	        	if (ApplicationContext.actionRecords.size() > 0) {
	        		ActionRecord record = (ActionRecord)ApplicationContext.actionRecords.get(0);
	        		int actionCode = record.getActionCode();
	        		CardInfo card = record.getActionTile();
	        		switch (actionCode) {
	        		case 0:
	        			ApplicationContext.getUtilInstance(ApplicationContext.userId);
	        			LocalDataManager.insertFriend(card);
	        			break;
	        		case 1:
	        			ApplicationContext.getUtilInstance(ApplicationContext.userId);
	        			LocalDataManager.replaceFriend(card);
	        			break;
	        		default:
	        			break;
	        		}
	        		ApplicationContext.actionRecords.remove(0);
	        	}
	        	Thread.sleep(500);
	        } catch (InterruptedException e) {
	        	e.printStackTrace();
	        } 
        }
    }
}
