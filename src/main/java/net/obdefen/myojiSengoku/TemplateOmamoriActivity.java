/*
 * Base fragment activity for the omamori screens that works out an adaptive AdMob banner size
 * matching the current screen width.
 */
package net.obdefen.myojiSengoku;

import android.util.DisplayMetrics;
import android.view.Display;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdSize;

/**
 * 御守画面のテンプレートのアクティビティ
 * タイトルはアクションバーに各フラグメントが設定する(テーマ OmamoriTheme)
 */
public class TemplateOmamoriActivity extends FragmentActivity {

    /*admob*/
    AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // AdSize expects the width in dp, so pixels are divided by density: 1080 px at density 3.0
        // gives 360 dp.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);//画面幅に合わせたアダプティブバナーのサイズを返す
    }
}
