/*
 * Runs a one-time noh gathering event screen in the village game. On first creation it sums
 * villager satisfaction from buildings and items as a baseline, then records a used item whose
 * effect scales with building counts. The next button steps a scene counter: the first press plays
 * a sound, shows the result and share buttons, logs history and compares satisfaction levels,
 * possibly granting a random reward item; the second press returns to the village screen. The
 * share listeners build URL-encoded messages from the stored surname preference.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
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

public class NoActivity extends TemplateGameMainActivity {

	/**
	 * Scene starts at 1 on the first creation and is kept across recreation. A recreated activity
	 * shows the opening text again, and onCreate records the item only the first time.
	 */
	int scene;          // 表示場面インデックス(1:能会 それ以降:村へ戻る)

	/**
	 * The game-data helper supplies reward items by id, while the user-data helper holds
	 * satisfaction, building counts, items and village history, all read and written through its
	 * methods.
	 */
	MyojiSengokuData myojiSengokuData;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuDataDb;
	SQLiteDatabase myojiSengokuUserDataDb;
	MediaPlayer shortSoundWin;

	int rank;
	String myoji;
	/**
	 * Baseline satisfaction, added to once per creation; a recreated activity recomputes it from
	 * current data, which by then already includes the recorded item.
	 */
	int satisfaction = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.no);

		// Restores the scene counter after recreation so a press continues at the same step; it
		// defaults to 1 when nothing was saved.
		scene = savedInstanceState != null ? savedInstanceState.getInt("scene", 1) : 1;

		// イベントリスナー登録
		Button nextButton = (Button)this.findViewById(R.id.nextButton);
		nextButton.setOnClickListener(nextListener);

		// DB接続用クラスをインスタンス化
		myojiSengokuData = MyojiSengokuData.getInstance(this, this.getResources().getAssets());

		// DBをオープン
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();

		// ユーザーDB接続用クラスをインスタンス化
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, this.getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

		// shortSoundのロード
		shortSoundWin = MediaPlayer.create(this, R.raw.kendo_girls05);

		// 設定読み込み
		getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

		TextView comments = (TextView)findViewById(R.id.commentsTextView);
		comments.setText("人間五十年、下天のうちをくらぶれば、夢幻の如くなり・・・\n一度生をうけ、滅せぬもののあるべきか・・・");

		// 現在の満足度計算
		satisfaction += myojiSengokuUserData.getSatisfactionBuildings();
		satisfaction += myojiSengokuUserData.getSatisfactionBuildings2();
		satisfaction += myojiSengokuUserData.getSatisfactionItem();

		// 今回使うアイテムを登録
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("item_id", 259);
		data.put("item_name", "能会");
		data.put("item_kind", "5");
		data.put("item_text", "能会");
		data.put("item_image","154.png");
		data.put("item_effect","26");
		data.put("item_effect_time", 0);
		// Effect percent is 50 per counted building over four counts; for example counts 1, 0, 2
		// and 0 give 50 * 3 = 150.
		data.put("item_effect_percent",
        		50 * (
        		myojiSengokuUserData.getBuildingCount(154)
        		+ myojiSengokuUserData.getBuildingCount(149)
        		+ myojiSengokuUserData.getBuildingCount2(154)
        		+ myojiSengokuUserData.getBuildingCount2(149)
        		));
		// The item is recorded on the first creation, before the button is pressed. Satisfaction is
		// read just above so the level comparison later measures this item's effect.
		if (savedInstanceState == null) {
			myojiSengokuUserData.insertUsedItem(data);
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
		outState.putInt("scene", scene);
	}

	@Override
	public void onDestroy() {
		// Frees the player's native resources; nulling the field makes the click handler's null
		// check skip playback afterwards.
		if (shortSoundWin != null) {
			shortSoundWin.release();
			shortSoundWin = null;
		}
		super.onDestroy();
	}

	// 次へボタンイベントリスナー
	View.OnClickListener nextListener = new View.OnClickListener() {
		public void onClick(View v) {

			Button nextButton = (Button)findViewById(R.id.nextButton);

			// 次の場面に応じた処理を行う
			if (scene == 1) {

				// 音を再生する(ただし効果音がオフの場合は音を出さない)
				if (shortSoundWin != null && settings.getString("music", "1").equals("1")){
					// The music preference defaults to "1", so the sound plays unless another
					// value has been stored.
					shortSoundWin.start();
				}

				TextView comments = (TextView)findViewById(R.id.commentsTextView);
				comments.setText("能会により、村人の満足度が上がりました");
				nextButton.setText("OK");

				// tableLayoutのvisibilityを変更
				TableLayout tableLayout = (TableLayout)findViewById(R.id.tableLayout);
				tableLayout.setVisibility(View.VISIBLE);

				// SNSボタンのイベント登録
				Button twitterButton = (Button)findViewById(R.id.twitterButton);
				// Share buttons get listeners only here, when their table is first made visible.
				twitterButton.setOnClickListener(tweetListener);
				Button facebookButton = (Button)findViewById(R.id.facebookButton);
				facebookButton.setOnClickListener(facebookListener);
				Button lineButton = (Button)findViewById(R.id.lineButton);
				lineButton.setOnClickListener(lineListener);

				// 履歴に「村で能会が開かれました」を追加
				myojiSengokuUserData.insertVillageHistory("村で能会が開かれました", "27");

				// 満足度レベルが上がった場合、条件を満たせば報酬アイテムをランダムに与える
				int satisfactionAfter = myojiSengokuUserData.getSatisfactionBuildings()
						+ myojiSengokuUserData.getSatisfactionBuildings2()
						+ myojiSengokuUserData.getSatisfactionItem();
				// A level is whole hundreds of satisfaction: 250 is level 2 and 310 is level 3,
				// and gains within the same hundred leave the level unchanged.
				int valorBefore = satisfaction / 100;
				int valorAfter = satisfactionAfter / 100;
				if (valorBefore != valorAfter) {
					SharedPreferences preferences = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					// A reward needs the new level to be a multiple of 3 above the stored level,
					// or at least three above the old level. Example: 250 to 310 gives level 3
					// with nothing stored, so a reward; 150 to 420 goes from 1 to 4, and 1 <= 4 -
					// 3, so a reward as well.
					if (
						(valorAfter % 3 == 0 && valorAfter > preferences.getInt("satisfactionLevel", 0))
						|| (satisfaction / 100) <= (valorAfter - 3)
					) {
						// 報酬に使うアイテムをランダムに選択
						int itemId = 29;
						// Math.random is in [0, 1), so kind is 0 to 7 and the reward id falls
						// between 29 and 36.
						int kind = (int)(Math.random() * 8);
						itemId += kind;

						// 報酬に使うアイテムの情報を取得
						Map<String, Object> data = myojiSengokuData.getItem(itemId);

						// 報酬をアイテム欄に追加
						myojiSengokuUserData.insertItem(data);

						// ダイアログに表示
						final Dialog dialog = new Dialog(new ContextThemeWrapper(NoActivity.this, R.style.MyDialogTheme));
						dialog.setContentView(R.layout.result_dialog);
						dialog.setTitle("満足度");
						TextView titleTextView = (TextView)dialog.findViewById(R.id.titleTextView);
						titleTextView.setText("");
						TextView messageTextView = (TextView)dialog.findViewById(R.id.messageTextView);
						messageTextView.setText("村人の満足度レベルが" + valorAfter + "に上がり、" + data.get("item_name") + "を手に入れました！");

						// ダイアログに画像を表示
						try {
							// Any failure in this block, such as a missing asset or a null kind,
							// is swallowed by the catch below and the dialog shows without a
							// picture.
							InputStream is;
							Bitmap bitmap;
							SoftReference<Bitmap> softBitmap;
							ImageView imageView;
							String uri;

							// Kinds 1, 4, 5 and 6 each have their own folder, 2 and 3 share
							// item/2/, and any other kind looks up the bare image name at the
							// asset root.
							if (data.get("item_kind").toString().equals("1")) {
				    			uri = "item/1/";
				    		} else if (data.get("item_kind").toString().equals("2") || data.get("item_kind").toString().equals("3")) {
				    			uri = "item/2/";
				    		} else if (data.get("item_kind").toString().equals("4")) {
				    			uri = "item/4/";
				    		} else if (data.get("item_kind").toString().equals("5")) {
				    			uri = "item/5/";
				    		} else if (data.get("item_kind").toString().equals("6")) {
				    			uri = "item/6/";
				    		} else {
				    			uri = "";
				    		}
				    		uri += data.get("item_image").toString();
				    		Resources mResources = getResources();
				    		AssetManager mAssetManager = mResources.getAssets();
				    		is = mAssetManager.open(uri);
				    		bitmap = BitmapFactory.decodeStream(is);
				    		softBitmap = new SoftReference<Bitmap>(bitmap);
				    		imageView = (ImageView)dialog.findViewById(R.id.imageView);
				    		imageView.setImageBitmap(softBitmap.get());
				    		is.close();
						} catch (Exception e) {
							// 画像が読めない場合は画像なしで表示する
						}

						Button okButton = (Button)dialog.findViewById(R.id.okButton);
						okButton.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						dialog.show();

						// 満足度レベルを設定に保存
						editor.putInt("satisfactionLevel", valorAfter);
						// commit writes the level synchronously, so a later change landing on the
						// same multiple of 3 no longer passes the stored-level test.
						editor.commit();

						// 履歴に追加
						myojiSengokuUserData.insertVillageHistory("村人の満足度レベルが" + valorAfter + "に上がり、" + data.get("item_name") + "を手に入れました！", "20");

					// 報酬がない場合は村人の満足度レベルが上がったことだけお知らせ
					} else {
						// ダイアログに表示
						AlertDialog.Builder ad = new AlertDialog.Builder(new ContextThemeWrapper(NoActivity.this, R.style.MyDialogTheme));
						ad.setTitle("満足度");
						ad.setMessage("村人の満足度レベルが" + valorAfter + "に上がりました！");
						ad.setNegativeButton("OK", null);
						// Touching outside does not close the alert; only OK does, and its null
						// listener leaves the default dismissal.
						ad.show().setCanceledOnTouchOutside(false);

						// 満足度レベルを設定に保存
						editor.putInt("satisfactionLevel", valorAfter);
						editor.commit();

						// 履歴に追加
						myojiSengokuUserData.insertVillageHistory("村人の満足度レベルが" + valorAfter + "に上がりました！", "20");
					}
				}

			} else {
				// その他
				Intent intent = new Intent(NoActivity.this, VillageActivity.class);
				// Any later press opens the village screen and finishes this one, so going back
				// does not return to the event.
				startActivity(intent);
				finish();
			}

			// Runs after either branch; going from 1 to 2 sends the next press to the village
			// branch.
			scene++;

		}
	};

	// ツイートボタン用クリックリスナー
	View.OnClickListener tweetListener = new View.OnClickListener() {
    	public void onClick(View v) {
    		try {
    			// When no surname is stored the default is empty and the message simply omits it.
    			SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
    			String myoji = settings.getString("myoji", "");

				// The whole message, including the landing link and hashtag, is encoded as one
				// text parameter, with spaces becoming plus signs.
				String strUrl = "https://twitter.com/intent/tweet?text=" + URLEncoder.encode("【戦国村を作ろう】" + myoji + "村で能会が開かれました https://www.game-studio.example/landingpage/Sengoku1/ #戦国村", "utf-8");
				Uri uri = Uri.parse(strUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// NEW_TASK together with MULTIPLE_TASK starts the viewer in a separate task
				// instead of on top of this activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			} catch (Exception e) {
				// Encoding or launch failures, such as no app able to open the link, are only
				// logged and the screen stays as it is.
				e.printStackTrace();
			}
    	}
    };

    // facebookボタン用クリックリスナー
	View.OnClickListener facebookListener = new View.OnClickListener() {
    	public void onClick(View v) {
    		try {
    			SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
    			String myoji = settings.getString("myoji", "");

    			// Only the description is encoded at run time; the link parameter is already
    			// percent-encoded in the literal and redirect_uri is appended unencoded.
    			String strUrl = "https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description="
    					+ URLEncoder.encode("【戦国村を作ろう】" + myoji + "村で能会が開かれました https://www.game-studio.example/landingpage/Sengoku1/ ", "utf-8")
    					+ "&link=https%3A%2F%2Fwww.game-studio.example%2Flandingpage%2FSengoku1%2F"
    					+ "&redirect_uri=https://www.game-studio.example";
				Uri uri = Uri.parse(strUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    };

	// lineボタン用クリックリスナー
	View.OnClickListener lineListener = new View.OnClickListener() {
    	public void onClick(View v) {
    		try {
    			PackageManager pm = getPackageManager();
    			// getApplicationInfo throws NameNotFoundException when the LINE package is absent,
    			// jumping to the not-installed alert before any message is built.
    			try {
    				// LINEがインストールされているか確認
    				pm.getApplicationInfo("jp.naver.line.android", 0);

    				SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
        			String myoji = settings.getString("myoji", "");

	    			// The encoded message becomes the path after the line scheme's text prefix, so
	    			// the app opens with the text filled in.
	    			Uri uri = Uri.parse("line://msg/text/" + URLEncoder.encode("【戦国村を作ろう】" + myoji + "村で能会が開かれました https://www.game-studio.example/landingpage/Sengoku1/ ", "utf-8"));
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(i);
    			} catch (PackageManager.NameNotFoundException e) {
		        	AlertDialog.Builder ad = new AlertDialog.Builder(new ContextThemeWrapper(NoActivity.this, R.style.MyDialogTheme));
					ad.setTitle("");
					ad.setMessage("LINEがインストールされていません");
					ad.setPositiveButton("OK", null);
					ad.show().setCanceledOnTouchOutside(false);

    			}
			} catch (Exception e) {
				// The outer catch only logs other failures, such as the viewer activity failing to
				// start.
				e.printStackTrace();
			}
    	}
    };

}
