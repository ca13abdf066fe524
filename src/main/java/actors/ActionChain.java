package actors;

import java.util.ArrayList;

/**
 * Implementa una cadena de peticions anomenada ActionChain. Els passos
 * afegits s'executen en ordre a partir de la crida a {@code start}.
 */
public class ActionChain {

    enum ChainState {
        READY(0),
        CANCELLED(1),
        EXECUTING(2),
        FINISHED(3);

        private int code;

        ChainState(int code) {
            this.code = code;
        }
    }

    /**
     * READY becomes EXECUTING on start, then FINISHED when the queue is empty or a step completes.
     */
    ChainState state = ChainState.READY;
    ArrayList<ChainStep> steps;

    ChainStep current = null;

    /**
     * Expresa els mètodes que s'han d'implementar per a que un pas
     * executi l'acció encomanada.
     */
    public interface ChainStep {
        void run(Object data, ChainCompletionListener completion);
    }

    /**
     * Expressa el mètode que s'ha de cridar per a informar que el pas actual
     * ha estat completat.
     */
    public interface ChainCompletionListener {
        void onComplete();
    }

    /**
     * Constructor de la cadena. No cal passar-li arguments perque s'inicia buida.
     */
    public ActionChain() {
        steps = new ArrayList<>();
    }

    /**
     * Extreu el primer pas de la cua i el retorna.
     * @return El pas actual.
     */
    private ChainStep popStep() {
        // Callers must ensure the list is not empty, since get(0) throws otherwise; runNext checks
        // first.
        ChainStep ret = steps.get(0);
        steps.remove(0);

        return ret;
    }

    /**
     * Inicia l'execució de la llista d'accions. Només té efecte si la cadena està a punt.
     */
    public void start() {
        // A second call, or one after finishing, does nothing.
        if (state == ChainState.READY) {
            state = ChainState.EXECUTING;
            // The first step always receives null as its data.
            runNext(null);
        }
    }

    /**
     * Afegeix el callback rebut com a últim pas a aplicar a la llista.
     *
     * @param step El pas a aplicar.
     */
    public void addStep(ChainStep step) {
        steps.add(step);
    }

    /**
     * Aplica el següent pas pendent. Si no en queda cap, la cadena es marca
     * com a finalitzada; si s'ha cancel·lat, no es fa res.
     *
     * @param data Dades que s'hagin de passar al pas.
     */
    private void runNext(Object data) {
        // Emptiness is tested before cancellation, so an empty cancelled chain still becomes
        // FINISHED.
        if (steps.isEmpty()) {
            state = ChainState.FINISHED;
            current = null;
        } else if (state == ChainState.CANCELLED) {
            return;
        } else {
            current = popStep();
            current.run(data, new ChainCompletion(this));
        }
    }
}
