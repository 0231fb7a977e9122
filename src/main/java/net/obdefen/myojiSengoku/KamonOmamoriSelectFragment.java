/*
 * Sets the action bar title for the family-crest charm screen and otherwise runs the inherited
 * surname charm flow unchanged.
 */
package net.obdefen.myojiSengoku;

import android.os.Bundle;

/**
 * 家紋御守を作る
 * 名字御守と同じ流れ(デザイン選択→プレビュー→購入)で、名前欄には渡された名字を入れておく
 */
public class KamonOmamoriSelectFragment extends MyojiOmamoriSelectFragment {

    public KamonOmamoriSelectFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // getActionBar can return null; the catch keeps that from crashing the screen.
            getActivity().getActionBar().setTitle("家紋御守を作る");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
