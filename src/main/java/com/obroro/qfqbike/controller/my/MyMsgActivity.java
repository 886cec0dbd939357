/*
 * Shows the logged-in user's message list. Tapping an item opens UserGuideActivity_ with that
 * message's detail URL and title. initUI sets spacing and the item click handler, loads the list
 * only after a login check, and registers pull-to-refresh. getMsg rebuilds the layout manager and
 * adapter on each successful response whose code is "10000". Any other outcome leaves the current
 * list unchanged.
 */
package com.obroro.qfqbike.controller.my;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.common.quickadapter.BaseRvViewHolder;
import com.obroro.qfqbike.common.recyclerview.VerticalSpaceDecoration;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.MsgListModel;
import com.obroro.qfqbike.util.DisplayUtil;
import com.obroro.qfqbike.util.StatusUtil;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_msg)
public class MyMsgActivity extends BaseBackActivity implements  SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "MyMsgActivity";
    private String logPath = "    MyMsgActivity   ";
    @ViewById(R.id.rv_msg)
    RecyclerView mRvMsg;
    @ViewById(R.id.swipeRefresh)
    SwipeRefreshLayout swipeRefresh;
    private MsgAdapter mAdapter;


    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        // Converts 10 dp to pixels for the vertical spacing between items.
        mRvMsg.addItemDecoration(new VerticalSpaceDecoration(DisplayUtil.dip2px(this,10f)));
        mRvMsg.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // The adapter holds R1_MsgList items, so the generic getItem result is cast back
                // to that type.
                MsgListModel.Data.R1_MsgList msg = (MsgListModel.Data.R1_MsgList) baseQuickAdapter.getItem(position);
                // Turns JSON-escaped slashes into plain ones, for example "a\/b" becomes "a/b".
                String url = msg.getDetail().replace("\\/","/");
                String title = msg.getMsgTitle();
                Log.i(TAG, "onSimpleItemClick: "+url);
                Intent intent = new Intent(MyMsgActivity.this, UserGuideActivity_.class);
                intent.putExtra("url",url);
                intent.putExtra("title",title);
                startActivity(intent);
            }
        });
        if (checkLogin()){
            getMsg();
        }
        // Registered whether or not the user is logged in; getMsg repeats the login check on each
        // refresh.
        swipeRefresh.setOnRefreshListener(this);
    }

    private void getMsg() {
        if (checkLogin()) {
            apiHelper.getMsg(userId, getHttpUIDelegate(), "加载中", new ApiCallback<MsgListModel>() {
                @Override
                protected void onApiCallback(HttpResponse response, MsgListModel data) {
                    super.onApiCallback(response, data);
                    // An HTTP failure, a null body or a code other than "10000" is ignored, and
                    // the previous list stays on screen.
                    if (response.isSuccessful()){
                        if (data!=null){
                            if (data.code.equals("10000")){
                                List<MsgListModel.Data.R1_MsgList>msgList = data.getData().getR1_MsgList();
                                mRvMsg.setLayoutManager(new LinearLayoutManager(MyMsgActivity.this));
                                mAdapter = new MsgAdapter(R.layout.layout_msg_item, msgList);
                                mRvMsg.setAdapter(mAdapter);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        getMsg();
        // The spinner is cleared here rather than in the callback. This way it also stops when
        // getMsg skips the request because the user is not logged in.
        swipeRefresh.setRefreshing(false);
    }

    public class MsgAdapter extends BaseQuickAdapter<MsgListModel.Data.R1_MsgList, BaseRvViewHolder> {
        public MsgAdapter(int layoutResId, List<MsgListModel.Data.R1_MsgList> data) {
            super(layoutResId, data);
        }

        /**
         * Returns the BaseRvViewHolder subclass so convert receives a holder that has
         * setBigImageURL.
         */
        @Override
        protected BaseRvViewHolder createBaseViewHolder(View view) {
            return new BaseRvViewHolder(view);
        }

        @Override
        protected void convert(BaseRvViewHolder baseRvViewHolder, MsgListModel.Data.R1_MsgList msg) {
            baseRvViewHolder.setText(R.id.tv_msg_title, msg.getMsgTitle()).setText(R.id.tv_msg_intro, msg.getMsgIntro());
            // The image URL gets the same escaped-slash cleanup as the detail URL before it is
            // loaded.
            baseRvViewHolder.setBigImageURL(R.id.iv_msg, msg.getImgUrl().replace("\\/","/"));

        }
    }

}
