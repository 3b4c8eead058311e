/*
 * Wraps Android's CountDownTimer so a caller gets whole-second ticks and a finish event through
 * ICountDownListener. The constructor stores the listener, the total duration in milliseconds and
 * a key. startCountDown builds a fresh TimeCount that fires every 1000 ms, and TimeCount forwards
 * each tick and the finish to the listener. onStop cancels the running timer.
 */
package com.dalvorio.sctstore.helper;

import android.os.CountDownTimer;

import java.util.Calendar;
import java.util.Date;

/**
 * 倒计时辅助类
 */
public class CountDownHelper {
    /* 倒计时剩余参数名称 */
    private String mCountDownEventKey;
    /* 倒计时总时长 */
    private long mCountDownTotalTime;
    /* 倒计时监听 */
    private ICountDownListener mCountDownListener;
    /* 倒计时实现 */
    private TimeCount mTimeCount;

    public CountDownHelper(ICountDownListener cdl, long coutDownTotalTime, String countDownKey) {
        mCountDownListener = cdl;
        mCountDownTotalTime = coutDownTotalTime;
        mCountDownEventKey = countDownKey;
    }

    public void startCountDown() {
        //清除之前的倒计时
        if (mTimeCount != null) {
            // The old timer is cancelled before it is replaced, so two timers never feed the same
            // listener.
            mTimeCount.cancel();
            mTimeCount = null;
        }
        // Ticks arrive about once a second until mCountDownTotalTime milliseconds have passed.
        mTimeCount = new TimeCount(mCountDownTotalTime, 1000);
        mTimeCount.start();
    }

    /**
     * 获取当前的剩余等待时间
     *
     * @param waitTime 当初的等待时间
     * @return -1 如果没有等待时间，否则返回剩余的等待时间
     */
    private long getWaitTime(long waitTime) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        java.util.Calendar now = java.util.Calendar.getInstance();

        cal.setTime(new Date(waitTime));
        now.setTime(new Date());
        long nowTime = cal.getTimeInMillis();//得到毫秒数
        long after = now.getTimeInMillis();

        // This is the time elapsed since waitTime. With a 60000 ms total and waitTime 20000 ms
        // ago, it returns 40000; once 60000 ms or more have passed, it returns -1.
        long before = after - nowTime;//比较时间差距

        if (before >= mCountDownTotalTime) {
            return -1;
        }
        return (mCountDownTotalTime - before);
    }

    public void onStop() {
        if (mTimeCount != null) {
            mTimeCount.cancel();
        }
    }

    // 倒计时辅助类
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (mCountDownListener != null) {
                mCountDownListener.onFinish();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (mCountDownListener != null) {
                // Integer division drops the remainder, so 59999 ms left is reported as 59.
                mCountDownListener.onTick(millisUntilFinished / 1000);
            }
        }
    }

    // 倒计时监听事件
    public interface ICountDownListener {
        void onFinish();

        void onTick(long millisUntilFinished);
    }
}
