/*
 * Shows one bulletin-board thread and a paged, searchable list of its comments, both fetched from
 * the game server as JSON. getData starts two background requests that share the threadId, page
 * and userId fields: getThread fills the header and userId, and getThreadComment fills the current
 * page. The spinner is opened by the first task and closed by the second, so the two must be
 * started together. Tapping a comment whose creator matches userId offers to delete it and reloads
 * the page on success, while comments by other creators can open a detail screen. The other
 * buttons change page, show help or inquiry dialogs, or open other screens.
 */
package net.obdefen.myojiSengoku;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.obdefen.util.network.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThreadViewActivity extends TemplateGameMainActivity {
	/**
	 * Created through onCreateDialog(0). getThreadComment dismisses it, so it must already exist
	 * by the time that task finishes.
	 */
	private ProgressDialog progressDialog;

	MyojiSengokuData myojiSengokuData;
	SQLiteDatabase myojiSengokuDataDb;
	MyojiSengokuUserData myojiSengokuUserData;
	SQLiteDatabase myojiSengokuUserDataDb;

	/**
	 * Rows of the current comment page, one Map of string values per comment. It is replaced as a
	 * whole only after a successful comment fetch. nextListener reads its size to decide whether
	 * another page may exist.
	 */
	List itemList = new ArrayList();

    /**
     * The thread whose header and comments are requested. It stays 1 in this code.
     */
    int threadId = 1;
    /**
     * Id taken from the thread response. It stays 0 until a reply with a non-empty userId arrives,
     * and it is compared with each comment's createdUserId to decide whether deletion is offered.
     */
    int userId;
	/**
	 * 1-based page number. It is sent with the comment request, shown in the title, and reset to 1
	 * on a new search.
	 */
	int page = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.thread_view);

		//AsyncTaskを利用可能にする
	    try{
	      // Loads AsyncTask here on the main thread so its static setup happens there before any
	      // task is built. A missing class is ignored.
	      Class.forName("android.os.AsyncTask");
	    }catch (ClassNotFoundException e){
	    }

		//データベースの準備
		//村データベースオブジェクト
		myojiSengokuData = MyojiSengokuData.getInstance(this, getResources().getAssets());
		myojiSengokuDataDb  = myojiSengokuData.getReadableDatabase();
		//ユーザー情報データベースオブジェクト
		myojiSengokuUserData = MyojiSengokuUserData.getInstance(this, getResources().getAssets());
		myojiSengokuUserDataDb  = myojiSengokuUserData.getReadableDatabase();

		//各セレクタと各ボタンにリスナを接続しておく
		Button faqButton = (Button) findViewById(R.id.faqButton);
		faqButton.setOnClickListener(faqListener);
		Button breakButton = (Button) findViewById(R.id.breakButton);
		breakButton.setOnClickListener(breakListener);
		Button chargeButton = (Button) findViewById(R.id.chargeButton);
		chargeButton.setOnClickListener(chargeListener);
		Button nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(nextListener);
		Button previousButton = (Button) findViewById(R.id.previousButton);
		previousButton.setOnClickListener(previousListener);
	    Button createThreadCommentButton = (Button) findViewById(R.id.createThreadCommentButton);
	    createThreadCommentButton.setOnClickListener(createThreadCommentListener);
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

	    //データを取得して画面に表示
	    getData("");

	    //検索語テキストにリスナーをセット
	    EditText searchWordEditText = (EditText) findViewById(R.id.searchWordEditText);
	    // A search from the keyboard action or from an Enter key restarts at page 1 with the typed
	    // word. Both branches return true, so every editor action is reported as handled.
	    searchWordEditText.setOnEditorActionListener(
	    	new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					// && binds tighter than ||, so a search starts either on IME_ACTION_SEARCH
					// alone or on a non-null Enter key event.
					if (actionId == EditorInfo.IME_ACTION_SEARCH
							|| event != null
							&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						//キーボードを隠す
					    InputMethodManager inputMethodManager =
					    	(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					    // HIDE_IMPLICIT_ONLY closes only a keyboard that was opened implicitly.
					    // The following HIDE_NOT_ALWAYS call also closes one that was opened
					    // explicitly.
					    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
									InputMethodManager.HIDE_IMPLICIT_ONLY);
					    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
					    		InputMethodManager.HIDE_NOT_ALWAYS);
						//検索語でデータを取得
					    page = 1;
					    getData(((EditText) findViewById(R.id.searchWordEditText)).getText().toString());

						return true;
					}
					return true;
				}
			});
	}

	//画面が表示された時のイベントを定義
	@Override
	public void onStart() {
		super.onStart();
	}

	//画面が消された時のイベントを定義
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Android calls this only the first time showDialog(0) is issued and then reuses the same
	 * dialog, so progressDialog is assigned once. Ids other than 0 fall back to the superclass.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = super.onCreateDialog(id);
		switch (id) {
			case 0:
				progressDialog = new ProgressDialog(this);
				progressDialog.setTitle("通信中");
				progressDialog.setMessage("データ取得中・・・");
				progressDialog.setIndeterminate(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				return progressDialog;
		}
		return dialog;
	}

	//データ取得
	private void getData(String searchWord) {
		//掲示板情報の取得
		getThread();
		//投稿情報の取得
		getThreadComment(searchWord);

		//ページ番号の表示
		TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
		// The title is set right away, before either request returns, so it shows the requested
		// page. For example, after nextListener moves on from page 1, it reads page 2 even if that
		// fetch then fails.
		titleTextView.setText("戦国村掲示板(" + page + "ページ)");
	}

	//掲示板データの取得
	private void  getThread() {
		// Runs on THREAD_POOL_EXECUTOR alongside the comment task, so the two may finish in either
		// order. This task only opens the spinner and fills the header.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			String result="";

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
				String url = getText(R.string.http).toString() + getText(R.string.serverUrl).toString() + "/myojiSengokuWeb/threadJSON.htm?";
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("threadId", Integer.toString(threadId)));
					// The uuid stored in preferences under the R.string.uuid key is sent with the
					// request. If none is stored, an empty string is sent.
					nameValuePairs.add(new BasicNameValuePair("uuid", sp.getString(getText(R.string.uuid).toString(), "")));

					NetworkUtil util=new NetworkUtil();
			        // Any exception is caught and printed, which leaves result as its initial
			        // empty string so that onPostExecute clears the header.
			        util.doGetHttp(url, nameValuePairs);
			        //結果を処理する
	                result=util.getData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			//非同期処理が終わったらこの処理で終わり
			@Override
			protected void onPostExecute(Void param) {
				List itemList = new ArrayList();
				try {
					// An empty body or the literal "fail" clears both header fields instead of
					// parsing them.
					if (result != null && result.length() != 0 && !result.equals("fail")) {
						// Expects an object with threadTitle and threadComments strings. A missing
						// key throws JSONException, which skips the rest of the update.
						JSONObject jsonObject = new JSONObject(result);
						TextView threadNameTextView = (TextView) findViewById(R.id.threadNameTextView);
						threadNameTextView.setText(jsonObject.getString("threadTitle"));
						TextView threadCommentTextView = (TextView) findViewById(R.id.threadCommentTextView);
						threadCommentTextView.setText(jsonObject.getString("threadComments"));
						// userId is changed only when the field is present and non-empty, so an
						// earlier value survives a reply that lacks it.
						if (jsonObject.get("userId") != null && jsonObject.get("userId").toString().length() != 0) {
							userId = jsonObject.getInt("userId");
						}
	                } else {
	                	TextView threadNameTextView = (TextView) findViewById(R.id.threadNameTextView);
	                	threadNameTextView.setText("");
	                	TextView threadCommentTextView = (TextView) findViewById(R.id.threadCommentTextView);
	                	threadCommentTextView.setText("");
	                }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	//掲示板投稿データの取得
	private void  getThreadComment(String searchWord) {
		// Fetches one page of comments filtered by searchWord. The initial load and a blank search
		// box send an empty searchWord.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			String result="";

			@Override
			protected Void doInBackground(Void... params) {
				//アクセスURLを作る
				String url = getText(R.string.http).toString() + getText(R.string.serverUrl).toString() + "/myojiSengokuWeb/threadCommentJSON.htm?";
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("threadId", Integer.toString(threadId)));
					nameValuePairs.add(new BasicNameValuePair("page", Integer.toString(page)));
					nameValuePairs.add(new BasicNameValuePair("searchWord", searchWord));

					NetworkUtil util=new NetworkUtil();
			        util.doGetHttp(url, nameValuePairs);
			        //結果を処理する
	                result=util.getData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			//非同期処理が終わったらこの処理で終わり
			@Override
			protected void onPostExecute(Void param) {
		    	//プログレス非表示
				progressDialog.dismiss();

				// The spinner is dismissed before parsing, so it closes even when the reply is
				// empty, "fail" or malformed. Such replies leave the previous rows and adapter in
				// place.
				List itemList = new ArrayList();
				try {
					if (result != null && result.length() != 0 && !result.equals("fail")) {
						// Each array element becomes a Map of six string fields. A missing field
						// throws JSONException, which abandons the whole page and keeps the old
						// list on screen.
						JSONArray jsonArray = new JSONArray(result);
						for (int i = 0; i < jsonArray.length(); i++) {
							Map map = new HashMap();
							map.put("createdDate", jsonArray.getJSONObject(i).getString("createdDate"));
							map.put("nickname", jsonArray.getJSONObject(i).getString("nickname"));
							map.put("createdUserId", jsonArray.getJSONObject(i).getString("createdUserId"));
							map.put("threadComments", jsonArray.getJSONObject(i).getString("threadComments"));
							map.put("commentId", jsonArray.getJSONObject(i).getString("commentId"));
							map.put("model", jsonArray.getJSONObject(i).getString("model"));
							//アイテムリストに子要素を追加
							itemList.add(map);
						}
						// The new list is stored in the field before the adapter is set, because
						// the adapter, the click listener and nextListener read the field rather
						// than this local list.
						ThreadViewActivity.this.itemList = itemList;
						ListView listView = (ListView) findViewById(R.id.listView);
						LayoutInflater  layoutInflater =
								(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						// A new adapter is built for each page. getView inflates a fresh row on
						// every call and does not reuse convertView.
						listView.setAdapter(new BaseAdapter() {

							@Override
							public android.view.View getView(
									int position, android.view.View convertView, ViewGroup parent) {
								android.view.View listView = layoutInflater.inflate(R.layout.thread_view_list, null);
								TextView dateTextView = (TextView)listView.findViewById(R.id.dateTextView);
								TextView commentTextView = (TextView)listView.findViewById(R.id.commentTextView);
								Map map = (Map)ThreadViewActivity.this.itemList.get(position);
								SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");
								// createdDate is read as epoch milliseconds and formatted in the
								// device's default time zone. A non-numeric value throws
								// NumberFormatException.
								Date date = new Date(Long.parseLong(map.get("createdDate").toString()));
								// For a comment with nickname A and model B, this line reads
								// 投稿者:A(B) 投稿日時: followed by the formatted time.
								dateTextView.setText("投稿者:" + map.get("nickname") + "(" + map.get("model") + ") 投稿日時:" + formatter.format(date));
								commentTextView.setText(map.get("threadComments").toString());
								return (listView);
							}

							@Override
							public Object getItem(int position) {
								return ThreadViewActivity.this.itemList.get(position);
							}

							@Override
							public int getCount() {
								return ThreadViewActivity.this.itemList.size();
							}

							@Override
							public long getItemId(int position) {
								// The row position serves as the item id.
								return position;
							}

						});
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
								// The stored rows are HashMap instances, so this cast holds. If
								// createdUserId equals userId, the tap offers deletion. For any
								// other creator it offers the detail screen, except when
								// createdUserId is 1, where the tap does nothing.
								HashMap<String, Object> item = (HashMap<String, Object>)ThreadViewActivity.this.itemList.get(position);
								//投稿者のユーザーIDを取得
								final int createdUserId = Integer.parseInt(item.get("createdUserId").toString());
								//自分の書き込みへのアクション
								if (userId == createdUserId) {
									//削除ダイアログ
									new AlertDialog.Builder(
									    new ContextThemeWrapper(ThreadViewActivity.this, R.style.MyDialogTheme))
									    //タイトル
									    .setTitle("")
									    //内容
									    .setMessage("コメントを削除しますか？")
									    //キャンセルボタン
									    .setNegativeButton("キャンセル", null)
									    //OKボタン
									    .setPositiveButton("削除",
									    	new DialogInterface.OnClickListener() {
									    			public void onClick(DialogInterface dialog, int which) {
									    			// Deletes the comment by its commentId. It sends the
									    			// same stored uuid as the header request, and
									    			// threadId is read when the task runs.
									    			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
									    				String result="";

									    				@Override
									    				protected Void doInBackground(Void... params) {
									    					//ログイン情報をシェアードプリファレンスから取り出す
									    					SharedPreferences sp =
									    						getSharedPreferences(getText(R.string.prefs_name).toString(), MODE_PRIVATE);

									    					//アクセスURLを作る
									    					String url = getText(R.string.http).toString() + getText(R.string.serverUrl).toString() + "/myojiSengokuWeb/threadCommentDelete.htm?";
									    					try {
									    						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
									    						nameValuePairs.add(new BasicNameValuePair("threadId", Integer.toString(threadId)));
									    						nameValuePairs.add(new BasicNameValuePair("threadCommentId", item.get("commentId").toString()));
									    						nameValuePairs.add(new BasicNameValuePair("uuid", sp.getString(getText(R.string.uuid).toString(), "")));

									    						NetworkUtil util=new NetworkUtil();
									    				        util.doGetHttp(url, nameValuePairs);
									    				        //結果を処理する
									    		                result=util.getData();
									    					} catch (Exception e) {
									    						e.printStackTrace();
									    					}
									    					return null;
									    				}

									    				//処理が開始された時に呼ばれるメソッドです。
									    				@Override
									    				protected void onPreExecute() {
									    				}

									    				//非同期処理が終わったらこの処理で終わり
									    				@Override
									    				protected void onPostExecute(Void param) {
															try {
																// A "success" reply shows a confirmation whose OK
																// button reloads the current page with the current
																// search word. Any other non-empty reply asks the
																// user to try again.
																if (result == null || result.length() == 0 || result.equals("success")) {
																	new AlertDialog.Builder(new ContextThemeWrapper(
																		ThreadViewActivity.this, R.style.MyDialogTheme))
																		.setTitle("削除完了")
																		.setMessage("削除完了しました")
																		.setNegativeButton("OK", new DialogInterface.OnClickListener() {
																	        @Override
																	        public void onClick(DialogInterface dialog, int which) {
																				// The reload keeps the current page. If the deleted
																				// comment was the only row on a later page, the
																				// reply is an empty array and the list is shown
																				// empty.
																				getData(((EditText) findViewById(R.id.searchWordEditText))
																						.getText().toString());
																	        }
																	    })
																		.show()
																		.setCanceledOnTouchOutside(false);
																} else {
																	new AlertDialog.Builder(
																		new ContextThemeWrapper(ThreadViewActivity.this, R.style.MyDialogTheme))
																		.setTitle("お知らせ")
																		.setMessage("削除できませんでした。再度お試しください。")
																		.setNegativeButton("OK", null)
																		.show()
																		.setCanceledOnTouchOutside(false);
																}
															} catch (Exception e) {
																e.printStackTrace();
															}
									    				}
									    			};
									    			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									    		}
									    	})
									    .show()
									    .setCanceledOnTouchOutside(false);
								} else if (createdUserId != 1) {
									//確認後にユーザーIDを与えてThreadViewDetailActivity起動
									new AlertDialog.Builder(
										    new ContextThemeWrapper(ThreadViewActivity.this, R.style.MyDialogTheme))
										    //タイトル
										    .setTitle("")
										    //内容
										    .setMessage("村情報を確認しますか？")
										    //キャンセルボタン
										    .setNegativeButton("キャンセル", null)
										    //OKボタン
										    .setPositiveButton("村情報を確認",
										    	new DialogInterface.OnClickListener() {
									    			public void onClick(DialogInterface dialog, int which) {
									    				// createdUserId is final so the nested listener can
									    				// capture it. The detail screen receives it as the
									    				// int extra userId.
									    				Intent intent = new Intent(ThreadViewActivity.this, ThreadViewDetailActivity.class);
									    				intent.putExtra("userId", createdUserId);
									    				startActivity(intent);
									    			}
									    		})
										    .show()
										    .setCanceledOnTouchOutside(false);
								}
							}
						});
	                }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

    //FAQリスナー
    View.OnClickListener faqListener= new View.OnClickListener() {
        // Opens HowToUseActivity and finishes this screen, so Back does not return here.
        public void onClick(android.view.View view) {
        	//HowToUseActivity起動
			Intent intent = new Intent(ThreadViewActivity.this, HowToUseActivity.class);
			startActivity(intent);
        	finish();
        }
    };

    //稲や村についての問い合わせリスナ
    View.OnClickListener breakListener= new View.OnClickListener() {
        public void onClick(android.view.View view) {
			// Only the positive button leaves the app, opening the inquiry page in a browser.
			// Touches outside the dialog do not close it.
			new AlertDialog.Builder(
				    new ContextThemeWrapper(ThreadViewActivity.this, R.style.MyDialogTheme))
				    //タイトル
				    .setTitle("稲や村について")
				    //内容
				    .setMessage("稲が消えてしまった、建物やアイテムがなくなってしまった、機種変更時の引き継ぎに失敗したなどございましたら、「お問い合わせ」からご連絡ください。")
				    //キャンセルボタン
				    .setNegativeButton("キャンセル", null)
				    //OKボタン
				    .setPositiveButton("お問い合わせ",
				    	new DialogInterface.OnClickListener() {
				    		public void onClick(DialogInterface dialog, int which) {
					    		Intent intent = new Intent(Intent.ACTION_VIEW,
				            			            	          Uri.parse("https://www2.game-support.example/gameInquiryOther/main.htm?app=myojiSengoku&os=Android"));
								// NEW_TASK combined with MULTIPLE_TASK starts the viewer in a task
								// of its own rather than on top of this screen.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
										);
					    		startActivity(intent);
				    		}
				    	})
				    .show()
				    .setCanceledOnTouchOutside(false);
        }
    };

    //チャージリスナ
    View.OnClickListener chargeListener= new View.OnClickListener() {
        public void onClick(android.view.View view) {
			// Same dialog as the break listener, except that the button opens the charge inquiry
			// page.
			new AlertDialog.Builder(
				    new ContextThemeWrapper(ThreadViewActivity.this, R.style.MyDialogTheme))
				    //タイトル
				    .setTitle("チャージについて")
				    //内容
				    .setMessage("チャージが反映されないなどございましたら、「お問い合わせ」からご連絡ください。")
				    //キャンセルボタン
				    .setNegativeButton("キャンセル", null)
				    //OKボタン
				    .setPositiveButton("お問い合わせ",
				    	new DialogInterface.OnClickListener() {
				    		public void onClick(DialogInterface dialog, int which) {
					    		Intent intent = new Intent(Intent.ACTION_VIEW,
				            			            	          Uri.parse("https://game-support.example/gameInquiry/main.htm?app=myojiSengoku&os=Android"));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
										);
					    		startActivity(intent);
				    		}
				    	})
				    .show()
				    .setCanceledOnTouchOutside(false);
        }
    };

    //Nextリスナ
    View.OnClickListener nextListener= new View.OnClickListener() {
        // A full page holds 10 rows, so exactly 10 is taken to mean more may follow. For example,
        // 10 rows on page 2 move on to page 3, while 7 rows keep page 2 and the tap does nothing.
        public void onClick(android.view.View view) {
        	//1ページ分のデータがあったら、次ページへ進み前ページボタンを有効にする
        	if (itemList != null && itemList.size() == 10) {
        		page++;
        		Button prevButton = (Button)findViewById(R.id.previousButton);
        		// Moving forward means an earlier page now exists, so the previous button is
        		// enabled.
        		prevButton.setEnabled(true);
        		getData(((EditText) findViewById(R.id.searchWordEditText)).getText().toString());
        	}
        }
    };

    //Prevリスナ
    View.OnClickListener previousListener= new View.OnClickListener() {
        // Stops at page 1. From page 3, a tap requests page 2 with the current search word.
        public void onClick(android.view.View view) {
        	//2ページ目以降なら前ページへ戻り次ページボタンを有効にする
        	if (page > 1) {
        		page--;
        		Button nextButton = (Button)findViewById(R.id.nextButton);
        		// Going back means a later page exists, so the next button is enabled.
        		nextButton.setEnabled(true);
        		getData(((EditText) findViewById(R.id.searchWordEditText)).getText().toString());
        	}
        }
    };

    //新規投稿リスナ
    View.OnClickListener createThreadCommentListener= new View.OnClickListener() {
		@Override
		public void onClick(android.view.View v) {
			//掲示板ダイアログ選択
			CharSequence[] contents = {"アイテムやその他の要望", "質問の投稿", "ご自身の村の状況などを投稿", "不具合報告" };
			android.app.AlertDialog.Builder builder =
				new AlertDialog.Builder(new ContextThemeWrapper(ThreadViewActivity.this, R.style.MyDialogTheme));
			builder.setTitle("掲示板").setItems(contents, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Choice 0 asks for confirmation first, since its message says requests posted
					// to the board are not published. The dialog is not cancelable, so only its
					// buttons close it.
					if (which == 0) {
						new AlertDialog.Builder(new ContextThemeWrapper(ThreadViewActivity.this, R.style.MyDialogTheme))
							.setCancelable(false)
							.setTitle("アイテムやその他の要望")
							.setMessage("掲示板に投稿いただいても公開されませんので、ご要望はこちらからどうぞ")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(Intent.ACTION_VIEW,
		                	        	          			  Uri.parse("https://www2.game-support.example/gameInquiryOther/main.htm?app=myojiSengoku&os=Android"));
		                	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		                	        							| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
									startActivity(intent);
								}})
								.setNegativeButton("キャンセル", null)
							.show()
							.setCanceledOnTouchOutside(false);
					} else if (which == 1) {
						// Choices 1 and 2 finish this screen after starting the next one. The
						// external-page choices leave it open beneath the browser.
						new AlertDialog.Builder(new ContextThemeWrapper(ThreadViewActivity.this, R.style.MyDialogTheme))
							.setCancelable(false)
							.setTitle("質問の投稿")
							.setMessage("こちらのページをご覧になり、同じような質問や該当するものがなかった場合、投稿ができます。一番下のボタンから質問を投稿してください。同じような質問がすでにこちらのページに書かれている、またはゲームの細かい内容に関する投稿は、運営で判断して非公開とさせていただく場合もございます。")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
					        	      Intent intent = new Intent(ThreadViewActivity.this, FaqActivity.class);
					        	      startActivity(intent);
					        	      finish();
								}})
								.setNegativeButton("キャンセル", null)
							.show()
							.setCanceledOnTouchOutside(false);
					} else if (which == 2) {
						new AlertDialog.Builder(new ContextThemeWrapper(ThreadViewActivity.this, R.style.MyDialogTheme))
							.setCancelable(false)
							.setTitle("ご自身の村の状況などを投稿")
							.setMessage("質問が含まれる場合、「質問の投稿」から確認をお願いいたします。同じような質問がすでにそちらのページに書かれていると運営が判断した場合、回答できない場合もございます。\n" +
									"ゲームの攻略情報については、運営で判断の上掲載されない場合がありますのでご了承ください。")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
					        	      Intent intent = new Intent(ThreadViewActivity.this, ThreadCommentCreateActivity.class);
					        	      startActivity(intent);
					        	      finish();
								}})
				                .setNegativeButton("キャンセル", null)
				            .show()
							.setCanceledOnTouchOutside(false);
					} else if (which == 3) {
						// Choice 3 opens the inquiry page directly, without a confirmation dialog.
						Intent intent = new Intent(Intent.ACTION_VIEW,
          			  			      Uri.parse("https://www2.game-support.example/gameInquiryOther/main.htm?app=myojiSengoku&os=Android"));
        	        	        	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        	        	        							| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						startActivity(intent);
					}
				}
			}).setCancelable(true);
			// Unlike the other dialogs here, this list is built cancelable, and its outside-touch
			// setting is left at the default.
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	};
}
