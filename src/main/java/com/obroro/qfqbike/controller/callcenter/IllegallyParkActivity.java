/*
 * Lets a user report an illegally parked bike. The bike number comes from a scan result. Up to
 * four photos are picked one at a time, and each is compressed to JPEG, Base64-encoded and
 * uploaded at once, with the returned URL filling a slot in a four-column grid. Commit joins the
 * filled URLs with '|' and sends them with the note and the coordinates supplied by the launching
 * intent. urlList is shared by the grid adapter, the upload callback and getImgUrl, and mPosition
 * names the slot the next upload fills. Picking goes through a storage-permission check that
 * re-enters pickImage once access is granted.
 */
package com.obroro.qfqbike.controller.callcenter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseActivity;
import com.obroro.qfqbike.controller.zxing.scan.MipcaCaptureActivity;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.BaseDTOModel;
import com.obroro.qfqbike.model.UserImgModel;
import com.obroro.qfqbike.util.StatusUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

@EActivity(R.layout.activity_illegallypark)
public class IllegallyParkActivity extends BaseActivity implements TextWatcher{
    /**
     * Request code for the storage permission; onRequestPermissionsResult matches it to resume
     * picking.
     */
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    @ViewById(R.id.rv_img)
    RecyclerView mRvImg;
    @ViewById(R.id.tv_bikeno)   TextView mTvBikeNo;
    @ViewById(R.id.et_note) EditText mEtNote;
    @ViewById(R.id.tv_text_count)   TextView mTvCount;
    @ViewById(R.id.btn_commit_park) Button mBtnCommit;
    @ViewById(R.id.sv_park) ScrollView mSvPark;
    private ImgAdapter mImgAdapter;
    /**
     * Four slots, one per grid cell; an empty string marks a slot with no uploaded photo yet.
     */
    private ArrayList<String> urlList;
    private String bikeNo;
    /**
     * Index of the grid cell last tapped; the upload callback writes its URL into this slot.
     */
    private int mPosition = 0;
    /**
     * Note length shown in the counter, e.g. a 37-character note displays (37/140).
     */
    private static final int MAX_LENGTH = 140;
    private String  logPath = "    IllegallyParkActivity   ";
    /**
     * Paths from the last picker result; only the first is uploaded, and the list is handed back
     * to the picker as its preselection.
     */
    private ArrayList<String> mSelectPath;
    /**
     * Request code for the picker; onActivityResult uploads the chosen image on this code.
     */
    private static final int REQUEST_IMAGE = 5;



    @Override
    protected CharSequence getBarTitle() {
        return getString(R.string.illegally_park);
    }


    @Click({R.id.iv_back,R.id.layout_bike_no,R.id.btn_commit_park})
    void onClick(View view){
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_bike_no:
                Intent   intent = new Intent(IllegallyParkActivity.this,MipcaCaptureActivity.class);
                // Request code 1 marks a scan; onActivityResult reads its bikeNo extra.
                startActivityForResult(intent,1);
                break;
            case R.id.btn_commit_park:
                // Submitting needs a bike number from a scan; without one only a prompt toast
                // appears.
                if (TextUtils.isEmpty(bikeNo)) {
                    toast("请获取单车编号");
                }else {
                    faultRepair();
                }
                break;
        }
    }

    /**故障报修**/
    private void faultRepair() {
        // The note defaults to an empty string when the field is blank.
        String note = "";
        if (!TextUtils.isEmpty(mEtNote.getText().toString())) {
            note = mEtNote.getText().toString();
        }
        // Coordinates come from the launching intent and default to 0.0 when absent.
        double latitude = getIntent().getDoubleExtra("latitude", 0.0);
        double longitude = getIntent().getDoubleExtra("longitude", 0.0);
        // The request is sent only when at least one coordinate is nonzero; if both are 0.0,
        // pressing commit does nothing visible.
        if(latitude!=0||longitude!=0){
            apiHelper.faultRepair(userId, bikeNo, "", getImgUrl(), note, "2", String.valueOf(latitude), String.valueOf(longitude), "0", getHttpUIDelegate(), "提交中", new ApiCallback<BaseDTOModel>() {
                @Override
                protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                    super.onApiCallback(response, data);
                    // Only the server code "10000" counts as success, which closes the screen;
                    // other codes show the server's message, and a failed response adds nothing
                    // here beyond what super does.
                    if (response.isSuccessful() && data != null) {
                        if (data.code.equals("10000")) {
                            toast("提交成功");
                            finish();
                        } else {
                            toast(data.codeMsg);
                        }
                    }
                }
            });
        }
    }

    /**获取报修图片URL**/
    @NonNull
    private String getImgUrl() {
        // Joins the non-empty slots with '|' and drops the trailing separator, e.g. ["a", "", "b",
        // ""] builds "a|b|" and returns "a|b"; with no uploads, or a null list, the result is the
        // empty string.
        StringBuilder  builder = new StringBuilder();
        if (urlList!=null&&urlList.size()>0){
            for (int i=0;i<urlList.size();i++){
               if (!urlList.get(i).equals("")){
                   builder.append(urlList.get(i));
                   builder.append("|");
               }
            }
            if (!TextUtils.isEmpty(builder)){
                builder.deleteCharAt(builder.length()-1);
            }
        }
        Log.i("Debug","Img:"+builder.toString());
        return builder.toString();
    }

    /**
     * Runs after view injection, so the view fields are set; it wires the note counter, the
     * keyboard scroll and the photo grid.
     */
    @AfterViews
    void initUI(){
        StatusUtil.setStatus(this, "#FFFFFF", true);
        mEtNote.addTextChangedListener(this);
        listenerSoftInput();
        initSelectImg();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }
    /**初始化图片选择属性**/
    private void initSelectImg() {
        // Four columns with four preset empty slots give one row of placeholders; the adapter
        // draws each empty string as the choose image.
        mRvImg.setLayoutManager(new GridLayoutManager(this, 4));
        urlList = new ArrayList<String>();
        urlList.add("");
        urlList.add("");
        urlList.add("");
        urlList.add("");
        mImgAdapter = new ImgAdapter(R.layout.layout_img_item,urlList);
        mImgAdapter.addFooterView(getFootView());
        mRvImg.setAdapter(mImgAdapter);
        mRvImg.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Remembers which slot was tapped before the picker opens, since the upload result
                // arrives later.
                mPosition = position;
                pickImage();
            }
        });
    }
    /**适配器footview**/
    private View getFootView() {
        // Inflated without a parent, so width-match and height-wrap layout params are set by hand
        // before it becomes the grid footer.
        View   footView = getLayoutInflater().inflate(R.layout.layout_foot,null);
        footView.setLayoutParams(new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        return footView;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scan result: when the text holds "&deviceid=", the bike number is everything after that
        // 10-character marker, e.g. "...?x=1&deviceid=8801" gives "8801"; otherwise the whole text
        // is taken.
        if(requestCode==1&&resultCode==RESULT_OK) {
            String  scanResult = data.getStringExtra("bikeNo");
            if(scanResult.contains("&deviceid=")){
                bikeNo = scanResult.substring(scanResult.indexOf("&deviceid=") +10, scanResult.length());

            }else{
                bikeNo = scanResult;
            }
            mTvBikeNo.setText(bikeNo);
            Log.i("Debug","str:"+bikeNo);
            // A non-empty number switches the commit button to its active colour.
            if (!TextUtils.isEmpty(bikeNo)){
                mBtnCommit.setBackgroundColor(Color.parseColor("#ff584b"));
            }
        }
        // Picker result: single mode returns one path, which is wrapped as a file Uri and uploaded
        // straight away.
        if (requestCode==REQUEST_IMAGE&&resultCode==RESULT_OK){
            //选择图片返回结果
            mSelectPath = data.getStringArrayListExtra("select_result");
            Uri uri = Uri.fromFile(new File(mSelectPath.get(0)));
            updateImg(uri);
            Log.i("Debug",mSelectPath.get(0));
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
        // The counter updates only while the note is at most 140 characters; past that, the last
        // shown count stays.
        if (note.length()<=MAX_LENGTH){
            mTvCount.setText("("+note.length()+"/"+MAX_LENGTH+")");
        }
    }



    /***上传图片**/
    private void updateImg(Uri imgUri){
        // Encoding yields null when the image can't be read, and upload also needs a user id; in
        // either case the method returns without a request.
        String result = getBase64Str(imgUri);
        if (TextUtils.isEmpty(result)||TextUtils.isEmpty(userId)){
            return;
        }
        apiHelper.updateRepairImg(userId, result, getHttpUIDelegate(), "图片上传中", new ApiCallback<UserImgModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, UserImgModel data) {
                super.onApiCallback(response, data);
                if(response.isSuccessful()&&data!=null){
                    if(data.code.equals("10000")) {
                        toast("上传成功");
                        // Escaped slashes "\/" in the returned URL become "/" before the URL
                        // replaces the tapped slot and the grid is refreshed.
                        String url = data.getData().getR1_ImageUrl().replace("\\/", "/");
                        urlList.set(mPosition,url);
                        mImgAdapter.setNewData(urlList);
                    }else {
                        toast(data.codeMsg);
                    }
                }
            }
        });
    }
   /**Uri转换成Base64字符串**/
    private String getBase64Str(Uri imageUri) {
        Bitmap   bitmap = getBitmapFromUri(imageUri);
        if (bitmap==null){
            return null;
        }else {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // JPEG at quality 40 lowers the byte size before Base64.DEFAULT encoding, which
            // inserts line breaks into the text.
            bitmap.compress(Bitmap.CompressFormat.JPEG,40,output);
            String result = Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
            Log.i("Debug", "result:" + result);
            return result;
        }
    }
  /**Uri转换成Bitmap**/
    private Bitmap getBitmapFromUri(Uri imgUri) {
        Bitmap bitmap = null;
        // Any read failure is caught, reported with a toast and turned into a null return.
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imgUri);
        } catch (Exception e) {
            e.printStackTrace();
            toast("图片读取失败");
        }
        return bitmap;
    }
/**打开选择图片页面**/
    private void pickImage() {
        // From API 16 the storage permission is checked first; when it is missing it is requested,
        // and onRequestPermissionsResult calls this method again after a grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (ActivityCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermission(READ_EXTERNAL_STORAGE, getString(R.string.mis_permission_rationale), REQUEST_STORAGE_READ_ACCESS_PERMISSION);
            } else {
                MultiImageSelector selector = MultiImageSelector.create(this);
                // The camera entry is offered only up to API 24 (N) and hidden above it.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N){
                    selector.showCamera(false);
                }else {
                    selector.showCamera(true);
                }
                // Single selection with the previous paths preselected; the result comes back on
                // REQUEST_IMAGE.
                selector.single();
                selector.origin(mSelectPath);
                selector.start(this, REQUEST_IMAGE);
            }
        } else {
            MultiImageSelector selector = MultiImageSelector.create(this);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N){
                selector.showCamera(false);
            }else {
                selector.showCamera(true);
            }
            selector.single();
            selector.origin(mSelectPath);
            selector.start(IllegallyParkActivity.this, REQUEST_IMAGE);
        }
    }
    /**图片选择权限**/
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // When the system asks for a rationale, a dialog explains it first and the request runs
        // only on its OK button; cancel drops the request.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.mis_permission_dialog_title)
                    .setMessage(rationale)
                    .setPositiveButton(R.string.mis_permission_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ActivityCompat.requestPermissions(IllegallyParkActivity.this, new String[]{permission}, requestCode);
                                }
                            })
                    .setNegativeButton(R.string.mis_permission_dialog_cancel, null)
                    .create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_STORAGE_READ_ACCESS_PERMISSION) { // Image selector
            // A denial or an empty result (e.g. a cancelled request) leaves the screen as is;
            // other request codes go to the base class.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**键盘弹出监听**/
    private void listenerSoftInput() {
        final View mRootView = findViewById(R.id.activity_root);
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Window root height minus this layout's height; a gap above 200 pixels is taken
                // as the soft keyboard being open, and since this fires on every layout pass the
                // scroll can repeat while the keyboard stays open.
                int heightDiff = mRootView.getRootView().getHeight() - mRootView.getHeight();
                if (heightDiff > 200) { //说明键盘显示
                    scrollToBottom();
                }
            }
        });
    }
    /**将界面滑动到底部**/
    protected void scrollToBottom() {
        // Posted with a 100 ms delay on the view's queue, so the scroll runs after the current
        // layout pass.
        mSvPark.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSvPark.fullScroll(View.FOCUS_DOWN);
            }
        },100);
    }


}
