/*
 * Background service that polls the server for the user's riding status every three seconds. It
 * posts each result on the event bus and uploads the phone's location when a ride starts and again
 * as the ridden distance grows. On API levels above 20 the polling runs on a thread the service
 * starts itself; on older levels a repeating alarm from getConnet restarts the service every three
 * seconds, and each start makes one request. rideTime, the three distance bucket counters and
 * stopCheck carry state between polls, and a non-success reply resets them and posts
 * "ride_finish".
 */
package com.obroro.qfqbike.controller.lock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.obroro.qfqbike.controller.map.LocationTask;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.ApiHelper;
import com.obroro.qfqbike.http.DefaultHttpUIDelegate;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.BaseDTOModel;
import com.obroro.qfqbike.model.RidingModel;
import com.obroro.qfqbike.pref.ACache;
import com.obroro.qfqbike.util.EventUtil;
import com.obroro.qfqbike.util.Refer;

/*每三秒查询一次骑行状态，按骑行距离上传位置信息*/
public class TimerService extends Service {

    private static final String TAG = "TimerService";
    /**
     * Flag value for an intent that asks for a single status request, with no polling loop.
     */
    public static final String CHECK_RIDING_ONCE = "check_once";    //检测用户骑行状态一次
    private ApiHelper apiHelper;
    /**
     * Written by onDestroy and read by the polling thread; volatile so the thread sees the change.
     */
    private volatile boolean pushthread = false;
    /**
     * Last distance bucket that caused an upload for each step size; -1 means no upload yet. The
     * 10 m counter below works the same way.
     */
    private int meter500=-1;
    private int meter100=-1;
    private int metter10=-1;
    /**
     * Stays null until the first reply with a non-zero status; that reply triggers an upload and
     * skips the distance checks.
     */
    private String rideTime=null;
    private String bikeNumber="";
    /**
     * Set after the one upload made for status 0, so repeated status-0 replies do not upload again
     * until a non-zero status resets it.
     */
    private boolean stopCheck=false;
    double mlatitude = 0.0;
    double mlongitude = 0.0;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Flag "3" starts continuous polling.
            if (intent.getStringExtra("flags").equals("3")) {
                // Newer API levels poll on a thread. Older ones make one request here and rely on
                // the repeating alarm for the next.
                if (Build.VERSION.SDK_INT > 20) {
                    getPushThread();
                } else {
                    getHttp();
                }
            } else if (CHECK_RIDING_ONCE.equals(intent.getStringExtra("flags"))) {
                getHttp();
            }
        }
        return super.onStartCommand(intent, startId, 3);
    }

    /**
     * Each call starts a new thread. The thread sleeps 3000 ms before every request and checks the
     * flag again after the sleep, so clearing it during a sleep prevents that request.
     */
    public void getPushThread() {
        this.pushthread = true;
        new Thread(new Runnable() {
            public void run() {
                while (pushthread) {
                    try {
                        Thread.sleep(3000);
                        if (pushthread) {
                            getHttp(); //发送获取骑行中的接口请求
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Reads user_id from the cache on every call and creates a fresh UI delegate, so each poll
     * stands alone apart from the service's fields.
     */
    public void getHttp() {
        if (apiHelper == null) {
            apiHelper = new ApiHelper(this);
        }
        ACache mACache = ACache.get(this);
        mACache.setContext(this);
        final String userId = mACache.getMain("user_id");
        Refer<Toast> toast = new Refer<>();
        DefaultHttpUIDelegate httpUIDelegate = new DefaultHttpUIDelegate(this, toast);
        apiHelper.getRiding(userId, httpUIDelegate, "", new ApiCallback<RidingModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, RidingModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful() && data != null) {
                    if (data.code.equals("10000")) {
                        Log.i("evenbus","发送开始定位的信息" + data.code +data.getData().getR5_Status());
                        // Status 0 means the bike is unlocked but the ride has not started. This
                        // branch still falls through to the distance checks below.
                        if (data.getData().getR5_Status()==0){//只开单车不启动
                            Log.i("timer",data.codeMsg);
                            // 只开单车不启动也只上传一次做定位
                            if (!stopCheck){
                                upLoaeLocation(userId,data.getData().getR6_BikeNo());//定位
                                EventUtil.post(data.getData());
                                stopCheck =true;
                            }
                        }else{
                            // A non-zero status re-arms the status-0 upload. The first such reply
                            // records rideTime, uploads once and returns before the distance
                            // checks.
                            stopCheck =false;
                            EventUtil.post(data.getData());
                            if (rideTime==null){
                                rideTime=data.getData().getR2_RideTime();
                                upLoaeLocation(userId,data.getData().getR6_BikeNo());
                                return;
                            }
                        }
                        // Converts kilometres to whole metres, e.g. "1.234" gives 1234.
                        int distance=(int) (Double.parseDouble(data.getData().getR1_Distance())*1000);
                        // Picks the upload step by distance: over 500 m it uploads each time
                        // distance/500 changes (1234 → 2, 1600 → 3), from 101 to 500 m every 100
                        // m, and from 11 to 100 m every 10 m. At 10 m or less nothing is uploaded.
                        if (distance>500){
                            if(distance/500!=meter500){
                                meter500=distance/500;
                                upLoaeLocation(userId,data.getData().getR6_BikeNo());
                            }
                        }else if (distance>100){
                            if(distance/100!=meter100){
                                meter100=distance/100;
                                upLoaeLocation(userId,data.getData().getR6_BikeNo());
                            }
                        } else if (distance>10){
                            if(distance/10!=metter10){
                                metter10=distance/10;
                                upLoaeLocation(userId,data.getData().getR6_BikeNo());
                            }
                        }
                    } else {
                        // A non-success code is treated as the ride ending: all counters are reset
                        // so the next ride starts fresh, and "ride_finish" is posted.
                        Log.i("timer",data.codeMsg);
                        rideTime=null;
                        meter500=meter100=metter10=-1;
                        Log.i("even bus","发送骑行结束的信息");
                        EventUtil.post("ride_finish");
                        Log.d(TAG, "骑行停止");
                    }
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        // Stops the polling loop; the thread exits after its current sleep.
        this.pushthread = false;
        super.onDestroy();
    }

    /**
     * Starts continuous polling by sending the service an intent with flag "3".
     */
    public static void getConnet(Context mContext) {
        Intent intent = new Intent(mContext, TimerService.class);
        intent.putExtra("flags", "3");
        getConnet(mContext, intent);
    }

    public static void getConnet(Context mContext, Intent intent) {
        try {
            if (Build.VERSION.SDK_INT > 20) {
                mContext.startService(intent);
            } else {
                // The repeating RTC_WAKEUP alarm delivers the intent to the service every 3000 ms,
                // and each delivery runs onStartCommand.
                PendingIntent pIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(mContext.ALARM_SERVICE);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 3000, pIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the repeating alarm set by getConnet. PendingIntent matching ignores extras, so this
     * intent with request code 0 matches that one. The service itself is not stopped.
     */
    public static void stop(Context mContext) {
        Intent intent = new Intent(mContext, TimerService.class);
        PendingIntent pIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(mContext.ALARM_SERVICE);
        alarmManager.cancel(pIntent);
    }

    /**
     * Asks LocationTask for a high-precision fix, stores it, then sends the longitude, latitude
     * and bike number to the server. The reply only goes through the base callback handling.
     */
    private void upLoaeLocation(final String userId,final String bike_number) {
        LocationTask locationTask = new LocationTask(getApplicationContext());
        locationTask.heightPrecisionLocation(new AMapLocationListener() {

            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                mlatitude = aMapLocation.getLatitude();
                mlongitude = aMapLocation.getLongitude();
                apiHelper.sendRidingLocation(userId, bike_number, mlongitude, mlatitude, null, "", new ApiCallback<BaseDTOModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                        super.onApiCallback(response, data);
                    }
                });
            }
        });
    }

}
