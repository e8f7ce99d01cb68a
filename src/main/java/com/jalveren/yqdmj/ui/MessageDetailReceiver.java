/*
 * Reacts to broadcasts for the message-detail screen, keyed by an int extra. Codes 19, 35, 37 and
 * 38 only resync data through GameDataUtil. Codes 34 and 36 take the newest entry from the shared
 * invite or request list and copy its fields into a summary TableInfo in the shared message box
 * list. That entry is tagged with a fixed index, so later broadcasts update it in place instead of
 * adding another. After every code, including unknown ones, the list's first element is removed,
 * then sortMessages and addUnreadSummary run and the adapter refreshes if the screen is visible.
 */
package com.jalveren.yqdmj.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.TableInfo;
import com.jalveren.yqdmj.model.MessageInfo;
import com.jalveren.yqdmj.model.UserProfile;
import com.jalveren.mahjong.util.GameDataUtil;
import com.jalveren.mahjong.util.LocalDataManager;

final class MessageDetailReceiver extends BroadcastReceiver {
    
	final MessageDetail detail;

	private MessageDetailReceiver(MessageDetail detailt) {
		detail = detailt;
	}

	/* synthetic */ MessageDetailReceiver(MessageDetail messageDetail, byte b) {
		this(messageDetail);
	}

	public final void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, which matches no case and goes to default.
        switch (intent.getIntExtra("com.jalveren.lobbyAndMessageAndMycard", 0)) {
        case 19:
        	GameDataUtil.syncFromCC();
            break;
        case 34:
        	int recommendCount = ApplicationContext.tableInviteList.size();
        	if (recommendCount > 0) {
        		// The last element of the invite list is treated as the newest invite.
        		MessageInfo latestInvite = (MessageInfo) ApplicationContext.tableInviteList.get(recommendCount - 1);
        		int tableCount = ApplicationContext.messageBoxList.size();
        		int t=0;
        		TableInfo tableInfo = null;
        		// t lives outside the loop so it records the result: a break leaves t below
        		// tableCount, and no match leaves t equal to tableCount.
        		for (t = 0; t < tableCount; t++) {
        			tableInfo = ApplicationContext.messageBoxList.get(t);
        			if (tableInfo.getTableIndex() == 2236420) {
        				tableInfo.setTableTitleText(latestInvite.getTableName());
        				tableInfo.setTableSubtitle(latestInvite.getTableOwner());
        				tableInfo.setTableHostName(latestInvite.getTableTag());
        				tableInfo.setTableStatus(latestInvite.getTableHost());
        				// The return value is discarded; the call runs before LocalDataManager
        				// reads the unread count.
        				ApplicationContext.getUtilInstance(ApplicationContext.userId);
        				// The stake field carries the unread recommend count for this summary
        				// entry.
        				tableInfo.setTableStake(LocalDataManager.countUnreadRecommends());
        				break;
        			}
        		}
        		// No tagged entry exists yet; the new one also takes current and max from the
        		// invite's size and rule, which the update branch above leaves untouched.
        		if (t == tableCount) {
        			TableInfo newTableInfo = new TableInfo();
        			newTableInfo.setTableCurrent(latestInvite.getTableSize());
        			newTableInfo.setTableMax(latestInvite.getTableRule());
        			newTableInfo.setTableTitleText(latestInvite.getTableName());
        			newTableInfo.setTableSubtitle(latestInvite.getTableOwner());
        			newTableInfo.setTableStatus(latestInvite.getTableHost());
        			newTableInfo.setTableHostName(latestInvite.getTableTag());
        			ApplicationContext.getUtilInstance(ApplicationContext.userId);
        			newTableInfo.setTableStake(LocalDataManager.countUnreadRecommends());
        			// This tag is what the lookup loop matches on the next invite broadcast.
        			newTableInfo.setTableIndex(2236420);
        			ApplicationContext.messageBoxList.add(newTableInfo);
        		}
        	}
            break;
        case 35:
        	GameDataUtil.syncFromCY();
            break;
        case 37:
        	GameDataUtil.syncFromCA();
            break;
        case 36:
        	// Same find-or-create pattern as case 34, using the latest request profile, the tag
        	// 2236418 and the unread demand count.
        	int demandCount = ApplicationContext.requestMessages.size();
        	if (demandCount > 0) {
        		UserProfile demandProfile = (UserProfile) ApplicationContext.requestMessages.get(demandCount - 1);
        		int tableCount = ApplicationContext.messageBoxList.size();
        		int t;
        		TableInfo tableInfo = null;
        		for (t = 0; t < tableCount; t++) {
        			tableInfo = ApplicationContext.messageBoxList.get(t);
        			if (tableInfo.getTableIndex() == 2236418) {
        				tableInfo.setTableTitleText(demandProfile.getCity());
        				tableInfo.setTableSubtitle(demandProfile.getProvince());
        				tableInfo.setTableHostName(demandProfile.getMotto());
        				ApplicationContext.getUtilInstance(ApplicationContext.userId);
        				tableInfo.setTableStake(LocalDataManager.countUnreadDemands());
        				break;
        			}
        		}
        		// The new entry additionally takes current, max and status from VIP level, age and
        		// user title, which the update branch does not rewrite.
        		if (t == tableCount) {
        			TableInfo newTableInfo = new TableInfo();
        			newTableInfo.setTableCurrent(demandProfile.getVipLevel());
        			newTableInfo.setTableMax(demandProfile.getAge());
        			newTableInfo.setTableTitleText(demandProfile.getCity());
        			newTableInfo.setTableSubtitle(demandProfile.getProvince());
        			newTableInfo.setTableStatus(demandProfile.getUserTitle());
        			newTableInfo.setTableHostName(demandProfile.getMotto());
        			ApplicationContext.getUtilInstance(ApplicationContext.userId);
        			newTableInfo.setTableStake(LocalDataManager.countUnreadDemands());
        			newTableInfo.setTableIndex(2236418);
        			ApplicationContext.messageBoxList.add(newTableInfo);
        		}
        	}
            break;
        case 38:
        	GameDataUtil.syncFromCC();
            break;
        default:
        	break;
        }
        // Runs after every case, including default.
        ApplicationContext.messageBoxList.remove(0);
        detail.sortMessages();
        MessageDetail.addUnreadSummary();
        // When the screen is not visible the list is still changed but the adapter is not
        // notified.
        if (detail.isVisible) 
        	detail.adapter.notifyDataSetChanged();
    }
}
