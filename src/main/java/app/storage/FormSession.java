package app.storage;

import cat.gencat.mobi.StopCovid19Cat.core.entities.QuestionForm;

/**
 * Holds the current form and whether the share dialog is to be offered, in memory only. Nothing here is written to storage.
 */
public class FormSession {
    private static FormSession instance;
    private QuestionForm form;

    private boolean shareRequested;

    public FormSession(){
        form = null;
        shareRequested = false;
    }

    /**
     * Created lazily on the first call. The public constructor still allows separate instances.
     */
    public static FormSession getInstance(){

        if(instance==null)
            instance = new FormSession();

        return instance;
    }

    public void clear(){

    }

    public void setForm(QuestionForm form) {
        this.form = form;
    }

    public QuestionForm getForm(){
        return form;
    }

    public boolean isShareRequested() {
        return shareRequested;
    }

    public void setShareRequested(boolean shareRequested) {
        this.shareRequested = shareRequested;
    }
}
