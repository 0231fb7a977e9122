/*
 * Runs the villager gift event as a two-tap screen. The first tap of the next button draws one of
 * 36 gift items at random into treasureMap and saves it through insertItem. It then shows the gift
 * in a result dialog with its image, plays a sound if the music preference allows it, adds a
 * village history entry and reveals the share buttons. The second tap opens VillageActivity and
 * finishes this screen. The scene field decides which of the two steps a tap runs. The share
 * listeners read item_name from treasureMap, and they are attached only after the first tap has
 * filled it.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen for one villager gift: a greeting, one randomly chosen gift, then a return to the village
 * screen.
 */
public class VillagerActivity extends TemplateGameMainActivity {

	/**
	 * Helper for the game data database; its readable handle is kept in myojiSengokuDataDb.
	 */
	MyojiSengokuData myojiSengokuData;
	/**
	 * Helper for the user data database; the gift listener calls its insertItem and
	 * insertVillageHistory.
	 */
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuDataDb;
	SQLiteDatabase myojiSengokuUserDataDb;
	/**
	 * Sound played when the gift is shown. It may be null, so every use checks it first.
	 */
	MediaPlayer shortSound2;

	/**
	 * Step counter for the next button. The value 1 means no gift has been given yet; any other
	 * value makes the next tap leave for the village.
	 */
	int scene;
	/**
	 * Item drawn on the first tap, keyed by the item column names (item_id, item_name, item_kind
	 * and so on). The share listeners read its item_name.
	 */
	Map treasureMap;
	String myoji;
	int rank;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.villager);


		// A fresh start begins at scene 1. A restored instance keeps its saved scene, so
		// recreating the screen after the gift was given does not offer a second gift.
		scene = savedInstanceState != null ? savedInstanceState.getInt("scene", 1) : 1;

		((Button)this.findViewById(R.id.nextButton)).setOnClickListener(nextListener);

		// Both helpers are built with the app's assets, and a readable database is opened from
		// each one.
		myojiSengokuData = MyojiSengokuData.getInstance(this, this.getResources().getAssets());
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();

		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, this.getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

		/*メダルの音を鳴らす準備*/
		shortSound2 = MediaPlayer.create(this, R.raw.jump09);

		//キャッシュに書き込んだ苗字を取得
		SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
		((TextView)this.findViewById(R.id.commentsTextView)).setText(prefs.getString("myoji", "") + "さま。いつも村の運営ありがとうございます。日頃の感謝の印としてこんなものを持ってまいりました。");

		((Button)this.findViewById(R.id.nextButton)).setOnClickListener(nextListener);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the step counter so that onCreate can restore it after the activity is recreated.
		outState.putInt("scene", scene);
	}

	@Override
	public void onDestroy() {
		// Releases the player's native resources and clears the field, so no later code touches a
		// released player.
		if (shortSound2 != null) {
			shortSound2.release();
			shortSound2 = null;
		}
		super.onDestroy();
	}

	//次へボタンを押したときの動作
	View.OnClickListener nextListener = new View.OnClickListener() {
		@SuppressWarnings({ "null", "rawtypes" })
		@Override
		public void onClick(View v) {
			Button nextButton = (Button)findViewById(R.id.nextButton);
			// First tap: draw, store, announce and show the gift. Every other tap takes the else
			// branch back to the village.
			if (scene==1) {

				// A new map on each draw, so no keys from an earlier gift can carry over.
				treasureMap = new HashMap();

				// Math.random() is in [0, 1), so rands is an integer from 0 to 35. Branches 0 to
				// 34 are explicit and the final else covers 35, giving each of the 36 items a 1/36
				// chance. For example, 0.52 × 36 = 18.72 gives rands 18, the owl with item_id 237.
				int rands = (int)(Math.random()*36);
				// Every branch follows the same pattern: item_id is 219 + rands and item_image is
				// item_id + ".png". Every branch also sets item_kind "5", item_effect_time 0 and
				// item_effect_percent 5. Only the name, text and item_effect differ between
				// branches.
				if (rands==0) {
					treasureMap.put("item_id", 219);
					treasureMap.put("item_name", "蜜柑");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村で採れたくだもの");
					treasureMap.put("item_image", "219.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==1) {
					treasureMap.put("item_id", 220);
					treasureMap.put("item_name", "柿");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村で採れたくだもの");
					treasureMap.put("item_image", "220.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==2) {
					treasureMap.put("item_id", 221);
					treasureMap.put("item_name", "梨");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村で採れたくだもの");
					treasureMap.put("item_image", "221.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==3) {
					treasureMap.put("item_id", 222);
					treasureMap.put("item_name", "桃");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村で採れたくだもの");
					treasureMap.put("item_image", "222.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==4) {
					treasureMap.put("item_id", 223);
					treasureMap.put("item_name", "葡萄");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村で採れたくだもの");
					treasureMap.put("item_image", "223.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==5) {
					treasureMap.put("item_id", 224);
					treasureMap.put("item_name", "餅");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村人が作った食べ物");
					treasureMap.put("item_image", "224.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==6) {
					treasureMap.put("item_id", 225);
					treasureMap.put("item_name", "団子");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村人が作った食べ物");
					treasureMap.put("item_image", "225.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==7) {
					treasureMap.put("item_id", 226);
					treasureMap.put("item_name", "木の実");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村で採れた木の実");
					treasureMap.put("item_image", "226.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==8) {
					treasureMap.put("item_id", 227);
					treasureMap.put("item_name", "まんじゅう");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村人が作った食べ物");
					treasureMap.put("item_image", "227.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==9) {
					treasureMap.put("item_id", 228);
					treasureMap.put("item_name", "甘露煮");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村人が作った食べ物");
					treasureMap.put("item_image", "228.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==10) {
					treasureMap.put("item_id", 229);
					treasureMap.put("item_name", "ザクロの実");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村で採れたくだもの");
					treasureMap.put("item_image", "229.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==11) {
					treasureMap.put("item_id", 230);
					treasureMap.put("item_name", "栗");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村で採れた栗");
					treasureMap.put("item_image", "230.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==12) {
					treasureMap.put("item_id", 231);
					treasureMap.put("item_name", "トチの実");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村で採れた実");
					treasureMap.put("item_image", "231.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==13) {
					treasureMap.put("item_id", 232);
					treasureMap.put("item_name", "アユ");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村で採れた魚");
					treasureMap.put("item_image", "232.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==14) {
					treasureMap.put("item_id", 233);
					treasureMap.put("item_name", "メダカ");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村で採れた魚");
					treasureMap.put("item_image", "233.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==15) {
					treasureMap.put("item_id", 234);
					treasureMap.put("item_name", "マス");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村で採れた魚");
					treasureMap.put("item_image", "234.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==16) {
					treasureMap.put("item_id", 235);
					treasureMap.put("item_name", "鮭");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村で採れた魚");
					treasureMap.put("item_image", "235.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==17) {
					treasureMap.put("item_id", 236);
					treasureMap.put("item_name", "ふぐ");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "近くの海で採れた魚");
					treasureMap.put("item_image", "236.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==18) {
					treasureMap.put("item_id", 237);
					treasureMap.put("item_name", "ふくろう");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村で捕まえた鳥");
					treasureMap.put("item_image", "237.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==19) {
					treasureMap.put("item_id", 238);
					treasureMap.put("item_name", "かっこう");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村で捕まえた鳥");
					treasureMap.put("item_image", "238.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==20) {
					treasureMap.put("item_id", 239);
					treasureMap.put("item_name", "うぐいす");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村で捕まえた鳥");
					treasureMap.put("item_image", "239.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==21) {
					treasureMap.put("item_id", 240);
					treasureMap.put("item_name", "油蝉");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村で採れた虫");
					treasureMap.put("item_image", "240.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==22) {
					treasureMap.put("item_id", 241);
					treasureMap.put("item_name", "蛍");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村で採れた虫");
					treasureMap.put("item_image", "241.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==23) {
					treasureMap.put("item_id", 242);
					treasureMap.put("item_name", "猪");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村で捕まえた動物");
					treasureMap.put("item_image", "242.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==24) {
					treasureMap.put("item_id", 243);
					treasureMap.put("item_name", "鹿");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村で捕まえた動物");
					treasureMap.put("item_image", "243.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==25) {
					treasureMap.put("item_id", 244);
					treasureMap.put("item_name", "鹿の毛皮");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村で捕まえた動物");
					treasureMap.put("item_image", "244.png");
					// This item uses item_effect "26", as do the items for rands 31 to 35; all the
					// other items use "27".
					treasureMap.put("item_effect", "26");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==26) {
					treasureMap.put("item_id", 245);
					treasureMap.put("item_name", "熊");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村で捕まえた動物");
					treasureMap.put("item_image", "245.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==27) {
					treasureMap.put("item_id", 246);
					treasureMap.put("item_name", "キジ");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村で捕まえた動物");
					treasureMap.put("item_image", "246.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==28) {
					treasureMap.put("item_id", 247);
					treasureMap.put("item_name", "海老");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "海の幸");
					treasureMap.put("item_image", "247.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==29) {
					treasureMap.put("item_id", 248);
					treasureMap.put("item_name", "蟹");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "海の幸");
					treasureMap.put("item_image", "248.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==30) {
					treasureMap.put("item_id", 249);
					treasureMap.put("item_name", "イナゴ");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村で採れた虫");
					treasureMap.put("item_image", "249.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==31) {
					treasureMap.put("item_id", 250);
					treasureMap.put("item_name", "絹の着物");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "着物");
					treasureMap.put("item_image", "250.png");
					treasureMap.put("item_effect", "26");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==32) {
					treasureMap.put("item_id", 251);
					treasureMap.put("item_name", "綿の着物");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "着物");
					treasureMap.put("item_image", "251.png");
					treasureMap.put("item_effect", "26");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==33) {
					treasureMap.put("item_id", 252);
					treasureMap.put("item_name", "藁の布団");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "布団");
					treasureMap.put("item_image", "252.png");
					treasureMap.put("item_effect", "26");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (rands==34) {
					treasureMap.put("item_id", 253);
					treasureMap.put("item_name", "い草の布団");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "布団");
					treasureMap.put("item_image", "253.png");
					treasureMap.put("item_effect", "26");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else {
					treasureMap.put("item_id", 254);
					treasureMap.put("item_name", "竈");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "かまど");
					treasureMap.put("item_image", "254.png");
					treasureMap.put("item_effect", "26");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				}

				// The item is saved before anything is shown, so the gift is kept even if the
				// dialog or its image later fails.
				myojiSengokuUserData.insertItem(treasureMap);


				((TextView)findViewById(R.id.commentsTextView)).setText("村人から"+treasureMap.get("item_name")+"をもらいました！");

				// The button now reads OK, and its next tap takes the else branch because scene is
				// incremented below.
				nextButton.setText("OK");
				((TableLayout)findViewById(R.id.tableLayout)).setVisibility(0);
				((Button)findViewById(R.id.twitterButton)).setOnClickListener(tweetListener);
				((Button)findViewById(R.id.facebookButton)).setOnClickListener(facebookListener);
				((Button)findViewById(R.id.lineButton)).setOnClickListener(lineListener);

				// The themed wrapper applies MyDialogTheme to the result dialog's layout.
				final Dialog dialog = new Dialog(new ContextThemeWrapper(VillagerActivity.this, R.style.MyDialogTheme));
				dialog.setContentView(R.layout.result_dialog);
				dialog.setTitle(null);

				TextView titleTextView = (TextView)dialog.findViewById(R.id.titleTextView);
				// The title is left empty; the message line carries the whole announcement.
				titleTextView.setText("");

				TextView messageTextView = (TextView)dialog.findViewById(R.id.messageTextView);
				messageTextView.setText("村人から"+treasureMap.get("item_name")+"をもらいました！");

				try {
					//画像の読みこみ
					String imageDir = "";
					// Chooses the asset folder from item_kind: kinds "2" and "3" share item/2/.
					// Every gift here has kind "5", so it reads from item/5/. A kind with no match
					// would leave the path at the asset root.
					if (treasureMap.get("item_kind").toString().equals("1")) {
						imageDir = "item/1/";
					} else if (treasureMap.get("item_kind").toString().equals("2") || treasureMap.get("item_kind").toString().equals("3")) {
						imageDir = "item/2/";
					} else if (treasureMap.get("item_kind").toString().equals("4")) {
						imageDir = "item/4/";
					} else if (treasureMap.get("item_kind").toString().equals("5")) {
						imageDir = "item/5/";
					}
                    // The asset path is the folder plus item_image, for example item/5/237.png for
                    // the owl.
                    InputStream is  = getResources().getAssets().open(imageDir + treasureMap.get("item_image").toString());
                    Bitmap bmp      = BitmapFactory.decodeStream(is); //ImageViewに設定するBitmap
                    // The bitmap is still strongly held by bmp at this point, so sr.get() returns
                    // that same bitmap.
                    SoftReference sr = new SoftReference(bmp);
                     ((ImageView)dialog.findViewById(R.id.imageView)).setImageBitmap((Bitmap)sr.get());
                    // The stream is closed only after decoding. Any exception on this path is
                    // caught below, and the dialog is still shown without the image.
                    is.close();
				} catch (Exception e) {
				}

				Button positiveButton = (Button)dialog.findViewById(R.id.okButton);
				positiveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// OK only dismisses the dialog; moving on to the village still needs the
						// next button.
						dialog.dismiss();
					}
				});
				dialog.show();


				//メダルの音
                SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
				AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				int ringerMode = am.getRingerMode();
            	// The sound plays only when the music preference is "1". A missing preference
            	// defaults to "1", so sound is on until the player turns it off.
            	if (shortSound2!=null && prefs.getString("music", "1").equals("1")) {
					shortSound2.start();
					shortSound2.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
						@Override
						public void onCompletion(MediaPlayer mp) {
						}
					});
				}

				// Records the same announcement text in the village history, with the category
				// argument "15".
				myojiSengokuUserData.insertVillageHistory("村人から" + treasureMap.get("item_name") + "をもらいました！", "15");


			} else {
				// Any scene other than 1 opens the village screen and finishes this one, so
				// pressing back does not return to a gift that was already given.
				Intent intent = new Intent(VillagerActivity.this, VillageActivity.class);
				startActivity(intent);
				finish();
			}
			// Runs after either branch, so the first tap moves scene from 1 to 2.
			scene++;
		}
	};

	//ツイッターボタンを押したときの動作
	View.OnClickListener tweetListener = new View.OnClickListener() {
		// Suppresses the warning caused by reading the static flag constants through the intent
		// instance.
		@SuppressWarnings("static-access")
		@Override
		public void onClick(View v) {
			try {
				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

				//ツイートするテキスト
				String message = "【戦国村を作ろう】村人から"+ treasureMap.get("item_name") + "をもらいました！ https://www.village-game.example/landingpage/Sengoku1/ #戦国村";

				//URL
				String encodeContext = "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(message, "utf-8");
				Uri uri = Uri.parse(encodeContext);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// NEW_TASK together with MULTIPLE_TASK launches the viewer as a separate task from
				// this game.
				intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			} catch(Exception e) {
				// A failure, such as having no app that can handle the view intent, is only
				// logged, and the screen stays as it is.
				e.printStackTrace();
			}
		}
	};

	//フェイスブックボタンを押したときの動作
	View.OnClickListener facebookListener = new View.OnClickListener() {
		@SuppressWarnings("static-access")
		@Override
		public void onClick(View v) {
			try {
				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

				//フェイスブックするテキスト
				String message = "【戦国村を作ろう】村人から"+ treasureMap.get("item_name") + "をもらいました！ https://www.village-game.example/landingpage/Sengoku1/ ";

				//URL
				String encodeContext = "https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description="+URLEncoder.encode(message, "utf-8")+"&link=https%3A%2F%2Fwww.village-game.example%2Flandingpage%2FSengoku1%2F&redirect_uri=https://app.example";
				Uri uri = Uri.parse(encodeContext);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};

	//ラインボタンを押したときの動作
	View.OnClickListener lineListener = new View.OnClickListener() {
		@SuppressWarnings("static-access")
		@Override
		public void onClick(View v) {
			try {
				PackageManager pm = getPackageManager();
				try {
					// LINEがインストールされていなければ例外になる
					pm.getApplicationInfo("jp.naver.line.android", 0);

					SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);

					//ラインするテキスト
					String message = "【戦国村を作ろう】村人から"+ treasureMap.get("item_name") + "をもらいました！ https://www.village-game.example/landingpage/Sengoku1/ ";

					//URL
					String encodeContext = URLEncoder.encode(message, "utf-8");
					Uri uri = Uri.parse("line://msg/text/"+encodeContext);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(intent);
				} catch (PackageManager.NameNotFoundException e) {
					// Shown only when the LINE package is missing; any other failure reaches the
					// outer catch and is logged.
					ContextThemeWrapper themedContext = new ContextThemeWrapper(VillagerActivity.this, R.style.MyDialogTheme);
					AlertDialog dialog = new AlertDialog.Builder(themedContext).setTitle("")
							.setMessage("LINEがインストールされていません")
							.setPositiveButton("OK", null)
							.show();
					// Touching outside does not close the notice, so it stays until the user
					// presses OK or back.
					dialog.setCanceledOnTouchOutside(false);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};

}
