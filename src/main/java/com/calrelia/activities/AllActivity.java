/*
 * Hosts a GridAppsFragment built from the integer "TYPE" extra and handles key presses. The search
 * key starts voice recognition, and its result comes back through onActivityResult to
 * SpeechManager.searchAsync. That call is given mHandler and the code 23, the only what-value
 * handleMessage acts on, and message 23 opens a VoicePopup over the window. onDestroy clears
 * pending messages and the handler's activity reference, so later messages are ignored.
 */
package com.calrelia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fragments.GridAppsFragment;
import app.ui.misc.VoicePopup;
import app.player.model.ProgramType;
import app.search.SpeechManager;

import com.calrelia.R;
import com.rendara.utils.Utils;

import java.util.ArrayList;

/**
 * Description: shows the apps grid for the type passed in the "TYPE" extra
 */
public class AllActivity extends BaseActivity {

    public MHandler mHandler;
    public MainActivity mainActivity;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 65534: voice recognition request
        if(requestCode == 65534 && data != null){
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // The 23 passed here must match the case in MHandler.handleMessage; a null result list
            // is passed on unchanged.
            SpeechManager.getInstance().searchAsync(this, ProgramType.LIVE, mHandler, 23, result,true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mHandler=new MHandler(this);
        mainActivity = new MainActivity();
        // getExtras() is null when the Intent carries no extras, which would throw here, so every
        // launcher must put "TYPE".
        int typeInt = getIntent().getExtras().getInt("TYPE");
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction t = supportFragmentManager.beginTransaction();
        t.replace(R.id.fl_content, new GridAppsFragment(typeInt));
        t.addToBackStack(null);
        t.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Queued messages are removed before the activity reference is dropped; a message that
            // still arrives finds mainActivity null and returns early.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.release();
            mHandler = null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                // Recognition starts only once SpeechManager is initialized, after any speech
                // output is stopped; otherwise a spoken hint is played instead.
                if(SpeechManager.getInstance().isInitialized()){
                    SpeechManager.getInstance().stopSpeaking();
                    SpeechManager.getInstance().startRecognition(this);
                }else{
                    SpeechManager.getInstance().speak(getString(R.string.voice_init_tips));
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            case KeyEvent.KEYCODE_F4:
                Utils.startApp(this, "com.dream.hqtv");
                break;
            case KeyEvent.KEYCODE_F10:
                Utils.startApp(this, "com.dream.hqyc");
                break;
        }
        // Every key, including those handled above, still reaches super.onKeyDown.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static nested, so it holds no implicit activity reference; the only link is mainActivity,
     * which release clears.
     */
    public static class MHandler extends Handler {
        public BaseActivity mainActivity;
        public MHandler(BaseActivity activity) {
            mainActivity = activity;
        }

        public void release() {
            mainActivity = null;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mainActivity == null) return;
            switch (msg.what) {
                case 23:
                    new VoicePopup(mainActivity, mainActivity.getWindow().getDecorView(), msg.getData());
                    break;
            }
        }
    };
}
