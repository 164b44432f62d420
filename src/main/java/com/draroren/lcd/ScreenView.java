/*
 * Blits an off-screen RGB_565 bitmap, sized to the game's width and height, onto this surface,
 * scaled into the display rectangle that mJlet supplies. While the loading animation runs, it
 * draws a loading bitmap or centred "Loading" text instead. Creating the surface calls
 * mJlet.startHMP(). startAnimation sets a flag and starts playAnimation, which every 1000 ms
 * cycles the text, calls flushScreen and posts itself again until the flag is cleared. Each flush
 * locks and posts the canvas inside a lock on the holder, and destroy recycles the screen bitmap
 * and sets resourcesDestroyed so that later flushes do nothing.
 */
package com.draroren.lcd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.draroren.jlet.Jlet;
import com.draroren.util.EzLog;

public class ScreenView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Highest frame index: playAnimation wraps from 3 back to 0, so the text cycles through four
	 * dot counts.
	 */
	public static final int MAX_ANIMATION_FRAME = 3;

	private SurfaceHolder mHolder = null;
	private Paint m_Paint = new Paint();
	private Jlet mJlet = null;
	private EzLog mLog = null;
	/**
	 * The game draws into this bitmap at game size, and flushScreen scales it into the display
	 * rectangle.
	 */
	private Bitmap screen = null;
	/**
	 * The animation branch of flushScreen draws only while this is non-null; destroy sets it to
	 * null.
	 */
	private String m_showLoading = null;
	private int m_animationFrame = 0;
	private boolean m_animationStarted = false;
	private boolean resourcesDestroyed = false;
	/**
	 * Counts the full black clears on the 320x480 model so that they stop after five flushes.
	 */
	private int m_nDrawRectCnt = 0;
	private Bitmap mLoadingBitmap = null;

	public ScreenView(Context context, Jlet jlet) {
		super(context);

		mHolder = getHolder();
		mJlet = jlet;
		screen = Bitmap.createBitmap(jlet.m_nGameWidth, jlet.m_nGameHeight, Bitmap.Config.RGB_565);
		this.mHolder.addCallback(this);
		m_showLoading = "Loading.";
		mLog = new EzLog();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Any exception is printed and swallowed, so the surface callback still returns
			// normally.
			mJlet.startHMP();
		}
		catch (Exception e) {
			System.out.println("[ScreenView] " + e.toString());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		try {
			if (mLoadingBitmap != null) {
				mLoadingBitmap.recycle();
			}
		}
		catch (Exception e) {
		}
		// Cleared even if recycle threw, so the animation branch then draws text instead of a
		// recycled bitmap.
		mLoadingBitmap = null;

	}

	/**
	 * surfaceDestroyed recycles the bitmap given here.
	 */
	public void setLoadingBitmap(Bitmap loadingBitmap) {
		mLoadingBitmap = loadingBitmap;
	}

	public Bitmap getScreen() {
		return this.screen;
	}

	/**
	 * The old bitmap is not recycled here; destroy recycles only the one current at that time.
	 */
	public void setScreen(Bitmap screen) {
		this.screen = screen;
	}

	public void flushScreen() {
		if (!resourcesDestroyed) {
			// Locking on the holder makes concurrent callers, such as the animation runnable, take
			// turns at locking and posting the canvas.
			synchronized (mHolder) {
				/* start ANIMATION */
				if (m_animationStarted) {
					Canvas c = null;
					try {
						// If lockCanvas returns null, the drawing throws, the catch logs it, and
						// finally skips the unlock.
						c = mHolder.lockCanvas(null);
						if (m_showLoading != null) {
							try {
								if (mLoadingBitmap != null) {
									// For example, a start of (0, 40) and a size of 320x400 give
									// Rect(0, 40, 320, 440), and the bitmap is stretched to fill
									// it.
									Rect rtDst = new Rect(mJlet.m_nDisplayStartX, mJlet.m_nDisplayStartY, mJlet.m_nDisplayStartX + mJlet.m_nDisplayWidth,
									        mJlet.m_nDisplayStartY + mJlet.m_nDisplayHeight);
									c.drawBitmap(mLoadingBitmap, null, rtDst, m_Paint);
								}
								else {
									c.drawColor(Color.BLACK);
									m_Paint.setColor(Color.WHITE);
									m_Paint.setTextSize(60);
									m_Paint.setTextAlign(Align.CENTER);
									FontMetrics fm = m_Paint.getFontMetrics();
									// Ascent is negative and descent positive, so for example
									// ascent -56 and descent 15 give a height of 41.
									float textHeight = Math.round(Math.abs(fm.ascent + fm.descent));
									// With startY 0 and height 480, the baseline lands at (480 -
									// 41) / 2 = 219.5; the width halving on the next line uses
									// integer division.
									float textYPosition = mJlet.m_nDisplayStartY + (mJlet.m_nDisplayHeight - textHeight) / 2;
									float textXPosition = mJlet.m_nDisplayStartX + mJlet.m_nDisplayWidth / 2;
									c.drawText(m_showLoading, textXPosition, textYPosition, m_Paint);
								}
							}
							catch (Exception e) {
								mLog.e("[ScreenView.java]", "[flushScreen][Exception][0001] " + e.toString());
							}
						}
					}
					catch (Exception e) {
						mLog.e("[ScreenView.java]", "[flushScreen][Exception][0002] " + e.toString());
					}
					finally {
						if (c != null) {
							mHolder.unlockCanvasAndPost(c);
						}
					}
				}
				/* END ANIMATION */

				/* START DRAW SCREEN */
				else {
					Canvas c = null;
					try {
						c = mHolder.lockCanvas(null);
						if (this.screen != null) {
							try {
								// Black rect is drawn at most 5 times.
								if (mJlet.IsModel_320_480() && m_nDrawRectCnt < 5) {
									// The clear covers the whole system size, not only the display
									// rectangle, so the area around the scaled image is painted
									// black.
									Rect rt = new Rect(0, 0, mJlet.m_nSystemWidth, mJlet.m_nSystemHeight);
									Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
									paint.setColor(Color.BLACK);
									c.drawRect(rt, paint);
									m_nDrawRectCnt++;
								}
								Rect rtDst = new Rect(mJlet.m_nDisplayStartX, mJlet.m_nDisplayStartY, mJlet.m_nDisplayStartX + mJlet.m_nDisplayWidth,
								        mJlet.m_nDisplayStartY + mJlet.m_nDisplayHeight);
								c.drawBitmap(screen, null, rtDst, m_Paint);
							}
							catch (Exception e) {
								mLog.e("[ScreenView.java]", "[flushScreen][Exception][0003] " + e.toString());
							}
						}
					}
					catch (Exception e) {
						mLog.e("[ScreenView.java]", "[flushScreen][Exception][0004] " + e.toString());
					}
					finally {
						if (c != null) {
							mHolder.unlockCanvasAndPost(c);
						}
					}
					/* END DRAW SCREEN */
				}
			}
		}
	}

	/**
	 * Each call posts one runnable only while the flag is set; the runnable posts again, so the
	 * chain ends at the first check after the flag is cleared.
	 */
	public void playAnimation() {
		if (m_animationStarted) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					// Frame 0 shows "Loading." and advances to 1; frame 3 shows four dots and
					// resets to 0.
					switch (m_animationFrame) {
					case 0:
						m_showLoading = "Loading.";
						break;
					case 1:
						m_showLoading = "Loading..";
						break;
					case 2:
						m_showLoading = "Loading...";
						break;
					case 3:
						m_showLoading = "Loading....";
						break;
					}
					if (m_animationFrame >= MAX_ANIMATION_FRAME) {
						m_animationFrame = 0;
					}
					else {
						m_animationFrame++;
					}
					// If stopAnimation ran during the wait, this flush draws the game screen, and
					// the following playAnimation posts nothing more.
					flushScreen();
					playAnimation();
				}
			}, 1000);
		}
	}

	public void startAnimation() {
		m_animationStarted = true;
		playAnimation();
	}

	/**
	 * A runnable already posted still fires once, but it draws the game screen and does not post
	 * again.
	 */
	public void stopAnimation() {
		m_animationStarted = false;
	}

	/**
	 * After this the loading animation stops, flushScreen is a no-op and getScreen returns null,
	 * because the bitmap has been recycled.
	 */
	public void destroy() {
		m_animationStarted = false;
		mJlet = null;
		m_Paint = null;
		screen.recycle();
		screen = null;
		mHolder = null;
		m_showLoading = null;
		// flushScreen checks this flag before anything else, so it never reaches the nulled holder
		// or mJlet.
		resourcesDestroyed = true;
	}
}
