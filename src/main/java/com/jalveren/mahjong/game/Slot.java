package com.jalveren.mahjong.game;

/**
 * Position with a fixed size of 160 wide by 250 high. Only x and y come from the caller.
 */
final class Slot {
    int x;
    int y;
    
    int width = 160;
    int height;
    
    public Slot(int px,int py){
        x = px;
        height = 250;
        y = py;
    }
}
