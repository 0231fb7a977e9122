/*
 * Runs the village item shop screen. It loads the purchasable items from the master database into
 * a ListView, and shows each row's price, asset image and an owned marker taken from the user
 * database. A tap passes through ordered gates: merchant presence, required building,
 * already-owned or rank and population limits, then point balance. Any failed gate shows a dialog
 * and stops there. Kind 4 items and effects 24, 25 and 36 get a yes/no confirmation, while other
 * items get a quantity dialog. Kinds 2, 3 and 5 are bought in place (points deducted, sound
 * played, list refreshed, history recorded), and other confirmed items are handed to
 * VillageActivity.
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
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obdefen.util.string.IneCrypt;
import net.obdefen.util.string.StringUtil;

/**
 * アイテム購入画面
 */
public class ItemVillageActivity extends TemplateGameMainActivity {

	/** マスターデータ */
	MyojiSengokuData myojiSengokuData;

	SQLiteDatabase myojiSengokuDataDb;

	/** ユーザデータ */
	MyojiSengokuUserData myojiSengokuUserData;

	SQLiteDatabase myojiSengokuUserDataDb;

	/**
	 * Coin sound player, created in onCreate and started after each in-place purchase. It is
	 * released and set to null in onDestroy. MediaPlayer.create returns null when it cannot build
	 * a player, so every use checks for null first.
	 */
	MediaPlayer shortSound;

	/** アイテムリスト */
	@SuppressWarnings("rawtypes")
	List itemList;

	// メニュー系

	/** ボタンのリスナ（武器） */
	View.OnClickListener armsListener = new View.OnClickListener() {

		/*
		 * (非 Javadoc)
		 *
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		public void onClick(View v) {
			ListView listview = (ListView) findViewById(R.id.listView);
			// Scrolls the list so that row 0 sits at the top.
			listview.setSelection(0);
		}
	};

	/** ボタンのリスナ（建物） */
	View.OnClickListener buildingListener = new View.OnClickListener() {

		/*
		 * (非 Javadoc)
		 *
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		public void onClick(View v) {
			// Scrolls to a fixed adapter position, which indexes straight into itemList. It
			// therefore stays correct only while getVillageItem returns rows in the same order and
			// count.
			ListView listview = (ListView) findViewById(R.id.listView);
			// 建物の先頭位置
			listview.setSelection(164);
		}
	};

	/** ボタンのリスナ（その他アイテム） */
	View.OnClickListener otherItemListener = new View.OnClickListener() {

		/*
		 * (非 Javadoc)
		 *
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		public void onClick(View v) {
			// Another fixed index into itemList, with the same dependency on row order as the
			// building button.
			ListView listview = (ListView) findViewById(R.id.listView);
			// その他アイテムの先頭位置
			listview.setSelection(409);
		}
	};

	/** リスナ（特別商人画面へ） */
	View.OnClickListener specialSellerListener = new View.OnClickListener() {

		/*
		 * (非 Javadoc)
		 *
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		public void onClick(View v) {
			Intent intent = new Intent(ItemVillageActivity.this,
					SpecialSellerActivity.class);
			// Opens the special seller screen and finishes this one, so Back does not return here.
			startActivity(intent);
			finish();
		}
	};

	/**
	 * (非 Javadoc)
	 *
	 * @see TemplateGameMainActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById below, or those lookups return null.
		setContentView(R.layout.item_village);

		// マスターデータを取得
		myojiSengokuData = MyojiSengokuData.getInstance(ItemVillageActivity.this, getResources().getAssets());

		// Opens or creates the master database through its helper.
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();

		// ユーザデータを取得
		myojiSengokuUserData = MyojiSengokuUserData
				.getInstance(ItemVillageActivity.this, getResources().getAssets());

		// Same for the user database. Ownership checks in getView and every purchase write go
		// through myojiSengokuUserData.
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

		// 効果音再生のための準備
		shortSound = MediaPlayer.create(ItemVillageActivity.this, R.raw.coins);

		// リスト分の初期化
		itemList = myojiSengokuData.getVillageItem();

		// 読込用ＳＰ（データが存在しなかったらデフォルトデータを使う）
		SharedPreferences preferences = getSharedPreferences(
				getText(R.string.prefs_name).toString(), MODE_PRIVATE);
		// 編集用
		final SharedPreferences.Editor editor = preferences.edit();

		// 保有稲ポイントを表示
		TextView ineTextView = (TextView) findViewById(R.id.ineTextView);

		// The balance is always read through IneCrypt rather than cached. After each purchase it
		// is read again the same way to refresh this text.
		ineTextView.setText(IneCrypt.getInePoints(this) + "稲");

		// 商人が村にいるかを取得
		boolean seller = preferences.getBoolean("seller", false);

		// The default is false, so a missing "seller" key hides the merchant. The tap handler
		// reads the same key again on every tap, so it sees any later change.
		if (seller) {

			TextView sellerText = (TextView) findViewById(R.id.titleTextView);
			sellerText.setText("村アイテム購入(商人が村にいます)");

			// 商人がいる時のみ表示される
			ImageView sellerImageView = (ImageView) findViewById(R.id.sellerImageView);
			sellerImageView.setVisibility(ImageView.VISIBLE);

		}

		// ListViewの設定
		final ListView listview = (ListView) findViewById(R.id.listView);
		// The inflater is kept final because the anonymous adapter below uses it for each new row.
		final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		// The adapter is a thin view over itemList. The count, the items and the positions all
		// come from that list, and the item id is simply the position.
		listview.setAdapter(new BaseAdapter() {

			/*
			 * (非 Javadoc)
			 *
			 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
			 */
			@SuppressWarnings("rawtypes")
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// A row layout is inflated only when ListView has no recycled row to pass in.
					// Recycled rows keep whatever the last item set on them.
					convertView = inflater.inflate(R.layout.item_list, null);
				}

				// 各データの取得
				ImageView itemImageView = (ImageView) convertView.findViewById(R.id.itemImageView);
				TextView nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
				TextView descriptionTextView = (TextView) convertView.findViewById(R.id.descriptionTextView);

				ImageView ownImageView = (ImageView) convertView.findViewById(R.id.ownImageView);
				// The owned marker is reset on every bind because rows are recycled. Without this
				// reset, a row reused from an owned item would keep its marker.
				ownImageView.setVisibility(ImageView.INVISIBLE);  // 持っているかの表示

				// Each row is a Map keyed by column name. Every field below is read with
				// toString(), so a null column value throws NullPointerException.
				Map itemMap = (Map) itemList.get(position);

				// 名前には値段も付記する
				nameTextView.setText(itemMap.get("item_name").toString() + "　"
						+ NumberFormat.getNumberInstance().format(Integer.parseInt(itemMap.get("item_price").toString()))
						+ "稲");

				descriptionTextView.setText(itemMap.get("item_text").toString());

				// 画像の設定
		        try {

		        	String part = "";
		        	// The asset folder is chosen by item_kind: "1" uses item/1/, "2" and "3" share
		        	// item/2/, "4" uses item/4/ and "5" uses item/5/. Any other kind leaves the
		        	// prefix empty, so the image file is looked up at the asset root.
		        	if (itemMap.get("item_kind").toString().equals("1")) {
		        		// 武器
		        		part = "item/1/";
		        	} else if (itemMap.get("item_kind").toString().equals("2")
		        			|| itemMap.get("item_kind").toString().equals("3")) {
		        		part = "item/2/";
		        	} else if (itemMap.get("item_kind").toString().equals("4")) {
		        		// 建物
		        		part = "item/4/";
		        	} else if (itemMap.get("item_kind").toString().equals("5")) {
		        		part = "item/5/";
		        	}

			        // A failure anywhere in this try block is swallowed by the catch below.
			        // Setting the image is then skipped for this bind.
			        InputStream gs = getResources().getAssets().open(part + itemMap.get("item_image").toString() );
			        Bitmap itemImage = BitmapFactory.decodeStream(gs);
					// The local itemImage still holds a strong reference, so ir.get() cannot have
					// been cleared on the next line.
					SoftReference<Bitmap> ir = new SoftReference<Bitmap>(itemImage);
				    itemImageView.setImageBitmap(ir.get());
				    gs.close();

				} catch (Exception e) {
					// 画像が読めない場合は表示しない
				}


				// item_id is parsed once here and used by whichever ownership lookup matches the
				// kind.
				int check = Integer.parseInt(itemMap.get("item_id").toString());

				// アイテムおよび建物の持ち物チェック
				if (itemMap.get("item_kind").toString().equals("2")
						|| itemMap.get("item_kind").toString().equals("3")
						|| itemMap.get("item_kind").toString().equals("5")) {
					// Kinds 2, 3 and 5 are looked up in the user item table. Kind 1 never reaches
					// either branch, so weapons never show the owned marker.
					if (myojiSengokuUserData.isOwnedItem(check)) {
						ownImageView.setVisibility(ImageView.VISIBLE);
					}

				} else if (itemMap.get("item_kind").toString().equals("4")) {
					// Buildings count as owned if they appear in either of the two building
					// tables.
					if (myojiSengokuUserData.isOwnedBuilding(check)
							|| myojiSengokuUserData.isOwnedBuilding2(check)) {
						ownImageView.setVisibility(ImageView.VISIBLE);
					}

				}

				return convertView;
			}

			/*
			 * (非 Javadoc)
			 *
			 * @see android.widget.Adapter#getItem(int)
			 */
			@SuppressWarnings("rawtypes")
			public Object getItem(int position) {
				return itemList.get(position);
			}

			/*
			 * (非 Javadoc)
			 *
			 * @see android.widget.Adapter#getCount()
			 */
			public int getCount() {
				return itemList.size();
			}

			/*
			 * (非 Javadoc)
			 *
			 * @see android.widget.Adapter#getItemId(int)
			 */
			public long getItemId(int position) {
				// Ids mirror positions, so they are stable only while itemList keeps its order.
				return position;
			}

		});

		// リストのクリックイベントリスナ
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The gates run in three groups, each followed by a return on chk: merchant and
			// required building, then ownership/rank/population, then balance. The order matters
			// because the balance dialog offers a jump to charging, which only makes sense once
			// the item is otherwise buyable.
			@SuppressWarnings({ "unchecked" })
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// 変数の初期化
				long ine = IneCrypt.getInePoints(ItemVillageActivity.this);
				// Set to true by any gate that shows a dialog. It is tested after each group, so a
				// blocked tap never reaches the purchase dialogs.
				boolean chk = false;

				// Cast to HashMap rather than Map because the same object is later passed to
				// putExtra as a Serializable.
				HashMap map = (HashMap) itemList.get(position);

				// ----------------------------------------------------------
				// 商人がいるかのチェック (商人専売アイテムがあるか)
				// ----------------------------------------------------------

				if (!preferences.getBoolean("seller", false) && map.get("item_seller").toString().equals("1")) {
					// Blocks items whose item_seller is "1" while the seller flag is false.
					new AlertDialog.Builder(new ContextThemeWrapper(
							ItemVillageActivity.this, R.style.MyDialogTheme))
							.setTitle(map.get("item_name").toString())
							.setMessage("今は商人が村に居ないため購入できません。時々商人が来ているかどうか確認しましょう。")
							.setNegativeButton("OK", null).show()
							.setCanceledOnTouchOutside(false);

					chk = true;

				}

				// ----------------------------------------------------------
				// 必要アイテムのチェック
				// ----------------------------------------------------------

				if (!chk && Integer.parseInt(map.get("item_need").toString()) != 0) {

					// 必要アイテムの情報を取得
					Map needItem = myojiSengokuData.getItem(Integer.parseInt(map.get("item_need")
							.toString()));

					// Both building tables are gathered into one list, with the second table's
					// rows appended onto the list returned by getBuilding.
					List buildingList = myojiSengokuUserData.getBuilding();

					buildingList.addAll(myojiSengokuUserData.getBuilding2());

					// The flag becomes true when a matching building is found. The
					// missing-building dialog is shown only when it stays false.
					boolean error = false;

					for (int i = 0; i < buildingList.size(); i++) {

						// Compares ids as integers. For example, item_need "12" fetches master
						// item 12, and its item_id is matched against each owned building's
						// item_id.
						if (Integer.parseInt(((Map) buildingList.get(i)).get("item_id").toString()) == Integer.parseInt(needItem.get("item_id").toString())) {

							// 存在する
							error = true;

						}

					}

					// 必要建物を持っていない場合はエラーダイアログを表示
					if (!error) {
						new AlertDialog.Builder(new ContextThemeWrapper(
								ItemVillageActivity.this, R.style.MyDialogTheme))
								.setTitle(map.get("item_name").toString())
								.setMessage(
										"このアイテムを手に入れるには"
												+ needItem.get("item_name").toString()
												+ "が必要です")
								.setNegativeButton("OK", null).show()
								.setCanceledOnTouchOutside(false);

						chk = true;

					}

				}

				// A merchant or building failure stops the tap here, so the later groups never
				// show a second dialog.
				if (chk) {
					return;
				}

				// 所持済みかのチェック
				if (map.get("item_effect").toString().equals("24")
						&& myojiSengokuUserData.isOwnedItem(186)) {

					// Fires for effect "24" when item id 186 is already in the user item table.
					// Each test in this group keys on a different item_effect value, so at most
					// one of them fires per tap.
					new AlertDialog.Builder(new ContextThemeWrapper(
							ItemVillageActivity.this, R.style.MyDialogTheme))
							.setTitle(map.get("item_name").toString())
							.setMessage("このアイテムはすでに持っています")
							.setNegativeButton("OK", null).show()
							.setCanceledOnTouchOutside(false);

					chk = true;

				}

				// 所持済みかのチェック
				if (map.get("item_effect").toString().equals("25")
						&& myojiSengokuUserData.isOwnedItem(187)) {

					// Same check for effect "25" against item id 187.
					new AlertDialog.Builder(new ContextThemeWrapper(
							ItemVillageActivity.this, R.style.MyDialogTheme))
							.setTitle(map.get("item_name").toString())
							.setMessage("このアイテムはすでに持っています")
							.setNegativeButton("OK", null).show()
							.setCanceledOnTouchOutside(false);

					chk = true;

				}

				// 官位ランクを取得
				int officeRank = preferences.getInt("officeRank", 0);

				// 所持済みかのチェック
				if (map.get("item_effect").toString().equals("36")
						&& myojiSengokuUserData.isOwnedItem(574)) {

					// For effect "36", ownership of item 574 is checked first. Because the rank
					// test is an else-if, an owned item gets the "already have" message whatever
					// the rank.
					new AlertDialog.Builder(new ContextThemeWrapper(
							ItemVillageActivity.this, R.style.MyDialogTheme))
							.setTitle(map.get("item_name").toString())
							.setMessage("このアイテムはすでに持っています")
							.setNegativeButton("OK", null).show()
							.setCanceledOnTouchOutside(false);

					chk = true;

				} else if (map.get("item_effect").toString().equals("36")
						&& (officeRank < 297)) {

					// Reached only when item 574 is not owned. The rank comes from preferences,
					// with 0 when the key is missing, so a fresh install is always below 297.
					new AlertDialog.Builder(new ContextThemeWrapper(
							ItemVillageActivity.this, R.style.MyDialogTheme))
							.setTitle(map.get("item_name").toString())
							.setMessage("征夷大将軍になると買えるようになります")
							.setNegativeButton("OK", null).show()
							.setCanceledOnTouchOutside(false);

					chk = true;

				}

				// 村人数を取得
				int population = myojiSengokuUserData.getPopulation();

				if (map.get("item_effect").toString().equals("35")
						&& (population < 500)) {

					// Effect "35" needs at least 500 villagers: a population of 499 is blocked and
					// 500 passes.
					new AlertDialog.Builder(new ContextThemeWrapper(
							ItemVillageActivity.this, R.style.MyDialogTheme))
							.setTitle(map.get("item_name").toString())
							.setMessage("村人数が500人になると買えるようになります")
							.setNegativeButton("OK", null).show()
							.setCanceledOnTouchOutside(false);

					chk = true;

				}

				if (chk) {
					return;
				}

				// ----------------------------------------------------------
				// 稲ポイントのチェック
				// ----------------------------------------------------------

				if (Integer.parseInt(map.get("item_price").toString()) > ine) {

					// Only the single-unit price is compared here. For quantity items this
					// guarantees that at least one unit is affordable, and the total is checked
					// again once a quantity is entered.
					new AlertDialog.Builder(new ContextThemeWrapper(
							ItemVillageActivity.this, R.style.MyDialogTheme))
							.setTitle(map.get("item_name").toString())
							.setMessage("稲が足りません").setNegativeButton("OK", null)
							.setNeutralButton("稲チャージする",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											// The charge button opens ChargeActivity, finishes
											// this screen and clears the inherited isEvent flag.
											Intent intent = new Intent(
													ItemVillageActivity.this,
													ChargeActivity.class);
											startActivity(intent);
											finish();
											isEvent = false;
										}
									}).show().setCanceledOnTouchOutside(false);

					chk = true;

				}

				if (chk) {
					return;
				}

				// ----------------------------------------------------------
				// アイテム購入ダイアログの表示
				// ----------------------------------------------------------

				// 建物などは確認ダイアログ、それ以外は数量入力ダイアログ
				if (map.get("item_kind").toString().equals("4") || map.get("item_effect").toString().equals("24")
						|| map.get("item_effect").toString().equals("25") || map.get("item_effect").toString().equals("36")) {

					// This confirmation covers buildings and the single-copy effects 24, 25 and
					// 36. Everything else goes to the quantity dialog.
					new AlertDialog.Builder(new ContextThemeWrapper(
							ItemVillageActivity.this, R.style.MyDialogTheme))
							.setTitle(map.get("item_name").toString())
							.setMessage(
									NumberFormat.getNumberInstance().format(
											Integer.parseInt(map
													.get("item_price")
													.toString()))
											+ "稲で購入しますか？")
							.setNegativeButton("キャンセル", null).setPositiveButton(
									"OK", new DialogInterface.OnClickListener() {

										// The balance is read again on OK because it may have
										// changed since the tap.
										public void onClick(
												DialogInterface dialog, int which) {

											// 最新のポイントを取得
											long ine = IneCrypt.getInePoints(ItemVillageActivity.this);

											// ----------------------------
											// 購入ボタン処理 (ここから)
											// ----------------------------

											if (Integer.parseInt(map
													.get("item_price")
													.toString()) > ine) {
												// If the balance no longer covers the price, the
												// purchase is dropped silently with no dialog.
												return;

											} else if (map.get("item_kind")
													.toString().equals("2")
													|| map.get("item_kind")
															.toString()
															.equals("3")
													|| map.get("item_kind")
															.toString()
															.equals("5")) {

												// ユーザデータのアイテムにレコード追加
												myojiSengokuUserData.insertItem(map);

												// アイテム購入処理
												IneCrypt.setInePoints(ItemVillageActivity.this, ine
														- Integer.parseInt(map
																.get("item_price")
																.toString()));
												editor.commit();

												// 購入アイテム表示などを更新
												TextView ineTextView = (TextView) findViewById(R.id.ineTextView);
												// The text is refreshed by reading the balance back
												// through IneCrypt. For example, with 5000 points
												// and a price of 1200, 3800 is stored here, and the
												// history calls that follow record -1200 with
												// balance 3800 and point record code "01".
												ineTextView
														.setText(IneCrypt.getInePoints(ItemVillageActivity.this) + "稲");

												// 効果音等の再生
												AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
												int ringerMode = audioManager
														.getRingerMode();
												// The sound plays only when a player exists and the
												// "music" preference is "1". The default is "1", so
												// a missing key means the sound is on.
												if (shortSound != null) {

													if (preferences.getString(
															"music", "1")
															.equals("1")) {
														try {
															shortSound.start();
															shortSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
																public void onCompletion(
																		MediaPlayer mp) {
																}
															});

														} catch (Exception e) {
															// A playback failure is only logged; the purchase
															// has already been written before this point.
															e.printStackTrace();
														}
													}
												}

												// ListViewの表示を更新
												listview.invalidateViews();

												// ----------------------------
												// 購入履歴に情報を追加
												// ----------------------------
												pointRecordsInsert(
														ine
																- Integer
																		.parseInt(map
																				.get("item_price")
																				.toString()),
														-Integer
																.parseInt(map
																		.get("item_price")
																		.toString()),
														"01");

												// 稲ポイントの履歴を記録
												myojiSengokuUserData
														.insertIneUseHistory(
																"1",
																map.get("item_name")
																		.toString(),
																map.get("item_kind")
																		.toString(),
																map.get("item_image")
																		.toString(),
																-Integer
																		.parseInt(map
																				.get("item_price")
																				.toString()),
																ine
																		- Integer
																				.parseInt(map
																						.get("item_price")
																						.toString()));

											} else {

												// それ以外は村画面に移る (引数を持たせての画面遷移)

												Intent intent = new Intent(
														ItemVillageActivity.this,
														VillageActivity.class);

												// No points are deducted on this path. The whole
												// item HashMap travels to the village screen as a
												// Serializable extra under "purchaseBuilding".
												intent.putExtra(
														"purchaseBuilding",
														map);

												startActivity(intent);
												// Finishing keeps the village screen from returning
												// to this shop on Back.
												finish();

											}

											// ----------------------------
											// 購入ボタン処理 (ここまで)
											// ----------------------------

										}
									}).show().setCanceledOnTouchOutside(false);


				} else {

					// 数量を指定して購入する場合

					final HashMap mapData = map;

					// A custom Dialog is used here because the item_dialog layout carries its own
					// quantity field and buttons.
					final Dialog dialog = new Dialog(new ContextThemeWrapper(ItemVillageActivity.this, R.style.MyDialogTheme));

					dialog.setContentView(R.layout.item_dialog);
					dialog.setTitle(map.get("item_name").toString());

					// The message shows the unit price, formatted with the same NumberFormat as
					// the list rows.
					TextView messageTextView = (TextView) dialog.findViewById(R.id.messageTextView);

					messageTextView.setText("1つ"
										+ NumberFormat
												.getNumberInstance()
												.format(
														Integer.parseInt(mapData
																.get("item_price")
																.toString()))
										+ "稲で購入しますか？\n数量を入力してください");

					// [キャンセル]
					View cancelButton = dialog.findViewById(R.id.cancelButton);

					cancelButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {

							// Cancel closes the dialog without writing anything.
							dialog.dismiss();

						};
					});

					// [OK]
					View okButton = dialog.findViewById(R.id.okButton);

					okButton.setOnClickListener(new View.OnClickListener() {

						// Every path through this handler ends by dismissing the dialog, including
						// the validation errors, so the user must tap the item again to retry.
						public void onClick(View v) {

							// 画面部品の値を取得
							EditText editText = (EditText) dialog
									.findViewById(R.id.numText);

							// 入力された数量が数字かどうか確認
							String s = editText.getText().toString();

							// Input longer than 5 characters is rejected before any parsing, which
							// keeps Integer.parseInt within range. For example, "123456" is
							// refused and 99999 is the largest quantity that passes.
							if (s.length() > 5) {

								new AlertDialog.Builder(
										new ContextThemeWrapper(
												ItemVillageActivity.this,
												R.style.MyDialogTheme))
												.setTitle("お知らせ")
												.setMessage("数値は5桁以内で入力してください")
												.setNegativeButton("OK", null)
												.show()
												.setCanceledOnTouchOutside(false);

							} else if (!StringUtil.isNumber(s)
									|| s.length() == 0
									|| Integer.parseInt(s) < 1) {

								new AlertDialog.Builder(
										new ContextThemeWrapper(
												ItemVillageActivity.this,
												R.style.MyDialogTheme))
										.setTitle("お知らせ")
										.setMessage("1以上の数値を入力してください")
										.setNegativeButton("OK", null)
										.show()
										.setCanceledOnTouchOutside(false);

							} else {

								// 最新のポイントを取得
								long ine = IneCrypt.getInePoints(ItemVillageActivity.this);

								// The total is computed in long so that a large price times a
								// five-digit quantity cannot overflow. For example, a price of 300
								// and a quantity of 12 gives 3600, which is compared with the
								// balance.
								if ((Long.parseLong(mapData.get("item_price")
										.toString()) * Long.parseLong(s)) > ine) {

									new AlertDialog.Builder(
											new ContextThemeWrapper(
													ItemVillageActivity.this,
													R.style.MyDialogTheme))
											.setTitle(
													mapData.get("item_name")
															.toString())
											.setMessage("稲が足りません")
											.setNegativeButton("OK", null)
											.setNeutralButton("稲チャージする",
													new DialogInterface.OnClickListener() {
														// Same charge shortcut as the single-item gate: open
														// ChargeActivity, finish, clear isEvent.
														public void onClick(
																DialogInterface dialog,
																int which) {
															Intent intent = new Intent(
																	ItemVillageActivity.this,
																	ChargeActivity.class);
															startActivity(intent);
															finish();
															isEvent = false;
														}
													})
											.show()
											.setCanceledOnTouchOutside(false);


								} else {

									// ユーザデータのアイテムにレコード追加
									myojiSengokuUserData.insertItem(mapData, Integer.parseInt(s));

									// アイテム購入処理
									IneCrypt.setInePoints(
											ItemVillageActivity.this,
											ine
													- (Long.parseLong(mapData
															.get("item_price")
															.toString()) * Long
															.parseLong(s)));

									// After this step the balance text is refreshed, the sound
									// plays and the list is invalidated. Two history entries are
									// then written with the negative total and the new balance:
									// point record code "02" (single purchases use "01"), and a
									// use-history label with the quantity appended, so 3 units
									// become name + "3個".
									editor.commit();

									// 購入アイテム表示などを更新
									TextView ineTextView = (TextView) findViewById(R.id.ineTextView);

									ineTextView
											.setText(IneCrypt.getInePoints(ItemVillageActivity.this) + "稲");

									// 効果音等の再生
									AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
									int ringerMode = audioManager
											.getRingerMode();
									// Same sound rule as single purchases: the player must exist
									// and "music" must be "1", defaulting to "1".
									if (shortSound != null) {

										if (preferences.getString("music", "1")
												.equals("1")) {
											try {
												shortSound.start();
												shortSound
														.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
															public void onCompletion(
																	MediaPlayer mp) {
															}
														});

											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}

									// ListViewの表示を更新
									listview.invalidateViews();

									// ----------------------------
									// 購入履歴に情報を追加
									// ----------------------------

									pointRecordsInsert(
											(ine - Long.parseLong(mapData.get(
													"item_price").toString())
													* Integer.parseInt(s)),
											(-Long.parseLong(mapData.get(
													"item_price").toString())
													* Integer.parseInt(s)),
											"02");


									// 稲ポイントの履歴を記録
									myojiSengokuUserData
											.insertIneUseHistory(
													"1",
													mapData.get("item_name")
															.toString() + s + "個",
													mapData.get("item_kind")
															.toString(),
													mapData.get("item_image")
															.toString(),
													(-Long
															.parseLong(mapData
																	.get("item_price")
																	.toString()) * Integer
															.parseInt(s)),
													(ine - (Long.parseLong(mapData.get("item_price").toString()) * Integer.parseInt(s))));

								}

							}
						    // ダイアログは閉じる
						    dialog.dismiss();
						};

					});

					// --------------------
					// ダイアログ表示
					// --------------------
					dialog.show();

				}

	        }

		});

		// 下部メニュー
		ImageButton menuMainImageButton = (ImageButton) findViewById(R.id.menuMainImageButton);
		// The bottom-menu listeners are inherited from TemplateGameMainActivity and are only
		// attached here.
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

		// トップメニュー
		Button armsButton = (Button) findViewById(R.id.armsButton);
		// The top buttons use the scroll listeners declared above, plus one that navigates to the
		// special seller screen.
		armsButton.setOnClickListener(this.armsListener);

		Button buildingButton = (Button) findViewById(R.id.buildingButton);
		buildingButton.setOnClickListener(this.buildingListener);

		Button otherItemButton = (Button) findViewById(R.id.otherItemButton);
		otherItemButton.setOnClickListener(this.otherItemListener);

		Button specialSellerButton = (Button) findViewById(R.id.specialSellerButton);
		specialSellerButton.setOnClickListener(this.specialSellerListener);

	}


	/**
	 * (非 Javadoc)
	 *
	 * @see TemplateGameMainActivity#onStart()
	 */
	@Override
	public void onStart() {
		super.onStart();

	}

	/**
	 * (非 Javadoc)
	 *
	 * @see TemplateGameMainActivity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		// The player is released and set to null, so the null checks before playback skip it once
		// it is released.
		if (shortSound != null) {
			shortSound.release();
			shortSound = null;
		}
		super.onDestroy();
	}

}
