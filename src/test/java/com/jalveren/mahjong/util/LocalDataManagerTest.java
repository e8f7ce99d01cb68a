/*
 * Before each test, opens the user database for user 10001. Each test writes one model object
 * through its setters and reads it back with the query its screen uses, checking the fields
 * survive the round trip. The letter and invite tests then check their state changes: the unread
 * count drops from 1 to 0, and the invite's cap goes from 0 to 1.
 */
package com.jalveren.mahjong.util;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.jalveren.yqdmj.model.CardInfo;
import com.jalveren.yqdmj.model.MessageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The user database read back through the model names the screens use.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocalDataManagerTest {

    @Before
    public void open() {
        // Runs before each test, so every test writes into a database that is already open.
        LocalDataManager.init(RuntimeEnvironment.getApplication(), 10001);
    }

    // A letter as SendChatClickListener stores it, read as the letter screen reads it.
    @Test
    public void letterIsStoredAndMarkedRead() {
        MessageInfo letter = new MessageInfo();
        letter.setTableSize(5);
        letter.setTableDesc("right");
        letter.setTableName("east");
        letter.setTableTag("2026-01-02 03:04:05");
        letter.setTableHost("hello");
        letter.setTableStatus("false");
        letter.setTableRule(42);
        letter.setTableOwner("face7");
        LocalDataManager.insertLetter(letter);

        // The 42 is the value given to setTableRule, which is the key the letter is looked up by;
        // get(0) relies on this letter being the first row returned.
        MessageInfo read = (MessageInfo) LocalDataManager.getLettersOfId(42).get(0);
        assertEquals("east", read.getTableName());
        assertEquals("hello", read.getTableHost());
        assertEquals("face7", read.getTableOwner());
        assertEquals("2026-01-02 03:04:05", read.getTableTag());
        assertEquals("right", read.getTableDesc());
        // Stored unread, so the count is 1 before markLetterRead(42) and 0 after it.
        assertEquals(1, LocalDataManager.countUnreadLetters(42));
        LocalDataManager.markLetterRead(42);
        assertEquals(0, LocalDataManager.countUnreadLetters(42));
    }

    // A table invite: open until acted on, then shown as done (TableMessageAdapter reads cap).
    @Test
    public void tableInviteIsMarkedActed() {
        MessageInfo invite = new MessageInfo();
        invite.setTableRule(7);
        invite.setTableName("host");
        invite.setTableLimit(2000);
        invite.setTableMin(10002);
        // A cap of 0 is the open state; markRecommendActed(7), keyed by the rule set above, turns
        // it into 1.
        invite.setTableCap(0);
        invite.setTableSize(1);
        invite.setTableStatus("false");
        // Stored through replaceRecommend rather than an insert, the call the invite path uses.
        LocalDataManager.replaceRecommend(invite);

        MessageInfo open = (MessageInfo) LocalDataManager.getRecommendList().get(0);
        assertEquals(0, open.getTableCap());
        assertEquals(2000, open.getTableLimit());
        assertEquals(10002, open.getTableMin());
        LocalDataManager.markRecommendActed(7);
        // Read back through getLatestRecommend, a different query from the list above, so the
        // change shows where the latest invite is read.
        assertEquals(1, LocalDataManager.getLatestRecommend().getTableCap());
    }

    // A friend as the friend list parser fills it, read back as the friend screens read it.
    @Test
    public void friendIsStoredAndListed() {
        // setCardRank(2) is the only field that is never checked on the read below.
        CardInfo card = new CardInfo();
        card.setCardRank(2);
        card.setCardX(99);
        card.setCardName("west");
        card.setCardValue(1);
        card.setCardTitle("face9");
        card.setCardSlot(300);
        card.setCardNote("sign");
        LocalDataManager.insertFriend(card);

        CardInfo read = (CardInfo) LocalDataManager.getTypeTwoFriends().get(0);
        assertEquals(99, read.getCardX());
        assertEquals("west", read.getCardName());
        assertEquals(1, read.getCardValue());
        assertEquals("face9", read.getCardTitle());
        assertEquals(300, read.getCardSlot());
        assertEquals("sign", read.getCardNote());
    }
}
