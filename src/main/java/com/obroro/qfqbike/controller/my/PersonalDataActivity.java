/*
 * Shows the user's profile (avatar, nickname, ID card, phone) and lets them change the nickname or
 * upload a new avatar. The profile is fetched once login data arrives through showLogin, and each
 * successful fetch is also stored in the cache under "user_info". Nickname changes go through
 * NicknameActivity and come back in onActivityResult. An avatar change asks for storage read
 * permission if needed, opens a single-image picker, then reads the chosen file, compresses it to
 * JPEG, Base64-encodes it and uploads it, updating both the cache and the shown image on success.
 */
package com.obroro.qfqbike.controller.my;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.LoginModel;
import com.obroro.qfqbike.model.UserImgModel;
import com.obroro.qfqbike.model.UserInfoModel;
import com.obroro.qfqbike.util.ImageLoaderManager;
import com.obroro.qfqbike.util.StatusUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.layout_personaldata)
public class PersonalDataActivity extends BaseBackActivity {
    private String logPath ="    PersonalDataActivity    ";
    @ViewById(R.id.iv_photo)
    ImageView mIvPhoto;
    @ViewById(R.id.tv_nickname)
    TextView mTvNickName;
    @ViewById(R.id.tv_identity_card)
    TextView mTvIdCard;
    @ViewById(R.id.tv_phone)
    TextView mTvPhone;
    /**
     * Paths returned by the image picker; passed back to the picker as its origin on the next pick
     * and null before the first one.
     */
    private ArrayList<String> mSelectPath;
    private static final int REQUEST_NICKNAME =1;//修改昵称请求码
    private static final int REQUEST_PHONE =2;//修改手机号请求码
    private static final int REQUEST_IMAGE = 5;
    /**
     * Request code for the storage permission; onRequestPermissionsResult matches on it to retry
     * pickImage.
     */
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);

    }
    @Override
    protected void showLogin(LoginModel.Data data) {
        super.showLogin(data);
        // The profile is fetched only once the base class has delivered login data.
        getUserInfo(userId);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Fills the profile views from the server and overwrites the cached "user_info" with the
     * fetched data.
     */
    private void getUserInfo(String userId) {
        if(userId==null){
            //未登陆
            return;
        }
        apiHelper.getUserInfo(userId, getHttpUIDelegate(),"获取中", new ApiCallback<UserInfoModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, UserInfoModel userInfoModel) {
                super.onApiCallback(response, userInfoModel);
                if(response.isSuccessful() && userInfoModel!=null){
                    if(userInfoModel.code.equals("10000")){
                        UserInfoModel.Data data=userInfoModel.getData();
                        if(data!=null){
                            String url=data.getR1_User().getImageUrl();
                            String nickname = data.getR1_User().getNickname();
                            String phone = data.getR1_User().getPhone();
                            String idCard = data.getR1_User().getIdCard();
                            if(!TextUtils.isEmpty(url)){
                                // Replaces each backslash-slash pair in the URL with a plain slash
                                // before loading the image.
                                String newUrl=url.replace("\\/","/");
                                ImageLoaderManager.setLoadPhoto(newUrl,mIvPhoto);
                                Log.i("Debug","newUrl:"+newUrl);
                            }
                            // The ID card view keeps its layout text when the server value is
                            // empty, while nickname and phone show "未填写" instead.
                            if(!TextUtils.isEmpty(idCard)){
                                mTvIdCard.setText(idCard);
                            }
                            mTvNickName.setText(TextUtils.isEmpty(nickname)?"未填写":nickname);
                            mTvPhone.setText(TextUtils.isEmpty(phone)?"未填写":phone);
                        }
                        aCache.put("user_info",data);
                    }
                }
            }
        });
    }

    /**
     * Only the nickname and photo rows have cases here; every clicked id is passed to the base
     * handler first.
     */
    @Click({2131624371, 2131624276, 2131624166})
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.layout_nickname:
                // NicknameActivity_ is the subclass AndroidAnnotations generates for the
                // @EActivity class, so that one is launched.
                Intent intent=new Intent(this,NicknameActivity_.class);
                startActivityForResult(intent,REQUEST_NICKNAME);
                break;
            case R.id.layout_photo:
                pickImage();
                break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns its selection under "select_result"; in single mode the first entry
        // is the chosen file.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            mSelectPath = data.getStringArrayListExtra("select_result");
            Uri uri=Uri.fromFile(new File(mSelectPath.get(0)));
            updataImg(uri);
            Log.i("Debug",mSelectPath.get(0));
        }
        // Shows the nickname NicknameActivity returned, with no new request.
        if(requestCode==REQUEST_NICKNAME && resultCode== Activity.RESULT_OK){
            String nickname=data.getStringExtra("nickname");
            mTvNickName.setText(nickname);
        }
        // A phone change re-fetches the whole profile, but only if the login check passes.
        if(requestCode==REQUEST_PHONE && resultCode== Activity.RESULT_OK){
            //修改手机号
            if (checkLogin()) {
                getUserInfo(userId);
            }
        }
    }

    /**
     * 上传图片
     */
    private void updataImg(Uri uri) {
        // A null Base64 result (unreadable image) or a missing user id stops the upload before any
        // request.
        String resultStr=getBase64Str(uri);
        if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(resultStr)   ){
            return;
        }
        apiHelper.updateImg(userId, resultStr, getHttpUIDelegate(), "图片上传中", new ApiCallback<UserImgModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, UserImgModel userImgModel) {
                super.onApiCallback(response, userImgModel);
                if(response.isSuccessful() && userImgModel!=null){
                    if(userImgModel.code.equals("10000")){
                        toast("上传成功");
                        UserInfoModel.Data data= (UserInfoModel.Data)aCache.getAsObject("user_info");
                        // The returned image URL is written into the cached profile so the cache
                        // matches the server.
                        data.getR1_User().setImageUrl(userImgModel.getData().getR1_ImageUrl());
                        aCache.put("user_info",data);
                        String newUrl=userImgModel.getData().getR1_ImageUrl().replace("\\/","/");
                        ImageLoaderManager.setLoadPhoto(newUrl, mIvPhoto);
                    }else{
                        // A non-success code shows the server's own message as a toast.
                        toast(userImgModel.codeMsg);
                    }
                }
            }
        });
    }
    // 将图片从本地读取进来并转化成Base64编码

    /**
     * base64编码
     * @param uri 图片的路径
     */
    private String getBase64Str(Uri uri) {
        // Compresses the bitmap as JPEG at quality 40 and Base64-encodes the bytes with default
        // flags; returns null when the image can't be read.
        Bitmap bm=getBitmapFromUri(uri);
        String result = null;
        if(bm==null){
            return result;
        }else{
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
            byte[] bitmapBytes = baos.toByteArray();
            result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            Log.i("Debug","result:"+result);
            return result;
        }

    }

    private Bitmap getBitmapFromUri(Uri uri) {
        Bitmap bitmap=null;
        try {
             // Any exception while decoding is caught, shown as a "图片读取失败" toast, and turned into
             // a null return.
             bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
            toast("图片读取失败");
        }
        return bitmap;
    }

    private void pickImage() {
        // The permission is only checked on API 16 and above; below that, or once granted, the
        // picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.mis_permission_rationale), REQUEST_STORAGE_READ_ACCESS_PERMISSION);
        } else {
            MultiImageSelector.create(this)
                    .showCamera(false) // 指定是否有相机
                    .single()//单选
                    .origin(mSelectPath)//原始路径
                    .start(this, REQUEST_IMAGE);
        }
    }

    /**
     * Requests permissions at run time.
     * @param permission A permission you want to request.
     * @param rationale  Rationale of this request.
     * @param requestCode Request code.
     */
    private void requestPermission(final String permission, String rationale, final int requestCode){
        // When the system says a rationale should be shown, a dialog asks first and the request is
        // only made from its OK button; cancel does nothing.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(PersonalDataActivity.this, new String[]{permission}, requestCode);
                        }
                    })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                    .create()
                    .show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION) {
            // On a grant pickImage runs again and now reaches the picker; a denial does nothing,
            // and other request codes go to the base class.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               pickImage();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
