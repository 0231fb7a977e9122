/*
 * Sells the field items from the master data for ine points. A row tap passes three checks in
 * order before a quantity dialog opens: merchant present for merchant-only items, required
 * building owned, and a single unit affordable. Confirming a valid quantity reads the balance
 * again, adds the items to user data, lowers the balance, refreshes the shown balance and list,
 * plays the coin sound when music is on, and writes both a point record and an ine history entry.
 * shortSound is created in onCreate and released in onDestroy.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

import net.obdefen.util.string.IneCrypt;
import net.obdefen.util.string.StringUtil;

/**
 * 田んぼのアイテム購入画面 (商人から肥料などを買う。戻り先は収穫画面)
 */
public class ItemHarvestActivity extends TemplateGameMainActivity {

	/** マスターデータ */
	MyojiSengokuData myojiSengokuData;

	SQLiteDatabase myojiSengokuDataDb;

	/** ユーザデータ */
	MyojiSengokuUserData myojiSengokuUserData;

	SQLiteDatabase myojiSengokuUserDataDb;

	/**
	 * Coin sound created once and restarted on each purchase; MediaPlayer.create returns null on
	 * failure, which the purchase path checks.
	 */
	MediaPlayer shortSound;

	/** アイテムリスト */
	@SuppressWarnings("rawtypes")
	List itemList;

	/** メインボタン (収穫画面に戻る) */
	View.OnClickListener menuMainListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(ItemHarvestActivity.this, HarvestActivity.class);
			startActivity(intent);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.item_harvest);

		// マスターデータを取得
		myojiSengokuData = MyojiSengokuData.getInstance(ItemHarvestActivity.this, getResources().getAssets());
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();

		// ユーザデータを取得
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(ItemHarvestActivity.this, getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

		// 効果音再生のための準備
		shortSound = MediaPlayer.create(ItemHarvestActivity.this, R.raw.coins);

		// 田んぼのアイテム (種別1)
		itemList = myojiSengokuData.getHarvestItem();

		final SharedPreferences preferences = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

		// 保有稲ポイントを表示
		((TextView) findViewById(R.id.ineTextView)).setText(IneCrypt.getInePoints(this) + "稲");

		// ListViewの設定
		final ListView listview = (ListView) findViewById(R.id.listView);
		final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		listview.setAdapter(new BaseAdapter() {
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so every view below has to be set on each call, or a reused
				// row would show the previous item's content.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.item_list, null);
				}

				ImageView itemImageView = (ImageView) convertView.findViewById(R.id.itemImageView);
				TextView nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
				TextView descriptionTextView = (TextView) convertView.findViewById(R.id.descriptionTextView);
				// 田んぼのアイテムは使うと消えるので持っているかの表示はしない
				convertView.findViewById(R.id.ownImageView).setVisibility(ImageView.INVISIBLE);

				Map itemMap = (Map) itemList.get(position);

				// 名前には値段も付記する
				nameTextView.setText(itemMap.get("item_name").toString() + "　"
						+ NumberFormat.getNumberInstance().format(Integer.parseInt(itemMap.get("item_price").toString()))
						+ "稲");
				descriptionTextView.setText(itemMap.get("item_text").toString());

				// 画像の設定
				try {
					// Every item on this screen is read from the kind-1 asset folder.
					InputStream gs = getResources().getAssets().open("item/1/" + itemMap.get("item_image").toString());
					Bitmap itemImage = BitmapFactory.decodeStream(gs);
					SoftReference<Bitmap> ir = new SoftReference<Bitmap>(itemImage);
					itemImageView.setImageBitmap(ir.get());
					gs.close();
				} catch (Exception e) {
					// 画像が読めない場合は表示しない
				}
				return convertView;
			}

			public Object getItem(int position) {
				return itemList.get(position);
			}

			public int getCount() {
				return itemList.size();
			}

			public long getItemId(int position) {
				return position;
			}
		});

		// リストのクリックイベントリスナ
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				long ine = IneCrypt.getInePoints(ItemHarvestActivity.this);
				final Map mapData = (Map) itemList.get(position);

				// 商人がいるかのチェック (商人専売アイテムがあるか)
				if (!preferences.getBoolean("seller", false) && mapData.get("item_seller").toString().equals("1")) {
					new AlertDialog.Builder(new ContextThemeWrapper(ItemHarvestActivity.this, R.style.MyDialogTheme))
							.setTitle(mapData.get("item_name").toString())
							.setMessage("今は商人が村に居ないため購入できません。時々商人が来ているかどうか確認しましょう。")
							.setNegativeButton("OK", null).show()
							.setCanceledOnTouchOutside(false);
					return;
				}

				// 必要な建物のチェック
				if (Integer.parseInt(mapData.get("item_need").toString()) != 0) {
					int needId = Integer.parseInt(mapData.get("item_need").toString());
					if (!myojiSengokuUserData.isOwnedBuilding(needId) && !myojiSengokuUserData.isOwnedBuilding2(needId)) {
						new AlertDialog.Builder(new ContextThemeWrapper(ItemHarvestActivity.this, R.style.MyDialogTheme))
								.setTitle(mapData.get("item_name").toString())
								.setMessage("このアイテムを手に入れるには"
										+ myojiSengokuData.getItem(needId).get("item_name").toString() + "が必要です")
								.setNegativeButton("OK", null).show()
								.setCanceledOnTouchOutside(false);
						return;
					}
				}

				// 稲ポイントのチェック
				if (Integer.parseInt(mapData.get("item_price").toString()) > ine) {
					showShortage(mapData);
					return;
				}

				// 数量を指定して購入する
				final Dialog dialog = new Dialog(new ContextThemeWrapper(ItemHarvestActivity.this, R.style.MyDialogTheme));
				dialog.setContentView(R.layout.item_dialog);
				dialog.setTitle(mapData.get("item_name").toString());

				((TextView) dialog.findViewById(R.id.messageTextView)).setText("1つ"
						+ NumberFormat.getNumberInstance().format(Integer.parseInt(mapData.get("item_price").toString()))
						+ "稲で購入しますか？\n数量を入力してください");

				// [キャンセル]
				dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				// [OK]
				dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// 入力された数量が数字かどうか確認
						String s = ((EditText) dialog.findViewById(R.id.numText)).getText().toString();

						// Length is checked first, so at most five characters ever reach parseInt,
						// which keeps the parse within int range and caps the quantity at 99999.
						if (s.length() > 5) {
							new AlertDialog.Builder(new ContextThemeWrapper(ItemHarvestActivity.this, R.style.MyDialogTheme))
									.setTitle("お知らせ")
									.setMessage("数値は5桁以内で入力してください")
									.setNegativeButton("OK", null)
									.show()
									.setCanceledOnTouchOutside(false);

						} else if (!StringUtil.isNumber(s) || s.length() == 0 || Integer.parseInt(s) < 1) {
							new AlertDialog.Builder(new ContextThemeWrapper(ItemHarvestActivity.this, R.style.MyDialogTheme))
									.setTitle("お知らせ")
									.setMessage("1以上の数値を入力してください")
									.setNegativeButton("OK", null)
									.show()
									.setCanceledOnTouchOutside(false);

						} else {
							// 最新のポイントを取得
							long ine = IneCrypt.getInePoints(ItemHarvestActivity.this);
							// The total is computed in long: price 1200 times quantity 99999 gives
							// 119,998,800.
							long total = Long.parseLong(mapData.get("item_price").toString()) * Long.parseLong(s);

							if (total > ine) {
								showShortage(mapData);
							} else {
								// ユーザデータのアイテムにレコード追加
								myojiSengokuUserData.insertItem(mapData, Integer.parseInt(s));

								// アイテム購入処理
								IneCrypt.setInePoints(ItemHarvestActivity.this, ine - total);

								// 購入アイテム表示などを更新
								((TextView) findViewById(R.id.ineTextView)).setText(IneCrypt.getInePoints(ItemHarvestActivity.this) + "稲");

								// 効果音等の再生
								if (shortSound != null && preferences.getString("music", "1").equals("1")) {
									try {
										shortSound.start();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								// ListViewの表示を更新
								listview.invalidateViews();

								// 購入履歴に情報を追加
								pointRecordsInsert(ine - total, -total, "02");

								// 稲ポイントの履歴を記録
								myojiSengokuUserData.insertIneUseHistory("1",
										mapData.get("item_name").toString() + s + "個",
										mapData.get("item_kind").toString(),
										mapData.get("item_image").toString(),
										-total, ine - total);
							}
						}
						// ダイアログは閉じる
						dialog.dismiss();
					}
				});

				dialog.show();
			}
		});

		// 下部メニュー
		ImageButton menuMainImageButton = (ImageButton) findViewById(R.id.menuMainImageButton);
		menuMainImageButton.setOnClickListener(menuMainListener);
		ImageButton menuVillageImageButton = (ImageButton) findViewById(R.id.menuVillageImageButton);
		menuVillageImageButton.setOnClickListener(menuVillageListener);
		ImageButton menuRankingImageButton = (ImageButton) findViewById(R.id.menuRankingImageButton);
		menuRankingImageButton.setOnClickListener(menuRankingListener);
		ImageButton menuChargeImageButton = (ImageButton) findViewById(R.id.menuChargeImageButton);
		menuChargeImageButton.setOnClickListener(menuChargeListener);
		ImageButton menuHowToUseImageButton = (ImageButton) findViewById(R.id.menuHowToUseImageButton);
		menuHowToUseImageButton.setOnClickListener(menuHowToUseListener);
		ImageButton menuBbsImageButton = (ImageButton) findViewById(R.id.menuBbsImageButton);
		menuBbsImageButton.setOnClickListener(menuBbsListener);
	}

	/**
	 * 稲が足りない時のダイアログ (稲チャージ画面へ誘導)
	 */
	void showShortage(Map mapData) {
		// The neutral button opens the charge screen, finishes this one and sets the inherited
		// isEvent to false; OK only closes the dialog.
		new AlertDialog.Builder(new ContextThemeWrapper(ItemHarvestActivity.this, R.style.MyDialogTheme))
				.setTitle(mapData.get("item_name").toString())
				.setMessage("稲が足りません").setNegativeButton("OK", null)
				.setNeutralButton("稲チャージする", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ItemHarvestActivity.this, ChargeActivity.class);
						startActivity(intent);
						finish();
						isEvent = false;
					}
				}).show().setCanceledOnTouchOutside(false);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Setting the field to null after release makes the null check on the purchase path skip
		// playback.
		if (shortSound != null) {
			shortSound.release();
			shortSound = null;
		}
		super.onDestroy();
	}
}
