/*
 * Draws a filled line chart over a dashed grid, with one column per day, one dot per data value,
 * y-axis labels at quarters of the largest value and number labels along the bottom. The
 * constructor builds the paints and the default labels. setBottomTextList sizes the column width
 * and side margin from the label widths and rebuilds the x positions. setDataList resets the day
 * count and labels, then recomputes the top margin, the row positions and the dot targets.
 * onMeasure stores the view height and repeats that layout pass, because the row positions depend
 * on it. Dots then glide toward their targets through a runnable that reposts itself every 25 ms,
 * and onDraw paints the grid first and the filled shape through the dots on top.
 */
package com.dralelia.positionshoe.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dralelia.shoe.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MonthLineView extends View {
			/* ------------------------------- [基本的外貌] ------------------------------------- */

			private final int bottomTriangleHeight = 12; // 点下方的三角形的高度
			/**
			 * Only ever raised, never lowered: setBottomTextList sets it to the tallest label
			 * bound seen, and it is subtracted from mViewHeight wherever the x-axis height is
			 * computed.
			 */
			private int bottomTextHeight = 0; // 最下方的文字的高度;为了适应宽高而设置为非final

			/**
			 * Gap between the view top and the top grid line; refreshTopLineLength overwrites it
			 * on every layout pass, so this starting value matters only before the first pass.
			 */
			private int topLineLength = MyUtils.dip2px(getContext(), 12); // 顶端露出的线条
			/**
			 * Left margin before the first column. The division runs first and truncates: if
			 * dip2px returned 141, then 141 / 3 * 2 gives 94. setBottomTextList may widen it to
			 * half the widest label.
			 */
			private int sideLineLength = (MyUtils.dip2px(getContext(), 70)
					/ 3 * 2);
			/**
			 * Horizontal distance between adjacent columns; setBottomTextList can widen it to fit
			 * a label, and nothing shrinks it.
			 */
			private int backgroundGridWidth = MyUtils.dip2px(getContext(), 20); // 背景中每个格子的宽度
			private final int popupTopPadding = MyUtils.dip2px(getContext(), 2); // popup内的文字框上方内边距
			private final int popupBottomMargin = MyUtils.dip2px(getContext(), 5); // popup距离点的底部间距
			private final int bottomTextTopMargin = MyUtils.sp2px(getContext(),
					20); // 最下方的文字距离点的距离
			private final int bottomLineLength = MyUtils.sp2px(getContext(), 0); // 底部露出一部分边框线条
			private final int DOT_INNER_CIR_RADIUS = MyUtils.dip2px(
					getContext(), 2); // 内部白色圆的半径
			private final int DOT_OUTER_CIR_RADIUS = MyUtils.dip2px(
					getContext(), 5); // 外部颜色圆的半径
			private final int MIN_TOP_LINE_LENGTH = MyUtils.dip2px(
					getContext(), 12); // 顶部最小的距离
			/**
			 * Floor for the number of rows, so a chart of small values still has at least four
			 * bands; getYText uses the same floor for its top label.
			 */
			private final int MIN_VERTICAL_GRID_NUM = 4;
			/**
			 * Keeps at least one column gap, so the x list holds at least two positions even with
			 * zero or one label.
			 */
			private final int MIN_HORIZONTAL_GRID_NUM = 1; // 背景方格的最小数量

			/**
			 * Set only in onMeasure; until the first measure it is 0, so row positions computed
			 * before then are recomputed there.
			 */
			private int mViewHeight;

			/* -------------------------------- [画笔对象] -------------------------------------- */
			Paint axiPaint; // 坐标轴实线画笔对象
			Paint axiTextPaint; // 坐标轴文字画笔对象
			Paint linePaint; // 线的画笔对象
			Paint popupTextPaint; // 弹出框文字画笔对象,此画笔对象可以设置文字大小,颜色等属性
			Paint bottomTextPaint; // 底部文字画笔对象,此画笔对象可以设置文字大小,颜色等属性
			Paint dotPaint; // 背景虚线画笔对象

			/* --------------------------------[与数据及其处理相关的对象] ---------------------------------- */

			private int dayNum = 30; // dataList的上限

			/**
			 * Each value is also a row count from the x-axis: refreshDrawDotList places value v on
			 * row verticalGridNum - v.
			 */
			private ArrayList<Integer> dataList; // 线上的点的数据

			/**
			 * Must hold at least as many entries as dataList, or setDataList throws; entry 0 is
			 * never drawn.
			 */
			private ArrayList<String> bottomTextList; // 底部文字内容
			// 底部文字中最大的期望高度
			private int bottomTextDescent;

			/**
			 * Column positions, one more than getHorizontalGridNum; rebuilt by setBottomTextList
			 * so they follow any change of column width or side margin.
			 */
			private ArrayList<Integer> xCoordinateList;
			// 依次列出所有x坐标的列表

			private ArrayList<Integer> yCoordinateList;
			// 依次列出所有y坐标的列表
			private ArrayList<Dot> drawDotList = new ArrayList<Dot>();
			// 在上面列表的基础上按照数据高低生成的所有需要绘制在线上的数组, 绘直线

			/* ------------------------------- [其它] ------------------------------------- */
			private boolean autoSetDataOfGird = true;
			// 是否自动设置表格中的数据, 即表格中的数据动态变化
			private boolean autoSetGridWidth = true;
			// 是否自动设置表格的宽度, 根据所设置的底部文字长度动态调整
			public boolean showPopup = true;
			// 是否显示数据提示框
			private Dot selectedDot;
			// 被手指触摸选中的数据点

			/*---------------------------------[画出对话框之类的东东]----------------------------------------*/
			public static final int SHOW_POPUPS_All = 1;
			public static final int SHOW_POPUPS_MAXMIN_ONLY = 2;
			public static final int SHOW_POPUPS_NONE = 3;
			private int showPopupType = SHOW_POPUPS_MAXMIN_ONLY;

			private String[] colorArray = new String[] { "#e74c3c", "#2980b9",
					"#1abc9c" };
			private int[] popupColorArray = new int[] { R.drawable.popup_red,
					R.drawable.popup_blue, R.drawable.popup_green };

			public void setShowPopup(int showPopupType) {
				this.showPopupType = showPopupType;
			}

			/* -------------------------------- [动画相关的东东] -------------------------------------- */
			private Runnable animator = new Runnable() {
				@Override
				public void run() {
					boolean needNewFrame = false;
					for (Dot dot : drawDotList) {
						dot.update();
						if (dot.isAtRest() == false) // 任何一个Dot没有达到指定坐标,这个flag为true
															// 继续循环
							needNewFrame = true;
					}
					if (needNewFrame)
						postDelayed(this, 25);
					invalidate();
				}
			};

			public MonthLineView(Context context, AttributeSet attrs) {
				super(context, attrs);
				initPaint();
				initText();
			}

			public MonthLineView(Context context) {
				this(context, null);

				initPaint();
				initText();

			}

			/**
			 * Measures every label with bottomTextPaint to track the tallest height, the widest
			 * width and the deepest reach below the baseline. All three feed the vertical layout,
			 * and the width also feeds the horizontal layout when autoSetGridWidth is on.
			 */
			public void setBottomTextList(ArrayList<String> bottomTextList) {
				this.bottomTextList = bottomTextList;
				// 对文字长度进行动态适配
				Rect r = new Rect(); // 这里又用了一次getTextBounds方法来获取最下方文字高度
				String longestStr = "";
				int longestWidth = 0;
				bottomTextDescent = 0; // 这个变量用以统计底部文字算上baseline的理论高度
				for (String str : bottomTextList) {
					bottomTextPaint.getTextBounds(str, 0, str.length(), r);
					if (bottomTextHeight < r.height())
						bottomTextHeight = r.height();
					if (autoSetGridWidth && (longestWidth < r.width())) { // 查询最长的底部文字
						longestWidth = r.width();
						longestStr = str;
					}

					// r.bottom is how far the glyphs reach below the baseline; keeping the largest
					// keeps descenders clear of the view bottom.
					if (bottomTextDescent < Math.abs(r.bottom))
						bottomTextDescent = Math.abs(r.bottom);
				}
				if (autoSetGridWidth) { // 根据情况自动设置线条的x轴
					// Widens the columns to the widest label plus the width of its first
					// character: a 50 px label starting with a 12 px glyph turns a 40 px column
					// into 62 px.
					if (backgroundGridWidth < longestWidth) {
						backgroundGridWidth = longestWidth
								+ (int) bottomTextPaint.measureText(longestStr,
										0, 1);
					}
					// Labels start half a side margin left of their column, so half the widest
					// label must fit before the first column.
					if (sideLineLength < longestWidth / 2) {
						sideLineLength = longestWidth / 2;
					}
				}

				// 由于x轴可能发生变化, 因此这两个函数需要放在这里
				int horizontalGridNum = getHorizontalGridNum();
				// Runs after the width changes above, since the x positions are built from the
				// updated column width and side margin.
				refreshXCoordinateList(horizontalGridNum);
			}

			/**
			 * setDayNum runs first and replaces bottomTextList with the labels "0" through the
			 * data size, so labels set earlier are discarded and the size check below is met. For
			 * example, 30 values give 31 labels, 30 gaps and 31 x positions, enough for
			 * refreshDrawDotList to read one per value.
			 */
			public void setDataList(ArrayList<Integer> dataList) {
				selectedDot = null;
				this.dataList = dataList;
				setDayNum(dataList.size());
				if (dataList.size() > bottomTextList.size())
					throw new RuntimeException(
							"dacer.LineView error: dataList.size() > bottomTextList.size() !!!");

				// 是否需要动态调整表格中的数据
				if (autoSetDataOfGird) {
					int biggestData = 0;
					for (Integer i : dataList) {
						if (biggestData < i)
							biggestData = i;
					}
				}
				refreshAfterDataChanged();
				showPopup = true;
				setMinimumWidth(0);
				postInvalidate();
			}

			/** 当测量范围或数据范围变化时需要重刷的东东 */
			private void refreshAfterDataChanged() {
				int verticalGridNum = getVerticalGridlNum();
				refreshTopLineLength(verticalGridNum);
				refreshYCoordinateList(verticalGridNum);
				refreshDrawDotList(verticalGridNum);
			}

			/** 获取背景中的表格应该划为水平的份数 */
			private int getVerticalGridlNum() {
				// At least 4 rows, otherwise the largest value, which then sits on the top line
				// where getYText puts it. For example, data [2, 7, 3] gives 7 rows.
				int verticalGridNum = MIN_VERTICAL_GRID_NUM;

				if (dataList == null || dataList.isEmpty())
					return verticalGridNum;
				for (Integer i : dataList) {
					if (verticalGridNum < i) {
						verticalGridNum = i;
					}
				}

				return verticalGridNum;
			}

			/** 获取背景中的表格应该划为垂直的份数 */
			private int getHorizontalGridNum() {
				int horizontalGridNum = bottomTextList.size() - 1;
				if (horizontalGridNum < MIN_HORIZONTAL_GRID_NUM)
					horizontalGridNum = MIN_HORIZONTAL_GRID_NUM;
				return horizontalGridNum;
			}

			/**
			 * 刷新x坐标轴的列表
			 * 
			 * @param horizontalGridNum
			 *            总共划分为几份
			 */
			private void refreshXCoordinateList(int horizontalGridNum) {
				if (xCoordinateList == null)
					xCoordinateList = new ArrayList<Integer>();
				else
					xCoordinateList.clear();
				for (int i = 0; i < horizontalGridNum + 1; i++) {
					xCoordinateList.add(sideLineLength + backgroundGridWidth
							* i);
				}
			}

			/**
			 * 刷新Y坐标轴的列表
			 * 
			 * @param verticalGridNum
			 *            总共划分为几份
			 */
			private void refreshYCoordinateList(int verticalGridNum) {
				if (yCoordinateList == null)
					yCoordinateList = new ArrayList<Integer>();
				else
					yCoordinateList.clear();

				int lenght = mViewHeight - topLineLength - bottomTextHeight
						- bottomTextTopMargin - bottomLineLength
						- bottomTextDescent;
				for (int i = 0; i < verticalGridNum + 1; i++) {
					yCoordinateList.add(topLineLength + lenght * i
							/ verticalGridNum);
				}
			}

			/**
			 * 生成绘制在界面上所有的点的坐标及数据
			 * 
			 * @param verticalGridNum
			 *            总共划分为几份
			 */
			private void refreshDrawDotList(int verticalGridNum) {

				if (dataList != null && !dataList.isEmpty()) {
					if (drawDotList == null) {
						drawDotList = new ArrayList<Dot>();
					}

					int drawDotSize = drawDotList.isEmpty() ? 0 : drawDotList
							.size();
					for (int i = 0; i < dataList.size(); i++) {
						int x = xCoordinateList.get(i);
						int y = yCoordinateList.get(verticalGridNum
								- dataList.get(i));
						if (i > drawDotSize - 1) // 如果是新的点
							drawDotList.add(new Dot(x, 0, x, y, dataList.get(i),
									0));
						else
							// 不是新的点
							drawDotList.set(
									i,
									drawDotList.get(i).setTargetData(x, y,
											dataList.get(i), 0));
					}
					int temp = (drawDotList.size() - dataList.size());
					for (int i = 0; i < temp; i++) {
						drawDotList.remove(drawDotList.size() - 1);
					}

				}

				// Removing any pending frame first keeps a single animation chain; two chains
				// would move each dot twice per 25 ms.
				removeCallbacks(animator);
				post(animator);
			}

			/**
			 * 刷新顶部多出来的距离
			 * 
			 * @param verticalGridNum
			 *            总共划分为几份
			 */
			private void refreshTopLineLength(int verticalGridNum) {
				int perHeight = (mViewHeight - topLineLength - bottomTextHeight - bottomTextTopMargin)
						/ (verticalGridNum + 2);
				if (perHeight < getPopupHeight())
					topLineLength = getPopupHeight() + DOT_OUTER_CIR_RADIUS
							+ DOT_INNER_CIR_RADIUS + 2;
				else
					topLineLength = MIN_TOP_LINE_LENGTH;
			}

			@Override
			protected void onDraw(Canvas canvas) {
				drawBackgroundLines(canvas); // 绘背景网格和底部文字
				if (dataList != null && !dataList.isEmpty()) {
					drawLines(canvas);

					@SuppressWarnings("unused")
					int maxData = Collections.max(dataList);
					@SuppressWarnings("unused")
					int minData = Collections.min(dataList);
				}
			}

			/** 绘制显示在外面的白色文字框 */
			private void drawPopup(Canvas canvas, String num, Point point,
					int PopupColor) {
				// 动态设置文字框长度
				boolean singularNum = num.length() == 1 ? true : false; // 是否是1位数
				int sidePadding = MyUtils.dip2px(getContext(),
						singularNum ? 8 : 5);
				int x = point.x;
				int y = point.y - MyUtils.dip2px(getContext(), 5);
				Rect popupTextRect = new Rect();
				popupTextPaint.getTextBounds(num, 0, num.length(),
						popupTextRect);
				Rect r = new Rect(
						x
								- (popupTextRect.width() / 2)
								- sidePadding,
						y
								- (popupTextRect.height()
										+ bottomTriangleHeight
										+ popupTopPadding * 2 + popupBottomMargin),
						x + (popupTextRect.width() / 2) + sidePadding, y
								+ popupTopPadding - popupBottomMargin);
				NinePatchDrawable popup = (NinePatchDrawable) getResources()
						.getDrawable(PopupColor);
				popup.setBounds(r);
				popup.draw(canvas);
				// 绘制文字
				canvas.drawText(num, x, y - bottomTriangleHeight
						- popupBottomMargin, popupTextPaint);
			}

			/** 计算弹出框的高度 */
			private int getPopupHeight() {

				Rect popupTextRect = new Rect();
				popupTextPaint.getTextBounds("9", 0, 1, popupTextRect);
				Rect r = new Rect(
						-(popupTextRect.width() / 2),
						-(popupTextRect.height() + bottomTriangleHeight
								+ popupTopPadding * 2 + popupBottomMargin),
						(popupTextRect.width() / 2), popupTopPadding
								- popupBottomMargin);
				return r.height();
			}

			/** 绘制在表中的的数据点(大圆点) */
			private void drawDots(Canvas canvas) {
				Paint bigCirPaint = new Paint();

				bigCirPaint.setAntiAlias(true);

				Paint smallCirPaint = new Paint(bigCirPaint);
				smallCirPaint.setColor(Color.parseColor("#FFFFFF"));
				if (drawDotList == null || drawDotList.isEmpty())
					return;
				// 绘制成一个个的圆点
				bigCirPaint.setColor(Color.parseColor(colorArray[0]));
				for (Dot dot : drawDotList) {
					canvas.drawCircle(dot.x, dot.y, DOT_OUTER_CIR_RADIUS,
							bigCirPaint);
				}
				return;

			}

			/**
			 * Builds a closed polygon and fills it with the gradient paint. It runs from just left
			 * of the first column on the x-axis, through every dot in order, down from the last
			 * dot to the x-axis at column dayNum - 1, then back to the start. After setDataList,
			 * dayNum equals the dot count, so that drop lands under the last dot. With one dot
			 * only the first branch runs, and the shape is just a line out to the dot and back.
			 */
			private void drawLines(Canvas canvas) {

				Path mPath = new Path();
				mPath.moveTo(sideLineLength - 2, mViewHeight
						- bottomTextTopMargin - bottomTextHeight
						- bottomTextDescent);
				for (int i = 0; i < drawDotList.size(); i++) {
					if (i == 0) {
						float dx = drawDotList.get(i).x;
						float dy = drawDotList.get(i).y;
						mPath.lineTo(dx, dy);
					} else if (i == drawDotList.size() - 1) {
						float dx = drawDotList.get(i).x;
						float dy = drawDotList.get(i).y;
						mPath.lineTo(dx, dy);
						mPath.lineTo(
								sideLineLength + backgroundGridWidth
										* (dayNum - 1), mViewHeight
										- bottomTextTopMargin
										- bottomTextHeight - bottomTextDescent);
					} else {
						float dx = drawDotList.get(i).x;
						float dy = drawDotList.get(i).y;
						mPath.lineTo(dx, dy);
					}
				}
				mPath.close();
				canvas.drawPath(mPath, linePaint);
			}

			/** 绘制背景中的网格线 */
			private void drawBackgroundLines(Canvas canvas) {
				bottomTextPaint.setTextSize(25);
				bottomTextPaint.setAntiAlias(true);
				bottomTextPaint.setColor(Color.parseColor("#2E2E2E"));
				Path fullLinePath = new Path();
				Path dotLinePath = new Path();

				// 画虚线
				dotLinePath.moveTo(sideLineLength - 2, topLineLength);
				dotLinePath.lineTo(
						sideLineLength + backgroundGridWidth * (dayNum - 1),
						topLineLength);
				canvas.drawPath(dotLinePath, dotPaint);

				fullLinePath.moveTo(sideLineLength - 2, mViewHeight
						- bottomTextTopMargin - bottomTextHeight
						- bottomTextDescent);
				fullLinePath.lineTo(
						sideLineLength + backgroundGridWidth * (dayNum - 1),
						mViewHeight - bottomTextTopMargin - bottomTextHeight
								- bottomTextDescent);
				canvas.drawPath(fullLinePath, axiPaint);

				// 画横线

				int girdHeight = ((mViewHeight - bottomTextTopMargin
						- bottomTextHeight - bottomTextDescent - topLineLength) / 4);

				String[] yTexts = this.getYText(dataList);

				// i = 4 puts the largest label at the top line. i = 1 to 3 put three quarters,
				// half and a quarter of it one, two and three bands down, each with a dashed line.
				// i = 0, the x-axis, gets neither.
				for (int i = 0; i <= 4; i++) {
					if (i != 0)
						if (i == 4) {
							canvas.drawText(yTexts[3], sideLineLength - 10,
									topLineLength + topLineLength / 5, this.axiTextPaint);
						} else {
							canvas.drawText(yTexts[3 - i], sideLineLength - 10,
									topLineLength + topLineLength / 5 + i
											* girdHeight, this.axiTextPaint);

							dotLinePath.moveTo(sideLineLength - 2,
									topLineLength + i * girdHeight);
							dotLinePath
									.lineTo(
											sideLineLength
													+ backgroundGridWidth
													* (dayNum - 1),
											topLineLength + i * girdHeight);
							canvas.drawPath(dotLinePath, dotPaint);
						}

				}
				// 画竖线
				for (int i = 0; i < dayNum; i++) {
					if (i == 0) {
						fullLinePath.moveTo(sideLineLength + backgroundGridWidth
								* i, topLineLength);
						fullLinePath
								.lineTo(
										sideLineLength + backgroundGridWidth
												* i,
										mViewHeight - bottomTextTopMargin
												- bottomTextHeight
												- bottomTextDescent);
						canvas.drawPath(fullLinePath, axiPaint);
					} else {
						dotLinePath.moveTo(sideLineLength + backgroundGridWidth
								* i, topLineLength);
						dotLinePath
								.lineTo(
										sideLineLength + backgroundGridWidth
												* i,
										mViewHeight - bottomTextTopMargin
												- bottomTextHeight
												- bottomTextDescent);
						canvas.drawPath(dotLinePath, dotPaint);
					}
				}

				if (bottomTextList == null)
					return;
				// Starts at 1, so label 0 is not drawn; label i begins half a side margin left of
				// column i, 15 px above the descent area at the bottom.
				for (int i = 1; i < bottomTextList.size(); i++) {
					canvas.drawText(bottomTextList.get(i), sideLineLength / 2
							+ backgroundGridWidth * i, mViewHeight
							- bottomTextDescent - 15, bottomTextPaint);
				}
			}

			/**
			 * The height must be stored before the layout pass, which derives the row positions
			 * from it.
			 */
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				int mViewWidth = measureWidth(widthMeasureSpec);
				mViewHeight = measureHeight(heightMeasureSpec);
				refreshAfterDataChanged();
				setMeasuredDimension(mViewWidth, mViewHeight);
			}

			private int measureWidth(int measureSpec) {
				int horizontalGridNum = getHorizontalGridNum();
				// Column gaps times column width, plus 1.2 side margins: 30 gaps of 40 px with a
				// 92 px margin give 1310.
				int preferred = (int) (backgroundGridWidth * horizontalGridNum + sideLineLength * 1.2); // 动态调整长度
				return getMeasurement(measureSpec, preferred);
			}

			private int measureHeight(int measureSpec) {
				// With a preferred height of 0, the view measures 0 px high under AT_MOST or
				// UNSPECIFIED, so it needs an exact height from its layout.
				int preferred = 0;
				return getMeasurement(measureSpec, preferred);
			}

			/**
			 * EXACTLY takes the given size, AT_MOST takes the smaller of the preferred size and
			 * the limit, and any other mode takes the preferred size.
			 */
			private int getMeasurement(int measureSpec, int preferred) {
				int specSize = MeasureSpec.getSize(measureSpec);
				int measurement = 0;

				switch (MeasureSpec.getMode(measureSpec)) {
				case MeasureSpec.EXACTLY:
					measurement = specSize;
					break;
				case MeasureSpec.AT_MOST:
					measurement = Math.min(preferred, specSize);
					break;
				default:
					measurement = preferred;
					break;
				}
				return measurement;
			}

			/**
			 * 动画效果的Dot类,每个Dot含有动画过程中的实时坐标及最终坐标 update()函数令动画过程中的Dot达到更新位置的效果,
			 * isAtRest()是否更新结束
			 */
			class Dot {
				int x;
				int y;
				int targetX; // 目标坐标
				int targetY;
				/**
				 * Distance moved per frame on each axis, in pixels.
				 */
				int velocity = MyUtils.dip2px(getContext(), 18);
				int data;
				int linenumber;

				/**
				 * The dot is drawn from (x, y) and heads for (targetX, targetY).
				 */
				Dot(int x, int y, int targetX, int targetY, Integer data,
						int linenumber) {
					this.x = x;
					this.y = y;
					this.linenumber = linenumber;
					setTargetData(targetX, targetY, data, linenumber);
				}

				Point getPoint() {
					return new Point(x, y);
				}

				/**
				 * Returns this so refreshDrawDotList can retarget a dot in place.
				 */
				Dot setTargetData(int targetX, int targetY, Integer data,
						int linenumber) {
					this.targetX = targetX;
					this.targetY = targetY;
					this.data = data;
					this.linenumber = linenumber;
					return this;
				}

				boolean isAtRest() {
					return (x == targetX) && (y == targetY);
				}

				void update() {
					x = updateSelf(x, targetX, velocity);
					y = updateSelf(y, targetY, velocity);
				}

				/**
				 * Steps by velocity toward the target and snaps to it once within one step. With
				 * velocity 36, going from 0 to 300 passes 36, 72 … 252, and the step to 288 snaps
				 * to 300: 8 frames, about 200 ms.
				 */
				private int updateSelf(int origin, int target, int velocity) {
					if (origin < target) {
						origin += velocity;
					} else if (origin > target) {
						origin -= velocity;
					}
					if (Math.abs(target - origin) < velocity) {
						origin = target;
					}
					return origin;
				}
			}

			class MyDot {
				float x;
				float y;
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				Point point = new Point();
				point.x = (int) event.getX();
				point.y = (int) event.getY();
				Region r = new Region();
				int width = backgroundGridWidth / 2;
				if (drawDotList == null && drawDotList.isEmpty()) {
				} else {

					for (Dot dot : drawDotList) {

						r.set(dot.x - width, dot.y - width, dot.x + width,
								dot.y + width);

						if (r.contains(point.x, point.y)
								&& event.getAction() == MotionEvent.ACTION_DOWN) {
							selectedDot = dot;
						} else if (event.getAction() == MotionEvent.ACTION_UP
								&& r.contains(point.x, point.y)) {
							showPopup = true;
						}

					}
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_UP) {
					postInvalidate();
				}

				return true;
			}

			/**
			 * Text sizes of 25 are raw pixels, while the popup text uses sp. dotPaint draws 10 px
			 * dashes with 10 px gaps for the grid. linePaint fills the chart shape with a vertical
			 * gradient over 0 to 500 px, mirrored beyond that.
			 */
			void initPaint() {

				popupTextPaint = new Paint();
				popupTextPaint.setAntiAlias(true);
				popupTextPaint.setColor(Color.WHITE);
				popupTextPaint.setTextSize(MyUtils.sp2px(getContext(), 13));

				popupTextPaint.setStrokeWidth(5);
				popupTextPaint.setTextAlign(Paint.Align.CENTER);

				bottomTextPaint = new Paint();
				bottomTextPaint.setTextSize(25);
				bottomTextPaint.setAntiAlias(true);
				bottomTextPaint.setColor(Color.parseColor("#2E2E2E"));

				axiTextPaint = new Paint();
				axiTextPaint.setTextSize(25);
				axiTextPaint.setTextAlign(Paint.Align.RIGHT);
				axiTextPaint.setAntiAlias(true);
				axiTextPaint.setColor(Color.parseColor("#2E2E2E"));

				dotPaint = new Paint();
				PathEffect effects = new DashPathEffect(new float[] { 10, 10,
						10, 10 }, 1);
				dotPaint.setStyle(Paint.Style.STROKE);
				dotPaint.setStrokeWidth(2);
				dotPaint.setColor(Color.parseColor("#c0c0c0"));
				dotPaint.setPathEffect(effects);

				axiPaint = new Paint();
				axiPaint.setStyle(Paint.Style.STROKE);
				axiPaint.setStrokeWidth(4);
				axiPaint.setColor(Color.parseColor("#c0c0c0"));

				linePaint = new Paint();
				linePaint.setAntiAlias(true);
				linePaint.setStyle(Paint.Style.FILL);
				linePaint.setStrokeCap(Paint.Cap.ROUND);
				linePaint.setStrokeWidth(10);

				// 线条颜色渐变
				Shader shader = new LinearGradient(0, 0, 0, 500, new int[] {
						Color.parseColor("#99FF0000"),
						Color.parseColor("#99E99111") }, null, Shader.TileMode.MIRROR);
				linePaint.setShader(shader);

			}

			/**
			 * Builds the labels "0" through dayNum, dayNum + 1 in all, and passes them through
			 * setBottomTextList so the column width and x positions follow.
			 */
			void initText() {

				bottomTextList = new ArrayList<String>();
				for (int i = 0; i <= dayNum; i++) {
					bottomTextList.add(i + "");
				}
				this.setBottomTextList(bottomTextList);
			}

			/**
			 * A null list counts as a maximum of 1000. The labels are the maximum and its three
			 * quarters, half and quarter, with integer division done first, so a maximum of 10
			 * gives 10, 6, 5 and 2.
			 */
			String[] getYText(List<Integer> list) {
				if (list == null) {
					list = new ArrayList<Integer>();
					list.add(1000);
				}
				String[] yTexts = new String[4];
				// Starts at the grid's least row count, so the top label is the top row of the dots.
				int max = MIN_VERTICAL_GRID_NUM;
				for (Integer i : list) {
					if (max < i)
						max = i;
				}
				yTexts[3] = max + "";
				yTexts[2] = max / 4 * 3 + "";
				yTexts[1] = max / 2 + "";
				yTexts[0] = max / 4 + "";

				return yTexts;

			}

			/**
			 * Also regenerates the bottom labels for the new day count.
			 */
			void setDayNum(int day) {
				this.dayNum = day;
				this.initText();

			}

}
