/*
 * Lets the user pick the system language. onCreate binds eight option rows and submits
 * RefreshTask, which starts CheckCountryTask and waits up to 15 s for the single string it puts
 * into a one-slot queue. That string chooses which language goes first; the UI thread then fills
 * every row with that language on top and focused. A click turns a row's tag into a Locale,
 * changeLanguage applies it system-wide through reflection, and the page always moves on to
 * GuideActivity.
 */
package com.calrelia.activities;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.launcher.task.TaskManager;

import com.calrelia.R;
import com.calrelia.utils.AppMain;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 语言设置界面
 */
public class LanguageSelPage extends BaseActivity {

    public static final String TAG= LanguageSelPage.class.getSimpleName();

    public Future<CheckCountryTask> checkCountryTask;
    public Future<RefreshTask> refreshTask;

    public MOnClickListener mOnClickListener;

    /**
     * Created with capacity 1 in onCreate; CheckCountryTask hands one value to RefreshTask, and
     * offer on a full queue drops the value instead of blocking.
     */
    public LinkedBlockingQueue<String> queue;

    /**
     * Index i in lang_array, lang_name, lang_icon and R.array.area must describe the same
     * language, because RefreshTask uses one index across all four arrays.
     */
    public int languageNum;
    public String[] languageValArr;

    public LinearLayout[] vArr;

    /**
     * Holds the activity only while run executes; release in finally drops the reference so a
     * finished task does not keep the page alive.
     */
    public static class RefreshTask implements Runnable{

        public LanguageSelPage hostCls;

        public RefreshTask(LanguageSelPage hostCls){
            this.hostCls = hostCls;
        }

        @Override
        public void run(){

            try{
                final long startTime = System.currentTimeMillis();
                //启动检测地区线程
                hostCls.startCheckCountryTask();

                //读取本地地区
                final String[] areaArr = AppMain.getAppResources().getStringArray(R.array.area);
                String country;
                int index = 0;
                // The wait ends when the network drops, after 15000 ms, or once a non-empty string
                // arrives; with each poll waiting 500 ms, about 30 polls happen at most. If
                // nothing usable arrives, index stays 0.
                while(Utils.isNetAvailable(hostCls)
                        && System.currentTimeMillis() - startTime <= 15000){
                    country = hostCls.queue.poll(500, TimeUnit.MILLISECONDS);
                    if(!TextUtils.isEmpty(country)){
                        // Scanning from the last entry means the highest matching index wins; if
                        // entries 1 and 4 both occur in the string, index becomes 4, and no match
                        // leaves 0.
                        for(int i = areaArr.length - 1; i >= 0; i--){
                            if(country.contains(areaArr[i])){
                                index = i;
                                break;
                            }
                        }
                        // Any non-empty value ends the wait, whether it matched or not.
                        break;
                    }
                }

                //用于后面传递中间变量
                final int finalSelIndex = index;
                final int count = hostCls.languageNum;
                final LinearLayout[] vArr = hostCls.vArr;
                final String[] languageValArr = hostCls.languageValArr;

                // Views may only be touched on the UI thread, so the values are copied into finals
                // that the lambda captures.
                hostCls.runOnUiThread(() -> {
                    int langIndex = 0;
                    String[] names = AppMain.getAppResources().getStringArray(R.array.lang_name);
                    TypedArray icons = AppMain.getAppResources().obtainTypedArray(R.array.lang_icon);
                    LinearLayout ll;
                    ImageView imageView;
                    TextView textView;
                    for(int i = 1; i < count; i++){
                        // Skips the selected index once so it is not repeated below slot 0; with
                        // eight languages and finalSelIndex 2, slots 1 to 7 get languages 0, 1, 3,
                        // 4, 5, 6, 7.
                        for(; langIndex == finalSelIndex; langIndex++){}
                        ll = vArr[i];
                        imageView = (ImageView) ll.getChildAt(0);
                        textView = (TextView) ll.getChildAt(1);

                        imageView.setImageResource(icons.getResourceId(langIndex, 0));
                        textView.setText(names[langIndex]);
                        ll.setTag(languageValArr[langIndex++]);
                    }

                    //设置第一个
                    final LinearLayout firstLl = vArr[0];
                    imageView = (ImageView) firstLl.getChildAt(0);
                    textView = (TextView) firstLl.getChildAt(1);

                    imageView.setImageResource(icons.getResourceId(finalSelIndex, 0));
                    textView.setText(names[finalSelIndex]);
                    firstLl.setTag(languageValArr[finalSelIndex]);

                    // Posted to run after the current UI pass, making the first row focusable and
                    // focused so key navigation starts on the chosen language.
                    firstLl.post(() -> {
                        firstLl.setFocusable(true);
                        firstLl.setFocusableInTouchMode(true);
                        firstLl.requestFocus();
                    });
                    // The TypedArray must be recycled once its resource ids have been read.
                    icons.recycle();
                });

                Thread.sleep(1);
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                release();
            }
        }

        public void release(){
            hostCls = null;
        }
    }

    public static class MOnClickListener implements View.OnClickListener{

        public LanguageSelPage hostCls;

        public MOnClickListener(LanguageSelPage hostCls){
            this.hostCls = hostCls;
        }

        @Override
        public void onClick(View view){
            if(hostCls == null) return;

            final Object tag = view.getTag();
            // Tags take the form "lang" or "lang/country"; "zh/CN" gives Locale("zh", "CN") and
            // "en" gives Locale("en", ""). A view with no tag or an empty tag does nothing.
            String lang = tag == null ? "" : tag.toString();
            String country = "";

            if(!TextUtils.isEmpty(lang)){
                if(lang.contains("/")){
                    String[] ss = lang.split("/");
                    if(ss.length >= 2){
                        lang = ss[0].trim();
                        country = ss[1].trim();
                    }
                }

                hostCls.changeLanguage(new Locale(lang, country));
            }
        }

        public void release(){
            hostCls = null;
        }
    }

    private void startRefreshTask(){
        stopRefreshTask();
        // Any earlier refresh task is cancelled with interruption before a new one is submitted.
        refreshTask = (Future<RefreshTask>) TaskManager.getInstance().submitTask(new RefreshTask(this));
    }

    private void stopRefreshTask(){
        if(refreshTask != null){
            refreshTask.cancel(true);
            refreshTask = null;
        }
    }

    public static class CheckCountryTask implements Runnable{

        public LanguageSelPage hostCls;

        public CheckCountryTask(LanguageSelPage hostCls){
            this.hostCls = hostCls;
        }

        public void release(){
            this.hostCls = null;
        }

        @Override
        public void run(){
            try{
                // Unless an exception occurs, one non-empty value is offered in both branches, so
                // RefreshTask can stop waiting early even when offline; the placeholder is matched
                // against area names like any other string.
                if(Utils.isNetAvailable(hostCls)){
                    final String[] result = Utils.getPubIPInfo();
                    // result[0] is the text RefreshTask searches for area names.
                    final String addr = result[0];
                    MLog.d(TAG, "addr=" + addr);

                    hostCls.queue.offer(TextUtils.isEmpty(addr) ? "xxx" : addr);
                    Thread.sleep(1);

                }else{
                    hostCls.queue.offer("xxx");
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                release();
            }
        }
    }

    private void startCheckCountryTask(){
        stopCheckCountryTask();
        checkCountryTask = (Future<CheckCountryTask>) TaskManager.getInstance().submitTask(new CheckCountryTask(this));
    }

    private void stopCheckCountryTask(){
        if(checkCountryTask != null){
            checkCountryTask.cancel(true);
            checkCountryTask = null;
        }
    }

    //启动转向下一页
    private void jumpToNext(){
        startActivity(new Intent(this, GuideActivity.class));
        finish();
    }

    //更改语言配置
    public void changeLanguage(Locale locale){
        // Reads the global Configuration through the hidden ActivityManagerNative.getDefault and
        // IActivityManager methods, sets locale and userSetLocale, and pushes it back with
        // updateConfiguration. The FirstRun flag "First" is set to false only if every step before
        // it succeeds; any reflection or invocation failure is caught and logged.
        try{
            Class<?> iActivityManager = Class.forName("android.app.IActivityManager");
            Class<?> activityManagerNative = Class.forName("android.app.ActivityManagerNative");
            Method getDefault = activityManagerNative.getDeclaredMethod("getDefault");
            Object am = getDefault.invoke(activityManagerNative);
            Method getConfiguration = iActivityManager.getDeclaredMethod("getConfiguration");
            Configuration config = (Configuration) getConfiguration.invoke(am);
            config.locale = locale;
            Field userSetLocale = Class.forName("android.content.res.Configuration").getField("userSetLocale");
            userSetLocale.set(config, true);
            Method updateConfiguration = iActivityManager.getDeclaredMethod("updateConfiguration", Configuration.class);
            updateConfiguration.invoke(am, config);
            // Notifies the backup service that data of the settings provider has changed.
            BackupManager.dataChanged("com.android.providers.settings");
            //记录第一次启动已配置过语言
            getSharedPreferences("FirstRun", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("First", false)
                    .commit();
        }catch(Exception e){
            e.printStackTrace();
            MLog.e(TAG, "");
        }finally{
            // Runs in finally, so the page moves on to GuideActivity even when the language was
            // not applied.
            jumpToNext();
        }
    }

    @Override
    public void execExDestroy(){
        super.execExDestroy();
        // cancel(true) interrupts running tasks, and each task releases the activity in its own
        // finally block.
        stopRefreshTask();
        stopCheckCountryTask();
        if(mOnClickListener != null){
            mOnClickListener.release();
            mOnClickListener = null;
        }
        vArr = null;
    }

    @Override
    public void execExStop(){
        super.execExStop();

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_main);
        queue = new LinkedBlockingQueue<>(1);
        mOnClickListener = new MOnClickListener(this);

        languageValArr = getResources().getStringArray(R.array.lang_array);
        languageNum = languageValArr.length;
        // lang_array must hold exactly eight entries: fewer makes the assignments below overrun
        // vArr, and more leaves null slots that fail in the listener loop.
        vArr = new LinearLayout[languageNum];
        vArr[0] = (LinearLayout) findViewById(R.id.id_llLang1);
        vArr[1] = (LinearLayout) findViewById(R.id.id_llLang2);
        vArr[2] = (LinearLayout) findViewById(R.id.id_llLang3);
        vArr[3] = (LinearLayout) findViewById(R.id.id_llLang4);
        vArr[4] = (LinearLayout) findViewById(R.id.id_llLang5);
        vArr[5] = (LinearLayout) findViewById(R.id.id_llLang6);
        vArr[6] = (LinearLayout) findViewById(R.id.id_llLang7);
        vArr[7] = (LinearLayout) findViewById(R.id.id_llLang8);

        for(int i = 0; i < languageNum; i++) vArr[i].setOnClickListener(mOnClickListener);

        startRefreshTask();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed, so the page cannot be left without picking a language.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onStart(){
        super.onStart();
    }
}
