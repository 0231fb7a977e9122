/*
 * Loads a bundled HTML help page in a WebView. When a link containing omamori.html is tapped, it
 * swaps in MyojiOmamoriSelectFragment with the same myojiKanji and keeps this page on the back
 * stack. The action bar title is set once the activity exists.
 */
package net.obdefen.myojiSengoku;

import android.app.ActionBar;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class HowToUseMyojiOmamoriFragment extends Fragment {
	private static final String ARG_PARAM1 = "myojiKanji";
	private OnFragmentInteractionListener mListener;
	/**
	 * Defaults to empty; filled from the myojiKanji argument in onCreate and forwarded to the
	 * select fragment.
	 */
	String myojiKanji="";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the arguments lack the key, getString returns null, and that null is what gets
		// forwarded.
		if (getArguments() != null) {
			myojiKanji = getArguments().getString(ARG_PARAM1);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		setHasOptionsMenu(true);

		View view = inflater.inflate(R.layout.howtouse_myoji_omamori, container, false);
		//webviewの設定
		WebView webView = (WebView)view.findViewById(R.id.howToUseWebView);
		// 指定したアセットファイルを読み込む
		webView.loadUrl("file:///android_asset/html/howToUseMyojiOmamori.html");
		// JavaScriptの動作許可
		webView.getSettings().setJavaScriptEnabled(true);
		// リンクをタップしたとき標準ブラウザを起動させない
		webView.setWebViewClient(
				new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// リンクをタップしたらtrueを返却(標準ブラウザを起動させない)
						if( url == null ) return true;

						// Any URL containing omamori.html triggers the switch, wherever it points;
						// other links do nothing, because true is always returned.
						if( url.contains("omamori.html") ){
							FragmentManager fragmm = getFragmentManager();
							FragmentTransaction ft = fragmm.beginTransaction();
							Bundle b = new Bundle();
							b.putString("myojiKanji", myojiKanji);
							MyojiOmamoriSelectFragment myojiOmamoriSelectFragment = new MyojiOmamoriSelectFragment();
							myojiOmamoriSelectFragment.setArguments(b);
							ft.replace(R.id.container, myojiOmamoriSelectFragment);
							// Pressing back returns to this help page rather than leaving the
							// container.
							ft.addToBackStack(null);
							ft.commit();
						}
						return true;
					}
				}
		);
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getActionBar can return null when the activity has no action bar; the catch prints the
		// error and the title is skipped.
		try {
			ActionBar actionBar = getActivity().getActionBar();
			actionBar.setTitle("名字御守について");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

}
