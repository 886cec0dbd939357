/*
 * Shared singleton bean whose only state is the Context that AndroidAnnotations injects through
 * @RootContext.
 */
package com.obroro.qfqbike.pref;

import android.content.Context;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * 用户偏好 (AndroidAnnotations 单例, 生成 UserPreferences_)
 */
@EBean(scope = EBean.Scope.Singleton)
public class UserPreferences {

    @RootContext
    Context context;
}
