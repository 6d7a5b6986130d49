/*
 * Draws a horizontal rounded progress bar: a light track from startX to endX, a gradient
 * foreground from startX to progressX, and a percentage label near the foreground's end.
 * onSizeChanged derives both endpoints from the view width with a 14dp inset and resets progressX
 * to startX. onDraw only reads the public fields, so a caller must set progressX and progress and
 * redraw for the bar to move; nothing here ties progress to progressX.
 */
package meta.uemapp.gfga.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import meta.mhelper.AppHelper;

public class CustomProgressBar extends View {
    public Paint trackPaint;
    public Paint progressPaint;
    public Paint textPaint;
    public int startX;
    public int endX;
    public int progress = 0;
    public int progressX;

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // 初始化进度条背景画笔和前景画笔
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(Color.parseColor("#FFE9D7"));
        // The 14dp stroke matches the 14dp end inset, so the round caps, which reach half a stroke
        // past each end, stay inside the view.
        trackPaint.setStrokeWidth(AppHelper.dp2px(getContext(), 14.0F));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(AppHelper.dp2px(getContext(), 14.0F));

        // 初始化进度文字画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        // 10sp 换算为像素并四舍五入
        textPaint.setTextSize((int) (getContext().getResources().getDisplayMetrics().scaledDensity * 10.0F + 0.5F));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#FFFFFF"));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制进度条背景
        canvas.drawLine(startX, getHeight() / 2, endX, getHeight() / 2, trackPaint);
        // 绘制进度条前景颜色
        Shader mShader = new LinearGradient(0, getHeight() / 2, progressX, getHeight() / 2,
                Color.parseColor("#FF9867"), Color.parseColor("#F35C3C"),
                Shader.TileMode.CLAMP);
        progressPaint.setShader(mShader);
        canvas.drawLine(startX, getHeight() / 2, progressX, getHeight() / 2, progressPaint);
        // Clearing the shader keeps a stale gradient off the paint between draws.
        progressPaint.setShader(null);
        // 绘制文字
        String text = progress + "%";
        Rect bounds = new Rect();
        Log.i("progress", "left:"+ bounds.left+"--right:"+bounds.right);
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        // The label is drawn only when the bar is longer than 1.2 times the text width; a
        // 50px-wide label needs progressX above 60.
        if(progressX -(bounds.right-bounds.left)*6/5>0) {
            // With bounds left 2 and right 52, x is progressX - 10; subtracting the mean of top
            // (negative) and bottom centres the text vertically on the line.
            canvas.drawText(text, progressX - (bounds.left + bounds.right) / 5, getHeight() / 2.0f - (bounds.top + bounds.bottom) / 2, textPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 确定进度条起点和终点坐标
        startX = AppHelper.dp2px(getContext(), 14.0F);
        // If 14dp is 42px on a 1080px-wide view, startX is 42 and endX is 1038.
        endX = getWidth() - AppHelper.dp2px(getContext(), 14.0F);
        // 确定进度条前景坐标
        progressX = startX;
    }

}
