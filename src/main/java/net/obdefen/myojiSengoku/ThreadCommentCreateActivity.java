/*
 * Screen for posting a comment to bulletin board thread 1. The post button checks that the text is
 * not empty. An AsyncTask then shows managed dialog 0 as a spinner and sends the comment, the
 * stored uuid and the device model through NetworkUtil in the background. Back on the UI thread,
 * it closes the spinner and shows either a success dialog that returns to ThreadViewActivity or a
 * retry message. Footer buttons use the listeners inherited from TemplateGameMainActivity.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import net.obdefen.util.network.NetworkUtil;

/**
 * 掲示板への投稿画面 (投稿後は掲示板画面に戻る)
 */
public class ThreadCommentCreateActivity extends TemplateGameMainActivity {
	/**
	 * Created by onCreateDialog for id 0; showDialog(0) and dismissDialog(0) in the post task
	 * reach it through that id.
	 */
	private ProgressDialog progressDialog;

	/**
	 * 投稿先の掲示板 (ThreadViewActivityと同じ)
	 */
	int threadId = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thread_comment_create);

		// 投稿ボタン
		Button createButton = (Button) findViewById(R.id.createButton);
		createButton.setOnClickListener(createListener);

		//フッタ部分イベントリスナー登録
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

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Only id 0 is built here; other ids get whatever the superclass returns. The activity reuses
	 * a managed dialog after its first creation, so this runs once per id.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = super.onCreateDialog(id);
		switch (id) {
			case 0:
				progressDialog = new ProgressDialog(this);
				progressDialog.setTitle("通信中");
				progressDialog.setMessage("データ送信中・・・");
				progressDialog.setIndeterminate(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				return progressDialog;
		}
		return dialog;
	}

	// 投稿ボタンが押された時の処理
	View.OnClickListener createListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Read on the UI thread at click time and held as final, so the background step never
			// touches the EditText.
			final String comment = ((EditText) findViewById(R.id.commentEditText)).getText().toString();
			// Only an empty string is rejected; a comment made only of spaces is sent as is.
			if (comment.length() == 0) {
				//未入力ダイアログの表示
				new AlertDialog.Builder(new ContextThemeWrapper(ThreadCommentCreateActivity.this, R.style.MyDialogTheme))
						.setTitle("お知らせ").setMessage("コメントを入力してください")
						.setNeutralButton("OK", null)
						.show().setCanceledOnTouchOutside(false);
				return;
			}
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				// Stays empty if the request throws before the assignment, and onPostExecute
				// treats that as a failure.
				String result = "";

				@Override
				protected void onPreExecute() {
					//プログレス表示
					showDialog(0);
				}

				@Override
				protected Void doInBackground(Void... params) {
					//ログイン情報をシェアードプリファレンスから取り出す
					SharedPreferences sp = getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);
					//アクセスURLを作る
					String url = getText(R.string.http).toString() + getText(R.string.serverUrl).toString() + "/myojiSengokuWeb/threadCommentInsert.htm?";
					try {
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs.add(new BasicNameValuePair("threadId", Integer.toString(threadId)));
						nameValuePairs.add(new BasicNameValuePair("uuid", sp.getString(getText(R.string.uuid).toString(), "")));
						nameValuePairs.add(new BasicNameValuePair("comment", comment));
						// 投稿には端末の機種名を添える
						nameValuePairs.add(new BasicNameValuePair("model", Build.MODEL));

						NetworkUtil util = new NetworkUtil();
						util.doGetHttp(url, nameValuePairs);
						//結果を処理する
						result = util.getData();
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void param) {
					try {
						// dismissDialog throws if no dialog with that id was shown; the empty
						// catch keeps that from skipping the result dialog below.
						dismissDialog(0);
					} catch (Exception e) {
					}
					// Only the exact text success counts. A null, empty or any other reply shows
					// the retry message and leaves the typed comment in place for another try.
					if (result != null && result.equals("success")) {
						new AlertDialog.Builder(new ContextThemeWrapper(ThreadCommentCreateActivity.this, R.style.MyDialogTheme))
								.setCancelable(false)
								.setTitle("投稿完了")
								.setMessage("投稿しました")
								.setNegativeButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 掲示板画面に戻る
										Intent intent = new Intent(ThreadCommentCreateActivity.this, ThreadViewActivity.class);
										startActivity(intent);
										// finish() keeps this form off the back stack, so Back
										// from the board does not reopen a comment that was
										// already posted.
										finish();
									}
								})
								.show()
								.setCanceledOnTouchOutside(false);
					} else {
						new AlertDialog.Builder(new ContextThemeWrapper(ThreadCommentCreateActivity.this, R.style.MyDialogTheme))
								.setTitle("お知らせ")
								.setMessage("投稿できませんでした。再度お試しください。")
								.setNegativeButton("OK", null)
								.show()
								.setCanceledOnTouchOutside(false);
					}
				}
			};
			// The pool executor lets this run alongside other AsyncTasks instead of waiting behind
			// them on the default serial executor.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	};
}
