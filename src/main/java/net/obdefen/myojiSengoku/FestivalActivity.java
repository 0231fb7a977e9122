/*
 * Runs a two-step village festival scene. Creating the screen records a festival as a used item
 * and takes a baseline satisfaction total. The first press of the next button plays a sound,
 * reveals the share buttons, logs the festival and compares satisfaction levels; the second press
 * returns to the village. The scene counter is the only step state, and a level change writes
 * satisfactionLevel and a village history entry, sometimes with a random item reward.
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

public class FestivalActivity extends TemplateGameMainActivity {
	MyojiSengokuData myojiSengokuData;
	SQLiteDatabase myojiSengokuDataDb;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuUserDataDb;

	// stageScene
	int scene = 1;

	// satisfaction
	int satisfaction = 0;

	// 短音用のMediaPlayer
	MediaPlayer shortSoundWin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.festival);

		// создание обработчика нажатия
		final Button nextButton = (Button)this.findViewById(R.id.nextButton);
		nextButton.setOnClickListener(nextListener);

		// сцена
		scene = savedInstanceState != null ? savedInstanceState.getInt("scene", 1) : 1;

		// получить экземпляр myojiSengokuData
		myojiSengokuData = myojiSengokuData.getInstance(this, getResources().getAssets());
		// получить экземпляр базы данных
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		// получить экземпляр myojiSengokuUserData
		myojiSengokuUserData = myojiSengokuUserData.getInstance(this, getResources().getAssets());
		// получить экземпляр базы данных
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

		// подготовить звук
		this.shortSoundWin = MediaPlayer.create(this, R.raw.kendo_girls05);

		SharedPreferences sharedPreferences = getSharedPreferences(
				getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
		TextView commentsTextView = (TextView)this.findViewById(R.id.commentsTextView);
		commentsTextView.setText(sharedPreferences.getString(
				"myoji","") + "さま、今日は村祭りですぞ。村人たちも楽しそうで何より。");

		// Get satisfaction
		this.satisfaction += this.myojiSengokuUserData.getSatisfactionBuildings();
		this.satisfaction += this.myojiSengokuUserData.getSatisfactionBuildings2();
		this.satisfaction += this.myojiSengokuUserData.getSatisfactionItem();

		// Сохранить祭 как использованный предмет
		Map usedItem = new HashMap();
		usedItem.put("item_id", 375);
		usedItem.put("item_name", "祭");
		usedItem.put("item_kind", "5");
		usedItem.put("item_text", "祭");
		usedItem.put("item_image", "194.png");
		usedItem.put("item_effect", "26");
		usedItem.put("item_effect_time", 0);
		// The percent is 25 per building across the four counts; counts of 1, 0, 1 and 0 give 2 ×
		// 25 = 50.
		usedItem.put("item_effect_percent", (
				this.myojiSengokuUserData.getBuildingCount(194)
				+ this.myojiSengokuUserData.getBuildingCount(195)
				+ this.myojiSengokuUserData.getBuildingCount2(194)
				+ this.myojiSengokuUserData.getBuildingCount2(195)) * 25);
		// Inserted only on a fresh creation, so a rotation or other recreation with saved state
		// does not record the festival twice.
		if(savedInstanceState == null) {
			this.myojiSengokuUserData.insertUsedItem(usedItem);
		}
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
		// Saving scene lets a recreated screen resume at the same step, so a press after
		// recreating in step 2 goes straight back to the village.
		outState.putInt("scene", scene);
	}

	@Override
	public void onDestroy() {
		// Nulling after release matters because nextListener only plays the sound when the field
		// is non-null.
		if (shortSoundWin != null) {
			shortSoundWin.release();
			shortSoundWin = null;
		}
		super.onDestroy();
	}

	View.OnClickListener nextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Button nextButton = (Button)FestivalActivity.this.findViewById(R.id.nextButton);

			if(scene == 1) {
				// Plays only when MediaPlayer.create succeeded and the inherited settings' music
				// value is 1, which is also the default when the value is unset.
				if(FestivalActivity.this.shortSoundWin != null && FestivalActivity.this.settings.getString("music", "1").equals("1")) {
					FestivalActivity.this.shortSoundWin.start();
				}

				TextView commentsTextView = (TextView)FestivalActivity.this.findViewById(R.id.commentsTextView);
				commentsTextView.setText("祭により、村人の満足度が上がりました");

				nextButton.setText("OK");

				// Displays a table of social networking buttons.
				TableLayout tableLayout = (TableLayout)FestivalActivity.this.findViewById(R.id.tableLayout);
				// The share buttons get their listeners only here, so they respond only after the
				// first press has revealed them.
				tableLayout.setVisibility(View.VISIBLE);

				final Button twitterButton = (Button)FestivalActivity.this.findViewById(R.id.twitterButton);
				twitterButton.setOnClickListener(tweetListener);

				final Button facebookButton = (Button)FestivalActivity.this.findViewById(R.id.facebookButton);
				facebookButton.setOnClickListener(facebookListener);

				final Button lineButton = (Button)FestivalActivity.this.findViewById(R.id.lineButton);
				lineButton.setOnClickListener(lineListener);

				// Insert Village History
				myojiSengokuUserData.insertVillageHistory("村で祭が開かれました", "27");

				// Get a new level
				int satisfaction = myojiSengokuUserData.getSatisfactionBuildings() +
						myojiSengokuUserData.getSatisfactionBuildings2() +
						myojiSengokuUserData.getSatisfactionItem();
				// The local satisfaction shadows the field, so FestivalActivity.this.satisfaction
				// is the baseline taken in onCreate before the used item was inserted. Levels come
				// from integer division by 100, so a baseline of 280 is level 2 and a new total of
				// 310 is level 3.
				int beforeSatisfactionLevel = FestivalActivity.this.satisfaction / 100;
				int nextSatisfactionLevel = satisfaction / 100;

				// Entered only when the two totals fall in different hundreds. The item reward
				// fires when the new level is a multiple of 3 above the stored satisfactionLevel
				// (default 0), or at least 3 above the baseline level. For example, 280→310
				// rewards (3 > 0), 150→480 rewards (1 ≤ 4 − 3), and 310→420 with 3 stored does
				// not. The reward id is 29 plus a random 0 to 7, giving 29 to 36.
				if(beforeSatisfactionLevel != nextSatisfactionLevel) {
					// Reading SharedPreferences
					SharedPreferences sharedPreferences = FestivalActivity.this.getSharedPreferences(
							getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
					// Редактор для записи
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// Recieve when you reach a new level and reach a multiple of 3 or after jumping 3 levels
					if((nextSatisfactionLevel % 3 == 0 && nextSatisfactionLevel > sharedPreferences.getInt("satisfactionLevel", 0))
							|| (FestivalActivity.this.satisfaction / 100 <= nextSatisfactionLevel - 3)) {
						// Get items randomly from results
						Map item = myojiSengokuData.getItem(29 + (int)(Math.random() * 8));

						// Insert Items
						myojiSengokuUserData.insertItem(item);

						final Dialog dialog = new Dialog(new ContextThemeWrapper(
								FestivalActivity.this, R.style.MyDialogTheme));
						dialog.setContentView(R.layout.result_dialog);
						dialog.setTitle("満足度");

						TextView titleTextView = (TextView)dialog.findViewById(R.id.titleTextView);
						titleTextView.setText("");
						TextView messageTextView = (TextView)dialog.findViewById(R.id.messageTextView);
						messageTextView.setText("村人の満足度レベルが" + nextSatisfactionLevel + "に上がり、" + item.get("item_name") + "を手に入れました！");
						try {
							// Display images
							String base = "";
							// The item kind picks the asset folder: 1 uses item/1/, 2 and 3 share
							// item/2/, and 4 to 6 use their own folders. Any other kind leaves
							// base empty, so the image is looked up at the asset root. A failure
							// to open or decode leaves the image unset.
							if(item.get("item_kind").toString().equals("1")) {
								base = "item/1/";
							} else if(item.get("item_kind").toString().equals("2")
									|| item.get("item_kind").toString().equals("3")) {
								base = "item/2/";
							} else if(item.get("item_kind").toString().equals("4")) {
								base = "item/4/";
							} else if(item.get("item_kind").toString().equals("5")) {
								base = "item/5/";
							} else if(item.get("item_kind").toString().equals("6")) {
								base = "item/6/";
							}
							InputStream inputStream = getResources().getAssets().open(base + item.get("item_image").toString());
							Bitmap imageBmp = BitmapFactory.decodeStream(inputStream);

							SoftReference<Bitmap> imageBmpSf = new SoftReference<Bitmap>(imageBmp);
							ImageView imageView = (ImageView)dialog.findViewById(R.id.imageView);
							imageView.setImageBitmap(imageBmpSf.get());

							// 閉じる
							inputStream.close();
						} catch(Exception e) {
						}

						final View okButton = dialog.findViewById(R.id.okButton);
						okButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// ダイアログを閉じる
								dialog.dismiss();
							}
						});

						// ダイアログ表示
						dialog.show();

						// 保存
						editor.putInt("satisfactionLevel", nextSatisfactionLevel);
						// Both branches store the new level, and the multiple-of-3 check compares
						// against this stored value at the next level change.
						editor.commit();

						// Insert Village History
						myojiSengokuUserData.insertVillageHistory("村人の満足度レベルが" + nextSatisfactionLevel + "に上がり、" + item.get("item_name") + "を手に入れました！", "20");
					} else {
						// ダイアログ表示
						AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(
								FestivalActivity.this, R.style.MyDialogTheme));
						dialog.setTitle("満足度");
						dialog.setMessage("村人の満足度レベルが" + nextSatisfactionLevel + "に上がりました！");
						dialog.setNegativeButton("OK", null);
						AlertDialog popup = dialog.show();
						popup.setCanceledOnTouchOutside(false);

						// 保存
						editor.putInt("satisfactionLevel", nextSatisfactionLevel);
						editor.commit();

						// Insert Village History
						myojiSengokuUserData.insertVillageHistory("村人の満足度レベルが" + nextSatisfactionLevel + "に上がりました！", "20");
					}

				}
			} else {
				// 村に戻る
				Intent intent = new Intent(FestivalActivity.this, VillageActivity.class);
				startActivity(intent);
				// finish ends the festival screen, so Back from the village does not return to it.
				finish();
			}
			// Runs after both branches; moving the scene from 1 to 2 sends the next press down the
			// return path.
			scene++;
		}
	};

	// Twitterボタンがクリックされた
	View.OnClickListener tweetListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Twitterに共有する
			try {
				SharedPreferences prefs = FestivalActivity.this.getSharedPreferences(
						FestivalActivity.this.getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
				// Builds the same text as the other two share listeners plus a trailing hashtag;
				// the surname is empty when it was never stored.
				String shere = "【戦国村を作ろう】"
						+ prefs.getString("myoji","")
						+ "村で祭が開かれました https://promo.example/landingpage/Sengoku1/ "
						+ "#戦国村";

				// The text is URL-encoded as UTF-8 so the Japanese characters and spaces survive
				// as a query parameter. An encoding or launch failure is only printed.
				Intent intent = new Intent("android.intent.action.VIEW",
						Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(shere, "utf-8")));
				// NEW_TASK together with MULTIPLE_TASK starts the target in a separate task
				// instead of stacking it on this activity's task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};
	// Facebookボタンがクリックされた
	View.OnClickListener facebookListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Facebookに共有する
			try {
				SharedPreferences prefs = FestivalActivity.this.getSharedPreferences(
						FestivalActivity.this.getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
				String shere = "【戦国村を作ろう】"
						+ prefs.getString("myoji","")
						+ "村で祭が開かれました https://promo.example/landingpage/Sengoku1/ "
						;

				// Only the description is built from the text; the link parameter is already
				// percent-encoded in the literal.
				Intent intent = new Intent("android.intent.action.VIEW",
						Uri.parse("https://www.facebook.com/dialog/feed"
								+ "?app_id=YOUR_FACEBOOK_APP_ID"
								+ "&display=popup"
								+ "&description=" + URLEncoder.encode(shere, "utf-8")
								+ "&link=https%3A%2F%2Fpromo.example%2Flandingpage%2FSengoku1%2F"
								+ "&redirect_uri=https://game-site.example"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};
	// LINEボタンがクリックされた
	View.OnClickListener lineListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// LINEがインストールされているかどうか確認
			try {
				PackageManager pm = FestivalActivity.this.getPackageManager();
				try {
					// getApplicationInfo throws NameNotFoundException when the package is absent,
					// which routes to the not-installed dialog instead of launching the message
					// intent.
					pm.getApplicationInfo("jp.naver.line.android", 0);

					// LINEに共有する
					SharedPreferences prefs = FestivalActivity.this.getSharedPreferences(
							FestivalActivity.this.getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
					String shere = "【戦国村を作ろう】"
							+ prefs.getString("myoji","")
							+ "村で祭が開かれました https://promo.example/landingpage/Sengoku1/ "
							;

					Intent intent = new Intent("android.intent.action.VIEW",
							Uri.parse("line://msg/text/" + URLEncoder.encode(shere, "utf-8")));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(intent);
				} catch(PackageManager.NameNotFoundException e){
					// LINEがインストールされていない

					final AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(
							FestivalActivity.this, R.style.MyDialogTheme));
					dialog.setTitle("");
					dialog.setMessage("LINEがインストールされていません");
					dialog.setPositiveButton("OK", null);
					AlertDialog alertDialog = dialog.show();
					alertDialog.setCanceledOnTouchOutside(false);
				}
			} catch(Exception e) {
				// Catches anything else, such as no installed activity being able to handle the
				// intent, and only logs it.
				e.printStackTrace();
			}
		}
	};
}
