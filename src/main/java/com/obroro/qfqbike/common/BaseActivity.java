/*
 * Base activity that most screens extend. It sets up the title bar, back button and the cached
 * login state each time content is set, and shows toasts, prompt dialogs and API error messages.
 * Login state (token and userId) is loaded from ACache in init, then kept current by event-bus
 * subscribers registered through EventUtil in onCreate. Network work goes through an ApiHelper
 * made in onCreate. onDestroy cancels that work, flags every handler made by makeHandler and drops
 * pending delayed runnables.
 */
package com.obroro.qfqbike.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.obroro.qfqbike.Config;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.controller.login.LoginActivity_;
import com.obroro.qfqbike.http.ApiHelper;
import com.obroro.qfqbike.http.DefaultHttpUIDelegate;
import com.obroro.qfqbike.http.HttpUIDelegate;
import com.obroro.qfqbike.http.UnlockHttpDelegate;
import com.obroro.qfqbike.model.BaseDTOModel;
import com.obroro.qfqbike.model.LoginModel;
import com.obroro.qfqbike.pref.ACache;
import com.obroro.qfqbike.util.EventUtil;
import com.obroro.qfqbike.util.Refer;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends Activity {

    /**
     * One Toast is reused, so a new message replaces the visible text instead of queueing another
     * toast; the holder is also handed to the HTTP delegates.
     */
    protected final Refer<Toast> toast = new Refer<>();
    protected HttpUIDelegate httpUIDelegate;

    /**
     * Replaced on every getUnlockHttpDelegate call, so only the latest instance is kept here.
     */
    private UnlockHttpDelegate unlockHttpDelegate = null;
    public ApiHelper apiHelper;
    /**
     * Created lazily by makeHandler; a handler made with BaseHandler.NULL, if any, sits at index
     * 0.
     */
    protected ArrayList<BaseHandler> mHandlers;


    /**
     * Both empty or null means logged out; checkLogin needs both to be non-empty.
     */
    protected String token;
    protected String userId;
    protected ACache aCache;

    protected TextView tv_title;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        init();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        init();
    }

    /**
     * Runs after every setContentView, so views are looked up only once a layout exists; a layout
     * without tv_title or iv_back just skips that part.
     */
    private void init() {
        tv_title = findViewById_(R.id.tv_title);
        if (tv_title != null) {
            tv_title.setText(getBarTitle());
        }

        View iv_back = findViewById(R.id.iv_back);
        if (iv_back != null) {
            // back() is dispatched virtually, so subclasses that override it change what this
            // button does.
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    back();
                }
            });
        }


        aCache = ACache.get(this);
        aCache.setContext(this);
        token = aCache.getMain("access_token");
        // With a cached token but no user id the state is also cleared; showLogin(null) keeps the
        // values just read, because it only copies from a non-null model.
        if(TextUtils.isEmpty(token)) {
            userId = null;
            showLogOut();
        }else {
            userId = aCache.getMain("user_id");
            if(TextUtils.isEmpty(userId)) {
                showLogOut();
            }else
                showLogin(null);
        }
        // The handler exists only after setContentView, so checkLogin(true) needs content to be
        // set first.
        defineHandler();
    }
    protected void back(){
        finish();
    }

    private Handler handler;
    private void defineHandler(){
        handler = new Handler();
    }
    protected boolean checkLogin() {
        return checkLogin(false);
    }
    /**
     * Returns the current state at once; when logged out and goToLogin is true, the login screen
     * opens 2000 ms later, unless onDestroy has cleared the pending runnable by then.
     */
    protected boolean checkLogin(boolean goToLogin){
        boolean check = (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId));
        if(!check) {
            if (goToLogin){
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(BaseActivity.this, LoginActivity_.class));
                    }
                }, 2000);
            }
        }
        return check;
    }
    /**
     * Subclasses can override this to show a bar title that differs from the activity title.
     */
    protected CharSequence getBarTitle() {
        return getTitle();
    }
    protected void resetWindowsBackground(){
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // The incoming title is ignored and getBarTitle() is passed on, so an overridden bar title
        // stays even when setTitle is called.
        super.onTitleChanged(getBarTitle(), color);
        if (tv_title != null) {
            tv_title.setText(getBarTitle());
        }
    }

    @Nullable
    public <T extends View> T findViewById_(@IdRes int id) {
        return super.findViewById(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void toast(@StringRes int res) {
        toast(getString(res));
    }

    public void toast(String msg) {
        if (toast.obj == null) {
            toast.obj = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            toast.obj.show();
        } else {
            toast.obj.setText(msg);
            toast.obj.show();
        }
    }

    public void dialogMsg(@StringRes int res) {
        dialogMsg(getString(res));
    }

    public void dialogMsg(String msg) {
        new PromptDialog(this).setMessage(msg).show();
    }

    /**
     * Message precedence: server codeMsg, then the Config.raCodeMsg lookup by code; a null result
     * uses error_service. If codeMsg is null and the lookup gives null, no dialog appears.
     */
    public void dialogApi(BaseDTOModel result) {
        String msg = null;
        if (result != null) {
            msg = result.codeMsg;
            if (msg == null) {
                msg = Config.raCodeMsg.get(result.code);
            }
        } else {
            msg = getString(R.string.error_service);
        }

        if (msg != null)
            dialogMsg(msg);
    }

    /**
     * Same message selection as dialogApi, but shown as a toast.
     */
    public void toastApi(BaseDTOModel result) {
        String msg = null;
        if (result != null) {
            msg = result.codeMsg;
            if (msg == null) {
                msg = Config.raCodeMsg.get(result.code);
            }
        } else {
            msg = getString(R.string.error_service);
        }

        if (msg != null)
            toast(msg);
    }

    /**
     * Made once and cached, so every caller shares one delegate tied to this activity and its
     * toast.
     */
    public HttpUIDelegate getHttpUIDelegate() {
        if (httpUIDelegate == null)
            httpUIDelegate = new DefaultHttpUIDelegate(this, toast);
        return httpUIDelegate;
    }


    /**
     * Unlike getHttpUIDelegate, a new delegate is built on each call for the given handler and
     * bike number.
     */
    public UnlockHttpDelegate getUnlockHttpDelegate(Handler handler,String bike_num) {
        unlockHttpDelegate = new UnlockHttpDelegate(this,toast,handler,bike_num);
        return unlockHttpDelegate;
    }
    public void showSoftInput(View v) {
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Without a window token the view is not attached yet, and the keyboard request is
        // skipped; focus is still requested.
        if (imm != null && v.getWindowToken() != null) {
            imm.showSoftInput(v, 0);
        }
    }


    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Any SwipeRefreshLayout inflated by this fully qualified name gets the app colour first,
        // then three fixed ARGB colours.
        if ("android.support.v4.widget.SwipeRefreshLayout".equals(name)) {
            SwipeRefreshLayout swipeRefreshLayout = new SwipeRefreshLayout(context, attrs);
            swipeRefreshLayout.setColorSchemeColors(
                    getResources().getColor(R.color.app_style),
                    0xffffff00,
                    0xff0000ff,
                    0xff00ff00);
            return swipeRefreshLayout;
        }
        return super.onCreateView(name, context, attrs);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the transparent background is set before any content.
        resetWindowsBackground();
        super.onCreate(savedInstanceState);
        createApiHelper();
        EventUtil.register(this);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        EventUtil.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Flagging isDestroy lets code holding these handlers see that the activity is gone; the
        // list is then dropped.
        if (mHandlers != null) {
            for (BaseHandler handler : mHandlers) {
                handler.isDestroy = true;
            }
            mHandlers = null;
        }
        if (apiHelper != null) {
            apiHelper.cancelAll();
        }
        EventUtil.unregister(this);
        if(handler != null){
            // A null token removes every pending runnable, including the delayed login launch from
            // checkLogin.
            handler.removeCallbacksAndMessages(null);
        }
    }

    protected void createApiHelper() {
        apiHelper = new ApiHelper(this);
    }
    /**
     * A NULL callback shares one handler: calls (NULL, cb, NULL) give list [h0, h1] and the third
     * call returns h0. Every other callback gets a new main-looper handler appended.
     */
    public BaseHandler makeHandler(Handler.Callback callback) {
        if (mHandlers == null)
            mHandlers = new ArrayList<>();
        BaseHandler handler;
        if (callback == BaseHandler.NULL) {
            if (mHandlers.isEmpty() || mHandlers.get(0).callback != BaseHandler.NULL) {
                handler = new BaseHandler(Looper.getMainLooper(), callback);
                mHandlers.add(0, handler);
            } else {
                handler = mHandlers.get(0);
            }
        } else {
            handler = new BaseHandler(Looper.getMainLooper(), callback);
            mHandlers.add(handler);
        }
        return handler;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvenString(String event) {
        if(!TextUtils.isEmpty(event)){
            // Any non-empty event starting with the prefix, for example "LOG_OUT_X", clears the
            // login state.
            if(event.startsWith("LOG_OUT")){
                showLogOut();
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEvenLogin(LoginModel.Data data){
        if(data != null)
            showLogin(data);
    }

    /**
     * Subclasses override this to refresh their UI; a null model leaves token and userId
     * unchanged.
     */
    protected void showLogin(LoginModel.Data model){
        if(model != null) {
            token = model.getR2_AccessToken();
            userId = model.getR1_UserId();
        }
    }
    protected void showLogOut() {
        token = null;
        userId = null;
    }
}
