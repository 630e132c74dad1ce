/*
 * Shows a dialog that cannot be cancelled with a logout prompt. Its only button finishes every
 * activity tracked by AppManager, starts MainActivity and closes this one.
 */
package com.norsaza.luckmomdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.AppManager;
import com.norsaza.luckmomdoctor.application.BaseActivity;
import com.norsaza.luckmomdoctor.widget.AlertDialog;

public class LogoutAct extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new AlertDialog(this).builder()
                .setCancelable(false)
                .setMsg(getString(R.string.ly_logout_prompt))
                .setNegativeButton(getString(R.string.ly_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backMainActivity();
                    }
                }).show();
    }

    private void backMainActivity(){
        // Runs before MainActivity is started, so only the activities already open are cleared.
        AppManager.getAppManager().finishAllActivity();
        Intent l_Intent = new Intent(LogoutAct.this, MainActivity.class);
        startActivity(l_Intent);
        finish();
    }
}
