package com.solvebex.pokerninja;

import android.os.CountDownTimer;

/**
 * This class provides a way to have a pausable Countdown Timer for our app.
 */
public abstract class PausableCountDownTimer {

    /**
     * One second in ms: the default tick and the lower bound on resumed time.
     */
    private static final int ONE_SECOND = 1000;

    private static final int ROUND_TIME = 120000;    // 2 mins

    // The number of millis in the future from the start call to the onFinish method.
    long millisInFuture = 0;
    // The amount of time to delay between ticks.
    long countDownInterval = 0;
    // The amount of time still left until finishing the countdown.
    long millisRemaining = 0;

    // A flag to quickly reference if the countdown is paused or not.
    boolean isPaused = false;
    public boolean hasFinished = false;
    boolean hasBeenInit = false;


    // Handling pausing purposes.
    long pauseTimeStamp = 0;

    CountDownTimer countDownTimer = null;

    // Constructors
    public PausableCountDownTimer() {
        this.millisInFuture = PausableCountDownTimer.ROUND_TIME;
        this.countDownInterval = ONE_SECOND;
        this.millisRemaining = millisInFuture;
    }

    public PausableCountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.millisRemaining = this.millisInFuture;
    }

    /**
     * Method that handles building a new CountDownTimer according to the previous time elapsed.
     */
    private void createCountDownTimer() {
        // Adjusting for possible pause time while pausing timer.


        if (hasBeenInit && !hasFinished) {
            // Subtracts the wall-clock time since pause(), so that time also counts down. For
            // example, 30000 ms left and a 5000 ms pause resume with 25000 ms.
            millisRemaining -= (System.currentTimeMillis() - pauseTimeStamp);
            // Keeps at least one second left, so a pause longer than the remaining time still ends
            // in a short run and onFinish, not a zero or negative length.
            if (millisRemaining < ONE_SECOND) {
                millisRemaining = ONE_SECOND;
            }
        }

        countDownTimer = new CountDownTimer(millisRemaining, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Stores the latest remaining time so that pause and millisLeft see where the
                // countdown stopped.
                millisRemaining = millisUntilFinished;
                PausableCountDownTimer.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Nothing is left after finishing; a restore from 0 keeps its one second and
                // finishes again.
                millisRemaining = 0;
                hasFinished = true;
                PausableCountDownTimer.this.onFinish();
            }
        };
    }

    public long millisLeft() {
        return millisRemaining;
    }

    /**
     * Stops the underlying timer if one was started. Zeroing the remaining time does not reset
     * isPaused or hasBeenInit.
     */
    public final void cancel() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        millisRemaining = 0;
    }

    public abstract void onTick(long millisUntilFinished);

    /**
     * Handles starting the timer.
     * This method will start the timer on first call, but will
     * also manage resuming the countdown if is paused.
     * Simply put can be used as start on first call/init, or resume all in one.
     *
     * @param reset if the countdown needs to be reset
     * @return CountDown Timer
     */

    public final synchronized PausableCountDownTimer start(boolean reset) {
        // A reset restores the full round and clears the init flag, so the branch below starts
        // over and does not subtract pause time.
        if (reset) {
            millisRemaining = ROUND_TIME;
            hasBeenInit = false;
        }
        // Nothing happens when the timer is already running, so repeated start(false) calls never
        // create a second timer.
        if (isPaused || !hasBeenInit) {
            createCountDownTimer();
            countDownTimer.start();
            isPaused = false;
            // hasFinished is cleared only on a fresh start; a resume keeps it as it was.
            if (!hasBeenInit) {
                hasFinished = false;
            }
            hasBeenInit = true;
        }
        return this;
    }

    /**
     * Does nothing before start() has created the countdown.
     */
    public void pause() throws IllegalStateException {
        if (!isPaused && countDownTimer != null) {
            countDownTimer.cancel();
            pauseTimeStamp = System.currentTimeMillis();
            isPaused = true;
        }
    }

    public boolean isPaused() {
        return isPaused;
    }

    public abstract void onFinish();

}
