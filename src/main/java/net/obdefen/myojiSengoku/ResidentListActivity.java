/*
 * Lists the village's households. onCreate reads the list once from getResident2 and the total
 * population for the title. An anonymous BaseAdapter then renders each map entry as a name and a
 * head count. The footer buttons reuse listeners inherited from TemplateGameMainActivity. The list
 * is not reloaded afterwards, so changes appear only when the screen is created again.
 */
package net.obdefen.myojiSengoku;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

/**
 * 村人一覧 (2人以上の家を人数の多い順に表示する)
 */
public class ResidentListActivity extends TemplateGameMainActivity {
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuUserDataDb;

	/**
	 * Each element is a Map that must hold the myoji and population keys, both read in getView.
	 */
	List itemList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resident_list);

		// myojiSengokuUserDataのインスタンス取得
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

		// Loaded once here; the adapter reads this same list, so its size fixes getCount.
		itemList = myojiSengokuUserData.getResident2();

		// タイトル (村人数)
		((TextView) findViewById(R.id.titleTextView)).setText(
				"村人一覧(" + NumberFormat.getNumberInstance().format(myojiSengokuUserData.getPopulation()) + "人)");

		ListView listView = (ListView) findViewById(R.id.listView);
		final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		listView.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// convertView is not reused, so every call inflates a fresh row with its own
				// views.
				View itemView = layoutInflater.inflate(R.layout.ine_history_list, null);
				// 家ごとの画像はないので画像欄は使わない
				itemView.findViewById(R.id.imageView).setVisibility(View.GONE);

				// population is parsed as an int and formatted with grouping, so 1234 shows as
				// 1,234人 in a locale that groups by thousands.
				Map item = (Map) itemList.get(position);
				((TextView) itemView.findViewById(R.id.nameTextView)).setText(item.get("myoji").toString() + "家");
				((TextView) itemView.findViewById(R.id.descriptionTextView)).setText(
						NumberFormat.getNumberInstance().format(Integer.parseInt(item.get("population").toString())) + "人");
				return itemView;
			}

			@Override
			public long getItemId(int position) {
				// The entries have no id of their own, so the position serves as the id.
				return position;
			}

			@Override
			public Object getItem(int position) {
				return itemList.get(position);
			}

			@Override
			public int getCount() {
				return itemList.size();
			}
		});

		// フッターメニュー
		ImageButton menuMainImageButton = (ImageButton) findViewById(R.id.menuMainImageButton);
		// These listener fields come from TemplateGameMainActivity, and each footer button opens
		// the screen its listener points at.
		menuMainImageButton.setOnClickListener(this.menuMainListener);
		ImageButton menuVillageImageButton = (ImageButton) findViewById(R.id.menuVillageImageButton);
		menuVillageImageButton.setOnClickListener(this.menuVillageListener);
		ImageButton menuRankingImageButton = (ImageButton) findViewById(R.id.menuRankingImageButton);
		menuRankingImageButton.setOnClickListener(this.menuRankingListener);
		ImageButton menuChargeImageButton = (ImageButton) findViewById(R.id.menuChargeImageButton);
		menuChargeImageButton.setOnClickListener(this.menuChargeListener);
		ImageButton menuHowToUseImageButton = (ImageButton) findViewById(R.id.menuHowToUseImageButton);
		menuHowToUseImageButton.setOnClickListener(this.menuHowToUseListener);
		ImageButton menuBbsImageButton = (ImageButton) findViewById(R.id.menuBbsImageButton);
		menuBbsImageButton.setOnClickListener(this.menuBbsListener);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
