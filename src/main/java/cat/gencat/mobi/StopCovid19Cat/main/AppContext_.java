/*
 * Application subclass that stores itself in a static field before CovidApplication startup runs,
 * so getApplicationInstance returns it from then on.
 */
package cat.gencat.mobi.StopCovid19Cat.main;

public final class AppContext_ extends CovidApplication {

    private static CovidApplication app;

    public static CovidApplication getApplicationInstance() {
        return app;
    }

    @Override
    public void onCreate() {
        app = this;
        initAnnotations();
        super.onCreate();
    }

    private void initAnnotations() {
    }
}
