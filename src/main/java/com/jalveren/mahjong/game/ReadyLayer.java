/*
 * Draws the waiting table before a round: the background, a badge for each seated player, and an
 * empty-seat panel for each of east, west and north that no player fills. drawChairs works out
 * which panels are empty and stores that in the show flags. update reads those flags to paint a
 * cooldown over the same panels, and handleTouch sets the hover state they are drawn with.
 * drawChairs also queues the ready request once per round, guarded by GameGlobals.isMeldDone,
 * which onEnter clears. onTick drives three countdowns: tickCount for the hint window, each
 * chair's readyCountdown, and GameGlobals.minBetLevel for the replay banner.
 */
package com.jalveren.mahjong.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.yqdmj.image.ImageLoader;

import java.nio.ByteBuffer;

/**
 * 准备层 — 牌局开始前绘制各家座位与空位面板，发送准备请求
 */
final public class ReadyLayer extends BaseScene {
	/* ------------------------------------------------------ */
	/* 私有静态字段 */
	/* ------------------------------------------------------ */
	
	private static final String logTag = null; // 调试信息标记
	
	/* ------------------------------------------------------ */
	/* 私有实例字段 */
	/* ------------------------------------------------------ */
	
	private ByteBuffer readyPacket;

	/**
	 * Set once the replay banner has been drawn; from then on onTick lowers minBetLevel. onEnter
	 * clears it again.
	 */
	private boolean hintDrawn = false; // 倒计时图是否已绘制
	
	public boolean showEastPanel = true; // 是否绘制东面空位面板
	public boolean showWestPanel = true; // 是否绘制西面空位面板
	public boolean showNorthPanel = true; // 是否绘制北面空位面板
	
	/**
	 * Hover flags are set from the badge slots in handleTouch and cleared on release.
	 */
	public boolean eastHover = false; // 悬停区标志
	public boolean westHover = false; // 悬停区标志
	public boolean northHover = false; // 悬停区标志	
	
	private Handler handler = null;
	
	private ImageLoader imageLoader = null;
	
	Context context = null;
	
	/**
	 * Number of onTick calls since onEnter; drawChairs shows the panel hint only while this is 6
	 * to 10.
	 */
	private int tickCount = 0;
	
	int spareInt1 = 0;
	int spareInt2 = 0;
	int spareInt3 = 0;
	
	/* ------------------------------------------------------ */
	/* 成员变量 */
	/* ------------------------------------------------------ */

	Open_Table openTable; // 游戏桌活动
	Scene scene; // 父场景
	
	/* ------------------------------------------------------ */
	/* 构造方法 */
	/* ------------------------------------------------------ */

	/**
	 * 构造函数
	 * 
	 * @param parentScene
	 *            父场景
	 * @param table
	 *            游戏桌
	 */
	public ReadyLayer(Scene parentScene, Open_Table table, Handler handler) {
		super();
		this.openTable = table;
		this.scene = parentScene;
		
		// The loader is tied to the table activity and supplies the avatars of every seat except
		// South in drawChairs.
		imageLoader = ImageLoader.getInstance(openTable);
		this.handler = handler;
	}

	/* ------------------------------------------------------ */
	/* 私有方法 */
	/* ------------------------------------------------------ */
	
    /**
     * 绘制椅子
     * @param canvas 绘制画布
     */
	private void drawChairs(Canvas canvas) {	
		// Panel flags are rebuilt on every draw: each occupied seat clears its own flag. handleTouch
		// and update read the values left by the last draw.
		showEastPanel = true;
		showWestPanel = true;
		showNorthPanel = true;
		
    	// Seats are drawn in list order. A seat whose avatar is still missing is skipped for up to
    	// a second, so its panel flag stays true and the empty-seat panel is drawn in its place
    	// meanwhile.
    	for (int i = 0; i < GameGlobals.chairList.size(); i++) {
    		final ChairInfo chairInfo = 
    				(ChairInfo) GameGlobals.chairList.get(i);
    		
    		final Paint whP = new Paint();
    		whP.setStrokeWidth(7.0f);
    		whP.setTextAlign(Paint.Align.LEFT);
    		whP.setColor(Color.YELLOW);
    		whP.setTextSize(SceneAdapter.scaleLength(15));
    		
    		final Paint.FontMetrics fontMetrics = whP.getFontMetrics();
    		@SuppressWarnings("unused")
			final float bottomHeight = fontMetrics.bottom;
    		@SuppressWarnings("unused")
			final float topHeight = fontMetrics.top;
    		
    		Bitmap pic = null;
    		// South takes its avatar from ApplicationContext.userInfo; every other seat looks its
    		// avatar up by URL through the image loader.
    		if (chairInfo.position == SeatPosition.Position_South) {
    			pic = ApplicationContext.userInfo.getAvatar();
    		} else {
    			final String userPic = chairInfo.user.avatarUrl;
    			pic = imageLoader.getBitmap(userPic);
    		}
    		
    		// 头像未取到时先等待一秒, 之后使用默认头像
    		if (pic == null) {
    			// The first miss stamps the time and later draws measure from it. Example: a seat
    			// stamped at t is skipped by a draw at t+400 ms, and a draw at t+1200 ms falls
    			// back to the default avatar. The same stamp is read by the replay-banner check at
    			// the end of this method.
    			if (chairInfo.timestamp == 0L) {
    				chairInfo.timestamp = System.currentTimeMillis();
    			}
    			final long deltaDuration = 
    					System.currentTimeMillis() - chairInfo.timestamp;
				if (deltaDuration < 1000L) {
					continue;
				}
    			
    			pic = GameBitmaps.defaultAvatar;
    		}
    		
    		Bitmap gender = null;
    		// Gender 0 and 1 each pick an icon; any other value leaves the icon null, and it is
    		// passed on as null.
    		switch (chairInfo.user.gender) {
    		case 0: {				
    			gender = GameBitmaps.maleIcon;
    			break;
    		}
    		case 1: {
    			gender = GameBitmaps.femaleIcon;
    			break;
    		}
    		default:
    			break;
    		}
    		        		
    		switch (chairInfo.position) {
    		case Position_East: {
    			// Other seats pass -1 as the level; only South shows a level, taken from userInfo.
    			TableLayout.rightBadge.drawTileWithCount(canvas, GameBitmaps.eastAvatarFrame, pic, 
        				GameBitmaps.otherInfoBackground, chairInfo.user.name, gender, -1, chairInfo.isRobbed, 
        				chairInfo.readyCountdown);
    			
    			// 东面有人, 不绘制空位面板
    			showEastPanel = false;
    			break;
    		}
    		case Position_North: {
    			TableLayout.bottomBadge.drawTileWithCount(canvas, GameBitmaps.northAvatarFrame, pic, 
        				GameBitmaps.otherInfoBackground, chairInfo.user.name, gender, -1, chairInfo.isRobbed, 
        				chairInfo.readyCountdown);
        		
    			// 北面有人, 不绘制空位面板
    			showNorthPanel = false;
    			break;
    		}
    		case Position_South: {
    			TableLayout.topBadge.drawTileWithCount(canvas, GameBitmaps.southAvatarFrame, 
    					pic, GameBitmaps.selfInfoBackground, chairInfo.user.name, gender, 
    					ApplicationContext.userInfo.getLevel(), chairInfo.isRobbed, 
    					chairInfo.readyCountdown);

    			// 发送一次请求包
    			if (!chairInfo.isRobbed) {
    				// isMeldDone keeps this to one request per round even though drawChairs runs
    				// on every frame; onEnter sets it back to false. No request is built while the
    				// chair is marked robbed.
    				if (GameGlobals.isMeldDone == false) {
    					readyPacket = PacketCodec.buildRequest3_11();
    					ApplicationContext.sendQueue.add(readyPacket);
    					GameGlobals.isMeldDone = true;
    				} 
    			}
        		
    			break;
    		}
    		case Position_West: {
    			TableLayout.leftBadge.drawTileWithCount(canvas, GameBitmaps.westAvatarFrame, pic, 
        				GameBitmaps.otherInfoBackground, chairInfo.user.name, gender, -1, chairInfo.isRobbed, 
        				chairInfo.readyCountdown);
        		
    			// 西面有人, 不绘制空位面板
    			showWestPanel = false;
    			break;
    		}
    		default:
    			break;
    		}
    	}
    	
    	// 提示图绘制标志, 只画在第一个空位面板上
		boolean endBtnFlag = false;
		// The hint is allowed only when tickCount is 6 to 10, isDiscardDone is false and tableRule
		// lies in 10004..10007 inclusive. For example, tickCount 7 with rule 10005 sets the flag,
		// and tickCount 11 does not.
		if (tickCount > 5 && tickCount <= 10) {
			if (GameGlobals.isDiscardDone == false) {
				if (GameGlobals.tableRule >= 10004 
						&& GameGlobals.tableRule <= 10007) {
					endBtnFlag = true;
				}
			}
		}
		
		// 绘制空位面板
    	if (showEastPanel) {
    		// Panels are checked east, west, north, and the first one drawn takes the hint and
    		// clears the flag. Example: with east seated and west empty, the hint goes on the left
    		// panel.
    		TableLayout.rightPanel.drawState(canvas, eastHover);
    		
    	    if (endBtnFlag) {
    	    	TableLayout.rightPanel.drawImage(canvas, GameBitmaps.rightPanelHint);
    	    	endBtnFlag = false;
    	    }
    	}
    	
    	if (showWestPanel) {
    		TableLayout.leftPanel.drawState(canvas, westHover);
    		
    	    if (endBtnFlag) {
    	    	TableLayout.leftPanel.drawImage(canvas, GameBitmaps.leftPanelHint);
    	    	endBtnFlag = false;
    	    }
    	}
    	
    	if (showNorthPanel) {
    		TableLayout.centerPanel.drawState(canvas, northHover);
    		
    	    if (endBtnFlag) {
    	    	TableLayout.centerPanel.drawImage(canvas, GameBitmaps.centerPanelHint);
    	    	endBtnFlag = false;
    	    }
    	}
    	
    	// The banner waits until every chair's timestamp is at least a second old. A chair whose
    	// avatar never went missing has timestamp 0, so it counts as ready at once.
    	if (GameGlobals.isRecordingReplay == true) {
			boolean readyFlag = true;
			for (int i = 0; i < GameGlobals.chairList.size(); i++) {
	    		final ChairInfo chairInfo = 
	    				(ChairInfo) GameGlobals.chairList.get(i);
	    		
				final long deltaDuration = 
    					System.currentTimeMillis() - chairInfo.timestamp;
				if (deltaDuration < 1000L) {
					readyFlag = false;
				}
			}
			if (readyFlag == true) {
	    		// 绘制横幅
	    		canvas.drawBitmap(GameBitmaps.bannerImage, SceneAdapter.scaleX(TableLayout.bannerWidth), 
	    						SceneAdapter.scaleY(TableLayout.bannerY), null);
				
	    		this.hintDrawn = true;
	    		// minBetLevel indexes countdownImages, and onTick lowers it once hintDrawn is set.
	    		// Starting at 2, images 2, 1 and 0 show over three ticks; then -1 makes the next
	    		// draw clear isRecordingReplay.
	    		if (GameGlobals.minBetLevel >= 0) {
	    			canvas.drawBitmap(GameBitmaps.countdownImages[GameGlobals.minBetLevel], 
	    					SceneAdapter.scaleX(TableLayout.undoGap), SceneAdapter.scaleY(TableLayout.undoPad), null);
	    		} else {
	    			GameGlobals.isRecordingReplay = false;
	    		}
			}
		}
	}
	
	/**
	 * 碰撞测试, 判断点是否在区域内
	 * 
	 * @param tile
	 *            区域
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 * @return 判断结果: true 标识点在该区域，false标识点不在该区域
	 */
	private static boolean hitTest(TileSlot tile, int x, int y) {
		// Delegates to the slot's own contains check, using the event coordinates that handleTouch
		// has already truncated to int.
		return tile.contains(x, y);
	}
	
	/* ------------------------------------------------------ */
	/* 公有实例方法 */
	/* ------------------------------------------------------ */

    /**
     * 触屏消息处理
     * @param event 事件参数
     * @return 函数执行情况：true标识消息处理完毕, false标识消息未处理
     */
	@Override
	public boolean handleTouch(TouchEvent event) {
		// Coordinates are truncated toward zero before the hit tests.
		int x = (int)event.getX();
		int y = (int)event.getY();
		
		// 判断触点是否在座位上
		eastHover = hitTest(TableLayout.rightBadge, x, y);
		westHover = hitTest(TableLayout.leftBadge, x, y);
		northHover = hitTest(TableLayout.bottomBadge, x, y);
		// All three hover flags come from this touch, but only the first match in east, west,
		// north order is sent to the scene. A touch outside every badge is forwarded with a null
		// seat.
		if (eastHover) {
			scene.handleSelection(event.getAction(), SeatPosition.Position_East);
		} else if (westHover) {
			scene.handleSelection(event.getAction(), SeatPosition.Position_West);
		} else if (northHover) {
			scene.handleSelection(event.getAction(), SeatPosition.Position_North);
		} else {
			scene.handleSelection(event.getAction(), null);
		}
		
		// 恢复按钮状态
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The flags are cleared only after the scene has seen the release, so the panels drawn
			// with them go back to normal on the next draw after the up event.
			eastHover = false;
			westHover = false;
			northHover = false;
		}
		
		// Every event is consumed, including events that hit nothing.
		return true;
	}

    /**
     * 场景绘制
     * @param canvas 绘制画布
     */
	@Override
	public void draw(Canvas canvas) {	
		// 被踢出时返回大厅
		if (GameGlobals.autoDiscardDelay != 0) {
			// A nonzero autoDiscardDelay shows the message and finishes the table activity; this
			// draw still goes on to paint the frame.
			Scene.showMessage("等待界面被踢掉，返回大厅!", 3);
			Log.d(logTag, "等待界面被踢掉，返回大厅!");
			
			openTable.finish();
		}
		
        //绘制背景
		if (canvas != null) {
			try {
	        	new RectF(0,0,canvas.getWidth(),canvas.getHeight());
	    		// The background is stretched to SceneAdapter's scaled rect. A failure here is
	    		// printed, and the chairs are still drawn.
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
		// The ready-screen images loaded here are released again in onExit.
		GameBitmaps.loadReadyImages();
				
		// 游戏开始显示
		if (!GameGlobals.isGangDone) {
			// The coin cost shown is the table's stake (baseStake). The message is skipped only when isGangDone
			// was set before entering.
			Scene.showMessage("每轮游戏需要扣" + GameGlobals.baseStake + "金币，祝您游戏愉快！", 5);
		}
		
		// The flag is cleared after the check, so the stake message shows on each later entry
		// unless the flag is set again first.
		GameGlobals.isGangDone = false;

		boolean readyFlag = false;
        // A single chair flagged isReady is enough to show the wait message.
        for (int i = 0; i < GameGlobals.chairList.size(); i++) {
    		final ChairInfo chairInfo = 
    				(ChairInfo) GameGlobals.chairList.get(i);
    		if (chairInfo == null) {
    			continue;
    		} else if (chairInfo.isReady) {
    			readyFlag = true;
    		}
        }
        if (readyFlag) {
			Scene.showMessage("有其他玩家正在充值，请稍候...", 5);
        }
		
		GameGlobals.isDisconnected = true;
		GameGlobals.isWinCheck = false;
		GameGlobals.isHuDone = false;
		
		// 重置牌局规则信息
		GameGlobals.roundRules.reset();
		
		GameGlobals.lastCountdown = 0;
		GameGlobals.seatIndexCursor = 0;
		
		// 重置椅子
		for (int i = 0; i < GameGlobals.chairList.size(); i++) {
			// Each chair is reset first and then removed if its user has left; i-- keeps the index
			// on the element that shifted into the freed place. Example: with [A, B, C] and B
			// gone, i goes back to 0, and the next pass checks C at index 1.
			final ChairInfo chair = (ChairInfo) GameGlobals.chairList.get(i);
			chair.reset();
			
			// 移除已离开的玩家
			if (chair.user.hasLeft == true) {
				GameGlobals.chairList.remove(i);
				i--;
			}
		}
		
		GameGlobals.remainingCards = 0;
		GameGlobals.isFinalRound = false;
				
		// Clearing isMeldDone lets drawChairs queue one new ready request for this round.
		GameGlobals.isMeldDone = false;
		GameGlobals.isDiscardDone = false;
		
		// Restarts the hint window, and stops the minBetLevel countdown until the banner is drawn
		// again.
		tickCount = 0;
		hintDrawn = false;
		GameGlobals.resetRoundTimer();
	}

	/**
	 * 场景退出
	 */
	@Override
	public void onExit() {
		// 释放图片资源
		GameBitmaps.releaseReadyImages();
	}

	/**
	 * 时间节拍处理
	 */
	@Override
	public void onTick() {
		// 倒计时递减
		if (hintDrawn) {
			// Lowers the banner countdown only after drawChairs has shown it. It stops at -1,
			// which makes drawChairs clear isRecordingReplay.
			if (GameGlobals.minBetLevel >= 0) {
				GameGlobals.minBetLevel--;
			}
		}
		
		for (int i = 0; i < GameGlobals.chairList.size(); i++) {
			ChairInfo chair = (ChairInfo) GameGlobals.chairList.get(i);
			// readyCountdown counts down to 0, one per tick, only for chairs not marked robbed.
			if (chair.isRobbed == false && chair.readyCountdown >= 1) {
				chair.readyCountdown--;
			}
		}
		
		// Counts without bound; drawChairs uses only the window from 6 to 10.
		tickCount++;
	}

	/**
	 * 场景更新(每个渲染周期内调用一次)
	 */
	@Override
	public void fastUpdate() {
		// Advances the shared round timer that onEnter restarted; update reads its progress.
		GameGlobals.updateRoundProgress();
	}

	/**
	 * 牌局进度
	 */
	@Override
	public void slowUpdate() {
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
		// The cooldown goes over the panels that the most recent drawChairs left flagged as empty,
		// so a seat filled since then keeps its overlay until the next draw.
		final float progress = GameGlobals.getRoundProgress();
    	if (showEastPanel) {
    		TableLayout.rightPanel.drawCooldown(canvas, progress);
    	}
    	if (showWestPanel) {
    		TableLayout.leftPanel.drawCooldown(canvas, progress);
    	}
    	if (showNorthPanel) {
    		TableLayout.centerPanel.drawCooldown(canvas, progress);
    	}
	}
}
