/*
 * Shows the help-center menu and, for a logged-in user, the last ride fetched from the server with
 * its bike number and its start and end times. The fetched bike number is kept in a field and is
 * what the need-help entry hands to the bug report screen. Every other menu entry opens the
 * handbook, a dialer dialog, or a help web page chosen by a topic key through skipToWeb.
 */
package com.obroro.qfqbike.controller.callcenter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obroro.qfqbike.Config;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.controller.map.MyCustomDialog;
import com.obroro.qfqbike.controller.my.HandbookActivity_;
import com.obroro.qfqbike.controller.my.UserGuideActivity_;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.LastRideModel;
import com.obroro.qfqbike.util.StatusUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_userservice)
public class UserServiceActivity extends BaseBackActivity {
    @ViewById(R.id.layout_last_ride)    LinearLayout   mLayoutLast;
    @ViewById(R.id.tv_bikeno)   TextView mTvBikeNo;
    @ViewById(R.id.tv_starttime)    TextView mTvStartTime;
    @ViewById(R.id.tv_endtime)  TextView mTvEndTime;
    /**
     * Set only by a successful last-ride lookup; while it is null, the need-help entry does
     * nothing.
     */
    private String bike_number=null;
    private String  logPath = "    UserSerciceActivity     ";


    @AfterViews
    void initUI(){
        // Final so the asynchronous callback can format both ride times with it.
        final SimpleDateFormat  sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        StatusUtil.setStatus(this, "#FFFFFF", true);
        //获取最近一次骑行
        if (checkLogin()){
            apiHelper.getLastRide(userId, getHttpUIDelegate(), "查询中", new ApiCallback<LastRideModel>() {
                @Override
                protected void onApiCallback(HttpResponse response, LastRideModel data) {
                    super.onApiCallback(response, data);
                    if (response.isSuccessful()&&data!=null){
                        if (data.code.equals("10000")){
                            if (data.getData()!=null) {
                                bike_number = data.getData().getR1_BikeNo();
                                mTvBikeNo.setText(data.getData().getR1_BikeNo());
                                // Times arrive in seconds and are scaled to milliseconds; the
                                // 1000L keeps the product in long arithmetic, e.g. 1500000000
                                // becomes 1500000000000 ms before formatting as yyyy-MM-dd HH:mm.
                                mTvStartTime.setText(sdf.format(new Date(data.getData().getR2_StartTime()*1000L)));
                                mTvEndTime.setText(sdf.format(new Date(data.getData().getR3_EndTime()* 1000L)));
                                mLayoutLast.setVisibility(View.VISIBLE);
                            }else {
                                toast("无上次骑行记录");
                            }
                        }
                    }
                }
            });
        }

    }



    @Override
    @Click({R.id.tv_need_help, R.id.layout_recharge,R.id.layout_refund,R.id.layout_attention,R.id.layout_riding,
            R.id.layout_account,R.id.layout_appuse,R.id.layout_others,R.id.layout_phone,R.id.layout_help})
    public void onClick(View v) {
        // The base class sees every click first, then the ids below are dispatched.
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_need_help://需要帮助
                if(bike_number!=null){
                    Intent  intent = new Intent(UserServiceActivity.this,BugSubmitActivity_.class);
                    intent.putExtra("bike_number",bike_number);
                    startActivity(intent);
                }

                break;
            case R.id.layout_recharge:
                // Recharge and refund use topic keys from Config; the other help entries pass
                // literal keys.
                skipToWeb(Config.recharge,getText(R.string.recharge).toString());
                break;
            case R.id.layout_refund:
                skipToWeb(Config.return_deposite_way,"退还押金");
                break;
            case R.id.layout_attention:
                skipToWeb("hotspot_issues","热点关注");
                break;
            case R.id.layout_riding:
                skipToWeb("riding_problem","骑行问题");
                break;
            case R.id.layout_account:
                skipToWeb("account_problem","账户问题");
                break;
            case R.id.layout_appuse:
                skipToWeb("use_problem","APP使用");
                break;
            case R.id.layout_others:
                skipToWeb("other_problem","其他问题");
                break;
            case R.id.layout_help:
                startActivity(new Intent(UserServiceActivity.this, HandbookActivity_.class));
                break;
            case R.id.layout_phone:
                MyCustomDialog   mDialog = new MyCustomDialog(UserServiceActivity.this, new String[]{"取消", "确定"}, "联系我们", "确定拨打客服电话: 0000-00000000", new MyCustomDialog.OnCustomDialogListener() {
                    @Override
                    public void back(View view) {
                        switch (view.getId()) {
                            // Only the confirm button acts; ACTION_DIAL pre-fills the number in
                            // the dialer and does not place the call, so no call permission is
                            // needed.
                            case R.id.btn_confirmd:
                                Intent intentDial = new Intent(Intent.ACTION_DIAL);
                                Uri uri = Uri.parse("tel:0000-00000000");
                                intentDial.setData(uri);
                                startActivity(intentDial);
                                break;
                            default:
                                break;
                        }
                    }
                });
                mDialog.show();
                break;
        }
    }
    /**跳转到目标网页**/
    private void skipToWeb(String url,String title) {
        Intent  intent = new Intent(UserServiceActivity.this, UserGuideActivity_.class);
        // The topic key is appended as the file query parameter of the help page, and the title is
        // passed alongside as the title extra.
        intent.putExtra("url","http://help.example/index.php?s=/home/Notice/index.html&file="+url);
        intent.putExtra("title",title);
        startActivity(intent);
    }


}
