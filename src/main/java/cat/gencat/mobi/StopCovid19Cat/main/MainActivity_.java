package cat.gencat.mobi.StopCovid19Cat.main;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import mediator.SingletonMediator;
import cat.gencat.mobi.StopCovid19Cat.R;

public final class MainActivity_ extends HomeActivity implements f.a.a.b.a_2, f.a.a.b.b_2 {

    private final f.a.a.b.c_2 viewHolder = new f.a.a.b.c_2();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        f.a.a.b.c_2 previousViewHolder = f.a.a.b.c_2.a(viewHolder);
        initActivity(savedInstanceState);
        // initActivity runs first so app and sessionManager are already set when
        // HomeActivity.onCreate runs.
        super.onCreate(savedInstanceState);
        f.a.a.b.c_2.a(previousViewHolder);
        setContentView(R.layout.activity_main);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewHolder.a((f.a.a.b.a_2) this);
    }

    private void initActivity(Bundle savedInstanceState) {
        f.a.a.b.c_2.a((f.a.a.b.b_2) this);
        app = AppContext_.getApplicationInstance();
        sessionManager = SingletonMediator.getInstance(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewHolder.a((f.a.a.b.a_2) this);
    }

    @Override
    public <T extends View> T a(int resId) {
        return super.findViewById(resId);
    }

    @Override
    public void a(f.a.a.b.a_2 finder) {
        // fragmentContainer is assigned before onContainerReady, so a queued push screen opened
        // there has its container.
        fragmentContainer = finder.a(R.id.fragmentContainer);
        onContainerReady();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewHolder.a((f.a.a.b.a_2) this);
    }
}
