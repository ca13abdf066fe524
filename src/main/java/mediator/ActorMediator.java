package mediator;

import android.content.Context;
import android.os.Handler;

import actors.Actor;
import actors.ActorParams;
import actors.ActorResult;
import interactors.base.RepositoryActor;
import listeners.ActorListener;
import repositories.FormRepository;

import cat.gencat.mobi.StopCovid19Cat.core.entities.AppError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Mediador genèric de peticions. Permet registrar Actors que s'executaran
 * i es notificaran a un o més listeners que hagin estat associats amb la
 * classe de l'Actor.
 */
public class ActorMediator implements ActorListener {
    protected FormRepository repository = null;

    /**
     * Keyed by the exact actor class; each list holds no duplicates. Guarded by synchronizing on
     * this map.
     */
    protected final Map<Class, List<ActorListener>> listeners = new HashMap<>();
    /**
     * Changes requested during a notification, applied once it ends, additions before removals.
     */
    private final Map<Class, List<ActorListener>> pendingAdditions = new HashMap<>();
    private final Map<Class, List<ActorListener>> pendingRemovals = new HashMap<>();

    /**
     * Actors registered by createActor, removed when their result or error is dispatched.
     */
    private final List<Actor> activeActors = new ArrayList<>();
    private final List<Actor> queuedAdditions = new ArrayList<>();
    private final List<Actor> queuedRemovals = new ArrayList<>();

    /**
     * initHandler must run before any actor reports back, since onSuccess and onError post through
     * it.
     */
    private Handler handler;

    /**
     * Must be set before initHandler, which reads its main looper.
     */
    Context context;

    /**
     * Indica si els canvis a la llista d'Actors actius s'han de fer de forma
     * diferida.
     */
    private boolean queueing = false;

    /**
     * Indica si hi ha una notificació en curs. En cas que s'intentin afegir o treure
     * notificadors es farà de forma diferida.
     */
    boolean notifying = false;

    /**
     * Called first in createActor, so even actors built without a repository need one set.
     */
    private void checkRepository() {
        if (this.repository == null) {
            throw new IllegalStateException("MyTimzRepository is not set. You must set it before executing actors");
        }
    }

    /**
     * Esborra el registre que un notificador rebi l'esdeveniment de l'Actor indicat.
     *
     * @param listener El notificador que hagi de deixar de rebre notificacions.
     * @param actorClass La classe de l'Actor que volem parar notificar.
     */
    public void removeListener(ActorListener listener, Class actorClass) {
        synchronized (listeners) {
            // Calls made from a listener callback see notifying set and are deferred.
            if (notifying) {
                addTo(listener, pendingRemovals, actorClass);
            } else {
                removeFrom(listener, listeners, actorClass);
            }
        }
    }

    /**
     * Assigna un repositori de dades a utilitzar per la gestió de peticions.
     * El repositori assignat és el que rebran els Actors que el necessitin.
     *
     * @param repository El Repositori que ha d'utilitzar el Mediador quan es
     *                   creïn els Actors.
     */
    public void setRepository(FormRepository repository) {
        this.repository = repository;
    }

    void initHandler() {
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Afegeix i executa un Actor d'una certa classe i del nom indicat. Els paràmetres
     * es validen per l'Actor abans d'executar-lo.
     *
     * @param actorOf L'actor a crear.
     * @param actorId El nom que ha de tenir l'actor (no obligatori)
     * @param actorParams Els paràmetres de l'Actor.
     *
     * @return L'Actor que s'ha afegit a la llista d'Actors, actiu.
     */
    public Actor createActor(Class actorOf, String actorId, ActorParams actorParams) {
        checkRepository();

        Actor actor = null;

        if (actorOf == null) {
            throw new IllegalArgumentException("actionOfClass can't be null");
        } else if (RepositoryActor.class.isAssignableFrom(actorOf)) {
            actor = instantiateWithRepository(actorOf);
            // Validation runs before registration, so bad params throw without leaving the actor
            // in the active list.
            actor.checkRequest(actorParams);
        } else if (Actor.class.isAssignableFrom(actorOf)) {
            actor = instantiate(actorOf);
            actor.checkRequest(actorParams);
        }

        // Reached when the class is not an Actor or reflection failed, since both helpers return
        // null on any exception.
        if (actor == null) {
            throw new IllegalArgumentException("Actor of class " + actorOf.getName() + " not configured to be run by InteractorsMediator");
        }

        if (actorId != null) {
            actor.setActorId(actorId);
        }

        // Registration precedes execute so the actor is already listed when its notifier removes
        // it.
        registerActor(actor);

        actor.execute(actorParams);

        return actor;
    }

    /**
     * Crea l'Actor passant-li el repositori. Retorna null si no es pot crear.
     */
    private Actor instantiateWithRepository(Class actorOf) {
        try {
            // Needs a public constructor taking exactly FormRepository; any failure, including a
            // throwing constructor, yields null.
            Actor actor = (Actor) actorOf.getConstructor(FormRepository.class).newInstance(repository);
            actor.setActorId(null);
            actor.setMediator(this);

            return actor;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Elimina de la llista d'Actors el que s'hagi recuperat.
     *
     * @param actor L'Actor que acaba la seva feina i no cal recalcular-lo.
     */
    void unregisterActor(Actor actor) {
        synchronized (activeActors) {
            if (queueing) {
                queuedRemovals.add(actor);
            } else {
                activeActors.remove(actor);
            }
        }
    }

    /**
     * Called by the notifiers while they hold the listeners lock.
     */
    final void applyPendingChanges() {
        synchronized (activeActors) {
            // Additions first, then removals: a listener both added and removed during one
            // notification ends up absent.
            for (Class actorOf : pendingAdditions.keySet()) {
                List<ActorListener> lists = pendingAdditions.get(actorOf);
                for (ActorListener listener : lists) {
                    addTo(listener, listeners, actorOf);
                }
            }

            for (Class actorOf : pendingRemovals.keySet()) {
                List<ActorListener> lists = pendingRemovals.get(actorOf);
                for (ActorListener listener : lists) {
                    removeFrom(listener, listeners, actorOf);
                }
            }

            pendingAdditions.clear();
            pendingRemovals.clear();
        }
    }

    /**
     * Afegeix un ActorListener com a notificador dels esdeveniments produïts
     * per l'Actor seleccionat.
     *
     * @param listener El notificador.
     * @param actorClass La classe de l'Actor del que volem saber les coses.
     */
    public void addListener(ActorListener listener, Class actorClass) {
        synchronized (listeners) {
            if (notifying) {
                addTo(listener, pendingAdditions, actorClass);
            } else {
                addTo(listener, listeners, actorClass);
            }
        }
    }

    /**
     * Creates the list on first use and ignores a listener already present.
     */
    private void addTo(ActorListener listener, Map<Class, List<ActorListener>> map, Class actorClass) {
        List<ActorListener> lists = map.get(actorClass);
        if (lists == null) {
            lists = new ArrayList<ActorListener>();
            map.put(actorClass, lists);
        }

        if (!lists.contains(listener)) {
            lists.add(listener);
        }
    }

    /**
     * An unknown class gets an empty list in the map; removing an absent listener does nothing.
     */
    private void removeFrom(ActorListener listener, Map<Class, List<ActorListener>> map, Class actorClass) {
        List<ActorListener> lists = map.get(actorClass);
        if (lists == null) {
            lists = new ArrayList<ActorListener>();
            map.put(actorClass, lists);
        }

        lists.remove(listener);
    }

    /**
     * Captura l'esdeveniment de finalització amb èxit de l'execució de l'actor
     * i el redirigeix als notificadors que hagin estat enregistrats.
     *
     * @param actor L'Actor que ha acabat l'execució.
     * @param params Els paràmetres utilitzats.
     * @param result Els resultats retornats per l'Actor.
     */
    @Override
    public void onSuccess(Actor actor, ActorParams params, ActorResult result) {
        // Dispatch happens later on the main looper thread, not on the thread the repository
        // called back on.
        handler.post(new SuccessNotifier(this, actor, params, result));
    }

    /**
     * Captura l'esdeveniment de finalització amb fallada de l'execució de l'actor
     * i el redirigeix als notificadors que hagin estat enregistrats.
     *
     * @param actor L'Actor que ha acabat l'execució.
     * @param params Els paràmetres utilitzats.
     * @param error L'error que ha retornat l'Actor.
     */
    @Override
    public void onError(Actor actor, ActorParams params, AppError error) {
        handler.post(new ErrorNotifier(this, actor, params, error));
    }

    /**
     * Crea l'Actor amb el constructor sense paràmetres. Retorna null si no es pot crear.
     */
    private Actor instantiate(Class actorOf) {
        try {
            // Needs a public no-argument constructor; failures yield null rather than an
            // exception.
            Actor actor = (Actor) actorOf.getConstructor().newInstance();

            actor.setActorId(null);
            actor.setMediator(this);

            return actor;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Afegeix l'Actor a la llista d'Actors actius, o a la cua si els canvis
     * s'han de fer de forma diferida.
     *
     * @param actor L'Actor que executarà l'acció.
     */
    private void registerActor(final Actor actor) {
        synchronized (activeActors) {
            if (queueing) {
                queuedAdditions.add(actor);
            } else {
                activeActors.add(actor);
            }
        }
    }
}
