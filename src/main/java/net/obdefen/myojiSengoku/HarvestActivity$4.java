/*
 * Listener for one rice slot's animation. When the animation ends, it sets that slot's entry in
 * the enclosing activity's ine list to status "appear". The start and repeat callbacks do nothing.
 */
package net.obdefen.myojiSengoku;

import android.view.animation.Animation;

class HarvestActivity$4 implements Animation.AnimationListener {
    final HarvestActivity this$0;
    final int val$index;
    
    HarvestActivity$4(final HarvestActivity this$0, final int val$index) {
        this.this$0 = this$0;
        this.val$index = val$index;
    }
    
    @Override
    public void onAnimationEnd(final Animation animation) {
        this.this$0.ine.get(this.val$index).put("status", "appear");
    }
    
    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
    
    @Override
    public void onAnimationStart(final Animation animation) {
    }
}
