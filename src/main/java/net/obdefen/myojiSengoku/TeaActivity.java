/*
 * Runs a one-screen tea ceremony event. On creation it keeps drawing one of four tea masters until
 * the player owns a matching tea-room building, then shows that master's picture and greeting. It
 * also records the village's current satisfaction total, then logs a tea-ceremony used item that
 * raises it. The first tap on the next button plays a sound if music is on, reveals the share
 * buttons, writes village history and compares the new satisfaction level with the recorded one,
 * possibly awarding a random item. The second tap opens the village screen and finishes. The step
 * counter is saved across recreation so the flow resumes at the same step.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class TeaActivity extends TemplateGameMainActivity{
	String name;
	String myoji;
	/**
	 * Baseline satisfaction total taken in onCreate before the tea item is recorded; the first tap
	 * divides it by 100 to get the old level.
	 */
	int satisfaction = 0;
	//データベース
	MyojiSengokuData myojiSengokuData;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuDataDb;
	SQLiteDatabase myojiSengokuUserDataDb;

	//行動フラグ
	int scene;
	//メディア再生
	MediaPlayer shortSoundWin;
	int rank;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  // Always call the superclass method first
		setContentView(R.layout.tea);

		// Starts at 1 on a fresh launch; after recreation it restores the value saved in
		// onSaveInstanceState, so a screen already past the first tap goes straight to the village
		// on the next tap.
		scene = savedInstanceState != null ? savedInstanceState.getInt("scene", 1) : 1;
		//次へボタンのリスナー
		Button nextButton = findViewById(R.id.nextButton);
		nextButton.setOnClickListener(nextListener);

		//DBマネージャーの呼び出し
		myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();//データベースを取得

		// Created once here and released in onDestroy; the click handler checks it for null before
		// playing.
		shortSoundWin = MediaPlayer.create(this, R.raw.kendo_girls05);
		//共有プリファレンスを呼び出し
		getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

		//表示用ビューの取得
		ImageView villageImageView = (ImageView) findViewById(R.id.teaImageView);
		TextView commentsTextView = (TextView) findViewById(R.id.commentsTextView);

		//所有している茶室の茶人が選ばれるまで抽選
		int rand;
		// Draws a master index 0 to 3 until the player owns, in either building table, one of the
		// matching buildings. The index is added to the bases 134, 390 and 549, so index 2 checks
		// buildings 136, 392 and 551. The loop keeps drawing until one check passes.
		while(true){
			rand = (int)(Math.random()*4);
			if(rand == 0){
				name = "古田織部";
			}else if(rand == 1){
				name = "津田宗及";
			}else if(rand == 2){
				name = "今井宗久";
			}else if(rand == 3){
				name = "千利休";
			}
			if(myojiSengokuUserData.isOwnedBuilding(134 + rand)){
				break;
			}else if(myojiSengokuUserData.isOwnedBuilding(390 + rand)){
				break;
			}else if(myojiSengokuUserData.isOwnedBuilding(549 + rand)){
				break;
			}else if(myojiSengokuUserData.isOwnedBuilding2(134 + rand)){
				break;
			}else if(myojiSengokuUserData.isOwnedBuilding2(390 + rand)){
				break;
			}else if(myojiSengokuUserData.isOwnedBuilding2(549 + rand)){
				break;
			}
		}
		// rand is the accepted index, so the drawable name is tea1 to tea4; index 3 gives tea4.
		int kurodaImageResource = getResources().getIdentifier("tea" + String.valueOf(rand + 1), "drawable", getPackageName());
		villageImageView.setImageResource(kurodaImageResource);
		commentsTextView.setText(name + "と申す。このような良きところで茶会ができるとは。ささ、こちらへ・・・");

		//イベントボーナスの計算
		int satisfactionEventBonus = 0;
		// Sums satisfaction from both building tables and from items; the event bonus is fixed at
		// 0 here.
		int satisfactionBuildings = myojiSengokuUserData.getSatisfactionBuildings();
		satisfactionBuildings += myojiSengokuUserData.getSatisfactionBuildings2();
		int satisfactionItem = myojiSengokuUserData.getSatisfactionItem();
		// Stored as the baseline; with a total of 250 the old level later becomes 2.
		satisfaction += satisfactionBuildings + satisfactionEventBonus + satisfactionItem;

		// Describes the tea ceremony as a used item of kind 5 with effect 26, whose percent grows
		// with the number of tea-room buildings.
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("item_id", 259);
		item.put("item_name", "茶会");
		item.put("item_kind", "5");
		item.put("item_text", "茶会");
		item.put("item_image", "155.png");
		item.put("item_effect", "26");//茶会
		item.put("item_effect_time", 0);
		// Counts the twelve building ids 134-137, 390-393 and 549-552 in both tables and
		// multiplies by 50, so owning three such buildings in total gives 150.
		item.put("item_effect_percent", (myojiSengokuUserData.getBuildingCount(134)
					+ myojiSengokuUserData.getBuildingCount(135)
					+ myojiSengokuUserData.getBuildingCount(136)
					+ myojiSengokuUserData.getBuildingCount(137)
					+ myojiSengokuUserData.getBuildingCount(390)
					+ myojiSengokuUserData.getBuildingCount(391)
					+ myojiSengokuUserData.getBuildingCount(392)
					+ myojiSengokuUserData.getBuildingCount(393)
					+ myojiSengokuUserData.getBuildingCount(549)
					+ myojiSengokuUserData.getBuildingCount(550)
					+ myojiSengokuUserData.getBuildingCount(551)
					+ myojiSengokuUserData.getBuildingCount(552)
					+ myojiSengokuUserData.getBuildingCount2(134)
					+ myojiSengokuUserData.getBuildingCount2(135)
					+ myojiSengokuUserData.getBuildingCount2(136)
					+ myojiSengokuUserData.getBuildingCount2(137)
					+ myojiSengokuUserData.getBuildingCount2(390)
					+ myojiSengokuUserData.getBuildingCount2(391)
					+ myojiSengokuUserData.getBuildingCount2(392)
					+ myojiSengokuUserData.getBuildingCount2(393)
					+ myojiSengokuUserData.getBuildingCount2(549)
					+ myojiSengokuUserData.getBuildingCount2(550)
					+ myojiSengokuUserData.getBuildingCount2(551)
					+ myojiSengokuUserData.getBuildingCount2(552))*50);
		// Must run after the baseline above is taken; the item is what raises the satisfaction
		// total read again on the first tap. Recreation does not record it again.
		if (savedInstanceState == null) {
			myojiSengokuUserData.insertUsedItem(item);
		}
	}

	OnClickListener nextListener = new OnClickListener() {
		// Handles both steps of the screen: scene 1 shows the result and the level-up check, and
		// any later value opens the village.
		public void onClick(View v) {
			Intent intent;
			Button nextButton = (Button) findViewById(R.id.nextButton);

			if(scene == 1){
				//鳴り物を鳴らす
				if(shortSoundWin != null){
					// settings is the inherited preference field; the music key defaults to 1, so
					// the sound plays unless it has been set to another value.
					if(settings.getString("music", "1").equals("1")){
						shortSoundWin.start();
					}
				}

				TextView commentsTextView = (TextView) findViewById(R.id.commentsTextView);
				commentsTextView.setText("茶会により、村人の満足度が上がりました");
				nextButton.setText("OK");
				TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout);
				tableLayout.setVisibility(View.VISIBLE);

				//共有ボタンのリスナー
		        Button twitterButton = (Button) findViewById(R.id.twitterButton);
		        twitterButton.setOnClickListener(tweetListener);
		        //Facebookボタンのリスナー
		        Button facebookButton = (Button) findViewById(R.id.facebookButton);
		        facebookButton.setOnClickListener(facebookListener);
		        //LINEボタンのリスナー
		        Button lineButton = (Button) findViewById(R.id.lineButton);
		        lineButton.setOnClickListener(lineListener);

		        // Logged with category code 29 each time the first step runs.
		        myojiSengokuUserData.insertVillageHistory("村に" + name + "が訪れ茶会が開かれました", "29");

				//キリの良い数字だったら景品をGETさせる
				final int satisfactionBuildings = myojiSengokuUserData.getSatisfactionBuildings();
		        int satisfactionBuildings2 = myojiSengokuUserData.getSatisfactionBuildings2();
		        int satisfactionItem = myojiSengokuUserData.getSatisfactionItem();
				// Integer division gives one level per 100 points; a total of 320 is level 3.
				int level = (satisfactionBuildings + satisfactionBuildings2 + satisfactionItem) / 100;
				//今までの達成回数
				int levelOld = satisfaction / 100;
				//レベルが上がったら
				if(levelOld != level){
					SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// Highest level already stored, 0 if none has been stored yet.
					int satisfactionLevel = settings.getInt("satisfactionLevel", 0);
					//レベルが3の倍数で未登録のレベルの時、または一度に3以上上がった時
					if(level % 3 == 0 && satisfactionLevel < level || levelOld <= level - 3){
						// Math.random()*8+29 truncated to int gives an item id from 29 to 36.
						final Map<String, Object> rusaItem = myojiSengokuData.getItem((int) (Math.random() * 8 + 29));//景品アイテム
						myojiSengokuUserData.insertItem(rusaItem);

						//報酬ダイアログ
						final Dialog customDialog = new Dialog(new ContextThemeWrapper(TeaActivity.this, R.style.MyDialogTheme));//カスタムレイアウトのダイアログ

						//カスタムレイアウトのダイアログ
						customDialog.setContentView(R.layout.result_dialog);
						customDialog.setTitle("満足度");
						//ダイアログにタイトル設定
						TextView titleTextView = (TextView)customDialog.findViewById(R.id.titleTextView);
				        titleTextView.setText("");
				        //ダイアログにメッセージを設定
				        TextView messegeTextView = (TextView)customDialog.findViewById(R.id.messageTextView);
				        messegeTextView.setText("村人の満足度レベルが" + level + "に上がり、" + rusaItem.get("item_name") + "を手に入れました！");

				        //景品アイテムの画像を表示
				        //サムネイル用の読み込みクラス(SoftReferenceクラス)
				        try{
					        String imageDir;
					        // Picks the asset folder from item_kind; kinds 2 and 3 share item/2/,
					        // and any other unlisted kind reads from the asset root.
					        if(rusaItem.get("item_kind").toString().equals("1")){
					        	imageDir = "item/1/";
					        }else if(rusaItem.get("item_kind").toString().equals("2") || rusaItem.get("item_kind").toString().equals("3")){
					        	imageDir = "item/2/";
					        }else if(rusaItem.get("item_kind").toString().equals("4")){
					        	imageDir = "item/4/";
					        }else if(rusaItem.get("item_kind").toString().equals("5")){
					        	imageDir = "item/5/";
					        }else if(rusaItem.get("item_kind").toString().equals("6")){
					        	imageDir = "item/6/";
					        }else{
					        	imageDir = "";
					        }
					        // Any failure to open or decode the image lands in the empty catch, so
					        // the dialog still shows, only without a picture.
					        InputStream inputStream = getResources().getAssets().open(imageDir + rusaItem.get("item_image").toString());//assetsからIntputStreamを取得
					        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);//画像ファイルからビットマップを読み込み
					        SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(bitmap);//ソフトリファレンスを生成
					        ImageView imageView = (ImageView) customDialog.findViewById(R.id.imageView);//ビュー
					        imageView.setImageBitmap(softBitmap.get());
					        inputStream.close();
				        }catch(Exception e){

				        }

				        //ダイアログにボタン
				        View okButton = customDialog.findViewById(R.id.okButton);
				        okButton.setOnClickListener(new android.view.View.OnClickListener(){
				        	public void onClick(View v){
				        		customDialog.dismiss();
				        	}
				        });
				        customDialog.show();
				        //レベル登録
				        editor.putInt("satisfactionLevel", level);
				        // Stores the new level, so a later tap that reaches the same level does
				        // not pass the multiple-of-3 test again.
				        editor.commit();

				        myojiSengokuUserData.insertVillageHistory("村人の満足度レベルが" + level + "に上がり、" + rusaItem.get("item_name") + "を手に入れました！", "20");

					}else{
						// Level changed without qualifying for a reward: only a message is shown,
						// which touching outside does not dismiss, and the level is stored the
						// same way.
						new AlertDialog.Builder(new ContextThemeWrapper(TeaActivity.this, R.style.MyDialogTheme)).
							setTitle("満足度").
							setMessage("村人の満足度レベルが" + level + "に上がりました！").
							setNegativeButton("OK", null).
							show().setCanceledOnTouchOutside(false);
						//レベル登録
			        	editor.putInt("satisfactionLevel", level);
						editor.commit();

			        	myojiSengokuUserData.insertVillageHistory("村人の満足度レベルが" + level + "に上がりました！", "20");
					}
				}
			//村へ行くボタン
			}else{
				// Any tap after the first opens the village and finishes this activity so it is
				// not left on the back stack.
				intent = new Intent(TeaActivity.this, VillageActivity.class);
				startActivity(intent);
	        	//画面の終了
	        	finish();
			}
			// Runs after both branches, so the first tap moves scene to 2 and the next tap takes
			// the else branch.
			scene++;
		}
	};

	//共有ボタン
    OnClickListener tweetListener = new OnClickListener() {
        // Builds the share text from the stored myoji preference, empty if unset, URL-encodes it
        // as UTF-8 and opens the tweet intent URL in a new task. Any failure, including no app to
        // handle the intent, is only printed.
        public void onClick(View v) {
        	try {
        		String text;
            	//村の呼び出し
            	SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
                String myoji = settings.getString("myoji", "");
            	text = "【戦国村を作ろう】" + myoji + "村で茶会が開かれました https://www.studio-site.example/landingpage/Sengoku1/ #戦国村";

        		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(text, "utf-8")));
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        		startActivity(intent);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    };

    //Facebookボタン
    OnClickListener facebookListener = new OnClickListener() {
        public void onClick(View v) {
        	try {
        		String text;
            	//村の呼び出し
            	SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
                String myoji = settings.getString("myoji", "");
            	text = "【戦国村を作ろう】" + myoji + "村で茶会が開かれました https://www.studio-site.example/landingpage/Sengoku1/ ";

        		// The same text without the hashtag goes into the description parameter of the
        		// feed dialog URL; the link parameter is already percent-encoded.
        		Intent intent = new Intent(Intent.ACTION_VIEW,
        				Uri.parse("https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description=" + URLEncoder.encode(text, "utf-8") +
        						"&link=https%3A%2F%2Fwww.studio-site.example%2Flandingpage%2FSengoku1%2F&redirect_uri=https://www.name-origin.example"));
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        		startActivity(intent);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    };

    //ラインボタン
    OnClickListener lineListener = new OnClickListener() {
        public void onClick(View v) {
        	try {
                PackageManager packageManager = getPackageManager();
                try {
	                // Throws NameNotFoundException when the LINE package is not installed, which
	                // jumps to the alert instead of building the intent.
	                packageManager.getApplicationInfo("jp.naver.line.android", 0);
	        		String text;
	            	//村の呼び出し
	            	SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
	                String myoji = settings.getString("myoji", "");
	            	text = "【戦国村を作ろう】" + myoji + "村で茶会が開かれました https://www.studio-site.example/landingpage/Sengoku1/ ";
        			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + URLEncoder.encode(text, "utf-8")));
        			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        			startActivity(intent);
                }catch(NameNotFoundException e){
	                new AlertDialog.Builder(new ContextThemeWrapper(TeaActivity.this, R.style.MyDialogTheme)).
	                    setTitle("").
	                    setMessage("LINEがインストールされていません").
	                    setPositiveButton("OK", null).
	                    show().setCanceledOnTouchOutside(false);
                }
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
    };
	@Override
	public void onStart() {
	    super.onStart();  // Always call the superclass method first
	}

	@Override
	public void onStop() {
	    super.onStop();  // Always call the superclass method first
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Saved so onCreate can restore the step; onCreate also skips re-recording the tea item
	    // whenever a saved state exists.
	    outState.putInt("scene", scene);
	}

	@Override
	public void onDestroy() {
		// Releases the player before the superclass teardown and clears the field, so the null
		// check in the click handler would skip playing.
		if (shortSoundWin != null) {
			shortSoundWin.release();
			shortSoundWin = null;
		}
		super.onDestroy();
	}
}
