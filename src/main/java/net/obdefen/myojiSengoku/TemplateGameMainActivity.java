/*
 * Base activity for the game screens. It provides the footer menu click listeners that subclasses
 * attach to their buttons, a background upload of 稲 point changes, and BGM start and stop for
 * screens built on it. Each menu listener starts its target activity and then calls finish(), so
 * moving between game screens replaces this one instead of stacking it. BGM handling spans two
 * screens: onPause marks a stop request, and onStop acts on it only if the mode is still
 * STOP_REQUESTED when it runs.
 */
package net.obdefen.myojiSengoku;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * ゲーム画面のテンプレートのアクティビティ
 * フッターメニューのリスナー、稲ポイント履歴の送信、BGMを受け持つ
 */
public class TemplateGameMainActivity extends TemplateActivity {
	/**
	 * イベント(ダイアログや画面遷移)の処理中か否か
	 */
	boolean isEvent = false;

	/**
	 * 村画面へ移動。
	 */
	View.OnClickListener menuMainListener = new View.OnClickListener() {
		// Every footer listener follows this pattern. finish() drops the current screen from the
		// back stack, so Back from the new screen does not return here.
		public void onClick(View v) {
			Intent intent = new Intent(TemplateGameMainActivity.this, VillageActivity.class);
			//章移動
			startActivity(intent);
			finish();
		}
	};

	/**
	 * 村情報ページを開く。
	 */
	View.OnClickListener menuVillageListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(TemplateGameMainActivity.this, VillageDetailActivity.class);
			//章移動
			startActivity(intent);
			finish();
		}
	};

	/**
	 * ランキングを表示へ移動。
	 */
	View.OnClickListener menuRankingListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(TemplateGameMainActivity.this, RankingListActivity.class);
			//章移動
			startActivity(intent);
			finish();
		}
	};

	/**
	 * お金を購入を表示へ移動。
	 */
	View.OnClickListener menuChargeListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(TemplateGameMainActivity.this, ChargeActivity.class);
			//章移動
			startActivity(intent);
			finish();
		}
	};

	/**
	 * ゲームの使い方を表示へ移動。
	 */
	View.OnClickListener menuHowToUseListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(TemplateGameMainActivity.this, HowToUseActivity.class);
			//章移動
			startActivity(intent);
			finish();
		}
	};

	/**
	 * 掲示板を表示へ移動。
	 */
	View.OnClickListener menuBbsListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(TemplateGameMainActivity.this, ThreadViewActivity.class);
			//章移動
			startActivity(intent);
			finish();
		}
	};

	/**
	 * 稲ポイント履歴(point_record)をサーバーに登録する
	 * @param points 変更後の稲ポイント
	 * @param addPoints 増減した稲ポイント
	 * @param kind 種別
	 */
	public void pointRecordsInsert(final long points, final long addPoints, final String kind) {
		// The prefs handle and address are built on the calling thread; the uuid lookup on prefs
		// happens later, on the background thread.
		final SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);
		final String address = "https://" + getText(R.string.serverUrl) + "/mapp/pointRecordsInsert.htm?";
		// 通信は非同期で行い、失敗しても画面の処理は続ける
		new AsyncTask<Void, Void, Void>() {// 非同期処理を行う
			@Override
			protected Void doInBackground(Void... voids) {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("uuid", prefs.getString(getText(R.string.uuid).toString(), "")));
					params.add(new BasicNameValuePair("points", String.valueOf(points)));
					params.add(new BasicNameValuePair("addPoints", String.valueOf(addPoints)));
					params.add(new BasicNameValuePair("kind", kind));
					// URLEncodedUtils UTF-8 encodes each pair and joins them with &, so points
					// 1200 and addPoints -50 give
					// ...?uuid=<id>&points=1200&addPoints=-50&kind=<kind>.
					HttpGet get = new HttpGet(address + URLEncodedUtils.format(params, "UTF-8"));
					get.setHeader("ClientName", "myojiAndroid");//ヘッダーに登録
					// The response body is never read; close() only releases the connection, so
					// the caller gets no signal of whether the server accepted the record.
					HttpClients.createDefault().execute(get).close();
				} catch (Exception e) {
					// Any failure, network or otherwise, is only printed, and by then the method
					// has already returned to its caller.
					e.printStackTrace();
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// BGMの再生
		BgmManager.newIntance(this).playSound(R.raw.yurari_yurari);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BgmManager.newIntance(this).setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
	}

	@Override
	public void onStop() {
		super.onStop();
		//もう他の画面にいってしまっている場合は停止
		if (BgmManager.newIntance(this).getMode() == BgmManager.BgmManagerState.STOP_REQUESTED) {
			// Android runs the next activity's onResume before this onStop, so this check sees any
			// mode change that screen made after onPause set STOP_REQUESTED.
			BgmManager.newIntance(this).playSound(-1);
		}
	}
}
