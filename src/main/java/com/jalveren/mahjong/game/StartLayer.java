/*
 * Plays the start-of-round intro. Each seated player's framed avatar flies from its badge slot to
 * its table corner, a counter animation runs, and two result frames cut from a six-cell strip are
 * shown before the round status moves to licensing. onEnter builds the sprites and frames,
 * fastUpdate moves the sprites each frame, and update draws them and advances a stage machine
 * through entry, dealer, score and result. onTick counts ticks within the current stage, and
 * slowUpdate steps the counter. This state is static, so every instance shares it, and onEnter and
 * onExit reset it.
 */
package com.jalveren.mahjong.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.sound.SoundPlayer;

/**
 * 牌局开始动画层 — 玩家头像飞入座位位置，播放计数动画并显示结果后进入发牌状态
 */
final public class StartLayer extends BaseScene {
	
	/* ------------------------------------------------------ */
	/* 阶段常量 */
	/* ------------------------------------------------------ */
	
	private static final int Stage_Entry = 0; // 头像飞入阶段
	private static final int Stage_Dealer = 1; // 等待开始计数动画
	private static final int Stage_Score = 2; // 计数动画播放阶段
	private static final int Stage_Result = 3; // 显示结果阶段
	
	/* ------------------------------------------------------ */
	/* 私有静态字段 */
	/* ------------------------------------------------------ */

	// 当前阶段
	private static int stage = Stage_Entry;
	/**
	 * Ticks since the current stage began. Every stage change sets it back to 0, so the dealer and
	 * result waits count from their own start.
	 */
	private static int stageTicks = 0;

	// 计数动画
	private static DigitCounter counter = null;

	// 玩家头像精灵
	private static TweenSprite eastSprite = null;
	/**
	 * Each bitmap is the framed avatar that its sprite draws; onExit recycles it after dropping
	 * the sprite.
	 */
	private static Bitmap eastBitmap = null;
	private static TweenSprite northSprite = null;
	private static Bitmap northBitmap = null;
	private static TweenSprite southSprite = null;
	private static Bitmap southBitmap = null;
	private static TweenSprite westSprite = null;
	private static Bitmap westBitmap = null;

	// 结果图块
	private static Bitmap leftFrame = null;
	/**
	 * Both frames are cut in onEnter from GameBitmaps.frameStrip and freed by recycleFrames.
	 */
	private static Bitmap rightFrame = null;

	/* ------------------------------------------------------ */
	/* 私有实例字段 */
	/* ------------------------------------------------------ */

	private int spareInt1 = 0;
	private int spareInt2 = 0;
	private int spareInt3 = 0;
	private int spareInt4 = 0;
	public boolean spareFlag1 = true, spareFlag2 = true, spareFlag3 = true, spareFlag4 = true;

	private ImageLoader imageLoader = null;
	
	Context context = null;

	int spareInt5 = 0;
	int spareInt6 = 0;
	int spareInt7 = 0;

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
	 *            游戏桌活动
	 */
	public StartLayer(Scene parentScene, Open_Table table) {
		super();
		openTable = table;
		scene = parentScene;
		
		// The loader supplies avatars for the seats other than South in onEnter, and for every
		// seat in drawPlayers.
		imageLoader = ImageLoader.getInstance(openTable);
	}

	/* ------------------------------------------------------ */
	/* 私有方法 */
	/* ------------------------------------------------------ */
	
	/**
	 * 绘制结果图块
	 * @param canvas 绘制画布
	 */
	private static void drawFrames(Canvas canvas) {
		// 左右图块
		canvas.drawBitmap(leftFrame, SceneAdapter.scaleX(TableLayout.emoteY), 
				SceneAdapter.scaleY(TableLayout.emoteX), Scene.whitePaint);
		// Both frames sit at fixed TableLayout positions scaled by SceneAdapter. update calls this
		// on the frame where the counter finishes and on every frame of the result stage.
		canvas.drawBitmap(rightFrame, SceneAdapter.scaleX(TableLayout.emoteWidth), 
				SceneAdapter.scaleY(TableLayout.emoteHeight), Scene.whitePaint);
	}

	/**
	 * 释放结果图块
	 */
	private static void recycleFrames() {
		// Each frame is recycled and then nulled, so a second call, such as onExit after onEnter
		// already freed them, does nothing.
		if (leftFrame != null) {
			leftFrame.recycle();
			leftFrame = null;
		}
		
		if (rightFrame != null) {
			rightFrame.recycle();
			rightFrame = null;
		}
	}
	
	/**
	 * 绘制玩家信息面板
	 * @param canvas 绘制画布
	 */
    private void drawPlayers(Canvas canvas) {
    	final Paint wh = Scene.yellowOutlinePaint;
    	final Paint.FontMetrics fontMetrics = wh.getFontMetrics();
    	@SuppressWarnings("unused")
		final float bottomHeight = fontMetrics.bottom;
    	@SuppressWarnings("unused")
		final float topHeight = fontMetrics.top;
    	// Only the South seat draws a panel here; the avatars of all seats are drawn by the fly-in
    	// sprites in update.
    	for (int i = 0; i < GameGlobals.chairList.size(); i++) {
    		final ChairInfo chairInfo = 
    				(ChairInfo) GameGlobals.chairList.get(i);
    		
    		Bitmap pic = null;
    		final String userPic = chairInfo.user.avatarUrl;
    		pic = imageLoader.getBitmap(userPic);
    		if (pic == null) {
    			pic = GameBitmaps.defaultAvatar;
    		}
    		        		
    		switch (chairInfo.position) {
    		case Position_East: {
    			break;
    		}
    		case Position_North: {
    			break;
    		}
    		case Position_South: {
    			Scene.drawPlayerPanel(canvas, chairInfo, 
    					ApplicationContext.userInfo.getGold());
    			break;
    		}
    		case Position_West: {
    			break;
    		}
    		default:
    			break;
    		}    		     		
    	}
    }
    
    /**
     * 触屏消息处理
     * @param event 事件参数
     * @return 函数执行情况：true标识消息处理完毕, false标识消息未处理
     */
	@Override
	public boolean handleTouch(TouchEvent event) {
		// Touches are ignored while the avatars are still flying in. After that they are tested
		// against the corner slots the sprites land on, in east, west, north order, and a miss is
		// forwarded with a null seat. Every event is consumed.
		if (stage > Stage_Entry) {
			int x = (int)event.getX();
			int y = (int)event.getY();
			if (TableLayout.rightCorner.contains(x, y)) {
				scene.handleSelection(event.getAction(), SeatPosition.Position_East);
			} else if (TableLayout.leftCorner.contains(x, y)) {
				scene.handleSelection(event.getAction(), SeatPosition.Position_West);
			} else if (TableLayout.bottomLeftCorner.contains(x, y)) {
				scene.handleSelection(event.getAction(), SeatPosition.Position_North);
			} else {
				scene.handleSelection(event.getAction(), null);
			}
		}
		
		return true;
	}

	/**
	 * 场景绘制
     * @param canvas 绘制画布
	 */
	@Override
	public void draw(Canvas canvas) {
		// Draws only the background and South's panel; update paints the moving avatars and the
		// counter later in the frame.
		if (canvas != null) {
			try {
	        	new RectF(0,0,canvas.getWidth(),canvas.getHeight());
	    		canvas.drawBitmap(GameBitmaps.background, 
	    				null, SceneAdapter.getScaledRect(), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		drawPlayers(canvas);
	}
	
	/**
	 * 根据源矩形和目标矩形制作精灵
	 * 
	 * @param bitmap
	 *            位图
	 * @param src
	 *            源矩形
	 * @param tgt
	 *            目标矩形
	 * @return 精灵
	 */
	private static TweenSprite makeSprite(Bitmap bitmap, TileSlot src,
			TileSlot tgt) {
		// 创建玩家精灵
		TweenSprite sprite = new TweenSprite(bitmap);

		// 开始动画
		sprite.startLinear(SceneAdapter.scaleX(src.x), SceneAdapter.scaleY(src.y), 
				SceneAdapter.scaleX(tgt.x), SceneAdapter.scaleY(tgt.y), 
				SceneAdapter.scaleLength(src.width), SceneAdapter.scaleLength(src.height), 
				SceneAdapter.scaleLength(tgt.width), SceneAdapter.scaleLength(tgt.height));

		// The returned sprite is already running: startLinear received the scaled source and
		// target positions and sizes, so it moves and resizes from the badge slot to the corner
		// slot.
		return sprite;
	}

	/**
	 * 场景进入
	 */
	@Override
	public void onEnter() {
		// 初始化位图资源
		GameBitmaps.loadCommon();
		// The images are loaded before any bitmap is built from them; onExit releases the start
		// images.
		GameBitmaps.loadStartImages();

		GameGlobals.isGameOver = false;

		// 初始化阶段
		stage = Stage_Entry;
		// stage and stageTicks are static and must be reset here, or a second entry would resume
		// the previous run's stage.
		stageTicks = 0;

		// 清除计数动画
		counter = null;
		GameGlobals.isFinalRound = false;
		for (int i = 0; i < GameGlobals.chairList.size(); i++) {
			final ChairInfo chair = (ChairInfo) GameGlobals.chairList.get(i);

			// 玩家头像
			Bitmap pic = null;
			// There is no one-second wait here: a missing avatar is replaced by the default at
			// once and stays in the sprite bitmap for the whole animation.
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

			// 根据位置创建飞入精灵
			switch (chair.position) {
			// Each seat flies from its badge slot to the corner slot that handleTouch and
			// TableLayer use for it; for example, East goes from rightBadge to rightCorner.
			case Position_East:
				eastBitmap = TableLayout.rightBadge.createSlotBitmap(GameBitmaps.eastAvatarFrame, pic);
				eastSprite = makeSprite(eastBitmap, TableLayout.rightBadge, TableLayout.rightCorner);
				break;
			case Position_North:
				northBitmap = TableLayout.bottomBadge.createSlotBitmap(GameBitmaps.northAvatarFrame, pic);
				northSprite = makeSprite(northBitmap, TableLayout.bottomBadge, TableLayout.bottomLeftCorner);
				break;
			case Position_South:
				southBitmap = TableLayout.topBadge.createSlotBitmap(GameBitmaps.southAvatarFrame, pic);
				southSprite = makeSprite(southBitmap, TableLayout.topBadge, TableLayout.topLeftCorner);
				break;
			case Position_West:
				westBitmap = TableLayout.leftBadge.createSlotBitmap(GameBitmaps.westAvatarFrame, pic);
				westSprite = makeSprite(westBitmap, TableLayout.leftBadge, TableLayout.leftCorner);
				break;
			default:
				break;
			}
		}

		// 从六格图条中截取结果图块
		recycleFrames();
		// The old frames are freed first, because the lines below overwrite the static fields.
		final int top = 0;
		// The strip holds six equal cells side by side, and die values 1..6 pick cells 0..5.
		// Example: a 360-pixel strip gives w = 60, and firstDie 3 cuts from x = 120. A value
		// outside 1..6 puts the cut outside the strip, which Bitmap.createBitmap rejects with an
		// exception.
		final int w = GameBitmaps.frameStrip.getWidth() / 6, h = GameBitmaps.frameStrip.getHeight();
		leftFrame = Bitmap.createBitmap(GameBitmaps.frameStrip, 
				w * (GameGlobals.roundRules.firstDie - 1), top, w, h);
		rightFrame = Bitmap.createBitmap(GameBitmaps.frameStrip,
				w * (GameGlobals.roundRules.secondDie - 1), top, w, h);
	}

	/**
	 * 场景退出
	 */
	@Override
	public void onExit() {
		// 清空变量
		counter = null;
		// Sprites are cleared before their bitmaps are recycled, so the null checks in fastUpdate
		// and update stop touching them.
		eastSprite = null;
		northSprite = null;
		southSprite = null;
		westSprite = null;

		// 释放资源
		if (eastBitmap != null) {
			eastBitmap.recycle();
			eastBitmap = null;
		}
		if (westBitmap != null) {
			westBitmap.recycle();
			westBitmap = null;
		}
		if (northBitmap != null) {
			northBitmap.recycle();
			northBitmap = null;
		}
		if (southBitmap != null) {
			southBitmap.recycle();
			southBitmap = null;
		}

		// 释放图片资源
		GameBitmaps.releaseStartImages();

		// 其他资源
		recycleFrames();
	}

	/**
	 * 时间节拍处理
	 */
	@Override
	public void onTick() {
		// Only counts time; the stage changes happen in update, which reads this counter and
		// resets it.
		stageTicks++;
	}

	/**
	 * 场景更新(每个渲染周期内调用一次)
	 */
	@Override
	public void fastUpdate() {
		// Advances every sprite that onEnter created; a seat with no player leaves its sprite
		// null, and it is skipped.
		if (eastSprite != null) {
			eastSprite.update();
		}
		if (northSprite != null) {
			northSprite.update();
		}
		if (southSprite != null) {
			southSprite.update();
		}
		if (westSprite != null) {
			westSprite.update();
		}
	}

	/**
	 * 牌局进度
	 */
	@Override
	public void slowUpdate() {
		// The counter exists only from the dealer stage until it reports finished, so this steps
		// it only during the score stage.
		if (counter != null) {
			counter.tick();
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
		// Sprites are drawn on every frame and stay at their corners once the fly-in ends; the
		// counter is drawn on top while it exists.
		if (eastSprite != null) {
			eastSprite.drawScaled(canvas, Scene.whitePaint);
		}
		if (northSprite != null) {
			northSprite.drawScaled(canvas, Scene.whitePaint);
		}
		if (southSprite != null) {
			southSprite.drawScaled(canvas, Scene.whitePaint);
		}
		if (westSprite != null) {
			westSprite.drawScaled(canvas, Scene.whitePaint);
		}
		if (counter != null) {
			counter.draw(canvas, Scene.whitePaint);
		}

		switch (stage) {
		case Stage_Entry:
			// The move to the dealer stage depends on the west sprite alone.
			if (westSprite.isFinished()) {
				stage = Stage_Dealer;
				stageTicks = 0;
			}
			break;
		case Stage_Dealer:
			// stageTicks > 0 means at least one onTick has passed since the entry stage ended, so
			// the counter starts on the first frame after that tick.
			if (stageTicks > 0) {
				counter = new DigitCounter(GameBitmaps.counterImage);
				counter.start(SceneAdapter.scaleX(TableLayout.emoteY), 
						SceneAdapter.scaleY(TableLayout.emoteX));

				SoundPlayer.play(206);

				stage = Stage_Score;
				stageTicks = 0;
			}
			break;
		case Stage_Score:
			// When the counter finishes it is dropped and the frames are drawn in this same frame,
			// so the result appears without a gap.
			if (counter.finished) {
				counter = null;
				stage = Stage_Result;
				stageTicks = 0;

				drawFrames(canvas);
			}
			break;
		case Stage_Result:
			drawFrames(canvas);
			// After two ticks in the result stage the round status becomes licensing; the
			// assignment repeats on each later update while this layer is still updated.
			if (stageTicks >= 2) {
				// 切换状态
				GameGlobals.roundRules.status = GameStatus.licensing;
			}
			break;
		default:
			break;
		}
	}
}
