/*
 * BaseActivity variant whose back button finishes with a shared-element transition; a subclass can
 * hide the button by setting backVisible to false before calling setContentView.
 */
package com.obroro.qfqbike.common;

import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;

import com.obroro.qfqbike.R;

public class BaseBackActivity extends BaseActivity implements View.OnClickListener {
    ImageView iv_back;
    protected boolean backVisible = true;
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        iv_back = findViewById_(R.id.iv_back);
        // The layout is inflated by now, so the button's visibility is known; setting this
        // activity as the listener replaces the one set in init, and both call back().
        if(!backVisible && iv_back != null)iv_back.setVisibility(View.GONE);
        if (iv_back != null) {
            iv_back.setOnClickListener(this);
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        iv_back = findViewById_(R.id.iv_back);
        if(!backVisible && iv_back != null)iv_back.setVisibility(View.GONE);
        if (iv_back != null) {
            iv_back.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                back();
                break;
        }
    }


    @Override
    protected void back() {
        // Waits for any exit transition before finishing, where BaseActivity finishes at once.
        ActivityCompat.finishAfterTransition(this);
    }
}
