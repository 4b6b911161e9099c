/*
 * Draws a progress gauge as three arcs stacked in one bounding rectangle: a wide light background
 * ring, a narrower lighter ring over it, and a colored bar whose sweep grows with progress. The
 * paints and the rectangle are rebuilt from the current fields on every onDraw pass, so the
 * setters take effect on the next draw. setProgress and addProgress ask for that draw through
 * invalidate. Every arc starts at startAngle, and the full track sweeps endAngle degrees.
 */
package com.dralelia.positionshoe.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgressbar extends View {
    private int bgFirstStrokeWidth = 84;
    private int bgSecondStrokeWidth = 64;
    private int barStrokeWidth = 64;//进度条宽度
    private int bgStrokeWidth;
    private int bgFirstColor=Color.parseColor("#dfdfdf");//大bg环颜色
    private int bgSecondColor=Color.parseColor("#e9e9e9");//小bg环颜色
    private int barColor= Color.parseColor("#76c652");
    private int progress=0;
    private int angleOfMoveCircle =140;
    private int startAngle=140;
    /**
     * This is passed to drawArc as the sweep length of the whole track, not as an end position, so
     * the track runs 260 degrees clockwise from 140 degrees.
     */
    private int endAngle=260;

    private Paint mPaintBar=null;//画笔
    private Paint mFirstPaintBg =null;
    private Paint mSecondPaintBg=null;
    private RectF rectBg=null;
    /**
     * 计算内容显示区域
     */
    private int diameter=200;
    private int diameter2=200;

    public ArcProgressbar(Context context) {
        super(context);
    }

    public ArcProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        init(canvas);
    }

    private void init(Canvas canvas) {
        // The rectangle's left edge is diameter/2 and its top is diameter2, and its width and
        // height are both diameter; with the defaults of 200 and 200 it spans x 100 to 300 and y
        // 200 to 400.
        rectBg= new RectF(diameter/2,diameter2, diameter+diameter/2, diameter+diameter2);
        mFirstPaintBg = new Paint();
        mFirstPaintBg.setStrokeCap(Paint.Cap.ROUND);
        mFirstPaintBg.setAntiAlias(true);
        mFirstPaintBg.setStyle(Paint.Style.STROKE);
        mFirstPaintBg.setStrokeWidth(bgFirstStrokeWidth); //设置圆环的宽度
        mFirstPaintBg.setColor(bgFirstColor);
        // This ring is drawn first and is 20 pixels wider by default (84 against 64), so once the
        // narrower ring is painted on top, a 10-pixel rim of this color shows on each side.
        canvas.drawArc(rectBg, startAngle, endAngle, false, mFirstPaintBg);  //画背景圆弧
         mSecondPaintBg=new Paint();
        mSecondPaintBg.setAntiAlias(true);
        mSecondPaintBg.setStyle(Paint.Style.STROKE);
        mSecondPaintBg.setStrokeWidth(bgSecondStrokeWidth); //设置圆环的宽度
        mSecondPaintBg.setColor(bgSecondColor);
        mSecondPaintBg.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawArc(rectBg, startAngle, endAngle, false, mSecondPaintBg);  //画背景圆弧
        mPaintBar = new Paint();
        mPaintBar.setAntiAlias(true);
        mPaintBar.setStyle(Paint.Style.STROKE);
        mPaintBar.setStrokeWidth(barStrokeWidth); //设置圆环的宽度
        mPaintBar.setColor(barColor);
        mPaintBar.setStrokeCap(Paint.Cap.ROUND);
        // Progress is read as a percentage: 50 gives a sweep of 50/100*260 = 130 degrees, and
        // anything above 100 is held at 100 so the bar does not pass the end of the track.
        if(progress>=100)progress=100;
        float angle=(float) (progress/(double)100*endAngle);
        canvas.drawArc(rectBg, startAngle, angle, false, mPaintBar);  //根据进度画圆弧
        invalidate();
    }

    public void addProgress(int _progress){
        progress=progress+_progress;
        angleOfMoveCircle=angleOfMoveCircle+_progress;
        System.out.println(progress);
        if(progress>endAngle){
            progress=0;
            angleOfMoveCircle=startAngle;
        }
        invalidate();
    }

    /**
     * 设置背景圆弧宽度
     * @param bgStrokeWidth
     */
    public void setBgStrokeWidth(int bgStrokeWidth) {
        this.bgStrokeWidth = bgStrokeWidth;
    }

    /**
     * 设置前景圆弧宽度
     * @param barStrokeWidth
     */
    public void setBarStrokeWidth(int barStrokeWidth) {
        this.barStrokeWidth = barStrokeWidth;
        // Keeps the outer background ring 20 pixels wider than the bar, so the rim around the bar
        // stays visible whatever width is chosen.
        this.bgFirstStrokeWidth = barStrokeWidth+20;
        this.bgSecondStrokeWidth = barStrokeWidth;
        this.bgStrokeWidth = barStrokeWidth;
    }
    /**
    设置前景颜色
     */
    public void setBarColor( int  barColor) {
        this.barColor = barColor;
    }
    /**
     *设置 圆弧大小
     */
    public void setDiameter(int diameter) {
        this.diameter = diameter;
    }
    /**
     *设置 圆弧大小
     */
    public void setDiameter1(int diameter1) {
        this.diameter2 = diameter1;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
