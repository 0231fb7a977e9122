/*
 * Finishes a slot's harvest once its animation ends. The slot goes back to waiting with a new
 * timestamp, and its image is hidden and repositioned. Points are added according to the face that
 * was harvested, then the total and every slot's face code are saved. All state lives in the
 * enclosing activity, reached through this$1.this$0.
 */
package net.obdefen.myojiSengoku;

import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.obdefen.util.string.IneCrypt;

class HarvestActivity$TouchListener$3 implements Animation.AnimationListener {
    final HarvestActivity.TouchListener this$1;
    final int val$index;
    
    HarvestActivity$TouchListener$3(final HarvestActivity.TouchListener this$1, final int val$index) {
        this.this$1 = this$1;
        this.val$index = val$index;
    }
    
    @Override
    public void onAnimationEnd(final Animation animation) {
        this.this$1.this$0.ine.get(this.val$index).put("status", "waiting");
        // commingUpTime records, in wall-clock milliseconds, the moment the slot went back to
        // waiting.
        this.this$1.this$0.ine.get(this.val$index).put("commingUpTime", System.currentTimeMillis());
        final ImageView ineImageView = ((ImageView)this.this$1.this$0.ine.get(this.val$index).get("ineImageView"));
        // 4 is View.INVISIBLE, so the view keeps its place in the layout while hidden.
        ineImageView.setVisibility(4);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.this$1.this$0.ine0Bitmap.getWidth(), this.this$1.this$0.ine0Bitmap.getHeight());
        // 51 is Gravity.TOP | Gravity.LEFT (48 | 3), so the margins below act as x and y offsets
        // from the top-left corner, with the size taken from ine0Bitmap.
        layoutParams.gravity = 51;
        layoutParams.setMargins(Integer.parseInt(this.this$1.this$0.ine.get(this.val$index).get("x").toString()), Integer.parseInt(this.this$1.this$0.ine.get(this.val$index).get("y").toString()), 0, 0);
        ineImageView.setLayoutParams(layoutParams);
        // Points are added unless maxIne is under 1000 and inePoints has already reached 1000. The
        // check comes before the add, so with maxIne 500 a total of 990 plus an ine4 harvest
        // becomes 1090, and after that it stops growing.
        if (this.this$1.this$0.maxIne >= 1000 || this.this$1.this$0.inePoints < 1000L) {
            if (this.this$1.this$0.ine.get(this.val$index).get("face").toString().equals("ine1")) {
                this.this$1.this$0.inePoints += 10L;
            }
            else if (this.this$1.this$0.ine.get(this.val$index).get("face").toString().equals("ine2")) {
                this.this$1.this$0.inePoints += 20L;
            }
            else if (this.this$1.this$0.ine.get(this.val$index).get("face").toString().equals("ine4")) {
                this.this$1.this$0.inePoints += 100L;
            }
            else if (this.this$1.this$0.ine.get(this.val$index).get("face").toString().equals("ine0")) {
                ++this.this$1.this$0.inePoints;
            }
        }
        // This is set after scoring so that the harvested face decides the points, and so that
        // this slot encodes as "0" below.
        this.this$1.this$0.ine.get(this.val$index).put("face", "ine0");
        ((TextView)this.this$1.this$0.findViewById(R.id.ineTextView)).setText(this.this$1.this$0.inePoints + "\n稲");
        IneCrypt.setInePointsHarvest(this.this$1.this$0, this.this$1.this$0.inePoints);
        String s = "";
        // One character per slot, in index order: ine0 to 0, ine1 to 1, ine2 to 2, ine4 to 4,
        // damage to d, and anything else to 0. For example, slots ine0, ine2 and damage give
        // "02d".
        for (int i = 0; i < this.this$1.this$0.NUMBER_OF_INE; ++i) {
            if (this.this$1.this$0.ine.get(i).get("face").toString().equals("ine0")) {
                s += "0";
            }
            else if (this.this$1.this$0.ine.get(i).get("face").toString().equals("ine1")) {
                s += "1";
            }
            else if (this.this$1.this$0.ine.get(i).get("face").toString().equals("ine2")) {
                s += "2";
            }
            else if (this.this$1.this$0.ine.get(i).get("face").toString().equals("ine4")) {
                s += "4";
            }
            else if (this.this$1.this$0.ine.get(i).get("face").toString().equals("damage")) {
                s += "d";
            }
            else {
                s += "0";
            }
        }
        this.this$1.this$0.editor.putString("ineFace", s);
    }
    
    @Override
    public void onAnimationRepeat(final Animation animation) {
    }
    
    @Override
    public void onAnimationStart(final Animation animation) {
        final FrameLayout frameLayout = (FrameLayout)this.this$1.this$0.findViewById(R.id.harvestFrameLayout);
    }
}
