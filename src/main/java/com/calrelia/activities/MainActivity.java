package com.calrelia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentTransaction;

import app.fragments.CarouselAppsFragment;
import app.fragments.MainFragment;
import app.fragments.SettingsFragment;
import app.player.model.ProgramType;
import app.search.SpeechManager;

import com.calrelia.R;

import java.util.ArrayList;

/**
 * Home screen. The tab bar switches between home (MainFragment over the app carousel) and
 * SettingsFragment; a first run goes to the language page instead.
 */
public class MainActivity extends BaseActivity {

    public AllActivity.MHandler mHandler;
    public MainFragment mainFragment;
    public CarouselAppsFragment appsFragment;
    public SettingsFragment settingsFragment;
    public RadioButton homeRadio, settingsRadio;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 65534: voice recognition request; 23 is the message AllActivity.MHandler turns into a VoicePopup.
        if(requestCode == 65534 && data != null){
            ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            SpeechManager.getInstance().searchAsync(this, ProgramType.LIVE, mHandler, 23, result, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LanguageSelPage writes First=false once a language is set.
        if (getSharedPreferences("FirstRun", Context.MODE_PRIVATE).getBoolean("First", true)) {
            startActivity(new Intent(this, LanguageSelPage.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_home);
        mHandler = new AllActivity.MHandler(this);
        // Starts the voice engine once: loads the indexes, then checks and updates them (21, 22).
        SpeechManager sm = SpeechManager.getInstance();
        if (sm.loadFuture == null) {
            sm.loadFuture = sm.singleExecutor.submit(new SpeechManager.LoadDatasTask(sm, getApplicationContext(), ProgramType.LIVE, mHandler, "speech", 21, false));
            sm.initFuture = sm.singleExecutor.submit(new SpeechManager.InitTask(sm, getApplicationContext(), mHandler, 22, true));
            sm.tts = new TextToSpeech(getApplicationContext(), null);
            sm.setSpeakEnabled(0);
        }
        homeRadio = findViewById(R.id.radio_home);
        settingsRadio = findViewById(R.id.radio_settings);
        // A focused tab is checked, and a checked tab shows its fragments.
        homeRadio.setOnFocusChangeListener((v, hasFocus) -> { if (hasFocus) homeRadio.setChecked(true); });
        settingsRadio.setOnFocusChangeListener((v, hasFocus) -> { if (hasFocus) settingsRadio.setChecked(true); });
        ((RadioGroup) findViewById(R.id.radio_group)).setOnCheckedChangeListener((group, checkedId) -> {
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            if (checkedId == R.id.radio_settings) t.hide(mainFragment).hide(appsFragment).show(settingsFragment);
            else t.hide(settingsFragment).show(mainFragment).show(appsFragment);
            t.commit();
        });
        mainFragment = new MainFragment();
        appsFragment = new CarouselAppsFragment();
        settingsFragment = new SettingsFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_main, mainFragment)
                .add(R.id.fl_main, settingsFragment)
                .hide(settingsFragment)
                .add(R.id.fl_apps, appsFragment)
                .commit();
    }

    /**
     * Checks the settings tab or the home tab, as the fragment being shown asks; focus moves onto
     * the tab only when asked (UP from the carousel).
     */
    public void selectRadioV(boolean focus, boolean settings) {
        RadioButton radio = settings ? settingsRadio : homeRadio;
        radio.setChecked(true);
        if (focus) radio.requestFocus();
    }

    @Override
    public void execExDestroy() {
        super.execExDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.release();
            mHandler = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // VoicePopup hands SEARCH on to here as well.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            if(SpeechManager.getInstance().isInitialized()){
                SpeechManager.getInstance().stopSpeaking();
                SpeechManager.getInstance().startRecognition(this);
            }else{
                SpeechManager.getInstance().speak(getString(R.string.voice_init_tips));
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
