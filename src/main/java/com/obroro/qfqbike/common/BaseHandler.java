/*
 * Handler that keeps its callback for identity checks and carries an isDestroy flag that the
 * owning activity or fragment sets during teardown.
 */
package com.obroro.qfqbike.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class BaseHandler extends Handler {
    public final Callback callback;
    public boolean isDestroy;

    public BaseHandler(Callback callback) {
        this(Looper.myLooper(), callback);
    }


    public BaseHandler(Looper looper, Callback callback) {
        // A null looper falls back to the calling thread's looper, then to the main looper, so
        // building one on a thread without a looper does not throw.
        super(looper == null ?
                Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper()
                : looper, callback);
        this.callback = callback;
    }

    /**
     * Returns false, so messages fall through to Handler.handleMessage; makeHandler compares
     * against this instance to reuse one handler.
     */
    public static Callback NULL = new Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    };

}
