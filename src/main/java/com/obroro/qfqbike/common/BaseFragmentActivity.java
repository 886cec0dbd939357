/*
 * FragmentActivity base with the same title-bar, toast, prompt-dialog, API-message and handler
 * support as BaseActivity, without login state or event subscriptions. The title view is bound
 * after each setContentView and follows later title changes. An ApiHelper made in onCreate and the
 * handlers from makeHandler are released in onDestroy. BaseFragment relies on its host being this
 * type.
 */
package com.obroro.qfqbike.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obroro.qfqbike.Config;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.http.ApiHelper;
import com.obroro.qfqbike.http.DefaultHttpUIDelegate;
import com.obroro.qfqbike.http.HttpUIDelegate;
import com.obroro.qfqbike.model.BaseDTOModel;
import com.obroro.qfqbike.util.Refer;

import java.util.ArrayList;

public class BaseFragmentActivity extends FragmentActivity {

    protected final Refer<Toast> toast = new Refer<>();
    protected TextView tv_title;
    protected HttpUIDelegate httpUIDelegate;
    public ApiHelper apiHelper;
    protected ArrayList<BaseHandler> mHandlers;


    @Override
    public void setContentView(int layoutResID) {
        // tv_title is looked up only after the layout is set; layouts without it leave the field
        // null and title updates are skipped.
        super.setContentView(layoutResID);
        tv_title = findViewById_(R.id.tv_title);
        if (tv_title != null) {
            tv_title.setText(getTitle());
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        tv_title = findViewById_(R.id.tv_title);
        if (tv_title != null) {
            tv_title.setText(getTitle());
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        // Unlike BaseActivity, the given title is shown as is.
        super.onTitleChanged(title, color);
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    public void toast(@StringRes int res) {
        toast(getString(res));
    }

    /**
     * Reuses one Toast, so quick calls replace the shown text instead of stacking toasts.
     */
    public void toast(String msg) {
        if (toast.obj == null) {
            toast.obj = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            toast.obj.show();
        } else {
            toast.obj.setText(msg);
            toast.obj.show();
        }
    }

    /**
     * Message precedence: codeMsg, then Config.raCodeMsg by code, with error_service for a null
     * result; a null lookup shows nothing.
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
     * Same selection as dialogApi, shown as a toast instead of a dialog.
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

    public void dialogMsg(@StringRes int res) {
        dialogMsg(getString(res));
    }

    public void dialogMsg(String msg) {
        new PromptDialog(this).setMessage(msg).show();
    }

    /**
     * Created lazily once; fragments reach it through getAppActivity().
     */
    public HttpUIDelegate getHttpUIDelegate() {
        if (httpUIDelegate == null)
            httpUIDelegate = new DefaultHttpUIDelegate(this, toast);
        return httpUIDelegate;
    }


    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Matched by fully qualified tag name; the layout gets four fixed ARGB colours.
        if ("android.support.v4.widget.SwipeRefreshLayout".equals(name)) {
            SwipeRefreshLayout swipeRefreshLayout = new SwipeRefreshLayout(context, attrs);
            swipeRefreshLayout.setColorSchemeColors(0xffff0000,
                    0xffffff00,
                    0xff0000ff,
                    0xff00ff00);
            return swipeRefreshLayout;
        }
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The transparent background is set before super.onCreate, as in BaseActivity.
        resetWindowsBackground();
        super.onCreate(savedInstanceState);
        createApiHelper();
    }
    protected void resetWindowsBackground(){
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Handlers are flagged destroyed before the list is dropped, then pending API requests are
        // cancelled.
        if (mHandlers != null) {
            for (BaseHandler handler : mHandlers) {
                handler.isDestroy = true;
            }
            mHandlers = null;
        }
        if (apiHelper != null) {
            apiHelper.cancelAll();
        }
    }

    protected void createApiHelper() {
        apiHelper = new ApiHelper(this);
    }
    public BaseHandler makeHandler(Handler.Callback callback) {
        if (mHandlers == null)
            mHandlers = new ArrayList<>();
        BaseHandler handler;
        // The shared NULL handler is bound to the main looper. Other callbacks use the calling
        // thread's looper, falling back to main inside BaseHandler, and each call appends a new
        // handler.
        if (callback == BaseHandler.NULL) {
            if (mHandlers.isEmpty() || mHandlers.get(0).callback != BaseHandler.NULL) {
                handler = new BaseHandler(Looper.getMainLooper(), callback);
                mHandlers.add(0, handler);
            } else {
                handler = mHandlers.get(0);
            }
        } else {
            handler = new BaseHandler(callback);
            mHandlers.add(handler);
        }
        return handler;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Nullable
    public <T extends View> T findViewById_(@IdRes int id) {
        return super.findViewById(id);
    }
}
