/*
 * Help screen whose only click target opens the full question list in AllQuestionActivity_; initUI
 * only sets a white status bar with dark icons.
 */
package com.obroro.qfqbike.controller.my;

import android.content.Intent;
import android.view.View;

import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.controller.callcenter.AllQuestionActivity_;
import com.obroro.qfqbike.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_handbook)
public class HandbookActivity extends BaseBackActivity {
    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
    }

    @Override
    @Click({R.id.layout_allquestion})
    public void onClick(View v) {
        // The base class handles every click first; only the question row is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_allquestion:
                startActivity(new Intent(this, AllQuestionActivity_.class));
                break;
        }
    }

}
