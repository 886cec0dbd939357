/*
 * Shows the summary of a ride that has just ended and lets the user claim a red packet found near
 * where the ride ended. After login is confirmed, a server call fills in the cost, time, balance
 * and coupon labels. If the returned gift amount is not "0", the call also stores the position,
 * radius and destination categories and posts a delayed handler message. That message starts an
 * AMap POI search, and the gift can only be claimed when that search returns at least one place.
 * The cache key "riding_status" is set to "2" while a found gift is unclaimed, and removed on
 * claim, on an empty search and on leaving.
 */
package com.obroro.qfqbike.controller.lock;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.controller.main.CamelBikeFragment;
import com.obroro.qfqbike.controller.main.ShareActivity;
import com.obroro.qfqbike.controller.my.RouteDetailActivity;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.DefaultHttpUIDelegate;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.BaseDTOModel;
import com.obroro.qfqbike.model.MyInvitationModel;
import com.obroro.qfqbike.model.RideFinishModel;
import com.obroro.qfqbike.model.RouteDetailModel;
import com.obroro.qfqbike.util.StatusUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 骑行结束的界面
 */
@EActivity(R.layout.activity_ride_finish)
public class RideFinishActivity extends BaseBackActivity implements PoiSearch.OnPoiSearchListener {

    /**
     * 骑行结束的标记
     */
    public static final int RIDE_FINISH = 2;

    /**
     * 用车费用
     */
    @ViewById(R.id.tv_ride_cost)
    TextView mTvCost;

    /**
     * 用车时间
     */
    @ViewById(R.id.tv_ride_time)
    TextView mTvTime;

    /**
     * 余额
     */
    @ViewById(R.id.tv_balance)
    TextView mTvBalance;

    /**
     * 已使用红包
     */
    @ViewById(R.id.tv_coupon_used)
    TextView mTvCoupanUsed;

    /**
     * 红包状态
     */
    @ViewById(R.id.tv_gift)
    TextView mTvGift;

    /**
     * 主页面
     */
    @ViewById(R.id.layout_page)
    LinearLayout mLayPage;

    /**
     * Category names produced by getDestination from the server's destination codes; the handler
     * joins them into the POI search type string.
     */
    private List<String> desList;
    /**
     * Gift amount as text from the server. "0" means no gift, so no search runs and the gift row
     * ignores taps; any other value is shown in the dialog with a "¥" prefix.
     */
    private String gift;
    /**
     * Search radius as text; the handler parses it with Integer.valueOf, so a non-integer value
     * throws when the search is built.
     */
    private String range;
    private LatLonPoint latLng;

    /**
     * Set from the ride summary; the route row does nothing while it is empty.
     */
    private String routeId;//骑行结束，获取行程详细信息
    private PoiSearch.SearchBound searchBound;
    private PoiSearch.Query query;
    private PoiSearch poiSearch;
    private String logPath = "    RideFinishActivity  ";
    /**
     * Both delegates are kept as fields so onDestroy can end any request UI still showing.
     */
    private DefaultHttpUIDelegate closingDelegate = null;
    private DefaultHttpUIDelegate loadingDelegete = null;
    /**
     * Runs on the thread that created the activity. Message 1 is posted one second after the ride
     * summary arrives, and it only has an effect once desList, latLng and range have been set.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://按目的地类型搜索附近的POI
                    // Joins the categories with "|", e.g. ["公交站","学校"] becomes "公交站|学校" once the
                    // trailing separator is dropped. An empty list leaves the builder empty, so no
                    // search runs and the label stays at "查询中".
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < desList.size(); i++) {
                        builder.append(desList.get(i) + "|");
                    }
                    if (builder.length() >= 1) {
                        builder.deleteCharAt(builder.length() - 1);
                        doSearchQuery(builder.toString(), latLng, Integer.valueOf(range));
                    }
                    break;
            }
        }


    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending search message so the POI search cannot start after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        if(closingDelegate!=null){
            closingDelegate.end();
        }
        if(loadingDelegete!=null){
            loadingDelegete.end();
        }
    }

    @AfterViews
    void initUI() {
        CamelBikeFragment.rideFinishShown = 1;
        //改变状态栏颜色
        StatusUtil.setStatus(this, "#FFFFFF", true);
        mTvGift.setTextColor(Color.parseColor("#999999"));
        // Both requests use userId, so they are only sent for a logged-in user.
        if (checkLogin()) {
            getRideFinishInfo();
            getInvitation();
        }

    }

    /**
     * Accumulates POI results. A non-empty list is what makes the gift claimable. It is cleared
     * before each summary fetch and after a successful claim.
     */
    ArrayList<PoiItem> poiList = new ArrayList<>();

    //获取骑行结束的信息
    private void getRideFinishInfo() {
        poiList.clear();
        closingDelegate = new DefaultHttpUIDelegate(this, toast);
        apiHelper.rideFinish(userId, closingDelegate, getString(R.string.closing), new ApiCallback<RideFinishModel>() {

            @Override
            protected void onApiCallback(HttpResponse response, RideFinishModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful() && data != null) {
                    // "10000" is the server's success code; any other code is shown to the user as
                    // a toast.
                    if (data.code.equals("10000")) {
                        String rideTime = data.getData().getR2_RideTime();
                        String amount = data.getData().getR1_Amount();
                        String balance = data.getData().getR5_Balance();
                        String tickInfo = data.getData().getTickInfo();
                        gift = data.getData().getR4_Gift();
                        routeId = data.getData().getR3_RouteId();
                        if (amount != null) {
                            mTvCost.setText(amount);
                        }
                        mTvTime.setText(rideTime + "分");
                        mTvBalance.setText(balance + "元");
                        if (tickInfo != null) {
                            mTvCoupanUsed.setText(getText(R.string.coupon_used).toString());
                        }
                        // The check also passes when gift is null, because only the literal "0" is
                        // excluded. In that case position, range and destinations are read and the
                        // search is queued.
                        if (!"0".equals(gift)) {
                            double latitude = data.getData().getR6_Position().getLatitude();
                            double longitude = data.getData().getR6_Position().getLongitude();
                            range = data.getData().getR8_Range();
                            latLng = new LatLonPoint(latitude, longitude);
                            desList = getDestination(data.getData().getR7_Destination());//目的地列表
                            mTvGift.setText("查询中");
                            mTvGift.setTextColor(Color.parseColor("#999999"));
                            handler.sendMessageDelayed(handler.obtainMessage(1), 1000);
                        }
                        // The page stays hidden until a successful summary has been applied.
                        mLayPage.setVisibility(View.VISIBLE);
                    } else {
                        toast(data.codeMsg);
                    }
                }

            }
        });

    }

    @Override
    @Click({2131624220, 2131624218, 2131624224})
    public void onClick(View sender) {
        super.onClick(sender);
        switch (sender.getId()) {
            case R.id.iv_back:
                // Clearing the cache key before finishing means a gift that was found but not
                // claimed is no longer marked as pending.
                aCache.remove("riding_status");
                setResult(RIDE_FINISH);
                finish();
                break;
            case R.id.layout_route:
                if (!TextUtils.isEmpty(routeId)) {
                    getRouteDetail(routeId);
                }
                break;
            case R.id.layout_gift:
                // The dialog opens only when the gift is non-zero and the search found at least
                // one POI. Before the search finishes, or after a claim, a tap does nothing.
                if (!TextUtils.isEmpty(gift) && !"0".equals(gift) && poiList != null) {
                    if (poiList.size() > 0) {//查询到附近红包
                        GiftDialog giftDialog = new GiftDialog(this, "¥" + gift, new GiftDialog.OnCustomDialogListener() {

                            @Override
                            public void back(int flag) {
                                // Flag 1 is the dialog's confirm action; any other flag closes it
                                // without claiming.
                                if (flag == 1) {
                                    getGift();
                                }
                            }
                        });
                        giftDialog.show();
                    }
                }
                break;
            case R.id.tv_share:
                //点击去分享
                Intent intent = new Intent(this, ShareActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
        }
    }

    //领取红包
    private void getGift() {
        // On success, poiList is cleared so the gift row no longer opens the dialog, and the
        // pending marker is removed.
        apiHelper.getGift(userId, getHttpUIDelegate(), "领取中", new ApiCallback<BaseDTOModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful() && data != null && data.code.equals("10000")) {
                    toast("领取成功");
                    poiList.clear();
                    mTvGift.setText("已领取");
                    aCache.remove("riding_status");
                }
            }
        });
    }

    /**
     * Turns a comma-separated code string into category names, e.g. "1,3" gives ["公交站","学校"]. Null
     * gives an empty list. Codes outside 1–5 map to an empty string, and non-numeric parts make
     * parseInt throw NumberFormatException.
     */
    private List<String> getDestination(String destination) {
        List<String> desList = new ArrayList<>();
        if (destination != null) {
            if (destination.indexOf(",") == -1) {
                desList.add(getDes(destination));
            } else {
                String[] des = destination.split(",");
                for (int i = 0; i < des.length; i++) {
                    desList.add(getDes(des[i]));
                }
            }
        }
        return desList;
    }

    private String getDes(String type) {
        String result = "";
        switch (Integer.parseInt(type)) {
            case 1:
                result = "公交站";
                break;
            case 2:
                result = "地铁站";
                break;
            case 3:
                result = "学校";
                break;
            case 4:
                result = "医院";
                break;
            case 5:
                result = "银行";
                break;
        }
        return result;
    }

    /**
     * Searches for POIs of the given types, with an empty keyword, in a fixed city. Only the first
     * page is requested, so at most 10 items come back. When point is non-null the search is
     * limited to a circle of radius juli around it. Results arrive asynchronously in
     * onPoiSearched.
     */
    private void doSearchQuery(String key, LatLonPoint point, int juli) {
        query = new PoiSearch.Query("", key, "深圳");
        // 设置每页最多返回多少条poiitem
        query.setPageSize(10);
        // 设置查第一页
        query.setPageNum(0);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        if (point != null) {
            searchBound = new PoiSearch.SearchBound(point, juli);
            poiSearch.setBound(searchBound);
        }
        //执行异步查询请求
        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // Only AMap's success code 1000 is handled; any other code leaves the label at "查询中".
        if (rCode == 1000) {
            if (poiResult != null) {
                ArrayList<PoiItem> pois = poiResult.getPois();
                // Results are appended to the list rather than replacing it, so the list reflects
                // every search made since the last clear.
                poiList.addAll(pois);
                if (poiList.size() > 0) {
                    mTvGift.setText("未领取");
                    mTvGift.setTextColor(Color.parseColor("#ff584b"));
                    // Marks an unclaimed gift in the cache; every exit path and a successful claim
                    // remove it again.
                    aCache.put("riding_status", "2");
                } else {
                    mTvGift.setText("未获得红包");
                    aCache.remove("riding_status");
                }
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    //获取骑行轨迹详情
    private void getRouteDetail(final String routeId) {
        // Requires a userId before asking for the route; on success the route data is handed to
        // RouteDetailActivity under the extra "detail".
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userId)) {
            apiHelper.getRouteDetail(userId, routeId, getHttpUIDelegate(), "加载中", new ApiCallback<RouteDetailModel>() {
                @Override
                protected void onApiCallback(HttpResponse response, RouteDetailModel data) {
                    super.onApiCallback(response, data);
                    if (response.isSuccessful() && data != null) {
                        if (data.code.equals("10000")) {
                            RouteDetailModel.Data routeData = data.getData();
                            if (routeData != null) {
                                Intent intent = new Intent(RideFinishActivity.this, RouteDetailActivity.class);
                                intent.putExtra("detail", routeData);
                                startActivity(intent);
                            }
                        } else {
                            toast("获取行程详情失败");
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the hardware back key the same way as the back icon: the pending marker is
        // cleared and RIDE_FINISH is returned. Returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            aCache.remove("riding_status");
            setResult(RIDE_FINISH);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //获取邀请码
    private void getInvitation() {
        loadingDelegete=new DefaultHttpUIDelegate(this,toast);
        if (!TextUtils.isEmpty(userId)) {
            apiHelper.myInvitation(userId, loadingDelegete,getString(R.string.loading),new ApiCallback<MyInvitationModel>() {
                @Override
                protected void onApiCallback(HttpResponse response, MyInvitationModel data) {
                    super.onApiCallback(response, data);
                    if (response.isSuccessful() && data!=null && data.code.equals("10000")) {
                        invitation=data.getData().getR1_Invitation();
                    }
                }
            });
        }
    }

    private UMWeb web;
    private String invitation =null;

    /**
     * Shows a toast for each share outcome (success, error, cancel); onStart does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            toast("分享成功啦");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            toast("分享失败了");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            toast("分享取消了");
        }
    };

    /**
     * Builds the share page on first call by URL-encoding the invitation code into the link's code
     * parameter. Later calls return the cached object, so the link is fixed by whatever code was
     * held on that first call.
     */
    public UMWeb getWeb() {
        if (web == null) {
            invitation = URLEncoder.encode(invitation);
            web = new UMWeb("http://app.example/index.php?s=/home/Notice/index.html&file=share_download&code=" + invitation);
            web.setTitle("好友邀请");
            web.setThumb(new UMImage(this, R.mipmap.icon));
            web.setDescription("结伴骑行，相约旧识的路。");
        }
        return web;
    }
}
