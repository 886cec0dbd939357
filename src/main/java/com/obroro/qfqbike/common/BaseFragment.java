/*
 * Base fragment that passes toasts, dialogs and the HTTP UI delegate on to its host activity, and
 * owns an ApiHelper and a set of handlers. The ApiHelper is made in onAttach. onDetach cancels its
 * requests and flags every handler made by makeHandler.
 */
package com.obroro.qfqbike.common;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.obroro.qfqbike.http.ApiHelper;
import com.obroro.qfqbike.http.HttpUIDelegate;
import com.obroro.qfqbike.model.BaseDTOModel;
import com.obroro.qfqbike.util.Refer;

import java.util.ArrayList;

public class BaseFragment extends Fragment {
    protected final Refer<Toast> toast = new Refer<>();
    protected ArrayList<BaseHandler> mHandlers;
    public ApiHelper apiHelper;


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The host must be a BaseFragmentActivity, or the cast throws; the UI helpers below also need
     * the fragment attached, or getActivity() is null.
     */
    public BaseFragmentActivity getAppActivity() {
        return ((BaseFragmentActivity) getActivity());
    }

    public void toast(@StringRes int res) {
        getAppActivity().toast(res);
    }

    public void toast(String msg) {
        getAppActivity().toast(msg);
    }

    public void toastApi(BaseDTOModel result) {
        getAppActivity().toastApi(result);
    }
    public void dialogMsg(@StringRes int res) {
        getAppActivity().dialogMsg(res);
    }

    public void dialogMsg(String msg) {
        getAppActivity().dialogMsg(msg);
    }

    public void dialogApi(BaseDTOModel result) {
        getAppActivity().dialogApi(result);
    }
    public HttpUIDelegate getHttpUIDelegate() {
        return getAppActivity().getHttpUIDelegate();
    }

    /**
     * The ApiHelper is built from the attaching context, so requests exist only between attach and
     * detach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        createApiHelper(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Mirrors the activity teardown: handlers are flagged destroyed and the list is dropped,
        // so a later makeHandler starts a new list.
        if (mHandlers != null) {
            for (BaseHandler handler : mHandlers) {
                handler.isDestroy = true;
            }
            mHandlers = null;
        }
        if(apiHelper != null){
            apiHelper.cancelAll();
        }
    }

    protected void createApiHelper(Context context) {
        apiHelper = new ApiHelper(context);
    }
    /**
     * Same sharing rule as the activities: one handler for BaseHandler.NULL at index 0, a new one
     * for every other callback. Each uses the calling thread's looper, or the main looper if that
     * thread has none.
     */
    public BaseHandler makeHandler(Handler.Callback callback) {
        if (mHandlers == null)
            mHandlers = new ArrayList<>();
        BaseHandler handler;
        if (callback == BaseHandler.NULL) {
            if (mHandlers.isEmpty() || mHandlers.get(0).callback != BaseHandler.NULL) {
                handler = new BaseHandler(callback);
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
}
