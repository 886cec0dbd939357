/*
 * Lets a rider report a bike fault. It loads fault categories from the server into a two-column
 * checklist and takes the bike number from the launching intent or a scan. Photos are picked and
 * uploaded one at a time into four grid slots. Each upload fills the slot that was last tapped in
 * urlList. On commit, the checked fault ids, the non-empty image URLs, the note and a position go
 * out in one request. The position comes from the intent extras, or else from a single location
 * fix stored in mlatitude/mlongitude.
 */
package com.obroro.qfqbike.controller.callcenter;

import android.Manifest;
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
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseActivity;
import com.obroro.qfqbike.common.recyclerview.SpaceItemDecoration;
import com.obroro.qfqbike.controller.map.LocationTask;
import com.obroro.qfqbike.controller.map.MyCustomDialog;
import com.obroro.qfqbike.controller.map.OnLocationGetListener;
import com.obroro.qfqbike.controller.zxing.scan.MipcaCaptureActivity;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.HttpUIDelegate;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.BaseDTOModel;
import com.obroro.qfqbike.model.Bug;
import com.obroro.qfqbike.model.FaultModel;
import com.obroro.qfqbike.model.PositionEntity;
import com.obroro.qfqbike.model.UserImgModel;
import com.obroro.qfqbike.util.DisplayUtil;
import com.obroro.qfqbike.util.StatusUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_submitbug)
public class BugSubmitActivity extends BaseActivity implements TextWatcher {

    /**
     * Caps only the counter shown beside the note. afterTextChanged refreshes the "(n/140)" text
     * while the length is within it; past it the counter keeps its last value.
     */
    private static final int MAX_LENGTH = 140;

    @ViewById(R.id.et_note)
    EditText mEtNote;
    @ViewById(R.id.rv_img)
    RecyclerView mRvImg;
    @ViewById(R.id.rv_check)
    RecyclerView mRvCheck;
    @ViewById(R.id.sv_bug)
    ScrollView mSvBug;
    @ViewById(R.id.tv_text_count)
    TextView mTvCount;
    @ViewById(R.id.btn_commit)
    Button mBtnCommit;
    @ViewById(R.id.tv_bikeno)
    TextView mTvBikeNo;

    /**
     * Fault checklist built from the server response. It stays null until that response succeeds,
     * and getRepair and checkChooseBug both guard against that.
     */
    private ArrayList<Bug> mList;
    private BugSubmitAdapter mAdapter;
    private ImgAdapter mImgAdapter;
    /**
     * Paths returned by the image picker; they are handed back to the picker as its prior
     * selection on the next pick.
     */
    private ArrayList<String> mSelectPath;
    private String logPath = "    BugSubmitActivity   ";
    /**
     * REQUEST_IMAGE for the picker, REQUEST_CODE for the scanner and 101 for storage permission
     * keep the three results apart in onActivityResult and onRequestPermissionsResult.
     */
    private static final int REQUEST_IMAGE = 5;
    /**
     * Four slots, one per grid cell; an empty string marks a slot with no uploaded image yet.
     */
    private ArrayList<String> urlList;
    /**
     * Grid slot last tapped. The upload callback writes the new URL into this index, so the URL
     * lands in whichever slot was tapped most recently when the response arrives.
     */
    private int mPosition = 0;
    protected static final int REQUEST_STORAGE_READ_ACCESS_PERMISSION = 101;
    /**
     * Renders each Bug as its name plus a checked or unchecked icon. The check state lives on the
     * Bug objects, so toggling an item and refreshing the adapter is enough to redraw it.
     */
    public class BugSubmitAdapter extends BaseQuickAdapter<Bug, BaseViewHolder> {

        public BugSubmitAdapter(int layoutResId, List<Bug> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Bug item) {
            helper.setText(R.id.tv_bug, item.getBug());
            if ((item.isCheck())) {
                helper.setImageResource(R.id.iv_check, R.drawable.check_pressed);
            } else {
                helper.setImageResource(R.id.iv_check, R.drawable.check_normal);
            }
        }
    }


    /**
     * Runs once the annotated views are bound, so the view fields are non-null here. The listeners
     * and requests started below all rely on that.
     */
    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        mEtNote.addTextChangedListener(this);
        initData();
        initSelectImg();
        listenerSoftInput();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    /**
     * Four-column grid, one column per placeholder slot, with a footer view appended after the
     * slots.
     */
    private void initSelectImg() {
        mRvImg.setLayoutManager(new GridLayoutManager(BugSubmitActivity.this, 4));
        urlList = new ArrayList<>();
        urlList.add("");
        urlList.add("");
        urlList.add("");
        urlList.add("");
        mImgAdapter = new ImgAdapter(R.layout.layout_img_item, urlList);

        mImgAdapter.addFooterView(getFootView());
        mRvImg.setAdapter(mImgAdapter);
        // Any slot tap remembers its position and opens the picker; the uploaded result later
        // replaces that slot's URL.
        mRvImg.addOnItemTouchListener(new OnItemClickListener() {

            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                mPosition = position;
                pickImage();
            }
        });
    }

    @Override
    protected CharSequence getBarTitle() {
        return getString(R.string.bug_submit);
    }

    double mlatitude = 0;
    double mlongitude = 0;

    /**
     * 底部view
     */
    private View getFootView() {
        // Inflated with no parent, so no layout params come from a root. They are set explicitly
        // so the footer spans the full width.
        View foot = getLayoutInflater().inflate(R.layout.layout_foot, null);

        foot.setLayoutParams(new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return foot;
    }

    private void initData() {

        // The checklist is built only when the call succeeds and the server code is "10000".
        // Otherwise the list stays null and commit is refused with the fault prompt.
        apiHelper.getFaultList(userId, getHttpUIDelegate(), "查询中", new ApiCallback<FaultModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, FaultModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()) {
                    if ((data != null) && (data.code.equals("10000"))) {
                        List<FaultModel.Data.R1_FaultList> list = data.getData().getR1_FaultList();
                        mList = new ArrayList<Bug>();
                        for (int i = 0; i < list.size(); i++) {
                            // Each fault id is parsed to int and starts unchecked; a non-numeric
                            // id throws NumberFormatException here.
                            mList.add(new Bug(Integer.parseInt(list.get(i).getFaultId()), list.get(i).getFaultName(), false));
                        }
                        mRvCheck.setLayoutManager(new GridLayoutManager(BugSubmitActivity.this, 2));
                        // A 20 dp gap, converted to pixels for the current screen density, between
                        // checklist cells.
                        mRvCheck.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dip2px(BugSubmitActivity.this, 20)));
                        mAdapter = new BugSubmitAdapter(R.layout.bug_item, mList);
                        mRvCheck.setAdapter(mAdapter);
                        mRvCheck.addOnItemTouchListener(new OnItemClickListener() {
                            @Override
                            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                                // Toggles the tapped item, redraws the list and recolours the
                                // commit button. The recolouring happens only when a bike number
                                // is already known; without one the button colour is left as it
                                // was.
                                Bug item = (Bug) adapter.getItem(position);
                                if (item.isCheck()) {
                                    item.setCheck(false);
                                } else {
                                    item.setCheck(true);
                                }
                                mAdapter.notifyDataSetChanged();
                                if (!TextUtils.isEmpty(bikeNo)) {
                                    if (checkChooseBug()) {
                                        mBtnCommit.setBackgroundColor(Color.parseColor("#ff584b"));
                                    } else {
                                        mBtnCommit.setBackgroundColor(Color.parseColor("#cccccc"));
                                    }
                                }
                            }
                        });

                    }
                }
            }
        });
        // Reading the intent and starting location do not depend on the fault list. A later scan
        // overwrites this bike number.
        bikeNo = getBikeNumber();
        if (bikeNo != null) {
            mTvBikeNo.setText(bikeNo);
        }
        // Starts a single location fix, so a position is available when the intent carries none.
        getCurrentPosition();

    }


    /**
     * Intent extra keys a caller can use to pre-fill the bike number and the position.
     */
    public static final String BIKE_NUMBER = "bike_number";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    /**
     * Returns null when the extra is absent. That leaves the bike number view blank and the button
     * uncoloured until a scan.
     */
    private String getBikeNumber() {
        Intent intent = getIntent();
        if (intent.hasExtra(BIKE_NUMBER)) {
            return intent.getStringExtra(BIKE_NUMBER);
        }
        return null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the whole field rather than s; for example, 25 characters shows "(25/140)". Beyond
        // 140 the method returns without updating.
        String content = mEtNote.getText().toString();
        if (content.length() <= MAX_LENGTH) {
            mTvCount.setText("(" + content.length() + "/" + MAX_LENGTH + ")");
            return;
        }

    }

    private void listenerSoftInput() {
        final View mRootView = findViewById(R.id.activity_root);
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Treats the keyboard as open when the window's root view is more than 200 px
                // taller than this layout, for example 1920 − 1100 = 820 > 200. It then scrolls
                // the form to its bottom.
                boolean mIsKeyBoardShow = mRootView.getRootView().getHeight() - mRootView.getHeight() > 200;
                if (!mIsKeyBoardShow) {
                    return;
                }

                scrollToBottom();

            }
        });
    }

    protected void scrollToBottom() {
        // Posted with a 100 ms delay, so the scroll runs after the current layout pass instead of
        // inside the layout callback.
        mSvBug.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSvBug.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 100);

    }

    /**
     * The bike-number row opens the scanner, whose result comes back in onActivityResult under
     * REQUEST_CODE. Commit refuses until a bike number exists and a fault is checked.
     */
    @Click({R.id.iv_back, R.id.layout_bike_no, R.id.btn_commit})
    void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_back:

                finish();
                break;

            case R.id.layout_bike_no:

                Intent intent = new Intent(this, MipcaCaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;

            case R.id.btn_commit:

                // Checked before the fault list, so with neither set only the bike number prompt
                // appears.
                if (TextUtils.isEmpty(bikeNo)){
                    toast("请获取单车编号");
                    return;
                }

                if (!checkChooseBug()) {
                    toast("请选择故障原因");
                    return;
                }
                faultRepair();
                break;
        }
    }


    private void faultRepair() {
        // The note defaults to an empty string when the field is blank.
        String note = "";

        if (!TextUtils.isEmpty(mEtNote.getText().toString())) {
            note = mEtNote.getText().toString();
        }
        // The position from the intent wins. Only when both coordinates are exactly 0, the default
        // when the extras are missing, does it use the stored fix. That fix itself stays 0 until
        // the location callback has fired.
        double lat = getIntent().getDoubleExtra(LATITUDE, 0);
        double lon = getIntent().getDoubleExtra(LONGITUDE, 0);
        if (lat == 0 && lon == 0) {
            lat = mlatitude;
            lon = mlongitude;
        }

        // Sends checked ids as a comma list and image URLs as a pipe list. On server code "10000"
        // the screen closes; any other code shows its message, and an unsuccessful HTTP response
        // shows a generic failure string.
        apiHelper.faultRepair(userId, bikeNo, getRepair(), getImgUrl(), note, "1",
                String.valueOf(lat),
                String.valueOf(lon), "0",
                getHttpUIDelegate(), "提交中", new ApiCallback<BaseDTOModel>() {

                    @Override
                    protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                        super.onApiCallback(response, data);
                        if (response.isSuccessful()) {
                            if (data != null) {
                                if (data.code.equals("10000")) {
                                    toast("提交成功");
                                    finish();
                                } else {
                                    toast(data.codeMsg);
                                }
                            }
                        } else {
                            toast(getText(R.string.faile_commit_bug).toString());
                        }
                    }
                });
    }


    @NonNull
    private String getRepair() {
        // Joins the ids of checked faults with commas and drops the trailing one; for example, ids
        // 3 and 7 checked gives "3,7". With nothing checked, or no list loaded, the result is
        // empty.
        StringBuilder sb = new StringBuilder();
        if (mList != null && mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).isCheck()) {
                    sb.append(mList.get(i).getId());
                    sb.append(",");
                }

            }
            if (!TextUtils.isEmpty(sb)) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }

        Log.i("Debug", "bug:" + sb.toString());

        return sb.toString();
    }

    // 扫码请求码
    private static final int REQUEST_CODE = 1;
    /**
     * Set from the intent or a scan. The button colouring and commit both test it with
     * TextUtils.isEmpty, so null and "" are treated alike.
     */
    private String bikeNo;

    @NonNull
    private String getImgUrl() {
        // Skips empty slots and joins the rest with "|"; for example, ["a","","b",""] gives "a|b",
        // and all-empty gives "".
        StringBuilder sb = new StringBuilder();
        if (urlList != null && urlList.size() > 0) {
            for (int i = 0; i < urlList.size(); i++) {
                if (!urlList.get(i).equals("")) {
                    sb.append(urlList.get(i));
                    sb.append("|");
                }

            }
            if (!TextUtils.isEmpty(sb)) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }

        Log.i("Debug", "Img:" + sb.toString());

        return sb.toString();
    }

    /**
     * True as soon as any fault is checked; false while the list has not loaded.
     */
    private boolean checkChooseBug() {
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).isCheck()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描二维码/条码回传
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            // A scan containing "&deviceid=" keeps only what follows it. The marker is 10
            // characters long, so "abc&deviceid=8801" starts the substring right after it and
            // yields "8801". Any other result is used whole.
            String scanResult = data.getStringExtra("bikeNo");
            if (scanResult.contains("&deviceid=")) {
                int firstPosition = scanResult.indexOf("&deviceid=") + 10;
                int lastPosition = scanResult.length();
                bikeNo = scanResult.substring(firstPosition, lastPosition);
            } else {
                bikeNo = scanResult;
            }
            mTvBikeNo.setText(bikeNo);
            Log.i("Debug", "str:" + bikeNo);
            // Same recolouring as the checklist tap, since the bike number is the other half of
            // the condition.
            if (!TextUtils.isEmpty(bikeNo)) {
                if (checkChooseBug()) {
                    mBtnCommit.setBackgroundColor(Color.parseColor("#ff584b"));
                } else {
                    mBtnCommit.setBackgroundColor(Color.parseColor("#cccccc"));
                }
            }

        }

        // The picker runs in single mode, so only the first returned path is used. It is turned
        // into a file Uri for decoding.
        if (requestCode == REQUEST_IMAGE && resultCode == RESULT_OK) {
            mSelectPath = data.getStringArrayListExtra("select_result");

            Uri uri = Uri.fromFile(new File(mSelectPath.get(0)));
            updataImg(uri);
            Log.i("Debug", mSelectPath.get(0));
        }
    }

    /**
     * Encodes the picked image and uploads it. It stops without a message if there is no user id,
     * no UI delegate, or the image could not be decoded (the decode failure itself was already
     * toasted).
     */
    private void updataImg(Uri uri) {
        String resultStr = getBase64Str(uri);
        if ((userId == null) || (resultStr == null)) return;
        HttpUIDelegate httpUIDelegate = getHttpUIDelegate();
        if (httpUIDelegate == null) return;
        apiHelper.updateRepairImg(userId, resultStr, httpUIDelegate, "图片上传中", new ApiCallback<UserImgModel>() {

            @Override
            protected void onApiCallback(HttpResponse response, UserImgModel data) {
                super.onApiCallback(response, data);

                if ((response.isSuccessful())
                        && (data != null)
                        ) {
                    if (data.code.equals("10000")) {
                        toast("上传成功");
                        String urlstr = data.getData().getR1_ImageUrl();
                        String newUrl = urlstr.replace("\\/", "/");
                        urlList.set(mPosition, newUrl);
                        mImgAdapter.setNewData(urlList);
                    } else {
                        toast(data.codeMsg);
                    }
                }
            }

        });
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 40 and returns it as Base64; Base64.DEFAULT wraps
     * lines in the output. It returns null when the bitmap could not be read, which makes
     * updataImg stop.
     */
    private String getBase64Str(Uri uri) {
        String resultStr = null;
        Bitmap mbitmap = getBitmapFromUri(uri);
        // 转换为base64字符串
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (mbitmap != null) {
            mbitmap.compress(Bitmap.CompressFormat.JPEG, 40, baos);
            byte[] imageBytes = baos.toByteArray();
            resultStr = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        }

        return resultStr;
    }

    /**
     * 通过uri获取bitmap
     */
    private Bitmap getBitmapFromUri(Uri uri) {
        Bitmap bitmap = null;
        try {
            // Any failure is caught here, shown as a toast and reported to the caller as a null
            // bitmap.
            bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
            toast("图片读取失败");
        }
        return bitmap;
    }

    /**
     * 选择照片
     */
    private void pickImage() {
        // Below API 16, or with read access already granted, it goes straight to the picker.
        // Otherwise it requests the permission and returns; onRequestPermissionsResult calls this
        // method again once access is granted.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                && (ActivityCompat.checkSelfPermission(BugSubmitActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            //  就是在控制请求权限弹框的内容
            requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    getString(R.string.mis_permission_rationale), REQUEST_STORAGE_READ_ACCESS_PERMISSION);
            return;
        }
        // The picker is single-select, is handed the previous selection and reports back under
        // REQUEST_IMAGE. The camera entry is offered only below API 24.
        final MultiImageSelector selector = MultiImageSelector.create(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 7.0 及以上版本不显示相机
            selector.showCamera(false);
        } else {
            selector.showCamera(true);
        }

// 单选图片
        selector.single();
//  对已选中的图片进行再编辑
        selector.origin(mSelectPath);
        selector.start(BugSubmitActivity.this, REQUEST_IMAGE);
    }


    /**
     * 申请权限
     *
     * @param permission  权限
     * @param rationale   申请权限的原因
     * @param requestCode 请求码
     */
    private void requestPermission(final String permission, String rationale, final int requestCode) {
        // When the system says a rationale should be shown, the request waits for the confirm
        // button of a custom dialog; cancel leaves the permission unrequested and no picker opens.
        // Otherwise the system prompt appears directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            MyCustomDialog mDialog = new MyCustomDialog(
                    BugSubmitActivity.this,
                    new String[]{getString(R.string.mis_permission_dialog_cancel),
                            getString(R.string.mis_permission_dialog_ok)},
                    getString(R.string.mis_permission_dialog_title),
                    rationale,
                    new MyCustomDialog.OnCustomDialogListener() {

                        @Override
                        public void back(View view) {
                            switch (view.getId()) {
                                case R.id.btn_confirmd:
                                    ActivityCompat.requestPermissions(
                                            BugSubmitActivity.this,
                                            new String[]{permission},
                                            requestCode);
                                    break;
                            }
                        }
                    });
            if (!BugSubmitActivity.this.isDestroyed()) {
                // activity未销毁时才显示对话框
                mDialog.show();
            }

        } else {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a granted storage result reopens the picker. A denial does nothing, and other codes
        // go to the base class.
        switch (requestCode) {
            case REQUEST_STORAGE_READ_ACCESS_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImage();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * One-shot fix: the listener stores the coordinates into the fields faultRepair falls back to,
     * and reverse-geocode results are ignored.
     */
    private void getCurrentPosition() {
        final LocationTask mLocationTask = new LocationTask(getApplicationContext());
        mLocationTask.setOnLocationGetListener(new OnLocationGetListener() {
            @Override
            public void onLocationGet(PositionEntity positionEntity) {
                mlatitude = positionEntity.latitue;
                mlongitude = positionEntity.longitude;
            }

            @Override
            public void onRegecodeGet(PositionEntity positionEntity) {

            }
        });
        mLocationTask.startSingleLocate();
    }

}
