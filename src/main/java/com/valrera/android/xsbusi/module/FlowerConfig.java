/*
 * Wraps one FlowerConfigBean; RedPacketService treats a null flowerConfigs as settings not ready.
 */
package com.valrera.android.xsbusi.module;

public class FlowerConfig {

    public FlowerConfigBean flowerConfigs;

    public FlowerConfig() {

    }

}
