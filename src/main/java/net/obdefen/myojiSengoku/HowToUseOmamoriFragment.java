/*
 * Loads a bundled HTML help page in a WebView. Tapping any link whose URL contains omamori.html
 * replaces this page with KamonOmamoriSelectFragment, carrying kamonId and myojiKanji along and
 * keeping this page on the back stack. The action bar title is set after the activity is created.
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

public class HowToUseOmamoriFragment extends Fragment {
	private static final String ARG_PARAM1 = "kamonId";
	private static final String ARG_PARAM2 = "myojiKanji";
	private OnFragmentInteractionListener mListener;
	/**
	 * Both fields start empty and are replaced only by non-null arguments, so the select fragment
	 * receives strings, never null.
	 */
	String kamonId="";
	String myojiKanji="";


	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			if (getArguments().getString(ARG_PARAM1) != null) {
				kamonId = getArguments().getString(ARG_PARAM1);
			}
			if (getArguments().getString(ARG_PARAM2) != null) {
				myojiKanji = getArguments().getString(ARG_PARAM2);
			}
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// Declares that this fragment adds options-menu items; no menu callbacks are overridden
		// here.
		setHasOptionsMenu(true);

		View view = inflater.inflate(R.layout.howtouse_omamori, container, false);

		//webviewの設定
		WebView webView = (WebView)view.findViewById(R.id.howToUseWebView);
		// 指定したアセットファイルを読み込む
		webView.loadUrl("file:///android_asset/html/howToUseOmamori.html");
		// JavaScriptの動作許可
		webView.getSettings().setJavaScriptEnabled(true);
		// リンクをタップしたとき標準ブラウザを起動させない
		webView.setWebViewClient(
				new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// リンクをタップしたらtrueを返却(標準ブラウザを起動させない)
						if( url == null ) return true;

						// The test uses contains, so it is case-sensitive and ignores where the
						// URL points; returning true keeps every link out of the WebView.
						if( url.contains("omamori.html") ){
							FragmentManager fragmm = getFragmentManager();
							FragmentTransaction ft = fragmm.beginTransaction();
							Bundle b = new Bundle();
							b.putString("kamonId", kamonId);
							b.putString("myojiKanji", myojiKanji);
							KamonOmamoriSelectFragment kamonOmamoriSelectFragment = new KamonOmamoriSelectFragment();
							kamonOmamoriSelectFragment.setArguments(b);
							ft.replace(R.id.container, kamonOmamoriSelectFragment);
							// Pressing back pops this transaction and shows the help page again.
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
		// Guards against a missing action bar, which would make setTitle throw; the error is only
		// printed.
		try {
			ActionBar actionBar = getActivity().getActionBar();
			actionBar.setTitle("家紋御守について");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

}
