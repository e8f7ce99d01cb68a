package com.jalveren.mahjong.game;

/**
 * One meld. Kind 16 is a gang, and kind bit 8 marks a meld that addWeaveGang can turn into one.
 */
public final class Weave {
    public byte kind;
    public byte provideUserCount;
    public byte centerCard;
    public byte publicCard; // 1 when exposed, 0 for a concealed gang
    public short provideUser;
}
