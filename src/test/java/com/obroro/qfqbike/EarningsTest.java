/*
 * Walks an adopter through the earnings screens against the server's store: the summary and chart,
 * the detail list filtered by month and type with paging, binding a bank card, withdrawing and
 * moving earnings into the wallet. Screens are built one at a time, and where the app would pass a
 * result back, the test takes the started intent and calls receiveResult on the caller itself.
 * Expected figures come from AdoptApi and ProfitApi reading the same store. The text, find,
 * collect and rows helpers read views, dialogs and adapter items.
 */
package com.obroro.qfqbike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obroro.qfqbike.controller.adopt.BankCardActivity_;
import com.obroro.qfqbike.controller.adopt.BindAlipayActivity_;
import com.obroro.qfqbike.controller.adopt.BindCardActivity_;
import com.obroro.qfqbike.controller.adopt.EarningsDetailActivity_;
import com.obroro.qfqbike.controller.adopt.MyEarningsActivity_;
import com.obroro.qfqbike.controller.adopt.QueryBankActivity_;
import com.obroro.qfqbike.controller.adopt.WithdrawActivity_;
import com.obroro.qfqbike.controller.adopt.WithdrawsCheckActivity_;
import com.obroro.qfqbike.model.EarningsDetailModel;
import com.obroro.qfqbike.server.AdoptApi;
import com.obroro.qfqbike.server.ProfitApi;
import com.obroro.qfqbike.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.view.LineChartView;

/**
 * A fixed screen size gives the chart a nonzero width and height. Bitmap.createBitmap throws when
 * either is zero.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class EarningsTest extends StandInTestCase {

    @Test
    public void earningsScreenShowsTheServersFiguresAndDrawsTheChart() throws Exception {
        Store.User user = loggedIn(AdoptionTest.ADOPTER);
        MyEarningsActivity_ activity = Robolectric.buildActivity(MyEarningsActivity_.class).setup().get();
        LineChartView chart = activity.findViewById(R.id.line_chart);
        waitUntil(() -> chart.getVisibility() == View.VISIBLE);
        // The total is the store's figure formatted to two decimals with the unit suffix, as the
        // screen shows it.
        assertEquals(String.format("%.2f元", AdoptApi.earned(server.store, user)), text(activity, R.id.tv_total));
        // yesterday every seed bike made one ride: 2.00 + 3.00 + 1.00 yuan, half of it the adopter's
        assertEquals("3.00元", text(activity, R.id.tv_yest));
        // The first chart line must hold seven values.
        assertEquals(7, chart.getLineChartData().getLines().get(0).getValues().size());
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing into a real bitmap runs the chart's rendering code as well, not just its data.
        chart.draw(new Canvas(bitmap));

        activity.findViewById(R.id.tv_detail).performClick();
        assertEquals(EarningsDetailActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailFiltersByMonthAndTypeAndLoadsTheNextPage() throws Exception {
        loggedIn(AdoptionTest.ADOPTER);
        EarningsDetailActivity_ activity = Robolectric.buildActivity(EarningsDetailActivity_.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_detail);
        // The adapter appears only once the first load has answered.
        waitUntil(() -> list.getAdapter() != null);
        // the month before this one holds a ride a day of bike 0755000011, more than a page
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        activity.findViewById(R.id.iv_pick_date).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // In the date dialog's tree, the first NumberPicker found is the year and the second is
        // the month.
        NumberPicker years = find(picker.getWindow().getDecorView(), 0);
        NumberPicker months = find(picker.getWindow().getDecorView(), 1);
        years.setValue(month.get(Calendar.YEAR));
        // NumberPicker.setValue does not notify the listener, so the year change is delivered by
        // hand to let the dialog react as it would to a spin.
        shadowOf(years).getOnValueChangeListener().onValueChange(years, 0, years.getValue());
        // Calendar months count from 0 while the picker counts from 1; for example, Calendar's 2
        // becomes picker value 3.
        months.setValue(month.get(Calendar.MONTH) + 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String chosen = new SimpleDateFormat("yyyy年MM月").format(month.getTime());
        waitUntil(() -> chosen.equals(text(activity, R.id.tv_query_time)));
        // Every row's time must start with this year-month, such as "2024-03" for March 2024.
        String prefix = new SimpleDateFormat("yyyy-MM").format(month.getTime());
        // scrolled to its end, the list asks for the next page
        waitUntil(() -> {
            // Each poll scrolls to the last row again, because every page that loads moves the end
            // of the list.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return rows(list).size() > 10;
        });
        for (EarningsDetailModel.Data.R1_DetailList row : rows(list)) {
            assertTrue(row.getTime().startsWith(prefix));
        }

        activity.findViewById(R.id.tv_filtrate).performClick();
        // Picks an option in the filter dialog. The resulting view shows a zero withdrawal figure
        // and the empty-list message.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_alipay).performClick();
        waitUntil(() -> "提现:¥0.00".equals(text(activity, R.id.tv_earnings)));
        assertEquals("暂无明细", text(activity, R.id.tv_msg));

        // a pull to refresh answered without a body ends the refreshing
        server.route("/home/Profit/profitList.html", req -> new byte[0]);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        swipe.setRefreshing(true);
        // Sets the refreshing state and calls onRefresh directly, as a swipe would, instead of
        // simulating the gesture.
        activity.onRefresh();
        waitUntil(() -> !swipe.isRefreshing());
    }

    @Test
    public void aCardIsBoundListedAndChosen() throws Exception {
        loggedIn(AdoptionTest.ADOPTER);
        WithdrawActivity_ withdraw = openWithdraw();
        assertEquals("未绑定银行卡", text(withdraw, R.id.tv_bank));
        withdraw.findViewById(R.id.layout_choose_card).performClick();
        // The withdraw screen opens the card list for a result, so the intent is taken from the
        // for-result queue.
        Intent toCards = shadowOf(withdraw).getNextStartedActivityForResult().intent;
        BankCardActivity_ cards = Robolectric.buildActivity(BankCardActivity_.class, toCards).setup().get();
        cards.findViewById(R.id.tv_add_card).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_bankcard).performClick();
        Intent toQuery = shadowOf(cards).getNextStartedActivityForResult().intent;
        QueryBankActivity_ query = Robolectric.buildActivity(QueryBankActivity_.class, toQuery).setup().get();
        ((EditText) query.findViewById(R.id.et_bankno)).setText("6222021234560123");
        query.findViewById(R.id.btn_next).performClick();
        // Robolectric keeps every start on its for-result list: wait for the binding screen itself
        waitUntil(() -> shadowOf(query).peekNextStartedActivityForResult() != null && BindCardActivity_.class.getName()
                .equals(shadowOf(query).peekNextStartedActivityForResult().intent.getComponent().getClassName()));
        Intent toBind = shadowOf(query).getNextStartedActivityForResult().intent;
        // The query screen looks up the bank and passes its name on to the binding screen.
        assertEquals("中国工商银行", toBind.getStringExtra("bankname"));
        BindCardActivity_ bind = Robolectric.buildActivity(BindCardActivity_.class, toBind).setup().get();
        ((EditText) bind.findViewById(R.id.et_name)).setText("张三");
        ((EditText) bind.findViewById(R.id.et_phone)).setText("13900000001");
        bind.findViewById(R.id.btn_confirm).performClick();
        waitUntil(bind::isFinishing);
        // Results are passed back by hand from the innermost screen outward: first bind to query,
        // then query to the card list.
        shadowOf(query).receiveResult(toBind, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        shadowOf(cards).receiveResult(toQuery, shadowOf(query).getResultCode(), shadowOf(query).getResultIntent());

        RecyclerView list = cards.findViewById(R.id.rv_card);
        // Waits until the list holds one row that has been bound, that is, has its bank view.
        waitUntil(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.tv_bank) != null);
        assertEquals("尾号0123", text(list.getChildAt(0), R.id.tv_tail_num));
        list.getChildAt(0).performClick();
        // Choosing a card finishes the list with RESULT_OK and an intent the withdraw screen uses
        // to show the bank and the last four digits.
        assertEquals(Activity.RESULT_OK, shadowOf(cards).getResultCode());
        shadowOf(withdraw).receiveResult(toCards, Activity.RESULT_OK, shadowOf(cards).getResultIntent());
        assertEquals("中国工商银行(0123)", text(withdraw, R.id.tv_bank));
    }

    @Test
    public void aWithdrawalWithinTheLimitsGoesThroughAndCanBeCancelled() throws Exception {
        Store.User user = loggedIn(AdoptionTest.ADOPTER);
        // Binding an Alipay account first makes the withdraw screen show it; the account
        // 13900000001 appears as "(0001)".
        BindAlipayActivity_ alipay = Robolectric.buildActivity(BindAlipayActivity_.class).setup().get();
        ((EditText) alipay.findViewById(R.id.et_alipay)).setText("13900000001");
        ((EditText) alipay.findViewById(R.id.et_name)).setText("张三");
        alipay.findViewById(R.id.btn_confirm).performClick();
        waitUntil(alipay::isFinishing);

        WithdrawActivity_ withdraw = openWithdraw();
        assertEquals("支付宝(0001)", text(withdraw, R.id.tv_bank));
        EditText money = withdraw.findViewById(R.id.et_withdraw);
        double available = ProfitApi.available(server.store, user);
        // One above the available amount must be refused with a message quoting that amount.
        money.setText(String.format("%.2f", available + 1));
        withdraw.findViewById(R.id.btn_confirm).performClick();
        assertEquals(String.format("提现金额不能高于%.2f元", available), ShadowToast.getTextOfLatestToast());
        // A lone decimal point counts as an empty amount.
        money.setText(".");
        withdraw.findViewById(R.id.btn_confirm).performClick();
        assertEquals("提现金额不能为空", ShadowToast.getTextOfLatestToast());
        // 9 is under the minimum of 10 and is refused.
        money.setText("9");
        withdraw.findViewById(R.id.btn_confirm).performClick();
        assertEquals("提现金额不能低于10元", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts may create a withdrawal.
        assertEquals(0, ProfitApi.withdrawals(server.store, user));

        // 20 lies within both limits, so the withdrawal goes through, the check screen opens and
        // the available amount drops by 20.
        money.setText("20");
        withdraw.findViewById(R.id.btn_confirm).performClick();
        waitUntil(withdraw::isFinishing);
        assertEquals(WithdrawsCheckActivity_.class.getName(), shadowOf(withdraw).getNextStartedActivity().getComponent().getClassName());
        assertEquals(available - 20, ProfitApi.available(server.store, user), 0.001);

        // a withdrawal under review: the earnings screen's withdraw button leads to it
        MyEarningsActivity_ earnings = Robolectric.buildActivity(MyEarningsActivity_.class).setup().get();
        // While a withdrawal is under review, the same button leads to the check screen instead of
        // the withdraw screen.
        earnings.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> shadowOf(earnings).peekNextStartedActivity() != null);
        Intent check = shadowOf(earnings).getNextStartedActivity();
        assertEquals(WithdrawsCheckActivity_.class.getName(), check.getComponent().getClassName());
        WithdrawsCheckActivity_ pending = Robolectric.buildActivity(WithdrawsCheckActivity_.class, check).setup().get();
        pending.findViewById(R.id.btn_cancel).performClick();
        waitUntil(pending::isFinishing);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // Cancelling removes the pending withdrawal.
        assertEquals(0, ProfitApi.withdrawals(server.store, user));
    }

    @Test
    public void movingEarningsToTheWalletRaisesTheBalance() throws Exception {
        Store.User user = loggedIn(AdoptionTest.ADOPTER);
        double available = ProfitApi.available(server.store, user);
        WithdrawActivity_ withdraw = openWithdraw();
        // The indicator's first child holds the tabs, and the second tab switches to the recharge
        // form.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) withdraw.findViewById(R.id.indicator_view)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, withdraw.findViewById(R.id.layout_alipay).getVisibility());
        ((EditText) withdraw.findViewById(R.id.et_recharge)).setText("5");
        withdraw.findViewById(R.id.btn_recharge).performClick();
        waitUntil(withdraw::isFinishing);
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        assertEquals(5.0, user.balance, 0.001);
        // A recharge of 5 adds 5 to the wallet balance and takes 5 from the available earnings.
        assertEquals(available - 5, ProfitApi.available(server.store, user), 0.001);
    }

    /** The withdraw screen, as the earnings screen's withdraw button opens it. */
    private WithdrawActivity_ openWithdraw() throws Exception {
        MyEarningsActivity_ earnings = Robolectric.buildActivity(MyEarningsActivity_.class).setup().get();
        earnings.findViewById(R.id.btn_confirm).performClick();
        // The button opens the next screen only after its request answers, so the test polls for
        // the start.
        waitUntil(() -> shadowOf(earnings).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(WithdrawActivity_.class, shadowOf(earnings).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns the NumberPicker at the given position in depth-first order, and throws
     * IndexOutOfBoundsException if there are fewer.
     */
    private static NumberPicker find(View root, int index) {
        List<View> found = new java.util.ArrayList<>();
        collect(root, found);
        return (NumberPicker) found.get(index);
    }

    private static void collect(View view, List<View> found) {
        // NumberPicker is itself a ViewGroup, so it is matched first and its own children are not
        // searched.
        if (view instanceof NumberPicker) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The entries the detail list holds. */
    private static List<EarningsDetailModel.Data.R1_DetailList> rows(RecyclerView list) {
        List<EarningsDetailModel.Data.R1_DetailList> rows = new java.util.ArrayList<>();
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // BaseQuickAdapter.getItem returns null past the last item, so the loop stops there. A
        // missing adapter gives an empty list.
        for (int i = 0; adapter != null && adapter.getItem(i) != null; i++) {
            rows.add((EarningsDetailModel.Data.R1_DetailList) adapter.getItem(i));
        }
        return rows;
    }
}
