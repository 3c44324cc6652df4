/*
 * Runs the SDK against a live server from the server system property: a bridge prints and counts
 * callbacks, the test waits for the red-packet config, prints the balance, sells flower 1 and
 * claims invest reward 1, then waits for both callbacks and prints the balance again.
 */
package com.valrera.android.xsbusi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.RedPacketService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The example: plays the game's part against the server at -Dserver (see README.md).
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Incremented by the bridge; the final loop waits for it to reach 2.
     */
    private int callbacks;

    @Test
    public void run() throws InterruptedException {
        BridgeHelper.setBridge(new BridgeHelper.Bridge() {
            @Override
            public void XSSdkCallback(String method, String json) {
                System.out.println("bridge " + method + " " + json);
                callbacks++;
            }
        });
        // -Dserver must end with a slash, as actions are appended to it directly.
        XSAdSdk.init(Robolectric.buildActivity(Activity.class).setup().get(), System.getProperty("server"));
        RedPacketService service = ServiceManager.getService(RedPacketService.class);
        GameDataService gameData = ServiceManager.getService(GameDataService.class);
        // The Robolectric main looper delivers posted HTTP results only when idled; the sleep
        // gives the request thread time.
        while (!service.isServiceReady()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("balance " + gameData.getAmount());
        service.sellFlower(1);
        service.investReward(1);
        while (callbacks < 2) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("balance " + gameData.getAmount());
    }
}
