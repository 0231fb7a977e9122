/*
 * When the animation it listens to finishes, marks entry val$index of the enclosing activity's ine
 * list with status "appear" and leaves that entry's other keys alone; the start and repeat
 * callbacks are empty.
 */
package net.obdefen.myojiSengoku;

import android.view.animation.Animation;

class HarvestActivity$6 implements Animation.AnimationListener {
    final HarvestActivity this$0;
    final int val$index;
    
    HarvestActivity$6(final HarvestActivity this$0, final int val$index) {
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
