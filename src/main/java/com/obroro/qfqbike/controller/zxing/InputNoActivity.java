/*
 * Lets the user type a fixed-length bike number and returns it to the calling activity, with a
 * toggle for the camera torch. The grid input listener restyles the confirm button whenever the
 * length equals NUM_LENGTH, and the confirm click repeats that check before setting RESULT_OK with
 * the number under "bikeNo". isLight tracks the torch state: openLight opens the camera and sets
 * torch mode, closeLight turns it off and releases the camera, and onDestroy closes it if still
 * lit.
 */
package com.obroro.qfqbike.controller.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jungly.gridpasswordview.GridPasswordView;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseActivity;
import com.obroro.qfqbike.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 手动输入车的编号
 */
@EActivity(R.layout.activity_inputno)
public class InputNoActivity extends BaseActivity {

    @ViewById(R.id.iv_light)
    ImageView mIvLight;
    @ViewById(R.id.pwd_view)
    GridPasswordView mPwdView;
    @ViewById(R.id.btn_sure)
    Button mBtnSure;
    /**
     * 车编号的长度
     */
    private static final int NUM_LENGTH = 10;
    /**
     * True while the torch is on; flipped by the light row and reset when opening the camera
     * fails.
     */
    public boolean isLight = false;
    /**
     * Held from openLight until closeLight releases it and sets it back to null.
     */
    private Camera camera;
    private Camera.Parameters parameter;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(InputNoActivity.this, "#FFFFFF", true);
        // Shows the typed digits instead of masking them.
        mPwdView.togglePasswordVisibility();
        mPwdView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String bikeNo) {
                // Length must equal NUM_LENGTH exactly, e.g. 9 digits keep the default background.
                if (!TextUtils.isEmpty(bikeNo) && bikeNo.length() == NUM_LENGTH) {
                    mBtnSure.setBackgroundResource(R.drawable.shape_4);
                } else {
                    mBtnSure.setBackgroundResource(R.drawable.shape_btn_bg);
                }
            }

            @Override
            public void onInputFinish(String bikeNo) {
            }
        });
    }

    @Click({R.id.iv_back, R.id.layout_light, R.id.btn_sure})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_light:
                // Flag and indicator change before the camera call; openLight reverts both if it
                // fails.
                if (!isLight) {
                    isLight = true;
                    mIvLight.setVisibility(View.VISIBLE);
                    openLight();
                } else {
                    isLight = false;
                    mIvLight.setVisibility(View.GONE);
                    closeLight();
                }

                break;
            case R.id.btn_sure:
                String bikeNo = mPwdView.getPassWord();
                // Repeated here because the button stays clickable whatever its background.
                if (!TextUtils.isEmpty(bikeNo) && bikeNo.length() == NUM_LENGTH) {
                    Intent mIntent = new Intent();
                    // The caller reads the number from the result intent under the key "bikeNo".
                    mIntent.putExtra("bikeNo", bikeNo);
                    setResult(Activity.RESULT_OK, mIntent);
                    finish();
                } else {
                    toast("请输入正确的单车编号");
                }

                break;
            default:
                break;
        }

    }


    /**
     * 打开灯光
     */
    private void openLight() {
        try {
            // Preview is started before the flash mode is set to torch.
            camera = Camera.open();
            camera.startPreview();
            parameter = camera.getParameters();
            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameter);
        } catch (Exception e) {
            // On any failure the state returns to off and closeLight releases a camera opened
            // before the error.
            isLight = false;
            mIvLight.setVisibility(View.GONE);
            closeLight();
        }
    }

    /**
     * 关闭灯光
     */
    private void closeLight() {
        try {
            // If camera is null this throws, the catch finds nothing to release, and the method
            // ends quietly.
            parameter = camera.getParameters();
            parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameter);
            // 释放相机，以便下次能重新打开
            camera.stopPreview();
            camera.release();
            camera = null;
        } catch (Exception e) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closing only when lit ensures the camera is released when the screen goes away.
        if (isLight) {
            closeLight();
        }
        super.onDestroy();
    }
}
