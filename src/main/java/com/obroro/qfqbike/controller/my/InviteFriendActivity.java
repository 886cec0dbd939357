/*
 * Shows the user's invitation code and invite count and hosts a ShareFragment. initUI first takes
 * both values from the fragment. If either is empty and the user is logged in, getInvitation
 * fetches them from the server, fills the two text views and writes the code back into the
 * fragment. The invite sentence is built from two string resources with the count between them.
 */
package com.obroro.qfqbike.controller.my;

import android.text.TextUtils;
import android.widget.TextView;

import com.umeng.socialize.media.UMWeb;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseActivity;
import com.obroro.qfqbike.controller.fragments.ShareFragment;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.MyInvitationModel;
import com.obroro.qfqbike.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.actvityt_invite)
public class InviteFriendActivity extends BaseActivity {
    @ViewById(R.id.tv_invitation)
    TextView mTvInvitation;
    @ViewById(R.id.tv_invite_text)
    TextView mTvInviteText;

    ShareFragment shareFragment;
    private UMWeb web;

    private String logPath = "    InviteFriendActivity    ";

    /**
     * Holds the current code, taken from the fragment or from the server reply.
     */
    private String invitation = null;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);

        // The fragment is found by id in this activity's layout, so it must exist by the time
        // @AfterViews runs.
        shareFragment = (ShareFragment) getFragmentManager().findFragmentById(R.id.fragment_share);
        invitation = shareFragment.getInvitationCode();
        String inviteNum = shareFragment.getInviteNum();
        // The network call is skipped only when both code and count are non-empty. If either is
        // missing, the views stay unfilled until getInvitation succeeds, and a logged-out user
        // gets no request at all.
        if (!TextUtils.isEmpty(invitation) && !TextUtils.isEmpty(inviteNum)) {
            mTvInvitation.setText(invitation);
            mTvInviteText.setText(getText(R.string.invite_text_1).toString() + inviteNum + getText(R.string.invite_text_2).toString());
        } else {
            if (checkLogin()) {
                getInvitation();
            }
        }

    }


    /**
     * Only a successful "10000" reply updates the views and the invitation field, and passes the
     * new code to the fragment through setInvitationCode; other replies change nothing.
     */
    private void getInvitation() {
        apiHelper.myInvitation(userId, getHttpUIDelegate(), "加载中", new ApiCallback<MyInvitationModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, MyInvitationModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()) {
                    if (null != data) {
                        if (data.code.equals("10000")) {
                            invitation = data.getData().getR1_Invitation();
                            mTvInvitation.setText(data.getData().getR1_Invitation());
                            String inviteNum = data.getData().getSendnum();
                            mTvInviteText.setText(getText(R.string.invite_text_1).toString() + inviteNum + getText(R.string.invite_text_2).toString());
                            shareFragment.setInvitationCode(data.getData().getR1_Invitation());

                        }
                    }
                }
            }
        });
    }

}
