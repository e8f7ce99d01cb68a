/*
 * Holds one touch sample: an action code and float coordinates. The coordinates can be changed
 * after construction, the action cannot, and toString prints all three.
 */
package com.jalveren.mahjong.game;

/**
 * 触摸事件类
 */
public final class TouchEvent{

	private float	 posX;
	private float	 posY;
	private int	  action;
	
	public TouchEvent(int action,float x,float y){
		posX = x;
		posY = y;
		this.action = action;
	}
	
	public final float getX() {
		return posX;
	}
	
	public final void setX(float posX) {
		this.posX = posX;
	}

	public final void setY(float posY) {
		this.posY = posY;
	}

	public final float getY() {
		return posY;
	}

	public final int getAction() {
		return action;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public final String toString() {
		return "action:" + action + " x:" + posX + " y:" + posY;
	}
}
