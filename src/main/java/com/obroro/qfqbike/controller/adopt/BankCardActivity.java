/*
 * Lists the user's bound cards from the server and returns the tapped card to the calling screen
 * as its result. initUI starts the list request and the callback turns the server entries into
 * BankCard objects. It then marks the first one as checked and attaches a fresh CardListAdapter
 * over that list. When the list is empty, an add button opens ChooseCardDialog, which starts one
 * of two bind screens with request code 1. A successful result from either screen reloads the
 * list. mList is the same object the adapter renders, so setChooseCard edits its check flags and
 * then notifies the adapter.
 */
package com.obroro.qfqbike.controller.adopt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.common.quickadapter.BaseRvViewHolder;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.BankCard;
import com.obroro.qfqbike.model.BankListModel;
import com.obroro.qfqbike.util.StatusUtil;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 我的银行卡
 */
@EActivity(R.layout.activity_bank_card)
public class BankCardActivity extends BaseBackActivity {

    @ViewById(R.id.rv_card)
    RecyclerView mRvCard;

    /**
     * Replaced wholesale on each successful load, so the adapter is rebuilt after every load
     * rather than updated.
     */
    private ArrayList<BankCard> mList = new ArrayList<>();

    /**
     * Stays null until the first response with code 10000 or 10073; setChooseCard skips the notify
     * while it is null.
     */
    private CardListAdapter mAdapter;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);

        getBankCardList();

        // Tapping a row checks it, returns it to the caller and closes this screen, so the check
        // mark is only visible between load and tap.
        mRvCard.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Log.i("Debug", "onSimpleItemClick: " + position);
                // getChooseCard returns 0 when nothing is checked, so tapping row 0 on an
                // unchecked list skips the re-marking.
                if (position != getChooseCard()) {
                    setChooseCard(position);
                }
                BankCard bankCard = (BankCard) adapter.getItem(position);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The caller reads the card back from the result extras under the key "card".
                bundle.putSerializable("card", bankCard);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();

            }
        });
    }

    /**
     * When userId is empty, no request is sent and no adapter is ever attached, so neither the
     * list nor the empty view appears.
     */
    private void getBankCardList() {
        if (!TextUtils.isEmpty(userId)) {
            apiHelper.getBankCardList(userId, getHttpUIDelegate(), "", new ApiCallback<BankListModel>() {
                @Override
                protected void onApiCallback(HttpResponse httpResponse, BankListModel data) {
                    super.onApiCallback(httpResponse, data);
                    // A failed request or any other code leaves the current list and adapter as
                    // they were.
                    if (httpResponse.isSuccessful() && data != null) {
                        if (data.code.equals("10000")) {
                            // A null or empty server list yields an empty list here, not null, so
                            // the adapter below always gets a list.
                            mList = geCardList(data.getData().getR1_BankList());
                            // Row 0 becomes the default choice. On a reload, mAdapter still points
                            // at the previous adapter at this point, and it is replaced a few
                            // lines below.
                            setChooseCard(0);
                            mRvCard.setLayoutManager(new LinearLayoutManager(BankCardActivity.this));
                            // A new layout manager and adapter are set on every load, so the old
                            // adapter is discarded rather than refreshed.
                            mAdapter = new CardListAdapter(R.layout.layout_card_item, mList);
                            // A fresh empty view is attached to each new adapter, because
                            // getEmptyView inflates a new one per call.
                            mAdapter.setEmptyView(getEmptyView());
                            mRvCard.setAdapter(mAdapter);
                        }

                        // For code 10073 the adapter is built over whatever mList already holds.
                        // On the first load that is the initial empty list, so the empty view with
                        // its add button shows.
                        if (data.code.equals("10073")) {
                            mRvCard.setLayoutManager(new LinearLayoutManager(BankCardActivity.this));
                            mAdapter = new CardListAdapter(R.layout.layout_card_item, mList);
                            mAdapter.setEmptyView(getEmptyView());
                            mRvCard.setAdapter(mAdapter);
                        }
                    }

                }
            });
        }
    }

    private View getEmptyView() {
        // The parent is passed only for layout params; attachToRoot is false because the adapter
        // adds the view itself.
        View mEmptyView = getLayoutInflater().inflate(R.layout.layout_bank_empty_view, (ViewGroup) mRvCard.getParent(), false);

        TextView mTvAdd = (TextView) mEmptyView.findViewById(R.id.tv_add_card);
        // This button sits inside the adapter's empty view, so the activity-level @Click binding
        // for the same id does not reach it and it needs its own listener.
        mTvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_add_card:
                        chooseCard();
                        break;
                }
            }
        });
        return mEmptyView;
    }

    private void chooseCard() {
        // Both options use request code 1, so onActivityResult treats a new bank card and a new
        // Alipay account the same way.
        final ChooseCardDialog dialog = new ChooseCardDialog(this, new ChooseCardDialog.OnClickDialogListener() {
            @Override
            public void back(View view) {
                switch (view.getId()) {
                    case R.id.tv_add_bankcard:
                        Intent intent = new Intent(BankCardActivity.this, QueryBankActivity_.class);
                        startActivityForResult(intent, 1);
                        break;
                    case R.id.tv_add_alipay:
                        Intent alipayIntent = new Intent(BankCardActivity.this, BindAlipayActivity_.class);
                        startActivityForResult(alipayIntent, 1);
                        break;
                }
            }
        });
        // The window is set up before show(): pinned to the bottom, full width, height wrapping
        // its content, and with zero decor padding so it meets the screen edges.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.popWindow_animation);
        window.getDecorView().setPadding(0, 0, 0, 0);
        //获得window窗口的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置窗口宽度为充满全屏
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        //设置窗口高度为包裹内容
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //将属性设置给窗体
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);//外部点击取消
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * This covers a tv_add_card in the activity's own layout; the one in the empty view is wired
     * in getEmptyView.
     */
    @Click(R.id.tv_add_card)
    void Click(View view) {
        switch (view.getId()) {
            case R.id.tv_add_card:
                chooseCard();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The bind screens set RESULT_OK only after the server accepts the binding, so a back
        // press leaves the list untouched.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                getBankCardList();
            }
        }
    }

    /**
     * Each server entry maps in order to an unchecked BankCard. Null or empty input returns an
     * empty list.
     */
    private ArrayList<BankCard> geCardList(List<BankListModel.Data.R1_BankList> r1_bankList) {
        ArrayList<BankCard> cardlist = new ArrayList<>();
        if (r1_bankList != null && r1_bankList.size() > 0) {
            for (int i = 0; i < r1_bankList.size(); i++) {
                cardlist.add(new BankCard(r1_bankList.get(i).getBankname(), r1_bankList.get(i).getCardId(), r1_bankList.get(i).getImgurl(), r1_bankList.get(i).getTailnum(), false));
            }
        }
        return cardlist;
    }

    /**
     * 设置选中
     */
    private void setChooseCard(int position) {
        // Afterwards exactly one card is checked when position is in range. For example, three
        // cards with position 1 become false, true, false. An out-of-range position leaves every
        // card unchecked.
        if (mList != null & mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                if (i == position) {
                    mList.get(i).setCheck(true);
                } else {
                    mList.get(i).setCheck(false);
                }
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the first checked index, or 0 when nothing is checked or the list is empty, so 0 can
     * mean either.
     */
    private int getChooseCard() {
        if (mList != null & mList.size() > 0) {
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).isCheck()) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Renders each BankCard into layout_card_item, showing the bank name, the tail number and a
     * check mark.
     */
    public class CardListAdapter extends BaseQuickAdapter<BankCard, BaseRvViewHolder> {

        public CardListAdapter(int layoutResId, List<BankCard> data) {
            super(layoutResId, data);
        }

        @Override
        protected BaseRvViewHolder createBaseViewHolder(View view) {
            // Returns the project's own holder type, so convert can use its setImageURL.
            return new BaseRvViewHolder(view);
        }

        @Override
        protected void convert(BaseRvViewHolder baseRvViewHolder, BankCard bankCard) {
            baseRvViewHolder.setText(R.id.tv_bank, bankCard.getBankname())
                    .setText(R.id.tv_tail_num, "尾号" + bankCard.getTailnum())
                    .setVisible(R.id.iv_choose_card, bankCard.isCheck());
            // Escaped slashes in the server URL are unescaped first, so "a\/b.png" becomes
            // "a/b.png".
            baseRvViewHolder.setImageURL(R.id.iv_bank, bankCard.getImgurl().replace("\\/", "/"));
        }
    }
}
