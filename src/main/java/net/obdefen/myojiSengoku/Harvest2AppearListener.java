/*
 * View-animation listener that, when one slot's rise animation ends, sets that slot's status to
 * appear, the only status TouchListener's hit test accepts.
 */
package net.obdefen.myojiSengoku;

import android.view.animation.Animation;

class Harvest2AppearListener implements Animation.AnimationListener {
final Harvest2Activity activity;
/**
 * Position of the slot in activity.ine.
 */
final int index;

	Harvest2AppearListener(Harvest2Activity activity,int index){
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
