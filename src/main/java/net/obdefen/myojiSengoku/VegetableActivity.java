/*
 * Runs a short two-step event screen in which villagers hand the player one randomly picked
 * vegetable item. The first tap of the next button picks one of four item records, adds it to the
 * user data once per counted building, shows a result dialog with the item image, plays a sound
 * and logs a village history entry. The second tap returns to the village screen. The `scene`
 * counter sequences the two taps and survives recreation through the saved state bundle. Share
 * buttons, wired during the first tap, post the same result message to Twitter, Facebook or LINE.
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

public class VegetableActivity extends TemplateGameMainActivity {
	/**
	 * Step counter: 1 means the gift is still to be handed out, any other value means the next tap
	 * leaves for the village screen.
	 */
	int scene;
	MyojiSengokuData myojiSengokuData;
	SQLiteDatabase myojiSengokuDataDb;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuUserDataDb;
	int rank;
	MediaPlayer shortSound2;
	String myoji;
	/**
	 * Item record chosen on the first tap; the share listeners read it, and they are only attached
	 * after it is filled.
	 */
	Map treasureMap;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vegetable);
		// A fresh start begins at step 1, while a recreated activity resumes at the saved step so
		// the gift is not granted twice.
		scene = savedInstanceState != null ? savedInstanceState.getInt("scene", 1) : 1;
		((Button) findViewById(R.id.nextButton)).setOnClickListener(nextListener);
		myojiSengokuData = MyojiSengokuData.getInstance(this, this.getResources().getAssets());
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, this.getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();
		// Player for the gift sound effect; `onDestroy` releases it and clears it to null.
		shortSound2 = MediaPlayer.create(this, R.raw.jump09);
		// Mode 0 is `MODE_PRIVATE`; the greeting uses the stored "myoji" value, or an empty name
		// if none was saved.
		SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(),  0);
		((TextView) findViewById(R.id.commentsTextView)).setText(prefs.getString("myoji", "") + "さま。いつも村の運営ありがとうございます。日頃の感謝の印として村の畑で採れた立派な野菜をお持ちしました。");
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
		// Persists the step so a configuration change does not reset the event to step 1.
		outState.putInt("scene", scene);
	}

	@Override
	public void onDestroy() {
		if (shortSound2 != null) {
			shortSound2.release();
			shortSound2 = null;
		}
		super.onDestroy();
	}

	View.OnClickListener nextListener = new View.OnClickListener() {
		public void onClick(View v) {
			Button nextButton = (Button) findViewById(R.id.nextButton);
			if (scene == 1) {
				//宝箱アイテム選出
				treasureMap = new HashMap();
				// `Math.random()` is in [0,1), so scaling by 4 and truncating yields 0 to 3 with
				// equal odds; for example, 0.62 becomes 2 and picks item 321. The four records
				// differ only in id, name and image file.
				int randam = (int) (Math.random() * 4);
				if (randam == 0) {
					treasureMap.put("item_id", 319);
					treasureMap.put("item_name", "野菜1");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村の畑で採れた野菜");
					treasureMap.put("item_image", "319.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (randam == 1) {
					treasureMap.put("item_id", 320);
					treasureMap.put("item_name", "野菜2");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村の畑で採れた野菜");
					treasureMap.put("item_image", "320.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else if (randam == 2) {
					treasureMap.put("item_id", 321);
					treasureMap.put("item_name", "野菜3");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村の畑で採れた野菜");
					treasureMap.put("item_image", "321.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				} else {
					treasureMap.put("item_id", 322);
					treasureMap.put("item_name", "野菜4");
					treasureMap.put("item_kind", "5");
					treasureMap.put("item_text", "村の畑で採れた野菜");
					treasureMap.put("item_image", "322.png");
					treasureMap.put("item_effect", "27");
					treasureMap.put("item_effect_time", 0);
					treasureMap.put("item_effect_percent", 5);
				}
				// The item is inserted once for each building counted by both counters for id 325.
				// If both counters return 1, it is inserted twice; if both return 0, nothing is
				// stored, though the message is still shown.
				for (int i = 0; i < myojiSengokuUserData.getBuildingCount(325) + myojiSengokuUserData.getBuildingCount2(325); i++) {
					myojiSengokuUserData.insertItem(treasureMap);
				}
				((TextView) findViewById(R.id.commentsTextView)).setText("村人から" + treasureMap.get("item_text") + "をもらいました！");
				nextButton.setText("OK");
				((TableLayout) findViewById(R.id.tableLayout)).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.twitterButton)).setOnClickListener(tweetListener);
				((Button) findViewById(R.id.facebookButton)).setOnClickListener(facebookListener);
				((Button) findViewById(R.id.lineButton)).setOnClickListener(lineListener);
				Dialog dialog = new Dialog(new ContextThemeWrapper(VegetableActivity.this, R.style.MyDialogTheme));
				dialog.setContentView(R.layout.result_dialog);
				dialog.setTitle(null);
				((TextView) dialog.findViewById(R.id.titleTextView)).setText("");
				((TextView) dialog.findViewById(R.id.messageTextView)).setText("村人から" + treasureMap.get("item_text") + "をもらいました！");
				//アイテムイメージを設定
				try {
					// The asset subfolder is chosen from the item kind. Every record here has kind
					// "5", so it resolves to "item/5/". An unmatched kind would leave the bare
					// file name.
					String imgFolder = "";
					if (treasureMap.get("item_kind").toString().equals("1")) {
						imgFolder = "item/1/";
					} else if (treasureMap.get("item_kind").toString().equals("2") || treasureMap.get("item_kind").toString().equals("3") ) {
						imgFolder = "item/2/";
					} else if (treasureMap.get("item_kind").toString().equals("4")) {
						imgFolder = "item/4/";
					} else if (treasureMap.get("item_kind").toString().equals("5")) {
						imgFolder = "item/5/";
					}
					// Any failure to open or decode the image is swallowed by the empty catch, and
					// the dialog then shows without a picture.
					InputStream istr = getResources().getAssets().open(imgFolder + treasureMap.get("item_image").toString());
					Bitmap bitmap = BitmapFactory.decodeStream(istr);
					SoftReference<Bitmap> bitmap_s = new SoftReference<Bitmap>(bitmap);
					((ImageView) dialog.findViewById(R.id.imageView)).setImageBitmap(bitmap_s.get());
					istr.close();
				} catch (Exception e) {
				}
				dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				//効果音の再生
				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				int ringerMode = am.getRingerMode();
				// The sound plays only when the "music" preference is "1", which is also the
				// default when it is unset.
				if (shortSound2 != null && prefs.getString("music", "1").equals("1")) {
					shortSound2.start();
					shortSound2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer arg0) {
						}
					});
				}
				//村の履歴データ作成
				myojiSengokuUserData.insertVillageHistory("村人から" + treasureMap.get("item_text") + "をもらいました！", "31");
			} else {
				Intent intent = new Intent(VegetableActivity.this, VillageActivity.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so going back cannot repeat
				// the event.
				finish();
			}
			// Advances from 1 to 2 after the gift, so the next tap takes the `else` branch to the
			// village screen.
			scene++;
		}
	};

	View.OnClickListener tweetListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
				String shareMessage = "【戦国村を作ろう】村人から" + treasureMap.get("item_text") + "をもらいました！ https://www.game-studio.example/landingpage/Sengoku1/ #戦国村";
				// The message is UTF-8 URL-encoded so the Japanese text, spaces and the '#' tag
				// survive as a query parameter.
				Uri uri = Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(shareMessage, "utf-8"));
				Intent tweetIntent = new Intent(Intent.ACTION_VIEW, uri);
				// Both flags start the target in a separate task, so the share view does not stack
				// onto this game task.
				tweetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(tweetIntent);
			} catch (Exception e) {
				// Failures such as a missing handler for the intent are only printed; the screen
				// stays as it is.
				e.printStackTrace();
			}
		}
	};

	View.OnClickListener facebookListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
				String shareMessage = "【戦国村を作ろう】村人から" + treasureMap.get("item_text") + "をもらいました！ https://www.game-studio.example/landingpage/Sengoku1/ ";
				// Only the description is encoded at run time; the link parameter is already
				// written in percent-encoded form.
				Uri uri = Uri.parse("https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description=" + URLEncoder.encode(shareMessage, "utf-8") + "&link=https%3A%2F%2Fwww.game-studio.example%2Flandingpage%2FSengoku1%2F&redirect_uri=https://redirect.example");
				Intent feedIntent = new Intent(Intent.ACTION_VIEW, uri);
				feedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(feedIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	View.OnClickListener lineListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				PackageManager pm = getPackageManager();
				try {
				    // This lookup checks that the LINE app is installed. It throws
				    // `NameNotFoundException` when the app is absent, which routes to the alert
				    // below instead of firing an intent that has no handler.
				    ApplicationInfo aInfo = pm.getApplicationInfo("jp.naver.line.android", 0);
					SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
					Uri uri = Uri.parse("line://msg/text/" + URLEncoder.encode("【戦国村を作ろう】村人から" + treasureMap.get("item_text") + "をもらいました！ https://www.game-studio.example/landingpage/Sengoku1/ ", "utf-8"));
					Intent shareIntent = new Intent(Intent.ACTION_VIEW, uri);
					shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(shareIntent);
				} catch (PackageManager.NameNotFoundException e) {
				    ContextThemeWrapper MessageDialogTheme = new ContextThemeWrapper(VegetableActivity.this, R.style.MyDialogTheme);
				    AlertDialog.Builder messageDialog = new AlertDialog.Builder(MessageDialogTheme);
				    AlertDialog alertDialog = messageDialog
				        .setTitle("")
				        .setMessage("LINEがインストールされていません")
				        .setPositiveButton("OK", null)
				        .show();
				    // Touches outside the dialog do not close it, so the notice is dismissed only
				    // through OK or the back key.
				    alertDialog.setCanceledOnTouchOutside(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
