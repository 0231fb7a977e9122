/*
 * Shows a paged ranking of player villages fetched from the game server. Tab buttons choose the
 * ranking kind, a toggle switches to the sanctuary variant, and next/previous buttons move between
 * pages. Every tab, toggle or page change updates the shared fields kind and page and then calls
 * getData. getData fetches the JSON list in the background, rebuilds the ListView adapter and
 * calls getOwnRanking to append the user's own rank to the title. For non-premium users three
 * native ads are requested in onCreate; each loaded ad is rendered into its own view, which the
 * adapter places at list positions 5, 31 and 52, shifting the data rows below them.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.sharakova.android.urlimageview.UrlImageView;

import net.obdefen.util.network.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 画面Activity
 */
public class RankingListActivity extends TemplateGameMainActivity {

	/**
	 * Master game data; getByRank turns an official rank number into the text shown under the 官位
	 * tab.
	 */
	MyojiSengokuData myojiSengokuData;
	MyojiSengokuUserData myojiSengokuUserData;
	/**
	 * Readable handles opened in onCreate from the two singleton helpers.
	 */
	SQLiteDatabase myojiSengokuDataDb;
	SQLiteDatabase myojiSengokuUserDataDb;
	private ProgressDialog progressDialog;
	/**
	 * Rows of the current page, one Map of string fields per village as parsed in getData. It is
	 * replaced on every successful load and read by the adapter and the click handler through the
	 * ad-aware index mapping.
	 */
	List itemList;
	/**
	 * Sent to both server endpoints and passed on to the detail screen. The adapter treats n and
	 * n+10 alike when choosing the description text, so 13 shows the rank name just as 3 does.
	 */
	int kind = 1;               // 1:村人数 2:村人の家 3:官位 4:レアアイテム 5:稲 6:制圧数 7:満足度 (聖域は+10)
	/**
	 * Starts at 1 and is capped at 7 by the next button. The displayed rank starts at (page - 1) *
	 * 100 + 1, so page 3 begins at 301位.
	 */
	int page = 1;               // ページ番号
	/**
	 * Kept in step with kind: while it is true the tab listeners add 10, and the toggle adds or
	 * removes 10 as it flips.
	 */
	boolean sanctuary = false;  // 聖域ランキングを表示するか

	/**
	 * Each loaded ad is paired with the view it was rendered into. The NativeAd is kept so it can
	 * be destroyed when it is replaced or when the activity ends. The view is what the adapter
	 * returns at its fixed slot: view1 at 5, view2 at 31, view3 at 52. All six stay null for
	 * premium users or until a load succeeds.
	 */
	NativeAd nativeAd1;
	View view1;
	NativeAd nativeAd2;
	View view2;
	NativeAd nativeAd3;
	View view3;

	/**
	 * onCreateです。
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ranking_list);

		// AsyncTaskクラスを事前に読み込む
		try {
			// Loads and initializes the AsyncTask class on the main thread before any task is
			// built; a ClassNotFoundException is swallowed.
			Class.forName("android.os.AsyncTask");
		} catch(ClassNotFoundException e1) {
		}

		// データベースオープン
		myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
		// Opened once here and kept for the activity's lifetime; the adapter reads
		// myojiSengokuData whenever it renders an 官位 row.
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

		// イベント登録
		((Button)findViewById(R.id.tabPopulationButton)).setOnClickListener(tabPopulationListener);
		((Button)findViewById(R.id.tabMyojiKindsButton)).setOnClickListener(tabMyojiKindsListener);
		((Button)findViewById(R.id.tabOfficialRankButton)).setOnClickListener(tabOfficialRankListener);
		((Button)findViewById(R.id.tabItemCountsButton)).setOnClickListener(tabItemCountsListener);
		((Button)findViewById(R.id.tabPointsButton)).setOnClickListener(tabPointsListener);
		((Button)findViewById(R.id.tabAroundVillagesButton)).setOnClickListener(tabAroundVillagesListener);
		((Button)findViewById(R.id.tabSatisfactionButton)).setOnClickListener(tabSatisfactionListener);
		((Button)findViewById(R.id.sanctuaryAroundVillagesButton)).setOnClickListener(sanctuaryAroundVillagesListener);
		((Button)findViewById(R.id.nextButton)).setOnClickListener(nextListener);
		((Button)findViewById(R.id.previousButton)).setOnClickListener(previousListener);

		// ナビゲーション
		ImageButton menuMainImageButton = (ImageButton)findViewById(R.id.menuMainImageButton);
		menuMainImageButton.setOnClickListener(menuMainListener);
		ImageButton menuVillageImageButton = (ImageButton)findViewById(R.id.menuVillageImageButton);
		menuVillageImageButton.setOnClickListener(menuVillageListener);
		ImageButton menuRankingImageButton = (ImageButton)findViewById(R.id.menuRankingImageButton);
		menuRankingImageButton.setOnClickListener(menuRankingListener);
		ImageButton menuChargeImageButton = (ImageButton)findViewById(R.id.menuChargeImageButton);
		menuChargeImageButton.setOnClickListener(menuChargeListener);
		ImageButton menuHowToUseImageButton = (ImageButton)findViewById(R.id.menuHowToUseImageButton);
		menuHowToUseImageButton.setOnClickListener(menuHowToUseListener);
		ImageButton menuBbsImageButton = (ImageButton)findViewById(R.id.menuBbsImageButton);
		menuBbsImageButton.setOnClickListener(menuBbsListener);

		// 御守りボタン
		findViewById(R.id.omamoriButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index picked in the dialog chooses the screen: 0, 1 and 2 open the three
				// charm activities in that order, and any other index does nothing.
				final CharSequence[] items = {"武将御守", "名字御守", "家紋御守"};
				AlertDialog.Builder builder = new AlertDialog.Builder(
						new ContextThemeWrapper(RankingListActivity.this, R.style.MyDialogTheme));
				builder.setTitle("御守")
						.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								if (item == 0) {
									Intent intent = new Intent(RankingListActivity.this, SengokuOmamoriActivity.class);
									startActivity(intent);
								}
								else if (item == 1) {
									Intent intent = new Intent(RankingListActivity.this, MyojiOmamoriActivity.class);
									startActivity(intent);
								}
								else if (item == 2) {
									Intent intent = new Intent(RankingListActivity.this, KamonOmamoriActivity.class);
									startActivity(intent);
								}
							}
						})
						.setCancelable(true);
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});

		// Starts loading page 1 of kind 1 before the ad requests are made. Until an ad arrives,
		// its slot holds an empty placeholder View.
		getData();  // データ取得

		// ネイティブ広告
		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		MyojiSengokuApplication myojiSengokuApplication = (MyojiSengokuApplication)this.getApplication();
		// Ads are requested only when the application's isPremium flag equals "0". Otherwise view1
		// to view3 stay null, and the adapter still reserves positions 5, 31 and 52 but fills them
		// with empty Views.
		if (myojiSengokuApplication.isPremium.equals("0")) {
			// The three loaders follow the same pattern and each writes only its own ad/view pair,
			// so they may finish in any order.
			AdLoader adLoader1 = new AdLoader.Builder(this, "YOUR_AD_UNIT_ID_1")
					.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
						@Override
						public void onNativeAdLoaded(NativeAd nativeAd) {
							try {
								// An earlier ad in this slot is destroyed before the reference is
								// overwritten; once the reference is gone it could no longer be
								// released.
								if (nativeAd1 != null) {
									nativeAd1.destroy();
								}
								nativeAd1 = nativeAd;
								LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								// Inflated without a parent because the whole view is later handed
								// to the ListView as one row.
								NativeAdView adView = (NativeAdView)layoutInflater.inflate(R.layout.native_ad_list, null);
								displayNativeAd(nativeAd, adView);
								view1 = adView;
								// When the checked view exists, the visible rows are redrawn so
								// this ad's slot switches from the placeholder to the new ad view.
								if (findViewById(R.id.list) != null) {
									((ListView)findViewById(R.id.listView)).invalidateViews();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					})
					.withAdListener(new AdListener() {
						// Load failures are ignored, so the slot keeps its previous view or the
						// empty placeholder.
						@Override
						public void onAdFailedToLoad(LoadAdError e) {
						}
					})
					.withNativeAdOptions(new NativeAdOptions.Builder()
							.build())
					.build();
			adLoader1.loadAd(new AdRequest.Builder().build());

			// Same flow as the first loader, but it fills nativeAd2 and view2, which appear at
			// list position 31.
			AdLoader adLoader2 = new AdLoader.Builder(this, "YOUR_AD_UNIT_ID_2")
					.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
						@Override
						public void onNativeAdLoaded(NativeAd nativeAd) {
							try {
								if (nativeAd2 != null) {
									nativeAd2.destroy();
								}
								nativeAd2 = nativeAd;
								LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								NativeAdView adView = (NativeAdView)layoutInflater.inflate(R.layout.native_ad_list, null);
								displayNativeAd(nativeAd, adView);
								view2 = adView;
								if (findViewById(R.id.list) != null) {
									((ListView)findViewById(R.id.listView)).invalidateViews();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					})
					.withAdListener(new AdListener() {
						@Override
						public void onAdFailedToLoad(LoadAdError e) {
						}
					})
					.withNativeAdOptions(new NativeAdOptions.Builder()
							.build())
					.build();
			adLoader2.loadAd(new AdRequest.Builder().build());

			// Same flow again for nativeAd3 and view3, which appear at list position 52.
			AdLoader adLoader3 = new AdLoader.Builder(this, "YOUR_AD_UNIT_ID_3")
					.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
						@Override
						public void onNativeAdLoaded(NativeAd nativeAd) {
							try {
								if (nativeAd3 != null) {
									nativeAd3.destroy();
								}
								nativeAd3 = nativeAd;
								LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								NativeAdView adView = (NativeAdView)layoutInflater.inflate(R.layout.native_ad_list, null);
								displayNativeAd(nativeAd, adView);
								view3 = adView;
								if (findViewById(R.id.list) != null) {
									((ListView)findViewById(R.id.listView)).invalidateViews();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					})
					.withAdListener(new AdListener() {
						@Override
						public void onAdFailedToLoad(LoadAdError e) {
						}
					})
					.withNativeAdOptions(new NativeAdOptions.Builder()
							.build())
					.build();
			adLoader3.loadAd(new AdRequest.Builder().build());
		}
	}

	/**
	 * onStartです。
	 */
	@Override
	public void onStart(){
		super.onStart();
	}

	/**
	 * onStopです。
	 */
	@Override
	public void onStop(){
		super.onStop();
	}


	/**
	 * onDestroyです。
	 */
	@Override
	public void onDestroy() {
		// Runs the framework teardown first, then releases the three retained ads; a slot whose ad
		// never loaded is null and skipped.
		super.onDestroy();

		// ネイティブ広告
		if (nativeAd1 != null) {
			nativeAd1.destroy();
		}
		if (nativeAd2 != null) {
			nativeAd2.destroy();
		}
		if (nativeAd3 != null) {
			nativeAd3.destroy();
		}
	}

	/**
	 * onCreateDialogです。
	 * @param id
	 * @return
	 */
	@Override
	protected Dialog onCreateDialog(int id){
		// Only id 0 is built here; other ids return the framework's result. Activity.showDialog
		// creates a dialog once per id and reuses it afterwards. So progressDialog is assigned on
		// the first load, and the same instance is shown and dismissed on every later load.
		Dialog dialog = super.onCreateDialog(id);
		switch(id){

			// 処理中ダイアログ
		case 0:
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle("通信中");
			progressDialog.setMessage("データ取得中・・・");
			progressDialog.setIndeterminate(false);
			// プログレスダイアログのスタイルを「クルクル」に設定
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog = progressDialog;
			break;
		}
		return dialog;
	}

	// タブクリックリスナー(村人数)
	View.OnClickListener tabPopulationListener = new View.OnClickListener(){
		// Each tab listener runs the same steps. It sets the title, picks the base kind (adding 10
		// while the sanctuary view is on), returns to page 1 with only the next button enabled,
		// and reloads. The title must be set before getData, because getOwnRanking later appends
		// the user's rank to whatever title is showing.
		public void onClick(View v){

			// 種類切替
			TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
			titleTextView.setText("ランキング(村人数)");
			// With the sanctuary view on, this tab ends up requesting kind 11.
			kind = 1;
			if (sanctuary) {
				kind += 10;
			}
			page = 1;

			// 前後ボタン初期化
			Button nextButton = (Button)findViewById(R.id.nextButton);
			Button previousButton = (Button)findViewById(R.id.previousButton);
			previousButton.setEnabled(false);
			nextButton.setEnabled(true);

			getData();  // データ取得
		}
	};

	// タブクリックリスナー(村人の家)
	View.OnClickListener tabMyojiKindsListener = new View.OnClickListener(){
		public void onClick(View v){

			// 種類切替
			TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
			titleTextView.setText("ランキング(村人の家)");
			// Base kind 2, or 12 in the sanctuary view.
			kind = 2;
			if (sanctuary) {
				kind += 10;
			}
			page = 1;

			// 前後ボタン初期化
			Button nextButton = (Button)findViewById(R.id.nextButton);
			Button previousButton = (Button)findViewById(R.id.previousButton);
			previousButton.setEnabled(false);
			nextButton.setEnabled(true);

			getData();  // データ取得
		}
	};

	// タブクリックリスナー(官位)
	View.OnClickListener tabOfficialRankListener = new View.OnClickListener(){
		public void onClick(View v){

			// 種類切替
			TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
			// This title already ends in 官位), a case getOwnRanking handles separately so the own
			// rank is still appended.
			titleTextView.setText("ランキング(官位)");
			kind = 3;
			if (sanctuary) {
				kind += 10;
			}
			page = 1;

			// 前後ボタン初期化
			Button nextButton = (Button)findViewById(R.id.nextButton);
			Button previousButton = (Button)findViewById(R.id.previousButton);
			previousButton.setEnabled(false);
			nextButton.setEnabled(true);

			getData();  // データ取得
		}
	};

	// タブクリックリスナー(レアアイテム所持数)
	View.OnClickListener tabItemCountsListener = new View.OnClickListener(){
		public void onClick(View v){

			// 種類切替
			TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
			titleTextView.setText("ランキング(レアアイテム)");
			// Base kind 4, or 14 in the sanctuary view.
			kind = 4;
			if (sanctuary) {
				kind += 10;
			}
			page = 1;

			// 前後ボタン初期化
			Button nextButton = (Button)findViewById(R.id.nextButton);
			Button previousButton = (Button)findViewById(R.id.previousButton);
			previousButton.setEnabled(false);
			nextButton.setEnabled(true);

			getData();  // データ取得
		}
	};

	// タブクリックリスナー(稲)
	View.OnClickListener tabPointsListener = new View.OnClickListener(){
		public void onClick(View v){

			// 種類切替
			TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
			titleTextView.setText("ランキング(稲)");
			kind = 5;
			if (sanctuary) {
				kind += 10;
			}
			page = 1;

			// 前後ボタン初期化
			Button nextButton = (Button)findViewById(R.id.nextButton);
			Button previousButton = (Button)findViewById(R.id.previousButton);
			previousButton.setEnabled(false);
			nextButton.setEnabled(true);

			getData();  // データ取得
		}
	};

	// タブクリックリスナー(制圧数)
	View.OnClickListener tabAroundVillagesListener = new View.OnClickListener(){
		public void onClick(View v){

			// 種類切替
			TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
			titleTextView.setText("ランキング(制圧数)");
			// The 制圧数 kinds, 6 and 16, also switch the row image to the surrounding-villages
			// picture.
			kind = 6;
			if (sanctuary) {
				kind += 10;
			}
			page = 1;

			// 前後ボタン初期化
			Button nextButton = (Button)findViewById(R.id.nextButton);
			Button previousButton = (Button)findViewById(R.id.previousButton);
			previousButton.setEnabled(false);
			nextButton.setEnabled(true);

			getData();  // データ取得
		}
	};

	// タブクリックリスナー(満足度)
	View.OnClickListener tabSatisfactionListener = new View.OnClickListener(){
		public void onClick(View v){

			// 種類切替
			TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
			titleTextView.setText("ランキング(満足度)");
			kind = 7;
			if (sanctuary) {
				kind += 10;
			}
			page = 1;

			// 前後ボタン初期化
			Button nextButton = (Button)findViewById(R.id.nextButton);
			Button previousButton = (Button)findViewById(R.id.previousButton);
			previousButton.setEnabled(false);
			nextButton.setEnabled(true);

			getData();  // データ取得
		}
	};

	// 聖域切替ボタンクリックリスナー
	View.OnClickListener sanctuaryAroundVillagesListener = new View.OnClickListener(){
		public void onClick(View v){

			// Flipping the flag shifts kind by exactly 10, so the current tab is kept: on the 稲
			// tab, kind goes 5 → 15 → 5. The title stays as it is, and page returns to 1.
			sanctuary = !sanctuary;
			page = 1;

			if (sanctuary) {
				((Button)findViewById(R.id.sanctuaryAroundVillagesButton)).setBackgroundResource(R.drawable.sanctuary_on);
				kind += 10;
			}
			else {
				((Button)findViewById(R.id.sanctuaryAroundVillagesButton)).setBackgroundResource(R.drawable.sanctuary);
				kind -= 10;
			}

			getData();  // データ取得
		}
	};

	// 次ボタンクリックリスナー
	View.OnClickListener nextListener = new View.OnClickListener(){
		public void onClick(View v){

			// 前後ボタン取得
			Button nextButton = (Button)findViewById(R.id.nextButton);
			Button previousButton = (Button)findViewById(R.id.previousButton);

			// Page 7 is the last reachable page, so reaching it disables next. Any step forward
			// re-enables previous.
			page ++;  // ページをインクリメント
			if (page == 7) {
				nextButton.setEnabled(false);
			}
			previousButton.setEnabled(true);

			getData();  // データ取得

			// リスト先頭にスクロールする
			((ListView)findViewById(R.id.listView)).scrollTo(0, 0);
		}
	};

	// 前ボタンクリックリスナー
	View.OnClickListener previousListener = new View.OnClickListener(){
		public void onClick(View v){

			// 前後ボタン取得
			Button nextButton = (Button)findViewById(R.id.nextButton);
			Button previousButton = (Button)findViewById(R.id.previousButton);
			// Guards against going below page 1 even if the button is still enabled.
			if (page == 1) {
				return;  // 1ページならスルー
			}

			page --;  // ページをデクリメント
			// Back on page 1, the previous button is disabled again.
			if (page == 1) {
				previousButton.setEnabled(false);
			}
			nextButton.setEnabled(true);

			getData();  // データ取得

			// リスト先頭にスクロールする
			((ListView)findViewById(R.id.listView)).scrollTo(0, 0);
		}
	};

	/**
	 * 対象データを取得します。
	 */
	private void getData(){
		// ▼▼▼非同期処理▼▼▼
		new AsyncTask<Void, Void, Void>() {
			// Response body. It stays empty when the request throws or the server answers with a
			// status other than 200, and onPostExecute treats empty as no data.
			String result = "";

			// Runs on the UI thread before the request and shows the spinner built by
			// onCreateDialog(0). The task runs on the thread pool executor, so its request can
			// overlap with getOwnRanking's request and with earlier loads still in flight.
			@Override
			protected void onPreExecute(){
				// ダイアログ表示
				showDialog(0);
			}

			/**
			 * 非同期処理
			 */
			@Override
			protected Void doInBackground(Void... params) {
				// The query uses kind and page as read on the worker thread; for example,
				// kind=12&page=3 requests page 3 of the sanctuary 村人の家 ranking.
				String url = getText(R.string.http).toString() + getText(R.string.serverUrl).toString() + "/myojiSengokuWeb/rankingListJSON.htm?";
				try{
					// ▼▼▼HTTPリクエスト▼▼▼
					List<NameValuePair> formParams = new ArrayList<NameValuePair>();  // フォーム
					formParams.add(new BasicNameValuePair("kind", Integer.toString(kind)));
					formParams.add(new BasicNameValuePair("page", Integer.toString(page)));
					// Parameters are form-encoded in UTF-8 and appended straight after the
					// trailing ? of the base URL.
					String param = URLEncodedUtils.format(formParams, "UTF-8");
					HttpGet httpGet = new HttpGet(url + param);
					httpGet.setHeader("ClientName", "myojiAndroid");  // 独自ヘッダ設定

					// 接続のタイムアウトを設定する。
					HttpParams httpParams = new BasicHttpParams();
					// Both the connect timeout and the read timeout are 50000 ms, that is, 50
					// seconds each.
					HttpConnectionParams.setConnectionTimeout(httpParams, 50000);
					HttpConnectionParams.setSoTimeout(httpParams, 50000);
					httpGet.setParams(httpParams);

					CloseableHttpClient httpClient = HttpClients.createDefault();
					HttpResponse response = httpClient.execute(httpGet);
					int status = response.getStatusLine().getStatusCode();
					// Only HTTP 200 yields a body. Any other status throws into the catch below,
					// which logs it and leaves result empty.
					if(status == HttpStatus.SC_OK){
						result = EntityUtils.toString(response.getEntity(), "UTF-8");  // 戻り値取得
					}
					else{
						throw new Exception("");
					}
					// ▲▲▲HTTPリクエスト▲▲▲
				}
				catch(Exception e){
					// エラーログ
					e.printStackTrace();
				}
				// Nothing is returned; the body reaches onPostExecute through the result field.
				return null;
			}

			// Runs on the UI thread after the request finishes. It dismisses the spinner, has
			// getOwnRanking refresh the title rank, and then either installs an empty list or
			// builds the ad-aware adapter.
			@Override
			protected void onPostExecute(Void v) {

				// プログレスダイアログ削除
				progressDialog.dismiss();

				// 描画処理
				List<Map> list = new ArrayList<Map>();
				try{

					// 現在のランキング順位取得
					getOwnRanking();

					// An empty body or the literal reply fail installs an adapter over an empty
					// list. The previous page's rows disappear, and getView is never called.
					if(result == null || result.length() == 0 || result.equals("fail")){
						// 描画処理
						itemList = new ArrayList<Map>();  // list設定
						ListView listView = (ListView)findViewById(R.id.listView);
						final LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						listView.setAdapter(
								new BaseAdapter() {
									public View getView(int position, View convertView, ViewGroup parent) {
										View vi =layoutInflater.inflate(R.layout.ranking_list_list, null);
										return vi;
									}
									public Object getItem(int position) {
										return itemList.get(position);
									}
									public int getCount() {
										return itemList.size();
									}
									public long getItemId(int position) {
										return position;
									}
								});
						return;
					}
					// Every array element must have all eleven keys; otherwise getString throws,
					// and the catch below only logs it. In that case the rows built so far are
					// dropped and the previous adapter stays. Numeric JSON values come back as
					// their string form.
					JSONArray jsonArray = new JSONArray(result);  // 戻り値をJSONArray形式に変換
					for (int cnt = 0; cnt < (jsonArray.length()); cnt++) {
						Map map = new HashMap<String, String>();
						map.put("userId", jsonArray.getJSONObject(cnt).getString("userId"));  // ユーザID
						map.put("myojiKanji", jsonArray.getJSONObject(cnt).getString("myojiKanji"));  // 名字
						map.put("nickname", jsonArray.getJSONObject(cnt).getString("nickname"));  // ニックネーム
						map.put("population", jsonArray.getJSONObject(cnt).getString("population"));  // 村人数
						map.put("myojiKinds", jsonArray.getJSONObject(cnt).getString("myojiKinds"));  // 村人の家数
						map.put("officialRank", jsonArray.getJSONObject(cnt).getString("officialRank"));  // 官位
						map.put("itemCounts", jsonArray.getJSONObject(cnt).getString("itemCounts"));  // レアアイテム所持数
						map.put("points", jsonArray.getJSONObject(cnt).getString("points"));  // 稲
						map.put("villages", jsonArray.getJSONObject(cnt).getString("villages"));  // 制圧数
						map.put("satisfaction", jsonArray.getJSONObject(cnt).getString("satisfaction"));  // 村人の満足度
						map.put("introduction", jsonArray.getJSONObject(cnt).getString("introduction"));  // 自己紹介
						list.add(map);
					}
					itemList = list;  // list設定

					// 描画処理
					ListView listView = (ListView)findViewById(R.id.listView);
					final LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					listView.setAdapter(
							new BaseAdapter() {
								public View getView(int position, View convertView, ViewGroup parent) {
									// Positions 5, 31 and 52 are ad slots. Each shows its ad view
									// or, until that ad has loaded, an empty View so the row still
									// exists.
									if (position == 5) {
										// ネイティブ広告表示
										if (view1 != null) {
											return view1;
										}
										else {
											return new View(RankingListActivity.this);
										}
									}
									if (position == 31) {
										// ネイティブ広告表示
										if (view2 != null) {
											return view2;
										}
										else {
											return new View(RankingListActivity.this);
										}
									}
									if (position == 52) {
										// ネイティブ広告表示
										if (view3 != null) {
											return view3;
										}
										else {
											return new View(RankingListActivity.this);
										}
									}
									// 広告を考慮してpositionを変換
									int position2 = position;
									// Maps a list position back to an itemList index by removing
									// the ad slots above it: 6 → 5; 32 → 31 → 30; 53 → 52 → 51 →
									// 50. The later thresholds are 31 and 51 because the value has
									// already been reduced once or twice by then.
									if (position2 > 5) position2--;
									if (position2 >= 31) position2--;
									if (position2 >= 51) position2--;
									View vi =layoutInflater.inflate(R.layout.ranking_list_list, null);
									TextView rankTextView = (TextView)vi.findViewById(R.id.rankTextView);
									TextView nameTextView = (TextView)vi.findViewById(R.id.nameTextView);
									TextView descriptionTextView = (TextView)vi.findViewById(R.id.descriptionTextView);
									final UrlImageView imageView = (UrlImageView)vi.findViewById(R.id.imageView);
									Map map = (Map)itemList.get(position2);
									// Rank is (page - 1) * 100 + index + 1; for example, page 2 at
									// index 4 shows 105位.
									rankTextView.setText((Integer.toString((page - 1) * 100 + position2 + 1)) + "位");  // ランク
									nameTextView.setText(map.get("myojiKanji").toString() + "村 (" + map.get("nickname").toString() + "さん)");  // 村名
									// 説明文
									if (kind == 1 || kind == 11) {
										descriptionTextView.setText("村人数" + map.get("population").toString() + "人");
									}
									else if (kind == 2 || kind == 12) {
										descriptionTextView.setText("村人" + map.get("myojiKinds").toString() + "家");
									}
									else if (kind == 3 || kind == 13) {
										// A missing value or zero shows 官位なし; any other number is
										// turned into a rank name through getByRank.
										if (map.get("officialRank") == null || Integer.parseInt(map.get("officialRank").toString()) == 0) {
											descriptionTextView.setText("官位なし");
										}
										else {
											descriptionTextView.setText("官位" + myojiSengokuData.getByRank(Integer.parseInt(map.get("officialRank").toString())));
										}
									}
									else if (kind == 4 || kind == 14) {
										descriptionTextView.setText("レアアイテム" + map.get("itemCounts").toString());
									}
									else if (kind == 5 || kind == 15) {
										descriptionTextView.setText(map.get("points").toString() + "稲");
									}
									else if (kind == 6 || kind == 16) {
										descriptionTextView.setText(map.get("villages").toString() + "村");
									}
									else if (kind == 7 || kind == 17) {
										int satisfactionInt = Integer.parseInt(map.get("satisfaction").toString());
										// The integer holds level and percentage together: 250
										// shows レベル2 : 50%, and 99 shows レベル0 : 99%.
										descriptionTextView.setText("村人の満足度 レベル" + Integer.toString(satisfactionInt / 100) + " : " + Integer.toString(satisfactionInt % 100) + "%");
									}
									// 地図
									String url = "";
									// The 制圧数 kinds load a server-rendered image of the
									// surrounding villages; the other kinds load a stored map
									// image. The q value is the current time in whole minutes (or
									// tens of minutes), so the URL changes at that interval and
									// Picasso does not keep serving one cached copy.
									if (kind == 6 || kind == 16) {
										url = "https://sengoku-ranking.example/myojiSengokuWeb/userAroundVillageList.htm?pageAction=onRenderImage&userId=" + map.get("userId").toString() + "&q=" + Long.toString(System.currentTimeMillis() / 60000);
									} else {
										url = "https://sengoku-ranking.example/myojiSengokuWeb/images/userMaps/" + map.get("userId").toString() + ".jpg?q=" + Long.toString(System.currentTimeMillis() / 600000);
									}
									// The image is scaled to fit inside 80 by 80 pixels, keeping
									// its aspect ratio.
									Picasso.get().load(url).resize(80, 80).centerInside().into(imageView);  // 村の地図
									return vi;
								}
								public Object getItem(int position) {
									// 広告を考慮してpositionを変換
									if (position == 5 || position == 31 || position == 52) {
										return view1;
									}
									if (position > 5) position--;
									if (position >= 31) position--;
									if (position >= 51) position--;
									return itemList.get(position);
								}
								public int getCount() {
									// Adds one row for each ad slot the data reaches: 5 rows or
									// fewer get none, 6 to 30 get one, 31 to 50 get two, and more
									// than 50 get three. For example, 30 rows give 31 positions,
									// the last mapping to index 29, and 100 rows give 103.
									if (itemList.size() <= 5) {
										return itemList.size();  // 広告なし
									} else if (itemList.size() <= 30) {
										return itemList.size() + 1;
									} else if (itemList.size() <= 50) {
										return itemList.size() + 2;
									} else {
										return itemList.size() + 3;
									}
								}
								public long getItemId(int position) {
									return position;
								}
							});
					listView.setOnItemClickListener(
							new ListView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// 広告が出ている位置ならスルー
									if (position == 5 || position == 31 || position == 52) {
										return;
									}
									// 広告を考慮してpositionを変換
									if (position > 5) position--;
									if (position >= 31) position--;
									if (position >= 51) position--;
									// The cast holds because getData fills itemList with HashMap
									// instances.
									Map<String, String> map = (HashMap<String, String>)itemList.get(position);

									// 画面遷移
									Intent intent = new Intent(RankingListActivity.this, RankingListDetailActivity.class);
									// The row goes to the detail screen as a Serializable HashMap,
									// together with the current kind.
									intent.putExtra("rankingMap", (Serializable)map);
									intent.putExtra("kind", kind);
									startActivity(intent);
								}
							}
					);
				}
				catch(JSONException e){
					// エラーログ
					e.printStackTrace();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// ▲▲▲非同期処理▲▲▲
	}

	/**
	 * ログインユーザの対象ランキングにおける順位を取得します。
	 */
	private void getOwnRanking(){
		// ▼▼▼非同期処理▼▼▼
		new AsyncTask<Void, Void, Void>() {
			// Read when the task object is created on the UI thread. The saved uuid identifies the
			// user to the server, with an empty string sent when none is stored.
			SharedPreferences settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
			String result = "";

			@Override
			protected void onPreExecute(){
			}

			/**
			 * 非同期処理
			 */
			@Override
			protected Void doInBackground(Void... params) {
				// Asks the server for the user's rank in the current kind; NetworkUtil performs
				// the request, and its reply text becomes result.
				String url = getText(R.string.http).toString() + getText(R.string.serverUrl).toString() + "/myojiSengokuWeb/ownRankingJSON.htm?";
				try{

					// ▼▼▼HTTPリクエスト▼▼▼
					List<NameValuePair> formParams = new ArrayList<NameValuePair>();  // フォーム
					formParams.add(new BasicNameValuePair("uuid", settings.getString(getText(R.string.uuid).toString(), "")));
					formParams.add(new BasicNameValuePair("kind", Integer.toString(kind)));

					// ネットワーク通信
					NetworkUtil networkUtil = new NetworkUtil();
					networkUtil.doGetHttp(url, formParams);
					result = networkUtil.getData();  // 戻り値取得
				}
				catch(Exception e){
					// エラーログ
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void v) {
				List<Map> list = new ArrayList<Map>();
				try{
					// No reply, or the reply fail, leaves the title unchanged.
					if(result == null || result.length() == 0 || result.equals("fail")){
						return;
					}
					JSONObject jsonObject = new JSONObject(result);  // 戻り値をJSONObject形式に変換
					// A rank of 0 counts as unranked and adds nothing to the title.
					int rank = jsonObject.getInt("rank");
					TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
					String title = titleTextView.getText().toString();
					// Appends " (N位)" only once. A title that already contains 位) is skipped,
					// unless it ends with 官位), the 官位 tab's own title. So ランキング(官位) becomes
					// ランキング(官位) (3位), and a second call sees a title ending in 3位) and leaves it
					// alone.
					if (rank != 0 && (!title.contains("位)") || title.endsWith("官位)"))) {
						titleTextView.setText(title + " (" + rank + "位)");
					}
				}
				catch(JSONException e){
					// エラーログ
					e.printStackTrace();
				}

			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// ▲▲▲非同期処理▲▲▲
	}

	// Webviewのスクロールをキャンセルします。
	void cancelWebViewScroll(View view) {

		// Walks the view tree recursively from the given view. Each WebView gets a touch listener
		// that returns false, so this listener never consumes the event, and each ViewGroup's
		// children are visited in index order. A null view ends that branch.
		if (view == null) return;

		try {
			// Webviewの場合
			if(view instanceof WebView){
				(view).setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
			}
			if (view instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup)view;
				int count = viewGroup.getChildCount();
				for(int index = 0; index < count; index ++){
					View childView = viewGroup.getChildAt(index);
					// 子要素をそれぞれ処理する
					cancelWebViewScroll(childView);
				}
			}
		} catch (Exception e) {
			// An exception is logged and stops the walk only at the level where it was thrown;
			// callers higher up continue with their remaining children.
			e.printStackTrace();
		}
	}

	// 広告データ表示
	private void displayNativeAd(NativeAd nativeAd, NativeAdView adView) {
		// メディアビュー
		MediaView mediaView = (MediaView)adView.findViewById(R.id.mediaView);
		// Each asset view is filled from the ad and then registered with the NativeAdView, so the
		// SDK knows which view shows which asset.
		adView.setMediaView(mediaView);

		// 見出し
		TextView headlineTextView = (TextView)adView.findViewById(R.id.headlineTextView);
		headlineTextView.setText(nativeAd.getHeadline());
		adView.setHeadlineView(headlineTextView);

		// 本文
		TextView bodyTextView = (TextView)adView.findViewById(R.id.bodyTextView);
		bodyTextView.setText(nativeAd.getBody());
		adView.setBodyView(bodyTextView);

		// ボタン
		Button button = (Button)adView.findViewById(R.id.button);
		button.setText(nativeAd.getCallToAction());
		adView.setCallToActionView(button);

		// Called last, after every asset view has been registered on the ad view.
		adView.setNativeAd(nativeAd);
	}
}
