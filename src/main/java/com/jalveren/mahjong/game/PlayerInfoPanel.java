/*
 * Shows a modal panel for the player at the head of GameGlobals.playerList and handles its two
 * buttons. showFromQueue copies the player's avatar, name, sign and score into static fields and
 * sets active; drawPanel and onTouch do nothing until then. Releasing OK, or touching outside the
 * panel, calls finishCurrent, which updates the local unread records, removes the queue head and
 * syncs. The second button first queues a request packet for the shown user. All state is static,
 * so only one panel exists at a time.
 */
package com.jalveren.mahjong.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.jalveren.mahjong.ApplicationContext;
import com.jalveren.backstage.PacketCodec;
import com.jalveren.yqdmj.global.GameGlobals;
import com.jalveren.yqdmj.image.ImageLoader;
import com.jalveren.yqdmj.model.PlayerInfo;
import com.jalveren.mahjong.util.GameDataUtil;
import com.jalveren.mahjong.util.LocalDataManager;

import java.nio.ByteBuffer;

public final class PlayerInfoPanel {
	/**
	 * Gates drawing and touch handling; showFromQueue sets it and finishCurrent clears it.
	 */
	static boolean active = false;
	static boolean okPressed = false;
	static boolean cancelPressed = false;
	/**
	 * Set when the shown user's id is a key in ApplicationContext.seatMap; the second button is
	 * then neither drawn nor clickable.
	 */
	static boolean hideSecondButton = false;
	static Bitmap avatar = null;
	static String playerName = null;
	static String levelText = null;
	static int score = 0;
	static int userId = 0;
	static Context context = null;

	/**
	 * Does nothing unless active. It frees GameBitmaps, marks the head player as read and drops it
	 * from the queue; it does not show the next entry.
	 */
	public static void finishCurrent() {
		if (active) {
			active = false;
			GameBitmaps.recycle();
			if (GameGlobals.playerList.size() > 0) {
				PlayerInfo playerInfo = (PlayerInfo) GameGlobals.playerList.get(0);

				ApplicationContext.getUtilInstance(ApplicationContext.userId);
				int count = LocalDataManager.countUnreadGiftPraise(3);
				ApplicationContext.getUtilInstance(ApplicationContext.userId);
				LocalDataManager.setUnreadByMode(count - 1, 2236417);
				ApplicationContext.getUtilInstance(ApplicationContext.userId);
				LocalDataManager.markGiftPraiseRead(playerInfo.getPlayerId(),
						playerInfo.getPlayerRegion(),
						playerInfo.getPlayerLevel());

				GameGlobals.playerList.remove(0);
				GameDataUtil.syncFromCA();
			}
		}
	}

	/**
	 * An empty queue or a null head leaves the panel inactive; both button flags are reset every
	 * time a player is shown.
	 */
	public static void showFromQueue(Context ctx) {
		if (GameGlobals.playerList.size() > 0) {
			PlayerInfo info = (PlayerInfo) GameGlobals.playerList.get(0);
			if (info != null) {
				GameBitmaps.load();
				Bitmap bitmap = ImageLoader.getInstance(ctx).getBitmap(
						info.getPlayerTitle());
				if (bitmap == null) {
					bitmap = GameBitmaps.defaultHead;
				}
				avatar = bitmap;
				playerName = info.getPlayerName();
				levelText = info.getPlayerSign();
				score = info.getPlayerScore();
				userId = info.getPlayerId();
				hideSecondButton = false;
				if (ApplicationContext.seatMap.containsKey(userId)) {
					hideSecondButton = true;
				}
				okPressed = false;
				cancelPressed = false;
				context = ctx;
				active = true;
				return;
			}
		}
		active = false;
	}

	public static void drawPanel(Canvas canvas) {
		if (!active)
			return;

		// Positions are design coordinates scaled by SceneAdapter and must match the hit boxes in
		// onTouch.
		canvas.drawBitmap(GameBitmaps.panelBg, SceneAdapter.scaleX(232),
				SceneAdapter.scaleY(104), Scene.whitePaint);
		canvas.drawBitmap(
				avatar,
				null,
				new RectF(SceneAdapter.scaleX(286), SceneAdapter.scaleY(158),
						SceneAdapter.scaleX(380), SceneAdapter.scaleY(252)),
				Scene.whitePaint);
		Paint namePaint = new Paint();
		namePaint.setStrokeWidth(6.0F);
		namePaint.setColor(Color.rgb(225, 216, 0));
		namePaint.setTextAlign(Paint.Align.LEFT);
		namePaint.setTextSize(SceneAdapter.scaleLength(30));
		// The baseline goes half the font's top-to-bottom height below the scaled y.
		float nameOffset = (namePaint.getFontMetrics().bottom - namePaint
				.getFontMetrics().top) / 2.0F;
		canvas.drawText(playerName, SceneAdapter.scaleX(405),
				nameOffset + SceneAdapter.scaleY(163), namePaint);
		Paint levelPaint = new Paint();
		levelPaint.setStrokeWidth(6.0F);
		levelPaint.setColor(Color.rgb(206, 255, 0));
		levelPaint.setTextAlign(Paint.Align.LEFT);
		levelPaint.setTextSize(SceneAdapter.scaleLength(25));
		float levelOffset = (levelPaint.getFontMetrics().bottom - levelPaint
				.getFontMetrics().top) / 2.0F;
		canvas.drawText(levelText, SceneAdapter.scaleX(467),
				levelOffset + SceneAdapter.scaleY(204), levelPaint);
		Paint scorePaint = new Paint();
		scorePaint.setStrokeWidth(6.0F);
		scorePaint.setColor(Color.rgb(206, 255, 0));
		scorePaint.setTextAlign(Paint.Align.LEFT);
		scorePaint.setTextSize(SceneAdapter.scaleLength(25));
		float scoreOffset = (scorePaint.getFontMetrics().bottom - scorePaint
				.getFontMetrics().top) / 2.0F;
		canvas.drawText("" + score, SceneAdapter.scaleX(504),
				scoreOffset + SceneAdapter.scaleY(234), scorePaint);
		if (okPressed) {
			canvas.drawBitmap(GameBitmaps.okPressed,
					SceneAdapter.scaleX(294), SceneAdapter.scaleY(279),
					Scene.whitePaint);
		} else {
			canvas.drawBitmap(GameBitmaps.okNormal, SceneAdapter.scaleX(294),
					SceneAdapter.scaleY(279), Scene.whitePaint);
		}
		if (!hideSecondButton) {
			if (cancelPressed) {
				canvas.drawBitmap(GameBitmaps.cancelPressed,
						SceneAdapter.scaleX(453), SceneAdapter.scaleY(279),
						Scene.whitePaint);
			} else {
				canvas.drawBitmap(GameBitmaps.cancelNormal,
						SceneAdapter.scaleX(453), SceneAdapter.scaleY(279),
						Scene.whitePaint);
			}
		}
	}

	public static void onTouch(int action, int x, int y) {
		if (!active)
			return;

		ByteBuffer buf;
		// Rechecking active matters: a release on OK calls finishCurrent, which clears it, so the
		// cancel test and the outside-close test are skipped for that same event.
		if (active)
			if ((x > SceneAdapter.scaleX(294))
					&& (x < SceneAdapter.scaleX(294)
							+ GameBitmaps.okPressed.getWidth())
					&& (y > SceneAdapter.scaleY(279))
					&& (y < SceneAdapter.scaleY(279)
							+ GameBitmaps.okPressed.getHeight())) {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					okPressed = true;
					break;
				case MotionEvent.ACTION_UP:
					// A release counts only if the press began on the button; sliding off clears
					// the flag in the else branch.
					if (okPressed) {
						finishCurrent();
					}
					okPressed = false;
				}
			} else {
				okPressed = false;
			}
		if ((active) && (!hideSecondButton)) {
			if ((x > SceneAdapter.scaleX(453))
					&& (x < SceneAdapter.scaleX(453)
							+ GameBitmaps.cancelPressed.getWidth())
					&& (y > SceneAdapter.scaleY(279))
					&& (y < SceneAdapter.scaleY(279)
							+ GameBitmaps.cancelPressed.getHeight())) {
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					cancelPressed = true;
					break;
				case MotionEvent.ACTION_UP:
					if (cancelPressed) {
						// The packet goes onto ApplicationContext.sendQueue, and the panel then
						// closes as it does with OK.
						buf = PacketCodec.buildPairRequestA(1, userId);
						ApplicationContext.sendQueue.add(buf);
						finishCurrent();
					}
					cancelPressed = false;
				}
			} else {
				cancelPressed = false;
			}
		}
		// 点击面板以外的区域时关闭面板
		if (!active
				|| (x > SceneAdapter.scaleX(232) && x < SceneAdapter.scaleX(232)
						+ GameBitmaps.panelBg.getWidth())
				&& (y > SceneAdapter.scaleY(104) && y < SceneAdapter.scaleY(104)
						+ GameBitmaps.panelBg.getHeight()))
			return;
		// Reached for any touch action outside the panel background, a press as well as a release;
		// if a button already closed the panel, the !active test returned first.
		finishCurrent();
	}
}
