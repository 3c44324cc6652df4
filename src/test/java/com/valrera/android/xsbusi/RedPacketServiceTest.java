/*
 * Exercises RedPacketService, GameDataService and InitConfigService against an HTTP server on a
 * random loopback port, inside Robolectric. Before each test the service cache is emptied, the
 * server starts, a bridge records callbacks and XSAdSdk.init points the SDK at the server, which
 * at once requests base/init/config. Results arrive only when the main looper is pumped, so the
 * helpers idle it in a loop until a request, callback or ready state appears, consuming requests
 * and callbacks in order.
 */
package com.valrera.android.xsbusi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RedPacketServiceTest {

    private HttpServer server;

    /**
     * Per-action reply overrides, checked before the file and default answers; tests put entries
     * here before triggering the request.
     */
    private Map<String, String> answers = new ConcurrentHashMap<>();

    /**
     * Each entry is "action body", added on the server's thread and removed by request(), hence a
     * copy-on-write list.
     */
    private List<String> requests = new CopyOnWriteArrayList<>();

    private List<String> callbacks = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws IOException {
        // Drops instances from earlier tests, which point at another server, so getService builds
        // fresh ones here.
        ServiceManager.services.clear();
        // Port 0 lets the system pick a free port, read back when the base URL is built below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Strips the leading slash, so "/base/tv/config/v4" gives the action
                // "base/tv/config/v4" and the file name base_tv_config_v4.json.
                String action = exchange.getRequestURI().getPath().substring(1);
                // BaseService always sends at least {} so next() finds a token.
                requests.add(action + " " + new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
                String answer = answers.get(action);
                // Answer order: an override from answers, else the JSON file for base/ actions,
                // else a plain code 0 success.
                byte[] bytes = answer != null ? answer.getBytes("UTF-8") : action.startsWith("base/") ? Files.readAllBytes(Paths.get("stubs/server", action.replace('/', '_') + ".json")) : "{\"code\":0,\"msg\":\"ok\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
                exchange.close();
            }
        });
        server.start();
        BridgeHelper.setBridge(new BridgeHelper.Bridge() {
            @Override
            public void XSSdkCallback(String method, String json) {
                callbacks.add(method + " " + json);
            }
        });
        // Appends a trailing slash, since actions are appended to the URL, and the init starts the
        // base/init/config fetch.
        XSAdSdk.init(Robolectric.buildActivity(Activity.class).setup().get(), "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Runs the main-looper tasks that BaseService posts with results, then sleeps briefly so the
     * HTTP threads can progress.
     */
    private void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    /**
     * Waits for the init config first, so tests start with both configs loaded.
     */
    private RedPacketService readyService() throws InterruptedException {
        while (!ServiceManager.getService(InitConfigService.class).isServiceReady()) {
            idle();
        }
        RedPacketService service = ServiceManager.getService(RedPacketService.class);
        while (!service.isServiceReady()) {
            idle();
        }
        return service;
    }

    private String callback() throws InterruptedException {
        while (callbacks.isEmpty()) {
            idle();
        }
        // Callbacks are consumed first in, first out, so each call returns the next one sent to
        // the bridge.
        return callbacks.remove(0);
    }

    private String request(String action) throws InterruptedException {
        while (true) {
            for (String request : requests) {
                // Matching the action plus a space keeps a longer action with the same prefix from
                // matching; the body after it is returned.
                if (request.startsWith(action + " ")) {
                    requests.remove(request);
                    return request.substring(action.length() + 1);
                }
            }
            idle();
        }
    }

    private int balance() {
        return ServiceManager.getService(GameDataService.class).getAmount();
    }

    @Test
    public void configIsFetchedWhenAskedAndGettersAnswerEmptyUntilThen() throws Exception {
        request("base/init/config");
        // Only the init config request goes out on init; RedPacketService isn't built yet.
        assertTrue(requests.isEmpty());
        RedPacketService service = ServiceManager.getService(RedPacketService.class);
        // Before its config arrives, the service answers null, empty or 0, and the actions below
        // fail with 1002 without touching the balance.
        assertNull(service.getFlowerShopConfig());
        assertNull(service.getDuobaoConfig());
        assertTrue(service.getInvestConfigs().fundConfigs.isEmpty());
        assertEquals(0, service.getVideoRewardConfig().tvAmount);
        assertEquals(0, service.getVideoReward());
        assertEquals(0, service.harvestFlower(1, 3));
        service.sellFlower(1);
        service.investReward(1);
        // These callbacks are expected at once, without pumping the looper.
        assertEquals("[sell {\"code\":1002,\"msg\":\"售卖额度未开启\"}, invest {\"code\":1002,\"msg\":\"投资额度未开启\"}]", callbacks.toString());
        assertEquals(1002, service.invest());
        assertEquals(1002, service.duobao());
        assertEquals(0, balance());
        assertFalse(service.isServiceReady());
        // RedPacketService requested its own config on construction and becomes ready once this is
        // answered.
        request("base/tv/config/v4");
        readyService();
    }

    @Test
    public void sellFlowerPostsBeansCreditsBalanceAndShowsPopup() throws Exception {
        RedPacketService service = readyService();
        assertEquals(2, service.getFlowerShopConfig().size());
        // 40 credited plus the 250 sale gives 290, which the beans post carries as the string
        // "290" with type 3.
        ServiceManager.getService(GameDataService.class).onReward(0, 40);
        service.sellFlower(2);
        assertEquals("{\"amount\":\"290\",\"double\":false,\"id\":2,\"type\":3}", request("red/beans"));
        assertEquals("sell {\"code\":0,\"msg\":\"领取成功\",\"id\":2,\"amount\":250}", callback());
        // One more looper pass so the popup is shown before it is read.
        idle();
        assertEquals("恭喜获得 250", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // New instances read the same SharedPreferences, so the 290 balance survived.
        ServiceManager.services.clear();
        assertEquals(290, balance());
    }

    @Test
    public void sellFlowerErrorsReachTheBridgeAndLeaveTheBalance() throws Exception {
        RedPacketService service = readyService();
        service.sellFlower(99);
        assertEquals("sell {\"code\":1002,\"msg\":\"售卖额度未开启\"}", callback());
        answers.put("red/beans", "{\"code\":5,\"msg\":\"busy\"}");
        service.sellFlower(1);
        // A server code of 5 reaches the bridge as code -1, with the raw response body as msg plus
        // the id and amount asked for.
        assertEquals("sell {\"code\":-1,\"msg\":\"{\\\"code\\\":5,\\\"msg\\\":\\\"busy\\\"}\",\"id\":1,\"amount\":100}", callback());
        // With the server stopped the connection is refused, so the message is the exception text.
        server.stop(0);
        service.sellFlower(1);
        assertTrue(callback().startsWith("sell {\"code\":-1,\"msg\":\"java.net.ConnectException"));
        // None of these failures credited anything.
        assertEquals(0, balance());
    }

    @Test
    public void investPaysAmountAndClaimPostsBeans() throws Exception {
        RedPacketService service = readyService();
        // Investing costs 500: with balance 0 it returns 1001, GameDataService's not-enough code;
        // with 700 it pays and leaves 200.
        assertEquals(500, service.getInvestConfigs().investAmount);
        assertEquals(1001, service.invest());
        ServiceManager.getService(GameDataService.class).onReward(0, 700);
        assertEquals(0, service.invest());
        assertEquals(200, balance());

        service.investReward(2);
        // Claiming id 2 credits 1200, so 200 becomes 1400 and the beans post has type 7.
        assertEquals("{\"amount\":\"1400\",\"double\":false,\"id\":2,\"type\":7}", request("red/beans"));
        assertEquals("invest {\"code\":0,\"msg\":\"领取成功\",\"id\":2,\"amount\":1200}", callback());
        assertEquals(1400, balance());

        service.investReward(9);
        assertEquals("invest {\"code\":1002,\"msg\":\"投资额度未开启\"}", callback());
    }

    @Test
    public void duobaoTakesUrlFromFlowerConfigsAndPaysItsAmount() throws Exception {
        RedPacketService service = readyService();
        // The test expects duobao to cost 300, so 350 leaves 50.
        assertEquals("duobao/index.html", service.getDuobaoConfig().url);
        ServiceManager.getService(GameDataService.class).onReward(0, 350);
        assertEquals(0, service.duobao());
        assertEquals(50, balance());
    }

    @Test
    public void videoRewardCreditsTvAmount() throws Exception {
        RedPacketService service = readyService();
        // A video reward credits tvAmount, 50 here, to the balance.
        assertEquals(10, service.getVideoRewardConfig().tvLimit);
        assertEquals(50, service.getVideoReward());
        assertEquals(50, balance());
    }

    @Test
    public void harvestCreditsPriceTimesAmountOfThatSeed() throws Exception {
        RedPacketService service = readyService();
        // Three of seed 2 earn 75, so its price is 25; unknown seed 7 earns 0 and credits nothing.
        assertEquals(75, service.harvestFlower(2, 3));
        assertEquals(0, service.harvestFlower(7, 3));
        assertEquals(75, balance());
    }

    @Test
    public void reportLevelPostsGateAndKeyEventFromKeyLevel() throws Exception {
        RedPacketService service = readyService();
        // The key level served is 5: level 4 only posts gate/num, while level 5 also logs a key
        // event.
        service.reportLevel(4);
        assertEquals("{\"gateNumber\":4,\"starts\":0}", request("gate/num"));
        assertTrue(ShadowLog.getLogsForTag("TrackingIOHelper").isEmpty());
        service.reportLevel(5);
        assertEquals("{\"gateNumber\":5,\"starts\":0}", request("gate/num"));
        assertEquals("key event level=5", ShadowLog.getLogsForTag("TrackingIOHelper").get(0).msg);
    }

    @Test
    public void noKeyEventNorPopupWithoutInitConfig() throws Exception {
        // The init config now fails with code 1; clearing and re-initialising builds a new
        // InitConfigService whose fetch gets that answer, so its config stays null.
        answers.put("base/init/config", "{\"code\":1,\"msg\":\"down\"}");
        ServiceManager.services.clear();
        XSAdSdk.init(XSAdSdk.getActivity(), XSAdSdk.getServerUrl());
        RedPacketService service = ServiceManager.getService(RedPacketService.class);
        while (!service.isServiceReady()) {
            idle();
        }
        // Without init config getKeyLevel gives Integer.MAX_VALUE, so even level 50 logs no key
        // event; the sale still succeeds but shows no popup.
        service.reportLevel(50);
        service.sellFlower(1);
        assertTrue(callback().startsWith("sell {\"code\":0,"));
        assertTrue(ShadowLog.getLogsForTag("TrackingIOHelper").isEmpty());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void interstitialShowsAfterHalfASecond() throws Exception {
        ServiceManager.getService(RedPacketService.class).showIntersitialDelay(7);
        // idleFor advances the paused looper's clock: nothing is shown at 499 ms, and the ad is
        // shown at 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertTrue(ShadowLog.getLogsForTag("AdManager").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("show ad type=interstitial id=7 source=7", ShadowLog.getLogsForTag("AdManager").get(0).msg);
    }
}
