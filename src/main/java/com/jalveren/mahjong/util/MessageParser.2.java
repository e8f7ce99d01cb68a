package com.jalveren.mahjong.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.jalveren.mahjong.ActivityStack;
import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.R;
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.mahjong.game.Scene;
import com.jalveren.mahjong.game.TableSeatInfo;
import com.jalveren.yqdmj.model.CardInfo;
import com.jalveren.yqdmj.model.FriendInfo;
import com.jalveren.yqdmj.model.PlayerInfo;
import com.jalveren.yqdmj.model.Position;
import com.jalveren.yqdmj.model.TableInfo;
import com.jalveren.yqdmj.model.TableInfo2;
import com.jalveren.yqdmj.ui.LetterMessage;
import java.nio.ByteBuffer;

/**
 * 消息解析
 */
public final class MessageParser {
    private Notification notification = null;
    private PendingIntent pendingIntent = null;
    private Intent intent = null;
    private RemoteViews remoteViews = null;
    /**
     * Length of the message body being parsed. parseSeatList and parseMonthCardStatus derive their
     * record counts from it, so it must match the current message before either is called.
     */
    private short bodyLength = 0;

    /**
     * 解析邀请荐友信息
     *
     * @param byteBuffer
     */
    private static void parseInviteRecommendList(ByteBuffer byteBuffer) {
        // The list is emptied first so it holds only this reply's recommendations.
        ApplicationContext.recommendList.clear();

        // The record count comes from the message itself. Each record is 84 bytes: id 4, name 32,
        // signature 32, face 1, three skipped bytes and three skipped ints. Reading past the end
        // throws BufferUnderflowException after the list has already been cleared, which leaves it
        // partly filled.
        int count = byteBuffer.getInt();

        Log.d("MessageParser", "InviteRecommandList:count" + count);

        for (int i = 0; i < count; i++) {
            int userId = byteBuffer.getInt();

            byte[] name = new byte[32];
            byteBuffer.get(name, 0, name.length);

            byte[] signature = new byte[32];
            byteBuffer.get(signature, 0, signature.length);

            byte faceId = byteBuffer.get();

            // The skipped fields must still be read to keep the next record aligned.
            byteBuffer.get();

            byteBuffer.get();

            byteBuffer.get();

            byteBuffer.getInt();

            byteBuffer.getInt();

            byteBuffer.getInt();

            FriendInfo recommandInfo = new FriendInfo();
            recommandInfo.setUserId(userId);
            recommandInfo.setName(ByteStringUtil.decode(name));
            recommandInfo.setSignature(ByteStringUtil.decode(signature));
            recommandInfo.setFaceId(faceId);

            ApplicationContext.recommendList.add(recommandInfo);
            Log.d("MessageParser", "InviteRecommandList" + userId + ":" + ByteStringUtil.decode(name));

        }
    }

    /**
     * 解析座位信息
     *
     * @param byteBuffer
     */
    private int parseSeatList(ByteBuffer byteBuffer) {
        int tableType = byteBuffer.getInt();// 桌子类型
        byteBuffer.getInt();// 桌子等级
        // Each seat entry is two ints, 8 bytes, and 10 is taken off the body length first. For
        // bodyLength 42 this reads (42 - 10) / 8 = 4 positions. Integer division drops a partial
        // entry, and a body of 10 or less reads none.
        int count = (bodyLength - 10) / 8;
        for (int j = 0; j < count; j++) {
            int x = byteBuffer.getInt();
            int y = byteBuffer.getInt();
            Position pos = new Position();
            // Pairs are read even when the table type matches none of the three known types, so
            // the buffer still ends past the list. Such pairs are dropped. Matching positions are
            // appended, and nothing here clears the list first.
            if (tableType == ApplicationContext.tableTypes[0]) {
                pos.setX(x);
                pos.setY(y);
                ApplicationContext.firstTablePositions.add(pos);
            } else if (tableType == ApplicationContext.tableTypes[1]) {
                pos.setX(x);
                pos.setY(y);
                ApplicationContext.secondTablePositions.add(pos);
            } else if (tableType == ApplicationContext.tableTypes[2]) {
                pos.setX(x);
                pos.setY(y);
                ApplicationContext.thirdTablePositions.add(pos);
            }
        }
        return tableType;
    }

    /**
     * 分享新浪微博成功响应
     *
     * @param MessageBuffer
     */
    private static void onShareWeiboReward(Context context, ByteBuffer MessageBuffer) {
        int GoldWinner = MessageBuffer.getInt();		// 本次得金币数
        int Total = MessageBuffer.getInt();				// 现有金币合计
        // A reward of zero or less shows the plain success message. The total is applied either
        // way.
        if (GoldWinner > 0) {
            ToastHelper.showToast(context, "分享新浪微博成功奖励" + GoldWinner + "金币", 1000);
        } else {
            ToastHelper.showToast(context, "分享新浪微博成功", 1000);
        }
        // 更新现有金币合计
        ApplicationContext.currentUser.setGold(Total);
    }

    /**
     * 更新月卡状态,处理玩家有多张月卡
     */
    private void parseMonthCardStatus(ByteBuffer byteBuffer) {
        // Each purchase record is four ints, 16 bytes. For bodyLength 38 this gives (38 - 6) / 16
        // = 2 records. When several records share a shop id, the last one read wins.
        int propNum = (bodyLength - 6) / 16; // 购买记录条数计算
        for (int j = 0; j < propNum; j++) {
            int propStatus = byteBuffer.getInt(); // 月卡状态
            int propId = byteBuffer.getInt(); // 月卡 物品Id
            int propSPValid = byteBuffer.getInt(); // 月卡 有效期
            int propRestDay = byteBuffer.getInt(); // 月卡 剩余天数

            if (propId == ApplicationContext.monthCardShopId) {
                // 普通月卡
                ApplicationContext.monthCardStatus = propStatus;
                ApplicationContext.monthCardRestDays = propRestDay;
            } else if (propId == ApplicationContext.superMonthCardShopId) {
                // 超值月卡
                ApplicationContext.superMonthCardStatus = propStatus;
                ApplicationContext.superMonthCardRestDays = propRestDay;
            }

            Log.d("MessageParser", "MonthCardStatusRsp:status<" + propStatus + ">ShopId<" + propId + ">SPValid<"
                + propSPValid + ">RestDays<" + propRestDay + ">");
        }
    }

    /**
     * 领取月卡红包
     *
     * @param MessageBuffer
     */
    private static void parseMonthCardTake(ByteBuffer MessageBuffer, Context context) {
        int PropStatus = MessageBuffer.getInt();// 月卡状态
        int ShopId = MessageBuffer.getInt();// 购买id
        int SPValid = MessageBuffer.getInt();// 月卡 有效期
        int RestDay = MessageBuffer.getInt();// 月卡 剩余天数
        int GoldWinner = MessageBuffer.getInt();// 本次得金币数
        int Total = MessageBuffer.getInt();// 现有金币合计

        if (ShopId == ApplicationContext.monthCardShopId) {
            ApplicationContext.monthCardStatus = PropStatus;
            ApplicationContext.monthCardRestDays = RestDay;
        } else if (ShopId == ApplicationContext.superMonthCardShopId) {
            ApplicationContext.superMonthCardStatus = PropStatus;
            ApplicationContext.superMonthCardRestDays = RestDay;
        }

        Log.d("MessageParser", "MonthCardTakeRsp<" + PropStatus + ">ShopId<" + ShopId + ">SPValid<" + SPValid
                + ">RestDays<" + RestDay + ">");
        // The total from the reply replaces the user's gold, not added to it.
        ApplicationContext.currentUser.setGold(Total);

        // Above 100000 the amount is shown in units of ten thousand using integer division, so
        // 150000 shows as 15 and 123456 as 12. Exactly 100000 still shows the full number.
        if (GoldWinner > 100000) {
            ToastHelper.showToast(context, "成功领取" + GoldWinner / 10000 + "万金币红包", 1000);
        } else {
            ToastHelper.showToast(context, "成功领取" + GoldWinner + "金币红包", 1000);
        }

        Log.d("MessageParser", "Gold Add<" + GoldWinner + ">Total<" + Total + ">");
    }

    /**
     * 账号验证错误
     */
    private static void onLoginError(Context context) {
        Log.e("MessageParser", "登录错误回答登录帐密界面");

        // The saved account is cleared before exiting, so no stored account remains for the next
        // start.
        PreferenceStore.clearAccount(context);
        ApplicationContext.loggedIn = false;// 退出到登陆页面
        ActivityStack.getInstance();
        ActivityStack.exitApp(context);// 退出游戏
    }

    private static void verifyAccount(String account) {
        String originAccount = FileUtil.readAccount();
        if (!TextUtils.isEmpty(originAccount)) {
            // The stored account is taken up to its first space, so "abc 123" yields "abc". A
            // stored value with no space makes indexOf return -1 and substring throw. When nothing
            // is stored, the account already held in ApplicationContext is compared instead.
            ApplicationContext.account = originAccount.substring(0, originAccount.indexOf(" "));
        }

        // A different account wipes every per-user cache, so one user's friends, chats and notices
        // are not shown to the next.
        if (!ApplicationContext.account.equals(account)) {
            // 账号验证不通过
            clearCaches();
        }
    }

    /**
     * 清除缓存
     */
    public static void clearCaches() {
        ApplicationContext.friendMap.clear();
        ApplicationContext.friendCache.clear();
        ApplicationContext.friendApplyList.clear();
        ApplicationContext.giftCache.clear();
        ApplicationContext.praiseCache.clear();
        ApplicationContext.chatCache.clear();
        ApplicationContext.noticeCache.clear();
        ApplicationContext.userCache.clear();
    }

    /**
     * 解析桌面邀请包消息 处理新的桌面邀请
     *
     * @param messageByteBuffer
     * @param context
     */
    private static int parseTableInvite(ByteBuffer messageByteBuffer, Context context) {
        int tableId;

        // Layout: four skipped bytes, table id, one byte, then host name and signature of 32 bytes
        // each. Three skipped bytes follow, then two player counts, a short minimum gold, a
        // skipped short, and server min and max gold. Every skipped field must be read to keep
        // later offsets right.
        messageByteBuffer.get();
        messageByteBuffer.get();
        messageByteBuffer.get();
        messageByteBuffer.get();
        tableId = messageByteBuffer.getInt();
        messageByteBuffer.get();
        byte[] hostNameBytes = new byte[32];
        messageByteBuffer.get(hostNameBytes, 0, hostNameBytes.length);
        byte[] hostSignatureBytes = new byte[32];
        messageByteBuffer.get(hostSignatureBytes, 0, hostSignatureBytes.length);
        messageByteBuffer.get();
        messageByteBuffer.get();
        messageByteBuffer.get();
        int serverCount = messageByteBuffer.getInt();// 玩家服务器总人数
        int gamedCount = messageByteBuffer.getInt();// 玩家服务器游戏人数

        short minGold = messageByteBuffer.getShort();
        messageByteBuffer.getShort();

        int serverMinGold = messageByteBuffer.getInt();
        int serverMaxGold = messageByteBuffer.getInt();

        String hostName = ByteStringUtil.decode(hostNameBytes);
        String time = formatNow();
        String signature = ByteStringUtil.decode(hostSignatureBytes);

        TableInfo2 model = new TableInfo2();
        model.setFromId(tableId);
        model.setSignature(ByteStringUtil.decode(hostSignatureBytes));
        model.setName(hostName);
        model.setPlayingCount(gamedCount);
        model.setOnlineCount(serverCount);
        model.setMinGold(minGold);
        model.setServerMaxGold(serverMaxGold);
        model.setServerMinGold(serverMinGold);
        model.setTime(time);
        model.setType(1);
        model.setStatus(0);
        String defaultContent = hostName + "邀请您一起打牌";
        model.setContent(defaultContent);
        model.setReadFlag("false");

        // A muted invite is stored as already read, so it does not raise the unread count taken
        // next.
        if (ApplicationContext.tableInviteMuted) {
            model.setReadFlag("true");
            ApplicationContext.getUtilInstance(ApplicationContext.appContext);
            LocalDataManager.replaceRecommend(model);
        } else {
            ApplicationContext.getUtilInstance(ApplicationContext.appContext);
            LocalDataManager.replaceRecommend(model);
        }

        ApplicationContext.getUtilInstance(ApplicationContext.appContext);
        // Counted after the invite is stored, so an unmuted invite is included in the number.
        int nonReadCount = LocalDataManager.countUnreadRecommends();// 当前信件没读数目

        enqueueEvent(model);

        int size = ApplicationContext.tableInviteList.size();
        int index = 0;
        // An entry with the same table id is updated in place, otherwise the invite is appended.
        // index equals size only when the loop found no match, so the list holds at most one
        // invite per id.
        for (index = 0; index < size; index++) {
            TableInfo2 tableInfo = (TableInfo2) ApplicationContext.tableInviteList.get(index);

            if (tableInfo.getFromId() == tableId) {
                tableInfo.setFromId(model.getFromId());
                tableInfo.setSignature(model.getSignature());
                tableInfo.setName(model.getName());
                tableInfo.setPlayingCount(model.getPlayingCount());
                tableInfo.setOnlineCount(model.getOnlineCount());
                tableInfo.setMinGold(model.getMinGold());
                tableInfo.setServerMaxGold(model.getServerMaxGold());
                tableInfo.setServerMinGold(model.getServerMinGold());
                tableInfo.setTime(model.getTime());
                tableInfo.setType(model.getType());
                tableInfo.setStatus(model.getStatus());
                tableInfo.setContent(model.getContent());
                tableInfo.setReadFlag(model.getReadFlag());
                break;
            }
        }

        if (index == size) {
            ApplicationContext.tableInviteList.add(model);
        }

        // 保存消息
        if (ApplicationContext.tableInviteMuted) {
            saveNotice(model.getType(), 0, model.getName(), model.getSignature(), model.getContent(), model.getTime(), 0,
                2236420);
        } else {
            saveNotice(model.getType(), 0, model.getName(), model.getSignature(), model.getContent(), model.getTime(),
                nonReadCount, 2236420);
        }

        // 接收消息
        if ((ApplicationContext.screenOff || !ApplicationContext.appForeground) && !Scene.isShowing()) {
            upsertInvite(model, tableId);

            // 在夜间模式下, 只接收3分钟之内的消息
            if (!isNightTime()) {
                NotificationHelper.getInstance().showNotification(context, ByteStringUtil.decode(hostNameBytes),
                    1, time);
                ApplicationContext.hasNewTableInvite = true;
                ApplicationContext.lastSenderId = tableId;
                ApplicationContext.lastSenderName = hostName;
                ApplicationContext.lastSenderSignature = signature;
            } else {
                // Milliseconds are turned into whole seconds, so 179999 ms counts as 179 and still
                // notifies. At night, after 180 seconds or more idle, the invite is kept without a
                // notification.
                if ((System.currentTimeMillis() - ApplicationContext.lastActiveTime) / 1000 < 180) {
                    NotificationHelper.getInstance().showNotification(context, ByteStringUtil.decode(hostNameBytes),
                        1, time);
                    ApplicationContext.hasNewTableInvite = true;
                    ApplicationContext.lastSenderId = tableId;
                    ApplicationContext.lastSenderName = hostName;
                    ApplicationContext.lastSenderSignature = signature;
                }
            }
        } else {
            // While a scene is showing, no toast or notification is given. The invite is still
            // stored and listed.
            if (Scene.isShowing()) {

            } else {
                // 在夜间模式下, 只接收3分钟之内的消息
                if (!isNightTime()) {
                } else {
                    // In the foreground at night, three minutes or more idle skips the toast, but
                    // the invite stays stored and listed.
                    if ((System.currentTimeMillis() - ApplicationContext.lastActiveTime) / 1000 >= 180) {
                        return tableId;
                    }
                }

                ToastHelper.showNotice(context, 1, "发来一条牌桌邀请消息", tableId,
                    hostName, ApplicationContext.tableInviteMuted, signature);
            }
        }
        return tableId;
    }

    /**
     * Same match-or-append rule as the invite list: one pending entry per table id, with a later
     * invite overwriting the earlier fields.
     */
    private static void upsertInvite(TableInfo2 model, int tableId) {
        int size = ApplicationContext.pendingTableInvites.size();
        int index = 0;
        for (index = 0; index < size; index++) {
            TableInfo2 tableInfo = (TableInfo2) ApplicationContext.pendingTableInvites.get(index);

            if (tableInfo.getFromId() == tableId) {
                tableInfo.setFromId(model.getFromId());
                tableInfo.setSignature(model.getSignature());
                tableInfo.setName(model.getName());
                tableInfo.setPlayingCount(model.getPlayingCount());
                tableInfo.setOnlineCount(model.getOnlineCount());
                tableInfo.setMinGold(model.getMinGold());
                tableInfo.setServerMaxGold(model.getServerMaxGold());
                tableInfo.setServerMinGold(model.getServerMinGold());
                tableInfo.setTime(model.getTime());
                tableInfo.setType(model.getType());
                tableInfo.setStatus(model.getStatus());
                tableInfo.setContent(model.getContent());
                tableInfo.setReadFlag(model.getReadFlag());
                break;
            }
        }

        if (index == size) {
            ApplicationContext.pendingTableInvites.add(model);
        }
    }

    /**
     * 处理新的好友申请
     *
     * @param messageByteBuffer
     * @param context
     */
    private static void parseFriendApply(ByteBuffer messageByteBuffer, Context context) {
        messageByteBuffer.get();
        byte level = messageByteBuffer.get(); // 级别
        messageByteBuffer.get();
        messageByteBuffer.get();
        int userId = messageByteBuffer.getInt();

        // 过滤掉自己的
        if (userId == ApplicationContext.currentUser.getUserId()) {
            return;
        }

        byte[] nameBytes = new byte[32];
        messageByteBuffer.get(nameBytes, 0, nameBytes.length);

        byte[] signatureBytes = new byte[32];
        messageByteBuffer.get(signatureBytes, 0, signatureBytes.length);

        String from = ByteStringUtil.decode(nameBytes);
        String hostSignature = ByteStringUtil.decode(signatureBytes);
        String time = formatNow();

        PlayerInfo original = new PlayerInfo();
        original.setUserId(userId);
        original.setName(from);
        original.setSignature(ByteStringUtil.decode(signatureBytes));
        original.setTime(time);
        original.setType(2);
        original.setStatus(1);
        original.setLevel(level);
        int nonReadCount = 0;
        if (ApplicationContext.friendApplyMuted) {
            original.setReadFlag("true");
            // Set to -1 so the unread number saved below, nonReadCount + 1, becomes 0 for a muted
            // application.
            nonReadCount = -1;
        } else {
            ApplicationContext.getUtilInstance(ApplicationContext.appContext);
            // Counted before the new application is inserted. The + 1 passed to saveNotice
            // accounts for it.
            nonReadCount = LocalDataManager.countUnreadGiftPraise(2); // 当前信件没读数目

            original.setReadFlag("false");
        }

        // An earlier application from the same user is removed from both the list and the database
        // before the new one is appended. Each user therefore appears once, with the newest at the
        // end.
        for (int i = 0; i < ApplicationContext.friendApplyList.size(); i++) {
            PlayerInfo playerInfo = (PlayerInfo) ApplicationContext.friendApplyList.get(i);
            if (userId == playerInfo.getUserId()) {
                ((PlayerInfo) ApplicationContext.friendApplyList.get(i)).getRecordId();

                ApplicationContext.getUtilInstance(ApplicationContext.appContext);
                LocalDataManager.deleteGiftPraise(userId);// 删除原有数据
                ApplicationContext.friendApplyList.remove(i);
                break;
            }
        }

        ApplicationContext.friendApplyList.add(original);
        ApplicationContext.getUtilInstance(ApplicationContext.appContext);
        LocalDataManager.insertGiftPraiseWithoutGift(original);// 数据库持久化

        int type = original.getType();
        String titleText = original.getName();
        String subtitle = original.getSignature();
        String status = "";
        String hostName = original.getTime();

        // 保存消息
        saveNotice(type, 0, titleText, subtitle, status, hostName, nonReadCount + 1,
                2236416);

        if ((ApplicationContext.screenOff || !ApplicationContext.appForeground) && !Scene.isShowing()) {
            ApplicationContext.pendingFriendApplies.add(original);

            // 在夜间模式下, 只接收3分钟之内的消息
            if (!isNightTime()) {
                if (!isNightTime()) {
                    NotificationHelper.getInstance().showNotification(context, from, 2, time);
                    ApplicationContext.hasNewFriendApply = true;
                }
            } else {
                if ((System.currentTimeMillis() - ApplicationContext.lastActiveTime) / 1000 < 180) {
                    NotificationHelper.getInstance().showNotification(context, from, 2, time);
                    ApplicationContext.hasNewFriendApply = true;
                }
            }
        } else {
            if (Scene.isShowing()) {

            } else {
                // 在夜间模式下, 只接收3分钟之内的消息
                if (!isNightTime()) {
                    ToastHelper.showNotice(context, 2, "发来一条好友申请消息", userId, from,
                        ApplicationContext.friendApplyMuted, hostSignature);
                } else if ((System.currentTimeMillis() - ApplicationContext.lastActiveTime) / 1000 < 180) {
                    ToastHelper.showNotice(context, 2, "发来一条好友申请消息", userId, from,
                        ApplicationContext.friendApplyMuted, hostSignature);
                }
            }
        }

        String nickName = ByteStringUtil.decode(nameBytes);
        String signature = ByteStringUtil.decode(signatureBytes);
        // playerMap is guarded by this lock, and it is released in finally even if put throws.
        ApplicationContext.playerMapLock.lock();
        try {
            TableSeatInfo tableSeatInfo = new TableSeatInfo();
            tableSeatInfo.userId = userId;
            tableSeatInfo.nickName = nickName;
            tableSeatInfo.signature = signature;
            GameGlobals.playerMap.put(userId, tableSeatInfo);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ApplicationContext.playerMapLock.unlock();
        }
    }

    private static void parsePrivateMessage(ByteBuffer messageByteBuffer, Context context, long startTime) {
        // Duplicates are detected by send time alone, across letters from every sender. A
        // duplicate returns without consuming the buffer.
        for (int i = 0; i < ApplicationContext.letterList.size(); i++) {
            TableInfo2 chatContent = (TableInfo2) ApplicationContext.letterList.get(i);
            if (chatContent.getSendTime() == startTime) {
                // 已经收到该消息
                return;
            }
        }

        // Layout is 208 bytes: online state and three skipped bytes, user id, then face, sex,
        // level and a skipped byte. After that come total and today's score, name 32, signature 32
        // and notes 120.
        byte friendState = messageByteBuffer.get();// 对方在线状态
        messageByteBuffer.get();
        messageByteBuffer.get();
        messageByteBuffer.get();

        int userId = messageByteBuffer.getInt();
        byte faceImage = messageByteBuffer.get();
        byte sex = messageByteBuffer.get();
        byte level = messageByteBuffer.get();
        messageByteBuffer.get();

        int scoreSum = messageByteBuffer.getInt(); // 对方总得分

        int score = messageByteBuffer.getInt(); // 对方今日得分

        byte[] nameBytes = new byte[32];
        messageByteBuffer.get(nameBytes, 0, nameBytes.length);

        byte[] signatureBytes = new byte[32];
        messageByteBuffer.get(signatureBytes, 0, signatureBytes.length);

        byte[] notes = new byte[120];
        messageByteBuffer.get(notes, 0, notes.length);

        // Only a sender not yet in friendMap is handled. The user is added at the end, so a repeat
        // message from the same user is read and ignored.
        if (ApplicationContext.friendMap.containsKey(userId)) {
            // 已经是好友
        } else {
            String from = ByteStringUtil.decode(nameBytes);

            String time = formatNow();
            String fromSignature = ByteStringUtil.decode(signatureBytes);
            TableInfo2 model = new TableInfo2();
            model.setFromId(userId);
            model.setName(from);
            model.setSignature(ByteStringUtil.decode(signatureBytes));
            model.setTime(time);
            model.setType(5);
            model.setReadFlag("false");
            model.setContent("我们现在是朋友了，有时间一起打牌啊！");
            model.setSide("left");
            model.setSendTime(startTime);

            ApplicationContext.letterList.add(model);

            ActivityStack.getInstance();
            boolean isLetterActivityTopOfState = ActivityStack.isTop(LetterMessage.class);
            // The live chat list gets the message only when the letter screen is on top and open
            // on this sender.
            if (isLetterActivityTopOfState && LetterMessage.instance != null) {
                if (userId == ApplicationContext.chatUserId) {
                    LetterMessage.messageList.add(model);
                }
            }

            enqueueEvent(model);

            ApplicationContext.getUtilInstance(ApplicationContext.appContext);
            // Taken before insertLetter, so nonReadCount + 1 includes this letter.
            int nonReadCount = LocalDataManager.countUnreadLetters(userId); // 当前信件没读数目

            // 数据库持久化, 这个用于信件
            ApplicationContext.getUtilInstance(ApplicationContext.appContext);
            LocalDataManager.insertLetter(model);

            // 保存消息
            saveNotice(model.getType(), model.getFromId(), model.getName(), model.getSignature(), model.getContent(), model.getTime(), nonReadCount + 1, 2236419);

            // 接收消息
            if ((ApplicationContext.screenOff || !ApplicationContext.appForeground) && !Scene.isShowing()) {
                ApplicationContext.pendingLetters.add(model);

                // 在夜间模式下, 只接收3分钟之内的消息
                if (!isNightTime()) {
                    NotificationHelper.getInstance().showNotification(context, ByteStringUtil.decode(nameBytes), 5, time);
                    ApplicationContext.hasNewLetter = true;
                    ApplicationContext.lastSenderId = userId;
                    ApplicationContext.lastSenderName = from;
                    ApplicationContext.lastSenderSignature = fromSignature;
                } else {
                    if ((System.currentTimeMillis() - ApplicationContext.lastActiveTime) / 1000 < 180) {
                        NotificationHelper.getInstance().showNotification(context, ByteStringUtil.decode(nameBytes), 5, time);
                        ApplicationContext.hasNewLetter = true;
                        ApplicationContext.lastSenderId = userId;
                        ApplicationContext.lastSenderName = from;
                        ApplicationContext.lastSenderSignature = fromSignature;
                    }
                }
            } else {
                if (Scene.isShowing()) {

                } else {
                    // 在夜间模式下, 只接收3分钟之内的消息
                    if (!isNightTime()) {
                        ToastHelper.showNotice(context, 5, "发来一条私信", userId, from, ApplicationContext.letterMuted, fromSignature);
                    } else if ((System.currentTimeMillis() - ApplicationContext.lastActiveTime) / 1000 < 180) {
                        ToastHelper.showNotice(context, 5, "发来一条私信", userId, from, ApplicationContext.letterMuted, fromSignature);
                    }
                }
            }

            CardInfo cardInfo = new CardInfo();
            cardInfo.setOnlineState(friendState);
            cardInfo.setUserId(userId);
            cardInfo.setFaceImage(faceImage);
            cardInfo.setName(ByteStringUtil.decode(nameBytes));
            cardInfo.setSignature(ByteStringUtil.decode(signatureBytes));
            cardInfo.setSex(sex);
            cardInfo.setScore(score);
            cardInfo.setTotalScore(scoreSum);
            cardInfo.setNotes(ByteStringUtil.decode(notes));
            cardInfo.setLevel(level);

            ApplicationContext.friendMap.put(userId, cardInfo);

            // 数据库持久化, 添加好友成功后顺便持久化
            ApplicationContext.getUtilInstance(ApplicationContext.appContext);
            LocalDataManager.insertFriend(cardInfo);
        }
    }

    /**
     * Builds one notice row and replaces the cached entry for it. Callers pass the formatted
     * receive time as hostName and the unread badge number as number.
     */
    public static void saveNotice(int type, int receiveNoticeId, String titleText,
                                  String subtitle, String status, String hostName, int number, int messageType) {
        TableInfo model = new TableInfo();
        model.setType(type);
        model.setNoticeId(receiveNoticeId);
        model.setTitle(titleText);
        model.setSubtitle(subtitle);
        model.setStatus(status);
        model.setHostName(hostName);
        model.setNumber(number);
        model.setMessageType(messageType);
        ApplicationContext.getUtilInstance(ApplicationContext.appContext);
        LocalDataManager.replaceMessageCache(model);
    }

    /**
     * Returns -1 for a message already received. Otherwise it returns the sender's id, also on the
     * paths that show nothing.
     */
    private static int parseChatMessage(ByteBuffer messageByteBuffer, Context context, long startTime) {
        for (int i = 0; i < ApplicationContext.letterList.size(); i++) {
            TableInfo2 chatContent = (TableInfo2) ApplicationContext.letterList.get(i);
            if (chatContent.getSendTime() == startTime) {
                // 已经收到该消息
                return -1;
            }
        }

        // Layout is 348 bytes: user id, name 32, signature 32 and content 280.
        int userId = messageByteBuffer.getInt();

        byte[] nameBytes = new byte[32];
        messageByteBuffer.get(nameBytes, 0, nameBytes.length);

        byte[] signatureBytes = new byte[32];
        messageByteBuffer.get(signatureBytes, 0, signatureBytes.length);

        byte[] contentBytes = new byte[280];
        messageByteBuffer.get(contentBytes, 0, contentBytes.length);

        String from = ByteStringUtil.decode(nameBytes);
        String time = formatNow();
        String fromSignature = ByteStringUtil.decode(signatureBytes);
        TableInfo2 model = new TableInfo2();
        model.setFromId(userId);
        model.setName(from);
        model.setSignature(ByteStringUtil.decode(signatureBytes));
        model.setTime(time);
        model.setType(5);
        model.setSendTime(startTime);
        model.setReadFlag("false");

        // 数据库持久化, 读取未读消息
        ApplicationContext.getUtilInstance(ApplicationContext.appContext);
        // Read before the letter is stored, so nonReadCount + 1 includes it.
        int nonReadCount = LocalDataManager.countUnreadLetters(userId); // 当前信件没读数目

        model.setContent(ByteStringUtil.decode(contentBytes));
        model.setSide("left");

        ApplicationContext.letterList.add(model);
        ActivityStack.getInstance();
        boolean isLetterActivityTopOfState = ActivityStack.isTop(LetterMessage.class);
        if (isLetterActivityTopOfState && LetterMessage.instance != null) {
            if (userId == ApplicationContext.chatUserId) {
                LetterMessage.messageList.add(model);
            }
        }

        enqueueEvent(model);

        // 数据库持久化, 这个用于信件
        ApplicationContext.getUtilInstance(ApplicationContext.appContext);
        LocalDataManager.insertLetter(model);

        // 保存消息
        saveNotice(model.getType(), model.getFromId(), model.getName(), model.getSignature(), model.getContent(), model.getTime(), nonReadCount + 1, 2236419);

        // 接收消息
        if ((ApplicationContext.screenOff || !ApplicationContext.appForeground) && !Scene.isShowing()) {
            ApplicationContext.pendingLetters.add(model);

            // 在夜间模式下, 只接收3分钟之内的消息
            if (!isNightTime()) {
                if (!isNightTime()) {
                    NotificationHelper.getInstance().showNotification(context, ByteStringUtil.decode(nameBytes), 5, time);
                    ApplicationContext.hasNewLetter = true;
                    ApplicationContext.lastSenderId = userId;
                    ApplicationContext.lastSenderName = from;
                    ApplicationContext.lastSenderSignature = fromSignature;
                }
            } else {
                if ((System.currentTimeMillis() - ApplicationContext.lastActiveTime) / 1000 < 180) {
                    NotificationHelper.getInstance().showNotification(context, ByteStringUtil.decode(nameBytes), 5, time);
                    ApplicationContext.hasNewLetter = true;
                    ApplicationContext.lastSenderId = userId;
                    ApplicationContext.lastSenderName = from;
                    ApplicationContext.lastSenderSignature = fromSignature;
                }
            }
        } else {
            if (Scene.isShowing()) {

            } else {
                // 在夜间模式下, 只接收3分钟之内的消息
                if (!isNightTime()) {
                } else {
                    // In the foreground at night with three minutes or more idle, the letter is
                    // stored and listed but no toast is shown.
                    if ((System.currentTimeMillis() - ApplicationContext.lastActiveTime) / 1000 >= 180) {
                        return userId;
                    }
                }

                ToastHelper.showNotice(context, 5, "发来一条私信", userId, from, ApplicationContext.letterMuted, fromSignature);
            }
        }
        return userId;
    }

    /**
     * 将已同意的好友申请加入好友列表
     *
     * @param context
     */
    private static void restoreSelfRecords(Context context) {
        // Every entry whose user id equals acceptedFriendId becomes a friend card with default
        // face, sex and scores and the app signature as notes. It is then marked as added (status
        // 2) in memory and in the database. The loop does not stop at the first match, and an
        // empty list does nothing.
        int size = ApplicationContext.friendApplyList.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                PlayerInfo playerInfo = (PlayerInfo) ApplicationContext.friendApplyList.get(i);
                if (ApplicationContext.acceptedFriendId == playerInfo.getUserId()) {
                    CardInfo model = new CardInfo();
                    model.setOnlineState((byte) 0);
                    model.setUserId(playerInfo.getUserId());
                    model.setFaceImage((byte) 0);
                    model.setName(playerInfo.getName());
                    model.setSignature(playerInfo.getSignature());
                    model.setSex((byte) 0);
                    model.setScore(0);
                    model.setTotalScore(0);
                    String content = context.getResources().getString(R.string.app_signature);
                    model.setNotes(content);

                    // 数据库持久化
                    ApplicationContext.getUtilInstance(ApplicationContext.appContext);
                    LocalDataManager.insertFriend(model);

                    ApplicationContext.friendMap.put(playerInfo.getUserId(), model);
                    playerInfo.setStatus(2);
                    ApplicationContext.getUtilInstance(ApplicationContext.appContext);
                    LocalDataManager.markGiftPraiseAdded(ApplicationContext.acceptedFriendId);
                }
            }
        }
    }
}
