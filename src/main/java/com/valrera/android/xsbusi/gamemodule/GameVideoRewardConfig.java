/*
 * Holds the video reward limit and amount that RedPacketService.getVideoRewardConfig copies; both
 * stay 0 when settings are not loaded.
 */
package com.valrera.android.xsbusi.gamemodule;

public class GameVideoRewardConfig {

    public int tvLimit;

    public int tvAmount;

}
