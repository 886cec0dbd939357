/*
 * BaseFragmentActivity variant that binds an ImageButton with id ib_back after content is set and
 * finishes with any exit transition when it is tapped.
 */
package com.obroro.qfqbike.common;

import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageButton;

import com.obroro.qfqbike.R;

public class BaseFragmentBackActivity extends BaseFragmentActivity implements View.OnClickListener {
    ImageButton ib_back;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Looked up after inflation; layouts without ib_back get no back handling.
        ib_back = findViewById_(R.id.ib_back);
        if (ib_back != null) {
            ib_back.setOnClickListener(this);
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ib_back = findViewById_(R.id.ib_back);
        if (ib_back != null) {
            ib_back.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                ActivityCompat.finishAfterTransition(this);
                break;
        }
    }
}
