/*
 * Lets the user top up a balance, either by picking a preset amount from a server-supplied grid or
 * by typing one, then paying through WeChat or Alipay. initUi registers the WeChat API, builds the
 * grid and requests the presets. It also shows the current balance, taken from the Intent extra or
 * fetched from the user-info API. The pay button creates a server order in Pay, whose callback
 * passes the returned order string to wxpay or alipay depending on isAlipay. Alipay's result comes
 * back on a worker thread and is posted to mHandler, which on success confirms the order in
 * getOrderInfo and opens PayResultActivity. The list, payAmount and isPaying fields are shared
 * between the click handlers and these callbacks.
 */
package com.obroro.qfqbike.controller.wallet;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obroro.qfqbike.Config;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseActivity;
import com.obroro.qfqbike.common.recyclerview.SpaceItemDecoration;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.ApiHelper;
import com.obroro.qfqbike.http.DefaultHttpUIDelegate;
import com.obroro.qfqbike.http.HttpUIDelegate;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.AlipayResultModel;
import com.obroro.qfqbike.model.CreateOrderModel;
import com.obroro.qfqbike.model.OrderInfoModel;
import com.obroro.qfqbike.model.RechargeModel;
import com.obroro.qfqbike.model.UserInfoModel;
import com.obroro.qfqbike.model.WXPayModel;
import com.obroro.qfqbike.util.DisplayUtil;
import com.obroro.qfqbike.util.StatusUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_recharge)

public class RechargeActivity extends BaseActivity implements View.OnFocusChangeListener{

    @ViewById(R.id.et_amount)
    EditText mEtAmount;
    @ViewById(R.id.rv_check)
    RecyclerView mRvCheck;
    @ViewById(R.id.iv_check_weixin)
    ImageView mIvWeixin;
    @ViewById(R.id.iv_check_alipay)
    ImageView mIvAlipay;

    private AmountAdapter mAdapter;
    private IWXAPI api;
    private String orderNo;

    /**
     * Looked up with findViewById in initUi rather than injected; filled from the Intent extra or
     * by the SET_AMOUNT message.
     */
    TextView rechargeTvAmount = null;

    /**
     * Intent extra key for the balance as a float; when the extra is readable, getAmount makes no
     * user-info request.
     */
    public static String AMOUNT = "amount";
    /**
     * false means WeChat; getPayment turns this flag into the payment code sent with the order.
     */
    public boolean isAlipay = false;
    /**
     * Preset amounts behind the grid; getRechargeInfo replaces it with the server's list, and
     * clearChecked, hasChecked and getChecked read whatever it currently holds.
     */
    ArrayList<RechargeModel.RechargeItem> list = new ArrayList<RechargeModel.RechargeItem>(4);

    private final static int SET_AMOUNT = 0;
    private DefaultHttpUIDelegate amountsDelegate = null;
    private String amountsDialogMessage = "";
    private String logPath = "    RechargeActivity    ";
    /**
     * Balance parsed from the user-info response; null until that response arrives.
     */
    private Float amount = null;
    private HttpUIDelegate delegate = null;



    @AfterViews
    void initUi() {
        mEtAmount.setOnFocusChangeListener(this);
        StatusUtil.setStatus(this, "#FFFFFF", true);
        // wxpay sends its PayReq through this registered API instance.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp(Config.WX_APP_ID);

        mRvCheck.setLayoutManager(new GridLayoutManager(this, 2));
        // The 10dp gap is converted to pixels for the current screen density.
        mRvCheck.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dip2px(this, 10)));
        mAdapter = new AmountAdapter(R.layout.amount_item, list);
        mRvCheck.setAdapter(mAdapter);

        // Tapping a preset sets payAmount to its value and toggles it through clearChecked, which
        // also locks or unlocks the typed-amount field. notifyDataSetChanged then redraws the
        // checked state.
        mRvCheck.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                RechargeModel.RechargeItem rechargeItem = (RechargeModel.RechargeItem) baseQuickAdapter.getItem(position);
                payAmount = rechargeItem.getRenum();  //  获取充值金额
                clearChecked(payAmount);
                mAdapter.notifyDataSetChanged();

            }
        });


        // The preset request has its own delegate on the application context, kept in a field so
        // onDestroy can hide its dialog.
        if (amountsDelegate == null) {
            amountsDelegate = new DefaultHttpUIDelegate(getApplicationContext(), toast);
        }
        getRechargeInfo(apiHelper, amountsDelegate);

        rechargeTvAmount = (TextView) findViewById(R.id.recharge_tv_amount);
        getAmount();


        // Assigned after initUi has started both requests; the handler's button messages skip the
        // button while this is still null.
        btPay = (Button)findViewById(R.id.btn_pay);


    }

    /**
     * Shows the balance, preferring the Intent extra. Otherwise, when logged in, it fetches user
     * info, caches it under "user_info" and parses the money string into amount. It then posts
     * SET_AMOUNT so handler updates the label. A null or non-numeric money value leaves the label
     * unchanged.
     */
    private void getAmount() {
        if (this.amount == null && getIntent().hasExtra(AMOUNT)) {
            float amount = 0;
            try {
                amount = getIntent().getFloatExtra(AMOUNT, -1);
            } catch (NumberFormatException e) {
                // ignoring exception
            }
            // -1 is the default passed to getFloatExtra, so it marks an extra that could not be
            // read as a float; the code then goes on to fetch the balance.
            if(amount != -1){
                rechargeTvAmount.setText(amount + getString(R.string.yuan));
                return;
            }
        }

        // if the amount info no longer exist then its time or need to refresh it
        if (delegate == null){
            delegate = getHttpUIDelegate();
        }

        if ( checkLogin() && delegate!=null) {
            apiHelper.getUserInfo(userId, delegate, getString(R.string.geting_amount),
                    new ApiCallback<UserInfoModel>() {
                        @Override
                        protected void onApiCallback(HttpResponse response, UserInfoModel userInfo) {
                            super.onApiCallback(response, userInfo);
                            if (response.isSuccessful() &&
                                    userInfo != null && userInfo.code.equals("10000")){
                                UserInfoModel.Data data = userInfo.getData();
                                if(data != null) {
                                    aCache.put("user_info", data);
                                    String money = data.getR2_Money();
                                    if(money != null) {
                                        try {
                                            amount = Float.parseFloat(money);
                                            handler.sendEmptyMessage(SET_AMOUNT);
                                        }catch (NumberFormatException ignore) {

                                        }
                                    }
                                }
                            }

                        }
                    });
        }
    }


    /**
     * SET_AMOUNT writes the balance label. The enable and disable codes toggle the pay button,
     * which Pay turns off while an order request is running.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case SET_AMOUNT:
                    rechargeTvAmount.setText(String.valueOf(amount) + getString(R.string.yuan));
                    break;
                case ENABLE_PAY_BUTTON:
                    if (btPay != null)
                        btPay.setEnabled(true);
                    break;
                case DISABLE_PAY_BUTTON:
                    if (btPay != null && btPay.isEnabled())
                        btPay.setEnabled(false);
                    break;
            }

        }
    };

    /**
     * Asks both request delegates to hide their progress dialogs when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (amountsDelegate != null){
            amountsDelegate.hideDialog(null,amountsDialogMessage);
        }

        if (delegate!=null){
            delegate.hideDialog(null,getString(R.string.geting_amount));
        }
    }

    //获取充值信息
    private void getRechargeInfo(ApiHelper apiHelper, DefaultHttpUIDelegate amountsDelegate) {
        if (apiHelper != null && amountsDelegate != null){
            apiHelper.getRechargeAmounts(amountsDelegate, new ApiCallback<RechargeModel>() {
                @Override
                protected void onApiCallback(HttpResponse response, RechargeModel amounts) {
                    super.onApiCallback(response, amounts);

                    if (response.isSuccessful()) {
                        if (amounts!=null && amounts.getData()!=null){
                            list = amounts.getData();
                            initAmount(list);
                        }

                    }else {
                        toast(getString(R.string.erro_onrespond));
                        return;
                    }

                }
            });

            handler.removeCallbacksAndMessages(null);
        }
    }

    //初始化金额
    private void initAmount(ArrayList<RechargeModel.RechargeItem> list) {
        if (list != null) {
            mAdapter.setNewData(list);
        }
    }

    /**
     * 处理获得到的金额是否在item中
     */
    private void clearChecked(float amount) {
        int len = list.size();
        for (int i = 0; i < len; i++) {
            if (amount == list.get(i).getRenum()) {
                if (list.get(i).isCheck()) { //这里需要取反
                    list.get(i).setCheck(false);
                    setEditable(true);
                }
                else {
                    list.get(i).setCheck(true);
                    setEditable(false);
                }
            } else {
                list.get(i).setCheck(false);
            }
        }
    }

    /**
     * 判断是否有选中
     * @return true有选中，false反之
     */
    private boolean hasChecked() {
        boolean hasChecked = false;
        int len = list.size();
        for (int i = 0; i < len; i++) {
            if (list.get(i).isCheck()) {
                hasChecked = true;
                break;
            }
        }
        return hasChecked;
    }

    /**
     * 获取选中的金额
     */
    private float getChecked() {
        float checkedAmount = 0;
        int len = list.size();
        for (int i = 0; i < len; i++) {
            if (list.get(i).isCheck()) {
                checkedAmount = list.get(i).getRenum();
                break;
            }
        }
        return checkedAmount;
    }

    /**
     * 获取支付方式
     */
    private String getPayment() {
        // "1" means Alipay and "3" means WeChat; Pay's callback uses the same codes to choose
        // alipay or wxpay.
        return isAlipay ? "1" : "3";
    }



    /**
     * 设置充值金额可编辑
     * @param editable 是否可编辑
     */
    private void setEditable(boolean editable) {
        if (editable) {
            mEtAmount.setFocusableInTouchMode(true);
            mEtAmount.setFocusable(true);
            mEtAmount.requestFocus();
            }
        else {
            mEtAmount.setFocusable(false);
            mEtAmount.setFocusableInTouchMode(false);
            }
        }

    /**
     * The method changes only when it differs from the current one, swapping the two check icons;
     * tapping the selected method does nothing.
     */
    @Click({R.id.layout_weixin, R.id.layout_alipay, })
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_weixin:
                if(isAlipay) {
                    mIvAlipay.setImageResource(R.drawable.check_off);
                    mIvWeixin.setImageResource(R.drawable.oval_2);
                    isAlipay = false;
                }
                break;
            case R.id.layout_alipay:
                if(!isAlipay){
                    mIvAlipay.setImageResource(R.drawable.oval_2);
                    mIvWeixin.setImageResource(R.drawable.check_off);
                    isAlipay = true;
                }
                break;
        }
    }


    /**
     * With no preset checked, the typed text is parsed into payAmount, and empty or unparseable
     * text gives 0. With a preset checked, payAmount keeps the value set by the grid tap. Only a
     * positive amount starts payment. For example, typing "10" sends "10.0" as the money string.
     */
    @Click({R.id.btn_pay,R.id.iv_back})
    void Click(View view) {
        switch (view.getId()) {
            case R.id.btn_pay:
                if (!hasChecked()) {
                    try {
                        payAmount = Float.parseFloat(mEtAmount.getText().toString());
                    } catch (NumberFormatException e) {
                        payAmount = 0;
                    }
                }
                if (payAmount>0){
                    Pay(""+payAmount, getPayment());
                }
                else {
                    toast("请选择或输入支付金额");
                }
                break;

            case R.id.iv_back:
                finish();
                break;
        }
    }

        private final int ENABLE_PAY_BUTTON = 1;
        private final int DISABLE_PAY_BUTTON = 2;
        private float payAmount = 0.0f;
        /**
         * Blocks a second order request while one is in flight; Pay sets it and its callback
         * clears it.
         */
        private boolean isPaying = false;
        private Button btPay = null;


    /**
     * Runs only when all inputs are present and no order request is in flight. It disables the pay
     * button through handler and sets isPaying before sending the request.
     */
    private void Pay(String money, String payment) {

        if ( userId != null && money!=null && payment!=null && getHttpUIDelegate()!=null && !isPaying){

            handler.sendEmptyMessage(DISABLE_PAY_BUTTON);
            isPaying = true;

            apiHelper.createOrder(userId, money, 1 , payment, "",
                    getHttpUIDelegate(),"", new ApiCallback<CreateOrderModel>() {
                @Override
                protected void onApiCallback(HttpResponse response, CreateOrderModel data) {
                    super.onApiCallback(response, data);
                    if (response.isSuccessful()){
                        
                        if (data==null){
                            isPaying = false;
                            handler.sendEmptyMessage(ENABLE_PAY_BUTTON);
                            return;
                        }
                        else  {
                            if (data.code.equals("10000")){
                                // Kept so that getOrderInfo can confirm this order after Alipay
                                // reports success.
                                orderNo = data.getData().getR2_OrderNo();

                                if (payment.equals("3")){
                                    // The WeChat order number is also cached under "wx_order_no".
                                    aCache.put("wx_order_no", data.getData().getR2_OrderNo());
                                    /*调起微信支付*/
                                    wxpay(data.getData().getR1_OrderInfo());
                                }
                                if(payment.equals("1")){
                                    /*调起支付宝支付*/
                                    alipay(data.getData().getR1_OrderInfo());
                                }
                            }
                        }

                    }
                    // Every callback path ends by clearing isPaying and re-enabling the button, so
                    // the user can retry after a failure.
                    isPaying = false;
                    handler.sendEmptyMessage(ENABLE_PAY_BUTTON);

                }
            });
        }
    }


    /*调起微信支付*/
    private void wxpay(String orderInfo){
        // Replaces each backslash-quote sequence in the server's order string with a plain quote,
        // parses the result as JSON into WXPayModel and copies its fields into a PayReq.
        // packageValue is a fixed value rather than taken from the order.
        WXPayModel wxPayModel = JSON.parseObject(orderInfo.replaceAll("\\\\'","'"),WXPayModel.class);
        PayReq request = new PayReq();
        request.appId = wxPayModel.getAppid();
        request.partnerId = wxPayModel.getPartnerid();
        request.prepayId= wxPayModel.getPrepayid();
        request.packageValue = "Sign=WXPay";
        request.nonceStr= wxPayModel.getNoncestr();
        request.timeStamp= wxPayModel.getTimestamp();
        request.sign= wxPayModel.getSign();
        api.sendReq(request);
    }





    /**
     * Each cell shows the amount with the currency suffix and a gift line only when the gift value
     * is positive. Colour and background follow isCheck, so notifyDataSetChanged after
     * clearChecked redraws the selection.
     */
    public class AmountAdapter extends BaseQuickAdapter<RechargeModel.RechargeItem, BaseViewHolder> {

        public AmountAdapter(int layoutResId, List<RechargeModel.RechargeItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, RechargeModel.RechargeItem amount) {
            baseViewHolder.setText(R.id.tv_amount, amount.getRenum() + getString(R.string.yuan));
            if (amount.getGiftnum() <= 0) {
                baseViewHolder.setText(R.id.tv_gift_amount, "");
            } else {
                baseViewHolder.setText(R.id.tv_gift_amount, getString(R.string.gift) + amount.getGiftnum() + getString(R.string.yuan));
            }

            if (amount.isCheck()) {
                baseViewHolder.setTextColor(R.id.tv_amount, getResources().getColor(R.color.amount_checked))
                        .setBackgroundRes(R.id.layout_amout_item, R.drawable.shape_amount_item_checked);
            } else {
                baseViewHolder.setTextColor(R.id.tv_amount, getResources().getColor(R.color.amount_unchecked))
                        .setBackgroundRes(R.id.layout_amout_item, R.drawable.shape_amount_item);
            }
        }
    }

    /**
     * The Alipay call runs on a new thread, and its result map is posted to mHandler with what=1
     * so it is handled on the main thread.
     */
    private void alipay(final String orderInfo){
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("Tag", result.toString());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    AlipayResultModel alipayResult = new AlipayResultModel((Map<String, String>) msg.obj);
                    // Only result status "9000" goes on to confirm the order with the server; any
                    // other status shows a failure toast.
                    if (alipayResult.getResultStatus().equals("9000")){
                            getOrderInfo();
                    }else {
                        toast("支付失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onFocusChange(View v, boolean hasFocus){
        if (hasFocus){
            // The text is dark while the amount field has focus and grey otherwise.
            mEtAmount.setTextColor(Color.parseColor("#333333"));
        } else {
            mEtAmount.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * Needs the orderNo saved by Pay. On code "10000" it passes the returned order data to
     * PayResultActivity as the "orderInfo" extra and finishes this screen, so the result page is
     * not left on top of it.
     */
    private void getOrderInfo (){
        if (userId!=null && orderNo!=null && getHttpUIDelegate()!=null){
            apiHelper.checkOrder(userId, orderNo, getHttpUIDelegate(), "查询中", new ApiCallback<OrderInfoModel>() {
                @Override
                protected void onApiCallback(HttpResponse response, OrderInfoModel data) {
                    super.onApiCallback(response, data);
                    if (response.isSuccessful() && data != null)
                    {
                        if (data.code.equals("10000")){
                            Intent intent = new Intent(RechargeActivity.this,PayResultActivity_.class);
                            intent.putExtra("orderInfo", data.getData());
                            startActivity(intent);
                            finish();

                        }
                    }
                }

            });
        }

    }

}
