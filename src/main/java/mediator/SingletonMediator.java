package mediator;

import android.content.Context;

import app.registry.BundleRegistry;

/**
 * Implementa l'Actor Mediator de forma singular per a que només hi hagi una
 * instància activa en qualsevol moment.
 */
public final class SingletonMediator extends ActorMediator {
    private static SingletonMediator instance;
    /**
     * Shadows ActorMediator.context; initialize copies it up because initHandler reads the
     * inherited field.
     */
    private Context context;

    private SingletonMediator(Context context) {
        this.context = context;
    }

    /**
     * Retorna la instància única del mediador, creant-la si cal.
     *
     * @param context El context bàsic de l'Aplicació.
     * @return La instància del mediador.
     */
    public static SingletonMediator getInstance(Context context) {
        if (instance == null) {
            // The BundleRegistry instance is cleared while the mediator is built and initialized,
            // then restored.
            BundleRegistry original = BundleRegistry.replaceInstance(null);
            instance = new SingletonMediator(context.getApplicationContext());
            instance.initialize();
            BundleRegistry.replaceInstance(original);
        }

        return instance;
    }

    private void initialize() {
        super.context = context;
        initHandler();
    }
}
