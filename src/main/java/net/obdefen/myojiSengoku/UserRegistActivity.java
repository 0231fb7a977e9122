/*
 * First-run registration screen. The register button copies the form into fields, checks that
 * surname and nickname are not empty, makes a fresh UUID and disables itself; doRegist then sends
 * the profile on a background thread. Success means a reply that is not null, not empty and not
 * fail. On success the UUID and all form values are committed to preferences, the player's
 * household is added as a resident, and GameStartActivity replaces this screen. On failure the
 * button is re-enabled and an error dialog is shown. BGM handling repeats
 * TemplateGameMainActivity's, since this class extends TemplateActivity directly.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.UUID;

import net.obdefen.util.network.NetworkUtil;

/**
 * ユーザー登録画面(初回起動時)
 * 名字・ニックネーム・性別・伴侶を登録し、ゲーム開始画面へ進む
 */
public class UserRegistActivity extends TemplateActivity {
	/**
	 * Form values captured on the UI thread at click time; doRegist reads them on the background
	 * thread, and onPostExecute saves them.
	 */
	String myoji = "";
	String nickname = "";
	String sex = "";
	String spouseKind = "";
	String spouseName = "";
	/**
	 * 新しく発行するUUID
	 */
	String uuid = "";

	/**
	 * 登録ボタンがクリックされた時の処理
	 */
	View.OnClickListener registListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			myoji = ((EditText)findViewById(R.id.myojiText)).getText().toString();
			nickname = ((EditText)findViewById(R.id.nicknameText)).getText().toString();
			RadioGroup sexRadioGroup = (RadioGroup) findViewById(R.id.sexRadioGroup);
			// Any id other than radio0, including -1 when nothing is checked, maps to 1.
			if (sexRadioGroup.getCheckedRadioButtonId()==R.id.radio0) {
				sex = "0";
			} else {
				sex = "1";
			}
			// 伴侶の種類 1:働き者系 2:子沢山系 3:頭脳系
			int spouseKindId = ((RadioGroup) findViewById(R.id.spouseKindRadioGroup)).getCheckedRadioButtonId();
			// Unmatched ids, including no selection, fall back to 1.
			if (spouseKindId==R.id.spouseKindRadio2) {
				spouseKind = "2";
			} else if (spouseKindId==R.id.spouseKindRadio3) {
				spouseKind = "3";
			} else {
				spouseKind = "1";
			}
			spouseName = ((EditText)findViewById(R.id.spouseNameText)).getText().toString();

			// The surname is checked before the nickname, so when both are empty only the surname
			// message appears; the spouse name may be empty.
			if (myoji.length() == 0) {
				//未入力ダイアログの表示
				new AlertDialog.Builder(
						new ContextThemeWrapper(UserRegistActivity.this, R.style.MyDialogTheme))
									.setTitle("お知らせ").setMessage("名字を入力してください")
									.setNeutralButton("OK", null)
									.show().setCanceledOnTouchOutside(false);
				return;
			}
			if (nickname.length() == 0) {
				//未入力ダイアログの表示
				new AlertDialog.Builder(
						new ContextThemeWrapper(UserRegistActivity.this, R.style.MyDialogTheme))
									.setTitle("お知らせ").setMessage("ニックネームを入力してください")
									.setNeutralButton("OK", null)
									.show().setCanceledOnTouchOutside(false);
				return;
			}
			// A new UUID is made on every attempt, and it is saved only after the server accepts
			// it.
			uuid = UUID.randomUUID().toString();
			// Disabling the clicked button blocks a second submission while the request runs; the
			// failure branch re-enables it.
			v.setEnabled(false);
			//サーバーへユーザーを登録する
			new AsyncTask<Void, Void, Void>() {
				String result = "";
				@Override
				protected Void doInBackground(Void... params) {
					result = doRegist();
					return null;
				}
				@Override
				protected void onPostExecute(Void result2) {
					// doRegist returns null on an exception, so null, empty and fail replies all
					// land in the error branch.
					if (result != null && result.length()!=0 && !result.equals("fail")) {
						//ユーザー情報の保存
						editor.putString(getText(R.string.uuid).toString(), uuid);
						editor.putString("myoji", myoji);
						editor.putString("nickname", nickname);
						editor.putString("sex", sex);
						editor.putString("spouseKind", spouseKind);
						editor.putString("spouseName", spouseName);
						// commit() writes synchronously, so the stored uuid and profile are in
						// place before GameStartActivity starts.
						editor.commit();
						//自分の家(夫婦2人)を村人にする
						MyojiSengokuUserData.getInstance(UserRegistActivity.this, getResources().getAssets()).insertResident(myoji, 2, "0", "1");
						//ゲーム開始画面へ
						Intent intent = new Intent(UserRegistActivity.this, GameStartActivity.class);
						startActivity(intent);
						finish();
					} else {
						v.setEnabled(true);
						//通信エラーダイアログの表示
						new AlertDialog.Builder(
								new ContextThemeWrapper(UserRegistActivity.this, R.style.MyDialogTheme))
											.setTitle("お知らせ").setMessage("登録できませんでした。再度お試しください。")
											.setNeutralButton("OK", null)
											.show().setCanceledOnTouchOutside(false);
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_regist);

		//登録ボタンのリスナの設定
		Button registButton = (Button)findViewById(R.id.registButton);
		registButton.setOnClickListener(registListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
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
		if (BgmManager.newIntance(this).getMode()==BgmManager.BgmManagerState.STOP_REQUESTED) {
			BgmManager.newIntance(this).playSound(-1);
		}
	}

	/**
	 * ユーザー情報をサーバーに登録する(ユーザー設定画面と同じ送信内容)
	 * @return サーバーの応答(失敗時はnull)
	 */
	public String doRegist(){
		// The scheme comes from the R.string.https resource rather than from a literal.
		String httpstr = getText(R.string.https).toString();
		String url = httpstr + getText(R.string.serverUrl).toString() + "/myojiSengokuWeb/userMyPage.htm?";
		try{
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// myoji and spouseKind are not sent here; they are only kept in local preferences
			// after success.
			nameValuePairs.add(new BasicNameValuePair("nickname", nickname));
			nameValuePairs.add(new BasicNameValuePair("sex", sex));
			nameValuePairs.add(new BasicNameValuePair("spouseName", spouseName));
			nameValuePairs.add(new BasicNameValuePair("introduction", ""));
			nameValuePairs.add(new BasicNameValuePair("uuid", uuid));

			NetworkUtil util = new NetworkUtil();
			util.doGetHttp(url, nameValuePairs);
			// The reply held by NetworkUtil is returned unchanged; the caller decides whether it
			// means success.
			return util.getData();
		} catch(Exception e){
			return null;
		}
	}
}
