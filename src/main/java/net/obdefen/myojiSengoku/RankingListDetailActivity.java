/*
 * Shows one ranking row passed in the intent as a serializable map. showVillageInfo fills the text
 * fields from it, loads a map page for that user in a WebView, and stores the surname that the
 * detail button later hands to another app. The kind extra picks which map page is loaded. Music
 * follows the same pattern as the other screens: play on resume, request a stop on pause, and stop
 * in onStop.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Map;

/*
 * ランキング詳細画面のクラス
 * ランキング一覧で選んだ行(rankingMap)をそのまま表示する
 */

public class RankingListDetailActivity extends TemplateActivity {
	MyojiSengokuData myojiSengokuData;					// データベースオープン用のオブジェクト
	Map rankingMap;										// ランキングの行
	int kind = 1;										// 種別
	String myoji = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ranking_list_detail);

		// インテントからランキングの行と種別を取得する
		Bundle extras = getIntent().getExtras();
		// Without a ranking row there is nothing to show, so the screen closes at once; the return
		// keeps the rest of onCreate from touching a null map.
		if (extras != null && extras.get("rankingMap") != null) {
			rankingMap = (Map) extras.getSerializable("rankingMap");
			// Defaults to 1 when the extra is absent, which selects the nationwide map.
			kind = extras.getInt("kind", 1);
		} else {
			this.finish();
			return;
		}

		// DBの読み込み(官位名の取得)
		myojiSengokuData = MyojiSengokuData.getInstance(this, this.getResources().getAssets());

		// 村情報の表示
		showVillageInfo();

		// 閉じるボタン
		Button button = (Button) findViewById(R.id.closeButton);
		button.setOnClickListener(closeListener);

		// 苗字有来ボタン
		button = (Button) findViewById(R.id.myojiYuraiButton);
		button.setOnClickListener(myojiYuraiListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// BGMの再生
		BgmManager.newIntance(this).playSound(R.raw.yurari_yurari);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BgmManager.newIntance(this).setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (BgmManager.newIntance(this).getMode() == BgmManager.BgmManagerState.STOP_REQUESTED) {
			BgmManager.newIntance(this).playSound(-1);
		}
	}

	// 閉じるリスナー (ランキング一覧は閉じていないので、そこへ戻る)
	View.OnClickListener closeListener = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	// 苗字有来リスナー
	View.OnClickListener myojiYuraiListener = new View.OnClickListener() {
		public void onClick(View v) {
			PackageManager pacMan = getPackageManager();

			try {
				// Throws NameNotFoundException when the package is not installed, which sends
				// control to the store prompt instead of starting an activity.
				pacMan.getApplicationInfo("net.obdefen.myojiAndroid", 0);

				// 苗字有来起動用のインテントを作成
				Intent intentAndroid = new Intent();
				intentAndroid.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				// myoji is filled by showVillageInfo; when it is empty, the other app's launch
				// intent is used instead of its search result screen.
				if (myoji == null || myoji.length() == 0) {
					// 苗字有来未指定の場合は苗字有来のトップ画面
					intentAndroid = pacMan.getLaunchIntentForPackage("net.obdefen.myojiAndroid");
				}
				else {
					// 苗字有来指定の場合
					intentAndroid.setClassName("net.obdefen.myojiAndroid",
							"net.obdefen.myojiAndroid.SearchResultActivity");
					intentAndroid.putExtra("myojiKanji", myoji);
					// Extras read by the other app's search result screen: the surname and a false
					// eval flag.
					intentAndroid.putExtra("eval", false);
				}
				startActivity(intentAndroid);

			} catch (PackageManager.NameNotFoundException e) {
				confirmMarketMyojiAndroid();
			}
		}
	};

	// 苗字有来（Android）のマーケットへの誘導を確認
	private void confirmMarketMyojiAndroid() {
		AlertDialog.Builder alertConfirm = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme));
		alertConfirm.setTitle(R.string.myoji_android_not_installed);
		alertConfirm.setMessage(R.string.myoji_android_confirm_goto_market);
		alertConfirm.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// マーケットを開く
				Uri marketUri = Uri.parse("market://details?id=net.obdefen.myojiAndroid");
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
				try {
					// If no app handles the store URI, the exception is logged and nothing else
					// happens.
					startActivity(marketIntent);
				} catch (ActivityNotFoundException ex) {
					ex.printStackTrace();
				}
			}
		});
		alertConfirm.setNegativeButton(R.string.no, null);
		alertConfirm.create().show();
	}

	// ランキングの行から村情報を表示
	private void showVillageInfo() {
		// Every key read in this method must be present, because a missing key makes toString
		// throw. The numeric fields must also parse, or the screen fails during onCreate.
		String userId = rankingMap.get("userId").toString();
		myoji = rankingMap.get("myojiKanji").toString();

		// 官位
		int officialRank = 0;
		// An absent or empty officialRank counts as 0, which shows なし instead of a looked-up rank
		// name.
		if (rankingMap.get("officialRank") != null && rankingMap.get("officialRank").toString().length() != 0) {
			officialRank = Integer.parseInt(rankingMap.get("officialRank").toString());
		}

		// 村名
		((TextView) findViewById(R.id.titleTextView)).setText(myoji + "村");

		// 村人数
		((TextView) findViewById(R.id.populationTextView))
				.setText("村人数" + NumberFormat.getNumberInstance().format(Integer.parseInt(rankingMap.get("population").toString())));

		String officialRankText;
		if (officialRank != 0) {
			officialRankText = myojiSengokuData.getByRank(officialRank);
		}
		else {
			officialRankText = "なし";
		}
		((TextView) findViewById(R.id.officialRankTextView)).setText("官位 " + officialRankText);

		// 所持石高
		((TextView) findViewById(R.id.pointsTextView))
				.setText(NumberFormat.getNumberInstance().format(Long.parseLong(rankingMap.get("points").toString())) + "稲");

		// 名字種類
		((TextView) findViewById(R.id.myojiKindsTextView))
				.setText("村人の名字" + NumberFormat.getNumberInstance().format(Integer.parseInt(rankingMap.get("myojiKinds").toString())) + "家");

		// アイテムカウンツ
		((TextView) findViewById(R.id.itemCountsTextView))
				.setText("レアアイテム" + NumberFormat.getNumberInstance().format(Integer.parseInt(rankingMap.get("itemCounts").toString())));

		// 所持村
		((TextView) findViewById(R.id.villagesTextView))
				.setText("制圧数" + NumberFormat.getNumberInstance().format(Integer.parseInt(rankingMap.get("villages").toString())));

		// 満足度 (レベル*100+パーセント)
		int satisfaction = Integer.parseInt(rankingMap.get("satisfaction").toString());
		((TextView) findViewById(R.id.satisfactionTextView))
				.setText("村人の満足度 : レベル" + Integer.toString(satisfaction/100) + " " + Integer.toString(satisfaction%100) + "%");

		// 村紹介
		((TextView) findViewById(R.id.introductionTextView)).setText(rankingMap.get("introduction").toString());

		// 地図（分単位のパラメータを付けてキャッシュを避ける）
		String url;
		// Kinds 6 and 16 load the page of villages around the user; any other kind loads the
		// nationwide map. The q parameter is the time in whole minutes (milliseconds divided by
		// 60000), so the URL changes once a minute.
		if (kind == 6 || kind == 16) {
			// 周辺陣屋
			url = "https://game-server.example/myojiSengokuWeb/userAroundVillageAndroid.htm?"
					+ "userId=" + userId
					+ "&q=" + Long.toString(System.currentTimeMillis()/(1000*60));
		}
		else {
			// 全国マップ
			url = "https://game-server.example/myojiSengokuWeb/userMapsAndroid.htm?"
					+ "userId=" + userId
					+ "&q=" + Long.toString(System.currentTimeMillis()/(1000*60));
		}
		WebView wv = (WebView) findViewById(R.id.webView);
		wv.getSettings().setBuiltInZoomControls(true);	// 拡大可能にする
		wv.getSettings().setSupportZoom(true);
		// Wide viewport plus overview mode lays the page out at its own width and scales it down
		// to fit the view.
		wv.getSettings().setUseWideViewPort(true);	// 自動で拡大されないようにする
		wv.getSettings().setLoadWithOverviewMode(true);	// 全体が収まるように表示する
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);	// スクロールバーを内側に表示
		// The page chosen depends on kind, which onCreate reads before calling this method.
		wv.loadUrl(url);

		// 苗字有来ボタンの表示
		((Button) findViewById(R.id.myojiYuraiButton)).setText(myoji + "家の詳細");
	}
}
