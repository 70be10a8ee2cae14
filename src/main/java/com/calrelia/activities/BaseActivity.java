package com.calrelia.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity whose subclasses put teardown in execExStop and execExDestroy instead of
 * overriding onStop and onDestroy. Each hook runs once, after the matching super call.
 */
public class BaseActivity extends AppCompatActivity {
    public boolean exStopped, exDestroyed;

    @Override
    public void onStop() {
        super.onStop();
        if (!exStopped) {
            exStopped = true;
            execExStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!exDestroyed) {
            exDestroyed = true;
            execExDestroy();
        }
    }

    /**
     * The default hooks do nothing.
     */
    public void execExStop() {

    }

    public void execExDestroy() {

    }
}
