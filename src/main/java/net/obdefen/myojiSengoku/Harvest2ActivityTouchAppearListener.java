/*
 * View-animation listener that finishes one slot's harvest with the same steps as the end handler
 * inside Harvest2Activity.TouchListener. It reaches the activity's slot list, points, bitmaps and
 * editor through the TouchListener's activity field, so it shares that state and is meant to run
 * on the main thread. On end it returns the slot to waiting, restores its position, adds points by
 * face, saves them and rebuilds the face string.
 */
package net.obdefen.myojiSengoku;

import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.obdefen.util.string.IneCrypt;

class Harvest2ActivityTouchAppearListener implements Animation.AnimationListener {
final Harvest2Activity.TouchListener l;
final int index;

	/**
	 * index is the slot in activity.ine whose view this animation moves.
	 */
	Harvest2ActivityTouchAppearListener(Harvest2Activity.TouchListener l,int index){
		this.l = l;
		this.index = index;
	}

	@Override
    public void onAnimationStart(Animation animation){
        // アニメーションが開始した時に呼ばれる。
    	final FrameLayout harvestFrameLayout = (FrameLayout)l.activity.findViewById(R.id.harvestFrameLayout);
    }
    
    @Override
    public void onAnimationEnd(Animation animation){
        // アニメーションが終了したときに呼ばれる。
    	l.activity.ine.get(index).put("status","waiting");
    	l.activity.ine.get(index).put("commingUpTime",System.currentTimeMillis());
		ImageView ineImageView = (ImageView)l.activity.ine.get(index).get("ineImageView");
		ineImageView.setVisibility(View.INVISIBLE);

		// 元の位置へlayoutを上書きする
		{
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				l.activity.ine0Bitmap.getWidth(), l.activity.ine0Bitmap.getHeight());
				// これを指定しないと、初期座標が画面の中心あたりになってしまう
				params.gravity = Gravity.TOP |Gravity.LEFT; 
		params.setMargins(Integer.parseInt(l.activity.ine.get(index).get("x").toString()),
				Integer.parseInt(l.activity.ine.get(index).get("y").toString()), 0, 0);
		ineImageView.setLayoutParams(params);
		}
		// Same point rule as the touch handler: ine1 10, ine2 20, ine4 100, ine0 1, damage 0,
		// applied only while maxIne is at least 1000 or points are below 1000.
		if(l.activity.maxIne>=1000 || l.activity.inePoints<1000){
        	if(l.activity.ine.get(index).get("face").toString().equals("ine1")){
        		l.activity.inePoints+=10;
        	}else if(l.activity.ine.get(index).get("face").toString().equals("ine2")){
        		l.activity.inePoints+=20;
        	}else if(l.activity.ine.get(index).get("face").toString().equals("ine4")){
        		l.activity.inePoints+=100;
        	}else if(l.activity.ine.get(index).get("face").toString().equals("ine0")){
        		l.activity.inePoints+=1;
        	}
		}
		l.activity.ine.get(index).put("face","ine0");
		TextView ineTextView = (TextView)l.activity.findViewById(R.id.ineTextView);
		ineTextView.setText(l.activity.inePoints+"\n稲");	
		IneCrypt.setInePointsHarvest(l.activity, l.activity.inePoints);
		
		String faces = "";
		for(int i=0;i<l.activity.NUMBER_OF_INE;i++){
			if(l.activity.ine.get(i).get("face").toString().equals("ine0")){
				faces += "0";
			}else if(l.activity.ine.get(i).get("face").toString().equals("ine1")){
				faces += "1";
			}else if(l.activity.ine.get(i).get("face").toString().equals("ine2")){
				faces += "2";
			}else if(l.activity.ine.get(i).get("face").toString().equals("ine4")){
				faces += "4";
			}else if(l.activity.ine.get(i).get("face").toString().equals("damage")){
				faces += "d";
			}else{
				faces += "0";
			}
		}
		// Only put here; it is persisted when the activity commits its editor.
		l.activity.editor.putString("ineFace2",faces);
    }

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}
 }
