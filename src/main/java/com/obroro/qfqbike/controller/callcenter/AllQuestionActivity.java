/*
 * Shows a help-topic menu: once views are bound the status bar is set to white, each of the six
 * topic rows answers a tap with a fixed toast, and the back icon closes the screen.
 */
package com.obroro.qfqbike.controller.callcenter;

import android.view.View;

import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseActivity;
import com.obroro.qfqbike.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_allquestion)
public class AllQuestionActivity extends BaseActivity {

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
    }

    /**
     * One handler serves every id listed in the annotation. An id added to the layout gets no
     * response unless it is listed here and also given a case. An id that is listed but has no
     * case is silently ignored.
     */
    @Click({R.id.iv_back, R.id.layout_login, R.id.layout_unlocking, R.id.layout_car_fare, R.id.layout_bike_return, R.id.layout_about_bike, R.id.layout_about_terrace})
    void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back:

                finish();
                break;

            case R.id.layout_login:
                toast("注册与账号");

                break;

            case R.id.layout_unlocking:
                toast("预约与开关锁");

                break;

            case R.id.layout_car_fare:
                toast("车费与押金");

                break;

            case R.id.layout_bike_return:
                toast("还车相关");

                break;

            case R.id.layout_about_bike:
                toast("关于单车");

                break;

            case R.id.layout_about_terrace:
                toast("关于平台");

                break;
        }
    }
}
