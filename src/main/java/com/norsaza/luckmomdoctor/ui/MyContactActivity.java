/*
 * Shows the static contact layout and does nothing else.
 */
package com.norsaza.luckmomdoctor.ui;

import android.os.Bundle;

import com.norsaza.luckmomdoctor.R;
import com.norsaza.luckmomdoctor.application.BaseActivity;

public class MyContactActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_contact);
    }
}
