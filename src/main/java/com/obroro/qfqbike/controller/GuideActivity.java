/*
 * Guide screen: tapping the start button stores "first" = "true" in the main cache, opens the main
 * screen and then finishes itself, so pressing back does not return to the guide.
 */
package com.obroro.qfqbike.controller;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseActivity;
import com.obroro.qfqbike.controller.main.MainActivity_;

/**
 * 首次启动引导页
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aCache.putMain("first", "true");
                startActivity(new Intent(GuideActivity.this, MainActivity_.class));
                finish();
            }
        });
    }
}
