/*
 * Carries the invest cost, the derate count and the fund entries that
 * RedPacketService.getInvestConfigs copies out of the loaded flower settings.
 */
package com.valrera.android.xsbusi.gamemodule;

import com.valrera.android.xsbusi.module.FundConfig;

import java.util.List;

public class GameInvestConfig {

    public int investAmount;

    public int videoAcTime;

    public List<FundConfig> fundConfigs;

}
