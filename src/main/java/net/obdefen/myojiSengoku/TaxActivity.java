/*
 * Runs a two-step tax screen driven by scene. The first tap on the next button counts controlled
 * villages across six getters and adds TAX_PER_VILLAGE per village to the stored rice points
 * through IneCrypt. It then records the gain in three histories, shows a result dialog and plays a
 * sound. The next tap returns to the village screen. scene survives recreation through
 * onSaveInstanceState, so the tax is not paid twice after a rotation. The sound player is created
 * in onCreate and released in onDestroy.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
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

import java.net.URLEncoder;

import net.obdefen.util.string.IneCrypt;

////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
//　制圧した国から年貢米(稲)を受け取る画面
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

public class TaxActivity extends TemplateGameMainActivity {
	/** 制圧した村1つあたりの年貢 */
	static final long TAX_PER_VILLAGE = 1000;

	/**
	 * Stays 1 until the tax is paid, then rises on every tap; only the value 1 pays out.
	 */
	int scene;

	//データベース
	MyojiSengokuData myojiSengokuData;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuDataDb;
	SQLiteDatabase myojiSengokuUserDataDb;

	/**
	 * Stays null if MediaPlayer.create fails, which the play and release checks allow for.
	 */
	MediaPlayer shortSound2;

	/** 受け取った稲 */
	long v_value = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tax);
		// Read back from saved state so a recreated screen keeps its step; a fresh start begins at
		// 1.
		scene = savedInstanceState != null ? savedInstanceState.getInt("scene", 1) : 1;
		Button nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(nextListener);

		myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

		shortSound2 = MediaPlayer.create(this, R.raw.jump09);

		//共有プリファレンスより苗字を取得.
		SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
		((TextView) findViewById(R.id.commentsTextView)).setText(prefs.getString("myoji", "") + "さま。制圧した国々から年貢米を持ってまいりました。");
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
		if (shortSound2 != null) {
			// Releases the native player, and setting the field to null keeps later checks from
			// touching a released player.
			shortSound2.release();
			shortSound2 = null;
		}
		super.onDestroy();
	}

	OnClickListener nextListener = new OnClickListener() {
		public void onClick(View v) {
			Button nextButton = (Button) findViewById(R.id.nextButton);
			//年貢を受け取る
			if (scene == 1) {
				//ine数を取得.
				long ine = IneCrypt.getInePoints(TaxActivity.this);
				//制圧した村の数 (村画面で使者を呼ぶ条件と同じ数え方)
				int controlled = myojiSengokuUserData.getUnderControllAroundVillage()
						+ myojiSengokuUserData.getUnderControllAroundVillage2()
						+ myojiSengokuUserData.getUnderControllAroundVillage3()
						+ myojiSengokuUserData.getUnderControllAroundVillage4()
						+ myojiSengokuUserData.getUnderControllAroundVillage5()
						+ myojiSengokuUserData.getUnderControllAroundVillage6();
				// The tax grows linearly with the count: with 3 controlled villages, 1000 × 3 =
				// 3000 rice.
				v_value = TAX_PER_VILLAGE * controlled;
				// The new total is current points plus tax, so holding 5000 and earning 3000
				// stores 8000. The same total goes into both history records below.
				long putIne = ine + v_value;
				// The stored points are written before any history record, so they are already
				// updated if a later step throws.
				IneCrypt.setInePoints(TaxActivity.this, putIne);
				//ポイントの履歴に記録
				pointRecordsInsert(putIne, v_value, "20");
				//集計用のデータベースに記録
				myojiSengokuUserData.insertIneUseHistory("7", "制圧国からの年貢", "", "ine2.png", v_value, putIne);
				// Adds a village history entry with this screen's fixed kind code.
				myojiSengokuUserData.insertVillageHistory("制圧した国から年貢米を手に入れました！", "15");
				//コメント表示
				((TextView) findViewById(R.id.commentsTextView)).setText("制圧した" + controlled + "の村から" + v_value + "稲 手に入れました！");
				nextButton.setText("OK");
				//テーブルを表示させる
				((TableLayout) findViewById(R.id.tableLayout)).setVisibility(View.VISIBLE);
				//共有ボタンの処理を設定
				((Button) findViewById(R.id.twitterButton)).setOnClickListener(tweetListener);
				((Button) findViewById(R.id.facebookButton)).setOnClickListener(facebookListener);
				((Button) findViewById(R.id.lineButton)).setOnClickListener(lineListener);

				//ダイアログ表示
				final Dialog dialog = new Dialog(new ContextThemeWrapper(TaxActivity.this, R.style.MyDialogTheme));
				// Reuses the shared result dialog layout, filled with an empty title, the amount
				// gained, the rice image and an OK button that dismisses it.
				dialog.setContentView(R.layout.result_dialog);
				dialog.setTitle(null);
				((TextView) dialog.findViewById(R.id.titleTextView)).setText("");
				((TextView) dialog.findViewById(R.id.messageTextView)).setText("制圧した国から" + v_value + "稲 手に入れました！");
				((ImageView) dialog.findViewById(R.id.imageView)).setImageResource(R.drawable.ine2);
				//閉じるボタンが押されたときのリスナ
				((Button) dialog.findViewById(R.id.okButton)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();

				//音の再生 (設定で音が有効な場合だけ)
				SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
				// Plays only when the music preference is "1", which is also the default when the
				// preference is unset.
				if (shortSound2 != null && prefs.getString("music", "1").equals("1")) {
					shortSound2.start();
				}
			} else {
				//村の画面へ戻る
				Intent intent = new Intent(TaxActivity.this, VillageActivity.class);
				startActivity(intent);
				// finish removes this screen, so going back from the village does not return here.
				finish();
			}
			// scene moves past 1 after the payout, so any further tap takes the village branch.
			scene++;
		}
	};

	// 共有する文
	String shareText() {
		// Fixed text without the village name, unlike the greeting built in onCreate.
		return "【戦国村を作ろう】制圧した国から年貢米を手に入れました！ https://www.game-studio.example/landingpage/Sengoku1/ ";
	}

	//ツイッターに投稿するボタンが押されたときの処理
	OnClickListener tweetListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				// The text plus hashtag is URL-encoded as UTF-8 before it goes into the tweet
				// intent's query.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://twitter.com/intent/tweet?text=" + URLEncoder.encode(shareText() + "#戦国村", "utf-8")));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	//Facebook投稿
	OnClickListener facebookListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				// The message is encoded into the description parameter, while the link parameter
				// is already encoded in the literal.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
						"https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&display=popup&description="
						+ URLEncoder.encode(shareText(), "utf-8")
						+ "&link=https%3A%2F%2Fwww.game-studio.example%2Flandingpage%2FSengoku1%2F&redirect_uri=https://www.app-home.example"));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	//LINE投稿
	OnClickListener lineListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				try {
					//LINEがインストールされているか確認
					getPackageManager().getApplicationInfo("jp.naver.line.android", 0);
					// Reached only when the LINE package lookup succeeded; otherwise the catch
					// below shows a notice.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/" + URLEncoder.encode(shareText(), "utf-8")));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(intent);
				} catch (PackageManager.NameNotFoundException e) {
					//LINEがインストールされていなかった場合
					new AlertDialog.Builder(new ContextThemeWrapper(TaxActivity.this, R.style.MyDialogTheme))
							.setTitle("")
							.setMessage("LINEがインストールされていません")
							.setPositiveButton("OK", null)
							.show()
							.setCanceledOnTouchOutside(false);
				}
			} catch (Exception e) {
				// The outer catch logs failures other than the missing app, such as no activity
				// handling the intent.
				e.printStackTrace();
			}
		}
	};
}
