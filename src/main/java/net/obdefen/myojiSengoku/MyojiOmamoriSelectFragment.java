/*
 * Lets the user type a surname and pick one of eight amulet designs. onCreateView fills the text
 * field with any surname passed in, makes Enter close the keyboard and links the history button to
 * OmamoriHistoryFragment. It then inflates eight rows, each showing a design image from assets.
 * Tapping a row reads the current text and opens MyojiOmamoriPreviewFragment with that surname and
 * the row's 1-based number, adding the transaction to the back stack.
 */
package net.obdefen.myojiSengoku;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.InputStream;
import java.lang.ref.SoftReference;

/**
 * A simple {@link Fragment} subclass.
 */
public class MyojiOmamoriSelectFragment extends Fragment {

    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "myojiKanji";
    String str;
    String selectId = "0";
    String yuraiStr;
    private ProgressDialog progressDialog;

    /**
     * Surname from the arguments, used only to prefill the text field.
     */
    private String myojiKanji = "";

    private OnFragmentInteractionListener mListener;

    public MyojiOmamoriSelectFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the field stays "", and the text field keeps its layout text.
        if (getArguments() != null) {
            myojiKanji = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //オプションメニューを使う
        setHasOptionsMenu(true);

        //view移行
        View view = inflater.inflate(R.layout.myoji_omamori_select, container, false);

        EditText myojiKanjiEditText = (EditText) view.findViewById(R.id.myojiKanjiEditText);
        // The null check is there because getString gives null for a missing key; an empty value
        // also leaves the field as inflated.
        if (myojiKanji != null && myojiKanji.length() != 0) {
            myojiKanjiEditText.setText(myojiKanji);
        }

        //Enterキーでキーボードを閉じる
        myojiKanjiEditText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down of Enter is consumed by returning true. Other keys, and the
                // Enter key-up, fall through to default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // キーボードを閉じる
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    return true;
                }
                return false;
            }
        });

        //履歴ボタン
        Button historyButton = (Button) view.findViewById(R.id.historyButton);

        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the history screen under the tag "OmamoriHistoryFragment"; it is added to
                // the back stack so Back returns here.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                Fragment fragment = null;
                fragment = new OmamoriHistoryFragment();
                fragmentTransaction.replace(R.id.container, fragment, "OmamoriHistoryFragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        //リスト追加(一覧を読み込み)
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Container that receives the eight inflated rows in order 1 to 8.
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.linearLayout1);

        //リストを追加
        for (int i = 1; i <= 8; i++) {
            // Each row is inflated without a parent and attached afterwards with ll.addView.
            View embeddedView = layoutInflater.inflate(R.layout.kamon_omamori_select_list, null);
            // A final copy of the loop counter, because the anonymous click listener can't capture
            // i itself.
            final int position = i;//ポジションを登録する

            ImageView i2 = (ImageView) embeddedView.findViewById(R.id.omamoriImageView);
            //イメージ追加(アセット内)
            try {
                // Row i loads a two-digit asset name: i = 8 gives myoji_omamori/myoji_img_08.png.
                // If opening fails, the row is shown without an image.
                InputStream is = getResources().getAssets().open("myoji_omamori/myoji_img_" + String.format("%02d", i) + ".png");
                Bitmap bmp = BitmapFactory.decodeStream(is);
                SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(bmp);
                i2.setImageBitmap(softRef.get());
                is.close();
            } catch (Exception e) {
            }

            embeddedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //キーボードを閉じる
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // The text is read at tap time through getView, so edits made after the screen
                    // was built are carried over; an empty entry is passed on as "".
                    EditText e = (EditText) getView().findViewById(R.id.myojiKanjiEditText);

                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    Bundle args = new Bundle();
                    args.putString("myojiKanji", e.getText().toString());//名字を引継ぎ
                    // The 1-based row number becomes omamoriId, from which the preview builds
                    // myoji_img_NN_preview.png.
                    args.putInt("omamoriId", position);
                    MyojiOmamoriPreviewFragment fragment = new MyojiOmamoriPreviewFragment();
                    fragment.setArguments(args);
                    fragmentTransaction.replace(R.id.container, fragment, "MyojiOmamoriPreviewFragment");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
            ll.addView(embeddedView);
        }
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // If getActionBar returns null, the exception is caught and printed, and the title is
            // left unchanged.
            getActivity().getActionBar().setTitle("名字御守を作る");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
