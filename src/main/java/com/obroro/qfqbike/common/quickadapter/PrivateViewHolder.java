/*
 * A view holder that also listens to its own animators. When one of them ends, its slot in anims
 * is cleared so the finished animator is no longer held. Start, cancel and repeat events are
 * ignored.
 */
package com.obroro.qfqbike.common.quickadapter;

import android.animation.Animator;
import android.content.Context;
import android.view.View;

class PrivateViewHolder extends BaseViewHolder implements Animator.AnimatorListener {
    /**
     * Slots hold animators for this holder; a null slot means that animator has ended or was never
     * set.
     */
    public Animator[] anims;

    protected PrivateViewHolder(Context context, View v) {
        super(context, v);
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (anims != null) {
            for (int i = 0; i < anims.length; i++) {
                // Identity comparison: only the exact instance that ended is cleared. If it sits
                // in several slots, each of them is nulled.
                if (animation == anims[i]) {
                    anims[i] = null;
                }
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
