/*
 * Shows the how-to web page in a WebView, passing any name extra as the URL fragment. It keeps the
 * window in fullscreen low-profile mode and hooks the bottom menu buttons to listeners inherited
 * from the base activity.
 */
package net.obdefen.myojiSengoku;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

public class HowToUseActivity extends TemplateGameMainActivity {
  /**
   * Empty unless the launching intent carries a name, in which case it holds "#" plus that name.
   */
  String name="";
  
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.howtouse);
    
    // Read only on a fresh launch; when state is being restored, name stays empty.
    if (savedInstanceState == null || savedInstanceState.isEmpty()) {
			Intent intent = getIntent();
			Bundle b = intent.getExtras();
			if (b != null && b.getString("name") != null) {
				name = "#" + b.getString("name");
			}
		}
    
		getWindow().clearFlags(1024);
		// After FLAG_FULLSCREEN (1024) is cleared from the window, 5 sets
		// SYSTEM_UI_FLAG_LOW_PROFILE | SYSTEM_UI_FLAG_FULLSCREEN.
		getWindow().getDecorView().setSystemUiVisibility(5);
		//初期表示webviewの設定
		// webViewオブジェクトの取得
		final WebView webview=(WebView)findViewById(R.id.howToUseWebView);
		//キャッシュをクリアする
		webview.clearCache(true); 
		// 読み込むページを指定
		webview.loadUrl("https://www.app-maker.example/howToUseAndroid/myojiSengoku/howToUse.html"+name);
		// JavaScriptの動作許可
		webview.getSettings().setJavaScriptEnabled(true);
		// リンクはWebView内では開かず、httpのリンクは外部アプリで開く
		webview.setWebViewClient(
				new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// リンクをタップしたらtrueを返却(WebView内では読み込まない)
						if( url == null ) return true;

						// Matches any URL containing "http", so https links too; these open in an
						// outside app. Every other link is swallowed, because true is returned
						// either way.
						if( url.contains("http") ){
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
							startActivity(intent);
						}
						return true;
					}
				}
		);
		
    ((ImageButton)findViewById(R.id.menuMainImageButton)).setOnClickListener(menuMainListener);
    ((ImageButton)findViewById(R.id.menuVillageImageButton)).setOnClickListener(menuVillageListener);
    ((ImageButton)findViewById(R.id.menuRankingImageButton)).setOnClickListener(menuRankingListener);
    ((ImageButton)findViewById(R.id.menuChargeImageButton)).setOnClickListener(menuChargeListener);
    ((ImageButton)findViewById(R.id.menuHowToUseImageButton)).setOnClickListener(menuHowToUseListener);
    ((ImageButton)findViewById(R.id.menuBbsImageButton)).setOnClickListener(menuBbsListener);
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
  public void onWindowFocusChanged(final boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Reapplies the same flags whenever focus changes, so the mode comes back after the window
    // regains focus.
    getWindow().getDecorView().setSystemUiVisibility(5);
  }
}
