/*
 * Shows a bundled HTML page in a WebView with JavaScript enabled, and decides in
 * shouldOverrideUrlLoading where each link goes. Links whose URL contains "http" open outside the
 * app. A link containing "gameStart.html" shows a welcome dialog, adds 500 ine points and logs the
 * grant; the dialog's OK moves to the village map. Other links load in the WebView, Back is
 * ignored, and music follows the same onResume/onPause/onStop pattern as the other screens.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.obdefen.util.string.IneCrypt;

public class GameStart2Activity extends TemplateActivity {

	MyojiSengokuUserData myojiSengokuUserData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.game_start2);
		
		//データベース接続
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, this.getResources().getAssets());

		WebView webView = (WebView)findViewById(R.id.webView);
		webView.loadUrl("file:///android_asset/html/gameStart2.html");

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// A null URL is consumed (true), so the WebView loads nothing.
				if (url == null) {
					return true;
				}
				//外部ブラウザに導くリンクの場合
				else if (url.contains("http")) {
					// The "http" test is a plain substring match on the whole URL, and it runs
					// first: any URL containing "http", even one that also contains
					// gameStart.html, opens externally and grants nothing.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(intent);
					return true;
				}
				//500稲プレゼント用リンク
				else if (url.contains("gameStart.html")) {
					//ダイアログ表示
			  		new AlertDialog.Builder(new ContextThemeWrapper(GameStart2Activity.this, R.style.MyDialogTheme))
					.setTitle("戦国村を作ろう！へようこそ")
					.setMessage("ダウンロード特典で500稲をプレゼント！ぜひ村作りを楽しんでください。")
					.setCancelable(false)
					.setNegativeButton("OK", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							// Only the OK button leaves the screen; the dialog cannot be
							// cancelled, and Back is ignored as well.
							Intent intent = new Intent(GameStart2Activity.this, VillageActivity.class);
							startActivity(intent);
							finish();
						}
					})
					.show().setCanceledOnTouchOutside(false);
					
					//500稲追加
					long inePoints = IneCrypt.getInePoints(GameStart2Activity.this) + 500L;
					IneCrypt.setInePoints(GameStart2Activity.this, inePoints);
					myojiSengokuUserData.insertIneUseHistory("3", "ダウンロード特典", "", "ine0.png", 500L, inePoints);
					return true;
				}

				// Returning false lets the WebView load any other link itself.
				return false;
			}
		});

	}

    @Override
    protected void onResume() {
	    super.onResume();
    	BgmManager.newIntance(this).playSound(R.raw.yurari_yurari);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    	BgmManager.newIntance(this).setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
    }
    
	//スマートフォンの戻るボタンを無視
	@Override
	public void onBackPressed() {}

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

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
