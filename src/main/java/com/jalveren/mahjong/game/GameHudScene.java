/*
 * Draws the heads-up layer over the game table and turns taps on it into actions: the clock,
 * counters, chest icons, badge buttons, seat banners, a message popup, timed panels and a
 * frame-indexed reward animation. onEnter builds the four TableLayout slots and the HandTile
 * panels that draw reads, and onExit nulls the slots again, so draw, handleTouch and update belong
 * between those two calls. Most state is shared through GameGlobals and Scene statics: draw reads
 * them and drains the message queue and the sync event queue, while handleTouch sends handler
 * messages or adds packets to ApplicationContext.sendQueue. onTick counts timers down, and
 * slowUpdate advances the animation frame that update paints.
 */
package com.jalveren.mahjong.game;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.yqdmj.sound.SoundPlayer;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.yqdmj.global.NamedValue;
import com.jalveren.yqdmj.model.RoundResult;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * canExit always returns false. The static menu panels are bound to this instance's scene,
 * activity and handler in onEnter.
 */
public final class GameHudScene extends BaseScene {
	/**
	 * Passed to GameMenuPanel.init and SoundMenuPanel.init in onEnter.
	 */
	Scene scene;
	/**
	 * Set by an enChestTips event in a match room, and cleared in onEnter or by slowUpdate once a
	 * non-looping animation has passed its last frame. While it is true, tapping the chest icon
	 * does nothing, a tap in the chest reward area sends a request, and enChestDraw picks
	 * createRewardChest.
	 */
	private boolean chestActive = false;
	/**
	 * Each of these four press flags is set when action 0 lands on its button and cleared on
	 * action 1 or when any touch falls outside the button. draw reads them to choose the active or
	 * normal bitmap.
	 */
	private boolean bottomButtonPressed = false;
	private boolean middleButtonPressed = false;
	private boolean topButtonPressed = false;
	private boolean exitButtonPressed = false;
	/**
	 * Receives the what codes 1995, 1997 and 1998 sent from handleTouch.
	 */
	private Handler messageHandler = null;
	Activity activity = null;
	/**
	 * The nine border pieces and the icon of the message popup drawn in draw.
	 */
	private BitmapSet tipFrame = null;
	/**
	 * When Scene.countdown is positive, draw paints at most one of these panels, chosen by
	 * Scene.pendingParam.
	 */
	public HandTile topPanel = null;
	public HandTile sidePanel = null;
	public HandTile centerPanel = null;
	public HandTile menuPanel = null;
	public HandTile bottomPanel = null;
	public HandTile subPanel = null;
	public HandTile tipPanel = null;
	public HandTile chestPanel = null;
	/**
	 * Built by chest events in draw. slowUpdate advances its frameCount and update paints the
	 * items whose frameIndex matches it.
	 */
	public AnimationTrack animation = null;
	private int lastMinute = -1;
	private String timeText = null;
	/**
	 * Incremented on every slowUpdate. Only its parity is read.
	 */
	private int frameCounter = 0;

	/**
	 * Only stores references. The bitmaps, slots and panels are created in onEnter.
	 */
	public GameHudScene(Scene scene, Open_Table activity,
			Handler messageHandler) {
		this.activity = activity;
		this.scene = scene;
		this.messageHandler = messageHandler;
	}

	/**
	 * Returns true only for the tableRule values 10001, 10002 and 10003, and false for any other
	 * value. This gates the chest icons in draw, the chest tap in handleTouch and the chest
	 * events.
	 */
	private static boolean isMatchRoom() {
		boolean match = false;
		switch (GameGlobals.tableRule) {
		case 10001:
			match = true;
			break;
		case 10002:
			match = true;
			break;
		case 10003:
			match = true;
			break;
		}
		return match;
	}

	/**
	 * Returns 0, 1 or 2 from the scores of the round results ranked 5, 6 and 7, which fill
	 * values[0..2]. If a rank is missing, its slot stays 0.
	 */
	private static int getChestState() {
		int chestState = 0;
		int[] values = new int[3];
		// When several results share a rank, the last one in the list wins, because each match
		// overwrites the slot.
		for (int i = 0; i < ApplicationContext.roundResults
				.size(); i++) {
			RoundResult roundResult = (RoundResult) ApplicationContext.roundResults
					.get(i);
			if (roundResult.getResultRank() == 5) {
				values[0] = roundResult.getResultScore();
			}
			if (roundResult.getResultRank() == 6) {
				values[1] = roundResult.getResultScore();
			}
			if (roundResult.getResultRank() == 7) {
				values[2] = roundResult.getResultScore();
			}
		}
		// Scans the slots in order, and the first 0 or 2 decides the result. For example, {1,2,0}
		// returns 2 and {1,0,2} returns 0, while {1,1,3} falls through to 1.
		for (int value : values) {
			if (value == 0) {
				return chestState;
			}
			if (value == 2) {
				chestState = 2;
				return chestState;
			}
		}
		// Reached only when all three scores are nonzero and none of them is 2.
		chestState = 1;
		return chestState;
	}
	
	/**
	 * Draws white text centered horizontally on the scaled x. The baseline is moved down by a
	 * quarter of the line height so the text sits near the scaled y. For example, a top of -11 and
	 * a bottom of 3 give a height of 14 and an offset of 3, by integer division.
	 */
	private static void drawCenteredText(Canvas canvas, int x, int y, String text) 
	{
		Paint paint = new Paint();
		// STROKE draws outlined glyphs. A new Paint is built on every call.
		paint.setStyle(Paint.Style.STROKE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.WHITE);
		paint.setTextSize(SceneAdapter.scaleLength(12));
		Paint.FontMetrics fm = paint.getFontMetrics();
		int textHeight = (int)(fm.bottom - fm.top);
		float px = SceneAdapter.scaleX(x);
		float py = SceneAdapter.scaleY(y);
		canvas.drawText(text, px, py + textHeight / 4, paint);
	}

	/**
	 * Must run before draw, which uses the slots and panels created here. It also clears the
	 * chest flag and forces the clock to refresh.
	 */
	@Override
	public final void onEnter() {
		// Runs first because the ResultPanel, BitmapSet and HandTile constructors below take
		// Assets fields.
		Assets.loadBitmaps();
		TableLayout.leftSlot = new ResultPanel(Assets.leftSlotImages, 126, 49, 79);
        TableLayout.topSlot = new ResultPanel(Assets.slotImages, 20, 138, 150);
        // The right slot uses the one-argument constructor, unlike the other three slots.
        TableLayout.rightSlot = new ResultPanel(Assets.rightSlotImages);
        TableLayout.bottomSlot = new ResultPanel(Assets.slotImages, 39, 331, 342);
		// Resets all four seats. With trustee false, draw shows no name banners until a seat is
		// marked trustee again.
		for (int i = 0; i < 4; i++) 
		{
			GameGlobals.seatTrustee[i] = false;
			GameGlobals.seatWin[i] = true;
			GameGlobals.seatReady[i] = true;
		}
		tipFrame = new BitmapSet(Assets.tipFrameImage, Assets.tipFrameImages);
		topPanel = new HandTile(295, 0, Assets.topFace, null);
		sidePanel = new HandTile(295, 0, Assets.sideFace, null);
		centerPanel = new HandTile(295, 70, Assets.centerFace,
				Assets.centerOverlay);
		menuPanel = new HandTile(330, 145, Assets.menuFace, 
				null);
		bottomPanel = new HandTile(295, 0, Assets.bottomFace,
				null);
		subPanel = new HandTile(295, 70, Assets.subFace,
				Assets.subOverlay);
		tipPanel = new HandTile(295, 0, Assets.tipFace, 
				null);
		chestPanel = new HandTile(262, 0, Assets.chestFace,
						null);
		// Cleared so that update and slowUpdate have nothing to play until a chest event builds a
		// new animation.
		animation = null;
		// The static panels get this scene's handler, so their later draw, update and touch calls
		// act on this table.
		GameMenuPanel.init(scene, activity, messageHandler);
		SoundMenuPanel.init(scene, activity, messageHandler);
		chestActive = false;
		lastMinute = -1;
	}

	@Override
	public final void draw(Canvas canvas) {
		// Read on every frame, but formatting below only happens when the minute changes.
		Calendar instance = Calendar.getInstance();
		int currentMinute = instance.get(Calendar.MINUTE);

		// Formats the clock only when the minute changes. lastMinute starts at -1, which never
		// equals a real minute, so the first frame after onEnter always formats.
		if (currentMinute != lastMinute || timeText == null) {
			lastMinute = currentMinute;
			timeText = new SimpleDateFormat("HH:mm")
					.format(instance.getTime());
		}

		// The shared static paints are recolored just before each use, because one Paint serves
		// several texts and keeps the last color set on it.
		Scene.yellowStrokePaint.setColor(Color.rgb(0, 218, 201));
		// Each value is placed at scaled TableLayout coordinates and moved down by half the text
		// height, so the coordinate marks the text's vertical middle.
		canvas.drawText(timeText, SceneAdapter
				.scaleX(TableLayout.handY),
				SceneAdapter.scaleY(TableLayout.maxMelds)
						+ Scene.getTextHeight(Scene.yellowStrokePaint) / 2.0F,
				Scene.yellowStrokePaint);

		Scene.numberPaint.setColor(Color.rgb(227, 152, 1));
		canvas.drawText(new StringBuilder(
				String.valueOf(GameGlobals.pendingAction)).toString(),
				SceneAdapter.scaleX(TableLayout.discardX),
				SceneAdapter.scaleY(TableLayout.rowCount)
						+ Scene.getTextHeight(Scene.numberPaint) / 2.0F,
				Scene.numberPaint);

		Scene.yellowStrokePaint.setColor(Color.rgb(228, 158, 11));
		canvas.drawText(new StringBuilder(
				String.valueOf(GameGlobals.remainingCards)).toString(),
				SceneAdapter.scaleX(TableLayout.wallY),
				SceneAdapter.scaleY(TableLayout.actionY)
						+ Scene.getTextHeight(Scene.yellowStrokePaint) / 2.0F,
				Scene.yellowStrokePaint);

		// Shown only in match rooms. A lastTurnByte of 0 picks the ready bitmap of the tier given
		// by tableRule, and any other value picks the waiting one.
		if (isMatchRoom()) {
			if (GameGlobals.lastTurnByte == 0) {
				switch (GameGlobals.tableRule) {
				case 10001:
					canvas.drawBitmap(Assets.lowChestReady,
							SceneAdapter
									.scaleX(TableLayout.tableWidth),
							SceneAdapter.scaleY(TableLayout.dieCount),
							Scene.whiteFillPaint);
					break;
				case 10002:
					canvas.drawBitmap(Assets.midChestReady,
							SceneAdapter.scaleX(TableLayout.tableWidth),
							SceneAdapter.scaleY(TableLayout.dieCount),
							Scene.whiteFillPaint);
					break;
				case 10003:
					canvas.drawBitmap(Assets.highChestReady,
							SceneAdapter.scaleX(TableLayout.tableWidth),
							SceneAdapter.scaleY(TableLayout.dieCount),
							Scene.whiteFillPaint);
					break;
				}
				// Before continueRound, the countdown frame indexed by currentRound is drawn if it
				// exists. For example, continueRound 5 and currentRound 2 draw countdownFrames[2],
				// and nothing is drawn when the index reaches countdownFrameCount.
				if (GameGlobals.currentRound < GameGlobals.continueRound) {
					if (GameGlobals.currentRound < Assets.countdownFrameCount) {
						canvas.drawBitmap(
								Assets.countdownFrames[GameGlobals.currentRound],
								SceneAdapter.scaleX(TableLayout.infoY),
								SceneAdapter.scaleY(TableLayout.infoGap),
								Scene.whiteFillPaint);
					}
				} else {
					// From continueRound onward, the integer ratio picks a multiplier frame. For
					// example, currentRound 7 and continueRound 3 give 2, so multiplierFrames[2]
					// is drawn. Index 0 and out-of-range indexes draw nothing.
					int multiple = GameGlobals.currentRound
							/ GameGlobals.continueRound;
					if (multiple > 0 && multiple < Assets.multiplierFrames.length) {
						canvas.drawBitmap(Assets.multiplierFrames[multiple],
								SceneAdapter.scaleX(TableLayout.infoY),
								SceneAdapter.scaleY(TableLayout.infoGap),
								Scene.whiteFillPaint);
					}
				}
			} else {
				switch (GameGlobals.tableRule) {
				case 10001:
					canvas.drawBitmap(Assets.lowChestWaiting,
							SceneAdapter
									.scaleX(TableLayout.tableWidth),
							SceneAdapter.scaleY(TableLayout.dieCount),
							Scene.whiteFillPaint);
					break;
				case 10002:
					canvas.drawBitmap(Assets.midChestWaiting,
							SceneAdapter.scaleX(TableLayout.tableWidth),
							SceneAdapter.scaleY(TableLayout.dieCount),
							Scene.whiteFillPaint);
					break;
				case 10003:
					canvas.drawBitmap(Assets.highChestWaiting,
							SceneAdapter.scaleX(TableLayout.tableWidth),
							SceneAdapter.scaleY(TableLayout.dieCount),
							Scene.whiteFillPaint);
					break;
				}
			}
		}
		// Each of the three badge buttons is drawn only while its collection is non-empty, with a
		// count badge showing the size. handleTouch applies the same non-empty test before it
		// accepts a tap on that button.
		if (GameGlobals.tempList.size() > 0) {
			if (topButtonPressed) 
			{
				canvas.drawBitmap(Assets.topButtonActive,
						SceneAdapter.scaleX(TableLayout.nameY),
						SceneAdapter.scaleY(TableLayout.nameX),
						Scene.whiteFillPaint);
			} 
			else 
			{
				canvas.drawBitmap(Assets.topButtonNormal,
						SceneAdapter.scaleX(TableLayout.nameY),
						SceneAdapter.scaleY(TableLayout.nameX),
						Scene.whiteFillPaint);
			}
			canvas.drawBitmap(Assets.countBadge,
					SceneAdapter.scaleX(TableLayout.nameGap),
					SceneAdapter.scaleY(TableLayout.nameHeight),
					Scene.whiteFillPaint);
			drawCenteredText(canvas, TableLayout.avatarX, TableLayout.avatarY,
					new StringBuilder(String.valueOf(GameGlobals.tempList.size()))
							.toString());
		}

		if (GameGlobals.playerMap.size() > 0) 
		{
			if (middleButtonPressed) 
			{
				canvas.drawBitmap(Assets.moneyActive,
						SceneAdapter.scaleX(TableLayout.moneyX),
						SceneAdapter.scaleY(TableLayout.moneyY),
						Scene.whiteFillPaint);
			} 
			else 
			{
				canvas.drawBitmap(Assets.moneyNormal,
						SceneAdapter.scaleX(TableLayout.moneyX),
						SceneAdapter.scaleY(TableLayout.moneyY),
						Scene.whiteFillPaint);
			}
			canvas.drawBitmap(Assets.countBadge,
					SceneAdapter.scaleX(TableLayout.moneyWidth),
					SceneAdapter.scaleY(TableLayout.moneyHeight),
					Scene.whiteFillPaint);
			drawCenteredText(canvas, TableLayout.clockX, TableLayout.clockY,
					new StringBuilder(String.valueOf(GameGlobals.playerMap
						.size())).toString());
		}
		if (GameGlobals.playerList.size() > 0) 
		{
			if (bottomButtonPressed) {
				canvas.drawBitmap(Assets.bottomActive,
						SceneAdapter.scaleX(TableLayout.avatarSize),
						SceneAdapter.scaleY(TableLayout.avatarGap),
						Scene.whiteFillPaint);
			} else {
				canvas.drawBitmap(Assets.bottomNormal,
						SceneAdapter.scaleX(TableLayout.avatarSize),
						SceneAdapter.scaleY(TableLayout.avatarGap),
						Scene.whiteFillPaint);
			}
			canvas.drawBitmap(Assets.countBadge,
					SceneAdapter.scaleX(TableLayout.iconX),
					SceneAdapter.scaleY(TableLayout.iconY),
					Scene.whiteFillPaint);
			drawCenteredText(canvas, TableLayout.iconSize, TableLayout.iconGap,
					new StringBuilder(String.valueOf(GameGlobals.playerList.size())).toString());
		}
		
		// Each chair's position picks its banner slot and tip layout. South gets no layout, so no
		// tip icon is drawn for that seat.
		ResultPanel slot;
        InfoLayout layout;
		for(int i = 0; i < GameGlobals.chairList.size(); i++)
		{
			ChairInfo chariInfo = (ChairInfo) GameGlobals.chairList.get(i);
			if(chariInfo != null)
			{
				slot = null;
                layout = null;
                switch(chariInfo.position)
                {
                case Position_East:
                    slot = TableLayout.rightSlot;
                    layout = TableLayout.upperRightInfo;
                    break;
                case Position_South:
                    slot = TableLayout.bottomSlot;
                    break;
                case Position_West:
                    slot = TableLayout.topSlot;
                    layout = TableLayout.upperLeftInfo;
                    break;
                case Position_North:	
                    slot = TableLayout.leftSlot;
                    layout = TableLayout.leftInfo;
                    break;
                }
                
                // slot is dereferenced here, so this draw relies on the four TableLayout slots set
                // in onEnter. onExit nulls them again, so draw must not run between onExit and
                // the next onEnter.
                if(GameGlobals.seatTrustee[chariInfo.user.seatNo])
                {
                	// The banner shows the seat's name only when the name is non-empty.
                	String s = GameGlobals.seatNames[chariInfo.user.seatNo];
                	if(s != null && s.length() > 0)
                	{
                		// The name is cut with "..." so it fits within 600 scaled units of the
                		// slot's paint.
                		s = TileSlot.getTrimTextByEndFloat(s, "...", SceneAdapter.scaleLength(600), slot.textPaint);
                		Paint.FontMetrics fontMetrics = slot.textPaint.getFontMetrics();
                		float textHeight = fontMetrics.bottom - fontMetrics.top;
                		// The banner width is the text plus 40 scaled units, but never less than
                		// both caps plus 40. For example, text 100 with caps 30 and 30 keeps 140,
                		// while text 10 gives 50, which is raised to 100.
                		float width = slot.textPaint.measureText(s) + SceneAdapter.scaleLength(40);
                		if(width < slot.leftImage.getWidth() + slot.rightImage.getWidth())
                		{
                			width = slot.leftImage.getWidth() + slot.rightImage.getWidth() + SceneAdapter.scaleLength(40);
                		}
                		float dstLeft = SceneAdapter.scaleX(slot.originX);
                		// When anchorLeft is false, slot.originX is the banner's right edge.
                		if(!slot.anchorLeft)
                		{
                			dstLeft -= width;
                		}
                		
                		canvas.drawBitmap(slot.leftImage, dstLeft, SceneAdapter.scaleY(slot.originY), Scene.whiteFillPaint);
                		// The left cap, then the middle image stretched to fill the width between
                		// the caps, then the right cap at the far end.
                		float bodyLeft = dstLeft + slot.leftImage.getWidth();
                		float bodyWidth = width - slot.leftImage.getWidth() - slot.rightImage.getWidth();
                		canvas.drawBitmap(slot.middleImage, null, new RectF(bodyLeft, SceneAdapter.scaleY(slot.originY), bodyLeft + bodyWidth, SceneAdapter.scaleY(slot.originY) + slot.middleImage.getHeight()), Scene.whiteFillPaint);
                		canvas.drawBitmap(slot.rightImage, bodyLeft + bodyWidth, SceneAdapter.scaleY(slot.originY), Scene.whiteFillPaint);
                		// The text is centered on the banner's horizontal middle.
                		canvas.drawText(s, dstLeft + width / 2, SceneAdapter.scaleY(slot.textY) + textHeight / 2, slot.textPaint);
                	}
                }
                
                // The tip icon cycles through tipFrames using seatCount. For example, 4 frames and
                // a seatCount of 9 show frame 1.
                if(chariInfo.m_bHasFengyou && layout != null)
                {
                	int tick = GameGlobals.seatCount;
                	canvas.drawBitmap(Assets.tipFrames[tick % Assets.tipFrames.length], SceneAdapter.scaleX(layout.posX), SceneAdapter.scaleY(layout.posY), Scene.whiteFillPaint);
                }
			}
		}

		// The overlay panels are drawn after the table HUD, so they appear on top in this call
		// order.
		GameMenuPanel.draw(canvas);
		SoundMenuPanel.draw(canvas);
		PlayerInfoPanel.drawPanel(canvas);
		GiftPanel.draw(canvas);
		RedeemPanel.draw(canvas);
		// The popup stays up while pendingMessageType is positive, and onTick lowers it once per
		// tick. Otherwise one queued message is taken per frame and shows from the next frame.
		if(Scene.pendingMessageType > 0)
        {
            if(Scene.pendingMessage != null)
            {
                BitmapSet frame = tipFrame;
                String message = Scene.pendingMessage;
                Paint paint = new Paint();
                paint.setStrokeWidth(10F);
                paint.setTextAlign(android.graphics.Paint.Align.CENTER);
                paint.setColor(Color.rgb(242, 234, 169));
                paint.setTextSize(SceneAdapter.scaleLength(20));
                // i is the content width (the text width plus the icon width), and k is one line
                // height.
                int i = (int)paint.measureText(message) + frame.icon.getWidth();
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                int k = (int)(fontMetrics.bottom - fontMetrics.top);
                // A nine-piece frame around the i by k content. pieces[0] gives the border
                // thickness for the top row and the side columns, edges and center are stretched
                // to the content, and the corners keep their natural size.
                canvas.drawBitmap(frame.pieces[0], SceneAdapter.scaleX(frame.centerX) - i / 2 - frame.pieces[0].getWidth(), SceneAdapter.scaleY(frame.centerY) - k / 2 - frame.pieces[0].getHeight(), Scene.whiteFillPaint);
                canvas.drawBitmap(frame.pieces[1], null, new RectF(SceneAdapter.scaleX(frame.centerX) - i / 2, SceneAdapter.scaleY(frame.centerY) - k / 2 - frame.pieces[0].getHeight(), SceneAdapter.scaleX(frame.centerX) + i / 2, SceneAdapter.scaleY(frame.centerY) - k / 2), Scene.whiteFillPaint);
                canvas.drawBitmap(frame.pieces[2], SceneAdapter.scaleX(frame.centerX) + i / 2, SceneAdapter.scaleY(frame.centerY) - k / 2 - frame.pieces[0].getHeight(), Scene.whiteFillPaint);
                canvas.drawBitmap(frame.pieces[3], null, new RectF(SceneAdapter.scaleX(frame.centerX) - i / 2 - frame.pieces[0].getWidth(), SceneAdapter.scaleY(frame.centerY) - k / 2, SceneAdapter.scaleX(frame.centerX) - i / 2, SceneAdapter.scaleY(frame.centerY) + k / 2), Scene.whiteFillPaint);
                canvas.drawBitmap(frame.pieces[4], null, new RectF(SceneAdapter.scaleX(frame.centerX) - i / 2, SceneAdapter.scaleY(frame.centerY) - k / 2, SceneAdapter.scaleX(frame.centerX) + i / 2, SceneAdapter.scaleY(frame.centerY) + k / 2), Scene.whiteFillPaint);
                canvas.drawBitmap(frame.pieces[5], null, new RectF(SceneAdapter.scaleX(frame.centerX) + i / 2, SceneAdapter.scaleY(frame.centerY) - k / 2, SceneAdapter.scaleX(frame.centerX) + i / 2 + frame.pieces[0].getWidth(), SceneAdapter.scaleY(frame.centerY) + k / 2), Scene.whiteFillPaint);
                canvas.drawBitmap(frame.pieces[6], SceneAdapter.scaleX(frame.centerX) - i / 2 - frame.pieces[0].getWidth(), SceneAdapter.scaleY(frame.centerY) + k / 2, Scene.whiteFillPaint);
                canvas.drawBitmap(frame.pieces[7], null, new RectF(SceneAdapter.scaleX(frame.centerX) - i / 2, SceneAdapter.scaleY(frame.centerY) + k / 2, SceneAdapter.scaleX(frame.centerX) + i / 2, SceneAdapter.scaleY(frame.centerY) + k / 2 + frame.pieces[6].getHeight()), Scene.whiteFillPaint);
                canvas.drawBitmap(frame.pieces[8], SceneAdapter.scaleX(frame.centerX) + i / 2, SceneAdapter.scaleY(frame.centerY) + k / 2, Scene.whiteFillPaint);
                // The icon sits bottom-aligned at the left of the content. The text is shifted
                // right by half the icon width, so it centers in the space that remains: cx - i/2
                // + iconW + textW/2 = cx + iconW/2.
                canvas.drawBitmap(frame.icon, SceneAdapter.scaleX(frame.centerX) - i / 2, SceneAdapter.scaleY(frame.centerY) + k / 2 - frame.icon.getHeight(), Scene.whiteFillPaint);
                canvas.drawText(message, SceneAdapter.scaleX(frame.centerX) + frame.icon.getWidth() / 2, SceneAdapter.scaleY(frame.centerY) + k / 4, paint);
            }
        }   else if(GameGlobals.messageQueue.size() > 0){
            // A null entry leaves the pending message unchanged, but it is still removed below.
            NamedValue queued = (NamedValue) GameGlobals.messageQueue.get(0);
            if(queued != null){
                Scene.pendingMessage = queued.name;
                Scene.pendingMessageType = queued.value;
            }
            GameGlobals.messageQueue.remove(0);
        }
        
        // The exit button appears only in the final round. handleTouch hit-tests it under the same
        // condition.
        if(GameGlobals.isFinalRound)
        {
        	if(exitButtonPressed)
            {
        		canvas.drawBitmap(Assets.exitActive, SceneAdapter.scaleX(TableLayout.clockSize), SceneAdapter.scaleY(TableLayout.winY), Scene.whiteFillPaint);
            }
        	else
            {
        		canvas.drawBitmap(Assets.exitNormal, SceneAdapter.scaleX(TableLayout.clockSize), SceneAdapter.scaleY(TableLayout.winY), Scene.whiteFillPaint);
            }
        }
        // While Scene.countdown is positive, pendingParam 1 to 8 chooses one panel, drawn with
        // pendingByte. Any other value draws nothing.
        if(Scene.countdown > 0)
        {
            switch(Scene.pendingParam)
            {
            case 1:
            	topPanel.draw(canvas, Scene.pendingByte);
                break;

            case 2:
            	sidePanel.draw(canvas, Scene.pendingByte);
                break;
            case 3:
            	centerPanel.draw(canvas, Scene.pendingByte);
                break;
            case 4:
            	menuPanel.draw(canvas, Scene.pendingByte);
                break;
            case 5:
            	subPanel.draw(canvas, Scene.pendingByte);
                break;
            case 6:
            	tipPanel.draw(canvas, Scene.pendingByte);
                break;
            case 7:
            	chestPanel.draw(canvas, Scene.pendingByte);
                break;
            case 8:
            	bottomPanel.draw(canvas, Scene.pendingByte);
                break;
            }
        }
        // Handles queued events until the queue is empty, then returns from draw. This return is
        // the method's only exit, so any drawing added after the loop would never run.
        do{
            // Runs once for each event queued at this point and returns when the queue is empty.
            if(GameGlobals.syncEventQueue.size() <= 0)
                return;
            GameEvent e = (GameEvent) GameGlobals.syncEventQueue.get(0);
            if(e != null)
            {
                try
                {
                	switch(e.type)
                	{
                	// Starts the chest animation and sets chestActive, but only in match rooms.
                	case enChestTips:
                		if(isMatchRoom())
                		{
                			animation = RewardAnimations.createChest();
                			chestActive = true;
                		}
                		break;
                	// The reward animation includes the base when no chest animation was active.
                	case enChestDraw:
                		if(isMatchRoom())
                		{
                			if(chestActive)
                			{
                				animation = RewardAnimations.createRewardChest(e.value, e.extra, e.flag);
                			}
                			else
                			{
                				animation = RewardAnimations.createRewardChestWithBase(e.value, e.extra, e.flag);
                			}
                		}
                		break;
                	// Shows one of three timed messages chosen by getChestState. State 0 prefixes
                	// the table-tier label picked by tableRule.
                	case enTaskListRefresh:
                		int state = getChestState();
                		switch(state)
                		{
                		case 1:
                			Scene.showMessage("今天宝箱已领完，明天再来看看吧", 3);
                			break;
                		case 2:
                			Scene.showMessage("您的金币已经超过20万，不能领取宝箱", 3);
                			break;
                		default:
                			String s = "本场";
                			switch(GameGlobals.tableRule)
                			{
                			case 10001:
                				s = "初级场";
                				break;
                			case 10002:
                				s = "中级场";
                				break;
                			case 10003:
                				s = "高级场";
                				break;
                			}
                			
                			s = new StringBuilder(String.valueOf(s)).append("宝箱已领完，去别的场看看吧").toString();
                			Scene.showMessage(s, 3);
                			break;
                		}
                		break;
                	case enUserLeaveTable:
                		int seatNo = e.value;
                		// Finishes the activity only when flag is 0.
                		if(e.flag == 0)
                			activity.finish();
                		break;
                	}
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
                // The event is removed even when its handling threw, because the catch above only
                // prints the stack trace.
                GameGlobals.syncEventQueue.remove(0);
            }
        } while(true);
	}
	
	@Override
	public final boolean handleTouch(TouchEvent event) {
		// true only when one of the first three panels claims the touch. The HUD buttons below
		// never set it.
		boolean consumed = false;
		int px = (int) event.getX();
		int py = (int) event.getY();
		// The corner area is 50 scaled units square, tested on action 0 only.
		if(event.getAction() == 0
				&& px > 0 && px < SceneAdapter.scaleLength(50) && py > 0 && py < SceneAdapter.scaleLength(50))
		{
			// touching the top-left corner dumps the global state
			GameGlobals.dumpGlobalState();
		}
		
		// menu panel
		if(GameMenuPanel.onTouch(event.getAction(), px, py))
			consumed = true;
		else if(SoundMenuPanel.onTouch(event.getAction(), px, py))
			consumed = true;
		else if(GiftPanel.onTouch(event.getAction(), px, py))
			consumed = true;
		else
		{
			// player info panel
			PlayerInfoPanel.onTouch(event.getAction(), px, py);
			// money panel
			RedeemPanel.onTouch(event.getAction(), px, py);
			// A strict hit box sized by the normal bitmap, used for both press states. The release
			// (action 1) fires only if the press began inside, and any touch outside clears the
			// flag, so sliding off cancels the tap.
			if (px > SceneAdapter.scaleX(TableLayout.nameY)
					&& px < SceneAdapter.scaleX(TableLayout.nameY)
							+ Assets.topButtonNormal.getWidth()
					&& py > SceneAdapter.scaleY(TableLayout.nameX)
					&& py < SceneAdapter.scaleY(TableLayout.nameX)
							+ Assets.topButtonNormal.getHeight()
					&& GameGlobals.tempList.size() > 0) 
			{
				switch (event.getAction()) {
				case 0:
					topButtonPressed = true;
					break;
				case 1:
					if (topButtonPressed) {
						SoundPlayer.play(200);
						Message message = new Message();
						message.what = 1997;
						messageHandler.sendMessage(message);
					}
					topButtonPressed = false;
					break;
				default:
					break;
				}
			} 
			else
			{
				topButtonPressed = false;
			}
			
			if (px > SceneAdapter.scaleX(TableLayout.avatarSize)
					&& px < SceneAdapter.scaleX(TableLayout.avatarSize)
							+ Assets.bottomNormal.getWidth()
					&& py > SceneAdapter.scaleY(TableLayout.avatarGap)
					&& py < SceneAdapter.scaleY(TableLayout.avatarGap)
							+ Assets.bottomNormal.getHeight()
					&& GameGlobals.playerList.size() > 0) 
			{
				switch (event.getAction()) {
				case 0:
					bottomButtonPressed = true;
					break;
				case 1:
					if (bottomButtonPressed) {
						SoundPlayer.play(200);
						PlayerInfoPanel.showFromQueue(activity);
					}
					bottomButtonPressed = false;
					break;
				default:
					break;
				}
			} 
			else 
			{
				bottomButtonPressed = false;
			}
			
			// The same press-then-release pattern, opening RedeemPanel on release.
			if (px > SceneAdapter.scaleX(TableLayout.moneyX)
					&& px < SceneAdapter.scaleX(TableLayout.moneyX)
							+ Assets.moneyNormal.getWidth()
					&& py > SceneAdapter.scaleY(TableLayout.moneyY)
					&& py < SceneAdapter.scaleY(TableLayout.moneyY)
							+ Assets.moneyNormal.getHeight()
					&& GameGlobals.playerMap.size() > 0) 
			{
				switch (event.getAction()) {
				case 0:
					middleButtonPressed = true;
					break;
				case 1:
					if (middleButtonPressed) {
						SoundPlayer.play(200);
						RedeemPanel.open(activity);
					}
					middleButtonPressed = false;
					break;
				default:
					break;
				}
			} 
			else 
			{
				middleButtonPressed = false;
			}
			
			if(GameGlobals.isFinalRound)
            {
				// The hit box uses the normal exit bitmap. A release sets pendingExit to 0 and
				// then sends what 1998.
				if(px > SceneAdapter.scaleX(TableLayout.clockSize) && px < SceneAdapter.scaleX(TableLayout.clockSize) + Assets.exitNormal.getWidth() && py > SceneAdapter.scaleY(TableLayout.winY) && py < SceneAdapter.scaleY(TableLayout.winY) + Assets.exitNormal.getHeight())
                {
					switch (event.getAction()) {
					case 0:
						exitButtonPressed = true;
						break;
					case 1:
						if(exitButtonPressed)
						{
							SoundPlayer.play(200);
							ApplicationContext.pendingExit = 0;
                            Message message = new Message();
                            message.what = 1998;
                            messageHandler.sendMessage(message);
						}	
						exitButtonPressed = false;
						break;
					default:
						break;
					}
                }
				else
				{
					exitButtonPressed = false;
				}
            }
			// The chest and tip taps act on the press itself (action 0) and do not wait for a
			// release.
			if (event.getAction() == 0) {
				// The hit box is sized from highChestReady for every tier and state. It is ignored
				// while chestActive is true or outside match rooms.
				if (px > SceneAdapter.scaleX(TableLayout.tableWidth)
						&& py > SceneAdapter.scaleY(TableLayout.dieCount)
						&& px < (SceneAdapter.scaleX(TableLayout.tableWidth) + Assets.highChestReady
								.getWidth())
						&& py < SceneAdapter.scaleY(TableLayout.dieCount)
								+ Assets.highChestReady.getHeight()
						&& !chestActive && isMatchRoom()) 
				{
					SoundPlayer.play(200);
					// With lastTurnByte 0, a request is queued once currentRound reaches
					// continueRound, and before that what 1995 is sent. A value of 1 queues an
					// empty request and 2 shows a message. Any other value only plays the sound.
					switch (GameGlobals.lastTurnByte) 
					{
					case 0: 
						if (GameGlobals.currentRound >= GameGlobals.continueRound) 
						{
							ByteBuffer buffer = PacketCodec.buildRequest6_5(GameGlobals.tableRule);
							ApplicationContext.sendQueue.add(buffer);
						} 
						else 
						{
							Message message = new Message();
	                        message.what = 1995;
	                        messageHandler.sendMessage(message);
						}
						break;
					case 1:
						ByteBuffer buffer = PacketCodec.buildEmptyRequest4_11();
						ApplicationContext.sendQueue.add(buffer);
						break;
					case 2: 
						Scene.showMessage("您的金币已经超过20万，不能领取宝箱", 3);
						break;
					}
				}
				
				// While the chest is active, a press inside this rectangle queues the same request
				// as the ready chest.
				if(chestActive && px > SceneAdapter.scaleX(TableLayout.pinX) && px < SceneAdapter.scaleX(TableLayout.chatY) && py > SceneAdapter.scaleY(TableLayout.chatWidth) && py < SceneAdapter.scaleY(TableLayout.scoreY))
                {
                    ByteBuffer buffer = PacketCodec.buildRequest6_5(GameGlobals.tableRule);
					ApplicationContext.sendQueue.add(buffer);
                }
				// Scans the chairs for the first tip icon hit and stops there. hit is recomputed
				// for each chair, so a miss on a later chair cannot undo an earlier hit.
				int k = 0;
		        boolean hit = false;
		        do
		        {
		            if(k >= GameGlobals.chairList.size())
		                break;
		            ChairInfo chairInfo = (ChairInfo) GameGlobals.chairList.get(k);
		            if(chairInfo != null)
		            {
		                InfoLayout layout = null;
		                switch(chairInfo.position)
		                {
		                case Position_East:
		                    layout = TableLayout.upperRightInfo;
		                    break;
		                case Position_West:
		                    layout = TableLayout.upperLeftInfo;
		                    break;
		                case Position_North:
		                    layout = TableLayout.leftInfo;
		                	break;
		                }
		                if(chairInfo.m_bHasFengyou && layout != null)
		                {
		                    boolean inside;
		                    // The hit box is sized from tipFrames[0], whatever frame draw is
		                    // currently showing.
		                    if(px > SceneAdapter.scaleX(layout.posX) && px < SceneAdapter.scaleX(layout.posX) + Assets.tipFrames[0].getWidth() && py > SceneAdapter.scaleY(layout.posY) && py < SceneAdapter.scaleY(layout.posY) + Assets.tipFrames[0].getHeight())
		                        inside = true;
		                    else
		                        inside = false;
		                    hit = inside;
		                } else
		                {
		                    hit = false;
		                }
		                if(hit)
		                {
		                    SoundMenuPanel.startSlideIn();
		                    break;
		                }
		            }
		            k++;
		        } while(true);
			}
		}
		return consumed;
	}
	
	@Override
	public final void onTick() {
        int i;
        // For each trustee seat, the flower count is decremented until it drops below zero, and
        // the next tick clears trustee. For example, a count of 1 becomes 0 and then -1, and the
        // third tick clears the flag.
        for(i = 0; i < 4; i++)
        {
            if(GameGlobals.seatTrustee[i])
                if(GameGlobals.seatFlowerCounts[i] < 0)
                    GameGlobals.seatTrustee[i] = false;
                else
                    GameGlobals.seatFlowerCounts[i]--;
        }

        // These three counters work as remaining-tick timers and stop at zero.
        if(Scene.pendingMessageType > 0)
            Scene.pendingMessageType--;
        if(Scene.countdown > 0)
            Scene.countdown--;
        if(GameGlobals.turnTimeout > 0)
            GameGlobals.turnTimeout--;
	}

	/**
	 * Releases the panels and nulls the table slots that onEnter created.
	 */
	@Override public final void onExit() {
		// The panels are closed before the slots are nulled.
		PlayerInfoPanel.finishCurrent();
		GiftPanel.close();
		RedeemPanel.close(false);
		GameMenuPanel.recycle();
		SoundMenuPanel.recycle();
		TableLayout.leftSlot = null;
        TableLayout.topSlot = null;
        TableLayout.rightSlot = null;
        TableLayout.bottomSlot = null;
	}
	@Override
	public final void fastUpdate() {
		// Advances the static menu panels. Their animations are painted in update.
		GameMenuPanel.update();
		SoundMenuPanel.update();
	}

	@Override
	public final void slowUpdate() {
		boolean finished = false;
		frameCounter++;
		// seatCount moves every second frame. draw uses it modulo tipFrames.length as the tip
		// icon's frame, so the icon animates at half the update rate.
		if (frameCounter % 2 == 0) {
			GameGlobals.seatCount++;
			GameGlobals.isRefreshNeeded = true;
		}
		// Advances only while the animation is enabled, has items and has not passed maxDelay. A
		// looping animation wraps to 0. A non-looping one runs its listener once as frameCount
		// passes maxDelay and then stops advancing. For example, with maxDelay 3, frames 0 to 3
		// play, then 4 triggers the listener and stays.
		if (animation != null && animation.reverse && animation.items != null
				&& animation.frameCount <= animation.maxDelay) {
			animation.frameCount++;
			GameGlobals.isRefreshNeeded = true;
			if (animation.frameCount > animation.maxDelay) {
				if (animation.loop) {
					animation.frameCount = 0;
				} else {
					if (animation.listener != null) {
						animation.listener.run();
					}
				}
			}
		}
		// A looping animation keeps chestActive set. A non-looping one clears it once it has
		// played past maxDelay.
		if (chestActive) {
			if (animation.loop) {
				finished = false;
			} else {
				finished = animation.frameCount > animation.maxDelay;
			}
		}
		if (finished) 
		{
			chestActive = false;
		}
	}
	
	/**
	 * Always refuses to exit.
	 */
	@Override
	public final boolean canExit() {
		return false;
	}
	
	@Override
	public final void update(Canvas canvas) {
		GameMenuPanel.drawAnimation(canvas);
		SoundMenuPanel.drawAnimation(canvas);
		// The menu animations are drawn on every call, while the reward animation needs to exist
		// and have reverse set.
		if(animation == null || !animation.reverse)
            return;
        
		for (int i = 0; i < animation.items.size(); i++) 
		{
			AnimationTrack.AnimationItem item = (AnimationTrack.AnimationItem) animation.items.get(i);

			// An item is drawn only on the frame equal to its frameIndex, so the items act as
			// keyframes for single frames.
			if (item.frameIndex == animation.frameCount) {
				Paint paint = new Paint();
				paint.setAlpha(item.alpha);
				if (item.rotation != 0) 
				{
					// Rotates a copy of the bitmap around its center. The copy is recycled right
					// after it is drawn.
					Matrix transform = new Matrix();
					transform.setRotate(item.rotation,
							item.bitmap.getWidth() / 2.0f,
							item.bitmap.getHeight() / 2.0f);
					Bitmap background = Bitmap.createBitmap(item.bitmap,
							0, 0, item.bitmap.getWidth(),
							item.bitmap.getHeight(), transform,
							true);
					// A centered item is drawn around the scaled point (layoutWidth + offsetX, id
					// + offsetY) with its bitmap size times scale. Otherwise the scaled (offsetX,
					// offsetY) is its top-left corner.
					if (item.centered) 
					{
						canvas.drawBitmap(
								background,
								null,
								new RectF(
										SceneAdapter
												.scaleX(animation.layoutWidth
														+ item.offsetX)
												- background.getWidth()
												* item.scale / 2.0F,
										SceneAdapter
												.scaleY(animation.id
														+ item.offsetY)
												- background.getHeight()
												* item.scale / 2.0F,
										SceneAdapter
												.scaleX(animation.layoutWidth
														+ item.offsetX)
												+ background.getWidth()
												* item.scale / 2.0F,
										SceneAdapter
												.scaleY(animation.id
														+ item.offsetY)
												+ background.getHeight()
												* item.scale / 2.0F),
								paint);
					} else {
						canvas.drawBitmap(
								background,
								null,
								new RectF(
										SceneAdapter.scaleX(item.offsetX),
										SceneAdapter.scaleY(item.offsetY),
										SceneAdapter.scaleX(item.offsetX)
												+ background.getWidth()
												* item.scale,
										SceneAdapter.scaleY(item.offsetY)
												+ background.getHeight()
												* item.scale),
								paint);
					}
					// Frees the rotated copy built for this frame. The item's own bitmap is left
					// intact.
					background.recycle();
				} 
				else if (item.centered) 
				{
					canvas.drawBitmap(
							item.bitmap,
							null,
							new RectF(
									SceneAdapter.scaleX(animation.layoutWidth
											+ item.offsetX)
											- item.bitmap.getWidth()
											* item.scale / 2.0F,
									SceneAdapter.scaleY(animation.id
											+ item.offsetY)
											- item.bitmap.getHeight()
											* item.scale / 2.0F,
									SceneAdapter.scaleX(animation.layoutWidth
											+ item.offsetX)
											+ item.bitmap.getWidth()
											* item.scale / 2.0F,
									SceneAdapter.scaleY(animation.id
											+ item.offsetY)
											+ item.bitmap.getHeight()
											* item.scale / 2.0F),
							paint);
				} else {
					canvas.drawBitmap(item.bitmap, null, new RectF(
							SceneAdapter.scaleX(item.offsetX),
							SceneAdapter.scaleY(item.offsetY),
							SceneAdapter.scaleX(item.offsetX)
									+ item.bitmap.getWidth() * item.scale,
							SceneAdapter.scaleY(item.offsetY)
									+ item.bitmap.getHeight() * item.scale),
							paint);
				}
			}
		}
	}
}
