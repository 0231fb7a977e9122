/*
 * Hosts the how-to-use fragment for the omamori, passing along the myojiKanji extra from the
 * launching intent, and shows a banner ad unless the application's isPremium is set. For users who
 * are not premium, the layout's placeholder AdView is replaced by one built in code with an ad
 * unit id and a computed size; that instance is the one paused, resumed and destroyed with the
 * screen.
 */
package net.obdefen.myojiSengoku;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * 家紋御守の画面
 * 使い方のフラグメントを表示し、プレミアム会員でなければ画面幅のバナーを表示する
 */
public class KamonOmamoriActivity extends TemplateOmamoriActivity {

	private AdView adView;

    String myojiKanji = "";
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.omamori_template_activity);

        // The extra is read only when there is no saved state or it is empty; otherwise myojiKanji
        // stays empty.
        if (savedInstanceState == null || savedInstanceState.isEmpty()) {
            if(getIntent().getExtras() != null) {
                if(getIntent().getExtras().get("myojiKanji") != null) {
                    myojiKanji = getIntent().getExtras().getString("myojiKanji");
                }
            }
        }
        
		// After recreation the fragment manager restores the existing fragment with its arguments,
		// so adding it again would stack a second copy.
		if (savedInstanceState == null) {
			
			HowToUseOmamoriFragment fragment = new HowToUseOmamoriFragment();
            Bundle bundle = new Bundle();
            bundle.putString("myojiKanji", myojiKanji);
			fragment.setArguments(bundle);
			
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, fragment, HowToUseOmamoriFragment.class.getSimpleName()).commit();
		}


        // isPremium is compared as a string: only "0" shows ads, and any other value hides the
        // banner.
        if(((MyojiSengokuApplication) this.getApplication()).isPremium.equals("0")) {
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            ViewGroup rootLayout = (ViewGroup)adView.getParent();
            // The placeholder is removed and the new view appended to the same parent, so the
            // banner ends up last in that layout.
            rootLayout.removeView(adView);
            // AdViewオブジェクトを生成してUnit IDを設定する
            adView = new AdView(this);
            adView.setAdUnitId("YOUR_AD_UNIT_ID");
            // 画面幅に合わせた広告を設定
            AdSize adSize = getAdSize();
            adView.setAdSize(adSize);
            rootLayout.addView(adView);
            adView.loadAd(adRequest);
        }else{
            // The null check keeps a layout without an adView from failing.
            View adBanner = findViewById(R.id.adView);
            if(adBanner != null){
                // 広告バナーを消す
                adBanner.setVisibility(View.GONE);
            }
        }

	}


    @Override
    protected void onPause() {
        // adView is assigned only in the ad branch, so for premium users it stays null and these
        // lifecycle calls are skipped.
        if(adView != null){
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(adView != null){
            adView.destroy();
        }
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        if(adView != null){
            adView.resume();
        }
    }

}
