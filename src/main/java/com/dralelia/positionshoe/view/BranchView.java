/*
 * Draws a vertical zigzag timeline of daily step records. Each record becomes a colored dot placed
 * at alternating ends of a centered band, and its time, a score message, a point icon and the
 * score are drawn at the outer edge on that dot's side. setSportDots stores the list, and onDraw
 * derives the row count from it, resizes the view's layout height to fit, then draws the band
 * segments, the dots with face icons chosen by step thresholds, and the text. init runs from each
 * constructor and must finish before drawing, because it loads the bitmaps, step thresholds, pixel
 * sizes and paints that onDraw and its helpers read.
 */
package com.dralelia.positionshoe.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dralelia.positionshoe.bean.SportDot;
import com.dralelia.positionshoe.util.TypedValueAssit;
import com.dralelia.shoe.R;

import java.util.List;

public class BranchView extends View {
	private static final String TAG = "BranchView";
	private List<SportDot> sportDots;
	private static final int TARGET_STEPS = 600;
	private static final int DOT_RADIUS_DP = 20;
	/**
	 * These pixel sizes are static, so every instance shares the values that init last computed
	 * from its context.
	 */
	private static int DOT_RADIUS_PX;
	private static final int MARGIN_TOP_DP = 40;
	private static int MARGIN_TOP_PX;
	private static final int MARGIN_BOTTOM_DP = 40;
	private static int MARGIN_BOTTOM_PX;

	private static final int DOTS_SPEARATION_DISTANCE_DP = 65;
	private static int DOTS_SPEARATION_DISTANCE_PX;
	private static final int ITEM_HEIGHT_DP = 65;
	private static int ITEM_HEIGHT_PX;
	private static final int SPACE = 1;

	private static final int TEXT_DP = 14;
	private static int TEXT_PX;

	private static final int TEXT_ALIGN_DP = 20;
	private static int TEXT_ALIGN_PX;// 文字到边缘的距离

	/**
	 * Size of the point icon, read in initBitmap and used to place the icon and the score text
	 * beside it.
	 */
	int BITMAP_WITH;
	int BITMAP_HEIGHT;
	Bitmap btmPoint;
	RectF dstRectF;

	Paint mBackgroundPaintBg;
	private RectF rectBg = null;

	Paint mRectFPaintBg;
	RectF backgroundRectF = null;

	Paint mCircularPaintBg;
	Paint mDotPaint;

	RectF dotRectF = null;
	RectF firstRectF = null;
	RectF secondRectF = null;

	int BACKGROUND_COLOR = Color.WHITE;
	int TEXT_COLOR = Color.parseColor("#a3a3a3");

	Paint mTextPaint;
	private static final int RANKS = 5;
	private int mViewWeight = 0;
	private int mViewHeight = 0;
	int DOT_SIZE;
	/**
	 * Face icons ordered from the lowest step stage to the highest; drawDot picks one by comparing
	 * the steps with STAGE_STEPS.
	 */
	private int[] EXPRESSIONS_ID = { R.drawable.expression_2,
			R.drawable.expression_1, R.drawable.expression_3,
			R.drawable.expression_4, R.drawable.expression_5 };
	private Bitmap[] EXPRESSION_BITMAPS = null;
	float DEFLATE_SCALE = 0.5f;
	Rect rect = new Rect();

	public BranchView(Context context) {
		super(context);
		init(context);
	}

	public BranchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BranchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Bitmaps and thresholds load first. Paints are created only while still null, so a repeated
	 * call keeps the existing paints and their settings.
	 */
	void init(Context context) {
		initBitmap();
		setStage();
		ITEM_HEIGHT_PX = TypedValueAssit.dip2px(context, ITEM_HEIGHT_DP);
		MARGIN_TOP_PX = TypedValueAssit.dip2px(context, MARGIN_TOP_DP);
		MARGIN_BOTTOM_PX = TypedValueAssit.dip2px(context, MARGIN_BOTTOM_DP);
		DOT_RADIUS_PX = TypedValueAssit.dip2px(context, DOT_RADIUS_DP);
		DOTS_SPEARATION_DISTANCE_PX = TypedValueAssit.dip2px(context,
				DOTS_SPEARATION_DISTANCE_DP);
		TEXT_PX = TypedValueAssit.dip2px(context, TEXT_DP);
		TEXT_ALIGN_PX = TypedValueAssit.dip2px(context, TEXT_ALIGN_DP);

		backgroundRectF = new RectF();
		dotRectF = new RectF();
		firstRectF = new RectF();
		secondRectF = new RectF();
		dstRectF = new RectF();

		if (mBackgroundPaintBg == null) {
			mBackgroundPaintBg = new Paint();
			mBackgroundPaintBg.setAntiAlias(true);// 设置抗锯齿
			mBackgroundPaintBg.setColor(BACKGROUND_COLOR);
			mBackgroundPaintBg.setStyle(Paint.Style.FILL);
			mBackgroundPaintBg.setStrokeWidth(1);
		}
		if (mRectFPaintBg == null) {
			mRectFPaintBg = new Paint();
			mRectFPaintBg.setAntiAlias(true);// 设置抗锯齿
			mRectFPaintBg.setStyle(Paint.Style.FILL);
			mRectFPaintBg.setStrokeWidth(1);
			mRectFPaintBg.setColor(Color.BLUE);
		}
		if (mCircularPaintBg == null) {
			mCircularPaintBg = new Paint();
			mCircularPaintBg.setAntiAlias(true);// 设置抗锯齿
			mCircularPaintBg.setStyle(Paint.Style.FILL);
			mCircularPaintBg.setStrokeWidth(1);
			mCircularPaintBg.setColor(BACKGROUND_COLOR);
		}
		if (mDotPaint == null) {
			mDotPaint = new Paint();
			mDotPaint.setAntiAlias(true);// 设置抗锯齿
			mDotPaint.setStyle(Paint.Style.FILL);
			mDotPaint.setStrokeWidth(1);
			mDotPaint.setColor(Color.BLACK);
		}
		if (mTextPaint == null) {
			mTextPaint = new Paint();
			mTextPaint.setColor(TEXT_COLOR);
			mTextPaint.setAntiAlias(true);
			mTextPaint.setTextSize(TEXT_PX);
		}
	}

	void initBitmap() {
		btmPoint = BitmapFactory.decodeResource(getContext().getResources(),
				R.drawable.step_point);
		EXPRESSION_BITMAPS = new Bitmap[EXPRESSIONS_ID.length];
		for (int i = 0; i < EXPRESSIONS_ID.length; i++) {
			Bitmap bmp = BitmapFactory.decodeResource(getContext()
					.getResources(), EXPRESSIONS_ID[i]);
			int bitWidth = bmp.getWidth();
			// The scale is the integer quotient of the source width by 40, so a 120 px wide image
			// is enlarged three times.
			float bili = bitWidth / 40;
			Matrix matrix = new Matrix();
			matrix.postScale(bili, bili);
			EXPRESSION_BITMAPS[i] = Bitmap.createBitmap(bmp, 0, 0,
					bmp.getWidth(), bmp.getHeight(), matrix, true);
		}
		BITMAP_WITH = btmPoint.getWidth();
		BITMAP_HEIGHT = btmPoint.getHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The width is captured here, after layout, and onDraw uses it to center the band; before
		// the first layout it is 0.
		mViewWeight = this.getWidth();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// DOT_SIZE counts rows: one per record plus an extra top row with no record. For example,
		// 3 records give 4 rows, and no records give 1 row.
		if (sportDots == null || sportDots.size() == 0) {
			DOT_SIZE = 1;
		} else {
			DOT_SIZE = sportDots.size() + 1;
		}

		// With 4 rows the height is both margins plus four item heights. A changed value goes into
		// the layout params, which requests a new layout; the next draw finds an equal height and
		// skips this step.
		int mViewHeightTmp = MARGIN_TOP_PX + MARGIN_BOTTOM_PX + ITEM_HEIGHT_PX
				* DOT_SIZE;
		if (mViewHeight != mViewHeightTmp) {
			ViewGroup.LayoutParams params = this.getLayoutParams();
			mViewHeight = mViewHeightTmp;
			params.height = mViewHeightTmp;
			this.setLayoutParams(params);
		}
		if (sportDots == null || sportDots.size() == 0) {
			// The single dot sits at the left end of the centered band, and the notice is drawn to
			// its right with its baseline at the dot's center.
			int left = (mViewWeight - DOTS_SPEARATION_DISTANCE_PX) / 2;
			int right = left + DOTS_SPEARATION_DISTANCE_PX;
			int top = MARGIN_TOP_PX;
			int bottom = top + ITEM_HEIGHT_PX;
			int index = 0;
			drawDot(canvas, left, top, index);
			canvas.drawText("无本日数据", left + DOT_RADIUS_PX + TEXT_ALIGN_PX,
					top, mTextPaint);
		} else {
			// The background is sized to the current rows and painted on every draw.
			if (rectBg == null) {
				rectBg = new RectF();
			}
			// Spans the full width, from the top margin down to the bottom margin.
			rectBg.set(0, MARGIN_TOP_PX, mViewWeight, mViewHeight
					- MARGIN_BOTTOM_PX);
			canvas.drawRect(rectBg, mBackgroundPaintBg);
			int index;
			// Rows run top to bottom while index counts down. With 3 records, rows 0 to 3 map to
			// index 3, 2, 1, 0, so the top row's index equals the list size and has no record.
			for (int i = 0; i < DOT_SIZE; i++) {
				int left = (mViewWeight - DOTS_SPEARATION_DISTANCE_PX) / 2;
				int right = left + DOTS_SPEARATION_DISTANCE_PX;
				int top = MARGIN_TOP_PX + (ITEM_HEIGHT_PX) * i;
				int bottom = top + ITEM_HEIGHT_PX;
				index = DOT_SIZE - 1 - i;

				// The last row holds the bottom dot, so no band segment is drawn below it.
				if (i != DOT_SIZE - 1) {
					// 画矩形
					drawRect(canvas, left, right, top, bottom, i);
					// Circles in the background color cover two opposite corners of the row's
					// colored rectangle. What remains is a curved strip running from this row's
					// dot to the next row's dot at the other end.
					int lineLength = ITEM_HEIGHT_PX - DOT_RADIUS_PX - SPACE;
					// For an even index the dot is at left-top, so the right-top and left-bottom
					// corners are covered, and the strip ends at the right end of the next row,
					// where the odd-index dot sits.
					if (index % 2 == 0) {
						// draw right top circle
						drawCircular(canvas, right, top, lineLength);
						// draw left bottom circle
						drawCircular(canvas, left, bottom, lineLength);
					} else {
						// draw left top circle
						drawCircular(canvas, left, top, lineLength);
						// draw right bottom circle
						drawCircular(canvas, right, bottom, lineLength);
					}

				}
				mDotPaint.setColor(ColorSelectUtil.getDotColor(i, DOT_SIZE));
				// Even-index records put their dot at the left end and their text left-aligned at
				// the view's left edge; odd ones mirror this on the right.
				if (index % 2 == 0) {
					// 画步伐表情
					drawDot(canvas, left, top, i);
					// Skips the text for the top row, whose index equals the list size.
					if (index >= sportDots.size()) {
						continue;
					}// 没有本日数据

					mTextPaint.setTextAlign(Paint.Align.LEFT);
					String strTime = sportDots.get(index).getTime();
					String strSorce = sportDots.get(index).getScore();
					int sorce = 0;
					// The score string must be a decimal integer, or parseInt throws and drawing
					// stops.
					sorce = Integer.parseInt(strSorce);
					canvas.drawText(strTime, TEXT_ALIGN_PX, top, mTextPaint);

					int dstLeft = TEXT_ALIGN_PX;

					int dstTop = top + TEXT_PX / 2;
					// The message depends on the score: 0, 1 to 200, 201 to 400, and everything
					// else, including negatives and values above 400, gets the last message.
					if (sorce == 0)
						canvas.drawText("怎么没穿鞋勒？", dstLeft,
								(int) (top + 1.3 * TEXT_PX), mTextPaint);
					else if (sorce > 0 && sorce <= 200)
						canvas.drawText("还需多运动哦", dstLeft,
								(int) (top + 1.3 * TEXT_PX), mTextPaint);
					else if (sorce > 200 && sorce <= 400)
						canvas.drawText("继续保持哦！", dstLeft,
								(int) (top + 1.3 * TEXT_PX), mTextPaint);
					else
						canvas.drawText("休息下会更棒哦！", dstLeft,
								(int) (top + 1.3 * TEXT_PX), mTextPaint);

					// The point icon's bottom sits 2.5 text sizes below the row top. The score
					// shares that baseline and starts a third of a text size to the right of the
					// icon.
					dstTop = (int) (top + 2.5 * TEXT_PX);
					dstRectF.set(dstLeft, dstTop - btmPoint.getHeight(),
							BITMAP_WITH + dstLeft, dstTop);
					canvas.drawBitmap(btmPoint, null, dstRectF, null);

					canvas.drawText(strSorce, BITMAP_WITH + dstLeft + TEXT_PX
							/ 3, dstTop, mTextPaint);

				} else {
					// 画步伐表情
					drawDot(canvas, right, top, i);

					if (index >= sportDots.size()) {
						continue;
					}
					if (i == 0) {
						continue;
					}// 没有本日数据

					// 步伐表情旁边的文字
					String strTime = sportDots.get(index).getTime();
					String strSorce = sportDots.get(index).getScore();
					int sorce = Integer.parseInt(strSorce);

					int dstLeft = 0;
					mTextPaint.getFontSpacing();
					int dstTop = 0;

					// The time is right-aligned at the right margin. dstLeft is then set to where
					// that time text starts, so the message, icon and score below it begin under
					// the time.
					mTextPaint.setTextAlign(Paint.Align.RIGHT);
					canvas.drawText(strTime, mViewWeight - TEXT_ALIGN_PX, top,
							mTextPaint);
					dstLeft = (mViewWeight - TEXT_ALIGN_PX)- getTextPX(strTime);
					dstTop = top + TEXT_PX / 2;

					mTextPaint.setTextAlign(Paint.Align.LEFT);

					if (sorce == 0)
						canvas.drawText("怎么没穿鞋勒？", dstLeft,
								(int) (top + 1.3 * TEXT_PX), mTextPaint);
					else if (sorce > 0 && sorce <= 200)
						canvas.drawText("还需多运动哦", dstLeft,
								(int) (top + 1.3 * TEXT_PX), mTextPaint);
					else if (sorce > 200 && sorce <= 400)
						canvas.drawText("继续保持哦！", dstLeft,
								(int) (top + 1.3 * TEXT_PX), mTextPaint);
					else
						canvas.drawText("休息下会更棒哦！", dstLeft,
								(int) (top + 1.3 * TEXT_PX), mTextPaint);

					mTextPaint.setTextAlign(Paint.Align.RIGHT);
					// The icon's top lands 1.8 text sizes below the row top (half a text size plus
					// 1.3), and the score's baseline sits 2.6 text sizes below the row top, beside
					// the icon.
					dstTop = (int) (dstTop + 1.3 * TEXT_PX);
					dstRectF.set(dstLeft, dstTop, BITMAP_WITH + dstLeft,
							BITMAP_HEIGHT + dstTop);
					canvas.drawBitmap(btmPoint, null, dstRectF, null);

					mTextPaint.setTextAlign(Paint.Align.LEFT);
					canvas.drawText(strSorce, BITMAP_WITH + dstLeft + TEXT_PX
							/ 3, (int) (top + 2.6 * TEXT_PX), mTextPaint);
				}
			}
		}
	}

	/**
	 * Measures the tight bounding width of s with the text paint's current size, writing into the
	 * shared rect.
	 */
	int getTextPX(String s) {
		mTextPaint.getTextBounds(s, 0, s.length(), rect);
		return rect.width();
	}

	/**
	 * Fills a solid disk of radius lineLength centered on (x, y) in the background color, using a
	 * 360-degree sweep through the center.
	 */
	public void drawCircular(Canvas canvas, int x, int y, int lineLength) {
		firstRectF.set(x - lineLength, y - lineLength, x + lineLength, y
				+ lineLength);
		canvas.drawArc(firstRectF, 0.0f, 360.0f, true, mCircularPaintBg);
	}

	public void drawRect(Canvas canvas, int left, int right, int top,
			int bottom, int index) {
		// The color shifts one palette step per row and repeats every six rows.
		backgroundRectF.set(left, top, right, bottom);
		mRectFPaintBg.setColor(ColorSelectUtil.getLineColor(index, DOT_SIZE));
		canvas.drawRect(backgroundRectF, mRectFPaintBg);
	}

	/**
	 * Draws a filled circle of DOT_RADIUS_PX around (x, y), then a face icon inside it. index is
	 * the row number; row 0 gets no icon, so the empty-list case never reads sportDots.
	 */
	public void drawDot(Canvas canvas, int x, int y, int index) {
		mDotPaint.setColor(ColorSelectUtil.getDotColor(index, DOT_SIZE));
		dotRectF.set(x - DOT_RADIUS_PX, y - DOT_RADIUS_PX, DOT_RADIUS_PX + x,
				DOT_RADIUS_PX + y);
		canvas.drawArc(dotRectF, 0.0f, 360.0f, true, mDotPaint);
		// The icon box is the dot's square shrunk on each side by half the first face bitmap's
		// width, and drawBitmap scales the icon into that box.
		radius = EXPRESSION_BITMAPS[0].getWidth() / 2;
		dotRectF.set(x - DOT_RADIUS_PX + radius, y - DOT_RADIUS_PX + radius,
				DOT_RADIUS_PX + x - radius, DOT_RADIUS_PX + y - radius);
		if (index != 0) {
			// Row i reads the record at list size minus i, the same record whose text that row
			// shows. For example, with 3 records row 1 reads record 2 and the bottom row 3 reads
			// record 0.
			int step = sportDots.get(sportDots.size() - index).getSteps();
			Log.e("stepdebug", "branchstep=" + step);
			// The thresholds are 0, 240, 360, 480 and 600. Zero steps picks the first face, 1 to
			// 239 the second, 240 to 359 the third, 360 to 599 the fourth, and 600 or more the
			// last; a negative count draws no icon.
			if (step == STAGE_STEPS[0]) {
				canvas.drawBitmap(EXPRESSION_BITMAPS[0], null, dotRectF,
						mDotPaint);
			} else if (step > STAGE_STEPS[0] && step < STAGE_STEPS[1]) {
				canvas.drawBitmap(EXPRESSION_BITMAPS[1], null, dotRectF,
						mDotPaint);
			} else if (step >= STAGE_STEPS[1] && step < STAGE_STEPS[2]) {
				canvas.drawBitmap(EXPRESSION_BITMAPS[2], null, dotRectF,
						mDotPaint);
			} else if (step >= STAGE_STEPS[2] && step < STAGE_STEPS[4]) {
				canvas.drawBitmap(EXPRESSION_BITMAPS[3], null, dotRectF,
						mDotPaint);
			} else if (step >= STAGE_STEPS[4]) {
				canvas.drawBitmap(EXPRESSION_BITMAPS[4], null, dotRectF,
						mDotPaint);
			}
		}

	}

	int STAGE_STEPS[];

	String markedwords[] = { "怎么没穿鞋勒？", "还需多运动哦！", "继续保持哦！", "休息下会更棒哦！" };
	float[] stage = { 0.0f, 0.4f, 0.6f, 0.8f, 1.0f };
	int radius = 0;

	/**
	 * Converts each stage fraction into a step count out of TARGET_STEPS, so 600 yields 0, 240,
	 * 360, 480 and 600.
	 */
	void setStage() {
		float[] stage = { 0.0f, 0.4f, 0.6f, 0.8f, 1.0f };
		STAGE_STEPS = new int[stage.length];
		for (int i = 0; i < stage.length; i++) {
			STAGE_STEPS[i] = (int) (TARGET_STEPS * stage[i]);
		}
	}

	/**
	 * Only stores the list; onDraw reads it, and the list's index 0 ends up in the bottom row.
	 */
	public void setSportDots(List<SportDot> sportDots) {
		this.sportDots = sportDots;
	}
}
