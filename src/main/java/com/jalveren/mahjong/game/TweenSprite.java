/*
 * Moves and resizes a bitmap from a start rectangle to a target rectangle over durationNs, timed
 * from the first update after a start call. Each frame, the caller runs update to interpolate and
 * set the refresh flag, then draw or drawScaled to paint. Either draw method sets finished once
 * every value equals its target, which stops further updates. With a hold time, drawing stops
 * holdMs after the move ends, and the first such check queues one enOutCardDone event.
 */
package com.jalveren.mahjong.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.jalveren.yqdmj.global.GameGlobals;

// 2d对象补间渐变
public final class TweenSprite {
	private Bitmap image;
	private float startX;
	private float startY;
	private float currentX;
	private float currentY;
	private float targetX;
	private float targetY;
	private float startWidth;
	private float startHeight;
	private float width;
	private float height;
	private float targetWidth;
	private float targetHeight;
	private int holdMs;
	private boolean active;
	private boolean finished;
	private boolean eventSent;
	private long startTime;
	private long durationNs;
	private long finishTime;

	private boolean eased;

	public TweenSprite(Bitmap image) {
		super();
		this.image = null;
		this.startX = 0.0f;
		this.startY = 0.0f;
		this.currentX = 0.0f;
		this.currentY = 0.0f;
		this.targetX = 0.0f;
		this.targetY = 0.0f;
		this.startWidth = 0.0f;
		this.startHeight = 0.0f;
		this.width = 0.0f;
		this.height = 0.0f;
		this.targetWidth = 0.0f;
		this.targetHeight = 0.0f;
		this.holdMs = 0;
		this.active = false;
		this.finished = false;
		this.eventSent = false;
		this.startTime = 0L;
		// 300,000,000 ns is 300 ms.
		this.durationNs = 300000000L;
		this.finishTime = 0L;
		this.eased = false;

		this.image = image;
		this.active = false;
		this.finished = false;
		this.eventSent = false;
	}

	/**
	 * Leaves durationNs and eased as they were, so after an eased run, later linear runs keep that
	 * duration and easing. Resets holdMs and startTime, so the clock starts at the next update.
	 */
	public final void startLinear(float variableX, float variableY, float posX,
			float posY, float width1, float height1, float width2, float height2) {
		this.startX = variableX;
		this.startY = variableY;
		this.currentX = variableX;
		this.currentY = variableY;
		this.targetX = posX;
		this.targetY = posY;
		this.startWidth = width1;
		this.startHeight = height1;
		this.width = width1;
		this.height = height1;
		this.targetWidth = width2;
		this.targetHeight = height2;
		this.active = true;
		this.finished = false;
		this.startTime = 0L;
		this.holdMs = 0;
		this.finishTime = 0L;
		this.eventSent = false;
	}

	/**
	 * Must come after a start call, because starting clears holdMs.
	 */
	public final void setHoldTime(int holdMs) {
		this.holdMs = holdMs;
	}

	public final void startEased(float variableX, float variableY, float posX,
			float posY, float width1, float height1, float width2, float height2) {
		this.startLinear(variableX, variableY, posX, posY, width1, height1,
				width2, height2);
		this.durationNs = 300000000L;
		this.eased = true;
		if (this.eased) {
			// boardWidth is taken as milliseconds: 400 gives 400,000,000 ns, or 0.4 s.
			this.durationNs = TableLayout.boardWidth * 1000 * 1000;
			// Only the start size is read as a percentage of tileWidth: tileWidth 60 and width1 50
			// give 30. The target sizes are used as given.
			this.startWidth = TableLayout.tileWidth * this.startWidth / 100.0f;
			this.startHeight = TableLayout.tileWidth * this.startHeight
					/ 100.0f;
			this.width = this.startWidth;
			this.height = this.startHeight;
		}

	}

	public final void startEasedWithHold(float variableX, float variableY, float posX,
			float posY, float width1, float height1, float width2,
			float height2, int holdMs) {
		this.startEased(variableX, variableY, posX, posY, width1, height1,
				width2, height2);

		// Set after startEased, because the startLinear call inside it clears holdMs.
		this.holdMs = holdMs;
	}

	public final void startLinearStill(float variableX, float variableY,
			float posX, float posY, float width, float height) {
		this.startLinear(variableX, variableY, posX, posY, width, height, width, height);
	}

	public final boolean isFinished() {
		return this.finished;
	}

	/**
	 * Stops both updating and drawing; finished is not set.
	 */
	public final void stop() {
		this.active = false;
	}

	public final void update() {
		if (this.active && !this.finished) {
			GameGlobals.isRefreshNeeded = true;

			long timeNow = System.nanoTime();

			if (this.startTime == 0L) {
				this.startTime = timeNow;
			}

			// Past the duration, every value snaps exactly to its target, which lets the equality
			// test in the draw methods succeed; finishTime takes the time of this update.
			if (timeNow > this.startTime + this.durationNs) {
				this.width = this.targetWidth;
				this.height = this.targetHeight;
				this.currentX = this.targetX;
				this.currentY = this.targetY;
				this.finishTime = timeNow;
			} else {
				if (timeNow >= this.startTime) {
					// The fraction of the duration elapsed, from 0 to 1.
					float tension = (timeNow - this.startTime)
							/ (float) this.durationNs;
					if (this.eased) {
						// Size follows tension raised to TableLayout.dealerSeat, and the centre
						// follows tension raised to 1 / TableLayout.playerCount. With 2 and 4 at
						// tension 0.5, size has covered 25% of its change and the centre about
						// 84%. The int casts drop fractions of each change.
						this.width = ((int) ((this.targetWidth - this.startWidth) * Math
								.pow(tension, TableLayout.dealerSeat)))
								+ this.startWidth;
						this.height = ((int) ((this.targetHeight - this.startHeight) * Math
								.pow(tension, TableLayout.dealerSeat)))
								+ this.startHeight;
						// Interpolating the centre rather than the corner keeps the growing bitmap
						// centred on its path.
						float startCenterX = this.startX + this.startWidth / 2.0F;
						float startCenterY = this.startY + this.startHeight / 2.0F;
						float translateX = startCenterX + (int) ((this.targetX
								+ this.targetWidth / 2.0F - startCenterX) * Math.pow(
								tension, 1.0F / TableLayout.playerCount));
						float translateY = (int) ((this.targetY
								+ this.targetHeight / 2.0F - startCenterY) * Math.pow(
								tension, 1.0F / TableLayout.playerCount)) + startCenterY;
						this.currentX = translateX - this.width / 2.0F;
						this.currentY = translateY - this.height / 2.0F;
					} else {
						// In the linear run, the int casts make each value move in whole units.
						this.width = ((int) ((this.targetWidth - this.startWidth) * tension))
								+ this.startWidth;
						this.height = ((int) ((this.targetHeight - this.startHeight) * tension))
								+ this.startHeight;
						this.currentX = ((int) ((this.targetX - this.startX) * tension))
								+ this.startX;
						this.currentY = ((int) (tension * (this.targetY - this.startY)))
								+ this.startY;
					}
				}
			}
		}
	}

	// true once the hold time after the move has passed; sends the out-card event once
	private boolean isHolding() {
		// Returns true only when holdMs is above 0 and more than holdMs ms have passed since
		// finishTime; a zero hold never hides the sprite.
		boolean hidden = true;
		long timeNow = System.nanoTime();
		if (this.holdMs > 0) {
			if (this.finishTime > 0L && timeNow > this.finishTime
					+ this.holdMs * 1000 * 1000) {
				if (!this.eventSent) {
					GameEvent event = new GameEvent(TableEvent.enOutCardDone);
					GameGlobals.syncMessageQueue.add(event);
					// Also sets GameGlobals.isSoundOn.
					GameGlobals.isSoundOn = true;
				}

				// Once set, the flag keeps the event to one per start.
				this.eventSent = true;
			} else {
				hidden = false;
			}
		} else {
			hidden = false;
		}

		return hidden;
	}

	public final void draw(Canvas canvas, Paint paint) {
		// If the start rectangle already equals the target, finished is set on the first draw
		// before update runs. finishTime then stays 0, so the hold never elapses.
		if (this.width == this.targetWidth && this.height == this.targetHeight
				&& this.currentX == this.targetX
				&& this.currentY == this.targetY) {
			this.finished = true;
		}

		System.nanoTime();
		if (this.active && this.image != null && !this.isHolding()) {
			// Drawn at the bitmap's own size; width and height are ignored here.
			canvas.drawBitmap(this.image, this.currentX, this.currentY, paint);
		}

	}

	public final void drawScaled(Canvas canvas, Paint paint) {
		if (this.width == this.targetWidth && this.height == this.targetHeight
				&& this.currentX == this.targetX
				&& this.currentY == this.targetY) {
			this.finished = true;
		}

		System.nanoTime();
		if (this.active && this.image != null && !this.isHolding()) {
			// rectSource is the destination: the whole bitmap is stretched to the current width
			// and height.
			RectF rectSource = new RectF(this.currentX, this.currentY,
					this.currentX + this.width, (this.currentY + this.height));
			canvas.drawBitmap(this.image, null, rectSource, paint);

		}
	}
}
