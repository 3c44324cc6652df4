/*
 * Serves the flower game's money actions from a loaded settings object: it reads invest, treasure,
 * shop, harvest and video values out of config.data.flowerConfigs. Each read first passes
 * isConfigDataReady, which reports a config error and yields a zero, null or error-code result
 * when the settings are missing. Invest claims and flower sales post to "red/beans", keep the id
 * in an in-flight set until a reply arrives, credit GameDataService on success and send a JSON
 * result through the bridge. Costs for invest and treasure go through GameDataService.payment. The
 * expired flag starts true and is cleared only after a successful config update.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.Looper;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.manager.TrackingIOHelper;
import com.valrera.android.xsbusi.BridgeHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.gamemodule.GameInvestConfig;
import com.valrera.android.xsbusi.gamemodule.GameVideoRewardConfig;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.module.DuoBaoConfig;
import com.valrera.android.xsbusi.module.FlowerShopItem;
import com.valrera.android.xsbusi.module.FundConfig;
import com.valrera.android.xsbusi.module.HarvestConfig;
import com.valrera.android.xsbusi.module.RedPacketConfigV2;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.utils.XSSDKDebug;
import com.valrera.android.xsbusi.view.RewardPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

public class RedPacketService extends BaseService<RedPacketConfigV2> {

    /**
     * Reward source passed to onReward and RewardPopup for invest claims and for video rewards.
     */
    public static final int REWARD_SOURCE_INVEST = 1;

    /**
     * Returned by invest and duobao when settings are missing, and sent in callbacks when no entry
     * matches the requested id.
     */
    private static final int CODE_ITEM_ERROR = 1002;

    public static final int REWARD_SOURCE_FLOWER = 2;

    /**
     * Payment sources passed to GameDataService.payment so the treasure cost and the invest cost
     * can be told apart.
     */
    public static final int PAYMENT_SOURCE_DUOBAO = 101;

    public static final int PAYMENT_SOURCE_INVEST = 102;

    /**
     * Starts true so isServiceReady asks for a config update until the first successful load.
     */
    private boolean expired = true;

    /**
     * Bound to the main looper, so the delayed interstitial runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public RedPacketService() {

    }

    @Override
    protected boolean isExpired() {
        return expired;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        expired = false;
    }

    /**
     * Reaching the key level is compared with >=, so with a key level of 5, levels 5 and above
     * send a key event. The "gate/num" report is sent for every level, with starts fixed at 0, and
     * its reply is ignored.
     */
    public void reportLevel(int level) {
        if (level >= ServiceManager.getService(InitConfigService.class).getKeyLevel()) {
            TrackingIOHelper.reportKeyEvent(level);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("gateNumber", level);
        params.put("starts", 0);
        postRequest("gate/num", params, new RequestHandler<BaseRespBean>() {
            @Override
            public void onPostRequestSuccess(String url, BaseRespBean result, String dataString) {
            }

            @Override
            public void onPostRequestServerError(String url, String msg, String dataString) {

            }

            @Override
            public void onPostRequestFail(String url, int errCode, String errMsg) {

            }
        });
    }


    /**
     * Shows an interstitial 500 ms after the call; the same source number is used as both the ad
     * id and the ad source string.
     */
    public void showIntersitialDelay(final int source) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdData adData = new AdData();
                adData.setId("" + source);
                adData.setSource("" + source);
                adData.setType("interstitial");
                XSAdSdk.showAd(adData, new XSAdSdk.VideoRewardCallback() {
                    @Override
                    public void onAdCD() {

                    }

                    @Override
                    public void onAdError() {

                    }

                    @Override
                    public void onAdOver() {

                    }

                    @Override
                    public void onAdOver(String list) {

                    }

                    @Override
                    public void onAdPlay() {

                    }
                });
            }
        }, 500);
    }


    /**
     * The returned list is never null: it is empty when settings are missing or fundConfs is null,
     * and the two int fields then stay 0.
     */
    public GameInvestConfig getInvestConfigs() {
        List<FundConfig> fundConfigs = new ArrayList<>();
        GameInvestConfig investConfig = new GameInvestConfig();
        if (isConfigDataReady()) {
            fundConfigs = config.data.flowerConfigs.fundConfs;
            investConfig.investAmount = config.data.flowerConfigs.amount;
            investConfig.videoAcTime = config.data.flowerConfigs.derateTimes;
        }
        investConfig.fundConfigs = fundConfigs != null ? fundConfigs : new ArrayList<FundConfig>();
        return investConfig;
    }

    public int invest() {
        // Charges the configured invest amount, or returns the error code without charging when
        // settings are missing.
        return isConfigDataReady() ? ServiceManager.getService(GameDataService.class).payment(PAYMENT_SOURCE_INVEST, config.data.flowerConfigs.amount) : CODE_ITEM_ERROR;
    }

    /**
     * When several entries share the id, the last one wins because the loop does not stop early.
     */
    public void investReward(int id) {
        FundConfig fundConfig = null;
        for (FundConfig investConfig : getInvestConfigs().fundConfigs) {
            if (investConfig.id == id){
                fundConfig = investConfig;
            }
        }

        // An unknown id, or settings that are not loaded, are answered at once with the error code
        // and no id or amount in the JSON.
        if (fundConfig == null) {
            sendInvestRewardCallback(CODE_ITEM_ERROR, "投资额度未开启", null);
            return;
        }

        // A second claim for an id that still has a request in flight is dropped silently; the id
        // is freed again by the callback.
        if (investing.contains(id)) {
            return;
        }
        investing.add(id);
        investReward(fundConfig);
    }

    /**
     * Ids of invest claims whose request has not yet answered.
     */
    Set<Integer> investing = new HashSet<>();
    private void investReward(final FundConfig fundConfig) {
        try {
            Map<String, Object> params = new HashMap<>();
            // The request carries the balance after the claim, as a string: a balance of 100 and a
            // price of 20 sends "120".
            int amount = ServiceManager.getService(GameDataService.class).getAmount() + fundConfig.price;
            params.put("amount", "" + amount);
            params.put("type", 7);
            params.put("double", false);
            params.put("id", fundConfig.id);
            postRequest("red/beans", params, new RequestHandler<BaseRespBean>() {
                @Override
                public void onPostRequestSuccess(String url, BaseRespBean result, String dataString) {
                    investing.remove(fundConfig.id);
                    ServiceManager.getService(GameDataService.class).onReward(REWARD_SOURCE_INVEST, fundConfig.price);
                    sendInvestRewardCallback(0, "领取成功", fundConfig);
                    // nextInt(100) gives 0 to 99, so a page chance of 30 shows the popup about 30%
                    // of the time; 0 never shows it, 100 or more always does.
                    if (new Random().nextInt(100) < ServiceManager.getService(InitConfigService.class).getRandomRewardPage()) {
                        RewardPopup.showRewardPopup(REWARD_SOURCE_INVEST, fundConfig.price);
                    }
                }

                @Override
                public void onPostRequestServerError(String url, String msg, String dataString) {
                    // A server error reports code -1 and passes the response data as the message.
                    sendInvestRewardCallback(-1, dataString, fundConfig);
                }

                @Override
                public void onPostRequestFail(String url, int errCode, String errMsg) {
                    sendInvestRewardCallback(errCode, errMsg, fundConfig);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Removing the id here lets every outcome, success or failure, free the id for a new claim.
     * The bridge gets "invest" with code and msg, plus id and amount when an entry is known.
     */
    private void sendInvestRewardCallback(int code, String msg, FundConfig fundConfig) {
        try {
            if (fundConfig != null) {
                investing.remove(fundConfig.id);
            }
            JSONObject jo = new JSONObject();
            jo.put("code", code);
            jo.put("msg", msg);
            if (fundConfig != null) {
                jo.put("id", fundConfig.id);
                jo.put("amount", fundConfig.price);
            }
            BridgeHelper.getBridge().XSSdkCallback("invest", jo.toString());
        } catch (Exception e) {

        }
    }

    /**
     * Copies the parent url into the shared treasure object before returning it, so later readers
     * of that object also see the url.
     */
    public DuoBaoConfig getDuobaoConfig() {
        if (isConfigDataReady()) {
            config.data.flowerConfigs.snatchTreasureConf.url = config.data.flowerConfigs.url;
            return config.data.flowerConfigs.snatchTreasureConf;
        } else {
            return null;
        }
    }

    public int duobao() {
        // The treasure cost is the string amout turned into an int by Utils.getIntValue.
        return isConfigDataReady() ? ServiceManager.getService(GameDataService.class).payment(PAYMENT_SOURCE_DUOBAO, Utils.getIntValue(config.data.flowerConfigs.snatchTreasureConf.amout)) : CODE_ITEM_ERROR;
    }

    /**
     * Returns null when settings are missing, so callers must check before iterating.
     */
    public List<FlowerShopItem> getFlowerShopConfig() {
        if (isConfigDataReady()) {
            return config.data.flowerConfigs.flowerShopConfs;
        } else {
            return null;
        }
    }

    /**
     * Ids of shop sales whose request has not yet answered.
     */
    Set<Integer> selling = new HashSet<>();
    /**
     * A null shop list is treated as empty, so the id then fails the lookup and gets the error
     * callback.
     */
    public synchronized void sellFlower(int id) {
        FlowerShopItem shopItem = null;
        List<FlowerShopItem> shopConfigs = getFlowerShopConfig();
        for (FlowerShopItem shopConfig : shopConfigs != null ? shopConfigs : new ArrayList<FlowerShopItem>()) {
            if (shopConfig.id == id) {
                shopItem = shopConfig;
            }
        }
        if (shopItem == null) {
            sendFlowerRewardCallback(CODE_ITEM_ERROR, "售卖额度未开启", shopItem);
            return;
        }
        // Duplicate sales for an id already in flight are dropped until its callback frees the id.
        if (selling.contains(id)) {
            return;
        }
        selling.add(id);
        flowerReward(shopItem);
    }

    private void flowerReward(final FlowerShopItem shopItem) {
        try {
            Map<String, Object> params = new HashMap<>();
            // Like the invest claim, the request carries the balance after the sale, with type 3
            // instead of 7.
            int amount = ServiceManager.getService(GameDataService.class).getAmount() + shopItem.sellPrice;
            params.put("amount", "" + amount);
            params.put("type", 3);
            params.put("double", false);
            params.put("id", shopItem.id);
            postRequest("red/beans", params, new RequestHandler<BaseRespBean>() {
                @Override
                public void onPostRequestSuccess(String url, BaseRespBean result, String dataString) {
                    selling.remove(shopItem.id);
                    ServiceManager.getService(GameDataService.class).onReward(REWARD_SOURCE_FLOWER, shopItem.sellPrice);
                    sendFlowerRewardCallback(0, "领取成功", shopItem);
                    if (new Random().nextInt(100) < ServiceManager.getService(InitConfigService.class).getRandomRewardPage()) {
                        RewardPopup.showRewardPopup(REWARD_SOURCE_FLOWER, shopItem.sellPrice);
                    }
                }

                @Override
                public void onPostRequestServerError(String url, String msg, String dataString) {
                    sendFlowerRewardCallback(-1, dataString, shopItem);
                }

                @Override
                public void onPostRequestFail(String url, int errCode, String errMsg) {
                    sendFlowerRewardCallback(errCode, errMsg, shopItem);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Sends the sale result to the bridge under "sell", after freeing the id for another sale.
     */
    private void sendFlowerRewardCallback(int code, String msg, FlowerShopItem shopItem) {
        try {
            if (shopItem != null) {
                selling.remove(shopItem.id);
            }
            JSONObject jo = new JSONObject();
            jo.put("code", code);
            jo.put("msg", msg);
            if (shopItem != null) {
                jo.put("id", shopItem.id);
                jo.put("amount", shopItem.sellPrice);
            }
            BridgeHelper.getBridge().XSSdkCallback("sell", jo.toString());
        } catch (Exception e) {

        }
    }

    /**
     * Every failed check calls reportConfigError, so each read while settings are missing produces
     * a report.
     */
    private boolean isConfigDataReady() {
        if (config == null || config.data == null || config.data.flowerConfigs == null) {
            reportConfigError();
            return false;
        } else {
            return true;
        }
    }

    /**
     * While expired, this asks for a config update and logs a debug error, so the first calls
     * before a load return false.
     */
    @Override
    public boolean isServiceReady() {
        if (isExpired()) {
            checkConfigUpdate();
            XSSDKDebug.onError("ERROR_REDPACKETSERVICE_NOTREADY");
            return false;
        }
        return true;
    }

    /**
     * Credits tvAmount under source 999 on each call, then may show a popup tagged with the invest
     * source; returns 0 and credits nothing when settings are missing.
     */
    public int getVideoReward() {
        if (isConfigDataReady()) {
            int reward = config.data.flowerConfigs.tvAmount;
            ServiceManager.getService(GameDataService.class).onReward(999, reward);
            if (new Random().nextInt(100) < ServiceManager.getService(InitConfigService.class).getRandomRewardPage()) {
                RewardPopup.showRewardPopup(REWARD_SOURCE_INVEST, reward);
            }
            return reward;
        } else {
            return 0;
        }
    }

    /**
     * Fields stay 0 when settings are missing.
     */
    public GameVideoRewardConfig getVideoRewardConfig() {
        GameVideoRewardConfig cfg = new GameVideoRewardConfig();
        if (isConfigDataReady()) {
            cfg.tvLimit = config.data.flowerConfigs.tvLimit;
            cfg.tvAmount = config.data.flowerConfigs.tvAmount;
        }
        return cfg;
    }

    @Override
    protected String getRequestAction() {
        return "base/tv/config/v4";
    }

    /**
     * The reward is price times count: a price of 5 and 12 flowers gives 60, credited under source
     * 888. An unknown seedType, or an empty or null sell list, returns 0 and credits nothing.
     */
    public int harvestFlower(int seedType, int flowerAmount) {
        if (isConfigDataReady()) {
            List<HarvestConfig> harvestConfigs = config.data.flowerConfigs.sellConfig;
            if (harvestConfigs != null && !harvestConfigs.isEmpty()) {
                HarvestConfig currentConfig = null;
                for (HarvestConfig harvestConfig : harvestConfigs) {
                    if (harvestConfig.id == seedType) {
                        currentConfig = harvestConfig;
                    }
                }
                if (currentConfig == null) {
                    return 0;
                }
                // int multiplication wraps on overflow, so very large counts can give a wrong or
                // negative amount.
                int amount = currentConfig.price * flowerAmount;
                ServiceManager.getService(GameDataService.class).onReward(888, amount);
                return amount;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Reports updates as blocked on every call; what that changes is decided in BaseService.
     */
    @Override
    protected boolean isUpdateBlocked() {
        return true;
    }
}
