/*
 * Runs one random raid on the player's village. onCreate picks a random enemy family from the name
 * database, scales its shown size by village population, and shows the equipped items and a power
 * rating. The player can escape, losing ine points or residents at once, or start a battle:
 * startListener builds two gauges, and a Timer posts battle() to the main thread every 1.5 s.
 * battle() alternates village and enemy hits, shrinking the gauges by random damage adjusted by
 * equipment, buildings and population, until one gauge is empty. A win goes through okListener to
 * a reward or an offer to take in the enemy family, a loss costs ine or residents, and most paths
 * end by starting VillageActivity and finishing; non-premium users get an interstitial loaded up
 * front and shown on some returns.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.obdefen.util.string.IneCrypt;
import net.obdefen.util.widget.FontFitTextView;

public class BattleActivity extends TemplateActivity {
	/**
	 * Flat amount added to each village attack in battle(), after the offense percentage bonus.
	 */
	int	rareBonus = 0;
	/**
	 * Timer that drives battle(). startListener creates it; it is cancelled and nulled when the
	 * battle ends or in onDestroy, so null means no ticks are scheduled.
	 */
	MyTimerTask timerTask = null;
	Timer mTimer  = null;
	/**
	 * Created on the thread that constructs the activity, the main thread, so runnables posted
	 * from the timer thread run where views may be touched.
	 */
	Handler mHandler = new Handler();

	MyojiSengokuData myojiSengokuData;
	SQLiteDatabase myojiSengokuDataDb;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuUserDataDb;
	/**
	 * Enemy and village health bars, added by startListener; battle() reads each bar's current
	 * pixel width as the health left and shrinks it.
	 */
	View enemyGaugeView;
	View villageGaugeView;
	TextView attackTextView;
	int attackLabelAnimationCount;
	int enemyImageWrapAnimationCount;

	/**
	 * Percentage bonuses used in battle(): offense raises each village hit by this percent, and
	 * defense lowers each enemy hit by this percent.
	 */
	double itemEffectOffense;
	double itemEffectDefense;

	
	/**
	 * Row for the random enemy family; only its myoji_kanji and famous entries are read.
	 */
	Map myojiMap;
	int	turn;
	String enemyMyoji;
	/**
	 * Real family size, 1 to 3, used when the family joins the village; dispEnemyNum is the larger
	 * size shown only in messages.
	 */
	int enemyNum;
	/**
	 * Holds DisplayMetrics.density, the dp-to-pixel factor. It is set in onCreate and multiplied
	 * into every layout size and damage roll.
	 */
	float scaledDensity;
	int dispEnemyNum;
	
	/**
	 * The hit sound plays on every turn and the win sound on victory, only while the music
	 * preference is "1"; onDestroy releases both.
	 */
	MediaPlayer shortSoundHit;
	MediaPlayer shortSoundWin;
	/**
	 * The enemy row's famous flag as a string; "1" doubles each enemy hit in battle().
	 */
	String famous;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	setContentView(R.layout.battle);
    	
    	 // Both database helpers are opened first, because every later step reads the name data or
    	 // the player's village data.
    	 myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
         myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
         myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
         myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

         shortSoundHit = MediaPlayer.create ( this, R.raw.hit01  );
         shortSoundWin = MediaPlayer.create ( this, R.raw.kendo_girls05  );
         
         // Random name id from 1 to 9999: Math.random()*9999 truncates to 0..9998, and one is
         // added.
         myojiMap = myojiSengokuData.getMyoji((int)(Math.random() * 9999) + 1);
         enemyMyoji = myojiMap.get("myoji_kanji").toString();
         // Actual enemy family size, 1 to 3.
         enemyNum = (int)(Math.random() * 3) + 1;
         famous = myojiMap.get("famous").toString();
         
         int properhoodPop = myojiSengokuUserData.getPopulation();
         
         // the displayed enemy size grows with the village population
         dispEnemyNum = enemyNum;
         // Example: enemyNum 2, population 150 and a random draw of 30 give 2*10+150-30 = 140.
         // With population 80 it is 20 plus 0..79; with 6 to 50 it is enemyNum+2; at 5 or below
         // the real size is shown.
         if(properhoodPop > 100){
        	 dispEnemyNum = enemyNum * 10 + properhoodPop - (int)(Math.random() * 100);
         }
         else if(properhoodPop > 50){
        	 dispEnemyNum = enemyNum * 10 + (int)(Math.random() * properhoodPop);
         }
         else if(properhoodPop > 5){
        	 dispEnemyNum = enemyNum + 2;
         }
         
        
         
         ((TextView)findViewById(R.id.enemyTextView)).setText("敵の情報:" + enemyMyoji + "家 " +  dispEnemyNum +  "人");
         
         // Equipped items as maps; onCreate reads item_kind and item_image, and itemListener also
         // reads name, count and text.
         List fitItems = myojiSengokuUserData.getFitItems();
         
         String equipStr = "";
         
         if(fitItems.size() != 0){
             // only the first four equipped items are shown
             for(int i = 0; i < fitItems.size(); i++){
            	 // Later items are skipped instead of ending the loop, because the layout has only
            	 // four item image slots.
            	 if(i >= 4)		continue;
            	 
         
        		 Map itemsMap = (Map)fitItems.get(i);
        		 
        		 try{
         			String filename = "";
				 	// Kinds share folders: 2 and 3 both load from item/2/. Any other kind leaves
				 	// the prefix empty, so the image name is opened from the asset root.
				 	if(itemsMap.get("item_kind").toString().equals("1") ){
						filename = "item/1/";
					}
					else if(itemsMap.get("item_kind").toString().equals("2") || itemsMap.get("item_kind").toString().equals("3") ){
						filename = "item/2/";
					}
					else if(itemsMap.get("item_kind").toString().equals("4") ){
						filename = "item/4/";
					}
					else if(itemsMap.get("item_kind").toString().equals("5") ){
						filename = "item/5/";
					}
					else if(itemsMap.get("item_kind").toString().equals("6") ){
						filename = "item/6/";
					}
							
					// A missing asset throws here; the catch below logs it, that slot stays empty
					// and the loop goes on to the next item.
					InputStream is = getResources().getAssets().open(filename + itemsMap.get("item_image").toString());
				    Bitmap bitmapTmp = BitmapFactory.decodeStream(is);
					// bitmapTmp still holds a strong reference, so srB.get() below returns the
					// decoded bitmap.
					SoftReference<Bitmap> srB = new SoftReference<Bitmap>(bitmapTmp);
					
			    	FrameLayout.LayoutParams lpIcon = new FrameLayout.LayoutParams(
								(int)(scaledDensity * 30), (int)(scaledDensity * 30));
					lpIcon.gravity = Gravity.TOP | Gravity.LEFT;
					lpIcon.setMargins((int)(scaledDensity * (125 + i * 30)), (int)(scaledDensity * 15), 0, 0);
					
					is.close();
					
					// The loop index picks one of the four fixed image views.
					if(i == 0){((ImageView)findViewById(R.id.itemImageView1)).setImageBitmap(srB.get());}
					else if(i == 1){((ImageView)findViewById(R.id.itemImageView2)).setImageBitmap(srB.get());}
					else if(i == 2){((ImageView)findViewById(R.id.itemImageView3)).setImageBitmap(srB.get());}
					else if(i == 3){
						((ImageView)findViewById(R.id.itemImageView4)).setImageBitmap(srB.get());
					}
	        	
         		} catch (Exception e) {
         			e.printStackTrace();
         		}
             }
         }
         else{
        	 // The label gets text after its prefix only when nothing is equipped; otherwise
        	 // equipStr stays empty and the icons stand in for it.
        	 equipStr = "装備なし";
        	 
         }
         
         TextView villageLabel = (TextView)findViewById(R.id.villageTextView);
         villageLabel.setText("村防衛隊の情報:" + equipStr);
         // Tapping the village label opens itemListener's list of every equipped item, not just
         // the four shown here.
         villageLabel.setOnClickListener(itemListener);
         
         // Even turns are village attacks, so the first tick always hits the enemy.
         turn = 0;
         
         // Chooses the enemy picture with weights 1/10, 3/10, 4/10 and 2/10: 0 shows enemy2, 1-3
         // enemy3, 4-7 enemy4, 8-9 enemy5.
         int eventNumber = (int)(Math.random() * 10);
         ImageView enemyImageView = (ImageView)findViewById(R.id.enemyImageView);
	
         if(eventNumber < 1){
        	 enemyImageView.setImageResource(R.drawable.enemy2);
         }
         else if(eventNumber < 4){
        	 enemyImageView.setImageResource(R.drawable.enemy3);
         }
         else if(eventNumber < 8){
        	 enemyImageView.setImageResource(R.drawable.enemy4);
         }
         else if(eventNumber < 10){
        	 enemyImageView.setImageResource(R.drawable.enemy5);
         }
         
                  
         // Defense is the sum of equipment defense and both building defense values; battle() uses
         // all of them as one percentage.
         itemEffectOffense = myojiSengokuUserData.getFitEffectOffense();
         itemEffectDefense = myojiSengokuUserData.getFitEffectDefense();
         itemEffectDefense += myojiSengokuUserData.getBuildingDefense();
         itemEffectDefense += myojiSengokuUserData.getBuildingDefense2();
         
         ImageView star1ImageView = (ImageView)findViewById(R.id.star1ImageView);
         FontFitTextView powerRateTextView = (FontFitTextView)findViewById(R.id.powerRateTextView);
         
         double powerEffect = itemEffectDefense + itemEffectOffense;
         // The shown rating is the combined bonus divided by 5 and rounded up. For example,
         // offense 5 plus defense 12 gives ceil(17/5) = "x 4".
         powerRateTextView.setText("x " + Integer.toString((int)Math.ceil(powerEffect / 5)));
         
         DisplayMetrics metrics = getResources().getDisplayMetrics();
         // Uses density rather than the font-scaled value, so sizes follow dp and ignore the
         // user's font-size setting.
         scaledDensity = metrics.density;
         
         Button	startButton = (Button)findViewById(R.id.startButton);
         startButton.setOnClickListener(startListener);
         
         Button	escapeButton = (Button)findViewById(R.id.escapeButton);
         escapeButton.setOnClickListener(escapeListener);
         
 		// Ads are requested only when isPremium is the string "0"; for other users interstitial
 		// stays null, so every showInterstitial call is skipped.
 		if(((MyojiSengokuApplication) getApplication()).isPremium.equals("0")) {
 			loadInterstitial();
 		}
    }

    @Override
	protected void onResume() {
		super.onResume();
		// Battle music starts on each resume; onPause asks the shared manager to stop it.
		BgmManager.newIntance(this).playSound(R.raw.samurai_sword);
	};
	@Override
	protected void onPause() {
		super.onPause();
		// Only marks the stop request; onStop acts on it.
		BgmManager.newIntance(this).setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
	}


    @Override
    public void onDestroy() {
        // The timer is stopped first so no new ticks are posted, then ticks already posted are
        // dropped so battle() does not run on a destroyed activity.
        if(mTimer != null){
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        // MediaPlayers hold native resources. They are released and nulled, and battle() checks
        // for null before playing.
        if (shortSoundHit != null) {
            shortSoundHit.release();
            shortSoundHit = null;
        }
        if (shortSoundWin != null) {
            shortSoundWin.release();
            shortSoundWin = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // playSound(-1) is issued only if the manager's mode is still STOP_REQUESTED when this
        // activity stops.
        if(BgmManager.newIntance(this).getMode() == BgmManager.BgmManagerState.STOP_REQUESTED){
            BgmManager.newIntance(this).playSound(-1);
        }
    }

	/**
	 * Running away costs ine points or, in large villages, part of a resident family. The result
	 * is shown in a dialog whose OK returns to the village.
	 */
	View.OnClickListener escapeListener = new View.OnClickListener() {
    	public void onClick(View v) {
			int properhoodPop = myojiSengokuUserData.getPopulation();
    		SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
    		SharedPreferences.Editor editor = prefs.edit();
    		
    		// large villages may lose a resident family instead of rice
    		Map awayResidentMap = null;
    		int	eventNumber = 0;
    		// Needs a population of at least 1000 and a 40% draw (60..99 out of 0..99). If
    		// getAwayResident returns nothing, the ine loss below applies instead.
    		if(properhoodPop >= 1000 && (int)(Math.random() * 100) >= 60){
    			awayResidentMap = myojiSengokuUserData.getAwayResident();
    			
    			if(awayResidentMap != null && awayResidentMap.size() != 0){
    				eventNumber = 1;
    			}
    		}

    		if(eventNumber == 0){
    			int loss;
    			
    			// The loss is 10 to 100 ine. Above 1000 residents the range widens by
    			// population/100: 3000 gives 10 + 0..120, that is 10 to 130. Exactly 1000 uses the
    			// small range.
    			if(properhoodPop > 1000){
    				loss = (int) ((int)(Math.random() * (properhoodPop / 100 + 91))) + 10;
    			}
    			else{
    				loss = (int) ((int)(Math.random() * 91)) + 10;
    			}
    			
    			long	nowActivity = IneCrypt.getInePoints(BattleActivity.this);
    			// Capped at the current balance so points never go below zero: a balance of 40 and
    			// a loss of 75 takes 40.
    			if(loss > nowActivity) loss = (int) nowActivity;
    			IneCrypt.setInePoints(BattleActivity.this, nowActivity - loss);
    			editor.commit();
    			// The OK button goes to ReturnToVillageListener. setCancelable(false) keeps the
    			// back key from dismissing the dialog.
    			new AlertDialog.Builder(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme)).setCancelable(false)
                    .setTitle("")
                    .setMessage(enemyMyoji + "家" + dispEnemyNum +  "人に" + loss +  "稲を奪われました")
                    .setNegativeButton("OK", new ReturnToVillageListener(BattleActivity.this))
                    .show()
                    .setCanceledOnTouchOutside(false);
    			
				// The history entry is written immediately, with the negative change and the new
				// balance; showing the dialog above does not block.
				myojiSengokuUserData.insertIneUseHistory("6", "敵から逃げる", "", "ine2.png", -loss, nowActivity - loss);
    		}
    		else if(eventNumber == 1){
    			int removeNum = 0;
    			
    			// A family of more than 20 loses 10 to 14 members and one of 11 to 20 loses 5 to
    			// 7. A family of 10 or fewer is removed entirely by deleteMyoji, and its full size
    			// is reported.
    			if(Integer.parseInt(awayResidentMap.get("population").toString()) > 20){
    				removeNum = (int)(Math.random() * 5) + 10;
    				
    				myojiSengokuUserData.decreaseResident(awayResidentMap.get("myoji").toString(), removeNum);
    			}
    			else if(Integer.parseInt(awayResidentMap.get("population").toString()) > 10){
    				removeNum = (int)(Math.random() * 3) + 5;
    				
    				myojiSengokuUserData.decreaseResident(awayResidentMap.get("myoji").toString(), removeNum);
    			}
    			else{
    				removeNum = Integer.parseInt(awayResidentMap.get("population").toString());
    				
    				myojiSengokuUserData.deleteMyoji(awayResidentMap.get("myoji").toString());
    			}
    			
    			new AlertDialog.Builder(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme)).setCancelable(false)
                    .setTitle("")
                    .setMessage(awayResidentMap.get("myoji").toString() + "家" + removeNum +  "人が連れ去られました")
                    .setNegativeButton("OK", new ReturnToVillageListener(BattleActivity.this))
                    .show()
                    .setCanceledOnTouchOutside(false);

    		}
    		else if(eventNumber == 2){
    			Map buildingMap = null;
    			
    			buildingMap.get("position_x");
    		}
    	}
    };

    
	/**
	 * Switches from the pre-battle screen to the fight. It hides the info texts, the buttons and
	 * the village frame, adds the gauges, labels and attack banner to frameLayout in code, then
	 * starts the timer.
	 */
	View.OnClickListener startListener = new View.OnClickListener() {
    	public void onClick(View v) {
			TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
			titleTextView.setVisibility(View.INVISIBLE);
			
			TextView enemyTextView = (TextView)findViewById(R.id.enemyTextView);
			enemyTextView.setVisibility(View.INVISIBLE);
			
			FrameLayout villageFrameLayout = (FrameLayout)findViewById(R.id.villageFrameLayout);
			villageFrameLayout.setVisibility(View.INVISIBLE);
			
			Button	startButton = (Button)findViewById(R.id.startButton);
			// Hiding the start button also stops a second click from starting another timer.
			startButton.setVisibility(View.INVISIBLE);
			
			Button	escapeButton = (Button)findViewById(R.id.escapeButton);
			escapeButton.setVisibility(View.INVISIBLE);
			
			// Enemy gauge: a red bar 200x20 dp at (60,60) dp. Its width is the enemy's health, so
			// 200 dp is full.
			enemyGaugeView = new View(BattleActivity.this);
			enemyGaugeView.setBackgroundColor(0xFFFF0000);
	    	FrameLayout.LayoutParams gaugeLp = new FrameLayout.LayoutParams(
						(int)(200 * scaledDensity),
						(int)(20 * scaledDensity));
			gaugeLp.gravity = Gravity.TOP | Gravity.LEFT;
			gaugeLp.setMargins((int)(60 * scaledDensity),
							(int)(60 * scaledDensity), 0, 0);
			enemyGaugeView.setLayoutParams(gaugeLp); 
			
			villageGaugeView = new View(BattleActivity.this);

			// Village gauge: a blue bar of the same size at (60,400) dp.
			villageGaugeView.setBackgroundColor(0xFF0000FF);
	    	FrameLayout.LayoutParams villageGaugeLp = new FrameLayout.LayoutParams(
						(int)(200 * scaledDensity),
						(int)(20 * scaledDensity));
			villageGaugeLp.gravity = Gravity.TOP | Gravity.LEFT;
			villageGaugeLp.setMargins((int)(60 * scaledDensity),
							(int)(400 * scaledDensity), 0, 0);
			villageGaugeView.setLayoutParams(villageGaugeLp); 

			FrameLayout	frameLayout = (FrameLayout)findViewById(R.id.frameLayout);
			frameLayout.addView(enemyGaugeView);
			frameLayout.addView(villageGaugeView);
			
			// Header text above the enemy gauge, using the displayed enemy count.
			TextView enemyInfoTextView = new TextView(BattleActivity.this);
	    	FrameLayout.LayoutParams enemyInfoTextViewLp = new FrameLayout.LayoutParams(
						(int)(260 * scaledDensity),
						(int)(20 * scaledDensity));
			enemyInfoTextViewLp.gravity = Gravity.TOP | Gravity.LEFT;
			enemyInfoTextViewLp.setMargins((int)(30 * scaledDensity),
							(int)(20 * scaledDensity), 0, 0);
			enemyInfoTextView.setLayoutParams(enemyInfoTextViewLp);
			enemyInfoTextView.setText("敵:" + enemyMyoji + "家" + dispEnemyNum + "人");
			frameLayout.addView(enemyInfoTextView);
			
			TextView enemyPowerTextView = new TextView(BattleActivity.this);
	    	FrameLayout.LayoutParams enemyPowerTextViewLp = new FrameLayout.LayoutParams(
						(int)(80 * scaledDensity),
						(int)(20 * scaledDensity));
			enemyPowerTextViewLp.gravity = Gravity.TOP | Gravity.LEFT;
			enemyPowerTextViewLp.setMargins((int)(60 * scaledDensity),
							(int)(40 * scaledDensity), 0, 0);
			enemyPowerTextView.setLayoutParams(enemyPowerTextViewLp);
			enemyPowerTextView.setText("戦闘力");
			frameLayout.addView(enemyPowerTextView);

			// The 0% and 100% labels flank each gauge: the enemy's are on the 60 dp row and the
			// village's on the 400 dp row.
			TextView enemyZeroTextView = new TextView(BattleActivity.this);
	    	FrameLayout.LayoutParams enemyZeroTextViewLp = new FrameLayout.LayoutParams(
						(int)(30 * scaledDensity),
						(int)(20 * scaledDensity));
			enemyZeroTextViewLp.gravity = Gravity.TOP | Gravity.LEFT;
			enemyZeroTextViewLp.setMargins((int)(30 * scaledDensity),
							(int)(60 * scaledDensity), 0, 0);
			enemyZeroTextView.setLayoutParams(enemyZeroTextViewLp);
			enemyZeroTextView.setText("0%");
			frameLayout.addView(enemyZeroTextView);

			TextView enemyFullTextView = new TextView(BattleActivity.this);
	    	FrameLayout.LayoutParams enemyFullTextViewLp = new FrameLayout.LayoutParams(
						(int)(50 * scaledDensity),
						(int)(20 * scaledDensity));
			enemyFullTextViewLp.gravity = Gravity.TOP | Gravity.LEFT;
			enemyFullTextViewLp.setMargins((int)(270 * scaledDensity),
							(int)(60 * scaledDensity), 0, 0);
			enemyFullTextView.setLayoutParams(enemyFullTextViewLp);
			enemyFullTextView.setText("100%");
			frameLayout.addView(enemyFullTextView);
			
			TextView villageInfoTextView = new TextView(BattleActivity.this);
	    	FrameLayout.LayoutParams villageInfoTextViewLp = new FrameLayout.LayoutParams(
						(int)(260 * scaledDensity),
						(int)(20 * scaledDensity));
			villageInfoTextViewLp.gravity = Gravity.TOP | Gravity.LEFT;
			villageInfoTextViewLp.setMargins((int)(30 * scaledDensity),
							(int)(360 * scaledDensity), 0, 0);
			villageInfoTextView.setLayoutParams(villageInfoTextViewLp);
			villageInfoTextView.setText("村防衛隊");
			frameLayout.addView(villageInfoTextView);
			
			TextView villagePowerTextView = new TextView(BattleActivity.this);
	    	FrameLayout.LayoutParams villagePowerTextViewLp = new FrameLayout.LayoutParams(
						(int)(80 * scaledDensity),
						(int)(20 * scaledDensity));
			villagePowerTextViewLp.gravity = Gravity.TOP | Gravity.LEFT;
			villagePowerTextViewLp.setMargins((int)(60 * scaledDensity),
							(int)(380 * scaledDensity), 0, 0);
			villagePowerTextView.setLayoutParams(villagePowerTextViewLp);
			villagePowerTextView.setText("戦闘力");
			frameLayout.addView(villagePowerTextView);
			
			TextView villageZeroTextView = new TextView(BattleActivity.this);
	    	FrameLayout.LayoutParams villageZeroTextViewLp = new FrameLayout.LayoutParams(
						(int)(30 * scaledDensity),
						(int)(20 * scaledDensity));
			villageZeroTextViewLp.gravity = Gravity.TOP | Gravity.LEFT;
			villageZeroTextViewLp.setMargins((int)(30 * scaledDensity),
							(int)(400 * scaledDensity), 0, 0);
			villageZeroTextView.setLayoutParams(villageZeroTextViewLp);
			villageZeroTextView.setText("0%");
			frameLayout.addView(villageZeroTextView);
			
			TextView villageFullTextView = new TextView(BattleActivity.this);
	    	FrameLayout.LayoutParams villageFullTextViewLp = new FrameLayout.LayoutParams(
						(int)(50 * scaledDensity),
						(int)(20 * scaledDensity));
			villageFullTextViewLp.gravity = Gravity.TOP | Gravity.LEFT;
			villageFullTextViewLp.setMargins((int)(270 * scaledDensity),
							(int)(400 * scaledDensity), 0, 0);
			villageFullTextView.setLayoutParams(villageFullTextViewLp);
			villageFullTextView.setText("100%");
			frameLayout.addView(villageFullTextView);
			
			// Banner that battle() rewrites each turn to say who attacked.
			attackTextView = new TextView(BattleActivity.this);
	    	FrameLayout.LayoutParams attackTexViewLp = new FrameLayout.LayoutParams(
						(int)(240 * scaledDensity),
						(int)(60 * scaledDensity));
			attackTexViewLp.gravity = Gravity.TOP | Gravity.LEFT;
			attackTexViewLp.setMargins((int)(40 * scaledDensity), (int)(280 * scaledDensity), 0, 0);
			attackTextView.setLayoutParams(attackTexViewLp);
			attackTextView.setBackgroundResource(R.drawable.attack_back);
			frameLayout.addView(attackTextView);

			// Daemon timer, which does not keep the process alive. The first tick comes after 1 s,
			// then one every 1.5 s, each posting battle() to mHandler.
			timerTask = new MyTimerTask();
			mTimer = new Timer(true);
	        mTimer.schedule(timerTask, 1000, 1500);
		}
	};


	/**
	 * Runs from the victory panel's OK button. It either offers the enemy family a place in the
	 * village or pays out ine. Each branch ends by leaving for VillageActivity, or for the charge
	 * screen.
	 */
	View.OnClickListener okListener = new View.OnClickListener(){
		public void onClick(View v) {
			SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
			SharedPreferences.Editor editor = prefs.edit();
	
			// 20% chance the defeated enemy asks to join the village
			if((int)(Math.random() * 10) < 2){
				// One in five: a draw of 0 or 1 out of 0..9. getMyojiByKanji returns a number for
				// the name; values below 1000 and above 5000 choose different prefixes, and values
				// in between add none.
				int enemyWealth = myojiSengokuData.getMyojiByKanji(enemyMyoji);
				String wealthLabel = "";
				if(enemyWealth < 1000) wealthLabel = "大家の";
				else if(enemyWealth > 5000) wealthLabel = "希少な";
				
				new AlertDialog.Builder(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme)).setCancelable(false)
                    .setTitle("")
                    .setMessage(wealthLabel + enemyMyoji + "家" + enemyNum +  "人が村に住みたいと言っています。どうしますか？")
                    .setNegativeButton("断る",
                    		new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Declining gives no reward. The ad, if one is loaded, is
									// shown after finish() is called.
									new AlertDialog.Builder(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme)).setCancelable(false)
                                    .setTitle("")
                                    .setMessage(enemyMyoji + "家はトボトボ帰っていきました")
                                    .setNegativeButton("OK",
                                    		new AlertDialog.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													Intent intent = new Intent(BattleActivity.this, VillageActivity.class);
													startActivity(intent);	
													finish();
							 	                    
							 	                    if(interstitial != null){
							 	                    	showInterstitial();
							 	                    }
												}
                                    		})
                                    .show()
                                    .setCanceledOnTouchOutside(false);
								}
    	                	})
                    .setPositiveButton("村人にする", new AlertDialog.OnClickListener() {
    					public void onClick(DialogInterface dialog, int which) {
    						// Capacity is the sum of both max population values, and the family
    						// joins only if it fits. With capacity 70 and 68 living, a family of 2
    						// joins and one of 3 does not.
    						int properhoodNum = myojiSengokuUserData.getMaxPopulation();
    						properhoodNum += myojiSengokuUserData.getMaxPopulation2();

    						int	nowLiving = myojiSengokuUserData.getPopulation();
    						if(nowLiving + enemyNum <= properhoodNum){
            	                // Inserted with the real enemyNum, not the displayed count.
            	                myojiSengokuUserData.insertResident(enemyMyoji, enemyNum, "2", "0");
    							new AlertDialog.Builder(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme)).setCancelable(false)
                                .setTitle("")
                                .setMessage(enemyMyoji + "家が村に加わりました!")
                                .setNegativeButton("OK",
                                		new AlertDialog.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												Intent intent = new Intent(BattleActivity.this, VillageActivity.class);
												startActivity(intent);	
												finish();
						 	                    
						 	                    if(interstitial != null){
						 	                    	showInterstitial();
						 	                    }
											}
                                		})
                                .show();
    							
				                // The join is also recorded in the village history, under category
				                // "18".
				                myojiSengokuUserData.insertVillageHistory(enemyMyoji + "家が村に加わりました!", "18");
    						}
    						else{
    							// The builder is kept in a final variable so the not-enough-ine
    							// notice can show it again.
    							final AlertDialog.Builder alertView = new AlertDialog.Builder(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme)).setCancelable(false)
                                    .setTitle("")
                                    .setMessage("住居が足りないため、村人にできません。商人が来ていますが、住居を建てますか？");
                		        	alertView.setNegativeButton("諦める", 
                                		new AlertDialog.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												new AlertDialog.Builder(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme)).setCancelable(false)
                                                .setTitle("")
                                                .setMessage(enemyMyoji + "家はトボトボ帰っていきました")
                                                .setNegativeButton("OK",
                                                		new AlertDialog.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {
																Intent intent = new Intent(BattleActivity.this, VillageActivity.class);
																startActivity(intent);	
																finish();

												 	            if(interstitial != null){
												 	                showInterstitial();
												 	            }
															}
                                                		})
                                                .show()
                                                .setCanceledOnTouchOutside(false);
											}
                                		});
                		        	
            	                	// Goes to the charge screen instead of the village; the family
            	                	// is not added.
            	                	alertView.setNeutralButton("次回のために稲チャージ", new AlertDialog.OnClickListener() {
    			        				public void onClick(DialogInterface dialog, int which) {
    			        					Intent newIntent = new Intent(BattleActivity.this, ChargeActivity.class);
    		    		   					startActivity(newIntent);
    		    		   					finish();
    			        				}
    	                	});


            	                	alertView.setPositiveButton("家を建てる(2000稲)", 
                                		new AlertDialog.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// Building a house needs at least 2000 ine. With
												// less, a notice appears, and its OK shows the offer
												// again from alertView.
												if(IneCrypt.getInePoints(BattleActivity.this) < 2000){
													new AlertDialog.Builder(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme)).setCancelable(false)
							                            .setTitle("")
							                            .setMessage("稲が足りません")
							                            .setNegativeButton("OK",
							                            		new AlertDialog.OnClickListener() {
																	public void onClick(DialogInterface dialog, int which) {
																		// Each show() on the builder creates a new dialog.
																		alertView.show().setCanceledOnTouchOutside(false);
					 	                										
																	}
		                                                		})
							                            .show();															
												}
												else{
													// Item 88's row is copied into a HashMap and cast so
													// the Serializable putExtra overload is chosen. It
													// is passed to VillageActivity with the family's
													// name, size and kind; no ine is taken here.
													Map purchaseBuildingMap = new HashMap(myojiSengokuData.getItem(88));
													
            	                					Intent	intent = new Intent(BattleActivity.this, VillageActivity.class);
	   					        					intent.putExtra("purchaseBuilding", (HashMap)purchaseBuildingMap);
	    											intent.putExtra("insertResidentMyoji", enemyMyoji);
	    											intent.putExtra("insertResidentNum", enemyNum);
	    											intent.putExtra("insertResidentKind", "2");
	    											startActivity(intent);	
	    											finish();
												}
											}
                                		});
            	        				alertView.show().setCanceledOnTouchOutside(false);
    						}
    					}
                    })
                    .show()
                    .setCanceledOnTouchOutside(false);
			}
			else{
				// Reward above 100 residents is 300 to 489 plus population/20, so 400 residents
				// give 320 to 509; smaller villages get 10 to 499.
				int amount = 0;
				int properhoodPop = myojiSengokuUserData.getPopulation();
				if(properhoodPop > 100){
					amount = (int)(Math.random() * 190) + 300 + properhoodPop / 20;
				}
				else{
					amount = (int)(Math.random() * 490) + 10;
				}

				long	nowActivity = IneCrypt.getInePoints(BattleActivity.this);

				// The history records the gain and the new balance now, but the balance itself is
				// written only when the dialog's OK is tapped.
				myojiSengokuUserData.insertIneUseHistory("6", "敵に勝利", "", "ine2.png", amount, nowActivity + amount);
				
				// amount is reassigned above, so the inner class cannot capture it; this copy can,
				// and nowActivity is the balance read before the dialog.
				int   swordsWeapon = amount;
				new AlertDialog.Builder(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme)).setCancelable(false)
                    .setTitle("")
                    .setMessage(enemyMyoji + "家" + dispEnemyNum +  "人は" + amount + "稲を置いていきました")
                    .setNegativeButton("OK",
                    		new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Sets the balance to the value read before the dialog plus
									// the reward.
									IneCrypt.setInePoints(BattleActivity.this, nowActivity + swordsWeapon);
									
									Intent intent = new Intent(BattleActivity.this, VillageActivity.class);
									startActivity(intent);
									finish();
			 	                    
			 	                    if(interstitial != null){
			 	                    	showInterstitial();
			 	                    }
								}
                    		})
                    .show()
                    .setCanceledOnTouchOutside(false);
			}
		}
	};
	
    /**
     * Back does nothing, so the player leaves only through the escape button or the dialogs at the
     * end of the battle.
     */
    @Override
    public void onBackPressed() {
    }
    
    
    /**
     * Each share handler builds the victory text from the enemy name and the player's stored
     * myoji, URL-encodes it as UTF-8 and opens it with ACTION_VIEW in a new task. Any failure is
     * only logged.
     */
    View.OnClickListener tweetListener = new View.OnClickListener(){
        public void onClick(View arg0) {
            try {
        		SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);

                String tweetText = "【戦国村を作ろう】" + enemyMyoji + "家との戦いに勝利し、" + prefs.getString("myoji", "") + "村を無事に守り抜きました!!"
                		+ " https://www.village-game.example/lp/ "
	            		+ "#戦国村";

                Intent twitterIntent = new Intent(Intent.ACTION_VIEW, 
                			Uri.parse("https://twitter.com/intent/tweet?text=" + 
                					URLEncoder.encode(tweetText,"utf-8")));
                twitterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(twitterIntent);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    View.OnClickListener facebookListener = new View.OnClickListener(){
        public void onClick(View arg0) {
            try {
        		SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);

                String tweetText = "【戦国村を作ろう】" + enemyMyoji + "家との戦いに勝利し、" + prefs.getString("myoji", "") + "村を無事に守り抜きました!!"
                		+ " https://www.village-game.example/lp/ ";

      // Opens the Facebook feed dialog with the text as its description; the link parameter is
      // already percent-encoded.
      Intent facebookIntent = new Intent(Intent.ACTION_VIEW, 
              Uri.parse(
            		  "https://www.facebook.com/dialog/feed?" +
              		  	"app_id=YOUR_FACEBOOK_APP_ID&" +
              		  	"display=popup&" +
              		  	"description=" + URLEncoder.encode(tweetText,"utf-8")  + "&" +
              		  	"link=https%3A%2F%2Fwww.village-game.example%2Flp%2F&" + 
              	  		"redirect_uri=https://www.village-game.example"));
      facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
      startActivity(facebookIntent);

            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    };

    View.OnClickListener lineListener = new View.OnClickListener(){
        public void onClick(View arg0) {
            try {
                PackageManager packageManager = getPackageManager();
                try {
                    packageManager.getApplicationInfo("jp.naver.line.android", 0);
            	
            		SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
            		
	                Uri uri = Uri.parse("line://msg/text/" + URLEncoder.encode(
	                		"【戦国村を作ろう】" + enemyMyoji + "家との戦いに勝利し、" + prefs.getString("myoji", "") + "村を無事に守り抜きました!!"
	                		+ " https://www.village-game.example/lp/ ", "utf-8"));
	                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
	                startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                	new AlertDialog.Builder(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme)).setTitle("")
                    .setMessage("LINEがインストールされていません")
                    .setPositiveButton("OK", null)
                    .show()
                    .setCanceledOnTouchOutside(false);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Opens a dialog listing every equipped item with its image, name, count and text. The list is
     * read again from the user data on each tap.
     */
    View.OnClickListener itemListener = new View.OnClickListener(){
        public void onClick(View arg0) {
            final List fitItems = myojiSengokuUserData.getFitItems();

            final Dialog dialog = new Dialog(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme));
            dialog.setContentView(R.layout.ine_history_dialog);
            dialog.setTitle("装備中アイテム");

            ListView listView = (ListView)dialog.findViewById(R.id.listView);
            final LayoutInflater inflater = (LayoutInflater)getSystemService(Service.LAYOUT_INFLATER_SERVICE);

            // The adapter reads straight from fitItems by position, and each item's id is its
            // position.
            listView.setAdapter(new BaseAdapter() {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View rowView = inflater.inflate(R.layout.ine_history_list, null);
                    ImageView imageView = (ImageView)rowView.findViewById(R.id.imageView);
                    TextView nameTextView = (TextView)rowView.findViewById(R.id.nameTextView);
                    TextView descriptionTextView = (TextView)rowView.findViewById(R.id.descriptionTextView);

                    Map itemsMap = (Map)fitItems.get(position);

                    try{
                        String filename = "";
                        // Same folder choice as in onCreate, except that kind 6 gets no folder
                        // here. A failed image load is ignored and the row has no picture.
                        if(itemsMap.get("item_kind").toString().equals("1") ){
                            filename = "item/1/";
                        }
                        else if(itemsMap.get("item_kind").toString().equals("2") || itemsMap.get("item_kind").toString().equals("3") ){
                            filename = "item/2/";
                        }
                        else if(itemsMap.get("item_kind").toString().equals("4") ){
                            filename = "item/4/";
                        }
                        else if(itemsMap.get("item_kind").toString().equals("5") ){
                            filename = "item/5/";
                        }

                        InputStream is = getResources().getAssets().open(filename + itemsMap.get("item_image").toString());
                        Bitmap bitmapTmp = BitmapFactory.decodeStream(is);
                        imageView.setImageBitmap(new SoftReference<Bitmap>(bitmapTmp).get());
                        is.close();
                    } catch (Exception e) {
                    }

                    // The count is formatted with the default locale's grouping, so 1234 becomes
                    // "1,234" in an English locale.
                    NumberFormat numberFormat = NumberFormat.getNumberInstance();
                    nameTextView.setText(itemsMap.get("item_name").toString() + " x"
                            + numberFormat.format(Integer.parseInt(itemsMap.get("item_count").toString())));
                    descriptionTextView.setText(itemsMap.get("item_text").toString());

                    return rowView;
                }

                @Override
                public Object getItem(int position) {
                    return fitItems.get(position);
                }

                @Override
                public int getCount() {
                    return fitItems.size();
                }

                @Override
                public long getItemId(int position) {
                    return position;
                }
            });

            dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    };

	/**
	 * The Timer runs on its own thread, where views cannot be touched, so each tick only posts
	 * battle() to the main-thread handler.
	 */
	class MyTimerTask extends TimerTask {
	    @Override
	    public void run() {
	        mHandler.post(new Runnable() {
	            public void run() {
	            	battle();
	            }
	        });
	    }
	}
	
	/**
	 * One tick of the fight: it applies one hit, resizes a gauge, plays a sound and advances turn.
	 * When a gauge is empty it stops the timer and shows the win panel or the loss dialogs.
	 */
	void battle(){
		SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
		SharedPreferences.Editor editor = prefs.edit();
		// Stores each tick's time under battleTime.
		editor.putLong("battleTime", System.currentTimeMillis());
		editor.commit();
		
		int multiple = 0;
        int properhoodPop = myojiSengokuUserData.getPopulation();
		// Above 100 residents, multiple is population/20 (400 gives 20), a percentage added to
		// each enemy hit; otherwise it is 0.
		if(properhoodPop > 100){
			multiple = properhoodPop / 20;
		}
		
		// Both remaining values start from the current widths, so the side not hit this turn keeps
		// its value for the end checks below.
		int enemyRemain = enemyGaugeView.getWidth();
		int villageRemain = villageGaugeView.getWidth();
		// even turns: the village attacks, odd turns: the enemy attacks
		if(turn % 2 == 0){
			attackTextView.setText("　村防衛隊の攻撃\n　敵にダメージを与えた");
			enemyImageWrapAnimationCount = 0;
			
			// The base hit is 0 to 60 dp in pixels. For example, at density 2 a draw of 100 px
			// with 20% offense gives 100 + 20 + rareBonus.
			int attack = (int)(Math.random() * 60 * scaledDensity);
			int addition = (int)(attack * itemEffectOffense / 100);
			attack = attack + addition + rareBonus;
			
			// The hit is capped at the remaining width so the bar cannot go below zero; a negative
			// hit becomes 1.
			if(attack > enemyGaugeView.getWidth()) attack = enemyGaugeView.getWidth();
			if(attack < 0) attack = 1;
			enemyRemain = enemyGaugeView.getWidth() - attack;
			
			// The bar shrinks by getting new layout params; getWidth reports the new width after
			// the next layout pass.
			FrameLayout.LayoutParams lpG = new FrameLayout.LayoutParams(
					enemyGaugeView.getWidth() - attack,
					(int)(20 * scaledDensity));
			lpG.gravity = Gravity.TOP | Gravity.LEFT;
			lpG.setMargins((int)(60 * scaledDensity),
						(int)(60 * scaledDensity), 0, 0);
			enemyGaugeView.setLayoutParams(lpG); 
			enemyGaugeView.invalidate();
			
			AudioManager audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
			audioManager.getRingerMode();
		    if( shortSoundHit != null && prefs.getString("music", "1").equals("1")) {
		    	shortSoundHit.start();
		    }
		}
		else{
			attackTextView.setText("　敵の攻撃\n　敵からダメージを受けた");
			enemyImageWrapAnimationCount = 0;

			// The enemy hit is 0 to 55 dp in pixels, doubled for a famous family, reduced by the
			// defense percent and raised by the multiple percent. For example, a draw of 80 with
			// defense 30 and multiple 20 gives 80-24+16 = 72.
			int defense = (int)(Math.random() * 55 * scaledDensity);
			
			if(famous.equals("1"))	defense = defense * 2;
			
			int defense2 = (int)(defense * itemEffectDefense / 100);
			
			int addition = defense * multiple / 100;
			defense = defense - defense2 + addition;
			
			// With defense above 100 percent the result can be negative; it is then set to 1.
			if(defense > villageGaugeView.getWidth()) defense = villageGaugeView.getWidth();
			if(defense < 0) defense = 1;
			villageRemain = villageGaugeView.getWidth() - defense;
			
			FrameLayout.LayoutParams lpG = new FrameLayout.LayoutParams(
					villageGaugeView.getWidth() - defense,
					(int)(20 * scaledDensity));
			lpG.gravity = Gravity.TOP | Gravity.LEFT;
			lpG.setMargins((int)(60 * scaledDensity),
						(int)(400 * scaledDensity), 0, 0);
			villageGaugeView.setLayoutParams(lpG); 
			villageGaugeView.invalidate();
			
			AudioManager audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
			audioManager.getRingerMode();
		    if( shortSoundHit != null && prefs.getString("music", "1").equals("1")) {
		    	shortSoundHit.start();
		    }
		}
		
		// Flips whose turn it is for the next tick.
		turn++;
		
		// isFinished is set by the end branches below; a tick that arrives after that stops the
		// timer if one is still held.
		if(isFinished){
			if(mTimer != null){
				mTimer.cancel();
				mTimer.purge();
				mTimer = null;
			}
		}
		
		// The enemy is checked first, and only one gauge changes per tick, so at most one branch
		// applies.
		if(enemyRemain <= 0){
			if(mTimer != null){
				mTimer.cancel();
				mTimer.purge();
				mTimer = null;
			}
			
			isFinished = true;
			
			AudioManager audioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
			audioManager.getRingerMode();
		    if( shortSoundWin != null && prefs.getString("music", "1").equals("1")) {
		    	try{
		    		shortSoundWin.start();
		    	} catch(Exception e){
		    	}
		    }
			
			// Victory panel, 240x220 dp at (40,100) dp, holding the message, three share buttons
			// and an OK button that runs okListener.
			FrameLayout messageLayout = new FrameLayout(BattleActivity.this);
			
			FrameLayout.LayoutParams lpF = new FrameLayout.LayoutParams(
					(int)(240 * scaledDensity),
					(int)(220 * scaledDensity));
			lpF.gravity = Gravity.TOP | Gravity.LEFT;
			lpF.setMargins((int)(40 * scaledDensity), (int)(100 * scaledDensity), 0, 0);
			messageLayout.setLayoutParams(lpF);
			messageLayout.setBackgroundResource(R.drawable.attack_back);
			
			TextView messageTextView = new TextView(BattleActivity.this);
	    	FrameLayout.LayoutParams messageTextViewLp = new FrameLayout.LayoutParams(
						(int)(240 * scaledDensity),
						(int)(220 * scaledDensity));
			messageTextViewLp.gravity = Gravity.TOP | Gravity.LEFT;
			messageTextViewLp.setMargins((int)(20 * scaledDensity), (int)(10 * scaledDensity), 0, 0);
			messageTextView.setLayoutParams(messageTextViewLp);
			messageTextView.setText("戦いに勝利!!");
			
			messageLayout.addView(messageTextView);
		
			ImageButton tweetButton = new ImageButton(BattleActivity.this);
	    	FrameLayout.LayoutParams lpTw = new FrameLayout.LayoutParams(
						(int)(40 * scaledDensity),
						(int)(40 * scaledDensity));
			lpTw.gravity = Gravity.TOP | Gravity.LEFT;
			lpTw.setMargins((int)(20 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
			tweetButton.setLayoutParams(lpTw);
			tweetButton.setPadding(0,0,0,0);
			tweetButton.setBackgroundResource(0);
			tweetButton.setImageResource(R.drawable.twitter);
			tweetButton.setOnClickListener(tweetListener);
			messageLayout.addView(tweetButton);
			
			ImageButton facebookButton = new ImageButton(BattleActivity.this);
	    	FrameLayout.LayoutParams lpFace = new FrameLayout.LayoutParams(
						(int)(40 * scaledDensity),
						(int)(40 * scaledDensity));
			lpFace.gravity = Gravity.TOP | Gravity.LEFT;
			lpFace.setMargins((int)(100 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
			facebookButton.setLayoutParams(lpFace);
			facebookButton.setPadding(0,0,0,0);
			facebookButton.setBackgroundResource(0);
			facebookButton.setImageResource(R.drawable.facebook);
			facebookButton.setOnClickListener(facebookListener);
			messageLayout.addView(facebookButton);
			
			ImageButton lineButton = new ImageButton(BattleActivity.this);
	    	FrameLayout.LayoutParams lpLine = new FrameLayout.LayoutParams(
						(int)(40 * scaledDensity),
						(int)(40 * scaledDensity));
			lpLine.gravity = Gravity.TOP | Gravity.LEFT;
			lpLine.setMargins((int)(180 * scaledDensity), (int)(60 * scaledDensity), 0, 0);
			lineButton.setLayoutParams(lpLine);
			lineButton.setPadding(0,0,0,0);
			lineButton.setBackgroundResource(0);
			lineButton.setImageResource(R.drawable.line);
			lineButton.setOnClickListener(lineListener);
			messageLayout.addView(lineButton);
			
			Button	battleButton = new Button(BattleActivity.this);
	    	FrameLayout.LayoutParams lpB = new FrameLayout.LayoutParams(
						(int)(200 * scaledDensity),
						(int)(40 * scaledDensity));
			lpB.gravity = Gravity.TOP | Gravity.LEFT;
			lpB.setMargins((int)(20 * scaledDensity), (int)(160 * scaledDensity), 0, 0);
			battleButton.setLayoutParams(lpB);
			battleButton.setText("OK");
			battleButton.setOnClickListener(okListener);
			battleButton.setBackgroundResource(R.drawable.button_white);

			messageLayout.addView(battleButton);
			
			FrameLayout	frameLayout = (FrameLayout)findViewById(R.id.frameLayout);
			frameLayout.addView(messageLayout);
			
            // The win is recorded in the village history under category "10".
            myojiSengokuUserData.insertVillageHistory(enemyMyoji + "家に勝利しました", "10");

		}
		else if(villageRemain <= 0){
			if(mTimer != null){
				mTimer.cancel();
				mTimer.purge();
				mTimer = null;
			}
			
			isFinished = true;
			int eventFinishNumber = 0;
    		Map awayResidentMap = null;
    		// Same 40% draw as the escape path for villages of 1000 or more. A family that
    		// getMyojiFamous reports as famous cannot be taken, and ine is lost instead.
    		if(properhoodPop >= 1000 && (int)(Math.random() * 100) >= 60){
				awayResidentMap = myojiSengokuUserData.getAwayResident();
				
    			if(awayResidentMap != null && awayResidentMap.size() != 0){
    				if(myojiSengokuData.getMyojiFamous(awayResidentMap.get("myoji").toString()) == false){
    					eventFinishNumber = 1;
    				}
    			}
			}
			
			long	nowActivity = IneCrypt.getInePoints(BattleActivity.this);
			int loss = 0;
			int removeNum = 0;
			
			if(eventFinishNumber == 0){
				// Same loss range and cap as escaping. The balance is written now, and the history
				// entry when the follow-up dialog is shown.
				if(properhoodPop > 1000){
					loss = (int) ((int)(Math.random() * (properhoodPop / 100 + 91))) + 10;
				}
				else{
					loss = (int) ((int)(Math.random() * 91)) + 10;
				}
				
				if(loss > nowActivity) loss = (int) nowActivity;
				IneCrypt.setInePoints(BattleActivity.this, nowActivity - loss);
				editor.commit();
			}
			else if(eventFinishNumber == 1){
				// Same removal sizes as the escape path: 10 to 14, 5 to 7, or the whole family.
				if(Integer.parseInt(awayResidentMap.get("population").toString()) > 20){
					removeNum = (int)(Math.random() * 5) + 10;
					
					myojiSengokuUserData.decreaseResident(awayResidentMap.get("myoji").toString(), removeNum);
				}
				else if(Integer.parseInt(awayResidentMap.get("population").toString()) > 10){
					removeNum = (int)(Math.random() * 3) + 5;
					
					myojiSengokuUserData.decreaseResident(awayResidentMap.get("myoji").toString(), removeNum);
				}
				else{
					removeNum = Integer.parseInt(awayResidentMap.get("population").toString());
					
					myojiSengokuUserData.deleteMyoji(awayResidentMap.get("myoji").toString());
				}
			}
			else if(eventFinishNumber == 2){
				Map buildingMap = null;
				
				
				buildingMap.get("position_x");
			}
			
	    	// Copies for the dialog's inner class, which can capture only effectively final
	    	// locals; the originals are reassigned above.
	    	final int		finalEventFinishNumber = eventFinishNumber;
	    	final long 		finalLoss = loss;
	    	final Map		finalAwayResidentMap = awayResidentMap;
	    	final int		finalRemoveNum = removeNum;
	    	final	long finalNowActivity = nowActivity;
			// The defeat notice comes first. Its OK shows the specific loss, whose OK returns to
			// the village with no ad on this path.
			new AlertDialog.Builder(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme)).setCancelable(false)
            .setTitle("戦いに敗北・・・")
            .setMessage("次回の戦いに向け、装備を強化してください！")
            .setNegativeButton("OK",
            		new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(finalEventFinishNumber == 0){
								new AlertDialog.Builder(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme)).setCancelable(false)
                                .setTitle("")
                                .setMessage(enemyMyoji + "家" + dispEnemyNum +  "人に" + finalLoss +  "稲を奪われました")
                                .setNegativeButton("OK",
                                		new AlertDialog.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												Intent intent = new Intent(BattleActivity.this, VillageActivity.class);
												startActivity(intent);
												finish();
											}
                                		})
                                .show()
                                .setCanceledOnTouchOutside(false);
								
								myojiSengokuUserData.insertIneUseHistory("6", "敵に敗北", "", "ine2.png", -finalLoss, finalNowActivity - finalLoss);
							}
							else if(finalEventFinishNumber == 1){
								new AlertDialog.Builder(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme)).setCancelable(false)
                                .setTitle("")
                                .setMessage(finalAwayResidentMap.get("myoji").toString() + "家" + finalRemoveNum +  "人が連れ去られました")
                                .setNegativeButton("OK",
                                		new AlertDialog.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												Intent intent = new Intent(BattleActivity.this, VillageActivity.class);
												startActivity(intent);
												finish();
											}
                                		})
                                .show()
                                .setCanceledOnTouchOutside(false);

							}
							else if(finalEventFinishNumber == 2){
								Map buildingMap = null;
								
								new AlertDialog.Builder(new ContextThemeWrapper(BattleActivity.this, R.style.MyDialogTheme)).setCancelable(false)
		                        .setTitle("")
		                        .setMessage(enemyMyoji + "家に" + buildingMap.get("item_name").toString() +  "が破壊されました")
		                        .setNegativeButton("OK",
		                        		new AlertDialog.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												Intent intent = new Intent(BattleActivity.this, VillageActivity.class);
												startActivity(intent);
												finish();
											}
		                        		})
		                        .show()
		                        .setCanceledOnTouchOutside(false);
							}
						}
            		})
            .show()
            .setCanceledOnTouchOutside(false);

		}
	}
    /**
     * The loaded interstitial. It is null before loading finishes, after a failed load and after
     * the ad is dismissed.
     */
    private InterstitialAd interstitial;
    public void loadInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();

		// Clearing the reference on dismissal means each loaded ad is shown at most once.
		FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                interstitial = null;
            }
        };

		// Loading is asynchronous: the ad is stored only on success and failures are ignored, so a
		// return before loading completes shows no ad.
		InterstitialAd.load(this, "YOUR_ADMOB_INTERSTITIAL_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {


            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                interstitial = interstitialAd;
                interstitial.setFullScreenContentCallback(fullScreenContentCallback);
            }
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }
        });
    }

    /**
     * Shows the ad over this activity when one is loaded; every caller reaches this after
     * finish().
     */
    public void showInterstitial() {
        if (interstitial != null) {
        	interstitial.show(BattleActivity.this);
        }
    }

	/**
	 * Set when either gauge empties in battle().
	 */
	boolean isFinished = false;
}
