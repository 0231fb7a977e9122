/*
 * Shows the FAQ web page in an embedded WebView, optionally jumping to an anchor passed in the
 * launching intent. It also offers a button that moves the user to the comment-thread creation
 * screen. Footer buttons reuse the listeners inherited from TemplateGameMainActivity.
 */
package net.obdefen.myojiSengoku;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;

public class FaqActivity extends TemplateGameMainActivity {
	/**
	 * Anchor fragment appended to the FAQ URL; it stays empty when no name extra is given, so the
	 * page opens at its top.
	 */
	String name = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq);

		// savedInstanceStateはActivityが破棄された時にバックアップするBundleデータ
		if((savedInstanceState == null || savedInstanceState.isEmpty())
				&& this.getIntent().getExtras() != null) {
			// バンドルデータを取得
			Bundle bundle = this.getIntent().getExtras();
			// ページ内アンカー名を取得
			if(bundle.getString("name") != null) {
				// A name extra of q3 becomes #q3. This runs only on a fresh launch; after a
				// recreation that carries saved state, the anchor is not applied.
				this.name = "#" + bundle.getString("name");
			}
		}

		WebView howToUseWebView = (WebView)this.findViewById(R.id.howToUseWebView);
		// Passing true also clears cached disk files, so each visit fetches the page again.
		howToUseWebView.clearCache(true);
		howToUseWebView.loadUrl("https://game-site.example/web/faq.htm" + this.name);
		howToUseWebView.getSettings().setJavaScriptEnabled(true);
		howToUseWebView.setWebViewClient(new WebViewClient() {
			// Returning false for every non-null URL lets the WebView load the link itself; only a
			// null URL is reported as handled and is not loaded.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// リンク先はWebView内で表示する
				return url == null;
			}
		});

		// 意見を残すボタン
		Button createThreadCommentButton = (Button)this.findViewById(R.id.createThreadCommentButton);
		createThreadCommentButton.setOnClickListener(this.createThreadCommentListener);

		// フッターメニュー
		ImageButton menuMainImageButton = (ImageButton)this.findViewById(R.id.menuMainImageButton);
		menuMainImageButton.setOnClickListener(this.menuMainListener);
		ImageButton menuVillageImageButton = (ImageButton)this.findViewById(R.id.menuVillageImageButton);
		menuVillageImageButton.setOnClickListener(this.menuVillageListener);
		ImageButton menuRankingImageButton = (ImageButton)this.findViewById(R.id.menuRankingImageButton);
		menuRankingImageButton.setOnClickListener(this.menuRankingListener);
		ImageButton menuChargeImageButton = (ImageButton)this.findViewById(R.id.menuChargeImageButton);
		menuChargeImageButton.setOnClickListener(this.menuChargeListener);
		ImageButton menuHowToUseImageButton = (ImageButton)this.findViewById(R.id.menuHowToUseImageButton);
		menuHowToUseImageButton.setOnClickListener(this.menuHowToUseListener);
		ImageButton menuBbsImageButton = (ImageButton)this.findViewById(R.id.menuBbsImageButton);
		menuBbsImageButton.setOnClickListener(this.menuBbsListener);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	View.OnClickListener createThreadCommentListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FaqActivity.this, ThreadCommentCreateActivity.class);
			startActivity(intent);
			// finish ends the FAQ screen, so Back from the comment screen does not come back here.
			finish();
		}
	};
}
