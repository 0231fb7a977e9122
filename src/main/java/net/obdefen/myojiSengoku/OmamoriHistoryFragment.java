/*
 * Lists the charm images saved by MyojiOmamoriCreatedFragment, newest first, in a vertical layout.
 * getOmamoriDir is the shared way both fragments locate the folder, and it creates the folder on
 * demand. With no files, the screen shows only a message.
 */
package net.obdefen.myojiSengoku;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * これまでに作成した御守(MyojiOmamoriCreatedFragmentが保存した画像)を新しい順に表示します。
 */
public class OmamoriHistoryFragment extends Fragment {

    public OmamoriHistoryFragment() {
        // Required empty public constructor
    }

    /**
     * 作成した御守の画像を保存するフォルダ
     */
    static File getOmamoriDir(Context context) {
        File dir = new File(context.getFilesDir(), "omamori");
        // mkdirs creates the folder on first use and does nothing if it already exists, so callers
        // can write or list without checking.
        dir.mkdirs();
        return dir;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //オプションメニューを使う
        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.omamori_history, container, false);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.linearLayout1);

        // listFiles returns null when the path is not a readable directory, and the check below
        // treats that like an empty folder.
        File[] files = getOmamoriDir(getActivity()).listFiles();
        if (files == null || files.length == 0) {
            ((TextView) view.findViewById(R.id.messageTextView)).setText("まだ御守を作成していません");
            return view;
        }
        // ファイル名の作成時刻で新しい順に並べる
        Arrays.sort(files);
        for (int i = files.length - 1; i >= 0; i--) {
            View embeddedView = inflater.inflate(R.layout.kamon_omamori_select_list, null);
            ImageView imageView = (ImageView) embeddedView.findViewById(R.id.omamoriImageView);
            // An unreadable file leaves the row's image empty, but the row is still added.
            try {
                InputStream is = new FileInputStream(files[i]);
                imageView.setImageBitmap(BitmapFactory.decodeStream(is));
                is.close();
            } catch (Exception e) {
            }
            ll.addView(embeddedView);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            getActivity().getActionBar().setTitle("御守の作成履歴");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
