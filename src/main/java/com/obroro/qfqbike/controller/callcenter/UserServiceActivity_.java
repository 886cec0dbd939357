/*
 * Subclass of UserServiceActivity that binds the activity_userservice layout to the parent's
 * fields and click handler, and builds intents that start it. onCreate makes this instance's
 * notifier current while init_ and super.onCreate run, restores the previous one, then sets the
 * content view. Each setContentView override then fires the notifier, which calls onViewChanged.
 * onViewChanged looks up the views, forwards their clicks to the inherited onClick, and finally
 * calls initUI. The static intent methods return an IntentBuilder_ that can start the activity
 * from a Context, a platform fragment or a support fragment.
 */
package com.obroro.qfqbike.controller.callcenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obroro.qfqbike.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserServiceActivity_ extends UserServiceActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance: listeners registered while it is the current notifier are told each
     * time the content view changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this notifier current and returns the previous one, so the
        // registration in init_ attaches to this instance; the old notifier is put back afterwards
        // so other screens are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set only after super.onCreate returns, so the view fields are still unbound while the
        // parent's onCreate runs.
        setContentView(R.layout.activity_userservice);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so the views are bound again whenever the content is replaced by
        // any of the three forms.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry points for starting this screen; each returns a builder tied to the given caller.
     */
    public static UserServiceActivity_.IntentBuilder_ intent(Context context) {
        return new UserServiceActivity_.IntentBuilder_(context);
    }

    public static UserServiceActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new UserServiceActivity_.IntentBuilder_(fragment);
    }

    public static UserServiceActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new UserServiceActivity_.IntentBuilder_(supportFragment);
    }

    public void onViewChanged(HasViews hasViews) {
        // Fields stay null if an id is missing from the layout; a cast throws if the id belongs to
        // a different widget type.
        mTvStartTime = ((TextView) hasViews.findViewById(R.id.tv_starttime));
        mTvEndTime = ((TextView) hasViews.findViewById(R.id.tv_endtime));
        mTvBikeNo = ((TextView) hasViews.findViewById(R.id.tv_bikeno));
        mLayoutLast = ((LinearLayout) hasViews.findViewById(R.id.layout_last_ride));
        // Clickable views are only needed long enough to attach listeners, so they stay local.
        View view_layout_refund = hasViews.findViewById(R.id.layout_refund);
        View view_layout_recharge = hasViews.findViewById(R.id.layout_recharge);
        View view_layout_attention = hasViews.findViewById(R.id.layout_attention);
        View view_layout_riding = hasViews.findViewById(R.id.layout_riding);
        View view_layout_account = hasViews.findViewById(R.id.layout_account);
        View view_layout_appuse = hasViews.findViewById(R.id.layout_appuse);
        View view_layout_others = hasViews.findViewById(R.id.layout_others);
        View view_layout_phone = hasViews.findViewById(R.id.layout_phone);
        View view_tv_need_help = hasViews.findViewById(R.id.tv_need_help);
        View view_layout_help = hasViews.findViewById(R.id.layout_help);
        // Every listener forwards to the same inherited onClick, which receives the clicked view
        // and can tell them apart by its id. Each lookup is null-checked, so a layout missing one
        // of these ids simply gets no listener for it.
        if (view_layout_refund!= null) {
            view_layout_refund.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UserServiceActivity_.this.onClick(view);
                }
            });
        }
        if (view_layout_recharge!= null) {
            view_layout_recharge.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UserServiceActivity_.this.onClick(view);
                }
            });
        }
        if (view_layout_attention!= null) {
            view_layout_attention.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UserServiceActivity_.this.onClick(view);
                }
            });
        }
        if (view_layout_riding!= null) {
            view_layout_riding.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UserServiceActivity_.this.onClick(view);
                }
            });
        }
        if (view_layout_account!= null) {
            view_layout_account.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UserServiceActivity_.this.onClick(view);
                }
            });
        }
        if (view_layout_appuse!= null) {
            view_layout_appuse.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UserServiceActivity_.this.onClick(view);
                }
            });
        }
        if (view_layout_others!= null) {
            view_layout_others.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UserServiceActivity_.this.onClick(view);
                }
            });
        }
        if (view_layout_phone!= null) {
            view_layout_phone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UserServiceActivity_.this.onClick(view);
                }
            });
        }
        if (view_tv_need_help!= null) {
            view_tv_need_help.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UserServiceActivity_.this.onClick(view);
                }
            });
        }
        if (view_layout_help!= null) {
            view_layout_help.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UserServiceActivity_.this.onClick(view);
                }
            });
        }
        // Runs last, after all four fields are set and every listener is attached.
        initUI();
    }

    /**
     * Builder whose startForResult sends the result back to the fragment that created it, or else
     * to the context.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<UserServiceActivity_.IntentBuilder_>
    {

        /**
         * The constructor that is used sets at most one of these two; startForResult checks the
         * support fragment first, then the platform fragment.
         */
        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, UserServiceActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment must already be attached so that getActivity can supply the context.
            super(fragment.getActivity(), UserServiceActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), UserServiceActivity_.class);
            fragmentSupport_ = fragment;
        }

        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // This call passes no options, so lastOptions is not used on the support-fragment
                // path.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        // ActivityCompat picks the options-aware start on platforms that support
                        // it.
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        // A non-activity context cannot receive a result, so requestCode is
                        // ignored and the activity is started plainly.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
