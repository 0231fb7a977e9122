/*
 * When one slot's rise animation ends, sets that slot's status to appear so touches on it can
 * harvest it.
 */
package net.obdefen.myojiSengoku;

import android.view.animation.Animation;

class Harvest2AppearListenerSecond implements Animation.AnimationListener {
final Harvest2Activity activity;
/**
 * Index into activity.ine of the slot being raised.
 */
final int index;

	Harvest2AppearListenerSecond(Harvest2Activity activity, int index){
		this.activity = activity;
		this.index = index;
	}

	@Override
    public void onAnimationStart(Animation animation){
        // アニメーションが開始した時に呼ばれる。
    }
    
    @Override
    public void onAnimationEnd(Animation animation){
        // アニメーションが終了したときに呼ばれる。
    	activity.ine.get(index).put("status","appear");
    }

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}
 }
