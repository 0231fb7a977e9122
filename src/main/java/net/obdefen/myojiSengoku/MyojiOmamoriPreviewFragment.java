/*
 * Shows the chosen amulet image with the surname over it and sells the amulet as an in-app
 * purchase. onCreate reads the surname and amulet number from the arguments, builds a
 * BillingManager around the inner UpdateListener and loads the typeface. onCreateView uses those
 * values to load the preview image and wire the buy button. The buy dialog starts the purchase
 * flow. UpdateListener consumes each completed purchase of SKU_OMAMORI. After a successful
 * consume, the completion dialog's CompletedListener replaces this screen with
 * MyojiOmamoriCreatedFragment. onDestroy releases the billing manager.
 */
package net.obdefen.myojiSengoku;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.List;

import net.obdefen.util.billing.BillingManager;
import net.obdefen.util.widget.FontFitTextView;

/**
 * A simple {@link Fragment} subclass.
 * 名前とお守りのイメージを表示し、御守を購入します。
 */
public class MyojiOmamoriPreviewFragment extends Fragment {

    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM2 = "myojiKanji";
    /**
     * These keys must match the literal keys that callers put in the arguments Bundle:
     * MyojiOmamoriSelectFragment and this fragment's own retry path both use "myojiKanji" and
     * "omamoriId".
     */
    private static final String ARG_PARAM3 = "omamoriId";
    //ビリングID
    static final String SKU_OMAMORI = "09202";

    /**
     * Stays empty when no arguments are set. Otherwise it is replaced in onCreate by the argument
     * value, which Bundle.getString gives as null if the key is absent.
     */
    private String myojiKanji = "";
    /**
     * Amulet design number, 1 to 8 when opened from the select list. Bundle.getInt gives 0 if the
     * key is missing. It is zero-padded to build the asset name: for example, 3 becomes
     * myoji_img_03_preview.png.
     */
    private int omamoriId;
    private ProgressDialog progressDialog;
    private OnFragmentInteractionListener mListener;

    // Does the purchase request (Here it is consuming purchases)
    private BillingManager mBillingManager;

    /**
     * Created once in onCreate and applied in onCreateView, so it relies on the fragment lifecycle
     * calling onCreate first.
     */
    Typeface tKaisho;

    /**
     * Request code passed to requestPermissions for the storage permission; the permission result
     * comes back to this fragment tagged with this value.
     */
    static final int REQUEST_CODE = 1;

    // ------------------------------------------------------
    // BillingManager用変数
    boolean isBillingManagerActive = false;
    private static final String BILLING_PUBLIC_KEY = "YOUR_BILLING_PUBLIC_KEY";
    /**
     * Created in onCreate and handed to the BillingManager constructor, which reports billing
     * events back through it.
     */
    private UpdateListener mUpdateListener;
    static final int RC_REQUEST = 10001;

    /**
     * Receives BillingManager callbacks for this fragment. It flags setup completion, consumes
     * finished purchases and shows the result dialogs, reading myojiKanji and omamoriId from the
     * enclosing fragment.
     */
    private class UpdateListener implements BillingManager.BillingUpdatesListener {

        @Override
        public void onBillingClientSetupFinished() {
            // Billingクライアントが使用可能になったときに呼び出されます
            // このコールバックを使用すると、UIマネージャの起動を安全に処理するタイミングを判断できます。
            isBillingManagerActive = true;
        }

        /**
         * A consume result of OK shows the purchase-complete dialog. Any other code shows a notice
         * whose button reloads a fresh preview for the same surname and amulet. Both dialogs are
         * posted with runOnUiThread so they are built on the main thread whatever thread delivers
         * this callback.
         */
        @Override
        public void onConsumeFinished(String token, int result) {
            // コンシューマの購入が完了したときに呼び出されます
            if (result == BillingClient.BillingResponseCode.OK) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        CompletedListener listener = new CompletedListener();
                        // Non-cancelable and not closed by an outside touch, so the OK button is
                        // the only way out. That button goes through CompletedListener to the
                        // created screen.
                        new AlertDialog.Builder(getActivity())
                                .setTitle("完了")
                                .setMessage("御守を購入しました。")
                                .setNeutralButton("OK", listener)
                                .setCancelable(false)
                                .show()
                                .setCanceledOnTouchOutside(false);
                    }
                });
            } else {
                // handle error
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("お知らせ")
                                .setMessage("処理中です")
                                .setPositiveButton("次へ", new DialogInterface.OnClickListener() {

                                    // Replaces this fragment with a new preview built from the
                                    // same surname and amulet number. The transaction is added to
                                    // the back stack so Back returns to the previous entry.
                                    public void onClick(DialogInterface dialog, int which) {
                                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                        Bundle args = new Bundle();
                                        args.putString("myojiKanji", myojiKanji);//名字を引継ぎ
                                        args.putInt("omamoriId", omamoriId);

                                        MyojiOmamoriPreviewFragment fragment = new MyojiOmamoriPreviewFragment();
                                        fragment.setArguments(args);
                                        fragmentTransaction.replace(R.id.container, fragment, "MyojiOmamoriPreviewFragment");
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commit();
                                    }

                                })
                                .show();
                    }
                });
            }
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // 購入するたびに呼び出されます
            for (Purchase purchase : purchases) {
                // Pending or other non-completed purchases are skipped, so only completed ones are
                // consumed.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                // Only the first product id of each purchase is checked. A purchase whose first id
                // isn't SKU_OMAMORI matches no case and is not consumed here.
                switch (purchase.getSkus().get(0)) {
                    case SKU_OMAMORI:
                        // コンシューマの購入アイテムを消費し、エンタイトルメントが更新された場合は、
                        // サーバーにトークンを消費済みとしてマークする
                        mBillingManager.consumeAsync(purchase.getPurchaseToken());
                        break;
                }
            }
        }

    }

    // ------------------------------------------------------


    public MyojiOmamoriPreviewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is created without setArguments; the fields then
        // keep their defaults of "" and 0.
        if (getArguments() != null) {
            myojiKanji = getArguments().getString(ARG_PARAM2);
            omamoriId = getArguments().getInt(ARG_PARAM3);
        }

        //決済処理
        // ------------------------------------------------------
        // BillingManager用にセットアップ
        mUpdateListener = new UpdateListener();
        // Built in onCreate, where the fragment is attached and getActivity is available. It must
        // exist before the buy button can call initiatePurchaseFlow.
        mBillingManager = new BillingManager(this.getActivity(), mUpdateListener);
        // ------------------------------------------------------

        //Ttf読み込み
        tKaisho = Typeface.createFromAsset(getActivity().getAssets(), "TKaisho-GT01.ttc");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //オプションメニューを使う
        setHasOptionsMenu(true);

        //view移行
        View view = inflater.inflate(R.layout.myoji_omamori_preview, container, false);
        // Target view for the preview bitmap loaded just below.
        ImageView i = (ImageView) view.findViewById(R.id.omamoriImageView);
        //イメージ追加(アセット内)
        try {
            // The asset name comes from the zero-padded id: id 5 gives
            // myoji_omamori/myoji_img_05_preview.png. If the file can't be opened, the exception
            // is caught and the image view keeps what the layout gave it.
            InputStream is = getResources().getAssets().open("myoji_omamori/myoji_img_" + String.format("%02d", omamoriId) + "_preview.png");
            Bitmap bmp = BitmapFactory.decodeStream(is);
            SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(bmp);
            i.setImageBitmap(softRef.get());
            is.close();
        } catch (Exception e) {
        }

        FontFitTextView myojiTextView = (FontFitTextView) view.findViewById(R.id.myojiTextView);
        // Applies the typeface loaded in onCreate before the surname text is set.
        myojiTextView.setTypeface(tKaisho);

        // Shows the surname passed from the previous screen; it may be empty if the user typed
        // nothing.
        myojiTextView.setText(myojiKanji);
        //購入ボタン
        ImageButton purchaseButton = (ImageButton) view.findViewById(R.id.omamoriImageButton);
        // Asks for confirmation before any billing call; Cancel closes the dialog and does
        // nothing.
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("名字御守を作成")
                        .setMessage("名字御守を作成しますか？(300円)")
                        .setPositiveButton("作成する", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // On Android 10 (API Q) and above, the purchase flow starts at
                                // once. Below that, the storage write permission must already be
                                // granted before the flow starts.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    // ビリングフローを起動
                                    //　ショップが表示されます
                                    mBillingManager.initiatePurchaseFlow(SKU_OMAMORI, BillingClient.SkuType.INAPP);
                                } else {
                                    //ダイアログで権限のリクエストをします
                                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        // This returns true when the user denied the permission
                                        // before without blocking further prompts. In that case a
                                        // dialog offers the app's settings page; otherwise the
                                        // system permission prompt is shown.
                                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                                getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                            new AlertDialog.Builder(getActivity())
                                                    .setTitle("お知らせ")//ダイアログのタイトルを設定します。
                                                    .setMessage("ストレージへのアクセスを許可してください")
                                                    .setNegativeButton("キャンセル", null)
                                                    .setPositiveButton("OK",
                                                            new DialogInterface.OnClickListener() {

                                                                //OKタップでアプリ詳細(パーミッション)画面へ遷移する
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    Intent intent = new Intent();
                                                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                                    // The "package:" URI selects this app's own details
                                                                    // page in system settings.
                                                                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                                                                    startActivity(intent);
                                                                }

                                                            }).show();
                                        } else {
                                            // Called on the fragment, so the result is delivered
                                            // to this fragment with REQUEST_CODE.
                                            requestPermissions(
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    REQUEST_CODE);
                                        }
                                        // Leaves without starting the purchase. After granting the
                                        // permission, the user taps the buy button again to reach
                                        // the flow.
                                        return;
                                    }
                                    // 権限が許可されている場合は購入フローを起動
                                    mBillingManager.initiatePurchaseFlow(SKU_OMAMORI, BillingClient.SkuType.INAPP);
                                }

                            }
                        })
                        .setNegativeButton("キャンセル", null)
                        .show();
            }
        });

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference once the fragment leaves its activity.
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // If the activity has no framework action bar, getActionBar returns null. The
            // resulting exception is caught and printed, and the title stays unchanged.
            getActivity().getActionBar().setTitle("名字御守プレビュー");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // ------------------------------------------------------
        // BillingManagerについて
        // BillingClientとの接続を解除する
        if (mBillingManager != null) {
            // Ends the billing client connection before the fragment is torn down. The null check
            // covers an onCreate that stopped before the manager was built.
            mBillingManager.destroy();
        }
        // ------------------------------------------------------
        super.onDestroy();
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Handles the completion dialog's button. For BUTTON_NEUTRAL it opens
     * MyojiOmamoriCreatedFragment with the surname, amulet number and product id, and other button
     * codes do nothing. Unlike the preview transactions, this one sets no tag.
     */
    public class CompletedListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {// neutralButtonのView.OnClickListenerの処理
                case DialogInterface.BUTTON_NEUTRAL:
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

                    Bundle args = new Bundle();
                    args.putString("myojiKanji", myojiKanji);//名字を引継ぎ
                    args.putInt("omamoriId", omamoriId);
                    args.putString("productId", SKU_OMAMORI);
                    MyojiOmamoriCreatedFragment fragment = new MyojiOmamoriCreatedFragment();
                    fragment.setArguments(args);
                    fragmentTransaction.replace(R.id.container, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    break;
            }
        }
    }
}
