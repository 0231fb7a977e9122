/*
 * Shows a thank-you screen whose next button runs a two-step flow driven by the field scene. On
 * the first press it gives the player dango items, one per counted building 260, and shows a
 * result dialog with the item image. That press also plays a sound, logs a village history entry
 * and reveals the share buttons. The second press opens VillageActivity. scene starts at 1, grows
 * after every click and is saved in the instance state, so a recreated screen resumes at the same
 * step. The share listeners read treasureMap, which only the first step fills.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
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

public class DangoActivity extends TemplateGameMainActivity {
	/**
	 * Created in onCreate, played in the first step and released in onDestroy; the null checks
	 * cover a failed create and use after release.
	 */
	MediaPlayer shortSound2;
	SQLiteDatabase myojiSengokuDataDb;
	SQLiteDatabase myojiSengokuUserDataDb;
	MyojiSengokuData myojiSengokuData;
	MyojiSengokuUserData myojiSengokuUserData;
	int rank;
	String myoji;
	/**
	 * Item attributes passed to insertItem and read by the share listeners; null until the first
	 * step has run.
	 */
	Map treasureMap;
	/**
	 * Step counter: 1 grants the items, any other value leaves for the village.
	 */
	int scene;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dango);

		myojiSengokuData = MyojiSengokuData.getInstance(DangoActivity.this, getResources().getAssets());
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(DangoActivity.this, getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();
		
		// Defaults to 1 on a fresh start; after a rotation that follows the first press, the
		// restored value 2 sends the next press straight to the village.
		scene = savedInstanceState != null ? savedInstanceState.getInt("scene", 1) : 1;

		Button nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(nextListener);

		shortSound2 = MediaPlayer.create(DangoActivity.this, R.raw.jump09); 

		final SharedPreferences pref = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);

		TextView commentsTextView = (TextView) findViewById(R.id.commentsTextView);
		// The greeting prefixes the stored myoji preference, which falls back to an empty string
		// when it was never saved.
		commentsTextView.setText(pref.getString("myoji", "") + "さま。いつも村の運営ありがとうございます。日頃の感謝の印としてうちのとびきり美味い団子を持ってまいりました。");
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
	public void onDestroy() {
		if (shortSound2 != null) {
			shortSound2.release();
			// Clearing the field after release keeps later code from calling into a released
			// player.
			shortSound2 = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putInt("scene", scene);
	}

	OnClickListener nextListener = new OnClickListener() {
		public void onClick(View v) {
			Button nextButton = (Button) findViewById(R.id.nextButton);
			if(scene == 1){
				// A new map is built on each first-step click and then reused unchanged for every
				// inserted copy.
				treasureMap = new HashMap();
				treasureMap.put("item_id", 317);
				treasureMap.put("item_name", "豪華な団子");
				treasureMap.put("item_kind", "5");
				treasureMap.put("item_text", "団子屋で作った食べ物");
				treasureMap.put("item_image", "317.png");
				treasureMap.put("item_effect", "27");
				treasureMap.put("item_effect_time", 0);
				treasureMap.put("item_effect_percent", 5);

				// 建物260の件数分アイテムを追加
				for(int i = 0; i < myojiSengokuUserData.getBuildingCount(260) + myojiSengokuUserData.getBuildingCount2(260); i++){
					myojiSengokuUserData.insertItem(treasureMap);
				}

				TextView commentsTextView = (TextView) findViewById(R.id.commentsTextView);
				commentsTextView.setText("団子屋から" + treasureMap.get("item_name") + "をもらいました！");
				nextButton.setText("OK");
				
				TableLayout tableLayout = (TableLayout) findViewById(R.id.tableLayout);
				// The share buttons get their listeners only here, so before the first step they
				// do nothing when pressed.
				tableLayout.setVisibility(View.VISIBLE);

				Button twitterButton = (Button) findViewById(R.id.twitterButton);
				twitterButton.setOnClickListener(tweetListener);	
				
				Button facebookButton = (Button) findViewById(R.id.facebookButton);
				facebookButton.setOnClickListener(facebookListener);		
				
				Button lineButton = (Button) findViewById(R.id.lineButton);
				lineButton.setOnClickListener(lineListener);				

				final ContextThemeWrapper context = new ContextThemeWrapper(DangoActivity.this, R.style.MyDialogTheme);	
				final Dialog dialog = new Dialog(context);
				dialog.setContentView(R.layout.result_dialog);	

				dialog.setTitle(null);
				TextView titleTextView = (TextView) dialog.findViewById(R.id.titleTextView);
				titleTextView.setText("");

				TextView messageTextView = (TextView) dialog.findViewById(R.id.messageTextView);
				messageTextView.setText("村人から" + treasureMap.get("item_name") + "をもらいました！");
				
				try{
					String imagePath = "";
					// item_kind picks the asset folder: "1" gives item/1/, "2" or "3" give
					// item/2/, "4" and "5" their own folders; here kind "5" opens item/5/317.png,
					// and an unmatched kind leaves an empty prefix.
					if(treasureMap.get("item_kind").toString().equals("1")){
						imagePath = "item/1/";
					}else if(treasureMap.get("item_kind").toString().equals("2") || treasureMap.get("item_kind").toString().equals("3")){
						imagePath = "item/2/";
					}else if(treasureMap.get("item_kind").toString().equals("4")){
						imagePath = "item/4/";
					}else if(treasureMap.get("item_kind").toString().equals("5")){
						imagePath = "item/5/";
					}

					InputStream is = getResources().getAssets().open(imagePath + treasureMap.get("item_image").toString());
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					SoftReference<Bitmap> bitmapRef = new SoftReference<Bitmap>(bitmap);

					ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
					imageView.setImageBitmap(bitmapRef.get());

					is.close();
				}catch(Exception e){}

				dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {					
						dialog.dismiss();
					}
				});
				dialog.show();
				
				// サウンドオプション取得
				final SharedPreferences pref = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);		
				AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				int currentRingMode = mAudioManager.getRingerMode();
				// The sound plays only when the "music" preference is "1", which is also the value
				// used when the preference is missing.
				if(shortSound2 != null && pref.getString("music", "1").equals("1")){
					shortSound2.start();		
					shortSound2.setOnCompletionListener(new OnCompletionListener() {						
						@Override
						public void onCompletion(MediaPlayer mp) {}
					});
				}	
				
				// 村の履歴に登録
				myojiSengokuUserData.insertVillageHistory("村人から" + treasureMap.get("item_name") + "をもらいました！", "30");
				
			}else{
				Intent i = new Intent(DangoActivity.this, VillageActivity.class);
				startActivity(i);
				// finish removes this screen, so back from the village does not return to the
				// dango screen.
				finish();
			}
			
			// Runs after both branches, so the first click moves scene from 1 to 2.
			scene++;
		}
	};
	
	/**
	 * つぶやきボタン押下時の動作
	 */
	OnClickListener tweetListener = new OnClickListener() {
		public void onClick(View v) {
			try{
				final SharedPreferences pref = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);

				String text = "【戦国村を作ろう】団子屋から" + treasureMap.get("item_name") + "をもらいました！ " + "https://www.studio.example/landingpage/Sengoku1/" + " #戦国村";
				// URL-encoding the text as UTF-8 turns the Japanese text, spaces and the hashtag
				// sign into query-safe percent escapes; any failure is only printed.
				Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(text,"utf-8")));
				// These flags start the browser or app in a separate task rather than on this
				// activity's stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			}catch(Exception e){
				e.printStackTrace();
			}


		}
	};
	
	/**
	 * Facebookボタン押下時の動作
	 */
	OnClickListener facebookListener = new OnClickListener() {
		public void onClick(View v) {
			try{
				final SharedPreferences pref = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);

				String text = "【戦国村を作ろう】団子屋から" + treasureMap.get("item_name") + "をもらいました！ " + "https://www.studio.example/landingpage/Sengoku1/" + " ";
				
				StringBuilder sb = new StringBuilder();
				// Builds the feed dialog query: description and link are URL-encoded, while the
				// other parameters are appended as given.
				sb.append("https://www.facebook.com/dialog/feed?");
				sb.append("app_id=" + "YOUR_FACEBOOK_APP_ID");
				sb.append("&display=popup");
				sb.append("&description=" + URLEncoder.encode(text,"utf-8"));
				sb.append("&link=" + URLEncoder.encode("https://www.studio.example/landingpage/Sengoku1/","utf-8"));
				sb.append("&redirect_uri=" + "https://www.site.example");
				
				Intent intent = new Intent(Intent.ACTION_VIEW , Uri.parse(sb.toString()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * LINEで送るボタン押下時の動作
	 */
	OnClickListener lineListener = new OnClickListener() {
		public void onClick(View v) {
			try{
				// LINEのインストールチェック
				PackageManager pm = getPackageManager();
				try {
					// getApplicationInfo throws NameNotFoundException when the package is absent,
					// which serves as the install check before building the intent.
					pm.getApplicationInfo("jp.naver.line.android", 0);

					final SharedPreferences pref = getSharedPreferences(getText(R.string.prefs_name).toString(), 0);
					String text = "【戦国村を作ろう】団子屋から" + treasureMap.get("item_name") + "をもらいました！ " + "https://www.studio.example/landingpage/Sengoku1/" + " ";
					Uri uri = Uri.parse("line://msg/text/" + URLEncoder.encode(text,"utf-8"));
					Intent intent = new Intent(Intent.ACTION_VIEW , uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

					startActivity(intent);
				} catch (NameNotFoundException e) {
					AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(DangoActivity.this, R.style.MyDialogTheme));
					// setCanceledOnTouchOutside acts on the dialog returned by show, so only the
					// OK button closes the notice.
					adb.setTitle("")
					.setMessage("LINEがインストールされていません")
					.setPositiveButton("OK", null)
					.show()
					.setCanceledOnTouchOutside(false);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	};
}
