/*
 * Draws the table while tiles are dealt, then shows South's hand being turned over. drawChairs
 * paints each seat's avatar at its corner slot, a row of tile backs sized by licensingCardCount,
 * and an info bar drawn with isZhuang. South also gets its player panel and the faces of its first
 * soutoutCardCount cards. slowUpdate raises soutoutCardCount by one per call while the round
 * status is sortoutcard and then sets the status to dingque; onEnter zeroes the count so each
 * entry starts face-down. handleTouch maps the corner slots to seats.
 */
package com.jalveren.mahjong.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.sound.SoundPlayer;

/**
 * 牌局层 — 绘制牌桌与各家牌背，并逐张展开自己的手牌
 */
final public class TableLayer extends BaseScene {
    /* ------------------------------------------------------ */
	/* 私有实例字段 */
	/* ------------------------------------------------------ */
    
	private ImageLoader imageLoader = null;
	
	Context context = null;

	/* ------------------------------------------------------ */
	/* 成员变量 */
	/* ------------------------------------------------------ */

	Open_Table openTable; // 游戏桌活动
	Scene scene; // 父场景
	private Handler handler = null;

	int spareInt1 = 0;
	/**
	 * slotIndex and seatIndex are shared loop counters reused by drawChairs, onEnter and
	 * slowUpdate. They carry no meaning outside a single loop.
	 */
	int slotIndex = 0;
	int seatIndex = 0;

	/**
	 * 构造函数
	 * 
	 * @param parentScene
	 *            父场景
	 * @param table
	 *            游戏桌
	 */
	public TableLayer(Scene parentScene, Open_Table table, Handler handler) {
		super();
		this.openTable = table;
		this.scene = parentScene;
		this.handler = handler;
		
		// The loader supplies avatars for the seats other than South in drawChairs.
		imageLoader = ImageLoader.getInstance(openTable);
	}

	/* ------------------------------------------------------ */
	/* 私有方法 */
	/* ------------------------------------------------------ */
	
	/**
	 * 绘制椅子
	 * @param canvas 绘制画布
	 */
	private void drawChairs(Canvas canvas) {
		for (seatIndex = 0; seatIndex < GameGlobals.chairList.size(); seatIndex++) {
			final ChairInfo chair = 
					(ChairInfo) GameGlobals.chairList.get(seatIndex);

			// 取得用户图像
			Bitmap pic = null;
			// South uses the avatar from ApplicationContext.userInfo, and the other seats are
			// fetched by URL. Any miss falls back to the default avatar at once, with no waiting
			// period.
			if (chair.position == SeatPosition.Position_South) {
				pic = ApplicationContext.userInfo.getAvatar();
			} else {
				final String picID = chair.user.avatarUrl;
				pic = imageLoader.getBitmap(picID);
			}

			// 如果未下载成功, 使用默认头像
			if (pic == null) {
				pic = GameBitmaps.defaultAvatar;
			}

			// 根据位置绘制
			switch (chair.position) {
			case Position_East:
				// 绘制头像框
				TableLayout.rightCorner.drawFace(canvas, GameBitmaps.eastAvatarFrame, pic);

				// 绘制牌背
				for (int i = chair.licensingCardCount - 1; i >= 0; i--) {
					// East is painted from the highest index down to 0, the reverse of the other
					// seats, so index 0 is painted last and covers any slot it overlaps. East and
					// West pass the extra true argument.
					TableLayout.eastSeat.drawTileAt(canvas, GameBitmaps.eastTileBack, 0,
							chair.licensingCardCount, i, true);
				}

				// 绘制信息栏
				TableLayout.upperRightInfo.drawState(canvas, chair.isZhuang);

				break;
			case Position_North:
				// 绘制头像框
				TableLayout.bottomLeftCorner.drawFace(canvas, GameBitmaps.northAvatarFrame, pic);

				// 绘制牌背
				for (int i = 0; i < chair.licensingCardCount; i++) {
					TableLayout.northSeat.drawTileAt(canvas, GameBitmaps.northTileBack, 0,
							chair.licensingCardCount, i);
				}

				// 绘制信息栏
				TableLayout.leftInfo.drawState(canvas, chair.isZhuang);				
				break;
			case Position_South:
                // 绘制头像框
				TableLayout.topLeftCorner.drawFace(canvas, GameBitmaps.southAvatarFrame, pic);
			    		    
    		    // 绘制玩家面板
				Scene.drawPlayerPanel(canvas, chair, 
    					ApplicationContext.userInfo.getGold());
    		
				// 绘制信息栏
				TableLayout.lowerInfo.drawState(canvas, chair.isZhuang);
   		
				// 牌背
				for (slotIndex = 0; slotIndex < chair.licensingCardCount; slotIndex++) {
					// Backs are drawn for the dealt count and then faces for the revealed count,
					// each laid out against its own count as the total. Because faces are painted
					// later, a face covers a back in the same slot.
					TableLayout.southSeat.drawTileAt(canvas, GameBitmaps.southTileBack, 0,
							chair.licensingCardCount, slotIndex);
				}

				// 已展开的手牌
				for (slotIndex = 0; slotIndex < chair.soutoutCardCount; slotIndex++) {
					// A card value is split into tileFaces indices: value / 16 picks the row and
					// value % 16 - 1 picks the column. Example: 35 gives row 2 and column 2.
					int t = chair.cards[slotIndex] % 16 - 1;
					int k = chair.cards[slotIndex] / 16;
					TableLayout.southSeat.drawTileAt(canvas, GameBitmaps.tileFaces[k][t], 0,
							chair.soutoutCardCount, slotIndex);
				}

				break;
			case Position_West:
				// 绘制头像框
				TableLayout.leftCorner.drawFace(canvas, GameBitmaps.westAvatarFrame, pic);

				// 绘制牌背
				for (int i = 0; i < chair.licensingCardCount; i++) {
					TableLayout.westSeat.drawTileAt(canvas, GameBitmaps.westTileBack, 0,
							chair.licensingCardCount, i, true);
				}

				// 绘制信息栏
				TableLayout.upperLeftInfo.drawState(canvas, chair.isZhuang);				
				break;
			default:
				break;
			}
		}
	}
	
    /* ------------------------------------------------------ */
	/* 公有实例方法 */
	/* ------------------------------------------------------ */
	
	/**
	 * 触屏消息处理
	 * 
	 * @param event
	 *            事件参数
	 * @return 函数执行情况：true标识消息处理完毕, false标识消息未处理
	 */
	@Override
	public boolean handleTouch(TouchEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		// Uses the same corner mapping as StartLayer, tested in east, west, north order. A miss is
		// forwarded with a null seat, and every event is consumed.
		if (TableLayout.rightCorner.contains(x, y)) {
			scene.handleSelection(event.getAction(), SeatPosition.Position_East);
		} else if (TableLayout.leftCorner.contains(x, y)) {
			scene.handleSelection(event.getAction(), SeatPosition.Position_West);
		} else if (TableLayout.bottomLeftCorner.contains(x, y)) {
			scene.handleSelection(event.getAction(), SeatPosition.Position_North);
		} else {
			scene.handleSelection(event.getAction(), null);
		}
		return true;
	}

	/**
	 * 场景绘制
	 * @param canvas 绘制画布
	 */
	@Override
	public void draw(Canvas canvas) {
        //绘制背景
		if (canvas != null) {
			// The background is stretched to SceneAdapter's scaled rect. A failure is printed, and
			// the chairs are still drawn.
			try {
	        	new RectF(0,0,canvas.getWidth(),canvas.getHeight());
	    		canvas.drawBitmap(GameBitmaps.background, 
	    				null, SceneAdapter.getScaledRect(), null);
				} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// 绘制椅子
		drawChairs(canvas);
	}

	/**
	 * 场景进入
	 */
	@Override
	public void onEnter() {
		// 加载图片资源
		GameBitmaps.loadCommon();
		// Table images are loaded here and released in onExit.
		GameBitmaps.loadTableImages();

		seatIndex = 0;

		// 重置自己已展开的牌数
		for (seatIndex = 0; seatIndex < GameGlobals.chairList.size(); seatIndex++) {
			ChairInfo chair = (ChairInfo) GameGlobals.chairList.get(seatIndex);

			switch (chair.position) {
			case Position_East:
				break;
			case Position_North:
				break;
			case Position_South:
				// Only South's revealed count is reset, so slowUpdate turns the hand over again
				// from zero.
				chair.soutoutCardCount = 0;
				break;
			case Position_West:
				break;
			default:
				break;
			}
		}

		GameGlobals.isFinalRound = false;
	}

	/**
	 * 场景退出
	 */
	@Override
	public void onExit() {
		// 释放图片资源
		GameBitmaps.releaseTableImages();
	}

	/**
	 * 时间节拍处理
	 */
	@Override
	public void onTick() {
		// 时间节拍不处理
	}

	/**
	 * 场景更新(每个渲染周期内调用一次)
	 */
	@Override
	public void fastUpdate() {		
	}

	/**
	 * 牌局进度
	 */
	@Override
	public void slowUpdate() {
		// Switched on at every call, whatever the status is.
		GameGlobals.isSoundOn = true;
		
		// One tile is revealed per slowUpdate call while the state is sortoutcard. After 13 calls
		// the count is 13; the next call gives the dealer 14 and moves the state to dingque.
		if (GameGlobals.roundRules.status == GameStatus.sortoutcard) {
			// 逐张展开自己的手牌
			for (seatIndex = 0; seatIndex < GameGlobals.chairList.size(); seatIndex++) {
				ChairInfo chair = (ChairInfo) GameGlobals.chairList.get(seatIndex);
				switch (chair.position) {
				case Position_East:
					break;
				case Position_North:
					break;
				case Position_South:
					// A non-dealer stays at 13 and only the status changes. The dealer jumps from
					// 13 straight to 14, with no sound for the extra tile. The hand is sorted
					// after every step, including the last one.
					if (chair.soutoutCardCount < 13) {
						SoundPlayer.play(212);
						
						chair.soutoutCardCount++;
					} else {
						// 庄家多一张牌
						if (chair.isZhuang == true) {
							chair.soutoutCardCount = 14;
						}
						GameGlobals.roundRules.status = GameStatus.dingque;
					}
					
					// 整理牌
					chair.sortCards();
					break;
				case Position_West:
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 判断场景画面是否需要叠加
	 */
	@Override
	public boolean canExit() {
		return false;
	}

	/**
	 * 画面叠加
	 * @param canvas 绘制画布
	 */
	@Override
	public void update(Canvas canvas) {

	}
}
