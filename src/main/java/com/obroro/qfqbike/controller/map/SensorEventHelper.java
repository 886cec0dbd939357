/*
 * Listens to the orientation sensor and turns the device heading, corrected for screen rotation,
 * into the rotation of one map marker. Callers register and unregister the listener around the
 * screen's lifetime and set which marker to turn. Readings that arrive before a marker is set only
 * update the stored angle.
 */
package com.obroro.qfqbike.controller.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.maps.model.Marker;

/**
 * 方向传感器：按手机朝向旋转定位图标
 */
public class SensorEventHelper implements SensorEventListener {
    private SensorManager mSensorManager;
    private Sensor mSensor;
    private Context mContext;
    private Marker mMarker;
    private float mAngle;

    public SensorEventHelper(Context context) {
        mContext = context;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // This is null on devices without an orientation sensor; registerSensorListener then does
        // nothing.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    public void registerSensorListener() {
        if (mSensor != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unRegisterSensorListener() {
        mSensorManager.unregisterListener(this, mSensor);
    }

    public void setCurrentMarker(Marker marker) {
        mMarker = marker;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ORIENTATION) {
            return;
        }
        float x = event.values[0] + getScreenRotationOnPhone(mContext);
        // Brings the angle into -180..180. For example, 350 plus 90 for a rotated screen gives
        // 440, which becomes 80; 200 with no rotation becomes -160.
        x %= 360.0F;
        if (x > 180.0F) {
            x -= 360.0F;
        } else if (x < -180.0F) {
            x += 360.0F;
        }
        // Changes under 3 degrees are dropped, so sensor jitter does not redraw the marker. A NaN
        // heading fails this comparison and is stored as 0.
        if (Math.abs(mAngle - x) < 3.0f) {
            return;
        }
        mAngle = Float.isNaN(x) ? 0 : x;
        if (mMarker != null) {
            // The marker gets 360 minus the heading, so a heading of 80 sets 280.
            mMarker.setRotateAngle(360 - mAngle);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static int getScreenRotationOnPhone(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                // ROTATION_270 maps to -90 rather than 270; after normalisation both give the same
                // direction.
                return -90;
            default:
                return 0;
        }
    }
}
