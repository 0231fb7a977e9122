/*
 * Shows the famous warlords who have come to the player's village as a list, each row with a
 * portrait from the comeFamous asset folder and the joined surname and given name. The rows are
 * fetched once from myojiSengokuData.getComeFamousExist, using the comeFamousId stored in shared
 * preferences. The adapter and the row click handler both index into that same itemList field.
 * Tapping a row opens a detail dialog whose buttons launch the three charm screens with that row's
 * surname, while the separate charm button opens the same screens with no extras.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;

public class FamousResidentListActivity extends TemplateGameMainActivity {
	MyojiSengokuData myojiSengokuData;
	SQLiteDatabase myojiSengokuDataDb;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuUserDataDb;

	/**
	 * Rows from getComeFamousExist, each a Map read through the keys image, myoji, namae and id;
	 * it is filled once in onCreate and then read by every adapter method and by the item click
	 * handler.
	 */
	List itemList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.famous_resident_list);

		// myojiSengokuDataのインスタンス取得
		myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
		// DBインスタンス取得
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		// myojiSengokuUserDataのインスタンス取得
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
		// DBインスタンス取得
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

		// SharedPreferencesの読み込み
		SharedPreferences sharedPreferences = this.getSharedPreferences(
				getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
		// Defaults to 0 when the key has never been written, and is passed unchanged to
		// getComeFamousExist.
		int comeFamousId = sharedPreferences.getInt("comeFamousId", 0);

		itemList = myojiSengokuData.getComeFamousExist(comeFamousId);
		// A null or empty result only shows a notice that no famous warlord has arrived yet, and
		// setup continues below. The notice ignores back and outside taps, so only its OK button
		// closes it.
		if(itemList == null || itemList.size() == 0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					new ContextThemeWrapper(this, R.style.MyDialogTheme));
			dialog.setCancelable(false);
			dialog.setTitle("有名武将一覧");
			dialog.setMessage("まだ村に有名武将は来ていないようです");
			dialog.setNegativeButton("OK", null);
			AlertDialog popup = dialog.show();
			popup.setCanceledOnTouchOutside(false);
		}

		ListView listView = (ListView)this.findViewById(R.id.listView);

		final LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);

		// The adapter maps each list position straight onto itemList: getCount is its size,
		// getItem is the Map at that index and getItemId is the position itself.
		BaseAdapter adapter = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// A fresh row is inflated on every call without using convertView, so each row
				// reopens and decodes its portrait whenever it is drawn.
				View itemView = layoutInflater.inflate(R.layout.famous_resident_list_list, null);

				ImageView imageView = (ImageView)itemView.findViewById(R.id.imageView);
				TextView nameTextView = (TextView)itemView.findViewById(R.id.nameTextView);
				TextView descriptionTextView = (TextView)itemView.findViewById(R.id.descriptionTextView);
				ImageView rareImageView = (ImageView)itemView.findViewById(R.id.rareImageView);

				Map item = (Map)itemList.get(position);
				// The asset path is comeFamous/ plus the row's image value, so an image of a.png
				// opens comeFamous/a.png. The name is set inside the same try, so if the open or
				// decode throws, or a key is missing, the row shows neither portrait nor name.
				try {
					InputStream inputStream = getResources().getAssets().open("comeFamous/"
							+ item.get("image").toString());
					Bitmap imageBmp = BitmapFactory.decodeStream(inputStream);

					// imageBmp is still held as a strong local reference, so get() returns the
					// decoded bitmap here.
					SoftReference<Bitmap> imageBmpSf = new SoftReference<Bitmap>(imageBmp);
					imageView.setImageBitmap(imageBmpSf.get());
					inputStream.close();

					nameTextView.setText(item.get("myoji").toString() + item.get("namae").toString());
				} catch(Exception e) {
				}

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
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
				// Declared final so the button handlers below can read the tapped row's surname
				// and id after onItemClick has returned.
				final Map item = (Map)itemList.get(itemPosition);

				final Dialog dialog = new Dialog(new ContextThemeWrapper(
						FamousResidentListActivity.this, R.style.MyDialogTheme));
				dialog.setContentView(R.layout.famous_resident_dialog);
				dialog.setTitle(null);
				// With back and outside taps both disabled, the OK button is the only way to close
				// the detail dialog.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);

				TextView titleTextView = (TextView)dialog.findViewById(R.id.titleTextView);
				titleTextView.setText(item.get("myoji").toString() + item.get("namae").toString());

				// Uses the same comeFamous/ asset lookup as the list row; if it fails, the
				// dialog's image view keeps whatever the layout defines.
				try {
					InputStream inputStream = getResources().getAssets().open("comeFamous/"
							+ item.get("image").toString());
					Bitmap imageBmp = BitmapFactory.decodeStream(inputStream);

					SoftReference<Bitmap> imageBmpSf = new SoftReference<Bitmap>(imageBmp);
					ImageView imageView = (ImageView)dialog.findViewById(R.id.imageView);
					imageView.setImageBitmap(imageBmpSf.get());
					inputStream.close();
				} catch(Exception e) {
				}

				View omamoriSengokuButton = dialog.findViewById(R.id.omamoriSengokuButton);
				omamoriSengokuButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FamousResidentListActivity.this, SengokuOmamoriActivity.class);
						intent.putExtra("myojiKanji", item.get("myoji").toString());
						// Only this button forwards the row id. The id value must parse as a
						// decimal int, otherwise parseInt throws NumberFormatException when the
						// button is clicked.
						intent.putExtra("comeFamousId", Integer.parseInt(item.get("id").toString()));
						startActivity(intent);
					}
				});
				View omamoriMyojiButton = dialog.findViewById(R.id.omamoriMyojiButton);
				omamoriMyojiButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FamousResidentListActivity.this, MyojiOmamoriActivity.class);
						intent.putExtra("myojiKanji", item.get("myoji").toString());
						startActivity(intent);
					}
				});
				View omamoriKamonButton = dialog.findViewById(R.id.omamoriKamonButton);
				omamoriKamonButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FamousResidentListActivity.this, KamonOmamoriActivity.class);
						intent.putExtra("myojiKanji", item.get("myoji").toString());
						startActivity(intent);
					}
				});

				final View okButton = dialog.findViewById(R.id.okButton);
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ダイアログを閉じる
						dialog.dismiss();
					}
				});

				// ダイアログ表示
				dialog.show();
			}
		});

		// フッターメニュー
		ImageButton menuMainImageButton = (ImageButton)this.findViewById(R.id.menuMainImageButton);
		menuMainImageButton.setOnClickListener(this.menuMainListener);
		ImageButton menuVillageImageButton = (ImageButton)this.findViewById(R.id.menuVillageImageButton);
		menuVillageImageButton.setOnClickListener(this.menuVillageListener);
		ImageButton menuRankingImageButton = (ImageButton)this.findViewById(R.id.menuRankingImageButton);
		menuRankingImageButton.setOnClickListener(this.menuRankingListener);
		ImageButton menuChargeImageButton = (ImageButton)this.findViewById(R.id.menuChargeImageButton);
		menuChargeImageButton.setOnClickListener(this.menuChargeListener);
		ImageButton menuHowToUseImageButton = (ImageButton)this.findViewById(R.id.menuHowToUseImageButton);
		menuHowToUseImageButton.setOnClickListener(this.menuHowToUseListener);
		ImageButton menuBbsImageButton = (ImageButton)this.findViewById(R.id.menuBbsImageButton);
		menuBbsImageButton.setOnClickListener(this.menuBbsListener);

		// 御守りボタン
		View omamoriButton = this.findViewById(R.id.omamoriButton);
		omamoriButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order of these labels fixes the which index checked below: 0 opens the
				// warlord charm, 1 the surname charm and 2 the crest charm.
				final CharSequence[] items = { "武将御守", "名字御守", "家紋御守" };

				// AlertDialogを使用
				AlertDialog.Builder builder = new AlertDialog.Builder(
						new ContextThemeWrapper(FamousResidentListActivity.this, R.style.MyDialogTheme));
				builder.setTitle("御守")
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// リスト選択時の処理
								if(which == 0) {
									// Unlike the detail dialog buttons, these launches carry no
									// myojiKanji or comeFamousId extras.
									Intent intent = new Intent(FamousResidentListActivity.this, SengokuOmamoriActivity.class);
									startActivity(intent);
								} else if(which == 1) {
									Intent intent = new Intent(FamousResidentListActivity.this, MyojiOmamoriActivity.class);
									startActivity(intent);
								} else if(which == 2) {
									Intent intent = new Intent(FamousResidentListActivity.this, KamonOmamoriActivity.class);
									startActivity(intent);
								}
							}
						});
				// Unlike the other dialogs here, this menu is cancelable, so back closes it
				// without starting anything.
				builder.setCancelable(true);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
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
