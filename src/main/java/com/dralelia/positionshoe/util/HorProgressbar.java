/*
 * Draws a horizontal progress bar as three round-capped lines on the view's vertical center: a
 * wide grey track, a slightly narrower lighter track over it, and a green bar whose length follows
 * progress from 0 to 100. Each onDraw reads the current size and hands it to init, which rebuilds
 * the paints and stroke widths from that size before drawing. setProgress and addProgress only
 * change the stored value and call invalidate, so the new length appears on the next draw.
 */
package com.dralelia.positionshoe.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HorProgressbar extends View {  
  
    private int bgFirstStrokeWidth = 84;//第一圈外环的宽度  
    private int bgSecondStrokeWidth = 64;//第二圈内环的宽度  
    private int barStrokeWidth = 64;  
  
    private int bgFirstColor = Color.parseColor("#dfdfdf");//第一圈外环的颜色  
    private int bgSecondColor = Color.parseColor("#e9e9e9");//第二圈内环的颜色  
    private int barColor = Color.parseColor("#76c652");  
      
    /**
     * Progress is a percentage; values of 100 or more are clamped both by setProgress and by init,
     * which writes the clamp back into this field.
     */
    private int progress=0;  
    private int angleOfMoveCircle = 140;//圆的起始点角度  
    private int startAngle = 140;//弧形的起始角度  
    private int endAngle = 260;//圆弧行的末端角度  
    private int bgStrokeWidth;  
    private Paint mPaintBar=null;  
    private Paint mFirstPaintBg=null;  
    private Paint mSecondPaintBg=null;  
    private RectF rectBg =null ;  
    int height ; // 控件的高度  
    int width ; // 控件的宽度  
    private int diameter = 200 ;  
    private int diameter2 = 200 ;  
    int LARMargin ;  
  
    public HorProgressbar(Context context) {  
        super(context) ;  
    }  
  
    public HorProgressbar(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  
  
  
    @Override  
    protected void onDraw(Canvas canvas) {  
        super.onDraw(canvas);  
        height = getHeight() ; // 控件的高度  
        width = getWidth() ; // 控件的宽度  
        init(canvas);  
    }  
      
    /**
     * Stroke widths come from the view height on every draw: with height 100 the outer track is 50
     * px and the inner track and bar are 40 px.
     */
    private void init(Canvas canvas){  
        rectBg = new RectF(diameter/2,diameter2,(diameter+diameter/2),(diameter+diameter2));  
        // Inset on each side: a 300 px wide view gives 300/10 - 15 = 15, so the lines run from
        // x=15 to x=285.
        LARMargin = width/10 - 15;  
        bgFirstStrokeWidth = height/2 ;  
        bgSecondStrokeWidth = bgFirstStrokeWidth -10 ;  
        barStrokeWidth = bgSecondStrokeWidth ;  
        mFirstPaintBg = new Paint();  
        mFirstPaintBg.setStrokeCap(Paint.Cap.ROUND);  
        mFirstPaintBg.setAntiAlias(true);  
        mFirstPaintBg.setStyle(Paint.Style.STROKE);  
        mFirstPaintBg.setStrokeWidth(bgFirstStrokeWidth);  
        mFirstPaintBg.setColor(bgFirstColor);  
        canvas.drawLine(LARMargin, height/2, width-LARMargin, height/2, mFirstPaintBg);  
          
        mSecondPaintBg = new Paint();  
        mSecondPaintBg.setAntiAlias(true);  
        mSecondPaintBg.setStyle(Paint.Style.STROKE);  
        mSecondPaintBg.setStrokeWidth(bgSecondStrokeWidth);  
        mSecondPaintBg.setColor(bgSecondColor);  
        mSecondPaintBg.setStrokeCap(Paint.Cap.ROUND);  
        // The inner track is 10 px thinner and drawn on top of the outer one, so a 5 px rim of the
        // darker color stays visible above and below it.
        canvas.drawLine(LARMargin, height/2, width-LARMargin, height/2, mSecondPaintBg);  
          
        mPaintBar = new Paint();  
        mPaintBar.setAntiAlias(true);  
        mPaintBar.setStyle(Paint.Style.STROKE);  
        mPaintBar.setStrokeWidth(barStrokeWidth);  
        mPaintBar.setColor(barColor);  
        mPaintBar.setStrokeCap(Paint.Cap.ROUND);  
          
        if (progress >= 100 ){  
            progress = 100 ;  
        }  
          
        // Maps progress linearly onto the inset span; 100*1.0 makes the division floating point so
        // that 40/100 is not truncated to 0. With width 300 (inset 15) and progress 40: x = 15 +
        // 0.4*270 = 123.
        float x =(float) (LARMargin+progress/(100*1.0)*(width-LARMargin*2)) ;  
        // With progress 0 or below, no bar is drawn at all.
        if (progress > 0){  
            canvas.drawLine(LARMargin, height/2, x, height/2, mPaintBar);  
        }  
          
      
        invalidate();  
    }  
      
    /** 
     * 增加进度 
     */  
    public void addProgress(int _progress) {  
        progress += _progress;  
        angleOfMoveCircle += _progress;  
        System.out.println(progress);  
        // The value and angleOfMoveCircle both go back to their start once the total exceeds
        // endAngle (260); since each draw clamps the field to 100, values between 100 and 260 show
        // as a full bar.
        if (progress > endAngle) {  
            progress = 0;  
            angleOfMoveCircle = startAngle;  
        }  
        invalidate();  
    }  
      
      
    public void setBgStrokeWidth(int bgStrokeWidth) {  
        this.bgStrokeWidth = bgStrokeWidth;  
    }  
  
  
    public void setBarStrokeWidth(int barStrokeWidth) {  
        this.barStrokeWidth = barStrokeWidth;  
        // Outer track is set 20 px wider than the bar, but init recomputes all three widths from
        // the view height on every draw.
        bgFirstStrokeWidth =barStrokeWidth + 20 ;  
        bgSecondStrokeWidth = barStrokeWidth ;  
        bgStrokeWidth = barStrokeWidth ;  
    }  
  
  
    public void setBarColor(int barColor) {  
        this.barColor = barColor;  
    }  
      
    public void setDiameter(int diameter) {  
        this.diameter = diameter;  
    }  
      
    public void setDiameter1(int diameter) {  
        this.diameter2 = diameter;  
    }  
  
    public void setProgress(int progress) {  
        if(progress>=100){  
            this.progress =100;  
        }else{  
            this.progress = progress;  
        }  
        invalidate();  
    }  
  
  
}
