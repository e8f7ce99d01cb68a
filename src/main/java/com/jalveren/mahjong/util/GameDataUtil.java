/*
 * Static helpers that mostly read and rewrite lists held in ApplicationContext. fillDmList pads
 * the avatar list with marker entries. refreshRankEntries makes sure the current user has a seat,
 * then recomputes the user's rank. The three sync methods take the newest item of a source list
 * and update or append a summary entry in messageBoxList, tagged by a fixed index and carrying an
 * unread count from LocalDataManager.
 */
package com.jalveren.mahjong.util;

import android.graphics.Bitmap;
import android.text.TextPaint;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.model.AvatarInfo;
import com.jalveren.yqdmj.model.PlayerInfo;
import com.jalveren.yqdmj.model.SeatInfo;
import com.jalveren.yqdmj.model.TableInfo;
import com.jalveren.yqdmj.model.MessageInfo;

import java.util.Collections;

public final class GameDataUtil {
	/**
	 * Time of the last click accepted by isRapidClick, in epoch milliseconds, shared by all
	 * callers; it is 0 before the first call.
	 */
	private static long lastClickTime = 0L;
	
	/**
	 * 追加 "add"/"delete" 项，并用 "empty" 项补齐到3的倍数
	 */
	public static void fillDmList()
	{
		// Example: 4 avatars plus add and delete make 6, so no padding is added. An empty list
		// gets only add, making 1, and two empty entries bring it to 3. 2 avatars become 4, then
		// 6.
		if(ApplicationContext.avatarList.size()>0)
		{
			AvatarInfo avatarInfo00 =new AvatarInfo();
			avatarInfo00.setAvatarName("add");
			ApplicationContext.avatarList.add(avatarInfo00);
			AvatarInfo avatarInfo01 =new AvatarInfo();
			avatarInfo01.setAvatarName("delete");
			ApplicationContext.avatarList.add(avatarInfo01);
		}
		else
		{
			AvatarInfo avatarInfo00 =new AvatarInfo();
			avatarInfo00.setAvatarName("add");
			ApplicationContext.avatarList.add(avatarInfo00);
		}
		int listSize = ApplicationContext.avatarList.size() % 3;
		if(listSize != 0)
		{
			int lack = 3 - listSize;
			for(int i = 0;i < lack;i ++)
			{
				AvatarInfo avatarInfo =new AvatarInfo();
				avatarInfo.setAvatarName("empty");
				ApplicationContext.avatarList.add(avatarInfo);
			}
		}
	}
	/**
	 * 快速点击函数，防止快速点击时多次的处理onclick()。
	 * @return 返回是否快速点击
	 */
	public static boolean isRapidClick()
	{
		// Example: with the last accepted click at 5000, a click at 5600 gives 600 and is rapid,
		// while one at 6100 gives 1100 and is accepted and stored. The first call is never rapid,
		// and a zero or negative gap from a clock change counts as accepted.
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// 距上次记录的时间在1000ms内视为快速点击，此时不更新记录的时间。
		if (0L < timeD && timeD < 1000L) {
			return true;
		}
		lastClickTime = time;

		return false;
	}

	/**
	 * Always returns null, so a caller can recycle a bitmap and clear its field in one assignment.
	 */
	public static Bitmap recycleBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			bitmap.recycle();
		}
		return null;
	}
	
	/**
	 * Levels 0 to 9 pick consecutive drawable ids from the base id; any other level removes the
	 * view from the layout instead.
	 */
	public static void setNumberBackground(ImageView holder, int level) {
		if (level >= 10 || level < 0)
			holder.setVisibility(8);
		else {
			holder.setBackgroundResource(2130837841 + level);
		}
	}

	/**
	 * Turns on fake bold in the view's paint and returns the same view for chaining.
	 */
	public static TextView setBoldText(TextView tv) {
		TextPaint tp = tv.getPaint();
		tp.setFakeBoldText(true);
		return tv;
	}
	
	/**
	 * The current user's seat is matched by ApplicationContext.userId. If none matches, a seat
	 * built from userInfo is appended, so the user has an entry before sorting.
	 */
	public static void refreshRankEntries() {
		boolean checkFlag = false;
		SeatInfo item;
		int i;
		for (i = 0; i < ApplicationContext.seatInfoList.size(); i++) {
			item = (SeatInfo) ApplicationContext.seatInfoList.get(i);
			if (item.getSeatIndex() == ApplicationContext.userId) {
				checkFlag = true;
				item
						.setSeatScore(ApplicationContext.userInfo.getScore());
				break;
			}
		}

		if (!checkFlag) {
			SeatInfo info = new SeatInfo();
			info
					.setSeatName(ApplicationContext.userInfo.getName());
			info
					.setSeatIndex(ApplicationContext.userInfo.getUserId());
			info
					.setSeatScore(ApplicationContext.userInfo.getScore());
			info
					.setSeatWind(ApplicationContext.userInfo
							.getWind());
			info
					.setSeatAvatarText(ApplicationContext.userInfo
							.getAvatarText());

			ApplicationContext.seatInfoList.add(info);
		}

		// Sorts by score, highest first. Collections.sort is stable, so equal scores keep their
		// earlier order. Example: scores 500 and 300 plus the user's 400 sort to 500, 400, 300,
		// giving the user rank 2.
		Collections.sort(ApplicationContext.seatInfoList,
				new RankComparator());
		
		// There is no break here, so if several seats match, the last one's position sets the
		// rank; with no match the rank is left unchanged.
		for (i = 0; i < ApplicationContext.seatInfoList.size(); i++) {
			item = (SeatInfo) ApplicationContext.seatInfoList.get(i);
			if (item.getSeatIndex() != ApplicationContext.userId)
				continue;
			ApplicationContext.userInfo
					.setRank(i + 1);
		}
	
	}
	/**
	 * Finds the entry tagged 2236419 whose tableMax equals the newest letter's rule and copies the
	 * letter's fields into it. Its stake becomes that rule's unread letter count, or 0 when the
	 * rule is the active one. An empty letter list changes nothing.
	 */
	public static void syncFromCC() {
		int listSize = ApplicationContext.letterList.size();
		if (listSize > 0) {
			MessageInfo lastLetter = (MessageInfo) ApplicationContext.letterList.get(ApplicationContext.letterList.size() -1);
			TableInfo item;
			int boxSize = ApplicationContext.messageBoxList.size();
			int i = 0;
			for (; i < boxSize; i++) {
				item = (TableInfo) ApplicationContext.messageBoxList.get(i);
				if (item.getTableIndex() == 2236419 && item.getTableMax() == lastLetter.getTableRule()) {
					item.setTableCurrent(lastLetter.getTableSize());
					item.setTableTitleText(lastLetter.getTableName());
					item.setTableSubtitle(lastLetter.getTableOwner());
					item.setTableHostName(lastLetter.getTableTag());
					item.setTableStatus(lastLetter.getTableHost());
					
					// The return value is discarded; this call comes before each LocalDataManager
					// count in this class.
					ApplicationContext.getUtilInstance(ApplicationContext.userId);
					int count = 0;
					count = LocalDataManager.countUnreadLetters(lastLetter.getTableRule());
					if (ApplicationContext.activeTableRule == lastLetter.getTableRule()) {
						item.setTableStake(0);
					}
					else {
						item.setTableStake(count);
					}
					break;
				}
			}
			// i reaches boxSize only when the loop ends without a break, meaning no entry matched.
			// A new tagged entry is then appended, and it gets the unread count even when the rule
			// is active.
			if (i == boxSize) {
				item = new TableInfo();
				item.setTableCurrent(lastLetter.getTableSize());
				item.setTableMax(lastLetter.getTableRule());
				
				item.setTableTitleText(lastLetter.getTableName());
				item.setTableSubtitle(lastLetter.getTableOwner());
				item.setTableStatus(lastLetter.getTableHost());
				item.setTableHostName(lastLetter.getTableTag());
				ApplicationContext.getUtilInstance(ApplicationContext.userId);
				int count = 0;
					count = LocalDataManager.countUnreadLetters(lastLetter.getTableRule());
				item.setTableStake(count);
				item.setTableIndex(2236419);
				ApplicationContext.messageBoxList.add(item);
			}
		}
	}
		
	/**
	 * Unlike syncFromCC, this matches on the tag 2236416 alone, so a single entry holds the newest
	 * player; an existing entry keeps its level, id and status.
	 */
	public static void syncFromCY() {
		int listSize = ApplicationContext.friendMessages.size();
		if (listSize > 0) {
			PlayerInfo pi = (PlayerInfo) ApplicationContext.friendMessages.get(ApplicationContext.friendMessages.size() - 1);
			TableInfo item;
			int boxSize = ApplicationContext.messageBoxList.size();
			int i = 0;
			for (; i < boxSize; i++) {
				item = (TableInfo) ApplicationContext.messageBoxList.get(i);
				if (item.getTableIndex() == 2236416) {
					item.setTableTitleText(pi.getPlayerName());
					item.setTableSubtitle(pi.getPlayerTitle());
					item.setTableHostName(pi.getPlayerRegion());
					ApplicationContext.getUtilInstance(ApplicationContext.userId);
					int count = LocalDataManager.countUnreadGiftPraise(2);
					item.setTableStake(count);
					break;
				}
			}
			if (i == boxSize) {
				item = new TableInfo();
				item.setTableCurrent(pi.getPlayerLevel());
				item.setTableMax(pi.getPlayerId());
				item.setTableTitleText(pi.getPlayerName());
				item.setTableSubtitle(pi.getPlayerTitle());
				item.setTableStatus("");
				item.setTableHostName(pi.getPlayerRegion());
				ApplicationContext.getUtilInstance(ApplicationContext.userId);
				int count = LocalDataManager.countUnreadGiftPraise(2);
				item.setTableStake(count);
				item.setTableIndex(2236416);
				ApplicationContext.messageBoxList.add(item);
			}
		}
	}

	/**
	 * Same pattern as syncFromCY, with tag 2236417 and count type 3; the player's sign is also
	 * copied into the status, both when updating and when creating.
	 */
	public static void syncFromCA() {
		int listSize = ApplicationContext.giftMessages.size();
		if (listSize > 0) {
			PlayerInfo pi = (PlayerInfo) ApplicationContext.giftMessages.get(ApplicationContext.giftMessages.size() - 1);

		
		TableInfo item;
		int boxSize = ApplicationContext.messageBoxList.size();
		int i = 0;
		for (; i < boxSize; i++) {
			item = (TableInfo) ApplicationContext.messageBoxList.get(i);
			if (item.getTableIndex() == 2236417) {
				item.setTableTitleText(pi.getPlayerName());
				item.setTableSubtitle(pi.getPlayerTitle());
		
				item.setTableHostName(pi.getPlayerRegion());
				item.setTableStatus(pi.getPlayerSign());
				ApplicationContext.getUtilInstance(ApplicationContext.userId);
				int count = LocalDataManager.countUnreadGiftPraise(3);
				item.setTableStake(count);
				break;
			}
		}
		if (i == boxSize) {
			item = new TableInfo();
			item.setTableCurrent(pi.getPlayerLevel());
			item.setTableMax(pi.getPlayerId());
			item.setTableTitleText(pi.getPlayerName());
			item.setTableSubtitle(pi.getPlayerTitle());
			item.setTableStatus(pi.getPlayerSign());
			item.setTableHostName(pi.getPlayerRegion());
			ApplicationContext.getUtilInstance(ApplicationContext.userId);
			int count = LocalDataManager.countUnreadGiftPraise(3);
			item.setTableStake(count);
			item.setTableIndex(2236417);
			ApplicationContext.messageBoxList.add(item);
			}
		}
	}
}
