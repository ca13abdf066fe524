package actors;

import listeners.ActorContract;
import listeners.ActorListener;

/**
 * Implementació d'un Actor que és la unitat funcional de la capa de dominia (Business Logic).
 * Cada Actor s'encarrega d'una funcionalitat concreta, mantenint cada petició a través de
 * l'estructura ChainStep i sent coordinades les peticions a través de l'estructura
 * ActionChain associada.
 *
 * Cada Actor pot tenir assignat un identificador que l'identifiqui.
 */
public class Actor implements ActorContract {
    /**
     * Null unless createActor receives an id; both instantiate helpers reset it to null first.
     */
    protected String actorId = null;

    /**
     * La cadena d'accions que gestiona les peticions pendents.
     */
    protected ActionChain chain = null;

    /**
     * Callback associada amb el monitoratge d'estat de l'acció.
     */
    public ActorListener mediator;

    /**
     * Estat actual de l'actor; inicialment READY.
     */
    public ActorState state = ActorState.READY;

    /**
     * Retorna l'identificador de l'actor.
     *
     * @return L'identificador de l'actor
     */
    public String getActorId() {
        return actorId;
    }

    /**
     * Assigna l'identificador a l'actor.
     */
    public void setActorId(String actorId) {
        this.actorId = actorId;
    }

    /**
     * Assigna el listener que s'ha de fer servir per informar de la
     * resposta de les peticions.
     * @param mediator El listener que s'ha d'utilitzar.
     */
    public void setMediator(ActorListener mediator) {
        this.mediator = mediator;
    }

    /**
     * Subclasses call super.execute, build their chain, then start it.
     */
    public void execute(ActorParams params) {}
    /**
     * Subclasses throw here for params of the wrong type; createActor calls this before
     * registering the actor and calling execute.
     */
    public void checkRequest(ActorParams params) {}
}
