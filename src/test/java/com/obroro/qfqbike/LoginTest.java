package com.obroro.qfqbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.obroro.qfqbike.controller.login.LoginActivity_;
import com.obroro.qfqbike.model.LoginModel;
import com.obroro.qfqbike.pref.ACache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StandInTestCase {
    /**
     * Set by onLogin only while this test is registered on the default bus; it stays null
     * otherwise.
     */
    LoginModel.Data posted;

    @Subscribe
    public void onLogin(LoginModel.Data data) {
        posted = data;
    }

    @Test
    public void logsInBySmsCode() throws Exception {
        final LoginActivity_ activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        EditText phone = activity.findViewById(R.id.et_phone);
        final TextView send = activity.findViewById(R.id.tv_verify);
        EditText code = activity.findViewById(R.id.et_code);

        // An eleven-digit number the screen rejects: it shows err_phone at once and keeps the send
        // button disabled.
        phone.setText("12345678901");
        assertEquals(activity.getString(R.string.err_phone), ShadowToast.getTextOfLatestToast());
        assertFalse(send.isEnabled());

        phone.setText("13800138000");
        assertTrue(send.isEnabled());
        send.performClick();
        // The store gaining the phone's code and the countdown suffix on the button together show
        // that the request went out and the timer started.
        waitUntil(() -> server.store.smsCodes.containsKey("13800138000") && send.getText().toString().endsWith("s后重发"));

        // Picks whichever of the two fixed codes differs from the real one, so this attempt always
        // fails.
        code.setText("000000".equals(server.store.smsCodes.get("13800138000")) ? "111111" : "000000");
        activity.findViewById(R.id.layout_next).performClick();
        waitUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        ACache cache = ACache.get(activity);
        assertNull(cache.getMain("access_token"));

        // Registered only around the successful attempt, so posted holds the data of that login
        // alone.
        EventBus.getDefault().register(this);
        code.setText(server.store.smsCodes.get("13800138000"));
        activity.findViewById(R.id.layout_next).performClick();
        waitUntil(activity::isFinishing);
        // Unregistering keeps this test instance from staying on the default bus for later tests.
        EventBus.getDefault().unregister(this);
        String userId = server.store.userByPhone("13800138000").id;
        // The cache must hold the token the store issued for that user, plus its id and the
        // deposit amount.
        assertEquals(server.store.users.get(userId).token, cache.getMain("access_token"));
        assertEquals(userId, cache.getMain("user_id"));
        assertEquals("199.0", cache.getMain("foregift"));
        assertEquals(userId, posted.getR1_UserId());
    }

    @Test
    public void aCodeAnswerWithoutBodyLetsTheUserAskAgain() throws Exception {
        LoginActivity_ activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        // The route answers null, giving the client a reply without a body to the send-code
        // request.
        server.route("/home/login/sendCode.html", req -> null);
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13800138000");
        TextView send = activity.findViewById(R.id.tv_verify);
        send.performClick();
        waitUntil(() -> "获取验证码失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the button is enabled again, so the user can ask for another code.
        assertTrue(send.isEnabled());
    }
}
