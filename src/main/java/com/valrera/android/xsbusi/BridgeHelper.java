/*
 * Holds one process-wide Bridge that receives SDK callbacks as a method name plus JSON; it is null
 * until setBridge.
 */
package com.valrera.android.xsbusi;

public class BridgeHelper {

    public interface Bridge {
        void XSSdkCallback(String method, String json);
    }

    private static Bridge bridge;

    public static Bridge getBridge() {
        return bridge;
    }

    public static void setBridge(Bridge bridge) {
        BridgeHelper.bridge = bridge;
    }
}
