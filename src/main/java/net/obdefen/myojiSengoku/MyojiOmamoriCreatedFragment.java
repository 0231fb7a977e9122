/*
 * Builds the finished charm image. onCreate loads the chosen design from assets, draws the surname
 * centered on it in a brush font, and, on first creation, writes the result as a PNG into the
 * folder that OmamoriHistoryFragment lists. onCreateView then shows the bitmap held in
 * omamoriBitmap, so onCreate must finish drawing before the view is built. Any failure while
 * loading, drawing or saving is only logged, and the state reached so far is kept.
 */
package net.obdefen.myojiSengoku;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 購入後に完成した御守(デザインに名前を書いた画像)を表示し、履歴用に保存します。
 */
public class MyojiOmamoriCreatedFragment extends Fragment {

    private static final String ARG_PARAM1 = "myojiKanji";
    private static final String ARG_PARAM2 = "omamoriId";
    private static final String ARG_PARAM3 = "productId";

    private String myojiKanji = "";
    private int omamoriId;
    private String productId = "";
    // 完成した御守の画像
    private Bitmap omamoriBitmap;

    public MyojiOmamoriCreatedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            myojiKanji = getArguments().getString(ARG_PARAM1);
            omamoriId = getArguments().getInt(ARG_PARAM2);
            productId = getArguments().getString(ARG_PARAM3);
        }
        try {
            //御守のデザインに名前を書く
            InputStream is = getResources().getAssets().open("myoji_omamori/myoji_img_" + String.format("%02d", omamoriId) + "_preview.png");
            // Bitmaps decoded from a stream are immutable, so a mutable ARGB_8888 copy is made
            // before a Canvas can draw on it.
            omamoriBitmap = BitmapFactory.decodeStream(is).copy(Bitmap.Config.ARGB_8888, true);
            is.close();
            Canvas canvas = new Canvas(omamoriBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "TKaisho-GT01.ttc"));
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.CENTER);
            //幅に収まる文字サイズ
            paint.setTextSize(Math.min(omamoriBitmap.getHeight() / 6f, omamoriBitmap.getWidth() * 0.8f / Math.max(myojiKanji.length(), 1)));
            // Ascent is negative, so (height - ascent - descent) / 2 sets a baseline that centers
            // the glyph box vertically.
            canvas.drawText(myojiKanji, omamoriBitmap.getWidth() / 2f, (omamoriBitmap.getHeight() - paint.ascent() - paint.descent()) / 2f, paint);

            //初回のみ履歴用に保存する
            if (savedInstanceState == null) {
                File dir = OmamoriHistoryFragment.getOmamoriDir(getActivity());
                FileOutputStream out = new FileOutputStream(new File(dir, System.currentTimeMillis() + "_" + productId + ".png"));
                // PNG is lossless, so the quality argument of 100 has no effect here.
                omamoriBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //オプションメニューを使う
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.myoji_omamori_created, container, false);
        ImageView i = (ImageView) view.findViewById(R.id.omamoriImageView);
        // Shows whatever onCreate produced; if the asset could not be loaded, the field is still
        // null.
        i.setImageBitmap(omamoriBitmap);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            getActivity().getActionBar().setTitle("御守が完成しました");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
