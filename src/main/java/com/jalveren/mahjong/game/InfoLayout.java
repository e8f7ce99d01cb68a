/*
 * Holds one player's info-area positions in 854x480 design coordinates and draws text, a suit icon
 * or the dealer icon at them. Each coordinate is scaled through SceneAdapter at draw time, so the
 * stored values never change with the screen.
 */
package com.jalveren.mahjong.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 玩家信息区布局: 提示图标位置, 信息文字位置, 胡/自摸标记位置, 定缺图标位置 (854x480 设计坐标)
 */
public final class InfoLayout {
	public int posX;
	public int posY;
	public int textX;
	public int textY;
	public int huMarkX;
	public int huMarkY;
	public int zimoMarkX;
	public int zimoMarkY;
	public int typeX;
	public int typeY;

	public InfoLayout(int posX, int posY, int textX, int textY, int huMarkX, int huMarkY, int zimoMarkX, int zimoMarkY, int typeX, int typeY) {
		this.posX = posX;
		this.posY = posY;
		this.textX = textX;
		this.textY = textY;
		this.huMarkX = huMarkX;
		this.huMarkY = huMarkY;
		this.zimoMarkX = zimoMarkX;
		this.zimoMarkY = zimoMarkY;
		this.typeX = typeX;
		this.typeY = typeY;
	}

	/**
	 * 绘制玩家信息文字
	 */
	public final void drawInfo(Canvas canvas, String info) {
		if (info != null) {
			// drawText treats y as the baseline, so the scaled textY is moved down by half of
			// Scene.getTextHeight for smallWhitePaint. A null info draws nothing.
			canvas.drawText(info, SceneAdapter.scaleX(textX), SceneAdapter.scaleY(textY) + Scene.getTextHeight(Scene.smallWhitePaint) / 2, Scene.smallWhitePaint);
		}
	}

	/**
	 * 绘制定缺花色图标
	 */
	public final void drawTypeIcon(Canvas canvas, Bitmap icon) {
		if (icon != null) {
			canvas.drawBitmap(icon, SceneAdapter.scaleX(typeX), SceneAdapter.scaleY(typeY), Scene.whitePaint);
		}
	}

	/**
	 * 绘制庄家标记 (发牌阶段, 定缺图标的位置)
	 */
	public final void drawState(Canvas canvas, boolean isZhuang) {
		if (isZhuang) {
			// The dealer icon takes the same typeX/typeY slot as the suit icon, so drawing both in
			// one frame puts them on the same spot. When isZhuang is false, nothing is drawn.
			canvas.drawBitmap(GameBitmaps.dealerIcon, SceneAdapter.scaleX(typeX), SceneAdapter.scaleY(typeY), Scene.whitePaint);
		}
	}
}
