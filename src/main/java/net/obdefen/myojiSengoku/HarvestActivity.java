/*
 * Runs the rice-paddy harvest screen. Thirty rice-plant image views sit in four rows on a frame
 * layout; a 100 ms timer makes plants sprout and picks their grade, and a touch listener harvests
 * visible plants into a point total. Each plant is a Map in the ine list holding x, y, face,
 * status, ine, commingUpTime and ineImageView. update() and TouchListener move a plant's status
 * through waiting, moving, appear and damaging, while onPause and the ineFace string persist which
 * plants stand and what face they show. Active items set itemEffect (faster sprouting),
 * premiumEffect (better grades) and hasManure (no damage), and a three-minute timer reloads them.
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

public class HarvestActivity extends TemplateGameMainActivity
{
	/**
	 * Singleton helpers for game data and user data, fetched in onCreate; listeners and the timers
	 * all read items, population and purchases through them.
	 */
	MyojiSengokuData myojiSengokuData;
	/**
	 * Readable database handles taken from the two helpers when the screen is created.
	 */
	SQLiteDatabase myojiSengokuDataDb;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuUserDataDb;

	/**
	 * shortSound plays on each harvest tap and shortSound2 after a paddy purchase; onDestroy
	 * releases and nulls both, so every playback site checks for null first.
	 */
	MediaPlayer shortSound;
	MediaPlayer shortSound2;

	/**
	 * True when any active item has effect code "1"; while true, update() never marks standing
	 * plants as damaged.
	 */
	boolean hasManure;

	/**
	 * Drives update() every 100 ms after a one-second delay; cancelled in onDestroy and again when
	 * a main-menu entry is chosen.
	 */
	MyTimerTask timerTask = null;
	Timer mTimer = null;
	/**
	 * Created with the activity on the UI thread, so runnables posted to it from Timer threads run
	 * on the UI thread where views may be touched.
	 */
	Handler mHandler = new Handler();

	/**
	 * Three-minute timer that reloads item effects and commits pending preference edits; cancelled
	 * in onDestroy.
	 */
	Timer timerAutoSave = null;

	/**
	 * Slot count; it sizes the ine list, the length of ineFace and the "ine0".."ine29" preference
	 * keys, so all three must agree.
	 */
	int NUMBER_OF_INE = 30;
	/**
	 * Faces ine0, ine1, ine2 and ine4 are harvest grades and ine3 is shown for a damaged plant;
	 * ine0Bitmap's size is used as the layout size and hit box for every slot.
	 */
	Bitmap ine0Bitmap;
	Bitmap ine1Bitmap;
	Bitmap ine2Bitmap;
	Bitmap ine3Bitmap;
	Bitmap ine4Bitmap;

	/**
	 * One map per slot; index i matches view id 1000+i and position i in ineFace.
	 */
	List<Map> ine;

	/**
	 * Rows from getIncreaseItems; each row is read for item_effect, item_effect_percent and
	 * item_image. May be null.
	 */
	List increaseItems;

	/**
	 * Storage capacity summed from two user-data sources; while it is below 1000 and inePoints is
	 * 1000 or more, harvests add no points.
	 */
	int maxIne;

	/**
	 * Current point total, loaded through IneCrypt in onCreate and written back after every
	 * harvest.
	 */
	long inePoints = 0;

	/**
	 * Time base of the sprout schedule. Restored from preferences, reset to now on each harvest,
	 * and advanced by update() each time a plant sprouts.
	 */
	long lastCommingUpTime = 0;

	/**
	 * Summed percent of effect-"2" items. The sprout interval is ineSpeed*100/(itemEffect+100), so
	 * ineSpeed 8000 with itemEffect 100 gives 4000 ms.
	 */
	double itemEffect;
	/**
	 * Summed percent of effect-"30" items; it lowers the grade thresholds in update(). With
	 * spouseKind "1" and premiumEffect 100, ine0 needs a roll below 76 instead of 88.
	 */
	double premiumEffect;

	/**
	 * One character per slot: 0, 1, 2 or 4 for a grade and d for damage. Only 'd' is read back,
	 * when a restored plant is raised again.
	 */
	String ineFace = "";

	/**
	 * Base sprout interval in ms; onCreate overwrites it with the value held by the application
	 * object.
	 */
	long ineSpeed = 8000;

	/**
	 * Builds the screen and starts both timers. Order matters: the face bitmaps are decoded before
	 * the slot loop because ine0Bitmap sizes every view. ineFace must hold 30 characters before
	 * update() reads charAt(i), and update() first runs one second after the timer is scheduled at
	 * the end.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
    super.onCreate(savedInstanceState);
    setContentView(R.layout.harvest);

		myojiSengokuData = MyojiSengokuData.getInstance(this,getResources().getAssets());
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();

		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this,getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

		// MediaPlayer.create returns null when it cannot prepare the sound, which is one more
		// reason for the null checks before playback.
		shortSound = MediaPlayer.create(this,R.raw.extracting_knife);
		shortSound2 = MediaPlayer.create(this,R.raw.coins);

		MyojiSengokuApplication application = (MyojiSengokuApplication)getApplication();
		// The application object supplies the base sprout interval that replaces the 8000 ms
		// default.
		ineSpeed=application.ineSpeed;
		
		ine0Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ine0);
		ine1Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ine1);
		ine2Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ine2);
		ine3Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ine3);
		ine4Bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ine4);

		ine = new ArrayList<Map>();
		increaseItems = myojiSengokuUserData.getIncreaseItems();

		itemEffect = 0;
		premiumEffect = 0;
		// Capacity is the sum of both storage sources; it is only compared against 1000 in this
		// screen.
		maxIne = myojiSengokuUserData.getMaxIne() + myojiSengokuUserData.getMaxIne2();

		FontFitTextView tv = (FontFitTextView) findViewById(R.id.spouseNameTextView);
		// Spouse name from preferences, shown empty when never set.
		tv.setText("伴侶 " + settings.getString("spouseName",""));

		DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int screenWidth = metrics.widthPixels;
    // Horizontal scale factor relative to a 320-pixel-wide screen; on a 720-pixel screen it is
    // 2.25, which stretches the spacing between plants.
    final float dp_base = metrics.widthPixels / 320f;
  	
    FrameLayout frameLayout = (FrameLayout)findViewById(R.id.harvestFrameLayout);
    // Touches are hit-tested against every slot's rectangle in TouchListener rather than handled
    // by the individual image views.
    frameLayout.setOnTouchListener(new TouchListener());
    
    // A saved face string of any other length, including a missing one, is replaced by 30 zeros,
    // so update() never reads past its end.
    if (settings.getString("ineFace","").length() != NUMBER_OF_INE)
    {
    	// ineFace starts empty, so this loop yields exactly NUMBER_OF_INE zeros.
    	for(int i=0;i<NUMBER_OF_INE;i++)
    	{
    		ineFace += "0";
    	}
    }
    else
    {
    	ineFace = settings.getString("ineFace","");
    }

    // Every slot starts waiting with the ine0 face; "ine" restores whether a plant stood there at
    // the last pause, and update() raises such plants on its first tick.
    for(int i=0;i<NUMBER_OF_INE;i++)
    {
    	Map map = new HashMap();
    	map.put("face","ine0");
    	map.put("status","waiting");
    	map.put("ine", settings.getBoolean("ine" + i,false));

			// Rows hold 8, 7, 8 and 7 plants, with the 7-plant rows shifted right (0.18 against
			// 0.13 of the width) and a step of 30*dp_base. Example: width 720, dp_base 2.25, i=3
			// gives x = 93.6 + 202.5 = 296.1, stored as 296, and y = 100*scaledDensity.
			if(i < 8)
			{
				map.put("x", (int)((double)screenWidth*0.13 + 25*dp_base*i*1.2) );
				map.put("y", (int)(100*metrics.scaledDensity));
			}
			else if(i < 15)
			{
				map.put("x", (int)((double)screenWidth*0.18 + 25*dp_base*(i-8)*1.2) );
				map.put("y", (int)(135*metrics.scaledDensity));
			}
			else if(i < 23)
			{
				map.put("x", (int)((double)screenWidth*0.13 + 25*dp_base*(i-15)*1.2) );
				map.put("y", (int)(170*metrics.scaledDensity));
			}
			else if(i < 30)
			{
				map.put("x", (int)((double)screenWidth*0.18 + 25*dp_base*(i-23)*1.2) );
				map.put("y", (int)(205*metrics.scaledDensity));
			}

	    // Runs on every pass but reads the same preference each time; when nothing is stored,
	    // sprouting is timed from now.
	    if (settings.getLong("lastCommingUpTime",0)!=0)
    	{
	    	lastCommingUpTime = settings.getLong("lastCommingUpTime",0);
    	}
    	else
    	{
    		lastCommingUpTime = System.currentTimeMillis();
    	}
			// Zero means "no sprout time yet"; update() treats zero specially when a plant
			// sprouts.
			map.put("commingUpTime",0l);

    	Bitmap imgBitmap = ine0Bitmap;
    	ImageView img = new ImageView(this);
    	img.setImageBitmap(imgBitmap);
    	// Every slot view is sized to ine0Bitmap whichever face it later shows.
    	FrameLayout.LayoutParams img_params = new FrameLayout.LayoutParams(ine0Bitmap.getWidth(),ine0Bitmap.getHeight());

    	img_params.gravity = Gravity.TOP | Gravity.LEFT;
    	// Coordinates are stored as Integers and parsed back from their string form here and in
    	// the touch and update code.
    	img_params.setMargins(Integer.parseInt(map.get("x").toString()),
    											  Integer.parseInt(map.get("y").toString()), 0, 0);
    	img.setLayoutParams(img_params);

    	// Ids 1000 to 1029 follow slot order.
    	img.setId(1000 + i);
    	// Kept hidden until update() raises the plant.
    	img.setVisibility(View.INVISIBLE);
    	map.put("ineImageView",img);
    	frameLayout.addView(img);

    	img.bringToFront();
    	ine.add(map);
    }

    // With a null item list the effects stay at zero, no manure applies, and the item icon and
    // count keep their layout defaults.
    if(increaseItems!=null)
    {
	    // Effect "2" adds to itemEffect, "1" turns on manure and "30" adds to premiumEffect; other
	    // codes are ignored here. Two effect-"2" items at 20 and 30 percent give itemEffect 50.
	    for(int i = 0;i < increaseItems.size();i++)
	    {
	    	Map map = (Map)increaseItems.get(i);
	    	if(map.get("item_effect").toString().equals("2"))
	    	{
	    		itemEffect += Double.parseDouble(map.get("item_effect_percent").toString());
	    	}
	    	else if(map.get("item_effect").toString().equals("1"))
	    	{
	    		hasManure = true;
	    	}
	    	else if(map.get("item_effect").toString().equals("30"))
	    	{
	    		premiumEffect += Double.parseDouble(map.get("item_effect_percent").toString());
	    	}
	    }

	    final float scale = metrics.scaledDensity;

			// Shows the first active item's icon, or item 1's icon from game data when none is
			// active. Any failure, such as a missing asset, leaves the icon as laid out and
			// attaches no click listener.
			try{
		    if(increaseItems.size() !=0)
		    {
		    	InputStream inputStream=getResources().getAssets().open("item/1/"+((Map)increaseItems.get(0)).get("item_image").toString());
		    	Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

		    	// The local bitmap variable still holds a strong reference, so soft.get() returns
		    	// the decoded image here.
		    	SoftReference<Bitmap> soft=new SoftReference<Bitmap>(bitmap);

		    	inputStream.close();

		    	ImageView img = (ImageView) findViewById(R.id.itemImageView);
		    	img.setImageBitmap(soft.get());
		    	img.setOnClickListener(itemListener);
		  	 }
		    else
		    {
		    	InputStream inputStream=getResources().getAssets().open("item/1/"+myojiSengokuData.getItem(1).get("item_image").toString());
		    	Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

		    	SoftReference<Bitmap> soft=new SoftReference<Bitmap>(bitmap);

		    	inputStream.close();

		    	ImageView img = (ImageView) findViewById(R.id.itemImageView);
		    	img.setImageBitmap(soft.get());
		    	img.setOnClickListener(itemListener);
		    }
			}catch(Exception e)
			{
			}

			TextView iTextView = (TextView) findViewById(R.id.itemCountTextView);
			// Shows how many items are active.
			iTextView.setText(Integer.toString(increaseItems.size()));
    }

  	// Points come from the harvest variant of IneCrypt; the paddy purchase below reads them
  	// through getInePoints instead.
  	inePoints = IneCrypt.getInePointsHarvest(this);
  	TextView ineTextView = (TextView) findViewById(R.id.ineTextView);
		ineTextView.setText(inePoints + "\n稲");

  	// Warns once on entry when points are already at the no-storage cap; the harvest animation
  	// applies the same test and then adds nothing.
  	if(maxIne < 1000 && inePoints >= 1000)
  	{
  		new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.MyDialogTheme)).setTitle("米蔵がありません")
  			.setMessage("村に米蔵がないと、1000稲以上貯めておくことができません。まずは米蔵を建ててみましょう。")
  			.setPositiveButton("OK",null)
  			.show().setCanceledOnTouchOutside(false);
  	}


  	// A missing or "0" sex preference selects the woman images.
  	if(settings.getString("sex", "0").equals("0"))
  	{
			ImageView spouseImageView = (ImageView) findViewById(R.id.spouseImageView);
			spouseImageView.setImageResource(R.drawable.woman50);

			ImageButton satisfactionImageButton = (ImageButton) findViewById(R.id.satisfactionImageButton);
			satisfactionImageButton.setImageResource(R.drawable.smile_woman);
  	}
  	else
  	{
			ImageView spouseImageView = (ImageView) findViewById(R.id.spouseImageView);
			spouseImageView.setImageResource(R.drawable.man50);

			ImageButton satisfactionImageButton = (ImageButton) findViewById(R.id.satisfactionImageButton);
			satisfactionImageButton.setImageResource(R.drawable.smile_man);
  	}

  	String messageString = settings.getString("nickname", "") + "さん\n";
    // Roughly one visit in four shows a rare message instead of a normal one.
    int randNum = (int)(Math.random()* 4);
    if(randNum == 0)
    {
    	messageString += myojiSengokuData.getMessageRare();
    }
    else
    {
    	messageString += myojiSengokuData.getMessageNormal();
    }

    TextView messageTextView = (TextView) findViewById(R.id.spouseMessageTextView);
	  messageTextView.setText(messageString);

	  // The seller button is made visible only when the "seller" flag is set.
	  if(settings.getBoolean("seller",false))
	  {
  	 	ImageButton sellerImageButton = (ImageButton) findViewById(R.id.sellerImageButton);
			sellerImageButton.setVisibility(View.VISIBLE);
	  }

  	Button harvestButton = (Button) findViewById(R.id.harvestButton);
    harvestButton.setOnClickListener(harvestListener);

  	int population = myojiSengokuUserData.getPopulation();
  	// Rank stays 0 when the preference is unset.
  	int officeRank =0;
  	if(settings.getInt("officeRank", 0) != 0)
  	{
  		officeRank = settings.getInt("officeRank", 0);
  	}

  	Button aroundButton = (Button) findViewById(R.id.aroundVillageButton);
  	aroundButton.setVisibility(View.VISIBLE);

  	aroundButton.setOnClickListener(aroundVillageListener);

  	// Below rank 3 or 700 villagers the tab is only drawn disabled; its listener is still
  	// attached, so a tap shows a guidance dialog.
  	if(officeRank < 3 || population < 700)
  	{
  		aroundButton.setBackgroundResource(R.drawable.tab_around_village_disable);
  	}

  	// From rank 297 the village tab uses another background.
  	if(officeRank >= 297)
  	{
  		Button villageButton = (Button) findViewById(R.id.villageButton);
  		villageButton.setBackgroundResource(R.drawable.tab_village1);
  	}

  	// Timer(true) runs on a daemon thread; each tick only posts update() to the UI thread.
  	timerTask = new MyTimerTask();
  	mTimer = new Timer(true);
  	mTimer.schedule(timerTask, 1000, 100);

    timerAutoSave = new Timer();
    // Every three minutes, the active items and their summed effects are reloaded so that expiry
    // or new purchases take effect without a restart, and the pending preference edits are
    // committed. The timer thread posts this to mHandler, so it runs on the UI thread like
    // update().
    TimerTask task = new TimerTask()
    {
    	@Override
    	public void run()
    	{
    	 mHandler.post(new Runnable() {
    	  public void run()
    	  {
		    // An exception while reloading prints its trace and returns, which also skips the icon
		    // refresh and the commit for this run.
		    try
		    {
		    	increaseItems = myojiSengokuUserData.getIncreaseItems();
		    	// Totals are cleared before summing, so expired items stop counting and new ones
		    	// start counting on the next run.
		    	itemEffect = 0;
		    	premiumEffect = 0;
		    	hasManure = false;

		    	if(increaseItems!=null)
		    	{
				    for(int i = 0;i < increaseItems.size();i++)
				    {
				    	Map map = (Map)increaseItems.get(i);
				    	if(map.get("item_effect").toString().equals("2"))
				    	{
				    		itemEffect += Double.parseDouble(map.get("item_effect_percent").toString());
				    	}
				    	else if(map.get("item_effect").toString().equals("1"))
				    	{
				    		hasManure = true;
				    	}
				    	else if(map.get("item_effect").toString().equals("30"))
				    	{
				    		premiumEffect += Double.parseDouble(map.get("item_effect_percent").toString());
				    	}
				    }
					}
		    	else
		    	{
		    		// With a null list the count shows 0 while the icon stays as it was.
		    		TextView iTextView = (TextView) findViewById(R.id.itemCountTextView);
		    		iTextView.setText("0");
		    	}
		    }catch(Exception e)
		    {
		    	e.printStackTrace();
		    	return;
		    }

		    if(increaseItems!=null)
		    {
		    	try{
			    	if(increaseItems.size() !=0)
			    	{
				    	InputStream inputStream=getResources().getAssets().open("item/1/"+((Map)increaseItems.get(0)).get("item_image").toString());
				    	Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				    	SoftReference<Bitmap> soft=new SoftReference<Bitmap>(bitmap);
				    	inputStream.close();
				    	ImageView img = (ImageView) findViewById(R.id.itemImageView);

				    	img.setImageBitmap(soft.get());
				    	img.setOnClickListener(itemListener);
		  	  	}
			    	else
			    	{
			    		InputStream inputStream=getResources().getAssets().open("item/1/"+myojiSengokuData.getItem(1).get("item_image").toString());
			    		Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				    	SoftReference<Bitmap> soft=new SoftReference<Bitmap>(bitmap);
				    	inputStream.close();
				    	ImageView img = (ImageView) findViewById(R.id.itemImageView);
				    	img.setImageBitmap(soft.get());
				    	img.setOnClickListener(itemListener);
			    	}
	    		}catch(Exception e)
	    		{
	    		}

		    	try{
		    		TextView iTextView = (TextView) findViewById(R.id.itemCountTextView);
		    		iTextView.setText(Integer.toString(increaseItems.size()));
		    	}catch(Exception ex)
		    	{
		    		ex.printStackTrace();
		    		return;
		    	}
		    }

	    try{
		  	// Commits edits staged meanwhile, such as the lastCommingUpTime and ineFace values
		  	// update() puts into the editor.
		  	editor.commit();
	    }catch(Exception e){
	  		e.printStackTrace();
	    }
    	  }
    	 });
    }
    };
    // First run after three minutes, then every three minutes.
    timerAutoSave.schedule(task, 1000 * 60 *3, 1000 * 60 *3);

    Button VillageButton = (Button) findViewById(R.id.villageButton);
    VillageButton.setOnClickListener(villageListener);

    ImageButton sellerImageButton = (ImageButton) findViewById(R.id.sellerImageButton);
    sellerImageButton.setOnClickListener(sellerListener);

    ImageButton satisfactionImageButton = (ImageButton) findViewById(R.id.satisfactionImageButton);
    satisfactionImageButton.setOnClickListener(satisfactionListener);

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

  	// Tapping the spouse image asks before returning to the title screen.
  	ImageView spouseImageView = (ImageView) findViewById(R.id.spouseImageView);
  	spouseImageView.setOnClickListener(backTitleListener);

  	Button otherButton = (Button) findViewById(R.id.otherButton);
  	otherButton.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				// isEvent is raised while this dialog is open; only the close button lowers it
 				// again.
 				isEvent = true;

 				final Dialog otherAppDialog = new Dialog(new ContextThemeWrapper(HarvestActivity.this, R.style.MyDialogTheme));
 				otherAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
 				otherAppDialog.setContentView(R.layout.other_app_dialog);
 				otherAppDialog.setTitle("もっと稲刈りやイベントを楽しもう！");

 				// Logs a select-content analytics event, then launches the other app when it is
 				// installed. getApplicationInfo throws NameNotFoundException when it is missing,
 				// and the app's store page is then opened through a market URI instead.
 				otherAppDialog.findViewById(R.id.yayoiButton).setOnClickListener(new View.OnClickListener() {
 					@Override
 					public void onClick(View v) {

 						FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(HarvestActivity.this);
						Bundle bundle = new Bundle();
						bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "myojiYayoi");
						bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
						bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "HarvestOtherApp");
						analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

 						PackageManager pm = getPackageManager();

 						try{
 							pm.getApplicationInfo("net.myojiyurai.myojiYayoi", 0 );
 							Intent launchIntent = pm.getLaunchIntentForPackage("net.myojiyurai.myojiYayoi");

 							 // NEW_TASK with MULTIPLE_TASK starts the other app in a separate task
 							 // instead of on top of this one.
 							 launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
 							 startActivity( launchIntent );
 						} catch (PackageManager.NameNotFoundException e) {
 							Uri uri = Uri.parse("market://details?" + "id=net.myojiyurai.myojiYayoi");
 						    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
 						    try {
 						    	startActivity(intent);
 						    } catch (ActivityNotFoundException ex) {
 						    	ex.printStackTrace();
 						    }
 						}
 					}
 				});

 				otherAppDialog.findViewById(R.id.bakumatsuButton).setOnClickListener(new View.OnClickListener() {
 					@Override
 					public void onClick(View v) {

 						FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(HarvestActivity.this);
						Bundle bundle = new Bundle();
						bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "myojiBakumatsu");
						bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
						bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "HarvestOtherApp");
						analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

 						PackageManager pm = getPackageManager();

 						try{
 							pm.getApplicationInfo( "net.obdefen.myojiBakumatsu", 0 );
 							Intent launchIntent = pm.getLaunchIntentForPackage("net.obdefen.myojiBakumatsu");
 							 launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
 							 startActivity( launchIntent );
 						} catch (PackageManager.NameNotFoundException e) {
 							Uri uri = Uri.parse("market://details?" + "id=net.obdefen.myojiBakumatsu");
 						    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
 						    try {
 						    	startActivity(intent);
 						    } catch (ActivityNotFoundException ex) {
 						    	ex.printStackTrace();
 						    }
 						}

 					}
 				});

 				otherAppDialog.findViewById(R.id.worldButton).setOnClickListener(new View.OnClickListener() {
 					@Override
 					public void onClick(View v) {

 						FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(HarvestActivity.this);
						Bundle bundle = new Bundle();
						bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "myojiWorld");
						bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
						bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "HarvestOtherApp");
						analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

 						PackageManager pm = getPackageManager();

 						try{
 							pm.getApplicationInfo( "net.obdefen.myojiWorld", 0 );
 							Intent launchIntent = pm.getLaunchIntentForPackage("net.obdefen.myojiWorld");
 							 launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
 							 startActivity( launchIntent );
 						} catch (PackageManager.NameNotFoundException e) {
 							Uri uri = Uri.parse("market://details?" + "id=net.obdefen.myojiWorld");
 						    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
 						    try {
 						    	startActivity(intent);
 						    } catch (ActivityNotFoundException ex) {
 						    	ex.printStackTrace();
 						    }
 						}

 					}
 				});

 				otherAppDialog.findViewById(R.id.samuraiDiagnosticButton).setOnClickListener(new View.OnClickListener() {
 					@Override
 					public void onClick(View v) {

 						FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(HarvestActivity.this);
						Bundle bundle = new Bundle();
						bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "myojiSamuraiDiagnostic");
						bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tap");
						bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "HarvestOtherApp");
						analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

 						PackageManager pm = getPackageManager();

 						try{
 							pm.getApplicationInfo( "net.obdefen.myojiSamuraiDiagnostic", 0 );
 							Intent launchIntent = pm.getLaunchIntentForPackage("net.obdefen.myojiSamuraiDiagnostic");
 							 launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
 							 startActivity( launchIntent );
 						} catch (PackageManager.NameNotFoundException e) {
 							Uri uri = Uri.parse("market://details?" + "id=net.obdefen.myojiSamuraiDiagnostic");
 						    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
 						    try {
 						    	startActivity(intent);
 						    } catch (ActivityNotFoundException ex) {
 						    	ex.printStackTrace();
 						    }
 						}
 					}
 				});

 				// This button and the ones after it follow the same launch-or-store pattern
 				// without logging an analytics event.
 				otherAppDialog.findViewById(R.id.heianButton).setOnClickListener(new View.OnClickListener() {
 					@Override
 					public void onClick(View v) {
 						PackageManager pm = getPackageManager();

 						try{
 							pm.getApplicationInfo( "net.obdefen.myojiHeian", 0 );
 							Intent launchIntent = pm.getLaunchIntentForPackage("net.obdefen.myojiHeian");
 							 launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
 							 startActivity( launchIntent );
 						} catch (PackageManager.NameNotFoundException e) {
 							Uri uri = Uri.parse("market://details?" + "id=net.obdefen.myojiHeian");
 						    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
 						    try {
 						    	startActivity(intent);
 						    } catch (ActivityNotFoundException ex) {
 						    	ex.printStackTrace();
 						    }
 						}

 					}
 				});

 				otherAppDialog.findViewById(R.id.sengoku3Button).setOnClickListener(new View.OnClickListener() {
 					@Override
 					public void onClick(View v) {

 						PackageManager pm = getPackageManager();

 						try{
 							pm.getApplicationInfo( "net.obdefen.myojiSengoku3", 0 );
 							Intent launchIntent = pm.getLaunchIntentForPackage("net.obdefen.myojiSengoku3");
 							 launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
 							 startActivity( launchIntent );
 						} catch (PackageManager.NameNotFoundException e) {
 							Uri uri = Uri.parse("market://details?" + "id=net.obdefen.myojiSengoku3");
 						    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
 						    try {
 						    	startActivity(intent);
 						    } catch (ActivityNotFoundException ex) {
 						    	ex.printStackTrace();
 						    }
 						}

 					}
 				});


 				otherAppDialog.findViewById(R.id.sengoku2Button).setOnClickListener(new View.OnClickListener() {
 					@Override
 					public void onClick(View v) {

 						PackageManager pm = getPackageManager();

 						try{
 							pm.getApplicationInfo( "net.obdefen.myojiSengoku2", 0 );
 							Intent launchIntent = pm.getLaunchIntentForPackage("net.obdefen.myojiSengoku2");
 							 launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
 							 startActivity( launchIntent );
 						} catch (PackageManager.NameNotFoundException e) {
 							// When this app is missing, a web page opens through ACTION_VIEW
 							// instead of a store page.
 							Uri uri = Uri.parse("https://www.studio.example/landingpage/Sengoku2/");
 						    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
 						    startActivity(intent);
 						}

 					}
 				});

 				otherAppDialog.findViewById(R.id.falconryButton).setOnClickListener(new View.OnClickListener() {
 					@Override
 					public void onClick(View v) {

 						PackageManager pm = getPackageManager();

 						try{
 							pm.getApplicationInfo( "net.obdefen.myojiFalconry", 0 );
 							Intent launchIntent = pm.getLaunchIntentForPackage("net.obdefen.myojiFalconry");
 							 launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
 							 startActivity( launchIntent );
 						} catch (PackageManager.NameNotFoundException e) {
 							Uri uri = Uri.parse("market://details?" + "id=net.obdefen.myojiFalconry");
 						    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
 						    try {
 						    	startActivity(intent);
 						    } catch (ActivityNotFoundException ex) {
 						    	ex.printStackTrace();
 						    }
 						}

 					}
 				});

 				otherAppDialog.findViewById(R.id.gempeiButton).setOnClickListener(new View.OnClickListener() {
 					@Override
 					public void onClick(View v) {

 						PackageManager pm = getPackageManager();

 						try{
 							pm.getApplicationInfo( "net.obdefen.myojiGempei", 0 );
 							Intent launchIntent = pm.getLaunchIntentForPackage("net.obdefen.myojiGempei");
 							 launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
 							 startActivity( launchIntent );
 						} catch (PackageManager.NameNotFoundException e) {
 							Uri uri = Uri.parse("market://details?" + "id=net.obdefen.myojiGempei");
 						    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
 						    try {
 						    	startActivity(intent);
 						    } catch (ActivityNotFoundException ex) {
 						    	ex.printStackTrace();
 						    }
 						}

 					}
 				});

 				otherAppDialog.findViewById(R.id.oshiroButton).setOnClickListener(new View.OnClickListener() {
 					@Override
 					public void onClick(View v) {

 						PackageManager pm = getPackageManager();

 						try{
 							pm.getApplicationInfo( "net.oshiro_iine.oshiro", 0 );
 							Intent launchIntent = pm.getLaunchIntentForPackage("net.oshiro_iine.oshiro");
 							 launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
 							 startActivity( launchIntent );
 						} catch (PackageManager.NameNotFoundException e) {
 							Uri uri = Uri.parse("market://details?" + "id=net.oshiro_iine.oshiro");
 						    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
 						    try {
 						    	startActivity(intent);
 						    } catch (ActivityNotFoundException ex) {
 						    	ex.printStackTrace();
 						    }
 						}

 					}
 				});


 				// Dismisses the dialog and lowers isEvent.
 				otherAppDialog.findViewById(R.id.closeButton).setOnClickListener(new android.view.View.OnClickListener() {
 					public void onClick(View v) {
 						otherAppDialog.dismiss();
 						isEvent = false;
 					}
 				});

 				otherAppDialog.show();
 			}
 		});

	}

	/**
	 * Releases both sound players and stops all timers before the activity goes away. Nulling the
	 * players makes the null checks in the touch and purchase paths skip playback from then on.
	 */
	public void onDestroy()
	{
		if (shortSound != null)
		{
			shortSound.release();
			shortSound = null;
		}
		if (shortSound2 != null)
		{
			shortSound2.release();
			shortSound2 = null;
		}

		timerTask.cancel();
		mTimer.cancel();
		timerTask = null;
		mTimer=null;

		if(timerAutoSave!=null)
		{
			// Cancelling stops the three-minute reload, so no further commit runs after
			// destruction.
			timerAutoSave.cancel();
		}

		super.onDestroy();
	}

	public void onStart()
	{
    super.onStart();
	}

	public void onStop()
	{
    super.onStop();
	}

	/**
	 * Saves each slot's standing flag, the sprout time base and the face string, then commits
	 * synchronously. onCreate reads these back, and update() raises the stored plants again on its
	 * first tick.
	 */
	public void onPause()
	{
		for(int i=0;i<NUMBER_OF_INE;i++)
    {
    	// A missing flag is stored as false, so the slot counts as empty after a restart.
    	if(ine.get(i).get("ine")!=null)
    	{
    		editor.putBoolean("ine" + i,(Boolean) ine.get(i).get("ine"));
    	}
    	else
    	{
    		editor.putBoolean("ine" + i,false);
    	}

    }

		editor.putLong("lastCommingUpTime",lastCommingUpTime);
		editor.putString("ineFace", ineFace);
		editor.commit();

		super.onPause();
	}

	View.OnClickListener villageListener = new View.OnClickListener()
	{
		// Goes to the village screen and closes this one.
		public void onClick(View v)
		{
			Intent intent = new Intent(HarvestActivity.this, VillageActivity.class);
			startActivity(intent);
			finish();
		}
	};

  View.OnClickListener harvestListener = new View.OnClickListener()
  {
		// When the player owns the second paddy, goes straight to its screen; otherwise offers to
		// buy it with points.
		public void onClick(View v)
    {
	  	List secondHarvest = myojiSengokuUserData.getSecondHarvest();
	  	if(secondHarvest!=null && secondHarvest.size() > 0)
	  	{
	  		Intent harvest2Intent = new Intent(HarvestActivity.this, Harvest2Activity.class);
	  		startActivity(harvest2Intent);
				finish();
	  	} 
	  	else
	  	{
  			
	  		AlertDialog.Builder alertView = new AlertDialog.Builder(new ContextThemeWrapper(HarvestActivity.this, R.style.MyDialogTheme))
    			.setTitle("水田2")
    			.setMessage("水田2を手に入れると、行くことができるようになります。今すぐ入手しますか?(5,000稲)")
    			.setNegativeButton("また今度",null);

    			
  				alertView.setPositiveButton("今すぐ入手", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
            	// Points are reloaded right before the price check rather than taken from the
            	// field.
            	inePoints = IneCrypt.getInePoints(HarvestActivity.this);

            	// The check uses a fixed 5000, while the deduction below uses item 178's
            	// item_price.
            	if(inePoints < 5000 )
            	{
              	new AlertDialog.Builder(new ContextThemeWrapper(HarvestActivity.this, R.style.MyDialogTheme))
		        			.setCancelable(false)
		        			.setTitle("")
		        			.setMessage("稲が足りません")
		        			.setNegativeButton("OK", new DialogInterface.OnClickListener()
		        			{
		        				@Override
		        				public void onClick(DialogInterface dialog, int which)
				        		{
							    		// Calls show() again on the same builder, which builds a
							    		// fresh offer dialog after the shortage notice is closed.
							    		alertView.show();
				        		}
		        			}).show().setCanceledOnTouchOutside(false);
              }
              else
              {
            		// Item 178 is recorded as used before the points are deducted.
            		Map messageData = myojiSengokuData.getItem(178);
						  myojiSengokuUserData.insertUsedItem(messageData);

            	// Example: 7200 points with a price of 5000 leaves 2200, which is saved, shown and
            	// logged.
            	inePoints = inePoints - Integer.parseInt(messageData.get("item_price").toString());
            	IneCrypt.setInePoints(HarvestActivity.this,inePoints);
            	TextView ineTextView = (TextView) findViewById(R.id.ineTextView);

	        			ineTextView.setText(inePoints + "\n稲");

	        			// Logged with a negative amount, so the record shows a spend.
	        			pointRecordsInsert(inePoints,-Integer.parseInt(messageData.get("item_price").toString()),"02");

	        			String id = "1";
	        			myojiSengokuUserData.insertIneUseHistory(id,
	        					messageData.get("item_name").toString(),
	        					messageData.get("item_kind").toString(),
	        					messageData.get("item_image").toString(),
	        					-Integer.parseInt(messageData.get("item_price").toString()),
	        					inePoints);

	            	new AlertDialog.Builder(new ContextThemeWrapper(HarvestActivity.this, R.style.MyDialogTheme))
	            		.setTitle("水田2")
	            		.setMessage("水田2を手に入れました!")
	            		.setNegativeButton("OK", null).show().setCanceledOnTouchOutside(false);

	            	// The coin sound plays only when the music preference is "1", which is also
	            	// its default.
	            	if((shortSound2!=null) && (settings.getString("music", "1").equals("1")))
	            	{
	            		try
	            		{
	            			shortSound2.start();

	                  shortSound2.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
	                  {
	                    public void onCompletion(MediaPlayer mp)
	                    {
	                    }
	                  });
	            		}catch(Exception e)
	            		{
	            			e.printStackTrace();
	            		}
	            	}


              }

            }
          }).setNeutralButton("次回のために稲チャージ", new DialogInterface.OnClickListener() {
          	public void onClick(DialogInterface dialog, int whichButton)
            {
            	// Leaves for the charge screen and lowers isEvent.
            	Intent intent = new Intent(HarvestActivity.this, ChargeActivity.class);
    					startActivity(intent);
						finish();
						isEvent = false;
            }
          }).show().setCanceledOnTouchOutside(false);
      }
    }
  };

	View.OnClickListener aroundVillageListener = new View.OnClickListener()
	{
		// Picks the furthest conquest stage the player qualifies for, testing from the highest
		// down, so the first match wins. Example: rank 300 without item 346 but with 9 controlled
		// plus allied villages at stage 6 opens AroundVillage7. Below every gate, a guidance
		// dialog chosen by population and rank is shown instead.
		public void onClick(View v)
		{
			isEvent = true;

			int officeRank = 0;
			int population;

			// This local shadows the settings field and reads the preferences file named by
			// R.string.prefs_name.
			SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

			if(settings.getInt("officeRank", 0) != 0)
      {
      	officeRank = settings.getInt("officeRank", 0);
      }

			// Each stage compares controlled plus allied villages of the previous stage with an
			// exact total.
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

			List ownedItems = myojiSengokuUserData.getIncreaseItems();
			// Set when any active item has item_id 346; it gates the top stage together with rank
			// 297.
			boolean hasOda = false;

			if(ownedItems != null)
			{
			  for(int i = 0; i < ownedItems.size(); i++ )
			  {
					Map itemData = (Map)ownedItems.get(i);
					if(Integer.parseInt(itemData.get("item_id").toString()) == 346)
					{
					  hasOda = true;
					}
			  }
			}

			population = myojiSengokuUserData.getPopulation();

			if(officeRank >= 297 && hasOda)
			{
				Intent intent = new Intent(HarvestActivity.this, AroundVillage8Activity.class);
				startActivity(intent);
				finish();
			}
			else if(officeRank >= 294 && underControllAroundVillage6 + allianceAroundVillage6 == 9)
			{
				Intent intent = new Intent(HarvestActivity.this, AroundVillage7Activity.class);
				startActivity(intent);
				finish();
			}
			else if(officeRank >= 286 && underControllAroundVillage5 + allianceAroundVillage5 == 12)
			{
				Intent intent = new Intent(HarvestActivity.this, AroundVillage6Activity.class);
				startActivity(intent);
				finish();
			}
			else if(officeRank >= 260 && underControllAroundVillage4 + allianceAroundVillage4 == 1)
			{
				Intent intent = new Intent(HarvestActivity.this, AroundVillage5Activity.class);
				startActivity(intent);
				finish();
			}
			else if(officeRank >= 157 && underControllAroundVillage3 + allianceAroundVillage3 == 8)
			{
				Intent intent = new Intent(HarvestActivity.this, AroundVillage4Activity.class);
				startActivity(intent);
				finish();
			}
			else if(officeRank >= 67 && underControllAroundVillage2 + allianceAroundVillage2 == 9)
			{
				Intent intent = new Intent(HarvestActivity.this, AroundVillage3Activity.class);
				startActivity(intent);
				finish();
			}
			else if(officeRank >= 5 && underControllAroundVillage + allianceAroundVillage == 22)
			{
				Intent intent = new Intent(HarvestActivity.this, AroundVillage2Activity.class);
				startActivity(intent);
				finish();
			}
			else if(officeRank >= 3 && population >= 700)
			{
				Intent intent = new Intent(HarvestActivity.this, AroundVillageActivity.class);
				startActivity(intent);
				finish();
			}
			else if(population >= 700 && officeRank == 2)
			{
				// The rank 0, 1 and 2 hints are reachable only with 700 or more villagers, because
				// higher ranks with that population were already sent on.
				new AlertDialog.Builder(new ContextThemeWrapper(HarvestActivity.this, R.style.MyDialogTheme))
	  				.setTitle("制圧")
	  		    .setMessage("村がとても大きくなってきて、そろそろ制圧ステージへの準備が整いそうです。\n" +
	  		    		"村人数や官位の他にもいくつか条件がありますので、条件クリア目指して、これまで通りコツコツ村の運営を続けてみましょう。\n" +
	  		    		"制圧の敵は強いですのでそれまでに武器を強化しておくと良いですね。")
	  		    .setPositiveButton("OK", null)
	  		    .show().setCanceledOnTouchOutside(false);
			}
			else if(population >= 700 && officeRank == 1)
			{
				new AlertDialog.Builder(new ContextThemeWrapper(HarvestActivity.this, R.style.MyDialogTheme))
	  				.setTitle("制圧")
	  		    .setMessage("村人数の他にも官位などいくつか条件がありますので、コツコツ進めていきましょう。\n" +
	  		    		"村に客殿があると朝廷からの使者がより早く来てくれるようになりますので、建てておくのも良いかもしれません。\n" +
	  		    		"客殿をすでに建てている方も、複数あると効果が加算されますので、さらに建ててみるのもよいでしょう。")
	  		    .setPositiveButton("OK", null)
	  		    .show().setCanceledOnTouchOutside(false);
			}
			else if(population >= 700 && officeRank == 0)
			{
				new AlertDialog.Builder(new ContextThemeWrapper(HarvestActivity.this, R.style.MyDialogTheme))
	  				.setTitle("制圧")
	  		    .setMessage("村人数も増えて、村がとても大きくなってきましたね。\n" +
	  		    		"村人数の他にも官位などいくつか条件がありますので、コツコツ進めていきましょう。\n" +
	  		    		"官位は位を表すもので簡単に手に入るものではありません。コツコツ村の運営を続けていくことが大切です。\n" +
	  		    		"武器の強化も進めておきましょう。")
	  		    .setPositiveButton("OK", null)
	  		    .show().setCanceledOnTouchOutside(false);
			}
			else if(population >= 500)
			{
				new AlertDialog.Builder(new ContextThemeWrapper(HarvestActivity.this, R.style.MyDialogTheme))
	  				.setTitle("制圧")
	  		    .setMessage("ずいぶん村が大きくなっているようですね。制圧ステージに進むにはさらに村人を増やして、もっと村を大きくしていきましょう。\n" +
	  		    		"村人数の他にも官位などいくつか条件がありますので、コツコツ進めていきましょう。")
	  		    .setPositiveButton("OK", null)
	  		    .show().setCanceledOnTouchOutside(false);
			}
			else if(population >= 300)
			{
				new AlertDialog.Builder(new ContextThemeWrapper(HarvestActivity.this, R.style.MyDialogTheme))
	  				.setTitle("制圧")
	  		    .setMessage("村が少しずつ大きくなっているようですので、引き続きコツコツ運営していきましょう。\n" +
	  		    		"住居や長屋を多めに建てて、村人をどんどん増やしていきましょう。")
	  		    .setPositiveButton("OK", null)
	  		    .show().setCanceledOnTouchOutside(false);
			}
			else
			{
				new AlertDialog.Builder(new ContextThemeWrapper(HarvestActivity.this, R.style.MyDialogTheme))
	  				.setTitle("制圧")
	  		    .setMessage("制圧ステージには、村人数や官位などいくつかの条件をクリアすると進むことができます。\n" +
	  		    		"初めのうちは住居や長屋を多めに建てて、村人を増やすようにしてみましょう。\n" +
	  		    		"コツコツ村の運営を進めていきましょう。")
	  		    .setPositiveButton("OK", null)
	  		    .show().setCanceledOnTouchOutside(false);
			}
		}
	};

	View.OnClickListener backTitleListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			// Asks before leaving for the title screen; cancel keeps the player here.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(HarvestActivity.this, R.style.MyDialogTheme));
		  builder.setTitle("タイトル画面").setMessage("タイトル画面に戻ります。よろしいですか？")
		  .setNegativeButton("キャンセル", null)
			.setPositiveButton("OK",new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
        	Intent intent = new Intent(HarvestActivity.this, TopActivity.class);
       		startActivity(intent);
       		finish();
		    }
		  }).show().setCanceledOnTouchOutside(false);
		}
	};

	View.OnClickListener sellerListener = new View.OnClickListener()
	{
		// Opens the harvest seller screen and closes this one.
		public void onClick(View v)
		{
			Intent intent = new Intent(HarvestActivity.this, ItemHarvestActivity.class);
			startActivity(intent);
			finish();
		}
	};

	View.OnClickListener itemListener = new View.OnClickListener()
	{
		// Lists the active items with their expiry in a dialog and raises isEvent until OK is
		// pressed.
		public void onClick(View v)
		{
			isEvent = true;

		  final List list = myojiSengokuUserData.getIncreaseItemsForDialog();

		  // Shared by the "as of now" header and each row's expiry text.
		  final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

		  final Dialog dialog = new Dialog(new ContextThemeWrapper(HarvestActivity.this, R.style.MyDialogTheme));
		  dialog.setContentView(R.layout.harvest_item_dialog);
			dialog.setTitle("使用中アイテム");

			TextView timeTextView = (TextView) dialog.findViewById(R.id.timeTextView);
			timeTextView.setText("(" + sdf.format(new Date()) + "現在)");

			ListView ListView = (ListView) dialog.findViewById(R.id.listView);

	    final LayoutInflater layoutInflater = (LayoutInflater)HarvestActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);

	    // Adapter over the list fetched when the dialog opened; it never reloads while open.
	    BaseAdapter adapter = new BaseAdapter()
	    {
				@Override
				public View getView(int position, View convertView, ViewGroup parent)
				{
					// Inflates a new row on every call without reusing convertView.
					View convertView0 = layoutInflater.inflate(R.layout.harvest_item_list,null);

					ImageView charaImageView = (ImageView) convertView0.findViewById(R.id.imageView);
					FontFitTextView nameTextView = (FontFitTextView) convertView0.findViewById(R.id.nameTextView);
					FontFitTextView descriptionTextView = (FontFitTextView) convertView0.findViewById(R.id.descriptionTextView);

					Map itemData = (Map) list.get(position);

					try{
						// item_kind chooses the asset folder, with kinds 2 and 3 sharing one. Any
						// other kind leaves the folder empty, and a failed open or decode leaves
						// the row without an image.
						String dir = "";
						if(itemData.get("item_kind").toString().equals("1"))
						{
					  	dir = "item/1/";
						}
					  else if(itemData.get("item_kind").toString().equals("2") || itemData.get("item_kind").toString().equals("3"))
					  {
					  	dir = "item/2/";
					  }
					  else if(itemData.get("item_kind").toString().equals("4"))
					  {
					  	dir = "item/4/";
					  }
					  else if(itemData.get("item_kind").toString().equals("5"))
					  {
					  	dir = "item/5/";
					  }
					 	InputStream inputStream=getResources().getAssets().open(dir + itemData.get("item_image").toString());
					 	Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
					 	SoftReference<Bitmap> soft=new SoftReference<Bitmap>(bitmap);
				    inputStream.close();
				    charaImageView.setImageBitmap(soft.get());
		    	}
		    	catch(Exception e)
		    	{
		    	}

		    	// Expiry in ms is item_from plus item_effect_time seconds times 1000; an
		    	// item_effect_time of 86400 puts the expiry one day after item_from.
		    	long itemPeriod = (long)(Double.parseDouble(itemData.get("item_from").toString())) + (long)(Double.parseDouble(itemData.get("item_effect_time").toString()))*1000;
					Date itemEffectDate = new Date(itemPeriod);
	        nameTextView.setText(itemData.get("item_name").toString() + " (" + sdf.format(itemEffectDate) + "まで有効)");

	        // An effect time of 9999999999 marks an item that never expires, and the dated label
	        // is replaced.
	        if(Long.parseLong(itemData.get("item_effect_time").toString()) == 9999999999l)
	        {
	        	nameTextView.setText(itemData.get("item_name").toString() + "　(有効期限なし)");
	        }

	        Date nowDate = new Date();
        	// Whole days left, truncated, so 4.9 days counts as 4. Item 178 with fewer than 5 days
        	// left is shown in red.
        	long restDays = (long)((itemPeriod - nowDate.getTime())/24/60/60/1000);
        	if(Integer.parseInt(itemData.get("item_id").toString())==178 && restDays < 5)
        	{
        		nameTextView.setTextColor(0xffff0000);
        	}

	        descriptionTextView.setText(itemData.get("item_text").toString());

					return convertView0;
				}

				@Override
				public Object getItem(int position)
				{
					return list.get(position);
				}

				@Override
				public int getCount()
				{
					return list.size();
				}

				@Override
				public long getItemId(int position)
				{
					return position;
				}
			};

			ListView.setAdapter(adapter);

			dialog.findViewById(R.id.okButton).setOnClickListener(new android.view.View.OnClickListener() {
        	public void onClick(View v) {
        		// Closing the dialog lowers isEvent again.
        		dialog.dismiss();
        		isEvent = false;
        	}
	    });

	    dialog.show();
		}
	};

	View.OnClickListener satisfactionListener = new View.OnClickListener()
	{
		// Shows total satisfaction as one smiley per full 100 plus a gauge for the remainder.
		// Example: 250 gives "x2" and a gauge 100 dp wide. Below 100 the smiley row is hidden.
		public void onClick(View v)
		{
			Context context = new ContextThemeWrapper(HarvestActivity.this, R.style.MyDialogTheme);
	    final Dialog dialog = new Dialog(context);
	    dialog.setContentView(R.layout.satisfaction_dialog);
			dialog.setTitle("村人の満足度");

			// Satisfaction is summed from both building sources and from items.
			int satisfaction = myojiSengokuUserData.getSatisfactionBuildings() + myojiSengokuUserData.getSatisfactionBuildings2() + myojiSengokuUserData.getSatisfactionItem() ;

			if(satisfaction >= 100)
			{
				SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

				if(settings.getString("sex", "0").equals("0"))
		  	{
					ImageView satisfactionImageView = (ImageView) dialog.findViewById(R.id.satisfactionImageView);
					satisfactionImageView.setImageResource(R.drawable.smile_woman);
	  		}
		  	else
		  	{
		  		ImageView satisfactionImageView = (ImageView) dialog.findViewById(R.id.satisfactionImageView);
					satisfactionImageView.setImageResource(R.drawable.smile_man);
		  	}

				TextView countTextView = (TextView) dialog.findViewById(R.id.countTextView);
				// Integer division gives whole hundreds only.
				countTextView.setText("x" + (satisfaction / 100));
			}
			else
			{
				LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.linearLayout);
				linearLayout.setVisibility(View.INVISIBLE);
			}


	    // Uses density, not scaledDensity, so the gauge is sized in dp: two dp per point of the
	    // remainder, 20 dp tall.
	    final float scale = getResources().getDisplayMetrics().density;
			View gaugeView = (View) dialog.findViewById(R.id.gaugeView);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(((satisfaction%100)*2)*scale), (int)(20*scale));
			gaugeView.setLayoutParams(lp);

			dialog.findViewById(R.id.okButton).setOnClickListener(new android.view.View.OnClickListener() {
        	public void onClick(View v) {
        		dialog.dismiss();
        	}
	    });

	    dialog.show();

	    // At zero, a hint dialog opens on top of the satisfaction dialog.
	    if(satisfaction == 0)
	    	{
	    		new AlertDialog.Builder(new ContextThemeWrapper(HarvestActivity.this, R.style.MyDialogTheme)).setTitle("満足度")
          	.setMessage("まだ満足度が0％です。伴侶にプレゼントをあげてみましょう")
          	.setPositiveButton("OK",null).show().setCanceledOnTouchOutside(false);

	    	}
	  }
	};

	View.OnClickListener menuMainListener = new View.OnClickListener()
	{
		// Item menu with five entries, dispatched by their index in items.
		public void onClick(View v)
		{
    	CharSequence[] items = {"所有アイテム","商人から購入","茶屋四郎次郎から購入","交換","村の財政記録"};

		  AlertDialog.Builder dlg = new AlertDialog.Builder(new ContextThemeWrapper(HarvestActivity.this, R.style.MyDialogTheme));
		  dlg.setTitle("アイテム").setItems(items,new DialogInterface.OnClickListener()
		    {
		        public void onClick(DialogInterface dialog, int which)
		        {
							// Stops the update timer as soon as an entry is chosen, before
							// leaving; cancelling the menu keeps it running.
							if(mTimer!=null)
							{
								mTimer.cancel();
							}
		        	if(which==0)
		        	{
		        		// The own-items and exchange screens get goTo set to "harvest"; the other
		        		// three entries pass no extra.
		        		Intent intent = new Intent(HarvestActivity.this, ItemOwnActivity.class);
			        	intent.putExtra("goTo", "harvest");
		        		startActivity(intent);
			        	finish();
		        	}
		        	else if(which==1)
							{
		        		Intent intent = new Intent(HarvestActivity.this, ItemHarvestActivity.class);
			        	startActivity(intent);
			        	finish();
							}
							else if(which==2)
							{
                Intent intent = new Intent(HarvestActivity.this, SpecialSellerActivity.class);
                startActivity(intent);
                finish();
              }
		        	else if(which==3)
		        	{
                Intent intent = new Intent(HarvestActivity.this, ItemChangeActivity.class);
                intent.putExtra("goTo", "harvest");
                startActivity(intent);
                finish();
		        	}
							else if(which==4)
							{
								Intent intent = new Intent(HarvestActivity.this, IneHistoryActivity.class);
								startActivity(intent);
								finish();
							}
		        }
		    }).setCancelable(true);
	    AlertDialog alert = dlg.create();
	    alert.show();
		}
	};

	/**
	 * Runs on the timer thread and only posts update() to mHandler, so update() never runs at the
	 * same time as the touch handler, which also runs on the UI thread.
	 */
	class MyTimerTask extends TimerTask
	{
    public void run()
    {
      mHandler.post(new Runnable() {
      	public void run()
      	{
      		update();
      	}
      });
    }
	}

  class TouchListener implements View.OnTouchListener
	{
  	/**
  	 * On press or drag, every appeared plant under the finger is harvested: a sound plays, the
  	 * sprout clock resets, and the plant flies to the bag image. When the flight ends, points are
  	 * awarded by face and the slot goes back to waiting. Dragging across the field harvests each
  	 * plant it crosses, and the event is always consumed.
  	 */
  	public boolean onTouch(View v, MotionEvent event)
  	{
  		final float scale = getResources().getDisplayMetrics().scaledDensity;

  		int action = event.getAction();
  		if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
  		{
  			int tapX = (int) event.getX();
  			int tapY = (int) event.getY();

    	  for(int i=0;i<NUMBER_OF_INE;i++)
    	  {
    	  	Map ineMap = ine.get(i);
    	  	// Only fully risen plants can be harvested; ones still rising, waiting or in flight
    	  	// are ignored.
    	  	if(ineMap.get("status").toString().equals("appear"))
    	  	{
    	  		// After rising by its own height, a plant covers y minus height up to y, so the
    	  		// vertical test checks that band rather than the area below y. Both bounds are
    	  		// strict.
    	  		if(Integer.parseInt(ineMap.get("x").toString())<tapX &&
    	  				tapX < Integer.parseInt(ineMap.get("x").toString()) + ine0Bitmap.getWidth() &&
    	  				Integer.parseInt(ineMap.get("y").toString())>tapY &&
    	  				tapY > Integer.parseInt(ineMap.get("y").toString()) - ine0Bitmap.getHeight())
    	  		{
				try{
					AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					int mode = am.getRingerMode();

	  				// Harvest sound only when the music preference is "1".
	  				if((shortSound!=null)&&(settings.getString("music", "1").equals("1")))
  					{
  						try{
  							shortSound.start();

  							shortSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
	              public void onCompletion(MediaPlayer mp)
	              {
	              }
	            });
  						}catch(Exception e)
  						{
  							e.printStackTrace();
  						}
	  			}
				}catch(Exception e)
				{
					e.printStackTrace();
				}


  		    	long currentTime = System.currentTimeMillis();
  					// Each harvest resets the sprout clock to now, delaying the next sprout by a
  					// full interval.
  					lastCommingUpTime = currentTime;

  					ImageView tawaraImageView = (ImageView) findViewById(R.id.tawaraImageView);

  					// Target x is the bag's horizontal center relative to its parent; target y is
  					// the bag's on-screen top. Each is turned into a translation from the plant's
  					// current position.
  					int tawaraX0 = tawaraImageView.getLeft() + tawaraImageView.getWidth()/2;
  					int[] locationImg = new int[2];
  					tawaraImageView.getLocationOnScreen(locationImg);

    			  ImageView img = (ImageView) ineMap.get("ineImageView");
    			  ObjectAnimator ta0 = ObjectAnimator.ofFloat(img, "translationX",tawaraX0 - img.getX());
    			  ObjectAnimator ta1 = ObjectAnimator.ofFloat(img, "translationY",locationImg[1] - Integer.parseInt(ineMap.get("y").toString()));
    			  AnimatorSet animSet = new AnimatorSet();
    			  animSet.playTogether(ta0, ta1);
    			  animSet.setDuration(500);

    			  // A copy of i, because the listener can capture only an effectively final
    			  // variable.
    			  final int index = i;
    			  animSet.addListener(new AnimatorListenerAdapter() {
    				public void onAnimationEnd(Animator animation)
    				{
    	    			  // Back to waiting, with a fresh timestamp once the flight ends.
    	    			  ine.get(index).put("status" ,"waiting");
    	    			  ine.get(index).put("commingUpTime" ,System.currentTimeMillis());

    	    			  ImageView img = (ImageView) ine.get(index).get("ineImageView");
    	  					img.setVisibility(View.INVISIBLE);

    	  					// Moving the hidden view back to its slot coordinates clears the
    	  					// translation used for rising and flying.
    	  					img.animate().x(Integer.parseInt(ine.get(index).get("x").toString())).y(Integer.parseInt(ine.get(index).get("y").toString()));
    	  					// Awards 1 for ine0, 10 for ine1, 20 for ine2 and 100 for ine4, and
    	  					// nothing for a damaged plant. Everything is skipped while there is no
    	  					// storage and points are at 1000 or more. Example: 995 points and an
    	  					// ine2 harvest give 1015; later harvests add nothing.
    	  					if(maxIne < 1000 && inePoints >= 1000)
    	  					{
    	  					}
    	  					else
    	  					{
    	    			  	if(ine.get(index).get("face").toString().equals("ine1"))
    	  		    				{
    	  		    					inePoints = inePoints + 10;
    	    			  }

    	    			  else if(ine.get(index).get("face").toString().equals("ine2"))
    	    			  {
    	    				  inePoints = inePoints + 20;
    	    			  }

    	    			  else if(ine.get(index).get("face").toString().equals("ine4"))
    	    			  {
    	    				  inePoints = inePoints + 100;
    	    			  }

    	    			  else if(ine.get(index).get("face").toString().equals("ine0"))
    	    			  {
    	    				  inePoints = inePoints + 1;
    	    			  }
    	    			}

    	    			  // The harvested slot keeps the ine0 face until it sprouts again.
    	    			  ine.get(index).put("face","ine0");
    	    			  TextView ineTextView = (TextView) findViewById(R.id.ineTextView);
    	    			  ineTextView.setText(inePoints + "\n稲");

    	    			  // Saved after every single harvest, not only on pause.
    	    			  IneCrypt.setInePointsHarvest(HarvestActivity.this, inePoints);

    	    			  // Rebuilds the face string only into the editor; the ineFace field is
    	    			  // rebuilt by update() the next time the sprout interval has passed.
    	    			  String ineFacExplode = "";
    	  		    for(int i0=0;i0<NUMBER_OF_INE;i0++)
    	  		    {
    	  		    	if(ine.get(i0).get("face").toString().equals("ine0"))
    	  		    	{
    	  		    		ineFacExplode += "0";
    	  		    	}
    	  		    	else if(ine.get(i0).get("face").toString().equals("ine1"))
    	  		    	{
    	  		    		ineFacExplode += "1";
    	  		    	}
    	  		    	else if(ine.get(i0).get("face").toString().equals("ine2"))
    	  		    	{
    	  		    		ineFacExplode += "2";
    	  		    	}
    	  		    	else if(ine.get(i0).get("face").toString().equals("ine4"))
    	  		    	{
    	  		    		ineFacExplode += "4";
    	  		    	}
    	  		    	else if(ine.get(i0).get("face").toString().equals("damage"))
    	  		    	{
    	  		    		ineFacExplode += "d";
    	  		    	}
    	  		    	else
    	  		    	{
    	  		    		ineFacExplode += "0";
    	  		    	}
    						}
    	  		    editor.putString("ineFace", ineFacExplode);
    				  }
    			  	} );
    			  animSet.start();

    			  // The status ends up "damaging" for the whole flight, so later touches and
    			  // update() both ignore the slot until the animation end sets it to waiting.
    			  ine.get(i).put("status","appear");

    	  				ineMap.put("status" ,"damaging");
    	  		    ineMap.put("commingUpTime" ,System.currentTimeMillis());
    	  		    // Clearing the flag marks the slot empty, so update() can sprout there again
    	  		    // and onPause saves it as empty.
    	  		    ineMap.put("ine" , false);
    	    	}
    	    }
    	  }

    	}
      return true;
  	}
	}

	/**
	 * Runs every 100 ms on the UI thread. First it raises any waiting slot whose flag says a plant
	 * stands there, as after a restart. Once the sprout interval has passed, it may start one new
	 * plant and marks unmanured plants standing over six hours as damaged. It then rebuilds
	 * ineFace and stages it for saving.
	 */
	void update()
	{
		long currentTime = System.currentTimeMillis();

		for(int i=0;i<NUMBER_OF_INE;i++)
		{
			if((ine.get(i).get("status").toString().equals("waiting")) && ((ine.get(i).get("ine")!=null && (Boolean)ine.get(i).get("ine"))))
    	{
				// Restored plants time their damage from the sprout clock rather than their
				// original sprout time.
				ine.get(i).put("commingUpTime", lastCommingUpTime);

				ImageView img = (ImageView) ine.get(i).get("ineImageView");
				img.setVisibility(View.VISIBLE);

				// The plant rises by its own height over one second and becomes tappable only when
				// the rise ends.
				ObjectAnimator ta1 = ObjectAnimator.ofFloat(img, "translationY", -img.getHeight());

				ta1.setDuration(1000);

				final int index = i;
				ta1.addListener(new AnimatorListenerAdapter() {

					public void onAnimationEnd(Animator animation)
					{
				  	ine.get(index).put("status" ,"appear");
					}
				});

        ta1.start();

				ine.get(i).put("status" ,"appear");

		  	// A plant saved as damaged comes back damaged instead of getting a new grade.
		  	if(ineFace.charAt(i) == 'd')
	  		{
	  			ine.get(i).put("face","damage");
	  			img.setImageBitmap(ine3Bitmap);
	  		}
		  	else
			  {
			  	// Roll from 0 to 99. With premiumEffect 0 and spouseKind "1", rolls below 88 give
			  	// ine0 and below 98 give ine1; the remaining 2% splits two to one between ine2 and
			  	// ine4. Other spouse kinds use thresholds of 94 and 99. With spouseKind "1" and
			  	// premiumEffect 50 the thresholds become 82 and 97.
			  	int randSeed = (int)(Math.random()*100);

		  	if(settings.getString("spouseKind","").toString().equals("1"))
		  	{

		  		if(randSeed < 88 - (12 * premiumEffect)/100)
				{
					ine.get(i).put("face","ine0");
					img.setImageBitmap(ine0Bitmap);
				}
				else if(randSeed < 98 - (2 * premiumEffect)/100)
				{
					ine.get(i).put("face","ine1");
					img.setImageBitmap(ine1Bitmap);
				}
				else
				{
					if(Math.random()*3 < 2)
	        {
						img.setImageBitmap(ine2Bitmap);
						ine.get(i).put("face","ine2");
					}
					else
					{
						img.setImageBitmap(ine4Bitmap);
						ine.get(i).put("face","ine4");
					}
				}
		  	}
		  	else
		  	{
		  		if(randSeed < 94 - (6 * premiumEffect)/100)
				{
					ine.get(i).put("face","ine0");
					img.setImageBitmap(ine0Bitmap);
				}
				else if(randSeed < 99 - (1 * premiumEffect)/100)
				{
					ine.get(i).put("face","ine1");
					img.setImageBitmap(ine1Bitmap);
				}
				else
				{
					if(Math.random()*3 < 2)
					{
						ine.get(i).put("face","ine2");
					  img.setImageBitmap(ine2Bitmap);
					}
					else
					{
						ine.get(i).put("face","ine4");
						img.setImageBitmap(ine4Bitmap);
			  }
				}
		  	}
			  }

		  	// Marked moving until the rise ends, so touches in the meantime miss it.
		  	ine.get(i).put("status","moving");
			}
		}
		// Sprout interval example: ineSpeed 8000 and itemEffect 60 give 800000/160 = 5000 ms since
		// lastCommingUpTime.
		if(currentTime > lastCommingUpTime + (long)((ineSpeed*100)/(itemEffect + 100)))
		{
			for(int i=0;i<NUMBER_OF_INE;i++)
	  	{
				   // Only empty waiting slots can sprout; a null flag counts as empty.
				   if((ine.get(i).get("status").toString().equals("waiting"))  && ((ine.get(i).get("ine") == null) || (!(Boolean)ine.get(i).get("ine"))))
				   {
				   int numX = Integer.parseInt(ine.get(i).get("x").toString());
				   int numY = Integer.parseInt(ine.get(i).get("y").toString());
					 // Each empty slot gets a one-in-thirty chance in slot order, so some ticks
					 // past the interval sprout nothing.
					 if((int)(Math.random()*30) < 1)
					 {
								// A slot harvested before carries a non-zero time and is stamped
								// now. A slot never sprouted this session is stamped
								// lastCommingUpTime plus 1500000/(itemEffect+100), which is 15000
								// ms at itemEffect 0.
								if(ine.get(i).get("commingUpTime")!=null && Long.parseLong(ine.get(i).get("commingUpTime").toString()) != 0)
								{
									ine.get(i).put("commingUpTime" ,currentTime);
								}
								else
								{
									ine.get(i).put("commingUpTime" ,lastCommingUpTime + (long)(1500000 / (itemEffect + 100)));
								}

								// Within 1700000/(itemEffect+100) ms (17000 at 0) of the clock,
								// the clock resyncs to now. Further behind, it advances by one
								// 15000 ms step, so after a long absence sprouts keep coming on
								// later ticks until the clock catches up or no slot is empty.
								if(currentTime < lastCommingUpTime + (1700000 / (itemEffect + 100)))
								{
									lastCommingUpTime = currentTime;
								}
								else
								{
									lastCommingUpTime += (long)(1500000 / (itemEffect + 100));
								}

								// Staged only; the commit happens in onPause or the three-minute
								// timer.
								editor.putLong("lastCommingUpTime",lastCommingUpTime);

								ImageView img = (ImageView) ine.get(i).get("ineImageView");
								img.setVisibility(View.VISIBLE);

								ObjectAnimator ta1 = ObjectAnimator.ofFloat(img, "translationY", -img.getHeight());

								ta1.setDuration(1000);

								final int index = i;
								ta1.addListener(new AnimatorListenerAdapter() {
									public void onAnimationEnd(Animator animation)
									{
									  ine.get(index).put("status" ,"appear");
									}
								});

								ta1.start();

								ine.get(i).put("status" ,"appear");

								int randSeed2 = (int)(Math.random()*100);

								if(settings.getString("spouseKind","").toString().equals("1"))
								{

									if(randSeed2 < 88 - (12 * premiumEffect)/100)
									{
										ine.get(i).put("face","ine0");
										img.setImageBitmap(ine0Bitmap);
									}
									else if(randSeed2 < 98 - (2 * premiumEffect)/100)
									{
										ine.get(i).put("face","ine1");
										img.setImageBitmap(ine1Bitmap);
									}
									else
									{
										if(Math.random()*3 < 2)
        						{
											ine.get(i).put("face","ine2");
											img.setImageBitmap(ine2Bitmap);
										}
										else
										{
											ine.get(i).put("face","ine4");
											img.setImageBitmap(ine4Bitmap);
										}
									}
								}
								else
								{
	  		    				if(randSeed2 < 94 - (6 * premiumEffect)/100)
										{
											ine.get(i).put("face","ine0");
											img.setImageBitmap(ine0Bitmap);
	  		    				}
										else if(randSeed2 < 99 - (1 * premiumEffect)/100)
										{
											ine.get(i).put("face","ine1");
											img.setImageBitmap(ine1Bitmap);
		  		    		}
										else
										{
											if(Math.random()*3 < 2)
      								{
												ine.get(i).put("face","ine2");
												img.setImageBitmap(ine2Bitmap);
											}
											else
											{
												ine.get(i).put("face","ine4");
												img.setImageBitmap(ine4Bitmap);
											}
										}
								}

	  		    ine.get(i).put("status","moving");
	  			// Marks the slot as standing, so onPause saves it and a restart raises it again.
	  			ine.get(i).put("ine",true);

	  		    // At most one new plant per tick; slots after this one also skip the damage check
	  		    // on this tick.
	  		    break;
					 }
				   }

				// rice left unharvested for six hours without manure gets damaged
				if(!hasManure && (ine.get(i).get("ine") !=null && ((Boolean)ine.get(i).get("ine")))  && currentTime > Long.parseLong(ine.get(i).get("commingUpTime").toString())+(6*60*60*1000)) 
			  {
			  			// A damaged plant shows ine3 and earns nothing when harvested, since the
			  			// award code has no branch for "damage".
			  			ine.get(i).put("face","damage");
			  			((ImageView)ine.get(i).get("ineImageView")).setImageBitmap(ine3Bitmap);
			  }
	  	}

			// The face string is rebuilt only on ticks past the sprout interval; faces other than
			// the known five are written as 0.
			ineFace = "";
		  for(int i0=0;i0<NUMBER_OF_INE;i0++)
	  {
			  	if(ine.get(i0).get("face").toString().equals("ine0"))
	  	{
			  	ineFace += "0";
			  }
				else if(ine.get(i0).get("face").toString().equals("ine1"))
		  	{
		  		ineFace += "1";
		  	}
		  	else if(ine.get(i0).get("face").toString().equals("ine2"))
		  	{
		  		ineFace += "2";
		  	}
		  	else if(ine.get(i0).get("face").toString().equals("ine4"))
		  	{
		  		ineFace += "4";
		  	}
		  	else if(ine.get(i0).get("face").toString().equals("damage"))
		  	{
		  		ineFace += "d";
		  	}
		  	else
		  	{
		  		ineFace += "0";
		  	}
	}
		// Staged for the next commit by onPause or the three-minute timer.
		editor.putString("ineFace", ineFace);
		}
	}
}
