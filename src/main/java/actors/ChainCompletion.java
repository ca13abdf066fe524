/*
 * Completion listener that ActionChain gives each step it runs; calling onComplete ends the whole
 * chain, discarding queued steps and marking it FINISHED.
 */
package actors;

class ChainCompletion implements ActionChain.ChainCompletionListener {
    final ActionChain chain;

    ChainCompletion(ActionChain chain) {
        this.chain = chain;
    }

    @Override
    public void onComplete() {
        // Esborrem la llista d'accions pendents del pas.
        chain.steps.clear();
        chain.state = ActionChain.ChainState.FINISHED;
        chain.current = null;
    }
}
