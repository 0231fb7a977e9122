/*
 * Prefills the charm name with a warlord's full name and sets the screen title, reusing the rest
 * of the surname charm flow from its parent.
 */
package net.obdefen.myojiSengoku;

import android.os.Bundle;

import java.util.Map;

/**
 * 武将御守を作る
 * 名字御守と同じ流れ(デザイン選択→プレビュー→購入)で、名前欄には指定された武将の名前を入れておく
 */
public class SengokuOmamoriSelectFragment extends MyojiOmamoriSelectFragment {

    private static final String ARG_PARAM2 = "comeFamousId";

    public SengokuOmamoriSelectFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 武将IDがあれば武将名(名字+名前)を名前欄の初期値にする
        if (getArguments() != null && getArguments().getInt(ARG_PARAM2) > 0) {
            Map famous = MyojiSengokuData.getInstance(getActivity(), getResources().getAssets())
                    .getComeFamous(getArguments().getInt(ARG_PARAM2));
            if (famous.get("myoji") != null) {
                // Done before super.onCreate so the changed argument is in place before the
                // parent's creation runs. The name is the surname followed by the given name, with
                // no separator.
                getArguments().putString("myojiKanji", famous.get("myoji").toString() + famous.get("namae"));
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            getActivity().getActionBar().setTitle("武将御守を作る");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
