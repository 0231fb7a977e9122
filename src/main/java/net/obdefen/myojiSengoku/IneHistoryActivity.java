/*
 * Lists the rows returned by getIneUseHistory, one row per change, each with an icon, the signed
 * amount, the time, and the balance after it. The list is loaded once in onCreate; when it is
 * empty, only an information dialog is shown over the empty list. Each row picks its image by
 * item_kind: with no kind, it picks one of two ine icons by item_image, and otherwise it decodes a
 * bitmap from the asset folder for that kind.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

/**
 * 村の財政記録 (稲の増減の履歴を新しい順に表示する)
 */
public class IneHistoryActivity extends TemplateGameMainActivity {
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuUserDataDb;

	/**
	 * History rows as Maps read for item_kind, item_image, item_name, ine, current_ine and
	 * ine_use_date, kept in the order getIneUseHistory returns them.
	 */
	List itemList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ine_history);

		// myojiSengokuUserDataのインスタンス取得
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

		// 稲の履歴 (新しい順)
		itemList = myojiSengokuUserData.getIneUseHistory();
		if (itemList.size() == 0) {
			new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme))
					.setTitle("村の財政記録")
					.setMessage("まだ記録はありません")
					.setNegativeButton("OK", null)
					.show()
					.setCanceledOnTouchOutside(false);
		}

		ListView listView = (ListView) findViewById(R.id.listView);
		final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// One formatter is shared by every row and uses the device's default locale and time zone.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");

		listView.setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View rowView = layoutInflater.inflate(R.layout.ine_history_list, null);
				ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView);
				TextView nameTextView = (TextView) rowView.findViewById(R.id.nameTextView);
				TextView descriptionTextView = (TextView) rowView.findViewById(R.id.descriptionTextView);

				Map item = (Map) itemList.get(position);
				// A null item_kind is treated as empty, so it takes the plain ine branch instead
				// of failing on toString.
				String kind = item.get("item_kind") == null ? "" : item.get("item_kind").toString();

				// 稲そのものの増減は稲の画像、アイテムの購入はアイテムの画像
				if (kind.length() == 0) {
					// Only an item_image of exactly "ine2.png" gives the ine2 icon; any other
					// value, including null, gives ine0.
					imageView.setImageResource("ine2.png".equals(item.get("item_image")) ? R.drawable.ine2 : R.drawable.ine0);
				} else {
					try {
						String dir = "";
						// Kinds 2 and 3 share one folder; e.g. kind "3" with item_image "X.png"
						// opens "item/2/X.png", while a kind outside 1 to 5 leaves dir empty and
						// opens the name from the asset root.
						if (kind.equals("1")) {
							dir = "item/1/";
						} else if (kind.equals("2") || kind.equals("3")) {
							dir = "item/2/";
						} else if (kind.equals("4")) {
							dir = "item/4/";
						} else if (kind.equals("5")) {
							dir = "item/5/";
						}
						InputStream is = getResources().getAssets().open(dir + item.get("item_image").toString());
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						imageView.setImageBitmap(new SoftReference<Bitmap>(bitmap).get());
						is.close();
					} catch (Exception e) {
						// 画像が読めない場合は表示しない
					}
				}

				NumberFormat numberFormat = NumberFormat.getNumberInstance();
				long ine = Long.parseLong(item.get("ine").toString());
				// A plus sign is added only for positive amounts; negative ones get their minus
				// from the formatter, e.g. -1500 shows as "-1,500稲", and zero shows with no sign.
				nameTextView.setText(item.get("item_name").toString() + "　" + (ine > 0 ? "+" : "") + numberFormat.format(ine) + "稲");
				// ine_use_date is parsed as a double and cast to long, so a value stored in
				// floating-point form still yields epoch milliseconds for Date.
				descriptionTextView.setText(sdf.format(new Date((long) Double.parseDouble(item.get("ine_use_date").toString())))
						+ "　残り" + numberFormat.format(Long.parseLong(item.get("current_ine").toString())) + "稲");

				return rowView;
			}

			@Override
			public Object getItem(int position) {
				return itemList.get(position);
			}

			@Override
			public int getCount() {
				return itemList.size();
			}

			@Override
			public long getItemId(int position) {
				return position;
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

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
