package com.jalveren.mahjong.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.model.ActionRecord;
import com.jalveren.yqdmj.model.CardInfo;
import com.jalveren.yqdmj.model.SeatInfo;
import com.jalveren.yqdmj.model.SeatView;
import java.nio.ByteBuffer;
import java.util.Random;

// Reads seat, rank, friend, attention and user-info messages from a byte buffer.
public final class MessageParser {
	private static Random random = new Random();
	private Intent intent = null;
	private RemoteViews contentView = null;
	/**
	 * Length of the message being parsed. Every parser treats its first 6 bytes as non-record data
	 * and uses (bodyLength - 6) / record size as the record count, so it must be set for the
	 * current message before any parse call.
	 */
	private short bodyLength = 0;

	/**
	 * Replaces seatInfos with 108-byte records: 4 single bytes, an int id, three 32-byte text
	 * fields and an int score. For bodyLength 222 that is (222 - 6) / 108 = 2 records.
	 */
	private void parseRankEntries(ByteBuffer buf) {
		byte byRankType;
		byte byRankFrom;
		byte byRankOpt;
		byte byRankFlag;
		int dwRankRID;
		byte[] achRankName = new byte[32];
		byte[] achRankPic = new byte[32];
		byte[] achRankHeader = new byte[32];
		int dwRankScore;
		// A body of exactly 108 passes this check but yields (108 - 6) / 108 = 0 records, so
		// seatInfos ends up empty. Shorter bodies leave the old entries untouched.
		if (bodyLength >= 108) {
			ApplicationContext.seatInfos.clear();
			int count = (bodyLength - 6) / 108;
			// If buf holds fewer bytes than count records need, ByteBuffer throws
			// BufferUnderflowException partway through. Records read before that point are already
			// added.
			for (int i = 0; i < count; i++) {
				byRankType = buf.get();
				byRankFrom = buf.get();
				byRankOpt = buf.get();
				byRankFlag = buf.get();
				dwRankRID = buf.getInt();

				buf.get(achRankName, 0, 32);
				buf.get(achRankPic, 0, 32);
				// The header field is read only to advance the buffer. Every field is consumed in
				// wire order even when it is not stored; otherwise later records would start at
				// the wrong offset.
				buf.get(achRankHeader, 0, 32);

				dwRankScore = buf.getInt();
				SeatInfo seatInfo = new SeatInfo();
				seatInfo.setSeatWind(byRankType);
				seatInfo.setSeatIndex(dwRankRID);
				seatInfo.setSeatScore(dwRankScore);
				seatInfo.setSeatName(ByteStringUtil.decode(achRankName));
				String seat_avatar = ByteStringUtil.decode(achRankPic);
				seatInfo.setSeatAvatarText(seat_avatar);
				ApplicationContext.seatInfos.add(seatInfo);
			}
		}
	}

	/**
	 * Appends 212-byte records to rankList1 through rankList4 by their type byte; the lists are
	 * never cleared here. Returns the type of the last record, or 0 when the body holds none.
	 */
	private int parseRankList(ByteBuffer buf, Context context) {
		byte byRankType = 0;
		// There is no minimum-length check. (bodyLength - 6) / 212 is 0 for lengths 6 to 217 and
		// negative below 6, and in both cases the loop does not run.
		int count = (bodyLength - 6) / 212;
		for (int i = 0; i < count; i++) {
			byRankType = buf.get();
			byte byRankFrom = buf.get();
			byte byRankOpt = buf.get();
			byte byRankFlag = buf.get();
			int dwRankScore = buf.getInt();
			int dwRankUID = buf.getInt();
			byte[] achRankHeader = new byte[32];
			buf.get(achRankHeader, 0, 32);
			byte byRankOff = buf.get();
			byte[] achRankAvatar = new byte[32];
			buf.get(achRankAvatar, 0, 32);
			byte byRankSex = buf.get();
			byte byRankLevel = buf.get();
			byte byRankVip = buf.get();
			int dwRankWinPer = buf.getInt();
			int dwRankWinNum = buf.getInt();
			int dwRankCoin = buf.getInt();
			byte[] achRankSign = new byte[120];
			buf.get(achRankSign, 0, 120);

			SeatView seatView = new SeatView();
			seatView.setRankType(byRankType);
			seatView.setRankScore(dwRankScore);
			seatView.setRankUid(dwRankUID);
			seatView.setRankHeader(ByteStringUtil.decode(achRankHeader));
			seatView.setRankOff(byRankOff);
			seatView.setRankAvatar(ByteStringUtil.decode(achRankAvatar));
			seatView.setWinPercent(dwRankWinPer);
			seatView.setWinCount(dwRankWinNum);
			seatView.setCoin(dwRankCoin);

			String signatrue = ByteStringUtil.decode(achRankSign);
			// An empty decoded signature falls back to the app_signature string resource. Every
			// parser in this class does the same.
			if (!TextUtils.isEmpty(signatrue)) {
				seatView.setSignature(signatrue);
			} else {
				seatView.setSignature(context.getResources().getString(
						R.string.app_signature));
			}
			System.out.println("byRankType-->" + byRankType);
			// Types outside 1 to 4 are parsed and then dropped.
			if (byRankType == 1) {
				ApplicationContext.rankList1.add(seatView);
			} else if (byRankType == 2) {
				ApplicationContext.rankList2.add(seatView);
			} else if (byRankType == 3) {
				ApplicationContext.rankList3.add(seatView);
			} else if (byRankType == 4) {
				ApplicationContext.rankList4.add(seatView);
			}
		}
		return byRankType;
	}

	/**
	 * Merges 204-byte relation records of type 1 into friendCardMap and logs each one as an
	 * ActionRecord: type 0 for a new friend, type 1 for an update. Other relation types are read
	 * and ignored.
	 */
	private void parseFriendRequests(ByteBuffer buf, Context context) {
		byte[] achRelationName = new byte[32];
		byte[] achRelationHeader = new byte[32];
		byte[] achRelationSign = new byte[120];
		CardInfo cardInfo;
		if (bodyLength >= 200) {
			// The stored friends are wiped once per refresh. The flag is cleared here, so later
			// messages in the same load add to what this one built.
			if (ApplicationContext.needRefresh) {
				ApplicationContext.getUtilInstance(ApplicationContext.selfId);
				FriendDatabase.clearFriends();
				ApplicationContext.friendCardMap.clear();
				ApplicationContext.needRefresh = false;
			}
			// Bodies of 200 to 209 pass the check above but give 0 records here, since (209 - 6) /
			// 204 = 0; for those, only the refresh wipe runs.
			int count = (bodyLength - 6) / 204;
			for (int i = 0; i < count; i++) {
				byte byRelationType = buf.get();
				byte byRelationFrom = buf.get();
				byte byRelationOpt = buf.get();
				byte byRelationFlag = buf.get();
				int dwRelationUID = buf.getInt();

				byte byRelationOff = buf.get();
				byte byRelationSex = buf.get();
				byte byRelationLevel = buf.get();
				byte byRelationVip = buf.get();
				int dwRelationCoin = buf.getInt();
				int dwRelationExp = buf.getInt();

				buf.get(achRelationName, 0, 32);
				buf.get(achRelationHeader, 0, 32);
				buf.get(achRelationSign, 0, 120);

				cardInfo = new CardInfo();
				cardInfo.setRelationType(byRelationType);
				cardInfo.setUserId(dwRelationUID);
				cardInfo.setOnlineFlag(byRelationOff);
				cardInfo.setName(ByteStringUtil.decode(achRelationName));
				cardInfo.setHeader(ByteStringUtil.decode(achRelationHeader));
				cardInfo.setSex(byRelationSex);
				cardInfo.setExp(dwRelationExp);
				cardInfo.setCoin(dwRelationCoin);
				String sign = ByteStringUtil.decode(achRelationSign);
				if (!TextUtils.isEmpty(sign)) {
					cardInfo.setSignature(sign);
				} else {
					cardInfo.setSignature(context.getResources().getString(
							R.string.app_signature));
				}
				cardInfo.setLevel(byRelationLevel);
				// The self check comes after all reads, so skipping with continue still leaves the
				// buffer at the start of the next record.
				if (dwRelationUID == ApplicationContext.selfInfo.getUserId()) {
					continue;
				}
				if (byRelationType == 1) {
					boolean ishaved = false;
					if (ApplicationContext.friendCardMap
							.containsKey(dwRelationUID)) {
						ishaved = true;
					}
					if (ishaved == false) {
						ApplicationContext.friendCardMap.put(dwRelationUID,
								cardInfo);
						ActionRecord record = new ActionRecord();
						record.setType(0);
						record.setCardInfo(cardInfo);
						ApplicationContext.actionRecords.add(record);
					} else {
						CardInfo info = ApplicationContext.friendCardMap
								.get(dwRelationUID);
						info.setRelationType(byRelationType);
						info.setUserId(dwRelationUID);
						info.setOnlineFlag(byRelationOff);
						info.setName(ByteStringUtil.decode(achRelationName));
						info.setHeader(ByteStringUtil.decode(achRelationHeader));
						info.setSex(byRelationSex);
						info.setExp(dwRelationExp);
						info.setCoin(dwRelationCoin);
						info.setLevel(byRelationLevel);

						String newsign = ByteStringUtil.decode(achRelationSign);
						if (!TextUtils.isEmpty(newsign)) {
							info.setSignature(newsign);
						} else {
							info.setSignature(context.getResources().getString(
									R.string.app_signature));
						}
						ActionRecord record = new ActionRecord();
						record.setType(1);
						// The record carries the newly built cardInfo, not the map entry that was
						// just updated.
						record.setCardInfo(cardInfo);
						ApplicationContext.actionRecords.add(record);
					}
				}
			}
		}

	}

	/**
	 * Uses the same 204-byte layout as parseFriendRequests, but only type 2 entries are kept, in
	 * attentionList. The own id is not skipped and no refresh wipe happens.
	 */
	private void parseAttentionList(ByteBuffer buf, Context context) {
		byte[] achRelationName = new byte[32];
		byte[] achRelationHeader = new byte[32];
		byte[] achRelationSign = new byte[120];
		CardInfo cardInfo;
		if (bodyLength >= 200) {
			int count = (bodyLength - 6) / 204;
			for (int i = 0; i < count; i++) {
				byte byRelationType = buf.get();
				byte byRelationFrom = buf.get();
				byte byRelationOpt = buf.get();
				byte byRelationFlag = buf.get();
				int dwRelationUID = buf.getInt();

				byte byRelationOff = buf.get();
				byte byRelationSex = buf.get();
				byte byRelationLevel = buf.get();
				byte byRelationVip = buf.get();
				int dwRelationCoin = buf.getInt();
				int dwRelationExp = buf.getInt();

				buf.get(achRelationName, 0, 32);
				buf.get(achRelationHeader, 0, 32);
				buf.get(achRelationSign, 0, 120);

				cardInfo = new CardInfo();
				cardInfo.setRelationType(byRelationType);
				cardInfo.setUserId(dwRelationUID);
				cardInfo.setOnlineFlag(byRelationOff);
				cardInfo.setName(ByteStringUtil.decode(achRelationName));
				cardInfo.setHeader(ByteStringUtil.decode(achRelationHeader));
				cardInfo.setSex(byRelationSex);
				cardInfo.setExp(dwRelationExp);
				cardInfo.setCoin(dwRelationCoin);
				String sign = ByteStringUtil.decode(achRelationSign);
				if (!TextUtils.isEmpty(sign)) {
					cardInfo.setSignature(sign);
				} else {
					cardInfo.setSignature(context.getResources().getString(
							R.string.app_signature));
				}
				cardInfo.setLevel(byRelationLevel);
				if (byRelationType == 2) {
					boolean ishaved = false;
					for (int j = 0; j < ApplicationContext.attentionList.size(); j++) {
						if (dwRelationUID == Integer
								.valueOf(ApplicationContext.attentionList
										.get(j).getUserId())) {
							ishaved = true;
							break;
						}
					}
					if (ishaved == false) {
						ApplicationContext.attentionList.add(cardInfo);
						ActionRecord record = new ActionRecord();
						record.setType(0);
						record.setCardInfo(cardInfo);
						ApplicationContext.actionRecords.add(record);
					} else {
						// Every list entry with this id is updated, and each one adds its own
						// type-1 ActionRecord.
						for (int k = 0; k < ApplicationContext.attentionList
								.size(); k++) {
							CardInfo info = ApplicationContext.attentionList
									.get(k);
							if (dwRelationUID == info.getUserId()) {
								info.setRelationType(byRelationType);
								info.setUserId(dwRelationUID);
								info.setOnlineFlag(byRelationOff);
								info.setName(ByteStringUtil.decode(achRelationName));
								info.setHeader(ByteStringUtil.decode(achRelationHeader));
								info.setSex(byRelationSex);
								info.setExp(dwRelationExp);
								info.setCoin(dwRelationCoin);
								info.setLevel(byRelationLevel);

								String newsign = ByteStringUtil
										.decode(achRelationSign);
								if (!TextUtils.isEmpty(newsign)) {
									info.setSignature(newsign);
								} else {
									info.setSignature(context.getResources().getString(
											R.string.app_signature));
								}
								ActionRecord record = new ActionRecord();
								record.setType(1);
								record.setCardInfo(cardInfo);
								ApplicationContext.actionRecords.add(record);
							}
						}
					}
				}

			}
		}
	}

	// 处理密码重设参数
	private static boolean handlePasswordResult(ByteBuffer buf, Context context) {
		boolean isOK = false;
		// Reads one result byte. 0 shows the success toast and returns true, and 1 to 4 each show
		// their own failure toast. Any other value shows nothing and returns false.
		byte mode = buf.get();
		switch (mode) {
		case 0:
			ToastHelper.showToastResId(context, R.string.app_pwd_again_ok, 1000);
			isOK = true;
			break;
		case 1:
			ToastHelper.showToastResId(context, R.string.app_pwd_again_fail1,
					1000);
			break;
		case 2:
			ToastHelper.showToastResId(context, R.string.app_pwd_again_fail2,
					1000);
			break;
		case 3:
			ToastHelper.showToastResId(context, R.string.app_pwd_again_fail3,
					1000);
			break;
		case 4:
			ToastHelper.showToastResId(context, R.string.app_pwd_again_fail4,
					1000);
			break;
		}
		return isOK;
	}

	// 处理删除好友参数
	private static boolean handleFriendRemoveResult(ByteBuffer buf,
			Context context) {
		boolean isDel = false;
		// All 8 bytes are read before branching, so the buffer advances the same way on every
		// outcome.
		byte flag = buf.get();
		byte type = buf.get();
		byte attribute = buf.get();
		byte other = buf.get();
		int otherId = buf.getInt();

		// flag 0 means failure and 1 means success; type 1 is a friend and type 2 a followed user.
		// Only a successful type 1 or 2 returns true, and any other combination changes nothing.
		if (flag == 0) {
			if (type == 1) {
				ToastHelper.showToast(context, "删除好友失败", 1000);
			} else if (type == 2) {
				ToastHelper.showToast(context, "取消关注失败", 1000);
			}
		} else if (flag == 1) {
			if (type == 1) {
				ApplicationContext.friendFlag = true;
				ToastHelper.showToast(context, "删除好友成功", 1000);
				// The in-memory entry is removed first, then the stored row, keyed by the same
				// relation type 1 used when records are parsed.
				ApplicationContext.friendCardMap.remove(otherId);
				ApplicationContext.getUtilInstance(ApplicationContext.selfId);
				FriendDatabase.deleteFriend(1, otherId);
				isDel = true;
			} else if (type == 2) {
				ApplicationContext.friendFlag = false;
				ToastHelper.showToast(context, "取消关注成功", 1000);
				for (int i = 0; i < ApplicationContext.attentionList.size(); i++) {
					if (otherId == ApplicationContext.attentionList.get(i).getUserId()) {
						ApplicationContext.attentionList.remove(i);
					}
				}
				ApplicationContext.getUtilInstance(ApplicationContext.selfId);
				FriendDatabase.deleteFriend(2, otherId);
				isDel = true;
			}
		}
		return isDel;
	}

	// 处理查找好友参数
	private void parseFriendCandidates(ByteBuffer buf, Context context) {
		byte[] achRelationName = new byte[32];
		byte[] achRelationSign = new byte[120];
		byte[] achRelationOff = new byte[32];
		byte[] achRelationID = new byte[32];
		CardInfo cardInfo;
		if (bodyLength < 200) {
			ToastHelper.showToast(context, "无法找到！", 1000);
		} else {
			// Records are 232 bytes, so bodies of 200 to 237 give (237 - 6) / 232 = 0 records and
			// show no toast at all.
			int count = (bodyLength - 6) / 232;
			for (int i = 0; i < count; i++) {
				byte byRelationOff = buf.get();
				byte byRelationSex = buf.get();
				byte byRelationOpt = buf.get();
				byte byRelationFlag = buf.get();

				int dwRelationUID = buf.getInt();
				// Each record is 4 bytes, an int id, three 32-byte fields, two ints and a 120-byte
				// signature: 232 bytes in total.
				buf.get(achRelationID, 0, 32);
				buf.get(achRelationName, 0, 32);
				buf.get(achRelationOff, 0, 32);

				int dwRelationExp = buf.getInt();
				int dwRelationCoin = buf.getInt();

				buf.get(achRelationSign, 0, 120);

				cardInfo = new CardInfo();
				cardInfo.setUserId(dwRelationUID);
				cardInfo.setOnlineFlag(byRelationOff);
				cardInfo.setName(ByteStringUtil.decode(achRelationName));
				cardInfo.setHeader(ByteStringUtil.decode(achRelationID));
				cardInfo.setExp(dwRelationExp);
				cardInfo.setSex(byRelationSex);
				cardInfo.setCoin(dwRelationCoin);

				String sign = ByteStringUtil.decode(achRelationSign);
				if (!TextUtils.isEmpty(sign)) {
					cardInfo.setSignature(sign);
				} else {
					cardInfo.setSignature(context.getResources().getString(
							R.string.app_signature));
				}

				// The third 32-byte field goes through DistanceFormatter and is stored as the
				// card's distance.
				String var = ByteStringUtil.decode(achRelationOff);
				String newVar = DistanceFormatter.formatDistance(var);
				cardInfo.setDistance(newVar);
				// Results are appended with no duplicate check.
				ApplicationContext.applyList.add(cardInfo);
			}
		}
	}

	// 关注列表信息
	private void parseFollowList(ByteBuffer buf, Context context) {
		byte[] achRelationName = new byte[32];
		byte[] achRelationSign = new byte[120];
		byte[] achRelationOff = new byte[32];
		byte[] achRelationID = new byte[32];
		CardInfo cardInfo;
		if (bodyLength >= 200) {
			int count = (bodyLength - 6) / 232;
			for (int i = 0; i < count; i++) {
				byte byRelationOff = buf.get();

				byte byRelationOpt = buf.get();
				byte byRelationFlag = buf.get();
				byte byRelationTemp = buf.get();

				int dwRelationUID = buf.getInt();
				// The lookup runs between reads but consumes nothing. The remaining fields are
				// read whether or not the id is known, which keeps the buffer aligned for the next
				// record.
				boolean isPlayed = false;
				for (int j = 0; j < ApplicationContext.relationList.size(); j++) {
					if (dwRelationUID == Integer
							.valueOf(ApplicationContext.relationList.get(j)
									.getUserId())) {
						isPlayed = true;
						break;
					}
				}

				buf.get(achRelationID, 0, 32);
				buf.get(achRelationName, 0, 32);
				buf.get(achRelationOff, 0, 32);

				int dwRelationExp = buf.getInt();
				int dwRelationCoin = buf.getInt();

				buf.get(achRelationSign, 0, 120);
				// A known id is updated in place rather than added, so repeated messages do not
				// add the same id twice.
				if (isPlayed == false) {
					cardInfo = new CardInfo();
					cardInfo.setUserId(dwRelationUID);
					cardInfo.setOnlineFlag(byRelationOff);
					cardInfo.setName(ByteStringUtil.decode(achRelationName));
					cardInfo.setHeader(ByteStringUtil.decode(achRelationID));
					cardInfo.setExp(dwRelationExp);
					cardInfo.setCoin(dwRelationCoin);

					String sign = ByteStringUtil.decode(achRelationSign);
					if (!TextUtils.isEmpty(sign)) {
						cardInfo.setSignature(sign);
					} else {
						cardInfo.setSignature(context.getResources().getString(
								R.string.app_signature));
					}
					String var = ByteStringUtil.decode(achRelationOff);
					String newVar = DistanceFormatter.formatDistance(var);
					cardInfo.setDistance(newVar);
					ApplicationContext.relationList.add(cardInfo);
				} else {
					for (int l = 0; l < ApplicationContext.relationList.size(); l++) {
						if (dwRelationUID == ApplicationContext.relationList
								.get(l).getUserId()) {
							CardInfo temp_cardInfo = ApplicationContext.relationList
									.get(l);
							temp_cardInfo.setUserId(dwRelationUID);
							temp_cardInfo.setOnlineFlag(byRelationOff);
							temp_cardInfo.setName(ByteStringUtil
									.decode(achRelationName));
							temp_cardInfo.setHeader(ByteStringUtil
									.decode(achRelationID));
							temp_cardInfo.setExp(dwRelationExp);
							temp_cardInfo.setCoin(dwRelationCoin);

							String sign = ByteStringUtil
									.decode(achRelationSign);
							if (!TextUtils.isEmpty(sign)) {
								temp_cardInfo.setSignature(sign);
							} else {
								temp_cardInfo.setSignature(context.getResources()
										.getString(R.string.app_signature));
							}
							String var = ByteStringUtil.decode(achRelationOff);
							String newVar = DistanceFormatter
									.formatDistance(var);
							temp_cardInfo.setDistance(newVar);
						}

					}
				}
			}
		}
	}

	// 解析用户信息面板参数
	private int parseUserInfo(ByteBuffer buf, Context context) {
		// Returns 14 for a header-only body and 1 after filling selfInfo. For any other id it
		// fills otherInfo and returns the record's trailing int.
		int isOK = 0;
		// A body of exactly 6 carries no user record, so nothing is read from buf.
		if (bodyLength == 6) {
			isOK = 14;
		} else {
			int tmp = 0;
			// From this int to the trailing int, a full record is 432 bytes. Adding or removing a
			// read here shifts every field after it.
			int user_id = buf.getInt();
			byte[] user_name = new byte[32];
			buf.get(user_name, 0, 32);
			byte user_sex = buf.get();
			byte user_rank = buf.get();
			byte user_header = buf.get();
			byte user_vip = buf.get();

			int user_level = buf.getInt();
			int user_exp = buf.getInt();
			int user_coin = buf.getInt();

			byte[] user_address = new byte[32];
			buf.get(user_address, 0, 32);
			byte[] user_qq = new byte[16];
			buf.get(user_qq, 0, 16);
			byte[] user_phone = new byte[32];
			buf.get(user_phone, 0, 32);

			byte[] user_sign = new byte[120];
			buf.get(user_sign, 0, 120);

			int user_win = buf.getInt();
			int user_lost = buf.getInt();
			int user_peace = buf.getInt();
			int user_run = buf.getInt();
			int user_cont = buf.getInt();
			int user_maxcont = buf.getInt();

			int user_maxwin = buf.getInt();
			int user_maxloss = buf.getInt();
			int user_maxdraw = buf.getInt();
			int user_totaldraw = buf.getInt();
			byte[] user_name2 = new byte[64];
			buf.get(user_name2, 0, 64);
			int user_ispay = buf.getInt();
			byte[] user_address2 = new byte[32];
			buf.get(user_address2, 0, 32);
			int user_cash = buf.getInt();
			int user_bank = buf.getInt();
			int user_flower = buf.getInt();
			int user_bonus = buf.getInt();
			int user_follow = buf.getInt();
			int user_fans = buf.getInt();
			// These two ints are read only to move the buffer past them.
			tmp = buf.getInt();
			tmp = buf.getInt();
			int user_ureg = buf.getInt();
			// for other users this trailing value is returned as is
			isOK = buf.getInt();
			// Only the own id updates selfInfo. Any other id overwrites the single shared
			// otherInfo.
			if (user_id == ApplicationContext.selfId) {
				ApplicationContext.selfInfo.setUserId(user_id);
				ApplicationContext.selfInfo.setNickname(ByteStringUtil
						.decode(user_name));
				ApplicationContext.selfInfo.setGender(user_sex);
				ApplicationContext.selfInfo.setAvatarFlag(user_header);
				ApplicationContext.selfInfo.setLevel(user_level);
				ApplicationContext.selfInfo.setExp(user_exp);
				ApplicationContext.selfInfo.setCoins(user_coin);
				ApplicationContext.selfInfo
						.setCity(ByteStringUtil.decode(user_address));
				ApplicationContext.selfInfo.setSignature(ByteStringUtil
						.decode(user_qq));
				ApplicationContext.selfInfo.setPhone(ByteStringUtil
						.decode(user_phone));

				String user_sign_str = ByteStringUtil.decode(user_sign);
				if (!TextUtils.isEmpty(user_sign_str)) {
					ApplicationContext.selfInfo.setBio(user_sign_str);
				} else {
					ApplicationContext.selfInfo.setBio(context.getResources()
							.getString(R.string.app_signature));
				}

				ApplicationContext.selfInfo.setWins(user_win);
				ApplicationContext.selfInfo.setLoses(user_lost);
				ApplicationContext.selfInfo.setDraws(user_peace);
				ApplicationContext.selfInfo.setRunAway(user_run);
				ApplicationContext.selfInfo.setStreak(user_cont);
				ApplicationContext.selfInfo.setMaxStreak(user_maxcont);
				ApplicationContext.selfInfo.setTotalGames(user_maxwin);
				ApplicationContext.selfInfo.setTotalWins(user_maxloss);
				ApplicationContext.selfInfo.setTotalLoss(user_maxdraw);
				ApplicationContext.selfInfo.setTotalDraw(user_totaldraw);
				ApplicationContext.selfInfo
						.setTitle(ByteStringUtil.decode(user_name2));
				ApplicationContext.selfInfo.setFlag(user_ispay);
				ApplicationContext.selfInfo.setAddress(ByteStringUtil
						.decode(user_address2));
				ApplicationContext.selfInfo.setGold(user_cash);
				ApplicationContext.selfInfo.setPoints(user_bank);
				ApplicationContext.selfInfo.setCharm(user_flower);
				ApplicationContext.selfInfo.setFans(user_bonus);
				ApplicationContext.selfInfo.setFollows(user_follow);
				ApplicationContext.selfInfo.setFollowers(user_fans);
				ApplicationContext.selfInfo.setLastLogin(user_ureg);
				// This overrides the trailing value just read, so the self case always returns 1.
				isOK = 1;
			} else {
				ApplicationContext.otherInfo.setUserId(user_id);
				ApplicationContext.otherInfo.setNickname(ByteStringUtil
						.decode(user_name));
				ApplicationContext.otherInfo.setGender(user_sex);
				ApplicationContext.otherInfo.setRank(user_rank);
				ApplicationContext.otherInfo.setAvatarFlag(user_header);
				ApplicationContext.otherInfo.setVipFlag(user_vip);
				ApplicationContext.otherInfo.setLevel(user_level);
				ApplicationContext.otherInfo.setExp(user_exp);
				ApplicationContext.otherInfo.setCoins(user_coin);
				ApplicationContext.otherInfo
						.setCity(ByteStringUtil.decode(user_address));
				ApplicationContext.otherInfo.setSignature(ByteStringUtil
						.decode(user_qq));
				ApplicationContext.otherInfo.setPhone(ByteStringUtil
						.decode(user_phone));

				String user_sign_str = ByteStringUtil.decode(user_sign);
				if (!TextUtils.isEmpty(user_sign_str)) {
					ApplicationContext.otherInfo.setBio(user_sign_str);
				} else {
					ApplicationContext.otherInfo.setBio(context.getResources()
							.getString(R.string.app_signature));
				}

				ApplicationContext.otherInfo.setLoses(user_lost);
				ApplicationContext.otherInfo.setDraws(user_peace);
				ApplicationContext.otherInfo.setRunAway(user_run);
				ApplicationContext.otherInfo.setStreak(user_cont);
				ApplicationContext.otherInfo.setMaxStreak(user_maxcont);
				ApplicationContext.otherInfo.setTotalGames(user_maxwin);
				ApplicationContext.otherInfo.setTotalWins(user_maxloss);
				ApplicationContext.otherInfo.setTotalLoss(user_maxdraw);
				ApplicationContext.otherInfo.setTotalDraw(user_totaldraw);
				ApplicationContext.otherInfo.setTitle(ByteStringUtil
						.decode(user_name2));
				ApplicationContext.otherInfo.setFlag(user_ispay);
				ApplicationContext.otherInfo.setAddress(ByteStringUtil
						.decode(user_address2));
				ApplicationContext.otherInfo.setGold(user_cash);
				ApplicationContext.otherInfo.setPoints(user_bank);
				ApplicationContext.otherInfo.setCharm(user_flower);
				ApplicationContext.otherInfo.setFans(user_bonus);
				ApplicationContext.otherInfo.setFollows(user_follow);
				ApplicationContext.otherInfo.setFollowers(user_fans);
			}
		}

		return isOK;
	}

	// 处理添加好友和关注的结果
	private static boolean handleFriendRequestResult(Context context,
			ByteBuffer buf) {

		// Returns true only after a successful follow, whether the user was already in
		// attentionList or has just been added. Every other outcome returns false.
		boolean isSearch = false;
		// Three bytes: result (0 failure, 1 success), op (1 friend request, 2 follow) and
		// condition, which is only consulted on failure.
		byte result = buf.get();
		byte op = buf.get();
		byte condition = buf.get();

		if (result == 0) {
			if (op == 1) {
				if (condition == 0) {
					ToastHelper
							.showToast(context, "您的好友人数已经达到上限", 1000);
				} else if (condition == 1) {
					ToastHelper.showToast(context, "对方已经是你的好友了",
							1000);
				} else if (condition == 2) {
					ToastHelper.showToast(context, "好友申请消息发送失败",
							1000);
				}
			} else if (op == 2) {
				if (condition == 0) {
					ToastHelper.showToast(context, "您关注的人数已经达到上限",
							1000);
				} else if (condition == 1) {
					ToastHelper.showToast(context, "您已经关注过TA了",
							1000);
				} else if (condition == 2) {
					ToastHelper.showToast(context, "关注失败", 1000);
				}
			}
		} else if (result == 1) {
			if (op == 1) {
				ToastHelper.showToast(context, "好友申请发送成功,请等待对方处理",
						1000);
			} else if (op == 2) {
				ToastHelper.showToast(context, "关注成功", 1000);
				for (int i = 0; i < ApplicationContext.attentionList.size(); i++) {
					if (ApplicationContext.otherInfo.getUserId() == ApplicationContext.attentionList
							.get(i).getUserId()) {
						isSearch = true;
						break;
					}
				}
				if (isSearch == false) {
					CardInfo temp_info = new CardInfo();
					// Type 2 is the relation type parseAttentionList keeps, so this entry matches
					// the ones parsed there.
					temp_info.setRelationType((byte) 2);
					temp_info.setUserId(ApplicationContext.otherInfo.getUserId());
					temp_info.setOnlineFlag(ApplicationContext.otherInfo.getOnlineFlag());
					temp_info.setName(ApplicationContext.otherInfo.getCity());
					temp_info.setHeader(ApplicationContext.otherInfo.getRankNum());
					temp_info.setSex(ApplicationContext.otherInfo.getSex());
					temp_info.setExp(ApplicationContext.otherInfo.getExp());
					temp_info.setCoin(ApplicationContext.otherInfo.getCoins());
					temp_info.setSignature(ApplicationContext.otherInfo.getTitle());
					temp_info.setLevel(ApplicationContext.otherInfo.getGender());

					ApplicationContext.attentionList.add(temp_info);
					// The entry goes into attentionList and the friend database only when its id
					// is not listed yet.
					ApplicationContext.getUtilInstance(ApplicationContext.selfId);
					FriendDatabase.insertFriend(temp_info);
					isSearch = true;
				}
			}
		} else {
			isSearch = false;
		}
		return isSearch;
	}
}
