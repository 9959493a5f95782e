/*
 * Shows the splash layout and waits for its MotionLayout animation to finish, then opens
 * MainActivity and closes itself; the other transition callbacks do nothing.
 */
package jalnetix.quranradio.ui.splash;

import app.radio.utils.AppHelper;

import jalnetix.quranradio.R;
import jalnetix.quranradio.ui.main.MainActivity;

import android.content.Intent;
import android.os.Bundle;

import androidx.constraintlayout.motion.widget.MotionLayout;

import androidx.appcompat.app.AppCompatActivity;

public class SplashScreen extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the theme is in place when the splash layout inflates.
        AppHelper.applyTheme(this);
        setContentView(R.layout.splash_screen);

        MotionLayout motionLayout = findViewById(R.id.motion_layout);
        motionLayout.setTransitionListener(new MotionLayout.TransitionListener() {
            @Override
            public void onTransitionStarted(MotionLayout motionLayout, int i, int i1) { }

            @Override
            public void onTransitionChange(MotionLayout motionLayout, int i, int i1, float v) { }

            @Override
            public void onTransitionCompleted(MotionLayout motionLayout, int i) {
                Intent intent = new Intent(SplashScreen.this, MainActivity.class);
                startActivity(intent);
                // Finishing keeps the splash out of the back stack, so Back from MainActivity does
                // not return here.
                finish();
            }

            @Override
            public void onTransitionTrigger(MotionLayout motionLayout, int i, boolean b, float v) { }
        });


    }
}
