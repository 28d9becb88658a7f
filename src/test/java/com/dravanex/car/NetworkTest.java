/*
 * Exercises the app's HTTP client and gateway calls over real loopback connections against the
 * gateway server that AppHarness starts before each test and stops after it. setUp starts the
 * server, keeps its URL, and initialises the network context and the application config that every
 * request in the tests then depends on. The tests cover a reply mapped into a model, business and
 * connection failures, the encrypted GET, plain GETs of parameters and files, and cookies. The
 * last test runs its own short-lived server so it can send unusual Set-Cookie headers.
 */
package com.dravanex.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;

import com.dravanex.car.common.ApplicationConfig;
import com.dravanex.car.model.AppSettingResponse;
import com.dravanex.car.network.Command;
import com.dravanex.car.network.netManager.PayNetManager;
import com.dravanex.network.HttpClientManager;
import com.dravanex.network.NetWorkResponse;
import com.dravanex.network.NetworkManager;
import com.dravanex.network.base.CxyNetworkContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/** L10: the gateway client against the gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Kept so tearDown can stop the exact server this test's setUp started, letting the next test
     * start one again.
     */
    private HttpServer gateway;
    private String url;

    @Before
    public void setUp() throws Exception {
        gateway = AppHarness.startGateway(AppHarness.GATEWAY_DATA);
        url = AppHarness.gatewayUrl().toString();
        // Initialised before any request is made, with a fixed device id, because each test body
        // goes through the network classes.
        CxyNetworkContext.init(RuntimeEnvironment.getApplication(), "DEVICE-1");
        // The config check needs an Activity; get() returns one from the controller without
        // running its lifecycle.
        ApplicationConfig.checkApplicationConfig(Robolectric.buildActivity(Activity.class).get());
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for exchanges still open.
        gateway.stop(0);
    }

    @Test
    public void postMapsTheBizDataOfTheSettings() {
        NetWorkResponse response = NetworkManager.post(url, Command.APPGW_SERVICE_APPSERVICE_GETSETTINGS);

        assertTrue(response.isSuccess);
        // The data part of the reply is mapped into AppSettingResponse, and the test reads its
        // first setting entry.
        AppSettingResponse settings = (AppSettingResponse) response.getBizData(AppSettingResponse.class);
        assertEquals("entryUrl", settings.settingList.get(0).getModelName());
        // Only the prefix is checked, so anything that follows the page address in the value does
        // not affect the test.
        assertTrue(settings.settingList.get(0).getModelValue().startsWith("http://127.0.0.1:18080/files/index.html"));
    }

    @Test
    public void businessErrorsAndAnUnreachableGatewayFailWithAMessage() {
        // No URL is passed here, so PayNetManager reaches the gateway by itself; an order number
        // missing from the gateway's data must come back as a failure whose message is kept in
        // errorMsg.
        NetWorkResponse unknownOrder = PayNetManager.getPayInfo("NO-SUCH-ORDER");
        assertFalse(unknownOrder.isSuccess);
        assertEquals("订单不存在", unknownOrder.errorMsg);

        NetWorkResponse unknownCommand = NetworkManager.post(url, "service.no.such");
        assertFalse(unknownCommand.isSuccess);
        assertEquals("不支持的命令", unknownCommand.errorMsg);

        // Nothing is expected to listen on port 1 of the loopback address, so the connection
        // fails; only a non-empty message is checked, since its text comes from the connection
        // error.
        NetWorkResponse unreachable = NetworkManager.post("http://127.0.0.1:1/gateway", Command.APPGW_SERVICE_APPSERVICE_GETSETTINGS);
        assertFalse(unreachable.isSuccess);
        assertFalse(unreachable.errorMsg.isEmpty());
    }

    @Test
    public void encryptedGetSendsAndReadsThroughTheProtocolKey() {
        // The assertions below read the returned bytes as plain JSON, so httpGet must hand back
        // the reply already readable, whatever encoding was used on the wire.
        byte[] data = new HttpClientManager().httpGet(url + "?command=" + Command.APPGW_SERVICE_APPSERVICE_GETSETTINGS);

        // The platform charset is used here, which is enough because every checked part of the
        // reply is ASCII.
        String text = new String(data);
        // The reply text is the assertion message, so a failure shows what actually came back.
        assertTrue(text, text.startsWith("{\"code\":\"0000\"") && text.contains("entryUrl"));
    }

    @Test
    public void plainGetsWithParametersAndResources() {
        String reply = new HttpClientManager().httpGetWithParams(url,
                Collections.singletonMap("command", Command.APPGW_SERVICE_APPSERVICE_GETAPPNEWVERSIONINFO));
        assertTrue(reply, reply.contains("\"fileVersion\":\"1.0.0\""));

        // This static call reads the file bytes as served; they must decode as an image for the
        // assertion to pass.
        byte[] image = HttpClientManager.httpGetResourceWithoutEncrypt("http://127.0.0.1:18080/files/splash.png");
        assertNotNull(BitmapFactory.decodeByteArray(image, 0, image.length));
        // A file the server does not have gives null, not an empty array or an exception.
        assertNull(HttpClientManager.httpGetResourceWithoutEncrypt("http://127.0.0.1:18080/files/none.png"));
    }

    @Test
    public void postsKeepTheCookiesTheGatewaySets() {
        HttpClientManager client = new HttpClientManager();
        String body = "{\"command\":\"" + Command.APPGW_SERVICE_APPSERVICE_GETSETTINGS + "\",\"params\":{}}";

        // httpPost returns a map keyed by constants such as CODE and DATA, and the HTTP status
        // comes back as the string "200".
        assertEquals("200", client.httpPost(url, body).get(HttpClientManager.CODE));
        // The client must keep the session cookie the gateway sets on its first answer to a client
        // that sent none.
        assertTrue(client.getCookies().containsKey("GATEWAY_SESSION"));
    }

    @Test
    public void anEmptyCookieOrOneWithEqualsSignsKeepsTheResponse() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // One cookie with an empty value and one whose value holds '=': the client must split
            // only at the first '=' (giving "a=b") and must keep the empty value as "" rather than
            // dropping it.
            exchange.getResponseHeaders().add("Set-Cookie", "sid=; Path=/");
            exchange.getResponseHeaders().add("Set-Cookie", "token=a=b; Path=/");
            byte[] reply = "ok".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            String local = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            HttpClientManager client = new HttpClientManager();
            assertEquals("ok", client.httpPost(local, "{}").get(HttpClientManager.DATA));
            assertEquals("", client.getCookies().get("sid"));
            assertEquals("a=b", client.getCookies().get("token"));
            // An empty byte body still gets the reply bytes back.
            assertEquals("ok", new String(client.httpPostBytes(local, new byte[0]), StandardCharsets.UTF_8));
        } finally {
            // Stopped in finally so the extra server closes even when an assertion fails.
            server.stop(0);
        }
    }
}
