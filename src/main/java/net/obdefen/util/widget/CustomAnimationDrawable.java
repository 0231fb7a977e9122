package net.obdefen.util.widget;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * 開始と終了を知らせる AnimationDrawable.
 * Copies the frames of the given animation; start() calls onAnimationStart(), and
 * onAnimationFinish() follows on the main thread once the frames' summed durations have passed.
 */
public abstract class CustomAnimationDrawable extends AnimationDrawable {

    /**
     * Bound to the main looper, so onAnimationFinish always runs on the UI thread, whichever
     * thread calls start().
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CustomAnimationDrawable(AnimationDrawable aniDrawable) {
        for (int i = 0; i < aniDrawable.getNumberOfFrames(); i++) {
            // Frames are re-added together with their durations, so sumOfDurations can total them.
            addFrame(aniDrawable.getFrame(i), aniDrawable.getDuration(i));
        }
        setOneShot(aniDrawable.isOneShot());
    }

    @Override
    public void start() {
        super.start();
        onAnimationStart();
        // The finish callback is driven by a timer, not by drawing. Three 100 ms frames call it
        // after 300 ms. It fires once, even when the animation is not one-shot.
        handler.postDelayed(new Runnable() {
            public void run() {
                onAnimationFinish();
            }
        }, sumOfDurations());
    }

    // 全フレームの合計時間
    private int sumOfDurations() {
        // Milliseconds, summed as int.
        int total = 0;
        for (int i = 0; i < getNumberOfFrames(); i++) {
            total += getDuration(i);
        }
        return total;
    }

    public abstract void onAnimationStart();

    public abstract void onAnimationFinish();
}
