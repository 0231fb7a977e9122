/*
 * Runs the second rice field of the game. It lays 30 rice-plant image views over a frame layout. A
 * 100 ms timer drives update() on the main thread to raise plants into view, and a touch listener
 * harvests raised plants into rice points. Each slot's state lives in one map in the ine list
 * (status, face, planted flag, position, plant time and view), which update(), TouchListener and
 * the animation end callbacks all read and write. Active increase items set itemEffect,
 * premiumEffect and hasManure, which change spawn speed, face odds and damage; a three-minute task
 * re-reads them and commits preferences. onPause writes the planted flags, spawn clock and face
 * string so that onCreate can restore them, and the remaining listeners open dialogs or move to
 * other activities.
 */
package net.obdefen.myojiSengoku;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.obdefen.util.string.IneCrypt;
import net.obdefen.util.widget.FontFitTextView;

/**
 * Uses settings, editor and isEvent from TemplateGameMainActivity. Values put into editor here are
 * persisted only by the commit in onPause or in the three-minute auto-save task.
 */
public class Harvest2Activity extends TemplateGameMainActivity {

	MyojiSengokuData myojiSengokuData;
	SQLiteDatabase myojiSengokuDataDb;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuUserDataDb;
	/**
	 * Fires every 100 ms and posts update(). It is cancelled in onDestroy, and also as soon as a
	 * main-menu entry is chosen.
	 */
	MyTimerTask timerTask = null;
	Timer mTimer = null;
	/**
	 * Created while the activity is constructed on the main thread, so anything posted to it runs
	 * there. Both timers route their work through it, so views and the ine list are only changed
	 * on the main thread.
	 */
	Handler mHandler = new Handler();
	MediaPlayer shortSound;
	Timer timerAutoSave = null;
	/**
	 * Number of slots. onCreate's layout loop uses a literal 30, and a saved face string is
	 * restored only when its length equals this value.
	 */
	int NUMBER_OF_INE = 30;
	/**
	 * Rice points shown in ineTextView. They are loaded through IneCrypt in onCreate and written
	 * back through IneCrypt after every harvest.
	 */
	long inePoints = 0;
	/**
	 * One map per slot, indexed by slot number. face is ine0, ine1, ine2, ine4 or damage. status
	 * is waiting, moving, appear or damaging. ine is true while a plant occupies the slot. x and y
	 * are the top-left margins in pixels, commingUpTime is the plant time in ms, and ineImageView
	 * is the slot's view.
	 */
	List<Map> ine;
	/**
	 * Spawn clock in epoch ms. update() only tries to raise a new plant once the current time
	 * passes this value plus the spawn interval, and each harvest resets it to the touch time.
	 */
	long lastCommingUpTime = 0;
	/**
	 * Holds one character per slot: 0, 1, 2, 4 or d, mirroring each slot's face. It is persisted
	 * under ineFace2.
	 */
	String ineFace = "";
	/**
	 * Base spawn interval in ms. onCreate replaces it with the value held by the application
	 * object.
	 */
	long ineSpeed = 8000;
	/**
	 * ine0, ine1, ine2 and ine4 are the harvestable looks and ine3 is the damaged look. ine0's
	 * size sets every slot's layout size and touch box.
	 */
	Bitmap ine0Bitmap, ine1Bitmap, ine2Bitmap, ine3Bitmap, ine4Bitmap;
	List increaseItems;
	/**
	 * Sum of item_effect_percent over active items with effect 2. It shortens the spawn interval
	 * by the factor 100/(100+itemEffect).
	 */
	double itemEffect;
	/**
	 * Sum of percents over active items with effect 30. It moves the face thresholds in update()
	 * toward the rarer faces.
	 */
	double premiumEffect;
	/**
	 * True while any effect-1 item is active. While it is set, update() never turns old plants
	 * into damaged ones.
	 */
	boolean hasManure;
	/**
	 * Sum of the two stored maximums. While it is below 1000, harvesting adds no points once
	 * inePoints has reached 1000.
	 */
	int maxIne;
	
	/**
	 * Builds the screen. It opens both databases, loads the bitmaps, lays out and restores the 30
	 * slots, applies item effects, fills the status views and wires every listener. The two timers
	 * are scheduled only after the slot list is filled, so the first update(), about one second
	 * later, sees all 30 slots.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.harvest);
		//myojiSengokuData
		myojiSengokuData = MyojiSengokuData.getInstance(this,getResources().getAssets());
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		//myojiSengokuUserData
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this,getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

	    // アプリケーションのインスタンスを取得
	    MyojiSengokuApplication myojiSengokuApplication = (MyojiSengokuApplication)this.getApplication();
	    // Knife sound played on each harvest touch; onDestroy releases it.
	    shortSound = MediaPlayer.create(this, R.raw.extracting_knife);
	    // Uses the spawn interval held by the application object instead of the 8000 ms field
	    // default.
	    ineSpeed = myojiSengokuApplication.ineSpeed;
	    
		// 画像の読み込み
		ine0Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ine0);
		ine1Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ine1);
		ine2Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ine2);
		ine3Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ine3);
		ine4Bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ine4);
		// 稲の状態オブジェクトの抽出
		ine = new ArrayList<Map>();
		increaseItems = myojiSengokuUserData.getIncreaseItems();	
		itemEffect = 0;
		premiumEffect = 0;
		// The total is kept only for the harvest point cap in the touch end handlers.
		maxIne = myojiSengokuUserData.getMaxIne()+ myojiSengokuUserData.getMaxIne2();
		
		//*** 各種表示 ***
		// 画面サイズの取得
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Pixel width of the display; the row offsets below are fractions of it.
		int dpiWidth = metrics.widthPixels;

		// 伴侶名
		TextView spouseNameTextView = (TextView) findViewById(R.id.spouseNameTextView);
		spouseNameTextView.setText("伴侶 "+settings.getString("spouseName",""));

		// 稲の位置と大きさの指定
		float pixelsPerDip = (float) metrics.widthPixels/320f;
		final FrameLayout harvestFrameLayout = (FrameLayout)findViewById(R.id.harvestFrameLayout);
		TouchListener touchListener = new TouchListener();

		// Touches anywhere on the frame are hit-tested against the slot boxes in TouchListener.
		harvestFrameLayout.setOnTouchListener(touchListener);
		// The saved face string is restored only if it has exactly one character per slot;
		// otherwise the field starts as 30 zeros. update() reads charAt(i) for every slot, so the
		// length must match.
		if(settings.getString("ineFace2","").length()!=NUMBER_OF_INE){
			for(int i=0;i<NUMBER_OF_INE;i++){
				ineFace+= "0";
			}
		}else{
			ineFace = settings.getString("ineFace2","");
		}

		// Builds each slot in four rows of 8, 7, 8 and 7 slots (0-7, 8-14, 15-22 and 23-29). Rows
		// alternate a 13% and an 18% left offset and step 30*pixelsPerDip pixels per column, and y
		// is 100, 135, 170 or 205 scaled pixels. For example, at 1080 px wide slot 0 sits at x=140
		// and slot 1 at x=241, from 140.4+101.25 truncated.
		for(int i=0;i<30;i++){
			Map<String, Object> ineMap = new HashMap<String, Object>();
			ineMap.put("face", "ine0");
			ineMap.put("status", "waiting");
			// Planted flag saved by onPause. A true value makes update() raise this slot again on
			// its first tick.
			ineMap.put("ine", settings.getBoolean("ine"+i+"_2", false));
			if(i<8){
				ineMap.put("x",(int)(dpiWidth*0.13+i*25.0*pixelsPerDip*1.2));
				ineMap.put("y",(int)(metrics.scaledDensity*100));				
			}else if(i<15){
				ineMap.put("x",(int)(dpiWidth*0.18+(i-8)*25.0*pixelsPerDip*1.2));
				ineMap.put("y",(int)(metrics.scaledDensity*135));				
			}else if(i<23){
				ineMap.put("x",(int)(dpiWidth*0.13+(i-15)*25.0*pixelsPerDip*1.2));
				ineMap.put("y",(int)(metrics.scaledDensity*170));				
			}else{
				ineMap.put("x",(int)(dpiWidth*0.18+(i-23)*25.0*pixelsPerDip*1.2));
				ineMap.put("y",(int)(metrics.scaledDensity*205));				
			}
			// A stored 0 counts as no saved clock, so a first run starts the spawn clock now.
			// Every pass of the loop assigns the same value.
			if(settings.getLong("lastCommingUpTime2", 0)!=0){
			    lastCommingUpTime = settings.getLong("lastCommingUpTime2", 0);
			}else{
				lastCommingUpTime = System.currentTimeMillis();
			}
			// 0 means no plant time yet. update() uses this to choose how to stamp the first plant
			// in this slot.
			ineMap.put("commingUpTime", 0l);
			
			// Every slot starts with the ine0 look; update() sets the real face when the plant
			// appears.
			Bitmap itemBitmap = ine0Bitmap;
			ImageView ineImageView = new ImageView(this);
			ineImageView.setImageBitmap(itemBitmap);
			// Top-left gravity plus margins pins the view at (x, y). The view starts hidden and is
			// lifted by translationY when a plant appears.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ine0Bitmap.getWidth(), ine0Bitmap.getHeight());
					// これを指定しないと、初期座標が画面の中心あたりになってしまう
					params.gravity = Gravity.TOP |Gravity.LEFT; 
			params.setMargins(Integer.parseInt(ineMap.get("x").toString()),
					Integer.parseInt(ineMap.get("y").toString()), 0, 0);
			ineImageView.setLayoutParams(params);
			// Slot views get ids 1000 to 1029.
			ineImageView.setId(1000+i);
			ineImageView.setVisibility(View.INVISIBLE);
			ineMap.put("ineImageView", ineImageView);
			harvestFrameLayout.addView(ineImageView);
			// Puts the slot above the background drawn in the frame, so it can be seen when made
			// visible.
			ineImageView.bringToFront();
			ine.add(ineMap);
		}

		// Classifies active items by item_effect: 2 adds its percent to itemEffect, 1 sets
		// hasManure, and 30 adds its percent to premiumEffect; other effects are ignored here. For
		// example, two effect-2 items of 20 and 30 give itemEffect 50. When the query returns
		// null, this block is skipped and the item icon and count stay as laid out until the
		// auto-save task runs.
		if(increaseItems!=null){
			for(int i=0;i<increaseItems.size();i++){
				Map<String, Object> item = (Map)increaseItems.get(i);
				if(item.get("item_effect").toString().equals("2")){
						itemEffect+= Double.parseDouble(item.get("item_effect_percent").toString());
				}else if(item.get("item_effect").toString().equals("1")){
						hasManure = true;					
				}else if(item.get("item_effect").toString().equals("30")){
					//==================
					// プレミアム
					//==================
					premiumEffect+= Double.parseDouble(item.get("item_effect_percent").toString().toString());
				}
			}
			float pixelsPerDip2 = (float) metrics.scaledDensity;
			// アイテムの画像
			int increaseItemsSize = increaseItems.size();
			// Shows the first active item's image from the assets folder item/1/, or catalog item
			// 1's image when no item is active. Any failure is swallowed, and the view keeps its
			// layout image.
			try {
				if(increaseItemsSize!=0){
					//アイテムの画像
					Map<String, Object> item = (Map)increaseItems.get(0);
					InputStream in2;
					in2 = getResources().getAssets()
							.open("item/1/"+item.get("item_image").toString());
					Bitmap pb2 = BitmapFactory.decodeStream(in2);
					SoftReference<Bitmap> sb2 = new SoftReference<Bitmap>(pb2);
					in2.close();
					ImageView itemImageView = (ImageView)findViewById(R.id.itemImageView);
					itemImageView.setImageBitmap(sb2.get());
					itemImageView.setOnClickListener(itemListener);
				}else{
					//アイテムの画像
					Map<String, Object> firstItem= myojiSengokuData.getItem(1);
					InputStream in2;
					in2 = getResources().getAssets()
							.open("item/1/"+firstItem.get("item_image").toString());
					Bitmap pb2 = BitmapFactory.decodeStream(in2);
					SoftReference<Bitmap> sb2 = new SoftReference<Bitmap>(pb2);
					in2.close();
					ImageView itemImageView = (ImageView)findViewById(R.id.itemImageView);
					itemImageView.setImageBitmap(sb2.get());
					itemImageView.setOnClickListener(itemListener);
				}
			} catch (Exception e) {
			}
			TextView itemCountTextView = (TextView) findViewById(R.id.itemCountTextView);
			// The count is the number of active item rows, not the number of distinct effects.
			itemCountTextView.setText(Integer.toString(increaseItems.size()));
		}
		
		// 稲点
		inePoints = IneCrypt.getInePointsHarvest(this);
		TextView ineTextView = (TextView) findViewById(R.id.ineTextView);
		ineTextView.setText(inePoints+"\n稲");

		// 伴侶画像
		if(settings.getString("sex", "0").equals("0")){
			ImageView spouseImageView = (ImageView)findViewById(R.id.spouseImageView);
			spouseImageView.setImageResource(R.drawable.woman50);
			ImageButton satisfactionImageButton = (ImageButton) findViewById(R.id.satisfactionImageButton);
			satisfactionImageButton.setImageResource(R.drawable.smile_woman);
		}else{
			ImageView spouseImageView = (ImageView)findViewById(R.id.spouseImageView);
			spouseImageView.setImageResource(R.drawable.man50);
			ImageButton satisfactionImageButton = (ImageButton) findViewById(R.id.satisfactionImageButton);
			satisfactionImageButton.setImageResource(R.drawable.smile_man);
		}

		// メッセージ表示
		String message = settings.getString("nickname","")+"さん\n";
		// Gives a value from 0 to 3; only 0, a one-in-four chance, picks the rare message.
		int rareSpouseCount = (int)(Math.random()*4);
		if(rareSpouseCount==0){
			message += myojiSengokuData.getMessageRare();
		}else{
			message += myojiSengokuData.getMessageNormal();
		}
		TextView spouseMessageTextView = (TextView) findViewById(R.id.spouseMessageTextView);
		spouseMessageTextView.setText(message);

		// 商人ボタンの表示
		if(settings.getBoolean("seller",false)){
			//触れるようにする
			ImageButton sellerImageButton = (ImageButton) findViewById(R.id.sellerImageButton);
			sellerImageButton.setVisibility(View.VISIBLE);
		}
		// secondHarvestがある場合のみ稲刈りボタンを有効にする
		List secondHarvest = myojiSengokuUserData.getSecondHarvest();
		final Button harvestButton = (Button) findViewById(R.id.harvestButton);
		harvestButton.setBackgroundResource(R.drawable.tab_harvest2);
		if(secondHarvest!=null && secondHarvest.size()>0){
			harvestButton.setOnClickListener(harvestListener);			
		}

		int population = myojiSengokuUserData.getPopulation();
		int officeRank = settings.getInt("officeRank",0)!=0?settings.getInt("officeRank",0):0;
		// 周辺の村へのボタン。無効の時の画像はあらかじめ設定しておく
		final Button aroundVillageButton = (Button) findViewById(R.id.aroundVillageButton);
		aroundVillageButton.setVisibility(View.VISIBLE);
		aroundVillageButton.setOnClickListener(aroundVillageListener);			
		// The listener is attached in every case. Below rank 3 or 700 villagers it only shows
		// guidance dialogs, so the disabled art is a visual cue only.
		if(!(officeRank>=3 && population>=700)){
			aroundVillageButton.setBackgroundResource(R.drawable.tab_around_village_disable);
		}

		// 村ボタンの画像変更
		if(officeRank>=297){
			Button villageButton = (Button)findViewById(R.id.villageButton);
			villageButton.setBackgroundResource(R.drawable.tab_village1);
		}

		// Daemon timer: the first tick comes after 1 s, then one every 100 ms. Each tick posts
		// update() to the main thread.
		timerTask = new MyTimerTask();
		mTimer = new Timer(true);
        mTimer.schedule(timerTask, 1000, 100);
		// 3分ごとにアイテム効果を更新して保存する
        timerAutoSave = new Timer();
        // Runs first after 180000 ms and then every 180000 ms. On the main thread, it re-reads
        // active items and rebuilds itemEffect, premiumEffect and hasManure from zero, so expired
        // items stop counting. A null result sets the count to 0 but leaves the old icon in place.
        TimerTask timerAutoSaveTask = new TimerTask(){
            @Override
            public void run() {
              mHandler.post(new Runnable() {
               public void run() {
                try {
            			increaseItems = myojiSengokuUserData.getIncreaseItems();	
            			itemEffect = 0;
            			premiumEffect = 0;
            			hasManure = false;
            			if(increaseItems==null){
            				
                			TextView itemCountTextView = (TextView) findViewById(R.id.itemCountTextView);
                			itemCountTextView.setText("0");
            			}else{
	            			for(int i=0;i<increaseItems.size();i++){
	            				Map<String, Object> item = (Map)increaseItems.get(i);
	            				if(item.get("item_effect").toString().equals("2")){
	            						itemEffect+= Double.parseDouble(item.get("item_effect_percent").toString());
	            				}else if(item.get("item_effect").toString().equals("1")){
	            						hasManure = true;
	            				}else if(item.get("item_effect").toString().equals("30")){
	            					//==================
	            					// プレミアム
	            					//==================
	            					premiumEffect+= Double.parseDouble(item.get("item_effect_percent").toString().toString());
	            				}
	            			}
            			
						// アイテムの画像
						int increaseItemsSize = increaseItems.size();
						try {
							if(increaseItemsSize!=0){
								//アイテムの画像
								Map<String, Object> item = (Map)increaseItems.get(0);
								InputStream in2;
								in2 = getResources().getAssets()
										.open("item/1/"+item.get("item_image").toString());
								Bitmap pb2 = BitmapFactory.decodeStream(in2);
								SoftReference<Bitmap> sb2 = new SoftReference<Bitmap>(pb2);
								in2.close();
								ImageView itemImageView = (ImageView)findViewById(R.id.itemImageView);
								itemImageView.setImageBitmap(sb2.get());
								itemImageView.setOnClickListener(itemListener);
							}else{
								//アイテムの画像
								Map<String, Object> firstItem= myojiSengokuData.getItem(1);
								InputStream in2;
								in2 = getResources().getAssets()
										.open("item/1/"+firstItem.get("item_image").toString());
								Bitmap pb2 = BitmapFactory.decodeStream(in2);
								SoftReference<Bitmap> sb2 = new SoftReference<Bitmap>(pb2);
								in2.close();
								ImageView itemImageView = (ImageView)findViewById(R.id.itemImageView);
								itemImageView.setImageBitmap(sb2.get());
								itemImageView.setOnClickListener(itemListener);
							}
						} catch (Exception e) {
						}
						TextView itemCountTextView = (TextView) findViewById(R.id.itemCountTextView);
						itemCountTextView.setText(Integer.toString(increaseItems.size()));
            			}
	                // Persists every pending editor write, including the face string and spawn
	                // clock that update() and harvests only put. It is skipped if anything earlier
	                // in the task throws.
	                editor.commit();
                }catch(Exception e){
                	e.printStackTrace();
                }
               }
              });
            }
        };
        timerAutoSave.schedule(timerAutoSaveTask, 180000, 180000);
		
		//*** 各種イベント ***
		// 村へボタンを押したときのイベントリスナー作成
		final Button villageButton = (Button) findViewById(R.id.villageButton);
		// Each navigation listener starts its target and finishes this activity, so onPause saves
		// the field and onDestroy stops the timers.
		villageButton.setOnClickListener(villageListener);
		// 商人ボタンを押したときのイベントリスナー作成
		final ImageButton sellerImageButton = (ImageButton) findViewById(R.id.sellerImageButton);
		sellerImageButton.setOnClickListener(sellerListener);
		// 満足度ボタンを押したときのイベントリスナー作成
		final ImageButton satisfactionImageButton = (ImageButton) findViewById(R.id.satisfactionImageButton);
		satisfactionImageButton.setOnClickListener(satisfactionListener);

		//メニュー
 		ImageButton menuMainImageButton = (ImageButton) findViewById(R.id.menuMainImageButton);
 		menuMainImageButton.setOnClickListener(menuMainListener);
 		ImageButton menuVillageImageButton = (ImageButton) findViewById(R.id.menuVillageImageButton);
 		menuVillageImageButton.setOnClickListener(menuVillageListener);
 		ImageButton menuRankingImageButton = (ImageButton) findViewById(R.id.menuRankingImageButton);
 		menuRankingImageButton.setOnClickListener(menuRankingListener);
 		ImageButton menuChargeImageButton = (ImageButton) findViewById(R.id.menuChargeImageButton);
 		menuChargeImageButton.setOnClickListener(menuChargeListener);
 		ImageButton menuHowToUseImageButton = (ImageButton) findViewById(R.id.menuHowToUseImageButton);
 		menuHowToUseImageButton.setOnClickListener(menuHowToUseListener);
 		ImageButton menuBbsImageButton = (ImageButton) findViewById(R.id.menuBbsImageButton);
 		menuBbsImageButton.setOnClickListener(menuBbsListener);
 		
		// 伴侶のイラストを押すとタイトルに戻る
		ImageView spouseImageView = (ImageView)findViewById(R.id.spouseImageView);
		// A tap on the spouse art asks for confirmation before returning to the title screen.
		spouseImageView.setOnClickListener(backTitleListener);

		Button otherButton = (Button) findViewById(R.id.otherButton);
		// Opens the other-apps dialog. isEvent stays true until the dialog's close button is
		// pressed.
		otherButton.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v){
				// 他アプリを表示するダイアログを出す
				isEvent = true;

			    // All dialogs here use MyDialogTheme through a ContextThemeWrapper.
			    ContextThemeWrapper cw = new ContextThemeWrapper(Harvest2Activity.this, R.style.MyDialogTheme);
			    final Dialog otherAppDialog = new Dialog(cw);

			    otherAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
			    otherAppDialog.setContentView(R.layout.other_app_dialog);
			    otherAppDialog.setTitle("もっと稲刈りやイベントを楽しもう！");

			    // closeButton is reused for each button in the dialog. Every app button first
			    // checks whether its package is installed, because getApplicationInfo throws
			    // NameNotFoundException if it is not. In that case the catch opens the package's
			    // Play Store page, and a missing store app is only logged.
			    View closeButton = otherAppDialog.findViewById(R.id.yayoiButton);
			    closeButton.setOnClickListener(new Button.OnClickListener(){
			   		@Override
					public void onClick(View v){
						// The first four buttons log a SELECT_CONTENT analytics event with the
						// target's id and the Harvest2OtherApp category before launching. The
						// remaining buttons log nothing.
						FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(Harvest2Activity.this);
						Bundle payload = new Bundle();
						payload.putString(FirebaseAnalytics.Param.ITEM_ID, "myojiYayoi");
						payload.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
						payload.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Harvest2OtherApp");
						
						firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, payload);
			   	    	
			    		PackageManager pkManager=getPackageManager();
			            try{
			                    pkManager.getApplicationInfo("net.myojiyurai.myojiYayoi", 0);
			                    Intent judgeIntent =pkManager.getLaunchIntentForPackage("net.myojiyurai.myojiYayoi"); 
			            		// NEW_TASK together with MULTIPLE_TASK starts the other app in its
			            		// own task, not on top of this activity's task.
			            		judgeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			            		startActivity(judgeIntent);
			            }catch(PackageManager.NameNotFoundException e){
			            	// 見つからない場合はPlayストアに飛ぶ
			        		Uri uri = Uri.parse("market://details?id=net.myojiyurai.myojiYayoi");  // パッケージ名。詳細表示したいアプリのパッケージ名を使用
			        		// Google Playストアアプリを起動
			        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			        		try {
			        			startActivity(intent);
			        		} catch (ActivityNotFoundException ex) {
			        			ex.printStackTrace();
			        		}
			            }
			   		}
			    });
			    closeButton = otherAppDialog.findViewById(R.id.bakumatsuButton);
			    closeButton.setOnClickListener(new Button.OnClickListener(){
			   		@Override
					public void onClick(View v){
						FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(Harvest2Activity.this);
						Bundle payload = new Bundle();
						payload.putString(FirebaseAnalytics.Param.ITEM_ID, "myojiBakumatsu");
						payload.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
						payload.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Harvest2OtherApp");
						
						firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, payload);
			   	    	
			    		PackageManager pkManager=getPackageManager();
			            try{
			                    pkManager.getApplicationInfo("net.obdefen.myojiBakumatsu", 0);
			                    Intent judgeIntent =pkManager.getLaunchIntentForPackage("net.obdefen.myojiBakumatsu"); 
			            		judgeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			            		startActivity(judgeIntent); 
			            }catch(PackageManager.NameNotFoundException e){
			            	// 見つからない場合はPlayストアに飛ぶ
			        		Uri uri = Uri.parse("market://details?id=net.obdefen.myojiBakumatsu");  // パッケージ名。詳細表示したいアプリのパッケージ名を使用
			        		// Google Playストアアプリを起動
			        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			        		try {
			        			startActivity(intent);
			        		} catch (ActivityNotFoundException ex) {
			        			ex.printStackTrace();
			        		}
			            }
			   		}
			    });
			    closeButton = otherAppDialog.findViewById(R.id.worldButton);
			    closeButton.setOnClickListener(new Button.OnClickListener(){
			   		@Override
					public void onClick(View v){
						FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(Harvest2Activity.this);
						Bundle payload = new Bundle();
						payload.putString(FirebaseAnalytics.Param.ITEM_ID, "myojiWorld");
						payload.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
						payload.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Harvest2OtherApp");
						
						firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, payload);
			   	    	
			    		PackageManager pkManager=getPackageManager();
			            try{
			                    pkManager.getApplicationInfo("net.obdefen.myojiWorld", 0);
			                    Intent judgeIntent =pkManager.getLaunchIntentForPackage("net.obdefen.myojiWorld"); 
			            		judgeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			            		startActivity(judgeIntent);
			            }catch(PackageManager.NameNotFoundException e){
			            	// 見つからない場合はPlayストアに飛ぶ
			        		Uri uri = Uri.parse("market://details?id=net.obdefen.myojiWorld");  // パッケージ名。詳細表示したいアプリのパッケージ名を使用
			        		// Google Playストアアプリを起動
			        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			        		try {
			        			startActivity(intent);
			        		} catch (ActivityNotFoundException ex) {
			        			ex.printStackTrace();
			        		}
			            }
			   		}
			    });
			    closeButton = otherAppDialog.findViewById(R.id.samuraiDiagnosticButton);
			    closeButton.setOnClickListener(new Button.OnClickListener(){
			   		@Override
					public void onClick(View v){
						FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(Harvest2Activity.this);
						Bundle payload = new Bundle();
						payload.putString(FirebaseAnalytics.Param.ITEM_ID, "myojiSamuraiDiagnostic");
						payload.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
						payload.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Harvest2OtherApp");
						
						firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, payload);
			   	    	
			    		PackageManager pkManager=getPackageManager();
			            try{
			                    pkManager.getApplicationInfo("net.obdefen.myojiSamuraiDiagnostic", 0);
			                    Intent judgeIntent =pkManager.getLaunchIntentForPackage("net.obdefen.myojiSamuraiDiagnostic"); 
			            				judgeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			            		startActivity(judgeIntent);
			            }catch(PackageManager.NameNotFoundException e){
			            	// 見つからない場合はPlayストアに飛ぶ
			        		Uri uri = Uri.parse("market://details?id=net.obdefen.myojiSamuraiDiagnostic");  // パッケージ名。詳細表示したいアプリのパッケージ名を使用
			        		// Google Playストアアプリを起動
			        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			        		try {
			        			startActivity(intent);
			        		} catch (ActivityNotFoundException ex) {
			        			ex.printStackTrace();
			        		}
			            }
			   		}
			    });
			    // From here on the buttons follow the same install check without an analytics
			    // event.
			    closeButton = otherAppDialog.findViewById(R.id.heianButton);
			    closeButton.setOnClickListener(new Button.OnClickListener(){
			   		@Override
					public void onClick(View v){
			    		PackageManager pkManager=getPackageManager();
			            try{
			                    pkManager.getApplicationInfo("net.obdefen.myojiHeian", 0);
			                    Intent judgeIntent =pkManager.getLaunchIntentForPackage("net.obdefen.myojiHeian");
			            				judgeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			            		startActivity(judgeIntent); 
			            }catch(PackageManager.NameNotFoundException e){
			            	// 見つからない場合はPlayストアに飛ぶ
			        		Uri uri = Uri.parse("market://details?id=net.obdefen.myojiHeian");  // パッケージ名。詳細表示したいアプリのパッケージ名を使用
			        		// Google Playストアアプリを起動
			        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			        		try {
			        			startActivity(intent);
			        		} catch (ActivityNotFoundException ex) {
			        			ex.printStackTrace();
			        		}
			            }
			   		}
			    });
			    closeButton = otherAppDialog.findViewById(R.id.sengoku3Button);
			    closeButton.setOnClickListener(new Button.OnClickListener(){
			   		@Override
					public void onClick(View v){
			    		PackageManager pkManager=getPackageManager();
			            try{
			                    pkManager.getApplicationInfo("net.obdefen.myojiSengoku3", 0);
			                    Intent judgeIntent =pkManager.getLaunchIntentForPackage("net.obdefen.myojiSengoku3");
			            				judgeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			            		startActivity(judgeIntent); 
			            }catch(PackageManager.NameNotFoundException e){
			            	// 見つからない場合はPlayストアに飛ぶ
			        		Uri uri = Uri.parse("market://details?id=net.obdefen.myojiSengoku3");  // パッケージ名。詳細表示したいアプリのパッケージ名を使用
			        		// Google Playストアアプリを起動
			        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			        		try {
			        			startActivity(intent);
			        		} catch (ActivityNotFoundException ex) {
			        			ex.printStackTrace();
			        		}
			            }
			   		}
			    });
			    closeButton = otherAppDialog.findViewById(R.id.sengoku2Button);
			    closeButton.setOnClickListener(new Button.OnClickListener(){
			   		@Override
					public void onClick(View v){
			    		PackageManager pkManager=getPackageManager();
			            try{
			                    pkManager.getApplicationInfo("net.obdefen.myojiSengoku2", 0);
			                    Intent judgeIntent =pkManager.getLaunchIntentForPackage("net.obdefen.myojiSengoku2"); 
			            				judgeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			            		startActivity(judgeIntent); 
			            }catch(PackageManager.NameNotFoundException e){
			            	// 見つからない場合は紹介ページへ飛ぶ
			        		Uri uri = Uri.parse("https://www.studio.example/landingpage/Sengoku2/");
			        		// For this button, a missing package opens a web landing page through
			        		// ACTION_VIEW instead of the store.
			        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			        		startActivity(intent);
			            }
			   		}
			    });
			    closeButton = otherAppDialog.findViewById(R.id.falconryButton);
			    closeButton.setOnClickListener(new Button.OnClickListener(){
			   		@Override
					public void onClick(View v){
			    		PackageManager pkManager=getPackageManager();
			            try{
			                    pkManager.getApplicationInfo("net.obdefen.myojiFalconry", 0);
			                    Intent judgeIntent =pkManager.getLaunchIntentForPackage("net.obdefen.myojiFalconry"); 
			            				judgeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			            		startActivity(judgeIntent); 
			            }catch(PackageManager.NameNotFoundException e){
			            	// 見つからない場合はPlayストアに飛ぶ
			        		Uri uri = Uri.parse("market://details?id=net.obdefen.myojiFalconry");  // パッケージ名。詳細表示したいアプリのパッケージ名を使用
			        		// Google Playストアアプリを起動
			        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			        		try {
			        			startActivity(intent);
			        		} catch (ActivityNotFoundException ex) {
			        			ex.printStackTrace();
			        		}
			            }
			   		}
			    });
			    closeButton = otherAppDialog.findViewById(R.id.gempeiButton);
			    closeButton.setOnClickListener(new Button.OnClickListener(){
			   		@Override
					public void onClick(View v){
			    		PackageManager pkManager=getPackageManager();
			            try{
			                    pkManager.getApplicationInfo("net.obdefen.myojiGempei", 0);
			                    Intent judgeIntent =pkManager.getLaunchIntentForPackage("net.obdefen.myojiGempei"); 
			            				judgeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			            		startActivity(judgeIntent); 
			            }catch(PackageManager.NameNotFoundException e){
			            	// 見つからない場合はPlayストアに飛ぶ
			        		Uri uri = Uri.parse("market://details?id=net.obdefen.myojiGempei");  // パッケージ名。詳細表示したいアプリのパッケージ名を使用
			        		// Google Playストアアプリを起動
			        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			        		try {
			        			startActivity(intent);
			        		} catch (ActivityNotFoundException ex) {
			        			ex.printStackTrace();
			        		}
			            }
			   		}
			    });
			    closeButton = otherAppDialog.findViewById(R.id.oshiroButton);
			    closeButton.setOnClickListener(new Button.OnClickListener(){
			   		@Override
					public void onClick(View v){
			    		PackageManager pkManager=getPackageManager();
			            try{
			                    pkManager.getApplicationInfo("net.oshiro_iine.oshiro", 0);
			                    Intent judgeIntent =pkManager.getLaunchIntentForPackage("net.oshiro_iine.oshiro"); 
			            				judgeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			            		startActivity(judgeIntent); 
			            }catch(PackageManager.NameNotFoundException e){
			            	// 見つからない場合はPlayストアに飛ぶ
			        		Uri uri = Uri.parse("market://details?id=net.oshiro_iine.oshiro");  // パッケージ名。詳細表示したいアプリのパッケージ名を使用
			        		// Google Playストアアプリを起動
			        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			        		try {
			        			startActivity(intent);
			        		} catch (ActivityNotFoundException ex) {
			        			ex.printStackTrace();
			        		}
			            }
			   		}
			    });
			    closeButton = otherAppDialog.findViewById(R.id.closeButton);
			    closeButton.setOnClickListener(new Button.OnClickListener(){
			   		@Override
					public void onClick(View v){
			    		// Closing the dialog is the only path in it that clears isEvent.
			    		otherAppDialog.dismiss();
						isEvent = false;
			   		}
			    });
				otherAppDialog.show();
			}
		});

	}

	OnClickListener villageListener = new OnClickListener(){
		@Override
		public void onClick(View v){
			// 村へ
			Intent intent = new Intent(Harvest2Activity.this, VillageActivity.class);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Returns to the first harvest field; it is only attached when second-harvest data exists.
	 */
	OnClickListener harvestListener = new OnClickListener(){
		@Override
		public void onClick(View v){
			// 稲刈りへ
			Intent intent = new Intent(Harvest2Activity.this, HarvestActivity.class);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Picks the most advanced conquest screen the player qualifies for. Checks run from the top
	 * stage down, and the first match starts that activity and finishes this one. Stages two to
	 * seven need an office rank plus a controlled-plus-allied count for the previous area equal to
	 * an exact total (22, 9, 8, 1, 12, 9), and the top stage needs rank 297 and item 346. If
	 * nothing matches, a hint dialog chosen by rank and population is shown. For example, rank 100
	 * with an area-2 sum of 9 opens AroundVillage3Activity.
	 */
	OnClickListener aroundVillageListener = new OnClickListener(){
		@Override
		public void onClick(View v){

			// Only the dialogs set up elsewhere clear this flag; this listener sets it on every
			// tap.
			isEvent = true;
			// 周辺の村へ
			SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
			int officeRank = settings.getInt("officeRank",0)!=0?settings.getInt("officeRank",0):0;
			// 侵攻できる城が増えたら次の城へ行けるようにする
			int underControllAroundVillage6 = myojiSengokuUserData.getUnderControllAroundVillage6();
			int allianceAroundVillage6 = myojiSengokuUserData.getAllianceAroundVillage6();
			
			int underControllAroundVillage5 = myojiSengokuUserData.getUnderControllAroundVillage5();
			int allianceAroundVillage5 = myojiSengokuUserData.getAllianceAroundVillage5();

			int underControllAroundVillage4 = myojiSengokuUserData.getUnderControllAroundVillage4();
			int allianceAroundVillage4 = myojiSengokuUserData.getAllianceAroundVillage4();

			int underControllAroundVillage3 = myojiSengokuUserData.getUnderControllAroundVillage3();
			int allianceAroundVillage3 = myojiSengokuUserData.getAllianceAroundVillage3();

			int underControllAroundVillage2 = myojiSengokuUserData.getUnderControllAroundVillage2();
			int allianceAroundVillage2 = myojiSengokuUserData.getAllianceAroundVillage2();

			int underControllAroundVillage = myojiSengokuUserData.getUnderControllAroundVillage();
			int allianceAroundVillage = myojiSengokuUserData.getAllianceAroundVillage();

			// アイテム346を持っていれば次へ
			List increaseItems = myojiSengokuUserData.getIncreaseItems();
			// Set when any active item has item_id 346.
			boolean has6283Item = false;
			if(increaseItems!=null){
				for(int i=0;i<increaseItems.size();i++){
					Map<String,Object> itemMap =  (Map)increaseItems.get(i);
					int nowItemId = Integer.parseInt(itemMap.get("item_id").toString());
					if(nowItemId==346){
						has6283Item = true;
					}
				}
			}
			
			int population = myojiSengokuUserData.getPopulation();
			
			// Order matters: a player meeting several conditions goes to the highest stage,
			// because each later branch is only tried when every earlier one fails.
			if(officeRank>=297 && has6283Item){
				Intent intent = new Intent(Harvest2Activity.this, AroundVillage8Activity.class);
				startActivity(intent);
				 finish();
			}else if(officeRank>=294 && (underControllAroundVillage6+allianceAroundVillage6==9)){
				Intent intent = new Intent(Harvest2Activity.this, AroundVillage7Activity.class);
				startActivity(intent);
				 finish();
			}else if(officeRank>=286 && (underControllAroundVillage5+allianceAroundVillage5==12)){
				Intent intent = new Intent(Harvest2Activity.this, AroundVillage6Activity.class);
				startActivity(intent);
				 finish();
			}else if(officeRank>=260 && (underControllAroundVillage4+allianceAroundVillage4==1)){
				Intent intent = new Intent(Harvest2Activity.this, AroundVillage5Activity.class);
				startActivity(intent);
				 finish();
			}else if(officeRank>=157 && (underControllAroundVillage3+allianceAroundVillage3==8)){
				Intent intent = new Intent(Harvest2Activity.this, AroundVillage4Activity.class);
				startActivity(intent);
				 finish();
			}else if(officeRank>=67 && (underControllAroundVillage2+allianceAroundVillage2==9)){
				Intent intent = new Intent(Harvest2Activity.this, AroundVillage3Activity.class);
				startActivity(intent);
				 finish();
			}else if(officeRank>=5 && (underControllAroundVillage+allianceAroundVillage==22)){
				Intent intent = new Intent(Harvest2Activity.this, AroundVillage2Activity.class);
				startActivity(intent);
				 finish();
			}else if(officeRank>=3 && population>=700){
				Intent intent = new Intent(Harvest2Activity.this, AroundVillageActivity.class);
				startActivity(intent);
				 finish();
			}else if(population>=700 && officeRank==2){
			    ContextThemeWrapper cw = new ContextThemeWrapper(Harvest2Activity.this, R.style.MyDialogTheme);
				new AlertDialog.Builder(cw)
				.setTitle("制圧")
				.setMessage("村がとても大きくなってきて、そろそろ制圧ステージへの準備が整いそうです。\n" +
						"村人数や官位の他にもいくつか条件がありますので、条件クリア目指して、これまで通りコツコツ村の運営を続けてみましょう。\n" +
						"制圧の敵は強いですのでそれまでに武器を強化しておくと良いですね。")
				.setPositiveButton("OK", null)
				.show()
		        .setCanceledOnTouchOutside(false);
			}else if(population>=700 && officeRank==1){
			    ContextThemeWrapper cw = new ContextThemeWrapper(Harvest2Activity.this, R.style.MyDialogTheme);
				new AlertDialog.Builder(cw)
				.setTitle("制圧")
				.setMessage("村人数の他にも官位などいくつか条件がありますので、コツコツ進めていきましょう。\n" +
						"村に客殿があると朝廷からの使者がより早く来てくれるようになりますので、建てておくのも良いかもしれません。\n" +
						"客殿をすでに建てている方も、複数あると効果が加算されますので、さらに建ててみるのもよいでしょう。")
				.setPositiveButton("OK", null)
				.show()
		        .setCanceledOnTouchOutside(false);
			}else if(population>=700 && officeRank==0){
			    ContextThemeWrapper cw = new ContextThemeWrapper(Harvest2Activity.this, R.style.MyDialogTheme);
				new AlertDialog.Builder(cw)
				.setTitle("制圧")
				.setMessage("村人数も増えて、村がとても大きくなってきましたね。\n" +
						"村人数の他にも官位などいくつか条件がありますので、コツコツ進めていきましょう。\n" +
						"官位は位を表すもので簡単に手に入るものではありません。コツコツ村の運営を続けていくことが大切です。\n" +
						"武器の強化も進めておきましょう。")
				.setPositiveButton("OK", null)
				.show()
		        .setCanceledOnTouchOutside(false);
			}else if(population>=500){
			    ContextThemeWrapper cw = new ContextThemeWrapper(Harvest2Activity.this, R.style.MyDialogTheme);
				new AlertDialog.Builder(cw)
				.setTitle("制圧")
				.setMessage("ずいぶん村が大きくなっているようですね。制圧ステージに進むにはさらに村人を増やして、もっと村を大きくしていきましょう。\n" +
						"村人数の他にも官位などいくつか条件がありますので、コツコツ進めていきましょう。")
				.setPositiveButton("OK", null)
				.show()
		        .setCanceledOnTouchOutside(false);
			}else if(population>=300){
			    ContextThemeWrapper cw = new ContextThemeWrapper(Harvest2Activity.this, R.style.MyDialogTheme);
				new AlertDialog.Builder(cw)
				.setTitle("制圧")
				.setMessage("村が少しずつ大きくなっているようですので、引き続きコツコツ運営していきましょう。\n" +
						"住居や長屋を多めに建てて、村人をどんどん増やしていきましょう。")
				.setPositiveButton("OK", null)
				.show()
		        .setCanceledOnTouchOutside(false);
			}else{
			    ContextThemeWrapper cw = new ContextThemeWrapper(Harvest2Activity.this, R.style.MyDialogTheme);
				new AlertDialog.Builder(cw)
				.setTitle("制圧")
				.setMessage("制圧ステージには、村人数や官位などいくつかの条件をクリアすると進むことができます。\n" +
						"初めのうちは住居や長屋を多めに建てて、村人を増やすようにしてみましょう。\n" +
						"コツコツ村の運営を進めていきましょう。")
				.setPositiveButton("OK", null)
				.show()
		        .setCanceledOnTouchOutside(false);
			}
		}
	};

	OnClickListener sellerListener = new OnClickListener(){
		@Override
		public void onClick(View v){
			// 商人
			Intent intent = new Intent(Harvest2Activity.this, ItemHarvestActivity.class);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Shows total satisfaction as whole hundreds plus a gauge for the remainder. For example, a
	 * total of 250 shows "x2" and a gauge 2*50 = 100 dp wide and 20 dp tall. Below 100 the count
	 * row is hidden and only the gauge is shown.
	 */
	OnClickListener satisfactionListener = new OnClickListener(){
		@Override
		public void onClick(View v){
			// 満足度
		    ContextThemeWrapper cw = new ContextThemeWrapper(Harvest2Activity.this, R.style.MyDialogTheme);
			final Dialog satisfactionDialog = new Dialog(cw);
		    satisfactionDialog.setContentView(R.layout.satisfaction_dialog);
		    satisfactionDialog.setTitle("村人の満足度");

			float pixelsPerDip;
		    LinearLayout.LayoutParams gaugeLayoutParams;
		    int gaugeLength;

		    // 満足度の合計
		    int totalSatisfaction = myojiSengokuUserData.getSatisfactionBuildings()+myojiSengokuUserData.getSatisfactionBuildings2()+myojiSengokuUserData.getSatisfactionItem();

		    if(totalSatisfaction>=100){
				if(getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE).getString("sex", "0").equals("0")){
					ImageView satisfactionImageView = (ImageView)satisfactionDialog.findViewById(R.id.satisfactionImageView);
					satisfactionImageView.setImageResource(R.drawable.smile_woman);
				}else{
					ImageView satisfactionImageView = (ImageView)satisfactionDialog.findViewById(R.id.satisfactionImageView);
					satisfactionImageView.setImageResource(R.drawable.smile_man);
				}

				TextView countTextView = (TextView)satisfactionDialog.findViewById(R.id.countTextView);
				countTextView.setText("x"+totalSatisfaction/100);
		    }else{
		    	// 100未満はいらないので消す
				LinearLayout linearLayout = (LinearLayout)satisfactionDialog.findViewById(R.id.linearLayout);
				linearLayout.setVisibility(View.INVISIBLE);
		    }
		    
			//本来の大きさに対する比率をディスプレイから取得する
			pixelsPerDip = getResources().getDisplayMetrics().density;
			View gaugeView = (View)satisfactionDialog.findViewById(R.id.gaugeView);
			// Gauge width is 2 dp per point of the remainder modulo 100, so the gauge runs from 0
			// to 198 dp.
			gaugeLength = (int)(2*(totalSatisfaction%100)*pixelsPerDip);
			gaugeLayoutParams = new LinearLayout.LayoutParams(gaugeLength,(int)(20*pixelsPerDip));
			gaugeView.setLayoutParams(gaugeLayoutParams);

			
		    View closeButton = satisfactionDialog.findViewById(R.id.okButton);
		    closeButton.setOnClickListener(new Button.OnClickListener(){
		   		@Override
				public void onClick(View v){
		   			satisfactionDialog.dismiss();
		   		}
		    });
			satisfactionDialog.show();
			// A zero total also puts a hint alert over the open dialog.
			if(totalSatisfaction==0){
			    ContextThemeWrapper cw2 = new ContextThemeWrapper(Harvest2Activity.this, R.style.MyDialogTheme);
				new AlertDialog.Builder(cw2)
				.setTitle("満足度")
				.setMessage("まだ満足度が0％です。伴侶にプレゼントをあげてみましょう")
				.setPositiveButton("OK", null)
				.show()
		        .setCanceledOnTouchOutside(false);
			}
		}
	};

	/**
	 * Item menu. Choosing any entry cancels the update timer before leaving, while dismissing the
	 * menu keeps the timer running. Indices 0 to 4 map to the five labels in order, and the
	 * owned-items and exchange screens get goTo=harvest so they can return here.
	 */
	OnClickListener menuMainListener = new OnClickListener(){
		@Override
		public void onClick(View v){
			// メインメニュー
			final CharSequence[] items = { "所有アイテム", "商人から購入", "茶屋四郎次郎から購入", "交換", "村の財政記録" };
			AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(Harvest2Activity.this, R.style.MyDialogTheme));
			dialog.setTitle("アイテム")
					.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if(mTimer!=null){
								mTimer.cancel();
							}
							// 所有アイテム
							if(item==0){
								Intent intent = new Intent(Harvest2Activity.this, ItemOwnActivity.class);
								intent.putExtra("goTo","harvest");
								startActivity(intent);
								finish();
							}else if(item==1){
								// 商人から購入
								Intent intent = new Intent(Harvest2Activity.this, ItemHarvestActivity.class);
								startActivity(intent);
								finish();
							}else if(item==2){
								// 茶屋四郎次郎から購入
								Intent intent = new Intent(Harvest2Activity.this, SpecialSellerActivity.class);
								startActivity(intent);
								finish();
							}else if(item==3){
								// 交換
								Intent intent = new Intent(Harvest2Activity.this, ItemChangeActivity.class);
								intent.putExtra("goTo","harvest");
								startActivity(intent);
								finish();
							}else if(item==4){
								// 村の財政記録
								Intent intent = new Intent(Harvest2Activity.this, IneHistoryActivity.class);
								startActivity(intent);
								finish();
							}
						}
					}).setCancelable(true);
			AlertDialog alert = dialog.create();
			alert.show();

		}
	};

	/**
	 * Lists active items in a dialog. isEvent is cleared only by the dialog's OK button.
	 */
	OnClickListener itemListener = new OnClickListener(){
		@Override
		public void onClick(View v){
			// 使用中アイテムの一覧
			isEvent = true;
			final List list = myojiSengokuUserData.getIncreaseItemsForDialog();
			// Formats both the "as of" time and each item's end time.
			final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			final Dialog itemDialog = new Dialog(new ContextThemeWrapper(Harvest2Activity.this, R.style.MyDialogTheme));
			itemDialog.setContentView(R.layout.harvest_item_dialog);
			itemDialog.setTitle("使用中アイテム");
			TextView timeTextView = (TextView)itemDialog.findViewById(R.id.timeTextView);
			timeTextView.setText("("+sdf.format(new Date())+"現在)");
			ListView listView = (ListView)itemDialog.findViewById(R.id.listView);
			final LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The list is captured when the dialog opens and does not change while it is open.
			// Each getView call inflates a fresh row.
			listView.setAdapter(new BaseAdapter(){
				@Override
				public View getView(int position, View convertView, ViewGroup parent){
					View row = inflater.inflate(R.layout.harvest_item_list, null);
					ImageView imageView = (ImageView)row.findViewById(R.id.imageView);
					FontFitTextView nameTextView = (FontFitTextView)row.findViewById(R.id.nameTextView);
					FontFitTextView descriptionTextView = (FontFitTextView)row.findViewById(R.id.descriptionTextView);
					Map item = (Map)list.get(position);
					try{
						// アイテムの種類ごとの画像フォルダ
						String dir = "";
						if(item.get("item_kind").toString().equals("1")){
							dir = "item/1/";
						}else if(item.get("item_kind").toString().equals("2") || item.get("item_kind").toString().equals("3")){
							dir = "item/2/";
						}else if(item.get("item_kind").toString().equals("4")){
							dir = "item/4/";
						}else if(item.get("item_kind").toString().equals("5")){
							dir = "item/5/";
						}
						InputStream in = getResources().getAssets().open(dir+item.get("item_image").toString());
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						imageView.setImageBitmap(new SoftReference<Bitmap>(bitmap).get());
						in.close();
					}catch(Exception e){
					}
					// item_from is in ms and item_effect_time in seconds. For example, an effect
					// time of 86400 ends 86,400,000 ms, one day, after item_from.
					long limitTime = (long)Double.parseDouble(item.get("item_from").toString())
							+ (long)Double.parseDouble(item.get("item_effect_time").toString())*1000L;
					Date limitDate = new Date(limitTime);
					nameTextView.setText(item.get("item_name").toString()+" ("+sdf.format(limitDate)+"まで有効)");
					// An effect time of exactly 9999999999 replaces the end date with a no-expiry
					// label.
					if(Long.parseLong(item.get("item_effect_time").toString())==9999999999L){
						nameTextView.setText(item.get("item_name").toString()+"\u3000(有効期限なし)");
					}
					// 残り日数
					int remainDays = (int)((limitTime-new Date().getTime())/24L/60L/60L/1000L);
					if(Integer.parseInt(item.get("item_id").toString())==178 && remainDays<5){
						nameTextView.setTextColor(Color.RED);
					}
					descriptionTextView.setText(item.get("item_text").toString());
					return row;
				}

				@Override
				public Object getItem(int position){
					return list.get(position);
				}

				@Override
				public int getCount(){
					return list.size();
				}

				@Override
				public long getItemId(int position){
					return position;
				}
			});
		    View okButton = itemDialog.findViewById(R.id.okButton);
		    okButton.setOnClickListener(new Button.OnClickListener(){
		   		@Override
				public void onClick(View v){
		   			itemDialog.dismiss();
		   			isEvent = false;
		   		}
		    });
			itemDialog.show();
		}
	};

	/**
	 * Returns to TopActivity only after OK; Cancel leaves the field running.
	 */
	OnClickListener backTitleListener = new OnClickListener(){
		@Override
		public void onClick(View v){
			// タイトル画面へ戻る確認
		    ContextThemeWrapper cw = new ContextThemeWrapper(Harvest2Activity.this, R.style.MyDialogTheme);
			new AlertDialog.Builder(cw)
			.setTitle("タイトル画面")
			.setMessage("タイトル画面に戻ります。よろしいですか？")
			.setNegativeButton("キャンセル", null)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Harvest2Activity.this, TopActivity.class);
					startActivity(intent);
					finish();
				}
			})
			.show()
	        .setCanceledOnTouchOutside(false);
		}
	};
   
	/**
	 * Runs on the Timer's own thread, so it only posts update() to mHandler; all slot changes
	 * happen on the main thread.
	 */
	class MyTimerTask extends TimerTask{
		@Override
		public void run(){
			// 定期的に実行したい処理
			mHandler.post(new Runnable() {
				public void run() {
					update();
				}
			});
		}
	};
	
	/**
	 * Releases the knife sound and stops both timers, so no further update() ticks are scheduled.
	 */
	@Override
	public void onDestroy(){
		if (shortSound != null) {
			shortSound.release();
			shortSound = null;
		}

		// timerTask and mTimer are assumed non-null here, as onCreate always creates them.
		timerTask.cancel();
		mTimer.cancel();
		timerTask=null;
		mTimer = null;
		if(timerAutoSave!=null){
			timerAutoSave.cancel();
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
	}

	/**
	 * Saves each slot's planted flag, the spawn clock and the face string, then commits. onCreate
	 * reads the same keys (ine{i}_2, lastCommingUpTime2 and ineFace2). A missing flag is saved as
	 * false.
	 */
	@Override
	public void onPause() {
		for(int i=0;i<NUMBER_OF_INE;i++){
			if(ine.get(i).get("ine")!=null){
				editor.putBoolean("ine"+i+"_2",	Boolean.parseBoolean(ine.get(i).get("ine").toString()));								
			}else{
				editor.putBoolean("ine"+i+"_2", false);
			}
		}
		editor.putLong("lastCommingUpTime2", lastCommingUpTime);
		editor.putString("ineFace2", ineFace);
		editor.commit();
		super.onPause();
	}

	/**
	 * Called every 100 ms on the main thread. The first pass raises restored slots again. The
	 * second pass is gated by the spawn interval: it plants at most one empty slot per tick, turns
	 * unmanured plants older than six hours into damaged ones, and rebuilds the face string into
	 * editor.
	 */
	void update(){
		long nowTime = System.currentTimeMillis();
		// 取得された稲を表示
		for(int i=0;i<NUMBER_OF_INE;i++){
			// Only slots that are waiting with a true planted flag get here, which means the
			// plants restored from preferences. Setting the status to moving at the end stops each
			// slot from being raised twice.
			if(ine.get(i).get("status").toString().equals("waiting")){
				if(ine.get(i).get("ine")!=null){
					if(Boolean.parseBoolean(ine.get(i).get("ine").toString())){
						// Restored plants take the saved spawn clock as their plant time, so their
						// six-hour damage check counts from that time.
						ine.get(i).put("commingUpTime", lastCommingUpTime);
						
						ImageView ineImageView = (ImageView)ine.get(i).get("ineImageView");
						ineImageView.setVisibility(View.VISIBLE);
						// 上にせり上がるアニメーション
						ObjectAnimator a = ObjectAnimator.ofFloat(ineImageView, "translationY", -ineImageView.getHeight());
						a.setDuration(1000);
						final int index = i;
						a.addListener(new AnimatorListenerAdapter() {
				            public void onAnimationEnd(Animator animation) {
				            	ine.get(index).put("status","appear");
				            }
				        });
				        a.start();
						
						// This value is overwritten by moving below, so the plant cannot be
						// harvested until the animation ends.
						ine.get(i).put("status","appear");
						// ここで稲の画像を決める
						if(ineFace.charAt(i) == 'd'){
							ineImageView.setImageBitmap(ine3Bitmap);
							ine.get(i).put("face","damage");
						}else{
							// Face roll with r from 0 to 99. With spouseKind 1 and premiumEffect
							// 0, r<88 gives ine0 (88%), r<98 gives ine1 (10%), and the last 2%
							// splits two to one between ine2 and ine4. premiumEffect 50 moves
							// those bounds to 82 and 97. Other spouses use 94 and 99 (94%, 5%,
							// 1%), or 91 and 98.5 at premiumEffect 50.
							int iineImageCount = (int)(Math.random()*100);
							if(settings.getString("spouseKind", "").toString().equals("1")){
								if(iineImageCount < (88-12*premiumEffect/100)){
									ineImageView.setImageBitmap(ine0Bitmap);
									ine.get(i).put("face","ine0");
								}else if(iineImageCount>=(88-12*premiumEffect/100) && iineImageCount< (98-2*premiumEffect/100)){
									ineImageView.setImageBitmap(ine1Bitmap);
									ine.get(i).put("face","ine1");
								}else if(3*Math.random()<2){
									ineImageView.setImageBitmap(ine2Bitmap);
									ine.get(i).put("face","ine2");
								}else{
									ineImageView.setImageBitmap(ine4Bitmap);
									ine.get(i).put("face","ine4");
								}
							}else{
								if(iineImageCount < (94-6*premiumEffect/100)){
									ineImageView.setImageBitmap(ine0Bitmap);
									ine.get(i).put("face","ine0");
								}else if(iineImageCount>=(94-6*premiumEffect/100) && iineImageCount< (99-1*premiumEffect/100)){
									ineImageView.setImageBitmap(ine1Bitmap);
									ine.get(i).put("face","ine1");
								}else if(3*Math.random()<2){
									ineImageView.setImageBitmap(ine2Bitmap);
									ine.get(i).put("face","ine2");
								}else{
									ineImageView.setImageBitmap(ine4Bitmap);
									ine.get(i).put("face","ine4");
								}
							}
						}
						ine.get(i).put("status","moving");
					}
				}
			}
		}
		// Spawn gate with interval ineSpeed*100/(100+itemEffect). For example, ineSpeed 8000 and
		// itemEffect 25 open the gate 6400 ms after lastCommingUpTime.
		if(nowTime > lastCommingUpTime+(long)(ineSpeed*100/(100+itemEffect))){
			for(int i=0;i<NUMBER_OF_INE;i++){
				// Only empty waiting slots are candidates, tried in index order. Each has a
				// 1-in-30 chance per tick, and the first success ends the loop.
				if(ine.get(i).get("status").toString().equals("waiting") && (ine.get(i).get("ine")==null || !Boolean.parseBoolean(ine.get(i).get("ine").toString()))){
					Integer ineX = Integer.parseInt(ine.get(i).get("x").toString());
					Integer ineY = Integer.parseInt(ine.get(i).get("y").toString());
					int appearCount = (int)(Math.random()*30);
					if(appearCount<1){
						// 取得された時刻を記録
						if(ine.get(i).get("commingUpTime")!=null && Long.parseLong(ine.get(i).get("commingUpTime").toString())!=0){
							ine.get(i).put("commingUpTime", nowTime);
						}else{
							ine.get(i).put("commingUpTime", lastCommingUpTime+(long)(1500*1000/(100+itemEffect)));
						}
						// If the current time is within 17000 ms (at itemEffect 0) of the clock,
						// the clock restarts at the current time; otherwise it advances one 15000
						// ms step. After a long gap, the gate therefore stays open for many ticks
						// in a row and the field refills quickly.
						if(nowTime<lastCommingUpTime+(1700*1000/(100+itemEffect))){
							lastCommingUpTime = nowTime;
						}else{
							lastCommingUpTime += (long)(1500*1000/(100+itemEffect));
						}
						// Only put here, not committed; onPause or the auto-save task commits it.
						editor.putLong("lastCommingUpTime2",lastCommingUpTime);
						ImageView ineImageView = (ImageView)ine.get(i).get("ineImageView");
						ineImageView.setVisibility(View.VISIBLE);

						// Same rise animation and face roll as for restored plants, except that a
						// saved 'd' is not consulted.
						ObjectAnimator a = ObjectAnimator.ofFloat(ineImageView, "translationY",-ineImageView.getHeight());
						a.setDuration(1000);
						final int index = i;
						a.addListener(new AnimatorListenerAdapter() {
				            public void onAnimationEnd(Animator animation) {
				            	ine.get(index).put("status","appear");
				            }
				        });
				        a.start();
						ine.get(i).put("status","appear");
						int iineImageCount = (int)(Math.random()*100);
						if(settings.getString("spouseKind", "").toString().equals("1")){
							if(iineImageCount < (88-12*premiumEffect/100)){
								ineImageView.setImageBitmap(ine0Bitmap);
								ine.get(i).put("face","ine0");
							}else if(iineImageCount>=(88-12*premiumEffect/100) && iineImageCount< (98-2*premiumEffect/100)){
								ineImageView.setImageBitmap(ine1Bitmap);
								ine.get(i).put("face","ine1");
							}else if(3*Math.random()<2){
								ineImageView.setImageBitmap(ine2Bitmap);
								ine.get(i).put("face","ine2");
							}else{
								ineImageView.setImageBitmap(ine4Bitmap);
								ine.get(i).put("face","ine4");
							}
						}else{
							if(iineImageCount < (94-6*premiumEffect/100)){
								ineImageView.setImageBitmap(ine0Bitmap);
								ine.get(i).put("face","ine0");
							}else if(iineImageCount>=(94-6*premiumEffect/100) && iineImageCount< (99-1*premiumEffect/100)){
								ineImageView.setImageBitmap(ine1Bitmap);
								ine.get(i).put("face","ine1");
							}else if(3*Math.random()<2){
								ineImageView.setImageBitmap(ine2Bitmap);
								ine.get(i).put("face","ine2");
							}else{
								ineImageView.setImageBitmap(ine4Bitmap);
								ine.get(i).put("face","ine4");
							}
						}
						ine.get(i).put("status","moving");
						// Marks the slot as planted, so onPause saves it and this loop does not
						// pick it again.
						ine.get(i).put("ine",true);
						break;
					}
				}
				// Without a manure item, a planted slot whose plant time is more than 21600000 ms
				// (six hours) old gets the damaged face, which harvests for no points. This check
				// only runs inside the gated loop, and only for slots the loop reaches before a
				// new plant's break.
				if(!hasManure){
					if(ine.get(i).get("ine")!=null && Boolean.parseBoolean(ine.get(i).get("ine").toString())){
						if(nowTime>Long.parseLong(ine.get(i).get("commingUpTime").toString())+21600000){
							ImageView ineImageView = (ImageView)ine.get(i).get("ineImageView"); 
							ineImageView.setImageBitmap(ine3Bitmap);
							ine.get(i).put("face","damage");
						}					
					}
				}
			}
			// Rebuilds the 30-character face string: ine0 becomes 0, ine1 1, ine2 2, ine4 4,
			// damage d, and anything else 0.
			ineFace = "";
			for(int i=0;i<NUMBER_OF_INE;i++){
				if(ine.get(i).get("face").toString().equals("ine0")){
					ineFace += "0";
				}else if(ine.get(i).get("face").toString().equals("ine1")){
					ineFace += "1";
				}else if(ine.get(i).get("face").toString().equals("ine2")){
					ineFace += "2";
				}else if(ine.get(i).get("face").toString().equals("ine4")){
					ineFace += "4";
				}else if(ine.get(i).get("face").toString().equals("damage")){
					ineFace += "d";
				}else{
					ineFace += "0";
				}
			}
			editor.putString("ineFace2",ineFace);
		}
	}
	
	/**
	 * Harvests by touch. Every down and move event is tested against each slot in appear status,
	 * so dragging a finger across the field can collect several plants.
	 */
	class TouchListener implements View.OnTouchListener {
		// 外部のアニメーションリスナーから参照するアクティビティ
		final Harvest2Activity activity = Harvest2Activity.this;

		private TouchListener() {
		}
	 
		public boolean onTouch(View v, MotionEvent event) {
			float pixelsPerDip = getResources().getDisplayMetrics().scaledDensity;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				for(int i=0;i<NUMBER_OF_INE;i++){
					int touchX = (int)event.getX();
					int touchY = (int)event.getY();
					Map<String, Object> ineData = ine.get(i);
					if(ine.get(i).get("status").toString().equals("appear")){
						// タッチされた座標に稲があるかをチェックする
						int ineX = Integer.parseInt(ineData.get("x").toString());
						int ineY = Integer.parseInt(ineData.get("y").toString());
						// The hit box spans the bitmap width to the right of x and the bitmap
						// height above y, which matches the view after the appear animation lifted
						// it by its height. All bounds are strict.
						if(ineX<touchX && touchX<ineX+ine0Bitmap.getWidth()){
							if(ineY>touchY && touchY>ineY-ine0Bitmap.getHeight()){
								// 音を鳴らす
								try{
									AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
									int mode = am.getRingerMode();
								    // The sound plays only when the music setting is "1", which is
								    // also the default.
								    if(shortSound!=null&&settings.getString("music","1").equals("1")){
								    	shortSound.start();
								    	// 再生が終わった時の処理
										shortSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
											@Override
											public void onCompletion(MediaPlayer e){
											}
										});
								    }
								}catch(Exception e){
									e.printStackTrace();
								}
								
								long nowTime = System.currentTimeMillis();
								// Resets the spawn clock, so the next plant waits a full interval
								// from this touch.
								lastCommingUpTime = nowTime;
								// 俵の位置へ移動させる
								ImageView tawaraImageView = (ImageView)findViewById(R.id.tawaraImageView);
								// The target is the horizontal centre of the straw bale and its
								// top on screen; the plant flies there in 500 ms.
								final int leftOfTawara = (tawaraImageView.getLeft()+(tawaraImageView.getWidth()/2));
								int[] location = new int[2];
								tawaraImageView.getLocationOnScreen(location);
								int y = location[1];

								ImageView ineImageView = (ImageView)ine.get(i).get("ineImageView");
						        ObjectAnimator a = ObjectAnimator.ofFloat(ineImageView, "translationX", leftOfTawara-ineImageView.getX());
						        ObjectAnimator b = ObjectAnimator.ofFloat(ineImageView, "translationY", y-Integer.parseInt(ine.get(i).get("y").toString()));
								
								final AnimatorSet as = new AnimatorSet();
								as.playTogether(a,b);
								as.setDuration(500);
								final int index = i;
								as.addListener(new AnimatorListenerAdapter() {
						            public void onAnimationEnd(Animator animation) {
						            	// On arrival the slot returns to waiting, is hidden, and
						            	// its x and y animate back to the stored position. Points
						            	// are then added by face: ine1 10, ine2 20, ine4 100, ine0
						            	// 1, damaged 0. Points only grow while maxIne is at least
						            	// 1000 or inePoints is below 1000, so 999 plus an ine4
						            	// gives 1099 and then no more.
						            	ine.get(index).put("status","waiting");
						            	ine.get(index).put("commingUpTime",System.currentTimeMillis());
										ImageView ineImageView = (ImageView)ine.get(index).get("ineImageView");
										ineImageView.setVisibility(View.INVISIBLE);
										ineImageView.animate().x(Integer.parseInt(ine.get(index).get("x").toString()))
																.y(Integer.parseInt(ine.get(index).get("y").toString()));
										
										if(maxIne>=1000 || inePoints<1000){
								        	if(ine.get(index).get("face").toString().equals("ine1")){
												inePoints+=10;
								        	}else if(ine.get(index).get("face").toString().equals("ine2")){
								        		inePoints+=20;
								        	}else if(ine.get(index).get("face").toString().equals("ine4")){
								        		inePoints+=100;
								        	}else if(ine.get(index).get("face").toString().equals("ine0")){
								        		inePoints+=1;
								        	}
										}
										ine.get(index).put("face","ine0");
										TextView ineTextView = (TextView)findViewById(R.id.ineTextView);
										ineTextView.setText(inePoints+"\n稲");	
										// Saved at once through IneCrypt, while the rebuilt face
										// string below waits for an editor commit.
										IneCrypt.setInePointsHarvest(Harvest2Activity.this,inePoints);
										
										String faces = "";
										for(int i=0;i<NUMBER_OF_INE;i++){
											if(ine.get(i).get("face").toString().equals("ine0")){
												faces += "0";
											}else if(ine.get(i).get("face").toString().equals("ine1")){
												faces += "1";
											}else if(ine.get(i).get("face").toString().equals("ine2")){
												faces += "2";
											}else if(ine.get(i).get("face").toString().equals("ine4")){
												faces += "4";
											}else if(ine.get(i).get("face").toString().equals("damage")){
												faces += "d";
											}else{
												faces += "0";
											}
										}
										editor.putString("ineFace2",faces);
						            }
						        });
								as.start();
								
								ine.get(i).put("status","appear");
								// The status ends as damaging, which neither update() nor the hit
								// test accepts, so the flying plant cannot be hit again until the
								// end listener sets it to waiting.
								ine.get(i).put("status","damaging");
								ine.get(i).put("commingUpTime", System.currentTimeMillis());
						        // Clearing the planted flag now means that an onPause during the
						        // flight saves the slot as empty.
						        ine.get(i).put("ine", false);	
							}
						}
					}
				}
				break;
			}
			// Every event is consumed, including up and cancel.
			return true;
		}
	}

}
