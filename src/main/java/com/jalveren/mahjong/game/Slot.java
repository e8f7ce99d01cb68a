package com.jalveren.mahjong.game;

/**
 * One row of label and value: the label at x 160 and the value at x 250. Only the two row
 * y values come from the caller.
 */
final class Slot {
    int labelY;
    int valueY;
    
    int labelX = 160;
    int valueX;
    
    public Slot(int px,int py){
        labelY = px;
        valueX = 250;
        valueY = py;
    }
}
