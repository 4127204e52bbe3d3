package rugby.flyer.cocole.lief.utils.timer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A one-second timer on the main thread that runs for {@link #getDuration()} seconds. Counting
 * down it reports the seconds left (duration ... 1), counting up the seconds passed (0 ...
 * duration - 1); then it reports the end. Starting it again restarts it; stopping it reports nothing
 * more.
 */
public class TimerDelegate {

    private static final long TICK_MS = 1000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ITimerListener mTimerListener;
    private EndTimerListener mEndTimerListener;
    private long mDuration;
    private boolean mIsCountDown = true;
    private long mElapsed;
    private boolean mRunning;
    private long mNextTickAt;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            mElapsed++;
            if (mElapsed >= mDuration) {
                mRunning = false;
                if (mEndTimerListener != null) {
                    mEndTimerListener.onTheEnd();
                }
                return;
            }
            report();
            mNextTickAt += TICK_MS;
            mHandler.postAtTime(this, mNextTickAt);
        }
    };

    public static TimerDelegate newInstance() {
        return new TimerDelegate();
    }

    public void setTimerListener(ITimerListener listener) {
        mTimerListener = listener;
    }

    public void setEndTimerListener(EndTimerListener listener) {
        mEndTimerListener = listener;
    }

    /** Length of a run, in seconds. */
    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long seconds) {
        mDuration = Math.max(0, seconds);
    }

    public boolean getIsCountDown() {
        return mIsCountDown;
    }

    public void setIsCountDown(boolean countDown) {
        mIsCountDown = countDown;
    }

    public boolean isRunning() {
        return mRunning;
    }

    private void report() {
        if (mTimerListener != null) {
            mTimerListener.onTimer(mIsCountDown ? mDuration - mElapsed : mElapsed);
        }
    }

    /** Starts a run: the first tick is reported at once, the end after duration seconds. */
    public void startTimer() {
        stopTimer();
        mElapsed = 0;
        if (mDuration <= 0) {
            if (mEndTimerListener != null) {
                mEndTimerListener.onTheEnd();
            }
            return;
        }
        mRunning = true;
        report();
        mNextTickAt = SystemClock.uptimeMillis() + TICK_MS;
        mHandler.postAtTime(mTick, mNextTickAt);
    }

    /** Stops the run without reporting its end. */
    public void stopTimer() {
        mRunning = false;
        mHandler.removeCallbacks(mTick);
    }
}
