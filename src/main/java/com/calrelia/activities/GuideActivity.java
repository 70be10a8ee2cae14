/*
 * Shows an untitled, non-cancelable GuideDialog when created. When that dialog is dismissed, the
 * activity opens MainActivity and finishes itself. execExStop dismisses the dialog, and that also
 * triggers the same listener.
 */
package com.calrelia.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import app.ui.misc.GuideDialog;

import com.calrelia.R;

public class GuideActivity extends BaseActivity {

    public GuideDialog guideView;

    private void jumpToNext(){
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void showGuide(){
        // Dismissing a dialog left from an earlier call also fires its listener, and so
        // jumpToNext.
        if(guideView != null){
            guideView.dismiss();
            guideView = null;
        }
        guideView = new GuideDialog(this);
        guideView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        guideView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                jumpToNext();
            }
        });
        // Not cancelable, so the back key cannot close it; only a dismiss moves on.
        guideView.setCancelable(false);
        guideView.show();
    }


    @Override
    public void execExStop(){
        super.execExStop();
        if(guideView != null){
            guideView.dismiss();
            guideView = null;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_layout);
        showGuide();
    }

}
