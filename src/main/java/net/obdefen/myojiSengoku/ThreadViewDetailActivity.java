/*
 * Shows one user's village details. onCreate reads the user ID, opens the two databases and calls
 * getVillageInfo, whose background task fetches the village as JSON while the progress dialog with
 * id 0, built in onCreateDialog, is on screen. onPostExecute dismisses that dialog. It then either
 * reports that there is no village and closes the screen, or fills the text views, loads a map
 * page into the WebView and stores the surname in myoji. The surname button then opens that
 * surname in a separate app, or offers its store page when that app is absent.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import net.obdefen.util.network.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * ランキング詳細画面のクラス
 */

public class ThreadViewDetailActivity extends TemplateActivity {
	/**
	 * Opened in onCreate and used after the fetch to turn an official-rank number into its text
	 * through getByRank.
	 */
	SQLiteDatabase myojiSengokuDataDb;					// データベースのオブジェクト
	MyojiSengokuData myojiSengokuData;					// データベースオープン用のオブジェクト
	SQLiteDatabase myojiSengokuUserDataDb;				// データベースのオブジェクト
	MyojiSengokuUserData myojiSengokuUserData;			// データベースオープン用のオブジェクト
	/**
	 * Sent as the userId parameter of the JSON request and of the map page URL; it is 0 when the
	 * screen is restored from a launching intent that has no such extra.
	 */
	int userId;											// ユーザーID
	/**
	 * Chooses the map page in onPostExecute: 6 loads the surrounding-villages page and any other
	 * value loads the nationwide map; it starts at 1 and nothing in this class assigns it.
	 */
	int kind = 1;										// 種別
	/**
	 * Surname of the village, empty until a successful fetch sets it from myojiKanji; while it is
	 * empty, the surname button opens the other app's top screen instead of a search result.
	 */
	String myoji = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ranking_list_detail);

	     // 初回起動時のみインテントからユーザーIDを取得する
	    if ((savedInstanceState == null || savedInstanceState.isEmpty())) {
	        Bundle extras = getIntent().getExtras();
	        if (extras != null) {
	        	if (extras.get("userId") != null ) {
	        		userId = extras.getInt("userId");
		        }
		        else {
		        	// finish() does not return, so the rest of onCreate still runs and the fetch
		        	// starts with userId left at 0.
		        	this.finish();
		        }
	        }
	    }
	    else {
	        // After a restore, the value is read again from the launching intent, with 0 as the
	        // default.
	        userId = getIntent().getIntExtra("userId", 0);
	    }

		// DBの読み書き
		myojiSengokuData = MyojiSengokuData.getInstance(this, this.getResources().getAssets());
		// Only read access is taken: this screen looks up rank names and writes nothing to either
		// database.
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, this.getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();
		
		// タイトル部分
		getVillageInfo();
		
		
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
		// This only marks the request; the music is stopped in onStop, and only if the mode still
		// reads STOP_REQUESTED at that point.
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
    
	/**
	 * Created by onCreateDialog when onPreExecute calls showDialog(0), and dismissed in
	 * onPostExecute, so the dialog must be built before the task finishes.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog ret = super.onCreateDialog(id);
		// Only id 0 is handled here; any other id gets whatever the base class returns.
		switch (id) {
		case 0:
			// プログレスダイアログ表示
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("通信中");
			progressDialog.setMessage("データ取得中・・・");
			progressDialog.setIndeterminate(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			ret = progressDialog;
			break;
		default:
			break;
		}
		return ret;
	}
	
	// 閉じるリスナー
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
				// This throws NameNotFoundException when that package is not installed, which
				// leads to the store prompt instead of starting anything.
				pacMan.getApplicationInfo("net.obdefen.myojiAndroid", 0);
				
				// 苗字有来起動用のインテントを作成
				Intent intentAndroid = new Intent();
				intentAndroid.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				// When no surname has arrived yet, for example while the fetch is running or after
				// it failed, the package's own launch intent replaces the one prepared above.
				if (myoji == null || myoji.length() == 0) {
					// 苗字有来未指定の場合は苗字有来のトップ画面
					intentAndroid = pacMan.getLaunchIntentForPackage("net.obdefen.myojiAndroid");
				}
				else {
					// 苗字有来指定の場合
					intentAndroid.setClassName("net.obdefen.myojiAndroid",
							"net.obdefen.myojiAndroid.SearchResultActivity");
					// The surname is passed as myojiKanji so that the other app opens its search
					// result for it, and eval is passed as false.
					intentAndroid.putExtra("myojiKanji", myoji);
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
				// If no app handles market: URIs, the failure is only logged and the dialog
				// closes.
				try {
					startActivity(marketIntent);
				} catch (ActivityNotFoundException ex) {
					ex.printStackTrace();
				}
			}
		});
		alertConfirm.setNegativeButton(R.string.no, null);
		alertConfirm.create().show();
	}

	// ユーザーの戦国村情報を取得
	private void getVillageInfo() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			// Filled by doInBackground and read in onPostExecute; it stays empty if the request
			// throws.
			String result = "";
			@Override
			protected void onPreExecute() {
				// ダイアログ表示
				showDialog(0);
			}
			@Override
			protected Void doInBackground(Void... params) {
				// Scheme and host come from string resources, and paramList carries the user ID to
				// doGetHttp.
				String urlString = ThreadViewDetailActivity.this.getText(R.string.http).toString()
						+ ThreadViewDetailActivity.this.getText(R.string.serverUrl).toString()
						+ "/myojiSengokuWeb/villageInfoJSON.htm?";

				try {
					// パラメータ
					List<NameValuePair>paramList = new ArrayList<NameValuePair>();
					paramList.add(new BasicNameValuePair("userId", Integer.toString(userId)));

					NetworkUtil nu = new NetworkUtil();
					nu.doGetHttp(urlString, paramList);
					result = nu.getData();
					
				} catch (Exception e) {
					// Any error is only logged, which leaves result empty, so onPostExecute shows
					// the no-village message.
					e.printStackTrace();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void unused) {
				// Dismissed first, so the spinner closes whichever branch runs.
				progressDialog.dismiss();
				List<String> listInfo = new ArrayList<String>();
				try {
					// An empty body or the literal fail means there is no village; tapping OK
					// closes this screen, and setCanceledOnTouchOutside(false) stops an outside
					// tap from dismissing the dialog while leaving the screen open.
					if (result == null || result.length() == 0 || result.equals("fail")) {
						new AlertDialog.Builder(new ContextThemeWrapper(ThreadViewDetailActivity.this, R.style.MyDialogTheme))
							.setTitle("")
							.setMessage("まだ村情報がありません")
							.setNegativeButton("OK", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									ThreadViewDetailActivity.this.finish();
								}
							})
							.show()
							.setCanceledOnTouchOutside(false);
					}
					else {
						JSONObject json = new JSONObject(result);
						myoji = json.get("myojiKanji").toString();
						
						// 官位
						int officialRank = 0;
						// A JSON null rank stays 0 and is shown as なし below; any other value must
						// parse as an integer.
						if (json.get("officialRank") != JSONObject.NULL) {
							officialRank = Integer.parseInt(json.get("officialRank").toString());
						}
						
						// 村名
						((TextView) ThreadViewDetailActivity.this.findViewById(R.id.titleTextView))
								.setText(json.get("myojiKanji").toString() + "村");
						
						// 村人数
						TextView villagerPopulation = (TextView) ThreadViewDetailActivity.this.findViewById(R.id.populationTextView);
						int population = 0;
						// A JSON null population is shown as 0; the later fields are parsed with
						// no null check.
						if (json.get("population") != JSONObject.NULL) {
							population = Integer.parseInt(json.get("population").toString());
						}
						// Digits are grouped by the device locale, so 12345 shows as 村人数12,345 in
						// a Japanese locale.
						villagerPopulation.setText("村人数" + NumberFormat.getNumberInstance().format(population));
						
						String officialRankText;
						if (officialRank != 0) {
							officialRankText = myojiSengokuData.getByRank(officialRank);
						}
						else {
							officialRankText = "なし";
						}
						((TextView) ThreadViewDetailActivity.this.findViewById(R.id.officialRankTextView))
								.setText("官位 " + officialRankText);

						// 所持石高
						((TextView) ThreadViewDetailActivity.this.findViewById(R.id.pointsTextView))
								.setText(NumberFormat.getNumberInstance().format(Integer.parseInt(json.get("points").toString())) + "稲");
						
						// 名字種類
						int kinds = Integer.parseInt(json.get("myojiKinds").toString());
						((TextView) ThreadViewDetailActivity.this.findViewById(R.id.myojiKindsTextView))
								.setText("村人の名字" + NumberFormat.getNumberInstance().format(kinds) + "家");
						
						// アイテムカウンツ
						int itemCounts = Integer.parseInt(json.get("itemCounts").toString());
						((TextView) ThreadViewDetailActivity.this.findViewById(R.id.itemCountsTextView))
								.setText("レアアイテム" + NumberFormat.getNumberInstance().format(itemCounts));
						
						// 所持村
						int villages = Integer.parseInt(json.get("villages").toString());
						((TextView) ThreadViewDetailActivity.this.findViewById(R.id.villagesTextView))
								.setText("制圧数" + NumberFormat.getNumberInstance().format(villages));
						
						// 満足度
						TextView tv = (TextView) ThreadViewDetailActivity.this.findViewById(R.id.satisfactionTextView);
						// The level is held in the hundreds and the percent in the last two
						// digits, so 357 shows as レベル3 57%.
						int satisfaction = Integer.parseInt(json.get("satisfaction").toString());
						tv.setText("村人の満足度 : レベル" + Integer.toString(satisfaction/100) + " " + Integer.toString(satisfaction%100) + "%");

						// 村紹介
						((TextView) ThreadViewDetailActivity.this.findViewById(R.id.introductionTextView))
								.setText(json.get("introduction").toString());
						
						// 地図（分単位のパラメータを付けてキャッシュを避ける）
						String url;
						// q is the number of whole minutes since the epoch, so 125000 ms gives 2
						// and the URL changes once a minute.
						if (kind == 6) {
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
						WebView wv = (WebView) ThreadViewDetailActivity.this.findViewById(R.id.webView);
						wv.getSettings().setBuiltInZoomControls(true);	// 拡大可能にする
						wv.getSettings().setSupportZoom(true);
						wv.getSettings().setUseWideViewPort(true);	// 自動で拡大されないようにする
						wv.getSettings().setLoadWithOverviewMode(true);	// 全体が収まるように表示する
						wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);	// スクロールバーを内側に表示

						
						wv.loadUrl(url);

						// 苗字有来ボタンの表示
						Button button = (Button) ThreadViewDetailActivity.this.findViewById(R.id.myojiYuraiButton);
						button.setText(json.get("myojiKanji").toString() + "家の詳細");

					}

				} catch (JSONException e) {
					// A malformed body or a missing key is only logged; the views filled before
					// the failure keep their new text and the rest stay as laid out.
					e.printStackTrace();
				}
			}
		};
		// This runs on the shared thread pool instead of the default serial executor, so it does
		// not wait behind other queued tasks.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

	}
}
