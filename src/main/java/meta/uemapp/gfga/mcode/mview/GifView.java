/*
 * Plays the GIF named by the android:src attribute as an animated view. The constructor decodes
 * the raw resource into a Movie. onMeasure fills the given width and derives the height and scale
 * from the image's aspect ratio. onDraw picks the frame for the elapsed time, draws it scaled and
 * invalidates to request the next frame. While movie is null, only the default drawing runs and
 * the minimum size is measured.
 */
package meta.uemapp.gfga.mcode.mview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * gif动画图片，播放android:src指定的gif资源，宽度撑满，高度按比例自适应
 */
public class GifView extends View {

    public Movie movie; // android.graphics.Movie,图片像素数据资源
    public long startTime; // 开始播放时间
    public float scale = 1f; //缩放比例

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 获取android:src指定的资源文件
        int movieId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        // Only a positive id is decoded; 0, the default when the attribute is missing or is not a
        // resource reference, leaves movie null.
        if (movieId > 0) {
            try (InputStream is = getResources().openRawResource(movieId)) {
                // 通过IO流的方式读取gif资源
                movie = Movie.decodeStream(is);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (null != movie) {
            // SystemClock.uptimeMillis()为开机以来的毫秒数，这里只关心从gif开始播放到现在的时间差
            long curTime = SystemClock.uptimeMillis();
            // The first draw that has a movie fixes the start time, so playback begins at frame 0.
            if (0 == startTime) {
                startTime = curTime;
            }
            // movie.duration()：获得Gif动画的持续时间，movie.setTime()：指定要显示时间（以半速播放）
            int duration = movie.duration();
            // Example: 3000 ms elapsed with a 1000 ms GIF gives 1500 % 1000 = 500. A duration of 0
            // yields NaN, which the cast turns into 0, so the first frame stays on screen.
            int relTime = (int) (((curTime - startTime) / 2.0F) % duration);
            movie.setTime(relTime);
            // 缩放
            canvas.scale(scale, scale);
            // movie.draw()：绘制gif的每一帧图片
            movie.draw(canvas, 0, 0);
            // invalidate()：刷新视图,用于gif每一祯的变换
            invalidate();
        }
        super.onDraw(canvas);
    }

    // 设置宽高，适应图片宽度,自适应高度
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (movie != null) {
            int imageWidth = movie.width();
            int imageHeight = movie.height();
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            // 根据图片适配宽高
            scale = ((float) widthSize) / (float) (imageWidth);
            int heightSize = (int) (imageHeight * scale);
            setMeasuredDimension(widthSize, heightSize);
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }
}
