/*
 * Wraps the local SQLite tables for friends, gift praise, gift demands, letters, recommendations,
 * group chat and a message cache behind static methods. init builds a DatabaseHelper into the
 * static helper field. Each query method then opens a readable or writable database from it, runs
 * one statement or a short fixed sequence, maps cursor columns by position into model objects, and
 * in most methods closes the database in a finally block. Most failures are caught and dropped, so
 * reads yield empty lists, 0, false or null and writes do nothing. Read state lives in flag
 * columns holding the text "true" or "false", and clearByType keeps message_content_cache rows in
 * step with the source tables.
 */
package com.jalveren.mahjong.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalveren.yqdmj.model.CardInfo;
import com.jalveren.yqdmj.model.ClubInfo;
import com.jalveren.yqdmj.model.PlayerInfo;
import com.jalveren.yqdmj.model.RoomInfo;
import com.jalveren.yqdmj.model.TableInfo;
import com.jalveren.yqdmj.model.MessageInfo;
import com.jalveren.yqdmj.model.TileInfo;
import com.jalveren.yqdmj.model.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *         对本地数据库各表的增删改查都以静态方法的形式定义在本类.
 */

public final class LocalDataManager {

    /**
     * Every static method dereferences this field, so it must be set by init first; until then any
     * query throws NullPointerException.
     */
    public static DatabaseHelper helper = null;
    /**
     * Holds the last object returned by init; no static method reads it, since all working state
     * is the helper field.
     */
    public static LocalDataManager instance = null;

    /**
     * A new DatabaseHelper is built from the given userId on every call. The returned
     * instance holds no state of its own, because all work goes through the static helper.
     */
    public static LocalDataManager init(Context context, int userId) {
        // Each call replaces the shared helper, so every later query from any caller goes through
        // the helper built from the newest userId.
        instance = new LocalDataManager(context, userId);
        return instance;
    }

    private LocalDataManager(Context context, int userId) {
        // The constructor writes the static field, so creating the object and switching the global
        // database helper happen in one step.
        helper = new DatabaseHelper(context, userId);
    }

    /**
     * 取得好友列表(type=2)
     */
    public static List getTypeTwoFriends() {
        // Opens the database for a single query and closes it in finally, so each call reopens it
        // and the returned CardInfo objects keep no link to the connection.
        SQLiteDatabase db = helper.getReadableDatabase();
        List list = new ArrayList();
        try {
            // Only rows whose type column equals 2 are returned; the value is passed as the text
            // "2" because rawQuery takes string arguments.
            Cursor cursor = db.rawQuery("SELECT * FROM my_friends WHERE type = ?", new String[] { 2 + "" });
            while (cursor.moveToNext()) {
                CardInfo card = new CardInfo();
                // Columns are read by position from SELECT *, so this mapping must follow the same
                // order insertFriend writes: cardRank first, which replaceFriend binds as type,
                // then cardX, which it binds as id, through vipLevel in column 9.
                card.setCardRank(cursor.getInt(0));
                card.setCardX(cursor.getInt(1));
                card.setCardName(cursor.getString(2));
                card.setCardValue(cursor.getInt(3));
                card.setCardTitle(cursor.getString(4));
                card.setCardSlot(cursor.getInt(5));
                card.setCardLevel(cursor.getInt(6));
                card.setCardId(cursor.getInt(7));
                card.setCardNote(cursor.getString(8));
                card.setVipLevel(cursor.getInt(9));
                list.add(card);
            }
            // If rawQuery or a getter throws, this close is skipped and the method returns the
            // cards added before the failure.
            cursor.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return list;
    }

    /**
     * 取得好友列表(type=1),以id为key
     */
    public static Map getTypeOneFriendMap() {
        // Uses the same row mapping as getTypeTwoFriends, but for type 1 rows and collected into a
        // map instead of a list.
        SQLiteDatabase db = helper.getReadableDatabase();
        Map map = new HashMap();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM my_friends WHERE type = ?", new String[] { 1 + "" });
            while (cursor.moveToNext()) {
                CardInfo card = new CardInfo();
                card.setCardRank(cursor.getInt(0));
                card.setCardX(cursor.getInt(1));
                card.setCardName(cursor.getString(2));
                card.setCardValue(cursor.getInt(3));
                card.setCardTitle(cursor.getString(4));
                card.setCardSlot(cursor.getInt(5));
                card.setCardLevel(cursor.getInt(6));
                card.setCardId(cursor.getInt(7));
                card.setCardNote(cursor.getString(8));
                card.setVipLevel(cursor.getInt(9));
                // The key is the boxed id from column 1, the same value stored as cardX; when two
                // type 1 rows share an id, the later one in cursor order overwrites the earlier.
                // For example, rows with ids 7, 9, 7 give a map of two entries.
                map.put(cursor.getInt(1), card);
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return map;
    }

    /**
     * 取得关心我的人列表.
     */
    public static List getConcernedList() {
        SQLiteDatabase db = helper.getReadableDatabase();
        List data = new ArrayList();
        try {
            // Newest first by indexId. Column 0 is not read, and columns 1 to 6 fill the same
            // ClubInfo fields insertConcerned takes its six values from, in the same order.
            Cursor cursor = db.rawQuery("SELECT * FROM concerned_me order by indexId desc", null);
            while (cursor.moveToNext()) {
                ClubInfo info = new ClubInfo();
                info.setClubId(cursor.getInt(1));
                info.setClubName(cursor.getString(2));
                info.setClubOwner(cursor.getString(3));
                info.setClubMemberCount(cursor.getInt(4));
                info.setClubNotice(cursor.getString(5));
                info.setClubRegion(cursor.getString(6));
                data.add(info);
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return data;
    }

    /**
     * 插入一条赠送记录(含礼物内容和数量).
     */
    public static void insertGiftPraise(PlayerInfo info) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // This INSERT has no column list, so the ten values must match the table's full column
            // order. The eighth value is always 0, and sign and score sit in columns 5 and 6,
            // where getLatestTypeThreeGiftPraise reads them back.
            db.execSQL(
                    "INSERT INTO friend_gift_praise VALUES(?,?,?,?,?,?,?,?,?,?)",
                    new Object[] { info.getPlayerId(), info.getPlayerName(), info.getPlayerTitle(), info.getPlayerRegion(), info.getPlayerLevel(),
                            info.getPlayerSign(), info.getPlayerScore(), 0, info.getPlayerGroup(), info.getPlayerRank() });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 插入一个人到要求送礼列表.
     */
    public static void insertDemandGift(UserProfile info) {
        // Only the twelve named columns are written, so any other column, such as the indexId that
        // getLatestDemand and getDemandList sort by, takes its table default.
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Values bind in order to id, name, faceId, time, type, giftId, giftGold, giftName,
            // message, isSend, flag and beConcern. getVipLevel supplies type, so a row shows up in
            // the type 6 queries only when that value is 6. getUserFrame supplies flag, so
            // countUnreadDemands counts the row only when that value is "false".
            db.execSQL(
                    "INSERT INTO demand_gift (id ,name ,faceId ,time ,type ,giftId ,giftGold ,giftName ,message ,isSend ,flag ,beConcern ) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[] { info.getAge(), info.getCity(), info.getProvince(), info.getMotto(), info.getVipLevel(),
                            info.getCoins(), info.getDiamonds(), info.getUserTitle(), info.getUserBadge(),
                            info.getWinTotal(), info.getUserFrame(), info.getLoseTotal() });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 插入一条不含礼物内容的赠送记录.
     */
    public static void insertGiftPraiseWithoutGift(PlayerInfo info) {
        // Uses the same layout as insertGiftPraise, but column 5 gets empty text, column 6 gets 0,
        // and the score moves to column 7. That is where getLatestTypeTwoGiftPraise and
        // getTypeTwoGiftPraiseList read it.
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.execSQL(
                    "INSERT INTO friend_gift_praise VALUES(?,?,?,?,?,?,?,?,?,?)",
                    new Object[] { info.getPlayerId(), info.getPlayerName(), info.getPlayerTitle(), info.getPlayerRegion(), info.getPlayerLevel(), "",
                            0, info.getPlayerScore(), info.getPlayerGroup(), info.getPlayerRank() });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * delete type=2赠送列表中的一个人.
     */
    public static void deleteGiftPraise(int id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Both id and type must match, so a row with this id under type 3 is kept.
            db.execSQL("DELETE FROM friend_gift_praise WHERE id = ? and type = ?", new Object[] { id, 2 });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * delete 关心我的表的一列.
     */
    public static void deleteConcerned(int id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Removes every concerned_me row with this id, whatever its flag.
            db.execSQL("DELETE FROM concerned_me WHERE id = ?", new Object[] { id });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 插入一条私信.
     */
    public static void insertLetter(MessageInfo info) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Fourteen named columns are bound in this getter order. getTableRule supplies id,
            // getTableSize supplies type and getTableStatus supplies flag. A letter therefore
            // appears in getLatestLetter and getLettersOfId only when getTableSize is 5, and
            // counts as unread only when getTableStatus is "false".
            db.execSQL(
                    "INSERT INTO my_letter (id,name,faceId,time,letter,direction,room,mode,wager,tableNum,minGold,action,type,flag) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[] { info.getTableRule(), info.getTableName(), info.getTableOwner(), info.getTableTag(), info.getTableHost(),
                            info.getTableDesc(), info.getTableMin(), info.getTableMax(), info.getTableBet(),
                            info.getTablePot(), info.getTableLimit(), info.getTableCap(), info.getTableSize(),
                            info.getTableStatus() });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 标记为已读（对象是私信）
     */
    public static void markLetterRead(int userId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Marks every letter of that id as read, of any type, by storing the text "true"; the
            // parameter is matched against the id column.
            db.execSQL("UPDATE my_letter SET flag = ? WHERE id = ?", new Object[] { "true", userId });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 标记为已读（对象是私信，条件是时间和id）
     */
    public static void markLetterReadByTime(String time, int id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Narrower than markLetterRead: only rows for this id whose time text equals the given
            // string exactly are changed.
            db.execSQL("UPDATE my_letter SET flag = ? WHERE time = ? AND id = ?", new Object[] { "true",
                    time, id });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 标记赠送记录为已读（条件是id、时间和类型）
     */
    public static void markGiftPraiseRead(int id, String time, int type) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // All three conditions must hold, and time is compared as given, so it must equal the
            // stored text exactly.
            db.execSQL("UPDATE friend_gift_praise SET flag = ? WHERE time = ? AND type = ? AND id = ?",
                    new Object[] { "true", time, type, id });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 取得所有私信对象的id.
     */
    public static List getLetterIds() {
        SQLiteDatabase db = helper.getReadableDatabase();
        List data = new ArrayList();
        try {
            // GROUP BY id returns each id once, however many letters it has; there is no ORDER BY,
            // so the order is not specified here.
            Cursor cursor = db.rawQuery("SELECT id FROM my_letter GROUP BY id", null);
            while (cursor.moveToNext()) {
                // The values are boxed Integers added to a raw List.
                data.add(cursor.getInt(0));
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return data;
    }

    /**
     * 取得某个id的未读留言数
     */
    public static int countUnreadLetters(int id) {
        SQLiteDatabase db = helper.getReadableDatabase();
        int count = 0;
        try {
            // Counts letters of any type for this id whose flag is the text "false"; rows with any
            // other flag value, "true" included, are left out.
            Cursor cursor = db.rawQuery("SELECT count(*) FROM my_letter WHERE id = ? AND flag = ?",
                    new String[] { "" + id, "false" });
            // count(*) yields one row, so the if only guards the read; if the query throws, the
            // initial 0 is returned.
            if (cursor.moveToNext())
                count = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return count;
    }

    /**
     * 取得type=2类的赠送最近一条
     */
    public static PlayerInfo getLatestTypeTwoGiftPraise() {
        // hasData separates "no matching row" from a filled result, because info is created before
        // the query runs.
        boolean hasData = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        PlayerInfo info = new PlayerInfo();
        try {
            Cursor cursor = db.rawQuery(
                    "SELECT * FROM friend_gift_praise where type = ? ORDER BY time DESC LIMIT 0,1",
                    new String[] { 2 + "" });
            if (cursor.moveToNext()) {
                info.setPlayerId(cursor.getInt(0));
                info.setPlayerName(cursor.getString(1));
                info.setPlayerTitle(cursor.getString(2));
                info.setPlayerRegion(cursor.getString(3));
                info.setPlayerLevel(cursor.getInt(4));
                // The score comes from column 7 and columns 5 and 6 are skipped, matching the
                // layout insertGiftPraiseWithoutGift writes.
                info.setPlayerScore(cursor.getInt(7));
                info.setPlayerGroup(cursor.getString(8));
                info.setPlayerRank(cursor.getInt(9));
                hasData = true;
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        // Returns null rather than an empty PlayerInfo when nothing matched or the query failed
        // before a row was read.
        if (!hasData)
            return null;
        return info;
    }

    /**
     * 取得type=3类的赠送最近一条
     */
    public static PlayerInfo getLatestTypeThreeGiftPraise() {
        boolean hasData = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        PlayerInfo info = new PlayerInfo();
        try {
            Cursor cursor = db.rawQuery(
                    "SELECT * FROM friend_gift_praise where type = ? ORDER BY time DESC LIMIT 0,1",
                    new String[] { 3 + "" });
            if (cursor.moveToNext()) {
                info.setPlayerId(cursor.getInt(0));
                info.setPlayerName(cursor.getString(1));
                info.setPlayerTitle(cursor.getString(2));
                info.setPlayerRegion(cursor.getString(3));
                info.setPlayerLevel(cursor.getInt(4));
                // Unlike the type 2 reader, sign and score come from columns 5 and 6, the layout
                // insertGiftPraise writes, and column 7 is skipped.
                info.setPlayerSign(cursor.getString(5));
                info.setPlayerScore(cursor.getInt(6));
                info.setPlayerGroup(cursor.getString(8));
                info.setPlayerRank(cursor.getInt(9));
                hasData = true;
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        if (!hasData)
            return null;
        return info;
    }

    /**
     * 取得type=6类的要求赠送最近一条
     */
    public static UserProfile getLatestDemand() {
        boolean hasData = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        UserProfile info = new UserProfile();
        try {
            // Picks the type 6 row with the highest indexId; ordering is by indexId, not by the
            // time column.
            Cursor cursor = db.rawQuery(
                    "SELECT * FROM demand_gift where type = ? ORDER BY indexId DESC LIMIT 0,1",
                    new String[] { 6 + "" });
            if (cursor.moveToNext()) {
                // Reads thirteen columns by position. Column 0 goes to gender, which
                // insertDemandGift never supplies. Columns 1 to 12 fill the same twelve fields
                // insertDemandGift takes, in the same order, starting with age for id.
                info.setGender(cursor.getInt(0));
                info.setAge(cursor.getInt(1));
                info.setCity(cursor.getString(2));
                info.setProvince(cursor.getString(3));
                info.setMotto(cursor.getString(4));
                info.setVipLevel(cursor.getInt(5));
                info.setCoins(cursor.getInt(6));
                info.setDiamonds(cursor.getInt(7));
                info.setUserTitle(cursor.getString(8));
                info.setUserBadge(cursor.getString(9));
                info.setWinTotal(cursor.getInt(10));
                info.setUserFrame(cursor.getString(11));
                info.setLoseTotal(cursor.getInt(12));
                hasData = true;
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        if (!hasData)
            return null;
        return info;
    }

    /**
     * 取得最近一条推荐
     */
    public static MessageInfo getLatestRecommend() {
        boolean hasData = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        MessageInfo info = new MessageInfo();
        try {
            Cursor cursor = db.rawQuery(
                    "SELECT * FROM my_table_recommend  ORDER BY indexId DESC LIMIT 0,1", null);
            if (cursor.moveToNext()) {
                // Columns 1 to 13 fill, in order, the same fields replaceRecommend binds first,
                // from getTableRule for id through getTableHost for content. Column 0 fills
                // tableNo, which replaceRecommend never supplies.
                info.setTableNo(cursor.getInt(0));
                info.setTableRule(cursor.getInt(1));
                info.setTableName(cursor.getString(2));
                info.setTableOwner(cursor.getString(3));
                info.setTableTag(cursor.getString(4));
                info.setTableMin(cursor.getInt(5));
                info.setTableMax(cursor.getInt(6));
                info.setTableBet(cursor.getInt(7));
                info.setTablePot(cursor.getInt(8));
                info.setTableLimit(cursor.getInt(9));
                info.setTableCap(cursor.getInt(10));
                info.setTableSize(cursor.getInt(11));
                info.setTableStatus(cursor.getString(12));
                info.setTableHost(cursor.getString(13));
                hasData = true;
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        if (!hasData)
            return null;
        return info;
    }

    /**
     * 取得最近的50条recommend列表
     */
    public static List getRecommendList() {
        SQLiteDatabase db = helper.getReadableDatabase();
        List data = new ArrayList();
        try {
            Cursor cursor = db.rawQuery(
                    "SELECT * FROM my_table_recommend ORDER BY TIME DESC LIMIT 0,?", new String[] { 50 + "" });
            while (cursor.moveToNext()) {
                MessageInfo info = new MessageInfo();
                info.setTableNo(cursor.getInt(0));
                info.setTableRule(cursor.getInt(1));
                info.setTableName(cursor.getString(2));
                info.setTableOwner(cursor.getString(3));
                info.setTableTag(cursor.getString(4));
                info.setTableMin(cursor.getInt(5));
                info.setTableMax(cursor.getInt(6));
                info.setTableBet(cursor.getInt(7));
                info.setTablePot(cursor.getInt(8));
                info.setTableLimit(cursor.getInt(9));
                info.setTableCap(cursor.getInt(10));
                info.setTableSize(cursor.getInt(11));
                info.setTableStatus(cursor.getString(12));
                info.setTableHost(cursor.getString(13));
                data.add(info);
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return data;
    }

    /**
     * 标记已互动
     */
    public static void markRecommendActed(int id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Sets action to 1 on every recommendation row with this id and leaves flag unchanged.
            db.execSQL("UPDATE my_table_recommend SET action = ?  WHERE id = ?", new Object[] { 1, id });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 将某个id的赠送记录的isAdded标记为2.
     */
    public static void markGiftPraiseAdded(int id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Sets isAdded to 2 on every gift-praise row with this id, across all types.
            db.execSQL("UPDATE friend_gift_praise SET isAdded = ?  WHERE id = ?", new Object[] { 2, id });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 取得Type=5类一个id的最新一条
     */
    public static MessageInfo getLatestLetter(int id) {
        boolean hasData = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        MessageInfo info = new MessageInfo();
        try {
            // Only type 5 letters of this id, highest indexId first, so this row is the one
            // getLettersOfId would put first.
            Cursor cursor = db.rawQuery(
                    "SELECT * FROM my_letter where id = ? AND type = ? ORDER BY indexId DESC LIMIT 0,1",
                    new String[] { id + "", 5 + "" });
            if (cursor.moveToNext()) {
                // Columns 1 to 14 fill, in order, the same fields insertLetter binds to id through
                // flag, and column 0 fills tableNo.
                info.setTableNo(cursor.getInt(0));
                info.setTableRule(cursor.getInt(1));
                info.setTableName(cursor.getString(2));
                info.setTableOwner(cursor.getString(3));
                info.setTableTag(cursor.getString(4));
                info.setTableHost(cursor.getString(5));
                info.setTableDesc(cursor.getString(6));
                info.setTableMin(cursor.getInt(7));
                info.setTableMax(cursor.getInt(8));
                info.setTableBet(cursor.getInt(9));
                info.setTablePot(cursor.getInt(10));
                info.setTableLimit(cursor.getInt(11));
                info.setTableCap(cursor.getInt(12));
                info.setTableSize(cursor.getInt(13));
                info.setTableStatus(cursor.getString(14));
                hasData = true;
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        if (!hasData)
            return null;
        return info;
    }

    /**
     * 标记已读:关心我的.
     */
    public static void markConcernedRead() {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // There is no WHERE clause, so one statement marks every concerned_me row as read.
            db.execSQL("UPDATE concerned_me SET flag = ?", new Object[] { "true" });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 标记已读:recommend.
     */
    public static void markRecommendRead() {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Marks recommendation rows of every type as read, although countUnreadRecommends
            // counts only type 1.
            db.execSQL("UPDATE my_table_recommend SET flag = ?", new Object[] { "true" });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 标记type=2的赠送记录已读
     */
    public static void markTypeTwoGiftPraiseRead() {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Only type 2 rows change; type 3 rows keep their flag.
            db.execSQL("UPDATE friend_gift_praise SET flag = ? WHERE type = ?", new Object[] { "true", 2 });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 标记type=3的赠送记录已读
     */
    public static void markTypeThreeGiftPraiseRead() {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // The same update as markTypeTwoGiftPraiseRead, applied to type 3 rows only.
            db.execSQL("UPDATE friend_gift_praise SET flag = ? WHERE type = ?", new Object[] { "true", 3 });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 标记一条要求送礼记录已发送.
     */
    public static void markDemandSent(int indexId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Addressed by indexId, so exactly one row changes when indexId is unique; isSend
            // becomes 2.
            db.execSQL("UPDATE demand_gift SET isSend = ? WHERE indexId = ?", new Object[] { 2, indexId });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 标记所有type=6的要求送礼记录已读.
     */
    public static void markDemandRead() {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Marks only type 6 rows, the same subset that countUnreadDemands and getLatestDemand
            // use.
            db.execSQL("UPDATE demand_gift SET flag = ? WHERE type = ?", new Object[] { "true", 6 });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 取得要求送礼的未读数
     */
    public static int countUnreadDemands() {
        SQLiteDatabase db = helper.getReadableDatabase();
        int unreadCount = 0;
        try {
            Cursor cursor = db.rawQuery(
                    "SELECT count(*) FROM demand_gift WHERE type = ? AND flag = ?", new String[] { 6 + "",
                            "false" });
            // count(*) yields a single row, so the loop body runs once; if the query throws, 0 is
            // returned.
            while (cursor.moveToNext()) {
                unreadCount = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return unreadCount;
    }

    /**
     * 取得推荐列表的未读数.
     */
    public static int countUnreadRecommends() {
        SQLiteDatabase db = helper.getReadableDatabase();
        int unreadCount = 0;
        try {
            Cursor cursor = db.rawQuery(
                    "SELECT count(*) FROM my_table_recommend WHERE type = ? AND flag = ?", new String[] { 1 + "",
                            "false" });
            while (cursor.moveToNext()) {
                unreadCount = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return unreadCount;
    }

    /**
     * 取得某一type的赠送记录未读数.
     */
    public static int countUnreadGiftPraise(int type) {
        SQLiteDatabase db = helper.getReadableDatabase();
        int unreadCount = 0;
        try {
            Cursor cursor = db.rawQuery(
                    "SELECT count(*) FROM friend_gift_praise WHERE type = ? AND flag = ?", new String[] { type + "",
                            "false" });
            while (cursor.moveToNext()) {
                unreadCount = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return unreadCount;
    }

    /**
     * 取得所有未读总数.
     */
    public static int getUnreadMessageSum() {
        SQLiteDatabase db = helper.getReadableDatabase();
        int unreadCount = 0;
        try {
            // Adds the unread column across every cache row of every mode. For example, stored
            // values 2, 0 and 5 give 7; if the query throws, 0 is returned.
            Cursor cursor = db.rawQuery("SELECT SUM(unread) FROM message_content_cache ", null);
            if (cursor.moveToNext()) {
                unreadCount = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return unreadCount;
    }

    /**
     * 取得某个id的type=5私信,最近100条
     */
    public static List getLettersOfId(int id) {
        SQLiteDatabase db = helper.getReadableDatabase();
        List list = new ArrayList();
        try {
            // Returns up to 100 type 5 letters for this id, newest indexId first, so a caller that
            // wants oldest first must reverse the list.
            Cursor cursor = db.rawQuery("SELECT * FROM my_letter where id = ? AND type = ? ORDER BY indexId DESC LIMIT 0,?",
                    new String[] { id + "", 5 + "", 100 + "" });
            while (cursor.moveToNext()) {
                MessageInfo info = new MessageInfo();
                // Same column mapping as getLatestLetter.
                info.setTableNo(cursor.getInt(0));
                info.setTableRule(cursor.getInt(1));
                info.setTableName(cursor.getString(2));
                info.setTableOwner(cursor.getString(3));
                info.setTableTag(cursor.getString(4));
                info.setTableHost(cursor.getString(5));
                info.setTableDesc(cursor.getString(6));
                info.setTableMin(cursor.getInt(7));
                info.setTableMax(cursor.getInt(8));
                info.setTableBet(cursor.getInt(9));
                info.setTablePot(cursor.getInt(10));
                info.setTableLimit(cursor.getInt(11));
                info.setTableCap(cursor.getInt(12));
                info.setTableSize(cursor.getInt(13));
                info.setTableStatus(cursor.getString(14));
                list.add(info);
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return list;
    }

    /**
     * 删除type=1类私信
     */
    public static void deleteType1Letters() {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Removes type 1 letters for every id; the type is bound as the string "1".
            db.execSQL("DELETE FROM my_letter WHERE type = ?", new Object[] { "" + 1 });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 取得type=2类的赠送列表,取最近50条
     */
    public static List getTypeTwoGiftPraiseList() {
        SQLiteDatabase db = helper.getReadableDatabase();
        List list = new ArrayList();
        try {
            // Returns up to 50 type 2 rows, newest by time, mapped like
            // getLatestTypeTwoGiftPraise.
            Cursor cursor = db.rawQuery("SELECT * FROM friend_gift_praise WHERE type = ? ORDER BY TIME DESC LIMIT 0,?",
                    new String[] { 2 + "", 50 + "" });
            while (cursor.moveToNext()) {
                PlayerInfo info = new PlayerInfo();
                info.setPlayerId(cursor.getInt(0));
                info.setPlayerName(cursor.getString(1));
                info.setPlayerTitle(cursor.getString(2));
                info.setPlayerRegion(cursor.getString(3));
                info.setPlayerLevel(cursor.getInt(4));
                info.setPlayerScore(cursor.getInt(7));
                info.setPlayerGroup(cursor.getString(8));
                info.setPlayerRank(cursor.getInt(9));
                list.add(info);
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return list;
    }

    /**
     * 取得type=3类的赠送列表,取最近50条
     */
    public static List getTypeThreeGiftPraiseList() {
        SQLiteDatabase db = helper.getReadableDatabase();
        List list = new ArrayList();
        try {
            // Returns up to 50 type 3 rows, mapped like getLatestTypeThreeGiftPraise, with sign
            // and score from columns 5 and 6.
            Cursor cursor = db.rawQuery("SELECT * FROM friend_gift_praise WHERE type = ? ORDER BY TIME DESC LIMIT 0,?",
                    new String[] { 3 + "", 50 + "" });
            while (cursor.moveToNext()) {
                PlayerInfo info = new PlayerInfo();
                info.setPlayerId(cursor.getInt(0));
                info.setPlayerName(cursor.getString(1));
                info.setPlayerTitle(cursor.getString(2));
                info.setPlayerRegion(cursor.getString(3));
                info.setPlayerLevel(cursor.getInt(4));
                info.setPlayerSign(cursor.getString(5));
                info.setPlayerScore(cursor.getInt(6));
                info.setPlayerGroup(cursor.getString(8));
                info.setPlayerRank(cursor.getInt(9));
                list.add(info);
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return list;
    }

    /**
     * 取得要求赠送的最新50条.
     */
    public static List getDemandList() {
        SQLiteDatabase db = helper.getReadableDatabase();
        List list = new ArrayList();
        try {
            // Unlike getLatestDemand and countUnreadDemands, this query does not filter on type,
            // so the list can hold rows of any type.
            Cursor cursor = db.rawQuery("SELECT * FROM demand_gift ORDER BY indexId DESC LIMIT 0,?", new String[] { 50
                    + "" });
            while (cursor.moveToNext()) {
                UserProfile info = new UserProfile();
                // Same positional mapping as getLatestDemand.
                info.setGender(cursor.getInt(0));
                info.setAge(cursor.getInt(1));
                info.setCity(cursor.getString(2));
                info.setProvince(cursor.getString(3));
                info.setMotto(cursor.getString(4));
                info.setVipLevel(cursor.getInt(5));
                info.setCoins(cursor.getInt(6));
                info.setDiamonds(cursor.getInt(7));
                info.setUserTitle(cursor.getString(8));
                info.setUserBadge(cursor.getString(9));
                info.setWinTotal(cursor.getInt(10));
                info.setUserFrame(cursor.getString(11));
                info.setLoseTotal(cursor.getInt(12));
                list.add(info);
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return list;
    }

    /**
     * 插入一个人到关心我的表
     */
    public static void insertConcerned(ClubInfo info) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Six named columns are bound in order. getClubMemberCount feeds gender and
            // getClubRegion feeds flag, so markConcernedRead later overwrites whatever was stored
            // from getClubRegion.
            db.execSQL(
                    "INSERT INTO concerned_me (id,name,faceId,gender,time,flag) VALUES(?,?,?,?,?,?)",
                    new Object[] { info.getClubId(), info.getClubName(), info.getClubOwner(), info.getClubMemberCount(), info.getClubNotice(),
                            info.getClubRegion() });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 插入一条聊天纪录
     */
    public static void insertGroupChat(String room, int id, String name, String faceId,
            String time, String content, String isSend) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // The isSend argument is stored in the flag column, the same column markGroupChatRead
            // overwrites with "true".
            db.execSQL(
                    "INSERT INTO group_chat(groupname,userId,userName,userFace,time,content,flag) VALUES(?,?,?,?,?,?,?)",
                    new Object[] { room, id, name, faceId, time, content, isSend });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 标记所有聊天纪录为已读
     */
    public static void markGroupChatRead() {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Marks every group_chat row as read, whatever its group name.
            db.execSQL("UPDATE group_chat SET flag = ?", new Object[] { "true" });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 获取最近100条聊天纪录
     */
    public static List getGroupChatMessages() {
        List list = new ArrayList();
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            // Returns up to 100 rows, newest indexId first.
            Cursor cursor = db.rawQuery("SELECT * FROM group_chat ORDER BY indexId DESC LIMIT 0,100", null);
            while (cursor.moveToNext()) {
                RoomInfo info = new RoomInfo();
                // Reads columns 2 to 7 by position and skips 0 and 1. The setters run out of
                // column order, so the index in each call, not the line order, decides which
                // column feeds a field.
                info.setRoomOwnerName(cursor.getString(3));
                info.setRoomSeats(cursor.getInt(2));
                info.setRoomStatus(cursor.getString(6));
                info.setRoomTag(cursor.getString(5));
                info.setRoomDesc(cursor.getString(4));
                info.setRoomCreator(cursor.getString(7));
                list.add(info);
                System.out.println("id--->" + info.getRoomSeats());
                System.out.println("name--->" + info.getRoomOwnerName());
                System.out.println("face--->" + info.getRoomDesc());
            }
            cursor.close();
        } catch (Exception e) {
        }
        return list;
    }

    /**
     * 删除所有聊天纪录
     */
    public static void clearGroupChat() {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Deletes rows of every group.
            db.execSQL("DELETE FROM group_chat");
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 插入一条朋友纪录到好友列表记录
     */
    public static void insertFriend(CardInfo card) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Ten positional values in the same order getTypeTwoFriends reads them back: cardRank
            // first, the type column, then cardX, the id column.
            db.execSQL(
                    "INSERT INTO my_friends VALUES(?,?,?,?,?,?,?,?,?,?)",
                    new Object[] { card.getCardRank(), card.getCardX(), card.getCardName(), card.getCardValue(), card.getCardTitle(),
                            card.getCardSlot(), card.getCardLevel(), card.getCardId(), card.getCardNote(),
                            card.getVipLevel() });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 从好友列表删除一条记录
     */
    public static void deleteFriend(int type, int id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // The parameters arrive as (type, id) but are bound as id then type to match the WHERE
            // order.
            db.execSQL("DELETE FROM my_friends WHERE id = ? and type = ?", new Object[] { id, type });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 清空所有好友
     */
    public static void clearFriends() {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Removes friends of every type.
            db.execSQL("DELETE FROM my_friends");
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 替换一条朋友纪录到好友列表记录
     */
    public static void replaceFriend(CardInfo card) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Delete then insert leaves one row for this id and type pair, with id taken from
            // cardX and type from cardRank. Both statements share one try, so if the delete throws
            // the insert is skipped, and if the insert throws the old row is already gone.
            db.execSQL("DELETE FROM my_friends WHERE id = ? and type = ?", new Object[] { card.getCardX(),
                    card.getCardRank() });
            db.execSQL(
                    "INSERT INTO my_friends VALUES(?,?,?,?,?,?,?,?,?,?)",
                    new Object[] { card.getCardRank(), card.getCardX(), card.getCardName(), card.getCardValue(), card.getCardTitle(),
                            card.getCardSlot(), card.getCardLevel(), card.getCardId(), card.getCardNote(),
                            card.getVipLevel() });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 查询被要求送礼记录
     */
    public static List getBeDemandedList() {
        SQLiteDatabase db = helper.getReadableDatabase();
        List list = new ArrayList();
        try {
            // Returns every row with no ordering; only columns 0 and 1 are read, into id and name.
            Cursor cursor = db.rawQuery("SELECT * FROM record_be_demanded", null);
            while (cursor.moveToNext()) {
                TileInfo info = new TileInfo();
                info.setTileId(cursor.getInt(0));
                info.setTileName(cursor.getString(1));
                list.add(info);
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return list;
    }

    /**
     * 添加被要求送礼记录
     */
    public static void insertBeDemanded(int id, String name) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // A positional two-value insert in id, name order, matching what getBeDemandedList
            // reads back.
            db.execSQL("INSERT INTO record_be_demanded VALUES(?,?)", new Object[] { id, name });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 清空被要求送礼记录
     */

    public static void clearBeDemanded() {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Empties the whole table.
            db.execSQL("DELETE FROM record_be_demanded");
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 插入或替换一条消息缓存
     * */
    public static void replaceMessageCache(TableInfo info) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // REPLACE INTO removes any row that collides on a unique or primary key before
            // inserting, so the table's key decides whether this updates an entry or adds one.
            // type, id, unread and mode round-trip through the matching getter and setter pairs in
            // getMessageCacheList.
            db.execSQL(
                    "REPLACE INTO message_content_cache (type,id,name,faceId,content,time,unread,mode) VALUES(?,?,?,?,?,?,?,?)",
                    new Object[] { info.getTableCurrent(), info.getTableMax(), info.getTableStatusCode(), info.getTableSubtitle(), info.getTableStatus(),
                            info.getTableHostName(), info.getTableStake(), info.getTableIndex() });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * Inserts a recommendation row, or replaces one that collides on a unique key, with sn always
     * 0L. Unlike most writers here, it prints a failure's stack trace before the database is
     * closed.
     */
    public static void replaceRecommend(MessageInfo info) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Values bind in order, so getTableRule goes to id, getTableSize to type and
            // getTableStatus to flag; countUnreadRecommends counts the row only when these are 1
            // and "false".
            db.execSQL(
                    "REPLACE INTO my_table_recommend (id,name,faceId,time,room,mode,wager,tableNum,minGold,action,type,flag,content,sn) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[] { info.getTableRule(), info.getTableName(), info.getTableOwner(), info.getTableTag(), info.getTableMin(),
                            info.getTableMax(), info.getTableBet(), info.getTablePot(), info.getTableLimit(),
                            info.getTableCap(), info.getTableSize(), info.getTableStatus(), info.getTableHost(),
                            0l });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * 取得所有消息缓存
     * */
    public static List getMessageCacheList() {
        SQLiteDatabase db = helper.getReadableDatabase();
        List list = new ArrayList();
        try {
            // The columns are named explicitly, so the indexes below follow this select list
            // rather than the table layout.
            Cursor cursor = db.rawQuery("SELECT type,id,indexId,name,faceId,content,time,unread,mode FROM message_content_cache", null);
            while (cursor.moveToNext()) {
                TableInfo info = new TableInfo();
                info.setTableCurrent(cursor.getInt(0));
                info.setTableMax(cursor.getInt(1));
                // Column 2 is indexId; name through mode come from columns 3 to 8.
                info.setTableSeatCount(cursor.getInt(2));
                info.setTableTitleText(cursor.getString(3));
                info.setTableSubtitle(cursor.getString(4));
                info.setTableStatus(cursor.getString(5));
                info.setTableHostName(cursor.getString(6));
                info.setTableStake(cursor.getInt(7));
                info.setTableIndex(cursor.getInt(8));
                list.add(info);
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return list;
    }

    /**
     * 判断本地是否存在消息缓存
     * */
    public static boolean hasMessageCache() {
        SQLiteDatabase db = helper.getReadableDatabase();
        boolean hasData = false;
        try {
            // Only tests whether a first row exists; false when the table is empty or the query
            // throws.
            Cursor cursor = db.rawQuery("SELECT * FROM message_content_cache", null);
            if (cursor.moveToNext()) {
                hasData = true;
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return hasData;
    }

    /**
     * Same emptiness test as hasMessageCache, applied to my_table_recommend across all types.
     */
    public static boolean hasRecommend() {
        SQLiteDatabase db = helper.getReadableDatabase();
        boolean hasData = false;
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM my_table_recommend", null);
            if (cursor.moveToNext()) {
                hasData = true;
            }
            cursor.close();
        } catch (Exception e) {
        } finally {
            db.close();
        }
        return hasData;
    }

    /**
     * 清除某个模式所有item的未读数
     * */
    public static void clearUnreadByMode(int mode) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Zeroes unread on every cache row of this mode. For example, rows holding 3 and 4
            // under that mode both become 0, and getUnreadMessageSum drops by 7.
            db.execSQL("UPDATE message_content_cache SET unread = ? WHERE mode = ?", new Object[] { 0,
                    mode });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 清除某个私信对象的未读数
     * */
    public static void clearUnreadById(int id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // 2236419 is the same mode value clearByType removes together with type 5 letters, so
            // only that mode's row for this id is zeroed.
            db.execSQL("UPDATE message_content_cache SET unread = ? WHERE mode = ? AND id = ?",
                    new Object[] { 0, 2236419, id });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 设置某个私信对象的未读数
     * */
    public static void setUnreadById(int unread, int id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // This sets the count rather than adding to it: afterwards the mode 2236419 row for
            // this id holds exactly unread.
            db.execSQL("UPDATE message_content_cache SET unread = ? WHERE mode = ? AND id = ?",
                    new Object[] { unread, 2236419, id });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 设置某个模式的所有item的未读数
     * */
    public static void setUnreadByMode(int unread, int mode) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Every row of the mode gets the same value. For example, setUnreadByMode(1, m) over
            // three rows makes those rows add 3 to getUnreadMessageSum.
            db.execSQL("UPDATE message_content_cache SET unread = ? WHERE mode = ?", new Object[] {
                    unread, mode });
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 清空所有消息缓存
     * */
    public static void clearMessageCache() {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Afterwards hasMessageCache returns false and getUnreadMessageSum returns 0 until new
            // rows are written.
            db.execSQL("DELETE FROM message_content_cache");
        } catch (Exception e) {
        } finally {
            db.close();
        }
    }

    /**
     * 按类型清空记录,同时删除消息缓存中对应mode的条目;type=5时只清除该id的私信
     */
    public static boolean clearByType(int i, int id) {
        SQLiteDatabase db = helper.getWritableDatabase();
        boolean result = true;
        try {
            // i picks the source table and its matching cache mode: 1 clears recommendations, 2
            // and 3 clear gift-praise rows of that type, 5 clears one id's letters, and 6 clears
            // all demand rows. Any other i runs nothing and still returns true.
            if (i == 1) {
                db.execSQL("DELETE FROM my_table_recommend");
                // Each branch deletes from the source table and then from the cache as two
                // statements with no transaction. If the second throws, the first delete stays
                // applied and false is returned.
                db.execSQL("DELETE FROM message_content_cache WHERE mode = ?",
                        new String[] { "2236420" });
            } else if (i == 2) {
                db.execSQL("DELETE FROM friend_gift_praise WHERE type = ?", new String[] { i + "" });
                db.execSQL("DELETE FROM message_content_cache WHERE mode = ?",
                        new String[] { "2236416" });
            } else if (i == 3) {
                db.execSQL("DELETE FROM friend_gift_praise WHERE type = ?", new String[] { i + "" });
                db.execSQL("DELETE FROM message_content_cache WHERE mode = ?",
                        new String[] { "2236417" });
            } else if (i == 5) {
                // For type 5 the id narrows both deletes. For example, clearByType(5, 42) removes
                // only id 42's type 5 letters and its mode 2236419 cache row, leaving other ids
                // intact.
                db.execSQL("DELETE FROM my_letter WHERE type = ? AND id = ?", new String[] { i + "", id + "" });
                db.execSQL("DELETE FROM message_content_cache WHERE mode = ? AND id = ?",
                        new String[] { "2236419", id + "" });
            } else if (i == 6) {
                // Deletes every demand row of any type, while the cache delete is limited to mode
                // 2236418.
                db.execSQL("DELETE FROM demand_gift");
                db.execSQL("DELETE FROM message_content_cache WHERE mode = ?",
                        new String[] { "2236418" });
            }
        } catch (Exception e) {
            // Returning from the catch still runs the finally block, so the database is closed on
            // failure too.
            return false;
        } finally {
            db.close();
        }
        // result is never reassigned, so reaching this line always yields true.
        return result;
    }
}
