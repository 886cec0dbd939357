/*
 * Builds form parameters for each server endpoint of the bike app and hands them to Http.post,
 * Http.get or Http.cacheApi, while keeping the HttpCancel handle each call returns so requests can
 * be cancelled later. Every public endpoint method fills an HttpRequestParams with p-numbered keys
 * and goes through the private post or get helper. That helper first wraps the caller's
 * ApiCallback in ApicancelCallbackWarpper, then registers the returned handle with attachCancel.
 * Handles live either in the untagged cancels list or in cancelMap under the tag set by attachTag.
 * When a response arrives, the wrapper removes its own handle, and cancelAll cancels and drops
 * everything still tracked. The chainable attachTag, cancelTag and once setters must be called
 * before the endpoint method they are meant to affect, because they only change fields read when a
 * request starts.
 */
package com.obroro.qfqbike.http;

import android.content.Context;

import com.obroro.qfqbike.http.core.HttpCancel;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.AdoptBikeModel;
import com.obroro.qfqbike.model.AdoptListModel;
import com.obroro.qfqbike.model.AdoptPriceModel;
import com.obroro.qfqbike.model.AlipayModel;
import com.obroro.qfqbike.model.BOderModel;
import com.obroro.qfqbike.model.BankListModel;
import com.obroro.qfqbike.model.BaseDTOModel;
import com.obroro.qfqbike.model.CheckReserveModel;
import com.obroro.qfqbike.model.CreateOrderModel;
import com.obroro.qfqbike.model.CreditHistoryModel;
import com.obroro.qfqbike.model.EarningsDetailModel;
import com.obroro.qfqbike.model.FaultModel;
import com.obroro.qfqbike.model.GetPicModel;
import com.obroro.qfqbike.model.LastRideModel;
import com.obroro.qfqbike.model.LockModel;
import com.obroro.qfqbike.model.LockStatusModel;
import com.obroro.qfqbike.model.LoginModel;
import com.obroro.qfqbike.model.MacModel;
import com.obroro.qfqbike.model.MsgListModel;
import com.obroro.qfqbike.model.MyCouponModel;
import com.obroro.qfqbike.model.MyCreditModel;
import com.obroro.qfqbike.model.MyEarningsModel;
import com.obroro.qfqbike.model.MyInvitationModel;
import com.obroro.qfqbike.model.MyRouteModel;
import com.obroro.qfqbike.model.NearbyBikeModel;
import com.obroro.qfqbike.model.OrderInfoModel;
import com.obroro.qfqbike.model.PriceModel;
import com.obroro.qfqbike.model.QueryBankModel;
import com.obroro.qfqbike.model.RechargeModel;
import com.obroro.qfqbike.model.ReserveModel;
import com.obroro.qfqbike.model.RideFinishModel;
import com.obroro.qfqbike.model.RidingModel;
import com.obroro.qfqbike.model.RouteDetailModel;
import com.obroro.qfqbike.model.UserImgModel;
import com.obroro.qfqbike.model.UserInfoModel;
import com.obroro.qfqbike.model.UserStatusModel;
import com.obroro.qfqbike.model.WalletDetailModel;
import com.obroro.qfqbike.model.WithdrawalsModel;
import com.obroro.qfqbike.pref.UserPreferences;
import com.obroro.qfqbike.pref.UserPreferences_;

import java.util.ArrayList;
import java.util.TreeMap;

public class ApiHelper {
	Context context;
	/**
	 * Preferences instance looked up once in the constructor through UserPreferences_.getInstance_
	 * for the given context.
	 */
	UserPreferences pref;

	/**
	 * Keeps the context for every Http call this helper makes. All tracking state lives in this
	 * instance, so requests meant to be cancelled together must go through the same helper.
	 */
	public ApiHelper(Context context) {
		this.context = context;
		pref = UserPreferences_.getInstance_(context);
	}

	/**
	 * Callback wrapper that forwards the result to the caller's callback and then drops its own
	 * request handle from tracking. The tag is copied when the wrapper is built, and the handle is
	 * filled in later by attachCancel. As a result, clearcancel looks in the list that was current
	 * when the request started, even if attachTag has changed since.
	 */
	private class ApicancelCallbackWarpper<T> extends ApiCallback<T> {
		/**
		 * Handle of the request this wrapper belongs to; it stays null until attachCancel assigns
		 * it.
		 */
		HttpCancel cancel;
		ApiCallback<T> warpper;
		String attachTag;

		public ApicancelCallbackWarpper(ApiCallback<T> warpper, String attachTag) {
			this.warpper = warpper;
			this.attachTag = attachTag;
		}

		@Override
		public void onApiCallback(HttpResponse response, T data, boolean destroy) {
			// A null wrapped callback is allowed: the result is dropped, but the handle is still
			// removed below.
			if (warpper != null) {
				warpper.onApiCallback(response, data, destroy);
			}
			// Runs after the caller's callback, so the handle stays tracked while that callback
			// executes. Removal passes isCancel false because the request has already answered.
			clearcancel();
		}

		@Override
		public void onApiCallback(HttpResponse response, T data) {
			// The two-argument form is forwarded as the three-argument call with destroy set to
			// false.
			if (warpper != null) {
				warpper.onApiCallback(response, data, false);
			}
			clearcancel();
		}

		/**
		 * Searches the untagged list when the copied tag is null, otherwise that tag's list. If
		 * cancelAll or a later request under the same tag already dropped the handle, nothing
		 * matches and nothing happens.
		 */
		public void clearcancel() {
			clearCancel(attachTag, cancel, false);

		}
	}

	/**
	 * When true, starting a request under a tag first cancels every request still tracked under
	 * that same tag, so only the newest request per tag stays live. Defaults to true.
	 */
	boolean cancelTag = true;
	/**
	 * When true, attachTag applies to a single request and is reset to null right after that
	 * request is registered. When false, the tag sticks for every later call. Defaults to true.
	 */
	boolean once = true;
	/**
	 * Tag for the next request or requests; null sends handles to the untagged cancels list.
	 */
	String attachTag;
	/**
	 * Class simple name followed by one space, for example "ApiHelper ".
	 */
	private String lotPath = ApiHelper.class.getSimpleName() + " ";
	/**
	 * Handles of requests started while attachTag was null.
	 */
	ArrayList<HttpCancel> cancels = new ArrayList<HttpCancel>();
	/**
	 * Handles of tagged requests, one list per tag string.
	 */
	TreeMap<String, ArrayList<HttpCancel>> cancelMap = new TreeMap<String, ArrayList<HttpCancel>>();

	/**
	 * Walks the untagged list and then every tagged list. When isCancel is true, it cancels each
	 * handle not yet cancelled. It then empties all lists and removes every tag from the map. With
	 * isCancel false, it only forgets the handles, and the requests keep running.
	 */
	private void clearAllcancel(boolean isCancel) {
		for (HttpCancel c : cancels) {
			if (isCancel && !c.isCanceled()) {
				c.cancel();
			}
		}
		cancels.clear();
		// The loop variable shadows the cancels field; here it is each tag's own list.
		for (ArrayList<HttpCancel> cancels : cancelMap.values()) {
			for (HttpCancel c : cancels) {
				if (isCancel && !c.isCanceled()) {
					c.cancel();
				}
			}
			cancels.clear();
		}
		cancelMap.clear();
	}

	/**
	 * Removes one handle, compared by identity. It searches the untagged list first and then each
	 * tagged list in the map's key order, and removes only the first match. That match is
	 * cancelled first when isCancel is true and it is still live. A handle found nowhere is
	 * ignored.
	 */
	private void clearCancel(HttpCancel cancel, boolean isCancel) {
		int len = cancels.size();
		for (int i = 0; i < len; i++) {
			HttpCancel c = cancels.get(i);
			if (cancel == c) {
				if (isCancel && !c.isCanceled()) {
					c.cancel();
				}
				cancels.remove(i);
				// Returning right after remove matters because len was read before the list
				// shrank; continuing would index past the end.
				return;
			}
		}
		for (ArrayList<HttpCancel> cancels : cancelMap.values()) {
			len = cancels.size();
			for (int i = 0; i < len; i++) {
				HttpCancel c = cancels.get(i);
				if (cancel == c) {
					if (isCancel && !c.isCanceled()) {
						c.cancel();
					}
					cancels.remove(i);
					return;
				}
			}
		}
	}

	/**
	 * Clears one whole group: the untagged list when attachTag is null, otherwise that tag's list.
	 * An unknown tag yields null and nothing happens. A known tag keeps its now empty list in the
	 * map.
	 */
	private void clearCancel(String attachTag, boolean isCancel) {
		ArrayList<HttpCancel> cancels = attachTag == null ? this.cancels : cancelMap.get(attachTag);
		if (cancels != null) {
			for (HttpCancel c : cancels) {
				if (isCancel && !c.isCanceled()) {
					c.cancel();
				}
			}
			cancels.clear();
		}
	}

	/**
	 * Same lookup as the group version, but removes a single handle by identity and stops at the
	 * first match. The wrapper calls this with isCancel false once its response has arrived. A tag
	 * with no list leaves everything unchanged.
	 */
	private void clearCancel(String attachTag, HttpCancel cancel, boolean isCancel) {
		ArrayList<HttpCancel> cancels = attachTag == null ? this.cancels : cancelMap.get(attachTag);
		if (cancels != null) {
			int len = cancels.size();
			for (int i = 0; i < len; i++) {
				HttpCancel c = cancels.get(i);
				if (cancel == c) {
					if (isCancel && !c.isCanceled()) {
						c.cancel();
					}
					cancels.remove(i);
					return;
				}
			}
			return;
		}
	}

	/**
	 * Cancels every request this helper still tracks, tagged or not, and forgets them. Requests
	 * that already answered were removed by their wrappers, so they are not touched again.
	 */
	public void cancelAll() {
		clearAllcancel(true);
	}

	/**
	 * Registers a freshly started request. The handle is always stored on the wrapper, but it is
	 * only tracked when non-null and not already cancelled. Example: after attachTag("map") with
	 * cancelTag and once left true, request A goes into cancelMap["map"] and attachTag becomes
	 * null. A later attachTag("map") followed by request B cancels A if it is still live, empties
	 * that list and adds B.
	 */
	private <T> void attachCancel(HttpCancel cancel, ApicancelCallbackWarpper<T> callback) {
		callback.cancel = cancel;
		if (attachTag == null) {
			if (cancel != null && !cancel.isCanceled()) {
				cancels.add(cancel);
			}
		} else {
			// Earlier requests under this tag are cancelled even if the new handle turns out to be
			// null or already cancelled.
			if (cancelTag) {
				ArrayList<HttpCancel> cancels = cancelMap.get(attachTag);
				if (cancels != null) {
					for (HttpCancel c : cancels) {
						if (!c.isCanceled()) {
							c.cancel();
						}
					}
					cancels.clear();
				}
			}
			if (cancel != null && !cancel.isCanceled()) {
				ArrayList<HttpCancel> cancels = cancelMap.get(attachTag);
				// A tag's list is created on the first request tracked under it.
				if (cancels == null) {
					cancels = new ArrayList<HttpCancel>();
					cancelMap.put(attachTag, cancels);
				}
				cancels.add(cancel);
			}
			// The reset happens whenever a tag was set, whether or not the handle was tracked. The
			// wrapper already copied the tag, so its later cleanup still searches the right list.
			if (once) {
				attachTag = null;
			}
		}
	}

	/**
	 * Must run before attachCancel for the same request, because it copies attachTag while the tag
	 * is still set. attachCancel may reset the tag when once is true.
	 */
	public <T> ApicancelCallbackWarpper<T> makeCancelCallbackWarpper(ApiCallback<T> callback) {
		return new ApicancelCallbackWarpper<T>(callback, attachTag);
	}

	/**
	 * Shared path for every POST endpoint: wrap the callback, start the request through Http.post
	 * with this helper's context, then register the returned handle. The message string and UI
	 * delegate are handed to Http unchanged.
	 */
	private <T> void post(String url, HttpRequestParams params, HttpUIDelegate delegate, String message, boolean isNeedHmac, Class<T> clazz,
			ApiCallback<T> callback) {
		ApicancelCallbackWarpper<T> callbackWarpper = makeCancelCallbackWarpper(callback);
		attachCancel(Http.post(context, url, params, delegate, message, isNeedHmac, clazz, callbackWarpper), callbackWarpper);
	}

	/**
	 * GET counterpart of post, with the same wrap-then-register order.
	 */
	private <T> void get(String url, HttpRequestParams params, HttpUIDelegate delegate, String message, boolean isNeedHmac, Class<T> clazz,
			ApiCallback<T> callback) {
		ApicancelCallbackWarpper<T> callbackWarpper = makeCancelCallbackWarpper(callback);
		attachCancel(Http.get(context, url, params, delegate, message, isNeedHmac, clazz, callbackWarpper), callbackWarpper);
	}

	/**
	 * Same wrap-then-register pattern for Http.cacheApi. The POST or GET flag, endpoint suffix,
	 * cacheable and checkHmac flags, key prefix and cache time are all passed through unchanged.
	 */
	private <T> void cacheApi(boolean post, String api_suffix, HttpRequestParams params, HttpUIDelegate delegate, String message, boolean isNeedHmac,
			boolean cacheable, boolean checkHmac, String keyPrefix, Class<T> clazz, long cacheTime, ApiCallback<T> callback) {
		ApicancelCallbackWarpper<T> callbackWarpper = makeCancelCallbackWarpper(callback);
		attachCancel(Http.cacheApi(context, post, api_suffix, params, delegate, message, isNeedHmac, cacheable, checkHmac, keyPrefix, clazz, cacheTime,
				callbackWarpper), callbackWarpper);
	}

	/**
	 * Chainable setter that affects the next request started through this helper, and with once
	 * true only that one; for example, helper.attachTag("nearby").getNearby(...).
	 */
	public ApiHelper attachTag(String tag) {
		attachTag = tag;
		return this;
	}

	/**
	 * Chainable setter. Passing false lets several requests share a tag without cancelling each
	 * other when each one starts.
	 */
	public ApiHelper cancelTag(boolean multi) {
		cancelTag = multi;
		return this;
	}

	/**
	 * Chainable setter. Passing false keeps attachTag in force for all later requests until
	 * attachTag is called again.
	 */
	public ApiHelper once(boolean once) {
		this.once = once;
		return this;
	}

	/**
	 * 请求短信验证码
	 *
	 */
	public void sendCode(String p1_Phone,String p2_Time,String p3_Random, HttpUIDelegate uiDelegate, String dialog, ApiCallback<BaseDTOModel> callback) {
		// This call passes false for isNeedHmac, as do Login and getAliPay; every other endpoint
		// in this class passes true.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_Phone",p1_Phone);
		params.put("p2_Time",p2_Time);
		params.put("p3_Random",p3_Random);
		post("/home/login/sendCode.html", params, uiDelegate, dialog, false, BaseDTOModel.class, callback);
	}
	/**
	 * 登录
	 *
	 */
	public void Login(String p1_Phone, String  p2_VerificationCode, String  p3_AppVersion,String p4_DeviceName,int p5_Source,String p6_SDKVersion, HttpUIDelegate uiDelegate, String dialog, ApiCallback<LoginModel> callback) {
		// p5_Source is passed as an int, while the other login fields are strings. Like sendCode,
		// the request is sent with isNeedHmac false.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_Phone",p1_Phone);
		params.put("p2_VerificationCode",p2_VerificationCode);
		params.put("p3_AppVersion",p3_AppVersion);
		params.put("p4_DeviceName",p4_DeviceName);
		params.put("p5_Source",p5_Source);
		params.put("p6_SDKVersion", p6_SDKVersion);
		post("/home/login/login.html", params, uiDelegate, dialog, false, LoginModel.class, callback);
	}
	/**
	 * 注销
	 *
	 */
	public void LogOut(String  p1_UserId,HttpUIDelegate uiDelegate, String  dialog, ApiCallback<BaseDTOModel> callback) {
		// Sends only the user id, and the reply is parsed as a BaseDTOModel.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		post("/home/login/logout.html", params, uiDelegate, dialog, true, BaseDTOModel.class, callback);
	}
	/**
	 *  缴纳押金
     */
	public void payAlipay(String  p1_UserId,String p2_Status,HttpUIDelegate uiDelegate, String  dialog, ApiCallback<AlipayModel> callback){
		// p2_Status is forwarded exactly as given, and the reply is parsed into AlipayModel.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_Status",p2_Status);
		post("/home/login/foregift.html", params, uiDelegate, dialog, true, AlipayModel.class, callback);

	}

	/**
	 * 身份验证
	 *
	 */
	public void getIdVerify(String p1_UserId,String p2_RealName,String p3_IdCard,HttpUIDelegate uiDelegate, String  dialog, ApiCallback<AlipayModel> callback){
		// The reply to the identity check is parsed into AlipayModel, the same model used by
		// payAlipay and getAliPay.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_RealName",p2_RealName);
		params.put("p3_IdCard",p3_IdCard);
		post("/home/login/checkID.html", params, uiDelegate, dialog, true, AlipayModel.class, callback);
	}

	/**
	 * 获取用户信息
	 *
     */
	public void getUserInfo(String p1_UserId,HttpUIDelegate uiDelegate, String  dialog, ApiCallback<UserInfoModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		post("/home/User/getUserInfo.html", params, uiDelegate, dialog, true, UserInfoModel.class, callback);
	}
	/**
	 * 我的行程
	 *
     */
	public void getMyRoute(String p1_UserId,int p2_PageIndex,HttpUIDelegate uiDelegate, String  dialog, ApiCallback<MyRouteModel> callback){
		// p2_PageIndex is an int page number supplied by the caller and passed through without any
		// check.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_PageIndex",p2_PageIndex);
		post("/home/User/getStroke.html", params, uiDelegate, dialog, true, MyRouteModel.class, callback);
	}
	/**
	 * 行程详情
	 *
	 */
	public void getRouteDetail(String p1_UserId,String p2_RouteId,HttpUIDelegate uiDelegate, String  dialog, ApiCallback<RouteDetailModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_RouteId",p2_RouteId);
		post("/home/User/strokeInfo.html", params, uiDelegate, dialog, true, RouteDetailModel.class, callback);
	}

	/**
	 * 支付宝支付
	 */
	public void getAliPay(String p1_UserId,HttpUIDelegate uiDelegate, String  dialog, ApiCallback<AlipayModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		// Posted with isNeedHmac false, unlike the deposit call payAlipay, which passes true.
		post("/home/Alipay/test.html", params, uiDelegate, dialog, false, AlipayModel.class, callback);
	}

	/**
	 *  开锁
    */
	public void unlocking(String p1_UserId, String p2_Url,HttpUIDelegate uiDelegate, String  dialog, ApiCallback<LockModel> callback){
		// p2_Url is sent as given; this method does not parse or validate it.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_Url",p2_Url);
		post("/home/Lock/openLock.html", params, uiDelegate, dialog, true, LockModel.class, callback);
	}

	/**
	 * 检查单车是否启用
	 *
	 */
	public void checkLock(String p1_UserId,String p2_Denumber,HttpUIDelegate uiDelegate, String  dialog, ApiCallback<LockStatusModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_Denumber",p2_Denumber);

		post("/home/Lock/checkLock.html", params, uiDelegate, dialog, true, LockStatusModel.class, callback);
	}

	/**
	 * 押金退款
	 */
	public void refund(String p1_UserId,HttpUIDelegate uiDelegate, String  dialog, ApiCallback<BaseDTOModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		post("/home/User/refund.html", params, uiDelegate, dialog, true, BaseDTOModel.class, callback);
	}
	/**
	 * 骑行中
	 */
	public void getRiding(String p1_UserId,HttpUIDelegate uiDelegate, String  dialog, ApiCallback<RidingModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);

		post("/home/Lock/ridingInfo.html", params, uiDelegate, dialog, true, RidingModel.class, callback);
	}

	/**
	 *  发送骑行位置
	 * */
	public void sendRidingLocation(String p1_UserId,String p2_BikeNo,double p3_Lng,double p4_Lat,HttpUIDelegate uiDelegate, String  dialog, ApiCallback<BaseDTOModel> callback){
		// Coordinates are doubles here, with longitude put before latitude. getNearby takes them
		// in the opposite order, so check the argument order when calling either method.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_BikeNo",p2_BikeNo);
		params.put("p3_Lng",p3_Lng);
		params.put("p4_Lat",p4_Lat);
		post("/home/Lock/geoLocation.html", params, uiDelegate, dialog, true, BaseDTOModel.class, callback);
	}

	/**
	 * 查看附近单车
	 */
	public void getNearby(String p1_UserId,double p2_Latitude,double p3_Longitude, HttpUIDelegate uiDelegate, String dialog, ApiCallback<NearbyBikeModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_Latitude",p2_Latitude);
		params.put("p3_Longitude",p3_Longitude);
		post("/home/Lock/nearbyBike.html", params, uiDelegate, dialog, true, NearbyBikeModel.class,  callback);
	}

	/**
	 * 修改用户头像
	 */
	public void updateImg(String p1_UserId,String p2_UploadFile, HttpUIDelegate uiDelegate, String  dialog, ApiCallback<UserImgModel> callback){
		// p2_UploadFile is sent as a plain string parameter, not as a file object.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_UploadFile",p2_UploadFile);
		post("/home/User/updateUserImg.html", params, uiDelegate, dialog, true, UserImgModel.class, callback);
	}

	/**
	 * 结算
      */
	public void rideFinish(String  p1_UserId,HttpUIDelegate uiDelegate, String  dialog, ApiCallback<RideFinishModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);

		post("/home/Lock/feeSettlement.html", params, uiDelegate, dialog, true, RideFinishModel.class, callback);
	}
	/**
	 * 创建订单
	 */
	public void createOrder(String  p1_UserId,String p2_Money,int p3_MoneyType,String p4_MoneyWay,String  p5_AdoptId,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<CreateOrderModel> callback){
		// p2_Money is a String, while p3_MoneyType is an int. All five keys are put regardless of
		// value, because no field is checked before posting.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_Money",p2_Money);
		params.put("p3_MoneyType",p3_MoneyType);
		params.put("p4_MoneyWay",p4_MoneyWay);
		params.put("p5_AdoptId",p5_AdoptId);
		post("/home/Order/addOrder.html", params, uiDelegate, dialog, true, CreateOrderModel.class, callback);
	}
	/**
	 * 领取优惠券
	 *
     */
	public void getGift(String  p1_UserId,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<BaseDTOModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		post("/home/Lock/getGift.html", params, uiDelegate, dialog, true, BaseDTOModel.class, callback);
	}
	/**
	 * 查询订单
	 */
	public void checkOrder(String  p1_UserId,String p2_OrderNo,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<OrderInfoModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_OrderNo",p2_OrderNo);
		post("/home/Order/checkOrder.html", params, uiDelegate, dialog, true, OrderInfoModel.class, callback);
	}
	/**
	 * 修改昵称
	 */
	public void changeNickname(String  p1_UserId,String p2_Nickname,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<BaseDTOModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_Nickname",p2_Nickname);
		post("/home/User/updateNickname.html", params, uiDelegate, dialog, true, BaseDTOModel.class, callback);
	}
	/**
	 * 获取当前用户状态
	 */
	public void getUserStatus(String  p1_UserId,HttpUIDelegate uiDelegate,String dialog, ApiCallback<UserStatusModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		post("/home/User/getUserStatus.html", params, uiDelegate, dialog, true, UserStatusModel.class, callback);
	}

	/**
	 * 撤销押金退款
	 */
	public void cancelRefund(String  p1_UserId,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<BaseDTOModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		post("/home/User/cancelRefund.html", params, uiDelegate, dialog, true, BaseDTOModel.class, callback);
	}
	/**
	 * 钱包明细
	 */
	public void walletDetail(String  p1_UserId,int p2_PageIndex,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<WalletDetailModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_PageIndex",p2_PageIndex);
		post("/home/User/walletDetails.html", params, uiDelegate, dialog, true, WalletDetailModel.class, callback);
	}
	/**
	 * 获取故障类型
	 */
	public void getFaultList(String p1_UserId,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<FaultModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		post("/home/User/getFaultRepairCate.html", params, uiDelegate, dialog, true, FaultModel.class, callback);
	}

	/**
	 * 修改报障图片
	 */
	public void updateRepairImg(String  p1_UserId,String  p2_UploadFile,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<UserImgModel> callback){
		// Same parameter shape as updateImg but sent to a different endpoint; both parse the reply
		// into UserImgModel.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_UploadFile",p2_UploadFile);
		post("/home/User/updateRepairImg.html", params, uiDelegate, dialog, true, UserImgModel.class, callback);
	}

	/**
	 * 报障
	 */
	public void faultRepair(String p1_UserId,String p2_Basenum,String p3_Repair,String p4_ImgUrl,String p5_Notes,String p6_Type,String p7_Lat,String p8_Lng,String p9_UseType,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<BaseDTOModel> callback){
		// Takes nine string fields, including latitude and longitude as strings rather than the
		// doubles used by getNearby. Each field is put without any check.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_Basenum",p2_Basenum);
		params.put("p3_Repair",p3_Repair);
		params.put("p4_ImgUrl",p4_ImgUrl);
		params.put("p5_Notes",p5_Notes);
		params.put("p6_Type",p6_Type);
		params.put("p7_Lat",p7_Lat);
		params.put("p8_Lng",p8_Lng);
		params.put("p9_UseType",p9_UseType);
		post("/home/User/faultRepair.html", params, uiDelegate, dialog, true, BaseDTOModel.class, callback);
	}

	/**
	 * 获取认养价格
	 */
	public void getAdoptionPrice(String p1_UserId,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<AdoptPriceModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		post("/home/Adopt/getAdoptionPrice.html", params, uiDelegate, dialog, true, AdoptPriceModel.class, callback);
	}
	/**
	 * 获取认养单车列表
	 */
	public void getAdoptList(String p1_UserId,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<AdoptListModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		post("/home/Adopt/adoptBikeList.html", params, uiDelegate, dialog, true, AdoptListModel.class, callback);
	}
	/**
	 * 认养单车
	 */
	public void adoptBike(String p1_UserId,String p2_CateId,String p3_BikeNo,String p4_Count,String p5_CityId,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<AdoptBikeModel> callback){
		// p4_Count is a String rather than a number and is sent unchanged.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_CateId", p2_CateId);
		params.put("p3_BikeNo", p3_BikeNo);
		params.put("p4_Count", p4_Count);
		params.put("p5_CityId", p5_CityId);
		post("/home/Adopt/adoptBike.html", params, uiDelegate, dialog, true, AdoptBikeModel.class, callback);
	}

	/**
	 * 预约单车
	 */
	public void reserveBike(String p1_UserId,String p2_BikeNo,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<ReserveModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_BikeNo",p2_BikeNo);
		post("/home/Reservebike/reserveBike.html", params, uiDelegate, dialog, true, ReserveModel.class, callback);
	}
	/**
	 * 检查预约单车
	 */
	public void checkReserve(String p1_UserId,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<CheckReserveModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		post("/home/Reservebike/getReserveInfo.html", params, uiDelegate, dialog, true, CheckReserveModel.class, callback);
	}
	/**
	 * 取消预约
	 */
	public void cancelBook(String p1_UserId,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<BaseDTOModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		post("/home/Reservebike/cancelReserve.html", params, uiDelegate, dialog, true, BaseDTOModel.class, callback);
	}
	/**
	 * 获取消息通知
	 */
	public void getMsg(String p1_UserId,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<MsgListModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		post("/home/News/getNewsList.html", params, uiDelegate, dialog, true, MsgListModel.class, callback);
	}

	/**
	 * 获取上次骑行结束的信息
	 */
	public void getLastRide(String p1_UserId,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<LastRideModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		post("/home/User/getLastStroke.html", params, uiDelegate, dialog, true, LastRideModel.class, callback);
	}
	/**
	 *查询银行信息
	 */
	public void queryBank(String p1_UserId,String p2_CardNo,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<QueryBankModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_CardNo",p2_CardNo);
		post("/home/Profit/getBankType.html", params, uiDelegate, dialog, true, QueryBankModel.class, callback);
	}
	/**
	 *绑定银行卡
	 */
	public void bindBankCard(String p1_UserId,String p2_Phone,String p3_Name,String p4_CardNo,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<BaseDTOModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_Phone",p2_Phone);
		params.put("p3_Name",p3_Name);
		params.put("p4_CardNo",p4_CardNo);
		post("/home/Profit/addUserBankCard.html", params, uiDelegate, dialog, true, BaseDTOModel.class, callback);
	}
	/**
	 *	获取用户已绑定的银行卡列表
	 */
	public void getBankCardList(String p1_UserId,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<BankListModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		post("/home/Profit/getUserBankList.html", params, uiDelegate, dialog, true, BankListModel.class, callback);
	}
	/**
	 *	获取提现信息
	 */
	public void getWithdrawals(String p1_UserId,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<WithdrawalsModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		post("/home/Profit/getWithdrawals.html", params, uiDelegate, dialog, true, WithdrawalsModel.class, callback);
	}
	/**
	 *取消申请提现
	 */
	public void cancelWithdrawals(String p1_UserId,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<BaseDTOModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		post("/home/Profit/cancelWithdrawals.html", params, uiDelegate, dialog, true, BaseDTOModel.class, callback);
	}
	/**
	 *申请提现
	 */
	public void withdrawals(String p1_UserId,String p2_CardId,String p3_Money,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<BaseDTOModel> callback){
		// p2_CardId and p3_Money are strings, and no check on the amount happens here.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_CardId", p2_CardId);
		params.put("p3_Money", p3_Money);
		post("/home/Profit/withdrawals.html", params, uiDelegate, dialog, true, BaseDTOModel.class, callback);
	}
	/**
	 *	发红包
	 */
	public void sendGift(String p1_UserId,String p2_BikeNo,String p3_Money,String p4_Destination,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<BaseDTOModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_BikeNo", p2_BikeNo);
		params.put("p3_Money", p3_Money);
		params.put("p4_Destination", p4_Destination);
		post("/home/Profit/sendGift.html", params, uiDelegate, dialog, true, BaseDTOModel.class, callback);
	}
	/**
	 *	充值
	 */
	public void recharge(String p1_UserId,String p2_Money,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<BaseDTOModel> callback){
		// p2_Money is a string passed through unchanged.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_Money", p2_Money);
		post("/home/Profit/prepaidBalance.html", params, uiDelegate, dialog, true, BaseDTOModel.class, callback);
	}
	/**
	 *	我的收益
	 */
	public void myearnings(String p1_UserId,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<MyEarningsModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		post("/home/Profit/myProfit.html", params, uiDelegate, dialog, true, MyEarningsModel.class, callback);
	}
	/**
	 *	我的积分
	 */
	public void myCredit(String p1_UserId,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<MyCreditModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		post("/home/User/myPoints.html", params, uiDelegate, dialog, true, MyCreditModel.class, callback);
	}
	/**
	 *	我的积分历史
	 */
	public void myCreditHistory(String p1_UserId,String p2_Type,int p3_PageIndex,HttpUIDelegate uiDelegate,String dialog, ApiCallback<CreditHistoryModel> callback){
		// p2_Type is a string and p3_PageIndex an int page number; both are passed through as
		// given.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_Type",p2_Type);
		params.put("p3_PageIndex",p3_PageIndex);
		post("/home/User/pointsLog.html", params, uiDelegate, dialog, true, CreditHistoryModel.class, callback);
	}
	/**
	 *	修改手机号
	 */
	public void changePhone(String p1_UserId,String  p2_Mobile,String p3_IDCard,String p4_Code,HttpUIDelegate uiDelegate,String  dialog, ApiCallback<BaseDTOModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_Mobile",p2_Mobile);
		params.put("p3_IDCard",p3_IDCard);
		params.put("p4_Code",p4_Code);
		post("/home/User/updateMobile.html", params, uiDelegate, dialog, true, BaseDTOModel.class, callback);
	}

	/**
	 *	我的优惠券
	 */
	public void myCoupon(String p1_UserId,int p2_PageIndex,HttpUIDelegate uiDelegate,String dialog, ApiCallback<MyCouponModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_PageIndex", p2_PageIndex);
		post("/home/User/couponList.html", params, uiDelegate, dialog, true, MyCouponModel.class, callback);
	}
	/**
	 * 我的邀请码
	 */
	public void myInvitation(String p1_UserId,HttpUIDelegate uiDelegate,String dialog, ApiCallback<MyInvitationModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		post("/home/User/getMyCouponCode.html", params, uiDelegate, dialog, true, MyInvitationModel.class, callback);
	}
	/**
	 * 兑换优惠券
	 */
	public void exchangeCoupon(String p1_UserId,String  p2_Invitation,HttpUIDelegate uiDelegate,String dialog, ApiCallback<BaseDTOModel> callback){
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_Invitation", p2_Invitation);
		post("/home/User/exchangeCoupon.html", params, uiDelegate, dialog, true, BaseDTOModel.class, callback);
	}
	/**
	 * 收益明细
	 */
	public void earningsDetail(String p1_UserId,String  p2_QueryTime,String  p3_Type,int p4_PageIndex,HttpUIDelegate uiDelegate,String dialog, ApiCallback<EarningsDetailModel> callback){
		// p2_QueryTime and p3_Type are strings passed through as given, and p4_PageIndex is the
		// int page number.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_QueryTime", p2_QueryTime);
		params.put("p3_Type", p3_Type);
		params.put("p4_PageIndex", p4_PageIndex);
		post("/home/Profit/profitList.html", params, uiDelegate, dialog, true, EarningsDetailModel.class, callback);
	}

	/**
	 *	获取广告图片
	 */
	public void getPics(HttpUIDelegate uiDelegate,ApiCallback<GetPicModel> callback){
		// Without a UI delegate, no request is started and the callback is never invoked.
		// Otherwise a GET with no parameters is sent through the shared get helper.
		if(uiDelegate != null) {
			HttpRequestParams params = new HttpRequestParams();
			get("/home/Login/advImg.html", params, uiDelegate, "", true, GetPicModel.class, callback);		}
		}
	/**
	 *	让服务器判断是否有开锁权限
	 */
	public void getBlueToothPermision(String  p1_UserId,String p2_Url,HttpUIDelegate uiDelegate, String  dialog, ApiCallback<BaseDTOModel> callback){
		// Sends the same p1_UserId and p2_Url pair as unlocking, but to the checkOpenAuth
		// endpoint, and parses only a BaseDTOModel.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_Url",p2_Url);
		post("/home/Lock/checkOpenAuth.html", params, uiDelegate, dialog, true, BaseDTOModel.class, callback);
	}
	/**蓝牙,获取单车MAC地址
	 *
	 */
	public void getMac(String  p1_UserId, String  p2_BikeNo, HttpUIDelegate httpUIDelegate, String dialog, ApiCallback<MacModel> apiCallback) {
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_BikeNo",p2_BikeNo);
		post("/home/Lock/getBicycleInfo.html", params, httpUIDelegate, dialog, true, MacModel.class, apiCallback);
	}
	/**蓝牙,生成订单号
	 */
	public void createBluetoothOrder(String  p1_UserId, String  p2_BikeNo, HttpUIDelegate httpUIDelegate, String dialog, ApiCallback<BOderModel> apiCallback) {
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_BikeNo",p2_BikeNo);
		post("/home/Lock/addLog.html", params, httpUIDelegate, dialog, true, BOderModel.class, apiCallback);
	}
	/**蓝牙,开锁后更新订单
	 */
	public void updateBluetoothOrder(String  p1_UserId, String  p2_LogId, String  p3_BikeNum,HttpUIDelegate httpUIDelegate, String dialog, ApiCallback<BaseDTOModel> apiCallback) {
		// Uses the same three keys as finishOrder; the endpoints differ.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p1_UserId",p1_UserId);
		params.put("p2_LogId",p2_LogId);
		params.put("p3_BikeNum",p3_BikeNum);
		post("/home/Lock/upLogByOpen.html", params, httpUIDelegate, dialog, true, BaseDTOModel.class, apiCallback);
	}
	/**蓝牙,关锁后更新订单
	 */
	public void finishOrder(String  p1_UserId, String  p2_LogId, String  p3_BikeNum,HttpUIDelegate httpUIDelegate, String dialog, ApiCallback<BaseDTOModel> apiCallback) {
		// Puts the same keys as updateBluetoothOrder, in a different insertion order, before
		// posting to the close endpoint.
		HttpRequestParams params = new HttpRequestParams();
		params.put("p2_LogId",p2_LogId);
		params.put("p3_BikeNum",p3_BikeNum);
		params.put("p1_UserId",p1_UserId);
		post("/home/Lock/upLogByClose.html", params, httpUIDelegate, dialog, true, BaseDTOModel.class, apiCallback);
	}
	/** 充值金额
	 */
	public void getRechargeAmounts(HttpUIDelegate uiDelegate,ApiCallback<RechargeModel> callback){
		// Like getPics, a null delegate means no request is sent and the callback is never called.
		if(uiDelegate != null) {
			HttpRequestParams params = new HttpRequestParams();
			get("/home/User/getReList.html", params, uiDelegate, "", true, RechargeModel.class, callback);
		}
	}
	/** 获取价格和基础时长
	 */
	public void getPriceAndBaseTime(String p1_UserId,String p2_BikeNo,HttpUIDelegate uiDelegate,ApiCallback<PriceModel> callback){
		// If the user id, bike number, delegate or callback is null, the request is skipped
		// entirely and nothing is notified. For example, a null callback here means no network
		// call at all, whereas other endpoints still send the request and let the wrapper drop the
		// result.
		if(p1_UserId!=null&&p2_BikeNo!=null&&uiDelegate != null&&callback!=null) {
			HttpRequestParams params = new HttpRequestParams();
			params.put("p1_UserId",p1_UserId);
			params.put("p2_BikeNo",p2_BikeNo);
			post("/home/User/getBicyclePrice.html", params, uiDelegate, "", true, PriceModel.class, callback);
		}
	}

}
