/*
 * Runs a timed battle against an enemy force from Ming. onCreate fills the intro screen from the
 * item database and from the player's equipped items. The start button then builds a red enemy
 * gauge and a blue village gauge and starts a Timer whose ticks are posted to the main thread as
 * battle() calls. battle() alternates player and enemy hits, shrinking gauge widths until one
 * reaches zero. A win shows a share panel whose OK button grants a reward item; a loss or an
 * escape takes residents from one family before returning to the village. scaledDensity, the
 * gauges, turn, isFinished and mTimer are shared between the listeners and battle().
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.obdefen.util.widget.FontFitTextView;

public class ChinaBattleActivity extends TemplateActivity { 

	/**
	 * Flat amount added to every player hit in battle(), after the offense bonus is applied.
	 */
	int rareBonus=0;
	/**
	 * Created in onCreate, played in battle(), and released and nulled in onDestroy; each playback
	 * site checks for null first.
	 */
	MediaPlayer shortSoundHit,shortSoundWin;

	/**
	 * Counts battle ticks: even values are player attacks and odd values enemy attacks, so the
	 * player always strikes first.
	 */
	int turn;

    /**
     * Created by the start button. Their current pixel widths are the remaining health of each
     * side, and battle() reads them every tick, so battle() must not run before start.
     */
    View enemyGaugeView;
    View villageGaugeView;
    /**
     * Message box created by the start button and rewritten by battle() on every tick to say which
     * side attacked.
     */
    TextView attackTextView;
    
    int attackLabelAnimationCount;
    int enemyImageWrapAnimationCount;
	/**
	 * Created by the start button; every cancel site checks mTimer for null first and sets it back
	 * to null afterwards.
	 */
	MyTimerTask timerTask = null;
	Timer mTimer = null;
	/**
	 * Created on the main thread, so runnables posted to it from the timer thread run where views
	 * may be changed.
	 */
	Handler mHandler = new Handler();
	/**
	 * Set when either gauge reaches zero; a later tick then cancels and purges any timer that is
	 * still left.
	 */
	boolean isFinished=false;
	
    /**
     * Two data helpers: the first supplies item and family reference data, the second the player's
     * equipped items, residents, buildings and history.
     */
    SQLiteDatabase myojiSengokuDataDb;
    MyojiSengokuData myojiSengokuData;
    SQLiteDatabase myojiSengokuUserDataDb;
    MyojiSengokuUserData myojiSengokuUserData;
    
    /**
     * Bonus totals read once in onCreate; battle() scales hits by value/5000, so a value of 500
     * changes a hit by a tenth.
     */
    double itemEffectOffense;
    double itemEffectDefense;
	/**
	 * Multiplies the layout's scaled units into pixels; it is assigned near the end of onCreate
	 * and read by the start button and by battle().
	 */
	float scaledDensity;

	/** Called when the activity is first created. */
	       @Override
	       public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.china_battle);

	        // init
	        myojiSengokuData=MyojiSengokuData.getInstance(this, getResources().getAssets());
	        // Both data classes come from getInstance and are opened for reading; the handles are
	        // kept as fields for later queries.
	        myojiSengokuDataDb=myojiSengokuData.getReadableDatabase();
	        
	        
	        myojiSengokuUserData=MyojiSengokuUserData.getInstance(this, getResources().getAssets());
	        myojiSengokuUserDataDb=myojiSengokuUserData.getReadableDatabase();
	   
	        // One player for the hit sound and one for the victory sound, each reused for every
	        // playback.
	        shortSoundHit = MediaPlayer.create(this, R.raw.hit01);
	        shortSoundWin = MediaPlayer.create(this, R.raw.kendo_girls05);

			// Preferences file named by the prefs_name string; its "myoji" entry supplies the
			// family name shown on several labels.
			SharedPreferences sharedPreferences = getSharedPreferences(((Object)getText(R.string.prefs_name)).toString(),MODE_PRIVATE);

((TextView)findViewById(R.id.titleTextView)).setText("明から敵がやってきました");

String equipText;
// The enemy's equipment is a fixed list of item ids, each looked up in the item data by its
// number.
String enemyEquip="77,77,76,84,76";
String[] equipItemArray=enemyEquip.split(",");
		if(equipItemArray.length==0) {
			equipText="装備なし";
		}
		else { 
			equipText="";
			// The names of the first four ids are joined with spaces, a fifth entry only appends
			// "など", and any further entries add nothing, so these five ids give four names
			// followed by that suffix.
			for(int i=0;i<equipItemArray.length;i++) { 
				if(i<4) { 
					equipText+=myojiSengokuData.getItem(Integer.parseInt(equipItemArray[i].toString())).get("item_name").toString()+" ";
				}
				else if(i==4) { 
					equipText+="など";
				}
			}
		}
	((TextView)findViewById(R.id.enemyTextView)).setText("敵の情報:"+equipText);

		// Equipped items are shown as up to four icons rather than as text, so equipText is "装備なし"
		// when nothing is equipped and stays empty otherwise.
		List fitItemList = myojiSengokuUserData.getFitItems();
		if(fitItemList.size()==0) { 
			equipText="装備なし";
		}
		else { 
			equipText="";
			int itemCounter=0;
			
			for(int i=0;i<fitItemList.size();i++) { 
			
			// Only the first four items get an icon, matching the four image views in the layout;
			// later items are skipped.
			if(i<4) { 
				Map item=(Map) fitItemList.get(i);
				
	   	        Bitmap bitmap;

		    	try {
						String imageFolder="";
		 	        	// Maps item_kind to an asset folder. Kinds 2 and 3 share item/2/, and an
		 	        	// unlisted kind leaves the folder empty, so the image name is opened from
		 	        	// the asset root.
		 	        	if(item.get("item_kind").toString().equals("1")) {
			        		imageFolder="item/1/";
			    		}
		 	        	else if(item.get("item_kind").toString().equals("2") || item.get("item_kind").toString().equals("3")) {
		 	        		imageFolder="item/2/";
		 	        	}
			    		else if(item.get("item_kind").toString().equals("4")) {
			        		imageFolder="item/4/";
			    		}
			    		else if(item.get("item_kind").toString().equals("5")) {
			        		imageFolder="item/5/";
			    		}
			    		else if(item.get("item_kind").toString().equals("6")) {
			        		imageFolder="item/6/";
			    		}		
	   	            // A failure opening or decoding one image is printed and caught inside the
	   	            // loop, so the remaining icons still load.
	   	            InputStream is = getResources().getAssets().open(imageFolder+item.get("item_image").toString());
	   	            bitmap = BitmapFactory.decodeStream(is);
	   	       		// The reference is read right away while the local bitmap still holds the
	   	       		// image, so ref.get() returns it here.
	   	       		SoftReference<Bitmap> ref = new SoftReference<Bitmap>(bitmap);

	   	    		LayoutParams frameParams=new FrameLayout.LayoutParams( (int) (30*scaledDensity),(int) (30*scaledDensity));
	   	       		frameParams.gravity = Gravity.TOP | Gravity.LEFT;
	   	     		frameParams.setMargins((int) ((125+itemCounter*30)*scaledDensity),(int) (15*scaledDensity),0,0);

	   	            is.close();

// The loop index picks one of four fixed image views: index 0 fills itemImageView1, index 3 fills
// itemImageView4.
if(i==0) {
	((ImageView)findViewById(R.id.itemImageView1)).setImageBitmap(ref.get());
}
else if(i==1) {
	((ImageView)findViewById(R.id.itemImageView2)).setImageBitmap(ref.get());
}
else if(i==2) {
	((ImageView)findViewById(R.id.itemImageView3)).setImageBitmap(ref.get());
}
else if(i==3) {
	((ImageView)findViewById(R.id.itemImageView4)).setImageBitmap(ref.get());
}
	   	       		
				}
	   	        	catch(Exception e){ 
	   	        		e.printStackTrace();
	   	        	}
	   	        	
	   	        	// Rises once for each of the first four items, including items whose image
	   	        	// failed to load.
	   	        	itemCounter+=1;
			}
			
		}
}
			
	((TextView)findViewById(R.id.villageTextView)).setText(sharedPreferences.getString("myoji", "")+"家の情報:"+equipText);

// Starting at zero makes the first tick a player attack.
turn=0;

// Half of the time the enemy portrait is swapped for the second drawable; otherwise the layout's
// default image stays.
if(Math.random()*2d<1d) { 
	((ImageView)findViewById(R.id.enemyImageView)).setImageResource(R.drawable.china_enemy2);	
}		

itemEffectOffense=(double)myojiSengokuUserData.getFitEffectOffense();
// Defense adds equipped-item defense to two building defense values; both totals stay fixed for
// the whole battle.
itemEffectDefense=(double)myojiSengokuUserData.getFitEffectDefense()+(double)myojiSengokuUserData.getBuildingDefense()+(double)myojiSengokuUserData.getBuildingDefense2();

		ImageView startImageView2 = (ImageView)findViewById(R.id.star1ImageView);

		FontFitTextView  powerRateFontFitTextView=(FontFitTextView)findViewById(R.id.powerRateTextView);
		// The rating is the ceiling of the combined bonuses over 5. For example, offense 12 and
		// defense 20 give 32/5 = 6.4, shown as "x 7".
		powerRateFontFitTextView.setText("x "+Integer.toString((int) Math.ceil((itemEffectOffense+itemEffectDefense)/5d)));

		// Must be set before the start button builds the gauges, whose sizes and margins are all
		// multiplied by it.
		scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		((Button)findViewById(R.id.startButton)).setOnClickListener(startListener);
		((Button)findViewById(R.id.escapeButton)).setOnClickListener(escapeListener);
		
		((TextView)findViewById(R.id.villageTextView)).setOnClickListener(itemListener);

    }
    
    @Override
    protected void onResume() {
        super.onResume();      

        // Background music starts again every time the screen returns to the foreground.
        BgmManager.newIntance(this).playSound(R.raw.samurai_sword);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only a stop request is recorded here; onStop carries out the stop if the mode is still
        // STOP_REQUESTED by then.
        BgmManager.newIntance(this).setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
    }
    
    @Override
    public void onDestroy() {
        // Both players are released and nulled, so any later playback check in battle() skips
        // them.
        if (shortSoundHit != null) {
            shortSoundHit.release();
            shortSoundHit = null;
        }
        if (shortSoundWin != null) {
            shortSoundWin.release();
            shortSoundWin = null;
        }
        super.onDestroy();
        // Cancelling the timer stops new ticks from being posted.
        if(mTimer!=null) { 
            mTimer.cancel();
            mTimer = null;
        }
        // Clearing the handler drops a battle() call that the last tick may already have queued.
        mHandler.removeCallbacksAndMessages(null);
    }
    
    @Override
    public void onStart() {
        super.onStart();
    }    
    
    @Override
    public void onStop() {
        super.onStop();

        // Playback is stopped with -1 only if the mode set in onPause is unchanged when the screen
        // is no longer visible.
        if (BgmManager.newIntance(this).getMode() == BgmManager.BgmManagerState.STOP_REQUESTED) {
            BgmManager.newIntance(this).playSound(-1);
        }   

    }

    
    /**
     * Runs on the Timer's background thread and only posts battle() to mHandler, because battle()
     * changes views that must be touched on the main thread.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {

            mHandler.post( new Runnable() {
                public void run() {  
                	
                	battle();
                	
                }
            });
        }
    }

    
    /**
     * One battle tick: it stamps battleTime, applies one hit for the side whose turn it is,
     * advances turn and ends the fight when a gauge width reaches zero. Widths come from getWidth,
     * the last laid-out size; with ticks 1.5 seconds apart, the previous setLayoutParams has been
     * laid out by the next tick.
     */
    void battle() {
    		   
    	SharedPreferences sharedPreferences = getSharedPreferences(((Object)getText(R.string.prefs_name)).toString(),MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();  
		// The time of the latest tick is saved on every turn, not only when the battle ends.
		editor.putLong("battleTime", System.currentTimeMillis());  
		editor.commit();  

		int populationBonus=0;
		int population=myojiSengokuUserData.getPopulation();
		
		
		// Large villages take extra damage. Above 100 people the bonus is population/20 percent,
		// so 300 people give 15; 100 or fewer give none.
		if(population>100) { 
			populationBonus=population/20;
		}
		
		
		// Both locals start at the current widths, and only the side hit this tick is
		// recalculated. The win check can therefore only pass after a player hit, and the loss
		// check only after an enemy hit.
		int cGaugeViewWidth=enemyGaugeView.getWidth();
 		int villageGaugeViewWidth=villageGaugeView.getWidth();

 	if(turn%2==0) { 
 		// The message includes the stored family name; it is empty if none was saved.
 		attackTextView.setText("　"+sharedPreferences.getString("myoji", "")+"家の攻撃\n　敵にダメージを与えた");
 		
    	enemyImageWrapAnimationCount=0;
 		// The base hit is a random pixel count below 45 scaled units, truncated toward zero.
 		int damage=(int)(Math.random()*45d*scaledDensity);
 		// The offense bonus adds damage*offense/5000, then rareBonus. With scale 2 and a random
 		// 0.5 the base is 45; offense 500 adds 4 (4.5 truncated), giving 49.
 		damage=damage+(int)(damage*itemEffectOffense/100d/50d)+rareBonus;
 		// The hit is clamped between 1 and the remaining width, so every hit removes at least one
 		// pixel and the width stops at zero.
 		if(damage>enemyGaugeView.getWidth()) { 
 			damage=enemyGaugeView.getWidth();
 		}
 		else if(damage<1) { 
 			damage=1;
 		}
 		cGaugeViewWidth=enemyGaugeView.getWidth()-damage;
 		
 		// The gauge shrinks by replacing its LayoutParams with the new width and the margins it
 		// was created with, so it loses length from the right.
 		LayoutParams frameParams=new FrameLayout.LayoutParams(enemyGaugeView.getWidth()-damage,(int) (20*scaledDensity));
 		frameParams.gravity = Gravity.TOP | Gravity.LEFT;
		frameParams.setMargins((int) (60*scaledDensity),(int) (60*scaledDensity),0,0);
 		enemyGaugeView.setLayoutParams(frameParams);
 		enemyGaugeView.invalidate();
 		
 		
      	AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.getRingerMode();
        
        // The hit sound plays when the "music" preference is "1"; a missing entry counts as "1".
        if(shortSoundHit != null && sharedPreferences.getString("music","1").equals("1")) {
            shortSoundHit.start();
        }
 		
 	}
 	else { 
 		attackTextView.setText("　明の攻撃\n　敵からダメージを受けた");
 		
    	enemyImageWrapAnimationCount=0;
        // The enemy base hit is random below 60 scaled units. Defense removes base*defense/5000
        // and the population bonus adds base*bonus/100. With scale 2, a random 0.5, defense 1000
        // and 300 people: 60 - 12 + 9 = 57.
        int baseDamage=(int)(Math.random()*60d*scaledDensity);
        int damage=baseDamage-(int)(baseDamage*itemEffectDefense/100d/50d);
 		damage=damage+baseDamage*populationBonus/100;
 		
 		// With very high defense the result can fall below 1, and the clamp then still removes one
 		// pixel.
 		if(damage>villageGaugeView.getWidth()) { 
 			damage=villageGaugeView.getWidth();
 		}
 		else if(damage<1) { 
 			damage=1;
 		}
 		villageGaugeViewWidth=villageGaugeView.getWidth()-damage;
 		
 		LayoutParams frameParams=new FrameLayout.LayoutParams(villageGaugeView.getWidth()-damage,(int) (20*scaledDensity));
 		frameParams.gravity = Gravity.TOP | Gravity.LEFT;
 		// Keeps the village gauge at the lower position it was created with.
 		frameParams.setMargins((int) (60*scaledDensity),(int) (400*scaledDensity),0,0);
 		villageGaugeView.setLayoutParams(frameParams);
 		villageGaugeView.invalidate();
 		
 		
      	AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.getRingerMode();
        
        if(shortSoundHit != null && sharedPreferences.getString("music","1").equals("1")) {
            shortSoundHit.start();
        }
 		
 	}
		
		// turn advances before the end checks, so the next tick switches sides.
		turn+=1;
		
		// Once the battle has ended, any timer still held is cancelled and purged; the hit from
		// this tick has already been applied.
		if(isFinished) {  
			if(mTimer!=null) { 
		        mTimer.cancel();
		        mTimer.purge();
		        mTimer = null;
			}
		}
 		 
 		// Enemy gauge emptied: the timer stops, the victory sound plays, and a panel with three
 		// share buttons and an OK button is laid over the main frame.
 		if(cGaugeViewWidth<=0) {  

 			if(mTimer!=null) { 
 				mTimer.cancel();
 				mTimer = null;
 			}
 			isFinished=true;

        	AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            am.getRingerMode();
            
            if(shortSoundWin != null && sharedPreferences.getString("music","1").equals("1")) {
                shortSoundWin.start();
            }

 			// The panel is built in code at fixed scaled offsets, and its children are placed by
 			// margins inside it.
 			FrameLayout frameLayout = new FrameLayout(this);
			LayoutParams frameLayoutParams=new FrameLayout.LayoutParams((int) (240*scaledDensity),(int) (220*scaledDensity));
			frameLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			frameLayoutParams.setMargins((int) (40*scaledDensity),(int) (100*scaledDensity),0,0);
			frameLayout.setLayoutParams(frameLayoutParams);
			frameLayout.setBackgroundResource(R.drawable.attack_back);
			
			
			TextView villageTextView = new TextView(this);
			LayoutParams villageTextViewParams=new FrameLayout.LayoutParams( (int) (240*scaledDensity),(int) (220*scaledDensity));
			villageTextViewParams.gravity = Gravity.TOP | Gravity.LEFT;
			villageTextViewParams.setMargins((int) (20*scaledDensity),(int) (10*scaledDensity),0,0);
			villageTextView.setLayoutParams(villageTextViewParams);
			villageTextView.setText("戦いに勝利!!");
			frameLayout.addView(villageTextView);

			ImageButton twtwitterButton = new ImageButton(this);
			LayoutParams twtwitterButtonParams=new FrameLayout.LayoutParams((int) (40*scaledDensity),(int) (40*scaledDensity));
			twtwitterButtonParams.gravity = Gravity.TOP | Gravity.LEFT;
			twtwitterButtonParams.setMargins((int) (20*scaledDensity),(int) (60*scaledDensity),0,0);
			twtwitterButton.setLayoutParams(twtwitterButtonParams);
			twtwitterButton.setPadding(0, 0, 0, 0);
			twtwitterButton.setBackgroundResource(0);
			twtwitterButton.setImageResource(R.drawable.twitter);
			twtwitterButton.setOnClickListener( tweetListener);
			frameLayout.addView(twtwitterButton);
			
			
			ImageButton facebookButton = new ImageButton(this);
			LayoutParams facebookButtonParams=new FrameLayout.LayoutParams((int) (40*scaledDensity),(int) (40*scaledDensity));
			facebookButtonParams.gravity = Gravity.TOP | Gravity.LEFT;
			facebookButtonParams.setMargins((int) (100*scaledDensity),(int) (60*scaledDensity),0,0);
			facebookButton.setLayoutParams(facebookButtonParams);
			facebookButton.setPadding(0, 0, 0, 0);
			facebookButton.setBackgroundResource(0);
			facebookButton.setImageResource(R.drawable.facebook);
			facebookButton.setOnClickListener( facebookListener);
			frameLayout.addView(facebookButton);
			
			
			ImageButton lineButton = new ImageButton(this);
			LayoutParams lineButtonParams=new FrameLayout.LayoutParams((int) (40*scaledDensity),(int) (40*scaledDensity));
			lineButtonParams.gravity = Gravity.TOP | Gravity.LEFT;
			lineButtonParams.setMargins((int) (180*scaledDensity),(int) (60*scaledDensity),0,0);
			lineButton.setLayoutParams(lineButtonParams);
			lineButton.setPadding(0, 0, 0, 0);
			lineButton.setBackgroundResource(0);
			lineButton.setImageResource(R.drawable.line);
			lineButton.setOnClickListener( lineListener);
			frameLayout.addView(lineButton);

			
			// OK moves on to the reward step in okListener; the share buttons leave the panel
			// open, so sharing can come first.
			Button okButton=new Button(this);

			LayoutParams okButtonParams=new FrameLayout.LayoutParams((int) (200*scaledDensity),(int) (40*scaledDensity));
			okButtonParams.gravity = Gravity.TOP | Gravity.LEFT;
			okButtonParams.setMargins((int) (20*scaledDensity),(int) (160*scaledDensity),0,0);
			
			okButton.setLayoutParams(okButtonParams);
			okButton.setText("OK");
			okButton.setOnClickListener(okListener);
			okButton.setBackgroundResource(R.drawable.button_white);
 			
			frameLayout.addView(okButton);
			
 			
			((FrameLayout)findViewById(R.id.frameLayout)).addView(frameLayout);
			
 			// Records the victory in the village history together with the code string passed as
 			// the second argument.
 			myojiSengokuUserData.insertVillageHistory("明からの敵に勝ちました", "33");
			
 		}
 		else if(villageGaugeViewWidth<=0) {  

 			// Village gauge emptied: the timer stops and one non-famous family loses residents
 			// before the defeat dialogs appear.
 			if(mTimer!=null) { 
 				mTimer.cancel();
 				mTimer = null;
 			}
 			isFinished=true;
 			
 			Map<String, Object> deleteMyoji=null;
 			int deletePopulation=0;
 			// famous families are never taken; draw again, leaving out the famous ones drawn, until a
 			// non-famous one comes up or nobody is left
 			List<String> famousMyoji=new ArrayList<String>();
 			// Famous names drawn so far are passed to getAwayResident as an exclusion array, so
 			// the list grows by one name for each famous draw. A null or empty result ends the
 			// loop with deleteMyoji null.
 			while(deleteMyoji==null) { 
 				deleteMyoji=myojiSengokuUserData.getAwayResident(famousMyoji.toArray(new String[0]));
 				if(deleteMyoji==null || deleteMyoji.size()==0) { 
 					deleteMyoji=null;
 					break;
 				}
 				boolean deleteMyojiFamous=myojiSengokuData.getMyojiFamous(deleteMyoji.get("myoji").toString());
 				
 				if(!deleteMyojiFamous) { 
 					// Families above 20 lose 10 to 14 people (10 plus the floor of random*5).
 					// Smaller families are removed entirely, and their whole population is
 					// reported as lost.
 					deletePopulation=Integer.parseInt(deleteMyoji.get("population").toString());

 					if(Integer.parseInt(deleteMyoji.get("population").toString())>20) {  
 						deletePopulation=10+(int) (Math.random()*5d);
 						myojiSengokuUserData.decreaseResident(deleteMyoji.get("myoji").toString(), deletePopulation);
 					}
 					else {  
 						myojiSengokuUserData.deleteMyoji(deleteMyoji.get("myoji").toString());
 					}
 					break;
 				}
 				else { 
 					famousMyoji.add(deleteMyoji.get("myoji").toString());
 					deleteMyoji=null;
 				}
 			}
 			
 			// Final copies let the dialog listeners read the chosen family and the count after
 			// battle() has returned.
 			final Map<String, Object> awayResidentCopy=deleteMyoji;
 			final int lostPopulation=deletePopulation;

 	    	// Both dialogs are non-cancelable and ignore outside taps, so OK is the only way
 	    	// forward; each path ends in VillageActivity with this activity finished.
 	    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(ChinaBattleActivity.this,R.style.MyDialogTheme));
 	        alertDialog.setCancelable(false).setTitle("戦いに敗北・・・").setMessage("次回の戦いに向け、装備を強化してください！").
 	           setNegativeButton("OK", new DialogInterface.OnClickListener() {
 	              public void onClick(DialogInterface dialog, int whichButton) {

	 	    	    	// If no family was taken, the second dialog is skipped and the player goes
	 	    	    	// straight to the village.
	 	    	    	if(awayResidentCopy==null) { 
	 	    	    		Intent intent = new Intent(ChinaBattleActivity.this,VillageActivity.class);
	 	    	    		startActivity(intent);	
	 	    	    		finish(); 
	 	    	    		return;
	 	    	    	}
	 	    	    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(ChinaBattleActivity.this,R.style.MyDialogTheme));
	 	    	        // The message shows the family and the number taken, for example a family
	 	    	        // name followed by 家12人が連れ去られました.
	 	    	        alertDialog.setCancelable(false).setTitle("").setMessage(awayResidentCopy.get("myoji").toString()+"家"+lostPopulation+"人が連れ去られました").
	 	    	           setNegativeButton("OK", new DialogInterface.OnClickListener() {
	 	    	              public void onClick(DialogInterface dialog, int whichButton) {
	 	    		               	
	 	    		            	Intent intent = new Intent(ChinaBattleActivity.this,VillageActivity.class);
	 	    		            	startActivity(intent);	
	 	    		            	finish(); 
	 	    	              }
	 	    	          }).show().setCanceledOnTouchOutside(false); 

 	              }
 	          }).show().setCanceledOnTouchOutside(false); 

			}

    }
    

    /**
     * Escaping costs residents of one family picked by getAwayResident without the famous-family
     * exclusion used on defeat. The loss is tiered by family size and shown in a dialog before
     * returning to the village.
     */
    OnClickListener escapeListener = new OnClickListener() {
    	   @Override
    	   public void onClick(View v) {

    			int population=myojiSengokuUserData.getPopulation();
    		   SharedPreferences sharedPreferences = getSharedPreferences(((Object)getText(R.string.prefs_name)).toString(),MODE_PRIVATE);
    		   Editor editor = sharedPreferences.edit();

				Map<String, Object> deleteMyoji=myojiSengokuUserData.getAwayResident();
				// If no family is available, escaping costs nothing and returns to the village at
				// once.
				if(deleteMyoji==null || deleteMyoji.size()==0) { 
					Intent intent = new Intent(ChinaBattleActivity.this,VillageActivity.class);
					startActivity(intent);	
					finish(); 
					return;
				}

				// Three tiers apply. Above 20 loses 10 to 14. From 11 to 20 loses 5 to 7; for
				// example, 15 people lose 5 plus the floor of random*3. Ten or fewer are removed
				// entirely, and the full count is reported.
				int deletePopulation=Integer.parseInt(deleteMyoji.get("population").toString());
				if(Integer.parseInt(deleteMyoji.get("population").toString())>20) {  
					deletePopulation=10+(int) (Math.random()*5d);
					myojiSengokuUserData.decreaseResident(deleteMyoji.get("myoji").toString(), deletePopulation);
				}
				else if(Integer.parseInt(deleteMyoji.get("population").toString())>10) {  
					deletePopulation=5+(int) (Math.random()*3d);
					myojiSengokuUserData.decreaseResident(deleteMyoji.get("myoji").toString(), deletePopulation);
				}
				else {  
					myojiSengokuUserData.deleteMyoji(deleteMyoji.get("myoji").toString());
				}

				final Map<String, Object> awayResidentCopy=deleteMyoji;
				final int lostPopulation=deletePopulation;

				AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(ChinaBattleActivity.this,R.style.MyDialogTheme));
				alertDialog.setCancelable(false).setTitle("").setMessage(awayResidentCopy.get("myoji").toString()+"家"+lostPopulation+"人が連れ去られました").
				   setNegativeButton("OK", new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int whichButton) {
				               	
				            	Intent intent = new Intent(ChinaBattleActivity.this,VillageActivity.class);
				            	startActivity(intent);	
				            	finish(); 
				      }
				  }).show().setCanceledOnTouchOutside(false); 

        }

    }; 
    

    
    /**
     * Switches from the intro to the battle. It hides the intro views, builds both gauges, their
     * labels and the message box, then starts the timer. The start and escape buttons are hidden
     * here, so the battle cannot be started twice or escaped once it is running.
     */
    OnClickListener startListener = new OnClickListener() {
    	   @Override
    	   public void onClick(View v) {
    		
    			SharedPreferences sharedPreferences = getSharedPreferences(((Object)getText(R.string.prefs_name)).toString(),MODE_PRIVATE);
    			
    			
		        TextView  titleTextView=(TextView)findViewById(R.id.titleTextView);        
		    	titleTextView.setVisibility(View.INVISIBLE);

		        TextView  enemyTextView=(TextView)findViewById(R.id.enemyTextView);        
		    	enemyTextView.setVisibility(View.INVISIBLE);
		    	
		    	
		        FrameLayout  villageFrameLayout=(FrameLayout)findViewById(R.id.villageFrameLayout);        
		    	villageFrameLayout.setVisibility(View.INVISIBLE);
		    	
		    	
		        Button  startButton=(Button)findViewById(R.id.startButton);        
				startButton.setVisibility(View.INVISIBLE);


	            Button  escapeButton=(Button)findViewById(R.id.escapeButton);        
	            escapeButton.setVisibility(View.INVISIBLE);
	    		
	        	// Both gauges start 200 scaled units wide, so both sides begin with equal health
	        	// in pixels. These margins must match the ones battle() reapplies when it shrinks
	        	// them.
	        	enemyGaugeView = new View(ChinaBattleActivity.this);
				enemyGaugeView.setBackgroundColor(Color.RED);
				
				LayoutParams frameParams=
						new FrameLayout.LayoutParams((int) (200*scaledDensity),(int) (20*scaledDensity));
				frameParams.gravity = Gravity.TOP | Gravity.LEFT;
				frameParams.setMargins((int) (60*scaledDensity),(int) (60*scaledDensity),0,0);
				enemyGaugeView.setLayoutParams(frameParams);
	    		
				villageGaugeView = new View(ChinaBattleActivity.this);
				villageGaugeView.setBackgroundColor(Color.BLUE);
	    		LayoutParams villageGaugeViewParams=new FrameLayout.LayoutParams((int) (200*scaledDensity),(int) (20*scaledDensity));
	    		villageGaugeViewParams.gravity = Gravity.TOP | Gravity.LEFT;
	    		villageGaugeViewParams.setMargins((int) (60*scaledDensity),(int) (400*scaledDensity),0,0);
	    		villageGaugeView.setLayoutParams(villageGaugeViewParams);
	    		
	    		FrameLayout frameLayout=(FrameLayout)findViewById(R.id.frameLayout);

				frameLayout.addView(enemyGaugeView);
				frameLayout.addView(villageGaugeView);
				

	   	    	// The title, power and 0%/100% labels are static text at fixed offsets; none of
	   	    	// them changes as the gauges shrink.
	   	    	TextView enemyTitleTextView=new TextView(ChinaBattleActivity.this);
				
				LayoutParams enemyTitleTextViewParams=
						new FrameLayout.LayoutParams((int) (260*scaledDensity),(int) (20*scaledDensity));
						enemyTitleTextViewParams.gravity = Gravity.TOP | Gravity.LEFT;
						enemyTitleTextViewParams.setMargins((int) (30*scaledDensity),(int) (20*scaledDensity),0,0);
						enemyTitleTextView.setLayoutParams(enemyTitleTextViewParams);
	   	    	enemyTitleTextView.setText("敵:明国の精鋭");
	   	    	frameLayout.addView(enemyTitleTextView);
	   	    	
	   	    	
	   	    	TextView enemyPowerTextView=new TextView(ChinaBattleActivity.this);
	   	    	
				LayoutParams enemyPowerTextViewParam=
						new FrameLayout.LayoutParams((int) (80*scaledDensity),(int) (20*scaledDensity));
						enemyPowerTextViewParam.gravity = Gravity.TOP | Gravity.LEFT;
						enemyPowerTextViewParam.setMargins((int) (60*scaledDensity),(int) (40*scaledDensity),0,0);
						enemyPowerTextView.setLayoutParams(enemyPowerTextViewParam);
				
	   	    	enemyPowerTextView.setText("戦闘力");
	   	    	frameLayout.addView(enemyPowerTextView);
	   	    	
	   	    	
	   	    	TextView enemyMinTextView=new TextView(ChinaBattleActivity.this);
	   	    	
				LayoutParams enemyMinTextViewParam=
						new FrameLayout.LayoutParams((int) (30*scaledDensity),(int) (20*scaledDensity));
						enemyMinTextViewParam.gravity = Gravity.TOP | Gravity.LEFT;
						enemyMinTextViewParam.setMargins((int) (30*scaledDensity),(int) (60*scaledDensity),0,0);
						enemyMinTextView.setLayoutParams(enemyMinTextViewParam);
				
	   	    	enemyMinTextView.setText("0%");
	   	    	frameLayout.addView(enemyMinTextView);
	   	    	
	   	    	
	   	    	TextView enemyMaxTextView=new TextView(ChinaBattleActivity.this);
	   	    	
				LayoutParams enemyMaxTextViewParam=
						new FrameLayout.LayoutParams((int) (50*scaledDensity),(int) (20*scaledDensity));
						enemyMaxTextViewParam.gravity = Gravity.TOP | Gravity.LEFT;
						enemyMaxTextViewParam.setMargins((int) (270*scaledDensity),(int) (60*scaledDensity),0,0);
						enemyMaxTextView.setLayoutParams(enemyMaxTextViewParam);
				
	   	    	enemyMaxTextView.setText("100%");
	   	    	frameLayout.addView(enemyMaxTextView);

	   	    	
	   	    	TextView villageTitleTextView=new TextView(ChinaBattleActivity.this);
				
				LayoutParams villageTitleTextViewParams=
						new FrameLayout.LayoutParams((int) (260*scaledDensity),(int) (20*scaledDensity));
						villageTitleTextViewParams.gravity = Gravity.TOP | Gravity.LEFT;
						villageTitleTextViewParams.setMargins((int) (30*scaledDensity),(int) (360*scaledDensity),0,0);
						villageTitleTextView.setLayoutParams(villageTitleTextViewParams);
				
	   	    	// The village label uses the stored family name followed by 家.
	   	    	villageTitleTextView.setText(sharedPreferences.getString("myoji", "")+"家");
	   	    	frameLayout.addView(villageTitleTextView);
	   	    	
	   	    	
	   	    	TextView villagePowerTextView=new TextView(ChinaBattleActivity.this);
	   	    	
				LayoutParams villagePowerTextViewParam=
						new FrameLayout.LayoutParams((int) (80*scaledDensity),(int) (20*scaledDensity));
						villagePowerTextViewParam.gravity = Gravity.TOP | Gravity.LEFT;
						villagePowerTextViewParam.setMargins((int) (60*scaledDensity),(int) (380*scaledDensity),0,0);
						villagePowerTextView.setLayoutParams(villagePowerTextViewParam);
				
	   	    	villagePowerTextView.setText("戦闘力");
	   	    	frameLayout.addView(villagePowerTextView);
	   	    	
	   	    	
	   	    	TextView villageMinTextView=new TextView(ChinaBattleActivity.this);
	   	    	
				LayoutParams villageMinTextViewParam=
						new FrameLayout.LayoutParams((int) (30*scaledDensity),(int) (20*scaledDensity));
						villageMinTextViewParam.gravity = Gravity.TOP | Gravity.LEFT;
						villageMinTextViewParam.setMargins((int) (30*scaledDensity),(int) (400*scaledDensity),0,0);
						villageMinTextView.setLayoutParams(villageMinTextViewParam);
				
	   	    	villageMinTextView.setText("0%");
	   	    	frameLayout.addView(villageMinTextView);
	   	    	
	   	    	
	   	    	TextView villageMaxTextView=new TextView(ChinaBattleActivity.this);
	   	    	
				LayoutParams villageMaxTextViewParam=
						new FrameLayout.LayoutParams((int) (50*scaledDensity),(int) (20*scaledDensity));
						villageMaxTextViewParam.gravity = Gravity.TOP | Gravity.LEFT;
						villageMaxTextViewParam.setMargins((int) (270*scaledDensity),(int) (400*scaledDensity),0,0);
						villageMaxTextView.setLayoutParams(villageMaxTextViewParam);
				
	   	    	villageMaxTextView.setText("100%");
	   	    	frameLayout.addView(villageMaxTextView);

			
			// battle() rewrites this box's text every tick, so it must exist before the first
			// tick.
			attackTextView = new TextView(ChinaBattleActivity.this);
			LayoutParams attackTextViewParams=new FrameLayout.LayoutParams( (int) (240*scaledDensity),(int) (60*scaledDensity));
			attackTextViewParams.gravity = Gravity.TOP | Gravity.LEFT;
			attackTextViewParams.setMargins((int) (40*scaledDensity),(int) (280*scaledDensity),0,0);
			attackTextView.setLayoutParams(attackTextViewParams);
			attackTextView.setBackgroundResource(R.drawable.attack_back);
			
			frameLayout.addView(attackTextView);
    		
       		// Daemon timer: the first tick comes after one second, then one every 1.5 seconds,
       		// until battle() or onDestroy cancels it.
       		mTimer = new Timer(true); 
       		timerTask=new MyTimerTask();
       		
            mTimer.schedule(timerTask, 1000,1500);   
    		
    		   }
    	  
    	};
    

   	/**
   	 * Opens a tweet composer through a VIEW intent on the Twitter intent URL, with the victory
   	 * text URL-encoded as UTF-8. Any failure, such as no app handling the intent, is only printed.
   	 */
   	OnClickListener tweetListener = new OnClickListener() {
   	       
   		   @Override
   	       public void onClick(View v) {

   		        try {
   		        	SharedPreferences sharedPreferences = getSharedPreferences(((Object)getText(R.string.prefs_name)).toString(),MODE_PRIVATE);
   		        	 
   		            // ツイート実行
   		            Intent intent = new Intent(Intent.ACTION_VIEW,
   		                    Uri.parse("https://twitter.com/intent/tweet?"
   		                            + "text="+URLEncoder.encode("【戦国村を作ろう】明からの敵に勝ちました!! https://www.game-studio.example/landingpage/Sengoku1/ #戦国村","utf-8")
   		            ));
   		            // NEW_TASK together with MULTIPLE_TASK opens the target in a separate task
   		            // from this game.
   		            intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
   		            startActivity(intent);
      	        	 
   		        } catch(Exception e) {
   		        	e.printStackTrace();
   		        	
   		        }		    		   	      

   		   }
   		 
   		};
   		
    	/**
    	 * Opens a feed dialog URL on Facebook. Its description is the same victory text
    	 * URL-encoded, while the link parameter is already percent-encoded in the literal.
    	 */
    	OnClickListener facebookListener = new OnClickListener() {
       	       
        	       @Override
        	       public void onClick(View v) {

        		        try {
        		        	SharedPreferences sharedPreferences = getSharedPreferences(((Object)getText(R.string.prefs_name)).toString(),MODE_PRIVATE);
        		        	 
        		            Intent intent = new Intent(Intent.ACTION_VIEW,
        		            		Uri.parse("https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID"+"&display=popup&description="+URLEncoder.encode("【戦国村を作ろう】明からの敵に勝ちました!! https://www.game-studio.example/landingpage/Sengoku1/ ","utf-8")+"&link=https%3A%2F%2Fwww.game-studio.example%2Flandingpage%2FSengoku1%2F&redirect_uri=https://www.game-portal.example"));
        		            intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        		            startActivity(intent);
		        	 
        		        } catch(Exception e) {
        		        	e.printStackTrace();

        		        }		    		   	      

        	       }
        		 
        		};

            	OnClickListener lineListener = new OnClickListener() {
               	       
                	       @Override
                	       public void onClick(View v) {

                		        try {
                		        	final PackageManager packageManager = getPackageManager();
                		            try {
                		                packageManager.getApplicationInfo("jp.naver.line.android", 0);


                		            	SharedPreferences sharedPreferences = getSharedPreferences(((Object)getText(R.string.prefs_name)).toString(),MODE_PRIVATE);
                		            	 
                		            	Uri uri = Uri.parse("line://msg/text/" + URLEncoder.encode("【戦国村を作ろう】明からの敵に勝ちました!! https://www.game-studio.example/landingpage/Sengoku1/ ","utf-8"));
                		            	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                		                intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                		                startActivity(intent);


                		              } catch(PackageManager.NameNotFoundException e) {
                		            	  
                		            	  AlertDialog.Builder b = new AlertDialog.Builder(new ContextThemeWrapper(ChinaBattleActivity.this,R.style.MyDialogTheme));
                				    	   b.setTitle("").setMessage("LINEがインストールされていません").setPositiveButton("OK",null).show().setCanceledOnTouchOutside(false); 
                		              }
        		        	 
                		        } catch(Exception e) {
                		        	e.printStackTrace();
        		        	
                		        }		    		   	      

                	       }
                		 
                		};
    
    
  /**
   * Grants the victory reward: item 150 first, 151 if 150 is owned, 152 if both are owned; owning
   * only 150 yields 151. When all three are owned, 152 is inserted again. Then shows a result
   * dialog with the item's name and image.
   */
  OnClickListener okListener = new OnClickListener() {
       	       
   		   @Override
   	       public void onClick(View v) {
   			   
   		        	SharedPreferences sharedPreferences = getSharedPreferences(((Object)getText(R.string.prefs_name)).toString(),MODE_PRIVATE);
   				    	Editor editor = sharedPreferences.edit();  
   				    	
   		        	Map<String,Object> item=myojiSengokuData.getItem(150);
   		        	
   		        	if(myojiSengokuUserData.isOwnedItem(150)) { 
   		        		item=myojiSengokuData.getItem(151);
   		        		if(myojiSengokuUserData.isOwnedItem(151)) { 
   		        			item=myojiSengokuData.getItem(152);
   		        		}
   		        	}
   		        	myojiSengokuUserData.insertItem(item);        
        
   	    	final Dialog inodialog=new Dialog(new ContextThemeWrapper(ChinaBattleActivity.this,R.style.MyDialogTheme));
   	    	inodialog.setContentView(R.layout.result_dialog);

   	    	inodialog.setTitle(null);
   	    	inodialog.setCancelable(false);
   	    	inodialog.setCanceledOnTouchOutside(false);
   	            
   	    	TextView titleTextView=(TextView)inodialog.findViewById(R.id.titleTextView);
   	    	titleTextView.setText(item.get("item_name").toString()+"を手に入れました！");
   	    	
   	    	TextView messageTextView=(TextView)inodialog.findViewById(R.id.messageTextView);
   	    	messageTextView.setText("");
   	    	
   	        Bitmap bitmap;

	    	// This folder mapping has no branch for kind 6, and a failed image load is silently
	    	// ignored, so the dialog still opens without an image.
	    	try {
					String imageFolder="";
	 	        	if(item.get("item_kind").toString().equals("1")) {
		        		imageFolder="item/1/";
		    		}
	 	        	else if(item.get("item_kind").toString().equals("2") || item.get("item_kind").toString().equals("3")) {
	 	        		imageFolder="item/2/";
	 	        	}
		    		else if(item.get("item_kind").toString().equals("4")) {
		        		imageFolder="item/4/";
		    		}
		    		else if(item.get("item_kind").toString().equals("5")) {
		        		imageFolder="item/5/";
		    		}
	   	            InputStream is = getResources().getAssets().open(imageFolder+item.get("item_image").toString());
	   	            bitmap = BitmapFactory.decodeStream(is);
	   	       		SoftReference<Bitmap> ref = new SoftReference<Bitmap>(bitmap);
	   	       		
	   	       		ImageView imageView=(ImageView)inodialog.findViewById(R.id.imageView);
	   	       		
	   	            imageView.setImageBitmap(ref.get());
	   	            
	   	            is.close();
	   	        	}
	   	        	catch(Exception e){ 
	   	        	}
   
   			    	// The dialog cannot be cancelled, so its OK button, handled by
   			    	// resultDialogListener, is the only way out.
   			    	View okButton = inodialog.findViewById(R.id.okButton);		        		

   			    	okButton.setOnClickListener( resultDialogListener);
   		        	inodialog.show();
   		       		    	
   	       }
   		 
   		};
   	     		
   	 /**
   	  * Runs after the reward is stored. Owning all three reward items leads to the envoy screen;
   	  * otherwise the player returns to the village. Either way this activity finishes.
   	  */
   	 OnClickListener resultDialogListener = new OnClickListener() {
   		       	  
   					   @Override
   				       public void onClick(View v) {

					        if(myojiSengokuUserData.isOwnedItem(150) && myojiSengokuUserData.isOwnedItem(151) && myojiSengokuUserData.isOwnedItem(152)) { 
   		   				       	
                  	    	Intent intent = new Intent(ChinaBattleActivity.this,ChinaEnvoyActivity.class);
   		   		        	
   		   		        	startActivity(intent);	
   		   		            finish();  
					        	
					        }
					        else {
	   		   			       	
                  	    	Intent intent = new Intent(ChinaBattleActivity.this,VillageActivity.class);
	   		   		        	
	   		   		        	startActivity(intent);	
	   		   		            finish();  	
					        }
   		   				   }
   		   		 
   		   		};
  
  /**
   * Opened by tapping the village text set up in onCreate. Lists the equipped items with icon,
   * name, count and description in a dialog that its OK button closes.
   */
  OnClickListener itemListener = new OnClickListener() {
  		    	   @Override
  		    	   public void onClick(View v) {
  		   				
  		   		    	// The list is fetched once per tap, and the adapter reads that same list
  		   		    	// by position in getCount, getItem and getView.
  		   		    	List itemList=myojiSengokuUserData.getFitItems();
  		   		    	
  		   		    	final Dialog inodialog=new Dialog(new ContextThemeWrapper(ChinaBattleActivity.this,R.style.MyDialogTheme));
  		   		    	inodialog.setContentView(R.layout.ine_history_dialog);

  		   		    	inodialog.setTitle("装備中アイテム");
  		   		        ListView listView = (ListView)inodialog.findViewById(R.id.listView);
  		   		        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  		   		        
  		   		        listView.setAdapter(new BaseAdapter() {
  		   		        	
  		   		            @Override public View getView(int position, View convertView, ViewGroup parent) {        	
  		   		                View view = layoutInflater.inflate(R.layout.ine_history_list, null);
  		   		                
  		   		                ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
  		   		                TextView nameTextView = (TextView)view.findViewById(R.id.nameTextView);
  		   		                TextView descriptionTextView = (TextView)view.findViewById(R.id.descriptionTextView);
  		   		                
  		   		            	Map item=(Map)itemList.get(position);	
  		   		                
  		   		                Bitmap bitmap;

  		   				    	// Same kind-to-folder mapping as the reward dialog; an image that
  		   				    	// fails to load leaves the row's icon unset without stopping the
  		   				    	// row.
  		   				    	try {
  		   								String imageFolder="";
  		   				        	if(item.get("item_kind").toString().equals("1")) {
  		   					    		imageFolder="item/1/";
  		   					    	}
  		   				        	else if(item.get("item_kind").toString().equals("2") || item.get("item_kind").toString().equals("3")) {
  		   				        		imageFolder="item/2/";
  		   				        	}
  		   					    	else if(item.get("item_kind").toString().equals("4")) {
  		   					    		imageFolder="item/4/";
  		   					    	}
  		   					    	else if(item.get("item_kind").toString().equals("5")) {
  		   					    		imageFolder="item/5/";
  		   					    	}
  		   			   	            InputStream is = getResources().getAssets().open(imageFolder+item.get("item_image").toString());
  		   			   	            bitmap = BitmapFactory.decodeStream(is);
  		   			   	       		SoftReference<Bitmap> ref = new SoftReference<Bitmap>(bitmap);
  		   			   	       		
  		   			   	            imageView.setImageBitmap(ref.get());
  		   			   	            is.close();
  		   			   	            
  		   						}
  		   			   	        catch(Exception e){ 
  		   			   	        }
  		   		                
  		   		                // The count is formatted with the default locale's grouping, so
  		   		                // 1234 shows as "1,234" in English locales.
  		   		                NumberFormat nf = NumberFormat.getNumberInstance();
  		   		                								        		
  		   		                nameTextView.setText(item.get("item_name").toString()+" x"+nf.format(Integer.parseInt(item.get("item_count").toString())));
  		   		                descriptionTextView.setText(item.get("item_text").toString());
  		   		               
  		   		                return view;
  		   		            }
  		   		        	
  		   		            @Override public Object getItem(int position)         { return itemList.get( position ); }
  		   		            @Override public int    getCount()                    { return itemList.size(); }
  		   		            // Row ids are simply the list positions.
  		   		            @Override public long   getItemId(int position)       { return position; }
  		   		        }); 
  		   		        
  		   		    	View okButton = inodialog.findViewById(R.id.okButton);		        		

  		   		    	okButton.setOnClickListener(new OnClickListener(){ 
  		   			       	  
  		   					   @Override
  		   				       public void onClick(View v) {
  		   				        	
  		   				        	inodialog.dismiss();

  		   				   }
  		   				 
  		   				});
  		   		        	inodialog.show();
  		    	   }
  		    	};	    	
    
}
