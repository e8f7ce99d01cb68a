package com.jalveren.mahjong.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.HomePageActivity;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.model.PlayerInfo;
import com.jalveren.yqdmj.model.MessageInfo;

import java.util.HashSet;
import java.util.Set;

public final class NotificationHelper {
	 private static NotificationHelper instance = null;
	 private Notification notification = null;
	 private NotificationManager notificationManager = null;;
	 private PendingIntent pendingIntent = null;;
	 private Intent intent = null;
	 private RemoteViews remoteViews = null;
	    
	    /**
	     * Created on the first call and reused afterwards.
	     */
	    public static NotificationHelper getInstance() {
	        if (instance == null) {
	            instance = new NotificationHelper();
	        }
	        return instance;
	    }
	   
	    @SuppressWarnings("deprecation")
		public final void showNotification(Context context, String senderName, int flag, String nowTime){
	    		// Posting always uses id 1122867, so cancelling first means only one such
	    		// notification is ever shown.
	    		cancelNotification(context);
	    		notification = new Notification();
	    		notification.icon = R.drawable.icon;
	    		if(flag==1) notification.tickerText = senderName+"邀请您加入牌桌";
	    			else if (flag == 5) notification.tickerText = senderName+"发来一条消息";
	    				else if(flag ==2) notification.tickerText = senderName+"发来一条好友申请";
	    		
	    		remoteViews = new RemoteViews(context.getPackageName(), R.layout.push_message_view);
	    		remoteViews.setImageViewResource(R.id.image, R.drawable.icon);
	    		notification.contentView = remoteViews;
	    		
	    		intent = new Intent(Intent.ACTION_MAIN);
	    		// The tap target depends on whether HomePageActivity.instance is set when the
	    		// notification is built.
	    		if(HomePageActivity.instance==null)
	    			  intent.setClassName("com.jalveren.yqdmj", "com.jalveren.mahjong.HomePageActivity");
	    			 else intent.setClassName("com.jalveren.yqdmj", "com.jalveren.yqdmj.ui.GameLobby");
	    		intent.putExtra("isPushComing", 100);
	    		notificationManager = (NotificationManager) context.getSystemService(ApplicationContext.notificationService);
	    		notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    		notification.defaults |= Notification.DEFAULT_LIGHTS;
	    		notification.sound = Uri.parse("android.resource://"+context.getPackageName()+"/2131165184");
	    		String finalTimeString = DateFormatter.formatRelativeTime(nowTime);
	    		remoteViews.setTextViewText(R.id.time, finalTimeString);
	    		int inviteCount = ApplicationContext.pendingTableInvites.size();
	    		int letterCount = ApplicationContext.pendingLetters.size();
	    		int applyCount = ApplicationContext.pendingFriendApplies.size();
	    		boolean hasInvites = false;
	    		boolean hasLetters= false;
	    		boolean hasApplies = false;
	    		
	    		// If all three lists are empty, none of the branches below runs, and only the icon
	    		// and time are filled in.
	    		if(inviteCount > 0) hasInvites = true;
	    		if(letterCount > 0) hasLetters = true;
	    		if(applyCount > 0) hasApplies = true;
	    		
	    		
	    		// 没有牌桌邀请，只有消息
	    		if(!hasInvites && (hasLetters || hasApplies)) {
	    			// At most one entry in each list takes this short form; its text is the
	    			// first letter, if any.
	    			if(letterCount <= 1 && applyCount <= 1) {
	    				remoteViews.setTextViewText(R.id.tital, senderName+"发来一条消息");
		    			if(letterCount > 0) remoteViews.setTextViewText(R.id.message, ((MessageInfo) ApplicationContext.pendingLetters.get(0)).getTableHost());
	    			}else{
	    				// Senders are counted as distinct ids: getTableRule for MessageInfo
	    				// entries and getPlayerId for PlayerInfo entries. For example, three
	    				// messages from one id and two from another give "2个联系人发来5条消息".
	    				Set<String> nameSet = new HashSet<String>();
	    				for(int i=0; i<letterCount; i++) {
	    					String senderId = String.valueOf(((MessageInfo) ApplicationContext.pendingLetters.get(i)).getTableRule());
	    					nameSet.add(senderId);
	    				}
	    				for(int m = 0; m<applyCount; m++) {
	    					String playerId = String.valueOf(((PlayerInfo) ApplicationContext.pendingFriendApplies.get(m)).getPlayerId());
	    					nameSet.add(playerId);
	    				}
	    				int nameSize = nameSet.size();
	    				if(nameSize == 1) {
	    					remoteViews.setTextViewText(R.id.tital,senderName);
	    					remoteViews.setTextViewText(R.id.message,"发来"+(letterCount+applyCount)+"条消息");
	    				}else {
	    					remoteViews.setTextViewText(R.id.tital,"一起打麻将");
	    					remoteViews.setTextViewText(R.id.message,nameSize+"个联系人发来"+(letterCount+applyCount)+"条消息");
	    				}
	    			}
	    		}
	    		
	    		// 只有牌桌邀请
	    		if(hasInvites && !hasLetters && !hasApplies) {
	    			// Only table invites are pending; senders are counted the same way as for
	    			// messages.
	    			if(inviteCount == 1) {
	    				remoteViews.setTextViewText(R.id.tital, senderName);
		    			remoteViews.setTextViewText(R.id.message, "发来"+inviteCount+"个牌桌邀请");
	    			}else{
						Set<String> nameSet = new HashSet<String>();
						for(int i=0; i<inviteCount; i++) {
							String senderId = String.valueOf(((MessageInfo) ApplicationContext.pendingTableInvites.get(i)).getTableRule());
							nameSet.add(senderId);
						}
						int nameSize = nameSet.size();
						if(nameSize == 1) {
							remoteViews.setTextViewText(R.id.tital,senderName);
							remoteViews.setTextViewText(R.id.message,"发来"+inviteCount+"个牌桌邀请");
						}else {
							remoteViews.setTextViewText(R.id.tital,"一起打麻将");
							remoteViews.setTextViewText(R.id.message,nameSet.size()+"个联系人发来"+inviteCount+"个牌桌邀请");
						}
	    			}
	    		}
	    		
	    		// 既有牌桌邀请又有消息
	    		if(hasInvites && (hasLetters || hasApplies)) {
	    			// Both kinds are pending. The sender count is taken across all three lists,
	    			// and the totals are shown separately.
	    			Set<String> nameSet = new HashSet<String>();
	    			for(int i=0; i<inviteCount; i++) {
    		    		String senderId = String.valueOf(((MessageInfo) ApplicationContext.pendingTableInvites.get(i)).getTableRule());
    		    		nameSet.add(senderId);
    		    	}
					for(int i=0; i<letterCount; i++) {
						String senderId = String.valueOf(((MessageInfo) ApplicationContext.pendingLetters.get(i)).getTableRule());
						nameSet.add(senderId);
					}
					for(int i=0; i<applyCount; i++) {
						String senderId = String.valueOf(((PlayerInfo) ApplicationContext.pendingFriendApplies.get(i)).getPlayerId());
						nameSet.add(senderId);
					}
					int nameSize = nameSet.size();
					if(nameSize == 1) {
						remoteViews.setTextViewText(R.id.tital, senderName);
		    			remoteViews.setTextViewText(R.id.message,"发来"+inviteCount+"个牌桌邀请以及"+(letterCount+applyCount)+"条消息");
					}else {
						remoteViews.setTextViewText(R.id.tital,"一起打麻将");
						remoteViews.setTextViewText(R.id.message,"收到"+inviteCount+"个牌桌邀请以及"+(letterCount+applyCount)+"条消息");
					}
	    		}
	    		
	    		// Request code 0 and no flags: an equal pending intent already registered is
	    		// reused as it is. The extra here is constant, so reuse changes nothing.
	    		pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
	    		notification.contentIntent = pendingIntent;
	    		notificationManager.notify(1122867, notification);
	    		
	    }
	    
	    /**
	     * 取消通知
	     *
	     * @param context
	     */
	    public static void cancelNotification(Context context) {
	        // Any failure while looking up the service or cancelling is ignored, so callers can
	        // always call this before posting. The id must match the one used in notify.
	        try {
	            NotificationManager notificationManager = (NotificationManager) context
	                    .getSystemService(ApplicationContext.notificationService);
	            notificationManager.cancel(1122867);
	        } catch (Exception exception) {
	        }
	    }

}
