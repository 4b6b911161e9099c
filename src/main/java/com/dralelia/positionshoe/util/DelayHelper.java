/*
 * Runs an action 500 ms after each click and drops it if another click arrives first, so a quick
 * series of clicks triggers the listener once, half a second after the last click. All tasks share
 * one Timer.
 */
package com.dralelia.positionshoe.util;

import java.util.Timer;
import java.util.TimerTask;

public class DelayHelper {
    Timer timer = new Timer();
    boolean FirstFlag = false;
    boolean SecondFlag = false;
    MyTimerTask currentTimerTask;
    onDelayListener mOnListener;

    public DelayHelper(onDelayListener onListener) {
        mOnListener = onListener;
    }

    public void click() {
        if (currentTimerTask != null) {
            // Marking the pending task makes it do nothing when it runs; if it has already run,
            // marking it has no effect.
            currentTimerTask.setIsClickAfter();
        }
        currentTimerTask = new MyTimerTask();
        timer.schedule(currentTimerTask, 500);
    }

    class MyTimerTask extends TimerTask{

        volatile boolean isClickAfter = false;

        @Override
        public void run() {
            if (isClickAfter) {
                //第二次点击
            } else {
                if (mOnListener != null) {
                    // Called on the Timer's background thread, not on the thread that called
                    // click.
                    mOnListener.onDelayOperate();
                }
            }
        }

        void setIsClickAfter() {
            isClickAfter = true;
        }
    }

    public interface onDelayListener {
        void onDelayOperate();
    }
}
