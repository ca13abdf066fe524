/*
 * Custom header view inflated from R.layout.top_bar into itself: the constructor finds the icon
 * and title, and the icon's click listener looks up the callback at click time, so setCallback can
 * be called at any point after construction.
 */
package cat.gencat.mobi.StopCovid19Cat.ui.screens.topbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.gencat.mobi.StopCovid19Cat.R;

import java.lang.ref.WeakReference;

/**
 * Screen header: a back icon and a title. Tapping the icon calls the callback while it is alive.
 */
public class TopBar extends LinearLayout {

    public interface TopBarCallback {
        void onBackClicked(TopBar topBar);
    }

    ImageView icon;
    TextView title;
    /**
     * Held weakly, so the bar does not keep its callback alive; once the referent is collected,
     * taps do nothing.
     */
    WeakReference<TopBarCallback> callback;

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.top_bar, this);
        icon = findViewById(R.id.topBarIcon);
        title = findViewById(R.id.topBarTitle);
        icon.setOnClickListener(view -> {
            // Null until setCallback is called, or once the referent is gone; both cases skip the
            // call.
            TopBarCallback target = callback == null ? null : callback.get();
            if (target != null) {
                target.onBackClicked(this);
            }
        });
    }

    /**
     * An icon of 0 shows none.
     */
    public void setIconAndTitle(int iconRes, String text) {
        // GONE rather than INVISIBLE, so a hidden icon takes no room in the row.
        icon.setVisibility(iconRes == 0 ? View.GONE : View.VISIBLE);
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        }
        title.setText(text);
    }

    public void setCallback(WeakReference<TopBarCallback> callback) {
        this.callback = callback;
    }
}
