/*
 * Shows and edits the user's profile. When the screen is first created, a background thread
 * fetches the profile as JSON by the stored uuid, and the Handler fills the form on the UI thread.
 * The update button copies the form into the nickname, sex, spouseName and introduction fields. An
 * AsyncTask then sends them through doRegist and, on success, saves three of them to
 * SharedPreferences. The flag userLoaded survives recreation through the saved instance state, so
 * a restored screen does not fetch again.
 */
package net.obdefen.myojiSengoku;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obdefen.util.network.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ユーザー設定画面
 */
public class UserMyPageActivity extends TemplateActivity implements Runnable {	//Runnableは一連の処理
    /**
     * ProgressDialog
     */
    private ProgressDialog progressDialog;
    /**
     * Webサーバーの返信内容(本文)
     */
	String responseBody;
	/**
	 * ニックネーム
	 */
	String nickname = "";
	/**
	 * 性別
	 */
	String sex = "";
	/**
	 * 配偶者名
	 */
	String spouseName = "";
	/**
	 * 自己紹介
	 */
	String introduction = "";
	/**
	 * ユーザー情報の取得が完了したか
	 */
	boolean userLoaded = false;

    /**
     * doGetが終わり、結果を格納したのち、sendEmptyMessageで次に実行される
     */
    private Handler handler = new Handler() {
        // Runs on the UI thread the Handler was created on, so it may touch views; run() sends
        // message 0 here only after responseBody has been assigned.
        @Override
        public void handleMessage(Message msg) {
	        // doGet returns null on any network error or a non-200 status, and "fail" is also
	        // treated as a failure; in these cases the form keeps whatever it already shows.
	        if (responseBody!=null  && responseBody.length()!=0 && !responseBody.equals("fail")) {
		        // The spouse name is not part of this response; onCreate fills it from the
		        // preferences instead.
		        Map<String, String> json = parseJSON(responseBody);
		        ((EditText)findViewById(R.id.nicknameText)).setText(json.get("nickname"));
		        // Only "0" checks radio0; any other value, including a missing key (parseJSON
		        // leaves absent keys out of the map), checks radio1.
		        if ("0".equals(json.get("sex"))) {
		        	((RadioButton)findViewById(R.id.radio0)).setChecked(true);
		        } else {
		        	((RadioButton)findViewById(R.id.radio1)).setChecked(true);
		        }
		        ((EditText)findViewById(R.id.introductionText)).setText(json.get("introduction"));
	        }
	        // Set even when the fetch failed, so a screen recreated after a failed fetch does not
	        // retry.
	        userLoaded = true;
	        if (progressDialog != null && progressDialog.isShowing()) {
	        	progressDialog.dismiss();
	        }
        }
    };
	/**
	 * 更新ボタンがクリックされた時の処理
	 */
	View.OnClickListener updateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The form is copied into fields here because doRegist reads them later on a worker
			// thread, where the views must not be touched.
			EditText nicknameText = (EditText)findViewById(R.id.nicknameText);
			nickname = nicknameText.getText().toString();
			RadioGroup sexRadioGroup = (RadioGroup) findViewById(R.id.sexRadioGroup);
			// Any checked id other than radio0, including -1 when nothing is checked, is sent as
			// "1".
			if (sexRadioGroup.getCheckedRadioButtonId()==R.id.radio0) { 
				sex = "0";
			} else {
				sex = "1";
			}
			EditText spouseNameText = (EditText)findViewById(R.id.spouseNameText);
			spouseName = spouseNameText.getText().toString();
			EditText introductionText = (EditText)findViewById(R.id.introductionText);
			introduction = introductionText.getText().toString();
			//インターネットの向こうにあるWebサーバーへ、ニックネームの変更リクエストを送る(doRegist)
			if (nickname.length() != 0) {
				// result starts as "" so that if doRegist throws, onPostExecute sees an empty
				// string and shows the error dialog.
				AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
					String result = "";
					@Override
					protected void onPreExecute() {
			    		//onCreateDialogで生成したプログレスダイアログを表示する
						showDialog(0);
					}
					@Override
					protected Void doInBackground(Void... params) {
						try {
							result = doRegist();	//サーバーへのリクエスト
						} catch (Exception e) {
						}
						return null;
					}
					@Override
					protected void onPostExecute(Void result2) {
						// Success means a non-null, non-empty reply other than "fail", the same
						// test the load Handler applies.
						if (result != null && result.length()!=0 && !result.equals("fail")) {
							//ユーザー情報の保存(ニックネームを保存する用)
							SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);
				    		SharedPreferences.Editor editor = prefs.edit();
				    		editor.putString("nickname", nickname);
				    		editor.putString("sex", sex);
				    		editor.putString("spouseName", spouseName);
				    		// commit writes synchronously on the UI thread; the introduction is
				    		// sent to the server but is not stored locally.
				    		editor.commit();
				    		//登録完了ダイアログの表示
				    		DialogInterface.OnClickListener btnClick = new CompletedListener();
				    		// The OK button's CompletedListener finishes the activity, and outside
				    		// touches are disabled so the user must press OK.
				    		new AlertDialog.Builder(new ContextThemeWrapper(UserMyPageActivity.this, R.style.MyDialogTheme))
				    							.setTitle("更新完了").setMessage("ユーザー情報の更新が完了しました")
				    							.setNeutralButton("OK", btnClick)
				    							.show().setCanceledOnTouchOutside(false);
						} else {
							//通信エラーダイアログの表示
				    		new AlertDialog.Builder(
				    				new ContextThemeWrapper(UserMyPageActivity.this, R.style.MyDialogTheme))
				    							.setTitle("お知らせ").setMessage("登録できませんでした。再度お試しください。")
				    							.setNeutralButton("OK", null)
				    							.show().setCanceledOnTouchOutside(false);
						}
			    		try {
			        		dismissDialog(0);	//ダイアログが表示されていない場合の例外は無視する
			     		} catch (Exception e) {
			     		}
					}
				};
				// THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing behind
				// other AsyncTasks on the serial executor.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				//未入力ダイアログの表示
	    		new AlertDialog.Builder(
	    				new ContextThemeWrapper(UserMyPageActivity.this, R.style.MyDialogTheme))
	    							.setTitle("お知らせ").setMessage("ニックネームを入力してください")
	    							.setNeutralButton("OK", null)
	    							.show().setCanceledOnTouchOutside(false);
			}
		}
	};
	/**
	 * 取消ボタンがクリックされた時の処理
	 */
	View.OnClickListener cancelListener = new	View.OnClickListener() {
		@Override
		public void onClick(View v) {
			//Activityを終了する
			finish();
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Main UIの設定
        setContentView(R.layout.user_mypage);

    	//バッググラウンドでサーバー呼び出しを開始
        //インターネットの向こうから、既存ユーザーの情報を引っ張り出してくる
        if (savedInstanceState==null || !savedInstanceState.getBoolean("userLoaded", false)) {
	        // Reached on a fresh start, or when the saved state says the load never completed; the
	        // spinner is dismissed by the Handler or by onDestroy.
	        progressDialog = new ProgressDialog(UserMyPageActivity.this);
	        progressDialog.setTitle("通信中");
	        progressDialog.setMessage("データ取得中・・・");
	        progressDialog.setIndeterminate(false);
	        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progressDialog.show();	//これを呼ばないとインジケーターが回らない
	        //サーバーリクエストスレッドを開始
	        Thread thread = new Thread(this);		//runを実行するスレッド
	        // The new thread executes run(), which does the blocking HTTP call off the UI thread.
	        thread.start();
        } else {
        	// On restore no request is made, and the Handler never runs; the form is not refilled
        	// from the server.
        	responseBody = "";
        }
        //上記の非同期処理はバックグランドで行われるので、結果待ちにならず、次の行を実行する

		//記録されている現在のユーザーのデータを取り出す
        SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);
		// This local shadows the field of the same name; the field changes only when the update
		// button is pressed.
		String spouseName = prefs.getString("spouseName", "");
		((TextView)(findViewById(R.id.spouseNameText))).setText(spouseName);
		// Only "1", "2" and "3" map to a label; any other stored value, including the default "",
		// leaves the text empty.
		String spousekind = prefs.getString("spouseKind", "");
		String spouseKindStr = "";
		if (spousekind.equals("1")) {
			spouseKindStr = "働き者系";
		} else if (spousekind.equals("2")) { 
			spouseKindStr = "子沢山系";
		} else if (spousekind.equals("3")) {
			spouseKindStr = "頭脳系";
		}
		((TextView)(findViewById(R.id.spouseKindText))).setText(spouseKindStr);
		// With no stored myoji, the view shows just "村".
		String myoji = prefs.getString("myoji", "");
		((TextView)(findViewById(R.id.myojiTextView))).setText(myoji + "村");

        //更新ボタンのリスナの設定
		Button updateButton = (Button)findViewById(R.id.updateButton);
		updateButton.setOnClickListener(updateListener);
		//取消ボタンのリスナの設定
		Button cancelButton = (Button)findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(cancelListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
    	BgmManager bgmManager = BgmManager.newIntance(this);
	    bgmManager.playSound(R.raw.yurari_yurari);
    }
	@Override
	protected void onPause() {
		super.onPause();
    	BgmManager bgmManager = BgmManager.newIntance(this);
	    // Only marks a stop request here; onStop stops the music later if the mode is still
	    // STOP_REQUESTED at that point.
	    bgmManager.setMode(BgmManager.BgmManagerState.STOP_REQUESTED);
	}
	
	@Override
	public void onStart() {
        super.onStart();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate to decide whether the profile must be fetched again.
		outState.putBoolean("userLoaded", userLoaded);
	}
	@Override
	public void onDestroy() {
		// Dismissing here keeps the dialog's window from outliving the destroyed activity; this
		// may be the load spinner or the save spinner created in onCreateDialog.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	@Override
	public void onStop() {
		super.onStop();
    	BgmManager bgmManager = BgmManager.newIntance(this);
    	if (bgmManager.getMode()==BgmManager.BgmManagerState.STOP_REQUESTED) {	//もう他の画面にいってしまっている場合だよ
        	bgmManager.playSound(-1);
    	}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	/**
	  * ダイアログの生成
	  * showDialogから呼ばれ、プログレスダイアログを生成して返す
	  */
	 @Override
	 protected Dialog onCreateDialog(int id) {
		 // showDialog caches the dialog by id, so case 0 builds the save spinner once and reuses
		 // it for later updates.
		 Dialog dialog = super.onCreateDialog(id);
		 switch (id) {
		 	case 0:
		        // Overwrites the field that held the load spinner, so onDestroy and the Handler
		        // act on this dialog from then on.
		        progressDialog = new ProgressDialog(UserMyPageActivity.this);
		        progressDialog.setTitle("通信中");
		        progressDialog.setMessage("データ保存中・・・");
		        progressDialog.setIndeterminate(false);
		        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		     	return progressDialog;
		     default:
		    	 break;
		 }
		 return dialog;
	 }
	 
	@Override
	public void run() {
		// Runs on the worker thread; responseBody is written before the message is sent, so the
		// Handler reads the finished value.
		responseBody = doGet();
		handler.sendEmptyMessage(0);
	}
	public String doGet() {
		//Webサーバー側のHTML
		String url;
		String httpstr = getText(R.string.https).toString();
		// For example, a stored uuid "abc" produces a request ending in
		// "userMyPageJSON.htm?uuid=abc"; a missing uuid is sent as an empty value.
		url = httpstr + getText(R.string.serverUrl).toString() + "/myojiSengokuWeb/userMyPageJSON.htm?";

	    try{
	        //ネットワークに接続し、クエリを取得する
	        List<NameValuePair> nameValePairList = new ArrayList<NameValuePair>();
	        SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);
	        BasicNameValuePair uuid = new BasicNameValuePair("uuid", prefs.getString(getText(R.string.uuid).toString(), ""));
	        nameValePairList.add(uuid);
	        // Encodes the parameters as UTF-8 so that non-ASCII values survive in the query
	        // string.
	        String paramString = URLEncodedUtils.format(nameValePairList, "UTF-8");
	        HttpGet method = new HttpGet(url + paramString);
	        // ヘッダーをセット
	        method.setHeader("ClientName", "myojiAndroid");

	        // リクエスト
	        CloseableHttpClient clientB = HttpClients.createDefault();
	        CloseableHttpResponse response = clientB.execute(method);
	        HttpEntity entity;

	        // ステータスコード取得
	        int statusCode = response.getStatusLine().getStatusCode();
	        // Any status other than 200 is thrown into the catch, so the caller cannot tell it
	        // apart from a network error: both give null.
	        if(statusCode == HttpURLConnection.HTTP_OK){
	            //JSONの結果を返す
	            entity = response.getEntity();
	            return EntityUtils.toString(entity, "UTF-8");
	        } else {
	        	Exception e = new Exception("");
	        	throw e;
	        }
	    } catch(Exception e){
	    	return null;
	    }
	}
	//JSONの中身を配列に格納する
	public Map<String, String> parseJSON(String json){
		//返す変数
		Map<String, String> retMap = new HashMap<String, String>();

	    try {
	    	// Server keys in upper case are stored under the app's own names; a missing key makes
	    	// o.get throw, so every later key is skipped and the keys read so far are returned,
	    	// and invalid JSON gives an empty map.
	    	JSONObject o = new JSONObject(json);
	    	//JSONの中身を全部取得
	    	//パースした値をプロパティに格納していく
	    	//アプリでの使い勝手のいい名前で値を設定
	    	retMap.put("uuid", o.get("UUID").toString());
	    	retMap.put("nickname", o.get("NICKNAME").toString());
	    	retMap.put("myojiKanji", o.get("MYOJIKANJI").toString());
	    	// A JSON null arrives as JSONObject.NULL, whose toString is "null", so the Handler
	    	// would check radio1.
	    	retMap.put("sex", o.get("SEX").toString());
	    	retMap.put("userId", o.get("USERID").toString());
	    	retMap.put("introduction", o.get("INTRODUCTION").toString());
	    } catch(JSONException e) {
	    }
		return retMap;
	}
    /**
     * Closes the screen only for the neutral OK button; any other button id leaves it open.
     */
    public class CompletedListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which==Dialog.BUTTON_NEUTRAL) {
				finish();
			}
		}
    }
    /**
     * Called from the AsyncTask worker thread; sends the four form fields plus the stored uuid to
     * the update endpoint and returns NetworkUtil's data as the reply, or null if anything throws.
     */
    public String doRegist(){
    	String responceJSON;
    	//Webサーバー側のControllerのメソッド
    	String httpstr = getText(R.string.https).toString();
        String url = httpstr + getText(R.string.serverUrl).toString() + "/myojiSengokuWeb/userMyPage.htm?";
        try{
        	ArrayList<NameValuePair> nameValuePairs;
			NameValuePair nickname;
			NameValuePair sex;
			NameValuePair spouseName2;
			NameValuePair introduction2;

            //クエリを作成する
            nameValuePairs = new ArrayList<NameValuePair>();
            // These locals shadow the fields, so the values are read through this. explicitly.
            nickname  = new BasicNameValuePair("nickname", (this.nickname));
            sex  = new BasicNameValuePair("sex", this.sex);
            spouseName2  = new BasicNameValuePair("spouseName", this.spouseName);
            introduction2  = new BasicNameValuePair("introduction", this.introduction);
        	nameValuePairs.add(nickname);
        	nameValuePairs.add(sex);
        	nameValuePairs.add(spouseName2);
        	nameValuePairs.add(introduction2);

   			SharedPreferences prefs = getSharedPreferences(getText(R.string.prefs_name).toString(), Activity.MODE_PRIVATE);
	        BasicNameValuePair uuid = new BasicNameValuePair("uuid", prefs.getString(getText(R.string.uuid).toString(), ""));
	        nameValuePairs.add(uuid);

	        NetworkUtil util = new NetworkUtil();
	        util.doGetHttp(url, nameValuePairs);
	        responceJSON = util.getData();
            return responceJSON;
        } catch(Exception e){
        	return null;
        }
	}
}
