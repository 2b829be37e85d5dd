/*
 * run only calls the runnable given at construction; the delay itself comes from whoever posts
 * this wrapper.
 */
package app.loader;

/**
 * Posted with a delay on the splash screen's thread to run its next step.
 */
public final class DelayedLaunchRunnable implements Runnable {
    private Runnable next;

    public DelayedLaunchRunnable(SplashActivity splash, SplashActivity activity, Runnable next) {
        this.next = next;
    }

    @Override
    public final void run() {
        this.next.run();
    }
}
