package com.jalveren.mahjong.util;

import android.util.Log;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.mahjong.game.ChairInfo;
import com.jalveren.mahjong.game.GameEvent;
import com.jalveren.mahjong.game.GameStatus;
import com.jalveren.mahjong.game.SeatPosition;
import com.jalveren.mahjong.game.TableEvent;
import com.jalveren.mahjong.game.Weave;

import java.nio.ByteBuffer;

public final class MessageParser {

    /**
     * Body is five bytes: card code, event type, a two-byte seat number and one byte read only to
     * advance the position. Each field must be read in this order to stay aligned.
     */
    private static void handleDrawCard(ByteBuffer buffer) {
        byte cardCode = buffer.get();
        byte eventType = buffer.get();
        short targetSeat = buffer.getShort();
        buffer.get();

        // Each draw starts a new turn: the turn counter goes up, the 60-second timer restarts for
        // the drawing seat and the wall count drops by one.
        com.jalveren.yqdmj.global.GameGlobals.roundIndex++;
        com.jalveren.yqdmj.global.GameGlobals.maxRoundSeconds = 60;
        com.jalveren.yqdmj.global.GameGlobals.startTimer(targetSeat);
        com.jalveren.yqdmj.global.GameGlobals.remainingCards--;
        // Clear any operation left from an earlier turn. Only a nonzero event type below sets a
        // new one.
        com.jalveren.yqdmj.global.GameGlobals.roundRules.operateCode = 0;
        for (int i = 0; i < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++i) {
            ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(i);
            // Seats are matched by chairId here, unlike markPlayerFlag, which matches by userId.
            if (chairInfo.user.chairId != targetSeat) continue;
            chairInfo.addCardIndex(cardCode);
            // For any seat other than the one in lastCardValue, only the card is added and no
            // events are queued.
            if (com.jalveren.yqdmj.global.GameGlobals.lastCardValue != targetSeat) break;
            com.jalveren.yqdmj.global.GameGlobals.isDealerTurn = true;
            // A nonzero event type records an operation the drawing seat can make on its own card.
            // enNotify is queued before enSendCard, so consumers of the queue see the prompt
            // first.
            if (eventType != 0) {
                com.jalveren.yqdmj.global.GameGlobals.roundRules.operateCode = eventType;
                com.jalveren.yqdmj.global.GameGlobals.roundRules.operateCard = cardCode;
                com.jalveren.yqdmj.global.GameGlobals.roundRules.operateUser = targetSeat;
                com.jalveren.yqdmj.global.GameGlobals.isDealerTurn = false;
                com.jalveren.yqdmj.global.GameGlobals.roundRules.selfOperate = true;
                GameEvent gameEvent = new GameEvent(TableEvent.enNotify);
                com.jalveren.yqdmj.global.GameGlobals.syncMessageQueue.add(gameEvent);
            }
            GameEvent gameEvent = new GameEvent(TableEvent.enSendCard);
            com.jalveren.yqdmj.global.GameGlobals.syncMessageQueue.add(gameEvent);
            break;
        }
        // Set for every draw, even when no chair matches the target seat.
        com.jalveren.yqdmj.global.GameGlobals.roundRules.status = GameStatus.gaming;
    }

    /**
     * Body is one two-byte user id. There is no break, so every chair with that userId gets listen
     * set.
     */
    private static void markPlayerFlag(ByteBuffer buffer) {
        short targetUser = buffer.getShort();
        for (int i = 0; i < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++i) {
            ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(i);
            if (chairInfo.user.userId != targetUser) continue;
            chairInfo.listen = true;
        }
    }

    /**
     * Body is four bytes: seat number, then two single bytes. The first single byte is stored as
     * operateCode and the second as operateCard. selfOperate stays false to keep this apart from
     * an operation raised by the seat's own draw.
     */
    private static void handleDiscardNotify(ByteBuffer buffer) {
        short seatNo = buffer.getShort();
        byte cardCode = buffer.get();
        byte optionValue = buffer.get();
        com.jalveren.yqdmj.global.GameGlobals.roundRules.operateCode = cardCode;
        com.jalveren.yqdmj.global.GameGlobals.roundRules.operateCard = optionValue;
        com.jalveren.yqdmj.global.GameGlobals.roundRules.operateUser = seatNo;
        com.jalveren.yqdmj.global.GameGlobals.roundRules.selfOperate = false;
        GameEvent gameEvent = new GameEvent(TableEvent.enNotify);
        com.jalveren.yqdmj.global.GameGlobals.syncMessageQueue.add(gameEvent);
        com.jalveren.yqdmj.global.GameGlobals.roundRules.status = GameStatus.gaming;
    }

    /**
     * Body is six bytes: target chair, providing chair, weave type and center card. Weave type 0
     * only clears the pending operation. 8 adds a peng, 16 adds a gang, and any other value is
     * logged as not applied. The timer restarts for the target seat even when the type is 0.
     */
    private static void handleWeaveOperation(ByteBuffer buffer) {
        short targetUserId = buffer.getShort();
        short provideUserId = buffer.getShort();
        byte weaveType = buffer.get();
        byte centerCard = buffer.get();

        com.jalveren.yqdmj.global.GameGlobals.maxRoundSeconds = 60;
        com.jalveren.yqdmj.global.GameGlobals.startTimer(targetUserId);
        if (weaveType != 0) {
            com.jalveren.yqdmj.global.GameGlobals.roundIndex++;
            if (com.jalveren.yqdmj.global.GameGlobals.roundRules.operateCode != 0) {
                com.jalveren.yqdmj.global.GameGlobals.roundRules.operateCode = 0;
            }
            for (int i = 0; i < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++i) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(i);
                if (chairInfo.user.chairId == targetUserId) {
                    boolean applied = false;
                    switch (weaveType) {
                        // A peng is rejected if the chair already has a peng or gang on this card
                        // or the providing chair is the target itself. For the South seat it is
                        // also rejected if the hand holds fewer than two of the card.
                        case 8: {
                            // The peng event is queued whether or not the weave could be added.
                            addPeng:
                            {
                                boolean alreadyExists = false;
                                for (int j = 0; j < chairInfo.weaves.size(); ++j) {
                                    Weave weave = (Weave) chairInfo.weaves.get(j);
                                    // Mask 24 covers both kinds: 8 & 24 and 16 & 24 are nonzero.
                                    if (weave == null || (weave.kind & 24) == 0 || weave.centerCard != centerCard) continue;
                                    alreadyExists = true;
                                    break;
                                }
                                if (alreadyExists) {
                                    Log.e("chair", new StringBuilder().append("AddWeavePeng: exist peng:").append(centerCard).toString());
                                    applied = false;
                                    break addPeng;
                                }
                                if (chairInfo.position == SeatPosition.Position_South) {
                                    int existCount = 0;
                                    // Only the first leftCardCount entries of cardIndex are live
                                    // hand cards.
                                    for (int k = 0; k < chairInfo.leftCardCount; ++k) {
                                        if (chairInfo.cardIndex[k] != centerCard) continue;
                                        ++existCount;
                                    }
                                    if (existCount < 2) {
                                        Log.e("chair", new StringBuilder().append("AddWeavePeng: south exist cards<2:").append(centerCard).toString());
                                        applied = false;
                                        break addPeng;
                                    }
                                }
                                if (provideUserId == chairInfo.user.chairId) {
                                    Log.e("chair", "AddWeavePeng: provide is myself");
                                    applied = false;
                                    break addPeng;
                                }
                                Weave newWeave = new Weave();
                                newWeave.kind = 8;
                                newWeave.centerCard = centerCard;
                                newWeave.provideUser = provideUserId;
                                newWeave.publicCard = 1;
                                // The weave is added before the two cards are removed, so applied
                                // reflects only the removal result.
                                chairInfo.weaves.add(newWeave);
                                byte[] cards = new byte[]{centerCard, centerCard};
                                applied = chairInfo.removeCards(cards);
                            }
                            GameEvent pengEvent = new GameEvent(TableEvent.enPeng, chairInfo.position);
                            com.jalveren.yqdmj.global.GameGlobals.syncMessageQueue.add(pengEvent);
                            break;
                        }
                        case 16:
                            applied = chairInfo.addWeaveGang(centerCard, provideUserId);
                            break;
                        default:
                            applied = false;
                            break;
                    }
                    if (!applied) {
                        Log.e("MessageParser", "碰杠出现严重问题");
                    }
                    // Runs after either weave type, whether or not it was applied.
                    if (chairInfo.user.chairId == com.jalveren.yqdmj.global.GameGlobals.lastCardValue) {
                        com.jalveren.yqdmj.global.GameGlobals.isDealerTurn = true;
                    }
                }
                // This is checked for every chair, including the target, so a chair matching both
                // ids gets both branches.
                if (chairInfo.user.chairId != provideUserId) continue;
                GameEvent gameEvent;
                switch (weaveType) {
                    case 8:
                        // For a peng the providing chair gets its own event, in addition to the
                        // target's enPeng.
                        gameEvent = new GameEvent(TableEvent.enYun, chairInfo.position);
                        com.jalveren.yqdmj.global.GameGlobals.syncMessageQueue.add(gameEvent);
                }
            }
            // Cards are checked only for a peng or gang that was taken from another chair.
            if (targetUserId != provideUserId && (weaveType & 24) != 0 && !com.jalveren.yqdmj.global.GameGlobals.roundRules.validateCards(true)) {
                Log.e("MessageParser", "碰杠牌中出现了严重错误");
            }
            com.jalveren.yqdmj.global.GameGlobals.roundRules.status = GameStatus.gaming;
        } else {
            com.jalveren.yqdmj.global.GameGlobals.roundRules.operateCode = 0;
            com.jalveren.yqdmj.global.GameGlobals.roundRules.operateCard = 0;
        }
    }

    /**
     * Body has a fixed layout read strictly in order. Each per-chair block holds four entries
     * indexed by chair number 0 to 3, and entries with no matching chair are still consumed. With
     * all four chairs present the body is 452 bytes.
     */
    private static void handleRoundResult(ByteBuffer buffer) {
        com.jalveren.yqdmj.global.GameGlobals.roundIndex = 0;
        com.jalveren.yqdmj.global.GameGlobals.isBanker = false;
        // lastCountdown of 1 to 3 copies that many leading seatScores into savedScores. Any other
        // value copies nothing.
        if (com.jalveren.yqdmj.global.GameGlobals.lastCountdown == 1) {
            com.jalveren.yqdmj.global.GameGlobals.roundRules.savedScores[0] = com.jalveren.yqdmj.global.GameGlobals.seatScores[0];
        } else if (com.jalveren.yqdmj.global.GameGlobals.lastCountdown == 2) {
            com.jalveren.yqdmj.global.GameGlobals.roundRules.savedScores[0] = com.jalveren.yqdmj.global.GameGlobals.seatScores[0];
            com.jalveren.yqdmj.global.GameGlobals.roundRules.savedScores[1] = com.jalveren.yqdmj.global.GameGlobals.seatScores[1];
        } else if (com.jalveren.yqdmj.global.GameGlobals.lastCountdown == 3) {
            com.jalveren.yqdmj.global.GameGlobals.roundRules.savedScores[0] = com.jalveren.yqdmj.global.GameGlobals.seatScores[0];
            com.jalveren.yqdmj.global.GameGlobals.roundRules.savedScores[1] = com.jalveren.yqdmj.global.GameGlobals.seatScores[1];
            com.jalveren.yqdmj.global.GameGlobals.roundRules.savedScores[2] = com.jalveren.yqdmj.global.GameGlobals.seatScores[2];
        }
        byte changeCardCount[] = new byte[4];
        for (int i = 0; i < 4; ++i) {
            changeCardCount[i] = buffer.get();
            for (int j = 0; j < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++j) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(j);
                if (chairInfo.user.chairId != i) continue;
                chairInfo.leftCardCount = changeCardCount[i];
            }
        }
        byte perUserCardCount[][] = new byte[4][14];
        // Unlike the other blocks, the 14 hand bytes for a chair number are read only when a chair
        // with that number is in chairList.
        for (int i = 0; i < 4; ++i) {
            int j = 0;
            while (j < com.jalveren.yqdmj.global.GameGlobals.chairList.size()) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(j);
                if (chairInfo.user.chairId != i) {
                    ++j;
                    continue;
                }
                for (int k = 0; k < 14; ++k) {
                    perUserCardCount[i][k] = buffer.get();
                    chairInfo.cardIndex[k] = perUserCardCount[i][k];
                }
                break;
            }
        }
        short perUserProvideUser[] = new short[4];
        for (int i = 0; i < 4; ++i) {
            perUserProvideUser[i] = buffer.getShort();
            for (int j = 0; j < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++j) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(j);
                if (chairInfo.user.chairId != i) continue;
                chairInfo.provideUser = perUserProvideUser[i];
            }
        }
        int perUserHuzhuScore[] = new int[4];
        for (int i = 0; i < 4; ++i) {
            perUserHuzhuScore[i] = buffer.getInt();
            for (int j = 0; j < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++j) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(j);
                if (chairInfo.user.chairId != i) continue;
                chairInfo.huRight = perUserHuzhuScore[i];
            }
        }
        int perUserAllScore[] = new int[4];
        for (int i = 0; i < 4; ++i) {
            perUserAllScore[i] = buffer.getInt();
            for (int j = 0; j < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++j) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(j);
                if (chairInfo.user.chairId != i) continue;
                chairInfo.gameScore = perUserAllScore[i];
            }
        }
        int perUserShuiShouScore[] = new int[4];
        for (int i = 0; i < 4; ++i) {
            perUserShuiShouScore[i] = buffer.getInt();
            for (int j = 0; j < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++j) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(j);
                if (chairInfo.user.chairId != i) continue;
                chairInfo.gameTax = perUserShuiShouScore[i];
            }
        }
        short perUserWinOrder[] = new short[4];
        for (int i = 0; i < 4; ++i) {
            perUserWinOrder[i] = buffer.getShort();
            for (int j = 0; j < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++j) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(j);
                if (chairInfo.user.chairId != i) continue;
                chairInfo.winOrder = perUserWinOrder[i];
            }
        }
        int perUserGangScore[] = new int[4];
        for (int i = 0; i < 4; ++i) {
            perUserGangScore[i] = buffer.getInt();
            for (int j = 0; j < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++j) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(j);
                if (chairInfo.user.chairId != i) continue;
                chairInfo.gangScore = perUserGangScore[i];
            }
        }
        int perUserHuazhuScore[] = new int[4];
        for (int i = 0; i < 4; ++i) {
            perUserHuazhuScore[i] = buffer.getInt();
            for (int j = 0; j < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++j) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(j);
                if (chairInfo.user.chairId != i) continue;
                chairInfo.huazhuScore = perUserHuazhuScore[i];
            }
        }
        int perUserGetDajiaoScore[] = new int[4];
        for (int i = 0; i < 4; ++i) {
            perUserGetDajiaoScore[i] = buffer.getInt();
            for (int j = 0; j < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++j) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(j);
                if (chairInfo.user.chairId != i) continue;
                chairInfo.dajiaoScore = perUserGetDajiaoScore[i];
            }
        }
        byte perUserTag[] = new byte[4];
        for (int i = 0; i < 4; ++i) {
            perUserTag[i] = buffer.get();
            for (int j = 0; j < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++j) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(j);
                if (chairInfo.user.chairId != i) continue;
                chairInfo.genCount = perUserTag[i];
            }
        }
        short perUserTagMatrix[][] = new short[4][4];
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 4; ++j) {
                perUserTagMatrix[i][j] = buffer.getShort();
            }
        }
        // Each chair takes the first nonzero entry of its column. For example, with column 2
        // holding 0, 0, 5, 3, chair 2 gets 5. This is overwritten later by the per-chair
        // lostFanShu block.
        for (int i = 0; i < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++i) {
            ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(i);
            for (int j = 0; j < 4; ++j) {
                if (perUserTagMatrix[j][chairInfo.user.chairId] == 0) continue;
                chairInfo.lostFanShu = perUserTagMatrix[j][chairInfo.user.chairId];
                break;
            }
        }
        // This matrix must be read to keep later fields aligned. fangpaoScore itself comes from
        // the next block.
        int perUserFanPaoTag[][] = new int[4][4];
        for (int i = 0; i < 4; ++i) {
            for (int j = 0; j < 4; ++j) {
                perUserFanPaoTag[i][j] = buffer.getInt();
            }
        }
        for (int i = 0; i < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++i) {
            ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(i);
            chairInfo.fangpaoScore = 0;
            for (int j = 0; j < 4; ++j) {
                if (perUserFanPaoTag[j][chairInfo.user.chairId] == 0) continue;
                break;
            }
        }
        int perUserFanPaoScore[] = new int[4];
        for (int i = 0; i < 4; ++i) {
            perUserFanPaoScore[i] = buffer.getInt();
            for (int j = 0; j < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++j) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(j);
                if (chairInfo.user.chairId != i) continue;
                chairInfo.fangpaoScore = perUserFanPaoScore[i];
            }
        }
        // Bytes skipped by the reads without a target only advance the buffer position.
        buffer.getShort();
        byte perUserHoldArray[] = new byte[4];
        for (int i = 0; i < 4; ++i) {
            perUserHoldArray[i] = buffer.get();
            for (int j = 0; j < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++j) {
                ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(j);
                if (chairInfo.user.chairId != i) continue;
                chairInfo.gangCount = perUserHoldArray[i];
            }
        }
        for (int i = 0; i < 4; ++i) {
            byte value = buffer.get();
            ChairInfo chairInfo = com.jalveren.yqdmj.global.GameGlobals.findChairByNo(i);
            if (chairInfo != null) {
                chairInfo.settleTag = value;
            }
        }
        buffer.get();
        buffer.get();
        for (int i = 0; i < 4; ++i) {
            int value = buffer.getInt();
            ChairInfo chairInfo = com.jalveren.yqdmj.global.GameGlobals.findChairByNo(i);
            if (chairInfo != null) {
                chairInfo.settleScore = value;
            }
        }
        for (int i = 0; i < 4; ++i) {
            int value = buffer.getInt();
            ChairInfo chairInfo = com.jalveren.yqdmj.global.GameGlobals.findChairByNo(i);
            if (chairInfo != null) {
                chairInfo.settleBonus = value;
            }
        }
        for (int i = 0; i < 4; ++i) {
            int value = buffer.getInt();
            ChairInfo chairInfo = com.jalveren.yqdmj.global.GameGlobals.findChairByNo(i);
            if (chairInfo != null) {
                chairInfo.settleExtra = value;
            }
        }
        for (int i = 0; i < 4; ++i) {
            int value = buffer.getInt();
            ChairInfo chairInfo = com.jalveren.yqdmj.global.GameGlobals.findChairByNo(i);
            if (chairInfo != null) {
                chairInfo.settleReward = value;
            }
        }
        for (int i = 0; i < 4; ++i) {
            int value = buffer.getInt();
            ChairInfo chairInfo = com.jalveren.yqdmj.global.GameGlobals.findChairByNo(i);
            if (chairInfo != null) {
                chairInfo.settlePenalty = value;
            }
        }
        for (int i = 0; i < 4; ++i) {
            int value = buffer.getInt();
            ChairInfo chairInfo = com.jalveren.yqdmj.global.GameGlobals.findChairByNo(i);
            if (chairInfo != null) {
                chairInfo.settleTransfer = value;
            }
        }
        for (int i = 0; i < 4; ++i) {
            int value = buffer.getInt();
            ChairInfo chairInfo = com.jalveren.yqdmj.global.GameGlobals.findChairByNo(i);
            if (chairInfo != null) {
                chairInfo.settleTotal = value;
            }
        }
        for (int i = 0; i < 4; ++i) {
            buffer.get();
        }
        int currentRound = buffer.getInt();
        int continueRound = buffer.getInt();
        com.jalveren.yqdmj.global.GameGlobals.lastTurnByte = buffer.get();
        com.jalveren.yqdmj.global.GameGlobals.currentRound = currentRound;
        com.jalveren.yqdmj.global.GameGlobals.continueRound = continueRound;
        byte lastCards[] = new byte[4];
        for (int i = 0; i < 4; ++i) {
            lastCards[i] = buffer.get();
        }
        for (int i = 0; i < com.jalveren.yqdmj.global.GameGlobals.chairList.size(); ++i) {
            ChairInfo chairInfo = (ChairInfo) com.jalveren.yqdmj.global.GameGlobals.chairList.get(i);
            // lastCards has four entries, so chair numbers outside 0 to 3 are skipped. A spare
            // card of 0 means the chair has none.
            if (chairInfo == null || chairInfo.user.chairId < 0 || chairInfo.user.chairId >= 4) continue;
            chairInfo.spareCard = lastCards[chairInfo.user.chairId];
            if (chairInfo.spareCard == 0) continue;
            // Move the spare card to the last slot of the sorted hand.
            boolean isHuzhu = false;
            // Only the first copy of the spare card is replaced. 127 is Byte.MAX_VALUE, so an
            // ascending sort puts it in the last slot, which is then overwritten with the spare
            // card.
            for (int j = 0; j < chairInfo.leftCardCount; ++j) {
                if (chairInfo.cardIndex[j] != chairInfo.spareCard) continue;
                isHuzhu = true;
                chairInfo.cardIndex[j] = 127;
                break;
            }
            if (!isHuzhu) continue;
            chairInfo.sortCards();
            // A match was found below leftCardCount, so leftCardCount is at least 1 and this index
            // is in range.
            chairInfo.cardIndex[chairInfo.leftCardCount - 1] = chairInfo.spareCard;
        }
        buffer.get();
        for (int i = 0; i < 4; ++i) {
            short perItemLostFanShu = buffer.getShort();
            ChairInfo chairInfo = com.jalveren.yqdmj.global.GameGlobals.findChairByNo(i);
            if (chairInfo != null) {
                // Reads the short as unsigned. For example, a wire value of -1 becomes 65535.
                chairInfo.lostFanShu = perItemLostFanShu & 65535;
                Log.d("MessageParser", new StringBuilder().append("LostFanShu:").append(chairInfo.lostFanShu).toString());
            }
        }
        buffer.get();
        buffer.get();
        com.jalveren.yqdmj.global.GameGlobals.pendingDiscard = buffer.getInt();
        com.jalveren.yqdmj.global.GameGlobals.pendingMeld = buffer.getInt();
        com.jalveren.yqdmj.global.GameGlobals.pendingFlower = buffer.getInt();
        // The third of the three ints is the one passed to the win-streak recorder.
        ApplicationContext.winStreakRecorder.record(com.jalveren.yqdmj.global.GameGlobals.pendingFlower);
        Log.d("MessageParser", new StringBuilder().append("iContinusWin:").append(com.jalveren.yqdmj.global.GameGlobals.pendingDiscard).
                append(" ").append(com.jalveren.yqdmj.global.GameGlobals.pendingMeld).append(" ").append(com.jalveren.yqdmj.global.GameGlobals.pendingFlower).toString());
        // Per-round flags are cleared for every chair number that has a chair.
        for (int i = 0; i < 4; ++i) {
            ChairInfo chairInfo = com.jalveren.yqdmj.global.GameGlobals.findChairByNo(i);
            if (chairInfo == null) continue;
            chairInfo.robbed = false;
            chairInfo.actionState = 0;
        }
        com.jalveren.yqdmj.global.GameGlobals.isHostSeat = false;
        // The result view status is set before the chair list is synced and the countdown stops.
        com.jalveren.yqdmj.global.GameGlobals.roundRules.status = GameStatus.result_win_view;
        com.jalveren.yqdmj.global.GameGlobals.syncChairList();
        com.jalveren.yqdmj.global.GameGlobals.setChairListPrimary(false);
        com.jalveren.yqdmj.global.GameGlobals.stopCountdown();
        ApplicationContext.roundCache.clear();
        ApplicationContext.roundCounter = 0;
        ApplicationContext.roundRecords.clear();
    }

    /**
     * Body is three bytes, read only to advance the position. The chair for lastCardValue must
     * exist, because it is used without a null check.
     */
    private static void handleTrustee(ByteBuffer buffer) {
        buffer.get();
        buffer.getShort();
        ChairInfo chairInfo = com.jalveren.yqdmj.global.GameGlobals.findChairByNo(com.jalveren.yqdmj.global.GameGlobals.lastCardValue);
        // A chair that has already won is not put into trusteeship, and no event is queued for it.
        if (!chairInfo.hasHu) {
            GameEvent gameEvent = new GameEvent(TableEvent.enTrustee);
            com.jalveren.yqdmj.global.GameGlobals.syncMessageQueue.add(gameEvent);
            com.jalveren.yqdmj.global.GameGlobals.trusteeship = true;
        }
    }
}
