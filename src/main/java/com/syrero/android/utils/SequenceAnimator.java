/*
 * Plays a list of Animators one after another, starting each one only after the previous one has
 * ended. start() spawns a background thread that posts each animator's start to the main-thread
 * Handler. It then blocks on a latch that the animator's end callback releases. The optional
 * listener's sequence-start and sequence-end callbacks are posted to the same Handler. Add
 * animators before calling start(), because the thread walks the list without synchronization.
 */
package com.syrero.android.utils;

import android.animation.Animator;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class SequenceAnimator {
    private List<Animator> mAnimators = new ArrayList<>();
    /**
     * Created with no Looper argument, so it binds to the constructing thread's looper; construct
     * this class on the main thread.
     */
    private Handler mainHandler = new Handler();
    private AnimationListener mAnimationListener = null;

    public void addAnimator(Animator animator) {
        mAnimators.add(animator);
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mAnimationListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAnimationListener.onAnimationSequenceStarted();
                        }
                    });
                }
                for (final Animator animator : mAnimators) {
                    // A fresh single-count latch per animator; onAnimationEnd counts it down,
                    // which releases the await below.
                    final CountDownLatch finishSignal = new CountDownLatch(1);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Detaches itself so listeners do not pile up if the same animator is
                            // started again.
                            animation.removeListener(this);
                            finishSignal.countDown();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    // The start is posted to the Handler so the animator starts on the looper
                    // thread rather than on this background thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            animator.start();
                        }
                    });
                    try {
                        // Blocks until the end callback fires; a cancelled animator also reports
                        // its end, and an interrupt simply moves on to the next animator.
                        finishSignal.await();
                    } catch (InterruptedException e) {
                        //Do nothing
                    }
                }
                // Posted only after the last latch is released, so it runs after every animator
                // has ended.
                if (mAnimationListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAnimationListener.onAnimationSequenceEnded();
                        }
                    });
                }
            }
        }).start();
    }


    public void setAnimationListener(AnimationListener animationListener) {
        this.mAnimationListener = animationListener;
    }

    public interface AnimationListener {
        void onAnimationSequenceStarted();

        void onAnimationSequenceEnded();
    }
}
