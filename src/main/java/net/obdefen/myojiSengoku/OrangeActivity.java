/*
 * Shows a thank-you greeting for the orange harvest and runs a two-press flow on the next button.
 * The first press grants item 578 into the user data once per building counted for 576. It then
 * announces the gift in the screen text and in a result dialog with the item picture, plays a
 * sound, writes a village history entry and reveals the share buttons. The second press opens
 * VillageActivity and closes this screen. The scene counter links the presses and survives
 * recreation, while treasureMap, filled on the first press, supplies the item name to the three
 * share listeners.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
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
import java.util.Map;

public class OrangeActivity extends TemplateGameMainActivity {

	// データベースへの接続
	MyojiSengokuData myojiSengokuData;
	SQLiteDatabase myojiSengokuDataDb;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuUserDataDb;
	// アイテムを手に
	Map treasureMap;
	// 効果音
	MediaPlayer shortSound2;
	String myoji;

	/**
	 * Step of the flow: 1 runs the award and any other value leaves for the village; it is
	 * restored from the saved state, so a screen rebuilt after the award moves on instead of
	 * granting the items again.
	 */
	int scene;

	int rank;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fruits);

		// Falls back to 1 both on a fresh start and when the saved bundle lacks the key.
		scene = savedInstanceState != null ? savedInstanceState.getInt("scene", 1) : 1;

		Button nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(nextListener);

		// These shared instances serve the item lookup and the user-data writes done in the next
		// listener.
		myojiSengokuData = MyojiSengokuData.getInstance(this, getResources()
				.getAssets());
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this,
				getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

		// 効果音（擬音）
		shortSound2 = MediaPlayer.create(this, R.raw.jump09);

		// The default for a missing stored name is empty, so the greeting then opens straight with
		// さま.
		SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

		TextView commentsTextView = (TextView) findViewById(R.id.commentsTextView);
		commentsTextView.setText(prefs.getString("myoji", "")
				+ "さま。いつも村の運営ありがとうございます。日頃の感謝の印として村の蜜柑の木で採れたものをお持ちしました。");
		
	}

	/**
	 * One listener serves the next button for both steps, branching on scene and advancing it
	 * after either branch.
	 */
	View.OnClickListener nextListener = new View.OnClickListener() {
		public void onClick(View v) {
			Button nextButton = (Button) findViewById(R.id.nextButton);

			// Loop example: if getBuildingCount(576) returns 2 and getBuildingCount2(576) returns
			// 1, insertItem runs three times with the same map. With both at zero nothing is
			// stored, yet the message, dialog, sound and history entry still follow. Both counts
			// are queried again on every pass of the loop test.
			if (scene == 1) {
				// 資源を獲得できるようにする
				treasureMap = myojiSengokuData.getItem(578);
				// アイテムを追加
				for (int i = 0; i < (myojiSengokuUserData
						.getBuildingCount(576) + myojiSengokuUserData
						.getBuildingCount2(576)); i++) {
					myojiSengokuUserData.insertItem(treasureMap);
				}

				// テキスト更新
				TextView commentsTextView = (TextView) findViewById(R.id.commentsTextView);

				commentsTextView.setText("村人から" + treasureMap.get("item_text")
						+ "をもらいました！");
				// The relabelled button leads to the else branch next time, because scene will
				// then be 2.
				nextButton.setText("OK");

				TableLayout shareLayout = (TableLayout) findViewById(R.id.tableLayout);
				// The share buttons appear and get their listeners only here, after treasureMap is
				// set, since each shared message reads item_text from it.
				shareLayout.setVisibility(View.VISIBLE);

				Button tweetButton = (Button) findViewById(R.id.twitterButton);
				tweetButton.setOnClickListener(tweetListener);
				Button facebookButton = (Button) findViewById(R.id.facebookButton);
				facebookButton.setOnClickListener(facebookListener);
				Button lineButton = (Button) findViewById(R.id.lineButton);
				lineButton.setOnClickListener(lineListener);

				// ダイアログ
				final ContextThemeWrapper ctw = new ContextThemeWrapper(
						OrangeActivity.this, R.style.MyDialogTheme);
				// A themed dialog repeats the award message with an empty title and the item
				// picture.
				final Dialog resultDialog = new Dialog(ctw);
				resultDialog.setContentView(R.layout.result_dialog);
				resultDialog.setTitle(null);

				TextView textView = (TextView) resultDialog
						.findViewById(R.id.titleTextView);
				textView.setText("");

				TextView dialogTextView = (TextView) resultDialog
						.findViewById(R.id.messageTextView);
				dialogTextView.setText("村人から" + treasureMap.get("item_text")
						+ "をもらいました！");

				ImageView imageView;

				String treasureImageName = "";
				String treasurePrefix = "";
				// The asset folder comes from item_kind: 1 uses item/1/, 2 and 3 share item/2/,
				// and 4 and 5 use their own folders. Any other kind leaves the prefix empty, so
				// the bare item_image name is opened. For example, kind 3 with image x.png opens
				// item/2/x.png. A failure in lookup, opening or decoding is swallowed, and the
				// dialog then shows without a picture.
				try {
					if (treasureMap.get("item_kind").toString().equals("1")) {
						treasurePrefix = "item/1/";
					} else if (treasureMap.get("item_kind").toString()
							.equals("2")
							|| treasureMap.get("item_kind").toString()
									.equals("3")) {
						treasurePrefix = "item/2/";
					} else if (treasureMap.get("item_kind").toString()
							.equals("4")) {
						treasurePrefix = "item/4/";
					} else if (treasureMap.get("item_kind").toString()
							.equals("5")) {
						treasurePrefix = "item/5/";
					}

					treasureImageName = treasurePrefix
							+ treasureMap.get("item_image").toString();
					InputStream imageis = getResources().getAssets().open(
							treasureImageName);
					Bitmap imageBitmap = BitmapFactory.decodeStream(imageis);
					SoftReference<Bitmap> imageRef = new SoftReference<Bitmap>(
							imageBitmap);
					imageView = (ImageView) resultDialog
							.findViewById(R.id.imageView);
					imageView.setImageBitmap(imageRef.get());
					imageis.close();
				} catch (Exception e) {

				}

				// OKボタン
				resultDialog.findViewById(R.id.okButton).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								resultDialog.dismiss();
							}
						});

				// The dialog is shown whether or not the picture loaded.
				resultDialog.show();

				// 効果音
				final SharedPreferences prefs = getSharedPreferences(
						getText(R.string.prefs_name).toString(), MODE_PRIVATE);
				AudioManager am = (AudioManager) OrangeActivity.this
						.getSystemService(AUDIO_SERVICE);
				am.getRingerMode();
				// The sound plays only while the player exists (MediaPlayer.create yields null on
				// failure, and onDestroy clears it) and when the music preference is "1", which is
				// also the default if nothing is stored.
				if (shortSound2 != null
						&& prefs.getString("music", "1").equals("1")) {
					shortSound2.start();
					shortSound2
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer arg0) {

								}
							});
				}
				
				// Logs the same award message in the village history, tagged "31".
				myojiSengokuUserData.insertVillageHistory("村人から"
						+ treasureMap.get("item_text")
						+ "をもらいました！", "31");

			} else {
				// Any press after the first returns to the village, and finish removes this screen
				// so back does not lead here again.
				Intent intent = new Intent(OrangeActivity.this,
						VillageActivity.class);
				startActivity(intent);
				finish();
			}

			// Incremented after both branches, so a restored value of 2 or more always leads to
			// the village.
			scene++;
		}
	};

	/**
	 * Builds a post from the item name, a landing page link and a hashtag, URL-encodes it as UTF-8
	 * into the tweet intent query and opens it with ACTION_VIEW.
	 */
	View.OnClickListener tweetListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Encoding errors and a missing handler activity are caught and only printed, so a
			// failed share leaves the screen unchanged.
			try {
				getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
				String flavorened = "【戦国村を作ろう】村人から" + treasureMap.get("item_text") + "をもらいました！ https://www.game-maker.example/landingpage/Sengoku1/ #戦国村";
				Intent iTweet = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://twitter.com/intent/tweet?text="
								+ URLEncoder.encode(flavorened, "utf-8")));
				// NEW_TASK together with MULTIPLE_TASK starts the viewer in its own task rather
				// than on top of this one.
				iTweet.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(iTweet);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Sends the same message without the hashtag as the encoded description parameter of a feed
	 * dialog URL whose link and redirect parameters are fixed in the string.
	 */
	View.OnClickListener facebookListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
				String flavorened = "【戦国村を作ろう】村人から" + treasureMap.get("item_text") + "をもらいました！ https://www.game-maker.example/landingpage/Sengoku1/ ";
				Intent iFacebook = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description="
								+ URLEncoder.encode(flavorened, "utf-8")
								+ "&link=https%3A%2F%2Fwww.game-maker.example%2Flandingpage%2FSengoku1%2F&redirect_uri=https://game-site.example"));
				iFacebook.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(iFacebook);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	View.OnClickListener lineListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				PackageManager pm = getPackageManager();
				Intent iLine;
				try {
					// LINEがインストールされているか確認
					pm.getApplicationInfo(
							"jp.naver.line.android", 0);
					getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
					Uri lineUri = Uri.parse("line://msg/text/"
							+ URLEncoder.encode("【戦国村を作ろう】村人から" + treasureMap.get("item_text") + "をもらいました！ https://www.game-maker.example/landingpage/Sengoku1/ ", "utf-8"));
					iLine = new Intent(Intent.ACTION_VIEW, lineUri);
					iLine.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(iLine);
				} catch (PackageManager.NameNotFoundException e) {
					final ContextThemeWrapper ctw = new ContextThemeWrapper(OrangeActivity.this, R.style.MyDialogTheme);
					Dialog alertDialog = new AlertDialog.Builder(ctw).setTitle("").setMessage("LINEがインストールされていません").setPositiveButton("OK", null).show();
					// The alert can then be closed through OK or back, but not by touching outside
					// it.
					alertDialog.setCanceledOnTouchOutside(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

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
		// Saves the step so a recreated screen skips the award if it already ran.
		outState.putInt("scene", scene);
	}

	@Override
	public void onDestroy() {
		// Releases the sound player and clears the field so the null check before playback skips
		// it afterwards.
		if (shortSound2 != null) {
			shortSound2.release();
			shortSound2 = null;
		}
		super.onDestroy();
	}
}
