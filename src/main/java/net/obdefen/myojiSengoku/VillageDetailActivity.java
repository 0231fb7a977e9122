/*
 * Village information screen. onCreate fills the header texts once: the surname, office rank and 稲
 * points come from preferences and IneCrypt, and the population figures from MyojiSengokuUserData.
 * It also loads the village history from MyojiSengokuUserData into a ListView, and nothing here
 * refreshes these while the screen stays open. The used-item button queries the active items on
 * each click. It shows them in a dialog with an asset image, an end time and a description, or
 * shows a plain message when there are none. Footer buttons reuse the inherited listeners.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.obdefen.util.string.IneCrypt;

/**
 * 村情報画面 (村の概要と村の歴史、使用中のアイテム)
 */
public class VillageDetailActivity extends TemplateGameMainActivity {
	/**
	 * Helpers opened in onCreate; myojiSengokuUserData is used again by the used-item listener on
	 * each click.
	 */
	MyojiSengokuData myojiSengokuData;
	SQLiteDatabase myojiSengokuDataDb;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuUserDataDb;

	/** 村の歴史 (新しい順) */
	List historyList;

	/**
	 * Shared by both adapters, with the pattern year/month/day hour:minute in the default time
	 * zone; it is used only from getView on the UI thread.
	 */
	final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.village_detail);

		myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

		// Preferences supply the surname for the title and officeRank; the default 0 shows なし
		// instead of a getByRank lookup.
		SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
		// Digits are grouped for the locale, so a population of 1200 with maximums 800 and 700
		// shows as 1,200人 (最大1,500人) where commas group thousands.
		NumberFormat numberFormat = NumberFormat.getNumberInstance();

		// 村名
		((TextView) findViewById(R.id.titleTextView)).setText(prefs.getString("myoji", "") + "村");
		// 村人数 (最大人数は村1と村2の合計)
		((TextView) findViewById(R.id.populationTextView)).setText("村人数" + numberFormat.format(myojiSengokuUserData.getPopulation())
				+ "人 (最大" + numberFormat.format(myojiSengokuUserData.getMaxPopulation() + myojiSengokuUserData.getMaxPopulation2()) + "人)");
		// 官位
		int officeRank = prefs.getInt("officeRank", 0);
		((TextView) findViewById(R.id.officeRankTextView)).setText("官位 " + (officeRank != 0 ? myojiSengokuData.getByRank(officeRank) : "なし"));
		// 稲
		((TextView) findViewById(R.id.ineTextView)).setText(numberFormat.format(IneCrypt.getInePoints(this)) + "稲");

		// 村の歴史
		historyList = myojiSengokuUserData.getVillageHistory();
		// historyList was loaded once above and the adapter indexes it directly, so its size and
		// contents set what the list shows.
		ListView listView = (ListView) findViewById(R.id.listView);
		final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		listView.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A fresh row is inflated on every call and convertView is ignored; the
				// ine_history_list layout is shared with the used-item dialog.
				View rowView = layoutInflater.inflate(R.layout.ine_history_list, null);
				// History entries have no picture, so the icon is hidden.
				rowView.findViewById(R.id.imageView).setVisibility(View.GONE);
				// Each entry is a map. history_time is parsed as a double and truncated to long,
				// so both 1.0E12 and a plain integer become epoch milliseconds for Date.
				Map item = (Map) historyList.get(position);
				((TextView) rowView.findViewById(R.id.nameTextView)).setText(item.get("message").toString());
				((TextView) rowView.findViewById(R.id.descriptionTextView)).setText(
						sdf.format(new Date((long) Double.parseDouble(item.get("history_time").toString()))));
				return rowView;
			}

			@Override
			public Object getItem(int position) {
				return historyList.get(position);
			}

			@Override
			public int getCount() {
				return historyList.size();
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
		});

		// 使用中アイテムボタン
		Button usedItemButton = (Button) findViewById(R.id.usedItemButton);
		usedItemButton.setOnClickListener(usedItemListener);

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

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 効果が続いている使用中アイテムの一覧をダイアログで表示する
	 */
	View.OnClickListener usedItemListener = new View.OnClickListener() {
		public void onClick(View v) {
			final List usedItems = myojiSengokuUserData.getUsedItems();
			// Queried again on every click, so items that started after the screen opened still
			// appear.
			if (usedItems.size() == 0) {
				new AlertDialog.Builder(new ContextThemeWrapper(VillageDetailActivity.this, R.style.MyDialogTheme))
						.setTitle("使用中のアイテム")
						.setMessage("使用中のアイテムはありません")
						.setNegativeButton("OK", null)
						.show()
						.setCanceledOnTouchOutside(false);
				return;
			}

			// A plain Dialog with the ine_history_dialog layout holds the list and its OK button.
			final Dialog dialog = new Dialog(new ContextThemeWrapper(VillageDetailActivity.this, R.style.MyDialogTheme));
			dialog.setContentView(R.layout.ine_history_dialog);
			dialog.setTitle("使用中のアイテム");

			ListView listView = (ListView) dialog.findViewById(R.id.listView);
			final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			listView.setAdapter(new BaseAdapter() {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View rowView = inflater.inflate(R.layout.ine_history_list, null);
					ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView);
					// The end time is item_from in milliseconds plus item_effect_time times 1000:
					// from 1,000,000 and 3600 s it gives 4,600,000 ms. The no-expiry value
					// 9999999999 times 1000 still fits in a long, and its label then replaces the
					// end-time text.
					Map item = (Map) usedItems.get(position);
					try {
						// The folder depends on item_kind: kinds 2 and 3 use item/2/, kinds 4 and
						// 5 their own folders, and any other kind item/1/. Kind 3 with image a.png
						// loads item/2/a.png.
						String dir = "item/1/";
						if (item.get("item_kind").toString().equals("2") || item.get("item_kind").toString().equals("3")) {
							dir = "item/2/";
						} else if (item.get("item_kind").toString().equals("4")) {
							dir = "item/4/";
						} else if (item.get("item_kind").toString().equals("5")) {
							dir = "item/5/";
						}
						// Any failure here, such as a missing asset or a null map value, leaves
						// the image empty while the texts below are still filled.
						InputStream is = getResources().getAssets().open(dir + item.get("item_image").toString());
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						imageView.setImageBitmap(new SoftReference<Bitmap>(bitmap).get());
						is.close();
					} catch (Exception e) {
						// 画像が読めない場合は表示しない
					}
					// 効果の終わる時刻 (item_fromはミリ秒、item_effect_timeは秒)
					long until = (long) Double.parseDouble(item.get("item_from").toString())
							+ Long.parseLong(item.get("item_effect_time").toString()) * 1000;
					((TextView) rowView.findViewById(R.id.nameTextView)).setText(item.get("item_name").toString() + "　" + sdf.format(new Date(until)) + "まで");
					// 9999999999は有効期限のないアイテム
					if (Long.parseLong(item.get("item_effect_time").toString()) == 9999999999L) {
						((TextView) rowView.findViewById(R.id.nameTextView)).setText(item.get("item_name").toString() + "　(有効期限なし)");
					}
					((TextView) rowView.findViewById(R.id.descriptionTextView)).setText(item.get("item_text").toString());
					return rowView;
				}

				@Override
				public Object getItem(int position) {
					return usedItems.get(position);
				}

				@Override
				public int getCount() {
					return usedItems.size();
				}

				@Override
				public long getItemId(int position) {
					return position;
				}
			});

			// OK only dismisses the dialog; the dialog and its adapter are rebuilt on the next
			// click.
			dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	};
}
