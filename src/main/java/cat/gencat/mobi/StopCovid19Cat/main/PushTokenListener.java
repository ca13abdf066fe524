package cat.gencat.mobi.StopCovid19Cat.main;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

import app.storage.FormStore;

class PushTokenListener implements OnCompleteListener<InstanceIdResult> {
    final CovidApplication app;

    PushTokenListener(CovidApplication app) {
        this.app = app;
    }

    @Override
    public void onComplete(final Task<InstanceIdResult> task) {
        // When task.isSuccessful() is false, nothing is saved and any token stored earlier stays as it was.
        if (!task.isSuccessful()) {
            return;
        }
        String token = task.getResult().getToken();
        FormStore.getInstance().savePushToken(token);
    }
}
