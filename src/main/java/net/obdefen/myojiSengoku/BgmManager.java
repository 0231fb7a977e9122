/*
 * Plays one looping background track at a time from a shared instance handed out by newIntance,
 * which keeps the context of its first caller. playSound loads a new track only when the id
 * differs from the last one and the "music" preference is "1", while -1 stops and releases the
 * player. setMode records a state and, five seconds later on the handler's thread, stops playback
 * only if the state is still STOP_REQUESTED, so setting PLAYING within that window keeps the track
 * going.
 */
package net.obdefen.myojiSengoku;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

public class BgmManager {
	/**
	 * このマネージャーの動作状態
	 */
	BgmManagerState mode;
	
	/**
	 * MediaPlayerインスタンス
	 */
	MediaPlayer soundPlayer = new MediaPlayer();
	
	/**
	 * 前回再生したサウンドID
	 */
	int idBefore;
	
	/**
	 * Bound to the thread that constructs the manager, so the delayed stop in setMode runs back on
	 * that thread rather than on the timer thread.
	 */
	Handler handler = new Handler();
	
	/**
	 * Contextクラス
	 */
	Context context;
	
	/**
	 * コンストラクタ
	 */
	public BgmManager(Context _context) {
		context = _context;
	}
	
	/**
	 * インスタンスを取得
	 */
	static BgmManager bgmManager;
	public static BgmManager newIntance(Context context){
		if(bgmManager == null){
			bgmManager = new BgmManager(context);
		}
		return bgmManager;
	}
	
	
	/**
	 * サウンドを再生する
	 * 
	 * @param resId
	 *   サウンドリソース<br>
	 *   -1を指定すると再生を停止
	 */
	public void playSound(int resId) {
		try{
			if(resId != -1){
				//音の状態を判定
				AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
				audioManager.getRingerMode();
				//サウンドのインスタンスを取得
				SharedPreferences myojiSengokuPrefs2 = context.getSharedPreferences(context.getText(R.string.prefs_name).toString(), Context.MODE_PRIVATE);
				
				// With music off nothing changes, not even mode. Asking for the track already
				// playing leaves the player alone but still marks the mode PLAYING, which cancels
				// a pending delayed stop.
				if(myojiSengokuPrefs2.getString("music", "1").equals("1")){
					//同じサウンドを指定＆すでにループ再生が設定されていれば何もしない
					if ((idBefore == resId)) {
					}else{
						//今のサウンドを停止
						if (soundPlayer != null) {
							soundPlayer.pause();
							soundPlayer.release();
							soundPlayer = null;
						}
						//新しいサウンドを読み込む
						soundPlayer = MediaPlayer.create(context, resId);
						//サウンドが見つからない
						if (soundPlayer == null) return;
						soundPlayer.setLooping(true);
						// 再生位置の指定
						soundPlayer.seekTo(0);
						try {
							soundPlayer.prepare();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// サウンド再生
						soundPlayer.start();
						idBefore = resId;
					}
					mode = BgmManagerState.PLAYING;
				}
			}else{
				//今のサウンドを停止
				if (soundPlayer != null) {
					soundPlayer.pause();
					soundPlayer.release();
					soundPlayer = null;
					mode = BgmManagerState.STOPPED;
					// Resetting to -1 makes the next request for the previous track load it again
					// instead of being skipped.
					idBefore = -1;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public BgmManagerState getMode() {
		return mode;
	}

	public void setMode(BgmManagerState mode) {
		//停止要求の場合は5秒後に停止する
		this.mode = mode;
		
		//(タイマー処理)
		new Thread(new Runnable() {
			public void run() {
				//5000ミリ秒（5秒）待つ
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					public void run() {
						if(getMode() == BgmManagerState.STOP_REQUESTED){
							playSound(-1);
						}
					}
				});
			}//run
		}).start();
	}

	
	public enum BgmManagerState{
		/*
		 * Musicの再生要求があり、すでに再生されている
		 */
		PLAYING,
		/*
		 * 再生要求はなくなったものの、再びPlaying命令があるかもしれないので停止待ち
		 */
		STOP_REQUESTED,
		/*
		 * もう、Mediaplayerが再生を停止した
		 */
		STOPPED;
	}
	
}
