package app.radio.ui.recordings;

import android.app.Activity;
import android.view.View;

public final class NoConnectionListener implements View.OnClickListener {

    public final Activity activity;

    // Finishing and relaunching with the same intent reads the recordings again.
    @Override
    public final void onClick(View v) {
        activity.finish();
        activity.startActivity(activity.getIntent());
    }

    public NoConnectionListener(Activity activity) {
        this.activity = activity;
    }

}
