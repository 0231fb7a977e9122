/*
 * Lists every resident household except the player's own and, after a confirmation dialog, removes
 * the chosen one from the village. onCreate filters the resident maps into itemList, and both the
 * adapter and the click listener read that list by position, so rows appear in the order
 * getResident returned them, minus the own_flg "1" rows. Confirming calls expel, which deletes the
 * household, uses up the first owned item whose item_effect is "19", writes a village history
 * entry and then returns to the village screen.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 居住者追放系アイテム(効果19)で村から追放する家を選ぶ画面
 */
public class ExpelResidentListActivity extends TemplateGameMainActivity {
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuUserDataDb;

	/**
	 * Resident rows shown in the list, each a Map read for myoji, population and own_flg; it is
	 * filled once in onCreate and never refreshed while the screen is open.
	 */
	List itemList = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resident_list);

		// myojiSengokuUserDataのインスタンス取得
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

		// 自家(own_flg=1)は追放できない
		for (Object o : myojiSengokuUserData.getResident()) {
			// Putting the constant first in equals means a row with no own_flg counts as not the
			// player's and does not throw; only the string "1" is excluded.
			if (!"1".equals(((Map) o).get("own_flg"))) {
				itemList.add(o);
			}
		}

		((TextView) findViewById(R.id.titleTextView)).setText("追放する家を選んでください");
		// With nothing to expel the dialog only informs: the screen stays open with an empty list
		// and the footer buttons still work.
		if (itemList.size() == 0) {
			new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme))
					.setTitle("")
					.setMessage("追放できる家はありません")
					.setNegativeButton("OK", null)
					.show()
					.setCanceledOnTouchOutside(false);
		}

		ListView listView = (ListView) findViewById(R.id.listView);
		final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		listView.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each call inflates a new row from the history row layout and hides its image, so
				// only the household name and population are shown.
				View itemView = layoutInflater.inflate(R.layout.ine_history_list, null);
				itemView.findViewById(R.id.imageView).setVisibility(View.GONE);

				Map item = (Map) itemList.get(position);
				((TextView) itemView.findViewById(R.id.nameTextView)).setText(item.get("myoji").toString() + "家");
				((TextView) itemView.findViewById(R.id.descriptionTextView)).setText(
						NumberFormat.getNumberInstance().format(Integer.parseInt(item.get("population").toString())) + "人");
				return itemView;
			}

			@Override
			public long getItemId(int position) {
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
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The surname is captured here because expel works by myoji, not by list position;
				// Cancel has no listener, and outside taps are disabled, so the dialog closes only
				// through one of its buttons.
				final String myoji = ((Map) itemList.get(position)).get("myoji").toString();
				new AlertDialog.Builder(new ContextThemeWrapper(ExpelResidentListActivity.this, R.style.MyDialogTheme))
						.setTitle(myoji + "家")
						.setMessage(myoji + "家を村から追放しますか？")
						.setNegativeButton("キャンセル", null)
						.setPositiveButton("追放する", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								expel(myoji);
							}
						})
						.show()
						.setCanceledOnTouchOutside(false);
			}
		});

		// フッターメニュー
		ImageButton menuMainImageButton = (ImageButton) findViewById(R.id.menuMainImageButton);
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

	/**
	 * 家を追放し、居住者追放系アイテムを1つ使う
	 */
	void expel(String myoji) {
		// Deletion is keyed on the surname string alone.
		myojiSengokuUserData.deleteMyoji(myoji);
		// 所有アイテム画面はアイテムを渡さないので、ここで効果19のアイテムを探して使う
		for (Object o : myojiSengokuUserData.getItems()) {
			if ("19".equals(((Map) o).get("item_effect"))) {
				myojiSengokuUserData.useItem((Map) o);
				break;
			}
		}
		// The history entry is tagged "19", the same effect code used to find the item.
		myojiSengokuUserData.insertVillageHistory(myoji + "家を村から追放しました", "19");

		// setCancelable(false) together with disabled outside taps means the player must press OK,
		// so leaving this dialog always goes through the village screen.
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme))
				.setCancelable(false)
				.setTitle("")
				.setMessage(myoji + "家を村から追放しました")
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//村の画面へ戻る
						Intent intent = new Intent(ExpelResidentListActivity.this, VillageActivity.class);
						startActivity(intent);
						// finish drops this list, which was built before the deletion, so Back
						// from the village does not return to a list still showing the expelled
						// household.
						finish();
					}
				})
				.show()
				.setCanceledOnTouchOutside(false);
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
