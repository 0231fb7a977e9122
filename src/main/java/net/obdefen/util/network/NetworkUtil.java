package net.obdefen.util.network;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.config.RequestConfig;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.List;

/**
 * HTTP GET to the game's servers.
 * doGetHttp runs the request on a worker thread and waits for it, so it may be called from the
 * UI thread; getData() then gives the UTF-8 body of a 200 answer, or null on any failure.
 */
public class NetworkUtil {

    /**
     * Milliseconds. The same value serves as the connect, pool-wait and socket-read limit.
     */
    private static final int TIMEOUT = 10000;

    private String data;

    public void doGetHttp(String url, List<NameValuePair> params) throws Exception {
        // Cleared first, so a failed or timed-out call leaves getData() null rather than the
        // previous body.
        data = null;
        // URLの末尾に「?」があるので、パラメータをそのまま付ける
        final HttpGet get = new HttpGet(url + URLEncodedUtils.format(params, "UTF-8"));
        get.setHeader("ClientName", "myojiAndroid");//ヘッダーに登録
        get.setConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT)
                .setConnectionRequestTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build());
        // The one-element array lets the worker's Runnable hand the body back. Thread.join makes
        // the write visible to this thread once the worker has ended.
        final String[] result = new String[1];

        Thread thread = new Thread(new Runnable() {
            public void run() {
                CloseableHttpClient client = HttpClients.createDefault();
                try {
                    HttpResponse response = client.execute(get);
                    //ステータスコードの確認
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        // Any status other than 200 leaves result[0] null, the same as a failure.
                        result[0] = EntityUtils.toString(response.getEntity(), "UTF-8");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        client.close();
                    } catch (Exception e) {
                    }
                }
            }
        });
        thread.start();
        // Waits up to 2 × 10 000 = 20 000 ms, enough for a connect and a read that each use their
        // full 10 s.
        thread.join(TIMEOUT * 2);
        // On time-out the request is aborted and the method returns with data still null. A body
        // the worker stores later is never read.
        if (thread.isAlive()) {
            // 時間切れ
            get.abort();
            return;
        }
        data = result[0];
    }

    public String getData() {
        return data;
    }
}
