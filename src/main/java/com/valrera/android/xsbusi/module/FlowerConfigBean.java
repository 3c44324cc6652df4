/*
 * Flower game settings read by RedPacketService: shop items, the treasure draw, fund and sell
 * entries, the invest cost and the video reward amount and limit.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class FlowerConfigBean {

    public String url;

    public List<FlowerShopItem> flowerShopConfs;

    public DuoBaoConfig snatchTreasureConf;

    public int amount;

    public int derateTimes;

    public List<FundConfig> fundConfs;

    public List<HarvestConfig> sellConfig;

    public int tvAmount;

    public int tvLimit;

}
