/*
 * Loads a bundled HTML help page in a WebView. On a tapped link containing omamori.html, it hands
 * myojiKanji and comeFamousId to a new SengokuOmamoriSelectFragment, which replaces this one on
 * the back stack. The action bar title is set once the activity has been created.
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

public class HowToUseSengokuOmamoriFragment extends Fragment {
	private static final String ARG_PARAM1 = "myojiKanji";
	private static final String ARG_PARAM2 = "comeFamousId";
	private OnFragmentInteractionListener mListener;
	String myojiKanji="";
	/**
	 * Stays 0 when no comeFamousId argument is present.
	 */
	int comeFamousId=0;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// myojiKanji is overwritten only by a non-null string, so it stays empty rather than
			// null.
			if (getArguments().getString(ARG_PARAM1)!= null) {
				myojiKanji = getArguments().getString(ARG_PARAM1);
			}
			// get tests whether the key is present with a value of any type. getInt then returns 0
			// if the stored value is not an int, so an argument of another type also yields 0.
			if (getArguments().get(ARG_PARAM2)!= null) {
				comeFamousId = getArguments().getInt(ARG_PARAM2);
			}
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		setHasOptionsMenu(true);


		View view = inflater.inflate(R.layout.howtouse_sengoku_omamori, container, false);

		//webviewの設定
		WebView webView = (WebView)view.findViewById(R.id.howToUseWebView);
		// 指定したアセットファイルを読み込む
		webView.loadUrl("file:///android_asset/html/howToUseSengokuOmamori.html");
		// JavaScriptの動作許可
		webView.getSettings().setJavaScriptEnabled(true);
		// リンクをタップしたとき標準ブラウザを起動させない
		webView.setWebViewClient(
				new WebViewClient(){
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// リンクをタップしたらtrueを返却(標準ブラウザを起動させない)
						if( url == null ) return true;

						if( url.contains("omamori.html") ){
							FragmentManager fragmm = getFragmentManager();
							FragmentTransaction ft = fragmm.beginTransaction();
							Bundle b = new Bundle();
							b.putString("myojiKanji", myojiKanji);
							b.putInt("comeFamousId", comeFamousId);
							SengokuOmamoriSelectFragment sengokuOmamoriSelectFragment = new SengokuOmamoriSelectFragment();
							sengokuOmamoriSelectFragment.setArguments(b);
							ft.replace(R.id.container, sengokuOmamoriSelectFragment);
							ft.addToBackStack(null);
							// commit is asynchronous; the replacement takes effect when the
							// fragment manager next runs its pending transactions.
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
		// Any exception from a missing action bar is caught and printed, and the title stays
		// unchanged.
		try {
			ActionBar actionBar = getActivity().getActionBar();
			actionBar.setTitle("武将御守について");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

}
