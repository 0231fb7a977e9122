/*
 * Shows the screen where the envoy from Ming congratulates the player and grants a trade item,
 * driven by a scene counter on the next button. The first press stores the item in the user
 * database, shows a result dialog with the item image and an optional sound, adds a village
 * history entry and reveals the share buttons. A later press opens VillageActivity and closes this
 * screen. The scene value is saved with the instance state, so a recreated activity does not grant
 * the item again. The share listeners build a message from the stored myoji preference and open
 * Twitter, Facebook or LINE through view intents.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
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

//明からの使者の画面

public class ChinaEnvoyActivity extends TemplateGameMainActivity {
	MyojiSengokuData myojiSengokuData;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuDataDb;
	SQLiteDatabase myojiSengokuUserDataDb;
	/**
	 * Step counter: 1 means the reward has not been granted yet, and any other value means the
	 * next press leaves the screen.
	 */
	int scene;
	int rank;
	String myoji;
	/**
	 * Item record built on the first press and passed to insertUsedItem, then read back for the
	 * texts and the image path.
	 */
	Map treasureMap;
	/**
	 * Created in onCreate and released in onDestroy; the click handler checks it for null before
	 * use.
	 */
	MediaPlayer shortSound2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.china_envoy);
		
		//データベースをオープン
		myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
    	myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
    	myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
    	myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();
		
    	// On a fresh start there is no bundle, so scene is 1; after a rotation following the
    	// reward it comes back as 2.
    	scene = savedInstanceState != null ? savedInstanceState.getInt("scene", 1) : 1;
    	
		((Button)findViewById(R.id.nextButton)).setOnClickListener(nextListener);
		// MediaPlayer.create returns null when it fails, which is why later code checks
		// shortSound2 before starting it.
		shortSound2 = MediaPlayer.create(this, R.raw.jump09);
		
		// The myoji preference falls back to an empty string, so the greeting still builds if no
		// name was saved.
		SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
		((TextView)findViewById(R.id.commentsTextView)).setText("よく我々明の侵略を防いだな。" + prefs.getString("myoji", "") + "を日本国王と認め貿易をしてやろう。次はぜひ、明帝国へ攻め込んで来るがよい。臆病風に吹かれないことを祈る、ハハハ");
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
		// Stores the step so onCreate can restore it.
		outState.putInt("scene", scene);
	}

	@Override
	public void onDestroy() {
		// Frees the player's native resources; setting the field to null keeps any later click
		// from touching a released player.
		if (shortSound2 != null) {
			shortSound2.release();
			shortSound2 = null;
		}
		super.onDestroy();
	}

	/**
	 * 次へボタンリスナー
	 */
	View.OnClickListener nextListener = new View.OnClickListener() {

		public void onClick(View v) {
			Button nextButton = (Button)findViewById(R.id.nextButton);
			// Only scene 1 grants the item, so a second press cannot insert it twice.
			if (scene == 1) {
				//treasureMapを作成
				treasureMap = new HashMap();
				
				//アイテムが選ばれた時の処理
				treasureMap.put("item_id", 346);
				treasureMap.put("item_name","貿易の書状");
				treasureMap.put("item_kind","1");
				treasureMap.put("item_text","稲の発生速度が100%上がります");
				treasureMap.put("item_image", "346.png");
				treasureMap.put("item_effect", "2");
				// The value is larger than Integer.MAX_VALUE, so it must be a long literal.
				treasureMap.put("item_effect_time", 9999999999L);
				treasureMap.put("item_effect_percent", 100);
				// Writes the record to the user database; the rest of this branch only shows the
				// result.
				myojiSengokuUserData.insertUsedItem(treasureMap);
				
				String resultStr = "明の使者から" + treasureMap.get("item_name") +  "をもらいました！";
				((TextView)findViewById(R.id.commentsTextView)).setText(resultStr);
				// The label changes to OK, and the increment at the end makes the next press take
				// the else branch.
				nextButton.setText("OK");
				
				//tableLayoutをvisibleに
				((TableLayout)findViewById(R.id.tableLayout)).setVisibility(View.VISIBLE);
				//ツイッター用設定
				((Button)findViewById(R.id.twitterButton)).setOnClickListener(tweetListener);
				((Button)findViewById(R.id.facebookButton)).setOnClickListener(facebookListener);
				((Button)findViewById(R.id.lineButton)).setOnClickListener(lineListener);
				
				//ダイアログ
				final Context cont = ChinaEnvoyActivity.this;
				// Wraps the activity in the dialog theme so the custom dialog uses that style.
				final Context contw = new ContextThemeWrapper(ChinaEnvoyActivity.this, R.style.MyDialogTheme);

				final Dialog dialog = new Dialog(contw);
				dialog.setContentView(R.layout.result_dialog);
				dialog.setTitle(null);

				TextView titleTextView = (TextView)dialog.findViewById(R.id.titleTextView);
				titleTextView.setText("");
				TextView messageTextView = (TextView)dialog.findViewById(R.id.messageTextView);
				messageTextView.setText(resultStr + "貿易により稲の発生速度があがります。");
				
				try {
					String imageFolder = "";
					// The asset folder comes from item_kind; here kind "1" gives the path
					// item/1/346.png. Kinds 2 and 3 share item/2/, and any other kind leaves the
					// folder empty.
					if (treasureMap.get("item_kind").toString().equals("1")) {
						imageFolder = "item/1/";
					}
					else if (treasureMap.get("item_kind").toString().equals("2") || treasureMap.get("item_kind").toString().equals("3")) {
						imageFolder = "item/2/";
					}
					else if (treasureMap.get("item_kind").toString().equals("4")) {
						imageFolder = "item/4/";
					}
					else if (treasureMap.get("item_kind").toString().equals("5")) {
						imageFolder = "item/5/";
					}

					// If the asset cannot be opened or decoded, the exception is caught below and
					// the dialog is shown without an image.
					InputStream is = cont.getResources().getAssets().open(imageFolder + treasureMap.get("item_image").toString());
					Bitmap bmpClose = BitmapFactory.decodeStream(is);
					SoftReference srClose = new SoftReference(bmpClose);
					((ImageView)dialog.findViewById(R.id.imageView)).setImageBitmap((Bitmap)srClose.get());
					is.close();
				}
				catch (Exception e) {
					//処理なし
				}
				
				Button okButton = (Button)dialog.findViewById(R.id.okButton);
				okButton.setOnClickListener(new View.OnClickListener(){
						
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				// The dialog opens over the screen while the comments text and share table are
				// already updated underneath.
				dialog.show();

				//音を鳴らす
				Context context3 = ChinaEnvoyActivity.this;
				SharedPreferences prefs = context3.getSharedPreferences(context3.getText(R.string.prefs_name).toString(), MODE_PRIVATE);
				AudioManager audioMgr = (AudioManager)context3.getSystemService(AUDIO_SERVICE);
				int audioMode = audioMgr.getRingerMode();
				if (shortSound2 != null ) {
					// The music preference defaults to "1", so the sound plays unless the player
					// has changed it.
					if (prefs.getString("music", "1").equals("1")) {
						shortSound2.start();

						// OnSoundCompletionListener
						MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
								public void onCompletion(MediaPlayer mp) {
							}
						};
						shortSound2.setOnCompletionListener(listener);
					}
				}
				//村の履歴に追加
				myojiSengokuUserData.insertVillageHistory("明の使者から" + treasureMap.get("item_name") + "をもらいました！", "32");
			}
			else {
				Context context = ChinaEnvoyActivity.this;
				// Returns to the village; finish removes this screen so Back does not come back to
				// it.
				Intent intent = new Intent(ChinaEnvoyActivity.this, VillageActivity.class);
				startActivity(intent);
				finish();
			}
			// Runs after either branch, so after the first press scene becomes 2.
			scene++;
		}
	};

	/**
	 * つぶやくボタンリスナー
	 */
	View.OnClickListener tweetListener = new View.OnClickListener() {

		public void onClick(View v) {
			try {
				Context context = ChinaEnvoyActivity.this;
				SharedPreferences prefs = context.getSharedPreferences(context.getText(R.string.prefs_name).toString(), MODE_PRIVATE);
				// The message includes the player's myoji and is URL-encoded as UTF-8 into the
				// text query of the tweet intent.
				String tweetDefault = "【戦国村を作ろう】" + prefs.getString("myoji", "") + "村に明からの使者がやってきました https://www.game-studio.example/landingpage/Sengoku1/ #戦国村";
				Intent tweetIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(tweetDefault, "utf-8") ) );
				// NEW_TASK lets the browser or app open in its own task.
				tweetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(tweetIntent);
			}
			catch (Exception e) {
				// Encoding or launch failures, such as having no app to handle the intent, are
				// only printed.
				e.printStackTrace();
			}
		}
	};

	/**
	 * フェイスブックで報告するボタンリスナー
	 */
	View.OnClickListener facebookListener = new View.OnClickListener() {

		public void onClick(View v) {
			try {
				Context context = ChinaEnvoyActivity.this;
				SharedPreferences prefs = context.getSharedPreferences(context.getText(R.string.prefs_name).toString(), MODE_PRIVATE);
				String tweetDefault = "【戦国村を作ろう】" + prefs.getString("myoji", "") + "村に明からの使者がやってきました https://www.game-studio.example/landingpage/Sengoku1/ ";
				// The description is encoded at runtime, while the link parameter is already
				// percent-encoded.
				Intent tweetIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( "https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description=" + URLEncoder.encode(tweetDefault, "utf-8") + "&link=https%3A%2F%2Fwww.game-studio.example%2Flandingpage%2FSengoku1%2F&redirect_uri=https://www.app-home.example" ) );
				tweetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(tweetIntent);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * ラインで報告するボタンリスナー
	 */
	View.OnClickListener lineListener = new View.OnClickListener() {

		public void onClick(View v) {
			try {
				PackageManager pm = getPackageManager();
				try {
					// Works as an installed check: it throws NameNotFoundException when LINE is
					// absent, which leads to the alert below.
					ApplicationInfo applicationInfo = pm.getApplicationInfo("jp.naver.line.android", 0);
					Context context = ChinaEnvoyActivity.this;
					SharedPreferences prefs = context.getSharedPreferences(context.getText(R.string.prefs_name).toString(), MODE_PRIVATE);
					String tweetDefault = "【戦国村を作ろう】" + prefs.getString("myoji", "") + "村に明からの使者がやってきました https://www.game-studio.example/landingpage/Sengoku1/ ";
					Uri tweetUri = Uri.parse( "line://msg/text/" +URLEncoder.encode(tweetDefault, "utf-8"));
					Intent tweetIntent = new Intent( Intent.ACTION_VIEW, tweetUri );
					tweetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(tweetIntent);
				}
				catch(PackageManager.NameNotFoundException e) {
					//lineをインストールしてください
					Context mContext = ChinaEnvoyActivity.this;
					Context mcontextw = new ContextThemeWrapper(mContext,R.style.MyDialogTheme);	    			
					// The alert tells the player LINE is missing and cannot be closed by touching
					// outside it.
					new AlertDialog.Builder(mcontextw)
						.setTitle("")
						.setMessage("LINEがインストールされていません")
						.setPositiveButton("OK", null)
						.show().setCanceledOnTouchOutside(false);
				}
			}
			catch (Exception e) {
				// Any other failure while building or starting the LINE intent is only printed.
				e.printStackTrace();
			}
		}
	};
}
