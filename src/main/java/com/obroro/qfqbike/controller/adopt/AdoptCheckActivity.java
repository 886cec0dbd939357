/*
 * Shows the adoption-check message with a phone number at its end in its own colour. Tapping the
 * message opens the dialer with that number, and the back icon returns to the main screen.
 */
package com.obroro.qfqbike.controller.adopt;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.controller.main.MainActivity_;
import com.obroro.qfqbike.util.DisplayUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_adopt_check)
public class AdoptCheckActivity extends BaseBackActivity{
    @ViewById(R.id.tv_msg)
    TextView mTvMsg;

    @AfterViews
    void initUI(){
        // changeSize expects the string resource to end with the phone number followed by one more
        // character.
        mTvMsg.setText(changeSize(getResources().getString(R.string.adpot_check_text)));
    }

    @Click({R.id.iv_back,R.id.tv_msg})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
            {
                Intent intent = new Intent(this,MainActivity_.class);
                // With CLEAR_TOP, if the main activity is already in the task, the activities
                // above it are closed instead of stacking a new copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            }
            case R.id.tv_msg:
            {
                // ACTION_DIAL only fills in the dialer, so the user still confirms the call and no
                // call permission is needed.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:0000-12345678");
                dialIntent.setData(data);
                startActivity(dialIntent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Splits the text into three ranges, sized from the 13-character number string. Everything
     * before the number and its preceding character is grey, the next 13 characters are blue, and
     * the final character is grey, all at 14sp. For a 40-character text: 0..26 grey, 26..39 blue,
     * 39..40 grey. Text shorter than 14 characters would give a negative span start.
     */
    public SpannableString changeSize(String text){
        SpannableString msp = new SpannableString(text);
        msp.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(this, 14)), 0, text.length()-"0000-12345678".length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")),0,text.length()-"0000-12345678".length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The blue range ends one before the text length, so the last character keeps the grey
        // style set below.
        msp.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(this, 14)), text.length()-"0000-12345678".length()-1, text.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.parseColor("#039be5")),text.length()-"0000-12345678".length()-1,text.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new AbsoluteSizeSpan(DisplayUtil.sp2px(this, 14)), text.length()-1, text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")),text.length()-1,text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return msp;
    }
}
