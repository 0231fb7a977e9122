package net.obdefen.util.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

    private HttpServer server;
    private String base;
    private volatile String query;
    private volatile String clientName;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) {
                try {
                    query = ex.getRequestURI().getRawQuery();
                    clientName = ex.getRequestHeaders().getFirst("ClientName");
                    byte[] body = "成功".getBytes(StandardCharsets.UTF_8);
                    ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/error.htm") ? 500 : 200, body.length);
                    OutputStream out = ex.getResponseBody();
                    out.write(body);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getsBodySendingParamsAndHeader() throws Exception {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", "a b"));
        params.add(new BasicNameValuePair("comment", "稲"));
        NetworkUtil util = new NetworkUtil();
        util.doGetHttp(base + "/threadJSON.htm?", params);

        assertEquals("成功", util.getData());
        assertEquals("uuid=a+b&comment=%E7%A8%B2", query);
        assertEquals("myojiAndroid", clientName);
    }

    @Test
    public void nullOnServerErrorAndRefusedConnection() throws Exception {
        NetworkUtil util = new NetworkUtil();
        util.doGetHttp(base + "/error.htm?", new ArrayList<NameValuePair>());
        assertNull(util.getData());

        server.stop(0);
        util.doGetHttp(base + "/threadJSON.htm?", new ArrayList<NameValuePair>());
        assertNull(util.getData());
    }
}
