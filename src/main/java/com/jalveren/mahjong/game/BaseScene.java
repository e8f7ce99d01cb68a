package com.jalveren.mahjong.game;

import android.graphics.Canvas;

/**
 * 牌桌场景基类, Scene 按状态切换并驱动
 */
public abstract class BaseScene {

	/**
	 * 进入场景
	 */
	public abstract void onEnter();

	/**
	 * 退出场景
	 */
	public abstract void onExit();

	/**
	 * true: 场景尚未结束, 不能切换
	 */
	public abstract boolean canExit();

	/**
	 * 触摸处理, true 表示已处理
	 */
	public abstract boolean handleTouch(TouchEvent event);

	/**
	 * 绘制到后台缓冲
	 */
	public abstract void draw(Canvas canvas);

	/**
	 * 每帧叠加绘制
	 */
	public abstract void update(Canvas canvas);

	/**
	 * 每秒一次
	 */
	public abstract void onTick();

	/**
	 * 每 20 毫秒一次
	 */
	public abstract void fastUpdate();

	/**
	 * 每 50 毫秒一次
	 */
	public abstract void slowUpdate();
}
