package app.storage;

import cat.gencat.mobi.StopCovid19Cat.core.entities.QuestionForm;

/**
 * Holds the current form and a flag in memory only. Nothing here is written to storage.
 */
public class FormSession {
    private static FormSession instance;
    private QuestionForm form;

    private boolean flag;

    public FormSession(){
        form = null;
        flag = false;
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

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
