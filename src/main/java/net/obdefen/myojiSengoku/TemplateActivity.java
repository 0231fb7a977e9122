/*
 * Base activity that gives subclasses a full-screen window without a title bar, shared preference
 * handles, and an adaptive banner ad. The ad is rebuilt on each start unless the app marks the
 * user as premium. The ad view's pause, resume and destroy follow the activity lifecycle. Button
 * clicks can be logged to a server on a background thread. The log falls back to a local temporary
 * table when offline or when the server does not answer success. A static helper recursively drops
 * drawables from a view tree.
 */
package net.obdefen.myojiSengoku;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * テンプレートのアクティビティ
 *
 * */
public class TemplateActivity extends FragmentActivity {
	/**
	 * Opened in onCreate from the app preference file and shared with subclasses, together with
	 * one editor created from it.
	 */
	public SharedPreferences settings;
	public SharedPreferences.Editor editor;
	AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // Always call the superclass method first
		// Must run before any content is added, so subclasses call setContentView only after
		// super.onCreate, as TeaActivity does.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//アプリのタイトルを非表示

		this.settings = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);//端末格納データ読み込み
        this.editor = settings.edit();

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//フルスクリーン設定
		// Volume keys adjust the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);//音量ボタンを設定
    }

    //ダイアログ処理
    protected Dialog onCreateDialog(int id) {
    	// Every dialog id gets the same empty dialog with the app's dialog theme.
    	Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
    	return dialog;
    }

	@Override
    protected void onStart() {
        super.onStart();
        /*アドモブビューの処理*/
		this.adView =  findViewById(R.id.adView); //admobのview取得
		// isPremium is compared as a string; only 0 shows ads, and any other value hides the view.
		if (((MyojiSengokuApplication) getApplication()).isPremium.equals("0")) {//プレミアム会員でなかったら
			if(this.adView != null){
				//広告を表示
				Bundle extras = new Bundle();
				// The collapsible-bottom extra is requested only when the app flag is on and this
				// is one of the listed activities.
				if(((MyojiSengokuApplication) getApplication()).showCollapsibleBanner &&
					(this instanceof VillageDetailActivity ||
					this instanceof AroundVillageActivity ||
					this instanceof AroundVillage2Activity ||
					this instanceof AroundVillage3Activity ||
					this instanceof AroundVillage4Activity ||
					this instanceof AroundVillage5Activity ||
					this instanceof AroundVillage6Activity ||
					this instanceof AroundVillage7Activity ||
					this instanceof AroundVillage8Activity ||
					this instanceof ResidentListActivity)){ // 折りたたみ可能バナーを下部に表示
					extras.putString("collapsible", "bottom");
				}

				AdRequest adRequest = new AdRequest
					.Builder()
					.addNetworkExtrasBundle(AdMobAdapter.class, extras)
					.build();

				// The view from the layout is removed, destroyed and replaced by a new one with
				// the same id, so each start gets a fresh ad view sized for the current width.
				// addView appends it as the parent's last child.
				ViewGroup parent = (ViewGroup) this.adView.getParent(); // adViewの親レイアウトを取得
				parent.removeView(adView); // adViewを削除
				this.adView.destroy();
				this.adView = new AdView(this);
				this.adView.setId(R.id.adView);
				this.adView.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
				AdSize adSize = getAdSize();
				this.adView.setAdSize(adSize);       // adViewのパラメータを代入
				parent.addView(adView); // adViewを再構築

				this.adView.loadAd(adRequest);
			}
		}else{
			if(this.adView != null){
				findViewById(R.id.adView).setVisibility(View.GONE);
			}
		}
    }

	/** Called when leaving the activity */
    @Override
    protected void onPause() {
    	// Pauses before the superclass call and resumes after it, keeping the ad stopped while the
    	// activity is not in front.
    	if (this.adView != null) {
    		this.adView.pause();
    	}
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.adView != null) {
        	this.adView.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    protected void onDestroy() {
    	// Destroys whichever AdView onStart last installed.
    	if (this.adView != null) {
    		this.adView.destroy();
    	}
        super.onDestroy();

    }

    /**
     * ボタンが押されたらDBにアクセスログを送る
     */
    public boolean buttonLinkClick(final String buttonName){
		// Runs on the thread pool executor; the method itself returns false at once without
		// waiting for the result.
		new AsyncTask<Void, Void, Void>() {// 非同期処理を行う
			String result = "";
			boolean storedLocally = false;
			// Captured when the task object is built, so the logged date is the click's date even
			// if the task runs later.
			Calendar cal = Calendar.getInstance();

			@Override
			protected void onPreExecute() {
				// 非同期処理が始まる前の処理
			}

			@Override
			protected Void doInBackground(Void... voids) {
				//ネットワークに接続されていれば
				ConnectivityManager connectivityManager = (ConnectivityManager)getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				// When offline, the click goes straight to the local temp table and is marked so
				// onPostExecute does not write it a second time.
				if(networkInfo != null && networkInfo.isConnected() == true){
					// Calendar months are zero-based, hence the +1; the date string is
					// year-month-day with no zero padding.
					this.result = buttonLinkAccessUpdate(buttonName, this.cal.get(Calendar.YEAR) + "-" + (this.cal.get(Calendar.MONTH) + 1) + "-" + this.cal.get(Calendar.DATE));//アクセスログ送信
				}else{
					MyojiSengokuUserData myojiSengokuUserData = MyojiSengokuUserData.getInstance(TemplateActivity.this, getResources().getAssets());
					myojiSengokuUserData.insertButtonLinkAccessTemp(buttonName, this.cal.get(Calendar.YEAR), this.cal.get(Calendar.MONTH) + 1, this.cal.get(Calendar.DATE));
					this.storedLocally = true;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void Void) {
				// doInBackgroundが終わった後の処理
				if(!this.storedLocally && (this.result == null || !this.result.equals("success"))){
					MyojiSengokuUserData myojiSengokuUserData = MyojiSengokuUserData.getInstance(TemplateActivity.this, getResources().getAssets());
					myojiSengokuUserData.insertButtonLinkAccessTemp(buttonName, this.cal.get(Calendar.YEAR), this.cal.get(Calendar.MONTH) + 1, this.cal.get(Calendar.DATE));
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return false;
    }

    /**
     * buttonLinkAccessUpdate
     * ボタンのアクセスログをサーバーに登録
     * @param buttonName ボタン名
     * @param accessDate アクセス日
     * @return サーバーの応答文字列（失敗時はnull）
     */
    public String buttonLinkAccessUpdate(String buttonName, String accessDate){
    	String getResultString = null;//結果文字列

		//アドレスの設定
		String address = "https://" + getText(R.string.serverUrl) + "/mapp/buttonLinkAccessUpdate.htm?";
		try{
			//エンコード
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("appName", "namaeLabor"));
			params.add(new BasicNameValuePair("buttonName", buttonName));
			params.add(new BasicNameValuePair("accessDate", accessDate));
			String query = URLEncodedUtils.format(params, "UTF-8");
			//Httpクライアント
			HttpGet get = new HttpGet(address + query);
			get.setHeader("ClientName", "myojiAndroid");//ヘッダーに登録
			HttpResponse response = HttpClients.createDefault().execute(get);//レスポンス
			//ステータスコードの取得
			int statusCode = response.getStatusLine().getStatusCode();
			//ステータスコードの確認
			if(statusCode != HttpStatus.SC_OK){
				// A non-200 status throws into the catch below, so the caller gets null just as
				// for a network error.
				throw new Exception("");
			}
			//HTTPレスポンスでの返り値を取得
			HttpEntity entity = response.getEntity();
			//最後にStringで結果を取得
			getResultString = EntityUtils.toString(entity, "UTF-8");
		}catch(Exception e){
			return null;
		}
		// Returns the raw body; buttonLinkClick treats it as success only when it equals success.
		return getResultString;
    }

    /**
     * メモリ開放のプログラム
     * @param view
     */
    public static final void cleanupView(View view) {
        // Clears image, progress and thumb drawables by view type, then the background, and
        // recurses depth-first into children. An exception is printed and ends the walk of that
        // subtree.
        if(view == null){
            return;
        }
        try{
            if(view instanceof ImageButton) {
                ((ImageButton)view).setImageDrawable(null);
            } else if(view instanceof ImageView) {
                ((ImageView)view).setImageDrawable(null);
            } else if(view instanceof SeekBar) {
                ((SeekBar)view).setProgressDrawable(null);
                ((SeekBar)view).setThumb(null);
            }
            view.setBackgroundDrawable(null);
            if(view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup)view;
                int ct = viewGroup.getChildCount();

                for(int i=0; i<ct; i++) {
                    cleanupView(viewGroup.getChildAt(i));
                }
            }
        } catch (Exception  exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /*admob*/
    private AdSize getAdSize() {
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		int widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;
		// Converts the width to dp; 1080 pixels at density 3.0 gives 360.
		int adWidth = (int) (widthPixels / density);
		// The SDK chooses a banner height suited to that width in the current orientation.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);//画面幅に合わせたアダプティブバナーのサイズを返す
    }
}
