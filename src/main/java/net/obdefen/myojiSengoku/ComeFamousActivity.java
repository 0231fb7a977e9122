/*
 * Introduces a named visitor, identified by surname, given name and visitor id, and offers to take
 * them in as a village resident. The three values come from the launching intent on a fresh start
 * and from the saved bundle after recreation. onCreate opens the game-data and user-data helpers,
 * fills the title and greeting, and loads the visitor's picture from assets using the row returned
 * for the id. The first press of next checks housing: if there is room it adds a resident, and if
 * not it offers to give up, charge rice, or buy a house. The surname button opens a screen in
 * another installed package, or offers the market page when that package is absent.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import net.obdefen.util.string.IneCrypt;

/**
 * Both database helpers come from getInstance. The identity fields are filled before any view text
 * is built.
 */
public class ComeFamousActivity extends TemplateGameMainActivity {
	MyojiSengokuData myojiSengokuData;
	SQLiteDatabase myojiSengokuDataDb;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuUserDataDb;
	/**
	 * A 1-based step counter that next reads and increments. It is saved in onSaveInstanceState,
	 * so recreation keeps the current step.
	 */
	int scene;
	String myoji;
	String namae;
	/**
	 * Keys the visitor row in the game data. It is later either stored in preferences or forwarded
	 * to the village screen.
	 */
	int comeFamousId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.come_famous);

		// 初期化
		if(savedInstanceState == null || savedInstanceState.isEmpty()) {
			// On a fresh start, if any of the three extras is absent, the screen hands off to the
			// village and returns before any database or view is touched.
			if(getIntent().getExtras() != null) {
				if(getIntent().getExtras().get("myoji") == null
					|| getIntent().getExtras().get("namae") == null
					|| getIntent().getExtras().get("comeFamousId") == null) {
					Intent intent = new Intent(ComeFamousActivity.this, VillageActivity.class);
					ComeFamousActivity.this.startActivity(intent);
					ComeFamousActivity.this.finish();
					return;
				}
				myoji = getIntent().getExtras().getString("myoji");
				namae = getIntent().getExtras().getString("namae");
				comeFamousId = getIntent().getExtras().getInt("comeFamousId");
			}
		}
		else {
			// Reads the same keys that onSaveInstanceState writes, so a recreated screen skips the
			// intent check.
			myoji = savedInstanceState.getString("myoji");
			namae = savedInstanceState.getString("namae");
			comeFamousId = savedInstanceState.getInt("comeFamousId");
		}

		// getComeFamous below and the next handler both query through these helpers.
		myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
		myojiSengokuDataDb = myojiSengokuData.getReadableDatabase();
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
		myojiSengokuUserDataDb = myojiSengokuUserData.getReadableDatabase();

		// Starts at 1 both on a fresh start and when the bundle lacks the key.
		scene = savedInstanceState != null ? savedInstanceState.getInt("scene", 1) : 1;
		Button nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(nextListener);
		((Button) findViewById(R.id.myojiYuraiButton)).setOnClickListener(myojiYuraiListener);

		// 村名の読み込み
		SharedPreferences prefs = getSharedPreferences(
				getText(R.string.prefs_name).toString(),
				Context.MODE_PRIVATE);
		// 画面初期化
		((TextView) findViewById(R.id.titleTextView)).setText("村に"+myoji+namae+"がやってきました");
		((Button) findViewById(R.id.myojiYuraiButton)).setText(myoji+"家 名字・家紋情報");
		((TextView) findViewById(R.id.commentsTextView)).setText(
				"そなたが"+prefs.getString("myoji", "")+"村の長なのだな。良い村だ。気に入った！\n"
				+ "この村に住まわせてはくれぬか？"
		);
		// 来訪者データの取得
		Map<String, Object> map = myojiSengokuData.getComeFamous(comeFamousId);

		// 画像表示
		ImageView imageView = (ImageView) findViewById( R.id.imageView );
		try{
			// The path is "comeFamous/" plus the row's image value, so a value of x.png opens
			// comeFamous/x.png. A missing asset or image value is caught and only logged, which
			// leaves the ImageView empty.
			InputStream is = getResources().getAssets().open("comeFamous/"+map.get("image").toString());
			Bitmap bmp = BitmapFactory.decodeStream(is);
			SoftReference<Bitmap> bmpReference = new SoftReference<Bitmap>(bmp);
			// The soft reference is dereferenced at once, so from here on the ImageView holds the
			// bitmap through an ordinary strong reference.
			imageView.setImageBitmap(bmpReference.get());
			is.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("myoji", myoji);
		outState.putString("namae", namae);
		outState.putInt("comeFamousId", comeFamousId);
		outState.putInt("scene", scene);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	View.OnClickListener nextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Button nextButton = (Button) findViewById(R.id.nextButton);
			// Only the press made while scene is 1 does any work, but scene++ below runs on every
			// press.
			if(scene == 1) {
				SharedPreferences prefs = getSharedPreferences(
						getText(R.string.prefs_name).toString(),
						Context.MODE_PRIVATE);

				// 人口アップ
				final int maxPopulation = myojiSengokuUserData.getMaxPopulation()+myojiSengokuUserData.getMaxPopulation2();
				// For example, capacities of 10 and 5 give a maximum of 15. A population of 14
				// leaves 15 - 15 = 0, which is accepted, while a population of 15 gives -1 and
				// opens the housing dialog.
				final int remainingPopulation = maxPopulation-(myojiSengokuUserData.getPopulation()+1);
				if(remainingPopulation >= 0) {
					// 家数
					myojiSengokuUserData.insertResident(myoji, 1, "2", "0");

					// 来訪者ID保存
					SharedPreferences.Editor editor = prefs.edit();
					// commit writes synchronously, so the id is stored before the dialog appears.
					editor.putInt("comeFamousId", comeFamousId);
					editor.commit();

					AlertDialog.Builder alertView = new AlertDialog.Builder(
							new ContextThemeWrapper(ComeFamousActivity.this,
									R.style.MyDialogTheme ));
					// Because the dialog is not cancelable, OK is the only exit, and it moves to
					// the village screen and finishes this one.
					alertView.setCancelable(false)
					.setTitle("")
					.setMessage(myoji+"家が村に加わりました!")
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent = new Intent(ComeFamousActivity.this, VillageActivity.class);
							ComeFamousActivity.this.startActivity(intent);
							ComeFamousActivity.this.finish();
						}
					})
					.show();

					// This is written as soon as show() returns, without waiting for OK, because
					// show does not block.
					myojiSengokuUserData.insertVillageHistory(myoji+namae+"が村に加わりました!", "18");
				}
				else {
					// Declared final so the "not enough rice" dialog below can show this same
					// builder again.
					final AlertDialog.Builder alertView = new AlertDialog.Builder(
							new ContextThemeWrapper(ComeFamousActivity.this,
									R.style.MyDialogTheme ));

					alertView.setCancelable(false)
					.setTitle("")
					.setMessage("住居が足りないため、村人にできません。商人が来ていますが、住居を建てますか？")
					.setNegativeButton("諦める", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							// Giving up shows a farewell message, and its OK returns to the
							// village without adding a resident.
							new AlertDialog.Builder(
									new ContextThemeWrapper(ComeFamousActivity.this,
											R.style.MyDialogTheme ))
							.setCancelable(false)
							.setTitle("")
							.setMessage(myoji+namae+"は残念そうに帰っていきました")
							.setNegativeButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									Intent intent = new Intent(ComeFamousActivity.this, VillageActivity.class);
									ComeFamousActivity.this.startActivity(intent);
									ComeFamousActivity.this.finish();
								}
							})
							.show()
							.setCanceledOnTouchOutside(false);
						}
					})
					.setNeutralButton("次回のために稲チャージ", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Finishes this screen, so the visit does not resume when charging
							// ends.
							Intent intent = new Intent(ComeFamousActivity.this, ChargeActivity.class);
							ComeFamousActivity.this.startActivity(intent);
							ComeFamousActivity.this.finish();
						}
					})
					.setPositiveButton("家を建てる(2000稲)", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// The balance comes from IneCrypt.getInePoints, and 2000 matches the
							// price on the button label. With less, an error dialog appears whose
							// OK shows the housing dialog again from alertView.
							if(IneCrypt.getInePoints(ComeFamousActivity.this) < 2000) {
								new AlertDialog.Builder(
										new ContextThemeWrapper(ComeFamousActivity.this,
												R.style.MyDialogTheme ))
								.setCancelable(false)
								.setTitle("")
								.setMessage("稲が足りません")
								.setNegativeButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										// 住居確認ダイアログに戻る
										alertView.show().setCanceledOnTouchOutside(false);
									}
								})
								.show();
							}
							else {
								// 88番の建物データを購入へ
								Map<String, Object> map = new HashMap<String, Object>(myojiSengokuData.getItem(88));
								// The item map is copied into a HashMap so that the cast selects
								// the Serializable putExtra overload. The village screen receives
								// the building to buy, the resident values the room branch passes
								// to insertResident, and the visitor id.
								Intent intent = new Intent(ComeFamousActivity.this, VillageActivity.class);
								intent.putExtra("purchaseBuilding", (HashMap<String, Object>) map);
								intent.putExtra("insertResidentMyoji", myoji);
								intent.putExtra("insertResidentNum", 1);
								intent.putExtra("insertResidentKind", "2");
								intent.putExtra("comeFamousId", comeFamousId);
								ComeFamousActivity.this.startActivity(intent);
								ComeFamousActivity.this.finish();
							}
						}
					})
					.show()
					.setCanceledOnTouchOutside(false);
				}
			}
			scene++;
		}
	};


	// 家紋ボタン
	View.OnClickListener kamonListener = new View.OnClickListener() {
		public void onClick(View v) {
			PackageManager pm = getPackageManager();

			try {
				pm.getApplicationInfo("net.obdefen.myojiAndroid", 0);
				Intent startupIntent = new Intent();
				startupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				if(myoji == null || myoji.length() == 0) {
					startupIntent = pm.getLaunchIntentForPackage("net.obdefen.myojiAndroid");
				}
				else {
					startupIntent.setClassName(
							"net.obdefen.myojiAndroid", "net.obdefen.myojiAndroid.KamonSearchResultActivity");
					startupIntent.putExtra("keyword", myoji);
				}
				startActivity(startupIntent);
			} catch(PackageManager.NameNotFoundException e) {
				confirmMarketMyojiAndroid();
			}
		}
	};

	// 「対象のアプリをマーケットで見てみますか？」ダイアログ
	private void confirmMarketMyojiAndroid() {
		// A yes/no dialog. Yes opens the package's store page through a market: URI and only logs
		// if no activity can handle it, while no just dismisses.
		AlertDialog.Builder alertDialogBuilder
		= new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme));
		alertDialogBuilder.setTitle(R.string.myoji_android_not_installed);
		alertDialogBuilder.setMessage(R.string.myoji_android_confirm_goto_market);
		alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 対象のアプリの市場ページへ飛ぶ
				Uri uri = Uri.parse("market://details?id=net.obdefen.myojiAndroid");
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException ex) {
					ex.printStackTrace();
				}
			}
		});
		alertDialogBuilder.setNegativeButton(R.string.no, null);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	// 名字由来ボタン
	View.OnClickListener myojiYuraiListener = new View.OnClickListener() {
		public void onClick(View v) {
			PackageManager pm = getPackageManager();

			try {
				// Throws NameNotFoundException when the package is not installed, which routes to
				// the market prompt instead of a launch.
				pm.getApplicationInfo("net.obdefen.myojiAndroid", 0);
				Intent startupIntent = new Intent();
				startupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				// With no surname, the package's default launch intent is used. Otherwise its
				// search result screen is targeted with myojiKanji and eval=false.
				if(myoji == null || myoji.length() == 0) {
					startupIntent = pm.getLaunchIntentForPackage("net.obdefen.myojiAndroid");
				}
				else {
					startupIntent.setClassName(
							"net.obdefen.myojiAndroid", "net.obdefen.myojiAndroid.SearchResultActivity");
					startupIntent.putExtra("myojiKanji", myoji);
					startupIntent.putExtra("eval", false);
				}
				startActivity(startupIntent);
			} catch(PackageManager.NameNotFoundException e) {
				confirmMarketMyojiAndroid();
			}
		}
	};
}
