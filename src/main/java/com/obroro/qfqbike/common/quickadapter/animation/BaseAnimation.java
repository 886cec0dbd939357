/*
 * Contract for item animations: given a view, return the animators to run on it.
 */
package com.obroro.qfqbike.common.quickadapter.animation;

import android.animation.Animator;
import android.view.View;

public interface BaseAnimation {
	Animator[] getAnimators(View view);
}
