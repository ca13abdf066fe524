package app.splash;

import app.common.UiUtils;

import app.ui.loader.LoaderDialogFragment;

import cat.gencat.mobi.StopCovid19Cat.main.HomeActivity;

public class SplashScreen extends LoaderDialogFragment {

    // Fields *****************************************************************

    boolean paused = false;
    /**
     * Set once the splash delay has elapsed. Together with paused, it lets onResume replay a navigation
     * that was skipped while paused.
     */
    boolean navigateRequested = false;

    // Initializers ***************************************************************************
    public SplashScreen() {
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a navigation that fell due while paused is replayed, 500 ms later. paused is
        // cleared in every case.
        if(paused && navigateRequested) {
            UiUtils.postDelayed(new SplashNavigateTask(this), 500);
        }
        paused = false;
    }

    void scheduleNavigation() {
        // The splash stays up 4000 ms before navigating.
        UiUtils.postDelayed(new SplashDelayTask(this), 4000);
    }

    public void goToNextScreen() {
        HomeActivity home = (HomeActivity) getActivity();
        if(home != null) {
            home.navigateToHome();
            home.getSupportFragmentManager().executePendingTransactions();
            // The splash goes away once the next screen is in, so it no longer covers it.
            dismissAllowingStateLoss();
        }
        // The loader is shown even when the cast host is null.
        showLoader();
    }

    @Override
    public boolean isBackDismissEnabled() {
        return false;
    }

}
