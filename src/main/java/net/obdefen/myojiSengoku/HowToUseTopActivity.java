/*
 * Shows the how-to-play web page in a WebView with the same music handling as the about screen: it
 * plays on resume, marks STOP_REQUESTED on pause, and calls playSound(-1) on stop only if the mark
 * is still set.
 */
package net.obdefen.myojiSengoku;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * タイトル画面から開く遊び方画面 (HowToUseActivityからフッターを除いたもの)
 */
public class HowToUseTopActivity extends TemplateActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.howtouse_top);

		// webViewオブジェクトの取得
		WebView webview = (WebView) findViewById(R.id.howToUseWebView);
		//キャッシュをクリアする
		webview.clearCache(true);
		// 読み込むページを指定
		webview.loadUrl("https://www.app-maker.example/howToUseAndroid/myojiSengoku/howToUse.html");
		// JavaScriptの動作許可
		webview.getSettings().setJavaScriptEnabled(true);
		// リンクはWebView内では開かず、httpのリンクは外部アプリで開く
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url == null) return true;
				if (url.contains("http")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					startActivity(intent);
				}
				return true;
			}
		});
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
	public void onStop() {
		super.onStop();
		//もう他の画面にいってしまっている場合は停止
		if (BgmManager.newIntance(this).getMode() == BgmManager.BgmManagerState.STOP_REQUESTED) {
			BgmManager.newIntance(this).playSound(-1);
		}
	}
}
