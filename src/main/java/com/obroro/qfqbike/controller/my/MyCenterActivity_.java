/*
 * Subclass of the personal center screen that binds its views and click handlers and provides an
 * intent builder for starting it. onCreate installs this instance's notifier, and init_ registers
 * the activity as a listener on it. It then runs the base onCreate, restores the previous notifier
 * and sets the layout. Each setContentView overload then notifies the listener, and onViewChanged
 * looks up the views, attaches listeners and finally calls initUI. IntentBuilder_ targets this
 * subclass, so activities started through it get this binding.
 */
package com.obroro.qfqbike.controller.my;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.ObservableScrollView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyCenterActivity_ extends MyCenterActivity
    implements HasViews, OnViewChangedListener {

    /**
     * One notifier per instance, holding the listener registered during init_ so that only this
     * activity is told when its content changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier sends the registration made in init_ to it.
        // Restoring the previous notifier afterwards leaves any other notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the base onCreate, so event bus registration happens first;
        // initUI then runs inside this call through onViewChanged.
        setContentView(R.layout.activity_mycenter);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the content is set ensures findViewById in onViewChanged sees the new
        // views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Factory methods that build an intent for this subclass from a context or from either kind of
     * fragment.
     */
    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is assigned by id lookup; an id missing from the layout leaves that field
        // null.
        mSvCenter = ((ObservableScrollView) hasViews.findViewById(R.id.sv_my_center));
        mLayoutTitle = ((RelativeLayout) hasViews.findViewById(R.id.layout_my_title));
        mLayoutmy = ((RelativeLayout) hasViews.findViewById(R.id.layout_my_bg));
        mLayItem = ((LinearLayout) hasViews.findViewById(R.id.layout_item));
        mLayUseGuide = ((LinearLayout) hasViews.findViewById(R.id.layout_use_guide));
        mLayTotal = ((LinearLayout) hasViews.findViewById(R.id.layout_total_route));
        mLaySave = ((LinearLayout) hasViews.findViewById(R.id.layout_save));
        mLayNickName = ((LinearLayout) hasViews.findViewById(R.id.layout_nickname));
        mTvTitle = ((TextView) hasViews.findViewById(R.id.tv_mycenter_title));
        mTvNickName = ((TextView) hasViews.findViewById(R.id.tv_nickname));
        mBtnlogin = ((Button) hasViews.findViewById(R.id.btn_login));
        mBtnCredit = ((Button) hasViews.findViewById(R.id.btn_credit));
        mIvPhoto = ((CircleImageView) hasViews.findViewById(R.id.iv_photo));
        mTvRide = ((TextView) hasViews.findViewById(R.id.tv_ride));
        mTvSave = ((TextView) hasViews.findViewById(R.id.tv_save));
        mTvBalance = ((TextView) hasViews.findViewById(R.id.tv_balance));
        mIvStatus = ((ImageView) hasViews.findViewById(R.id.iv_status));
        mTvCoupon = ((TextView) hasViews.findViewById(R.id.tv_coupon));
        // These views are needed only for click handling, so they are kept as locals rather than
        // fields.
        View view_layout_my_wallet = hasViews.findViewById(R.id.layout_my_wallet);
        View view_layout_my_route = hasViews.findViewById(R.id.layout_my_route);
        View view_layout_my_msg = hasViews.findViewById(R.id.layout_my_msg);
        View view_layout_invitation = hasViews.findViewById(R.id.layout_invitation);
        View view_layout_my_coupon = hasViews.findViewById(R.id.layout_my_coupon);
        View view_layout_ranking = hasViews.findViewById(R.id.layout_ranking);
        View view_layout_guide = hasViews.findViewById(R.id.layout_guide);
        View view_iv_setting = hasViews.findViewById(R.id.iv_setting);
        // Each listener is attached only when its view exists and forwards to Click, which
        // switches on the view id.
        if (mBtnlogin!= null) {
            mBtnlogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyCenterActivity_.this.Click(view);
                }
            });
        }
        if (view_layout_my_wallet!= null) {
            view_layout_my_wallet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyCenterActivity_.this.Click(view);
                }
            });
        }
        if (view_layout_my_route!= null) {
            view_layout_my_route.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyCenterActivity_.this.Click(view);
                }
            });
        }
        if (view_layout_my_msg!= null) {
            view_layout_my_msg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyCenterActivity_.this.Click(view);
                }
            });
        }
        if (view_layout_invitation!= null) {
            view_layout_invitation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyCenterActivity_.this.Click(view);
                }
            });
        }
        if (view_layout_my_coupon!= null) {
            view_layout_my_coupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyCenterActivity_.this.Click(view);
                }
            });
        }
        if (view_layout_ranking!= null) {
            view_layout_ranking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyCenterActivity_.this.Click(view);
                }
            });
        }
        if (view_layout_guide!= null) {
            view_layout_guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyCenterActivity_.this.Click(view);
                }
            });
        }
        if (view_iv_setting!= null) {
            view_iv_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyCenterActivity_.this.Click(view);
                }
            });
        }
        if (mIvPhoto!= null) {
            mIvPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyCenterActivity_.this.Click(view);
                }
            });
        }
        if (mBtnCredit!= null) {
            mBtnCredit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyCenterActivity_.this.Click(view);
                }
            });
        }
        // initUI runs last because it uses mSvCenter, mLayoutTitle and the status bar, all of
        // which need the views assigned above.
        initUI();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_> {

        /**
         * At most one of the two fragment fields is set, by the constructor used, and it decides
         * how startForResult launches.
         */
        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MyCenterActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context for building the intent.
            super(fragment.getActivity(), MyCenterActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MyCenterActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ == null) {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                } else {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                }
            }
            // Returns a starter bound to the same context, for any calls made after launch.
            return new PostActivityStarter(context);
        }

    }

}
