/*
 * Fired after the splash delay. It marks navigation as requested and navigates at once unless the
 * screen is paused.
 */
package app.splash;

class SplashDelayTask implements Runnable {
    final SplashScreen screen;
    SplashDelayTask(SplashScreen splash){
        this.screen = splash;
    }

    @Override
    public void run() {
        this.screen.navigateRequested = true;
        if(!this.screen.paused) {
            this.screen.goToNextScreen();
        }
    }
}
