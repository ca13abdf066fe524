/*
 * When run, navigates from the splash to the next screen, with no paused check.
 */
package app.splash;

class SplashNavigateTask implements Runnable {

    final SplashScreen screen;
    SplashNavigateTask(SplashScreen splash) {
        this.screen = splash;
    }

    @Override
    public void run() {
        this.screen.goToNextScreen();
    }
}
