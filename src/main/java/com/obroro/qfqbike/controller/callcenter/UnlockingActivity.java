/*
 * Shows an unlock-help form where the bike number is filled from a scan and a free note is typed
 * with a live length counter. A scan is started on request code 1, and its bikeNo extra is written
 * only to the label. A global-layout listener scrolls the form to its bottom whenever the keyboard
 * appears to be open.
 */
package com.obroro.qfqbike.controller.callcenter;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseActivity;
import com.obroro.qfqbike.controller.zxing.scan.MipcaCaptureActivity;
import com.obroro.qfqbike.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_ublocking)
public class UnlockingActivity extends BaseActivity implements TextWatcher{
    @ViewById(R.id.tv_bikeno)   TextView mTvBikeNo;
    @ViewById(R.id.et_note) EditText mEtNote;
    @ViewById(R.id.tv_text_count)   TextView mTvCount;
    @ViewById(R.id.btn_commit) Button mBtnCommit;
    @ViewById(R.id.sv_unlocking)    ScrollView mSvUnlocking;
    private static final int MAX_LENGTH = 140;

    @Override
    protected CharSequence getBarTitle() {
        return getString(R.string.how_to_unlock);
    }

    /**
     * Runs after view injection, then hooks up the counter and the keyboard listener.
     */
    @AfterViews
    void initUI(){
        StatusUtil.setStatus(this, "#FFFFFF", true);
        mEtNote.addTextChangedListener(this);
        listenerSoftInput();
    }

    @Click({R.id.iv_back,R.id.layout_bike_no})
    void onClick(View view){
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_bike_no:
                Intent intent = new Intent(UnlockingActivity.this,MipcaCaptureActivity.class);
                startActivityForResult(intent,1);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==1&&resultCode==RESULT_OK){
            // The scanned extra is shown as received, without the "&deviceid=" trimming done in
            // IllegallyParkActivity, and is not kept in a field.
            String bikeNo = data.getStringExtra("bikeNo");
            mTvBikeNo.setText(bikeNo);
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String   note = mEtNote.getText().toString();
        // The counter shows (n/140) and is left unchanged once the note exceeds 140 characters.
        if (note.length()<=MAX_LENGTH){
            mTvCount.setText("("+note.length()+"/"+MAX_LENGTH+")");
        }
    }
    /**键盘弹出监听**/
    private void listenerSoftInput() {
        final View mRootView = findViewById(R.id.activity_root);
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A height gap over 200 pixels between the window root and this layout is read as
                // the keyboard being up.
                int heightDiff = mRootView.getRootView().getHeight() - mRootView.getHeight();
                if (heightDiff > 200) { //说明键盘显示
                    scrollToBottom();
                }
            }
        });
    }
    /**将界面滑动到底部**/
    protected void scrollToBottom() {
        // Delayed 100 ms on the view's queue, so the scroll runs after the current layout pass.
        mSvUnlocking.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSvUnlocking.fullScroll(View.FOCUS_DOWN);
            }
        },100);
    }
}
