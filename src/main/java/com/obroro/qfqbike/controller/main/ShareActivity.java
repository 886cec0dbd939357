/*
 * Invite screen that inflates activity_share on top of the back-button base activity and takes its
 * bar title from the invite_title string resource.
 */
package com.obroro.qfqbike.controller.main;

import android.os.Bundle;

import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;

/**
 * 分享邀请：承载 ShareFragment
 */
public class ShareActivity extends BaseBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
    }

    @Override
    protected CharSequence getBarTitle() {
        return getString(R.string.invite_title);
    }
}
