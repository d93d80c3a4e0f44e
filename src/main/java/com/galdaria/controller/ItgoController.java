/*
 * Exposes HTTP endpoints under /yggGame that a merchant calls to launch or demo a game, move funds
 * in and out, read a balance and pull bet data, each returning a ReturnModel as JSON. Every
 * handler first checks the currency. loginGame, getBalance, credit and withdraw then check a
 * signature built from loginname, topOrg and org, while the report uses a merchant-level signature
 * instead. Login, credit and withdraw go through the object UserSynchronizedPool returns for the
 * loginname. The remaining calls go straight to ItgoService.
 */
package com.galdaria.controller;

import com.galdaria.common.ItgoRespCode;
import com.galdaria.common.ReturnModel;
import com.galdaria.exception.ItgoRuntimeException;
import com.galdaria.service.ItgoService;
import com.galdaria.utils.CountryCodeUtil;
import com.galdaria.utils.CurrencyAndLanguageUtil;
import com.galdaria.utils.UserSynchronizedPool;

import java.text.ParseException;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/yggGame", produces = "application/json;charset=UTF-8")
public class ItgoController {

    private static final Logger log = LogManager.getLogger();

    @Autowired
    private ItgoService itgoService;

    @Autowired
    private CountryCodeUtil countryCodeUtil;

    @Autowired
    private CurrencyAndLanguageUtil currencyAndLanguageUtil;


    /**
     * @Description: 登录第三方游戏, 启动游戏
     */
    @RequestMapping(value = "/loginGame")
    public ReturnModel loginGame(@RequestParam String loginname,
                                 @RequestParam String topOrg,
                                 @RequestParam String org1,
                                 @RequestParam String gameId,
                                 @RequestParam String currency,
                                 @RequestParam(required = false) String language,
                                 @RequestParam String channel,
                                 @RequestParam(required = false) String returnUrl,
                                 @RequestParam String countryCode,
                                 @RequestParam String sign) {


        // These three checks run before the channel is looked at, so they apply equally to the pc
        // and mobile paths.
        currencyAndLanguageUtil.checkCurrency(currency);
        countryCodeUtil.checkCountryCode(countryCode);
        itgoService.checkSign(loginname, topOrg, org1, sign);

        // Matching is exact and case-sensitive: "pc" selects the desktop login and "mobile" the H5
        // one, while "PC" or "app" falls through to channelError below. The literal is passed on
        // rather than the request value.
        if (Objects.equals(channel, "pc")) {
            return UserSynchronizedPool.getSyncUtilByUser(loginname).loginPc(loginname, topOrg, org1, gameId, "pc", currency, language,
                    countryCode);
        } else if (Objects.equals(channel, "mobile")) {
            // Only the mobile path needs returnUrl. A missing, empty or whitespace-only value
            // gives paramNotExist, while the pc path never passes returnUrl on.
            if (StringUtils.isBlank(returnUrl)) {
                throw new ItgoRuntimeException(ItgoRespCode.paramNotExist.getCode(), ItgoRespCode.paramNotExist.getDesc());
            }
            return UserSynchronizedPool.getSyncUtilByUser(loginname).loginH5(loginname, topOrg, org1, gameId, returnUrl, "mobile", currency,
                    language, countryCode);
        }
        // Reached for any channel other than the two exact literals above.
        throw new ItgoRuntimeException(ItgoRespCode.channelError.getCode(), ItgoRespCode.channelError.getDesc());
    }

    /**
     * @Description: 试玩游戏
     */
    @RequestMapping("tryGame")
    public ReturnModel tryGame(@RequestParam String org,
                               @RequestParam String gameId,
                               @RequestParam String channel,
                               @RequestParam String currency,
                               @RequestParam(required = false) String language) {

        // Unlike loginGame, a trial checks only the currency: no sign, country code or loginname
        // is involved, and the call goes straight to the service rather than through
        // UserSynchronizedPool.
        currencyAndLanguageUtil.checkCurrency(currency);
        if (Objects.equals(channel, "pc")) {
            return itgoService.tryGame(org, gameId, "pc", currency, language);
        } else if (Objects.equals(channel, "mobile")) {
            return itgoService.tryGame(org, gameId, "mobile", currency, language);
        }
        throw new ItgoRuntimeException(ItgoRespCode.channelError.getCode(), ItgoRespCode.channelError.getDesc());
    }

    /**
     * @Description: 查询用户在itgo的余额
     */
    @RequestMapping(value = "getBalance")
    public ReturnModel getBalance(@RequestParam String loginname,
                                  @RequestParam String topOrg,
                                  @RequestParam String org,
                                  @RequestParam String currency,
                                  @RequestParam String sign) {
        currencyAndLanguageUtil.checkCurrency(currency);
        // The balance lookup is signed like a login. Unlike credit and withdraw, it is not routed
        // through the per-loginname object.
        itgoService.checkSign(loginname, topOrg, org, sign);
        return itgoService.getBalance(loginname, topOrg, org, currency);
    }

    /***
     * @Description: 从商戶转账到itgo
     */
    @RequestMapping("credit")
    public ReturnModel credit(@RequestParam String loginname,
                              @RequestParam String topOrg,
                              @RequestParam String org,
                              @RequestParam Double amount,
                              @RequestParam String billno,
                              @RequestParam String currency,
                              @RequestParam String sign) {

        currencyAndLanguageUtil.checkCurrency(currency);
        // credit and withdraw have the same shape and differ only in the method called on the
        // per-loginname object; amount and billno are forwarded unchanged.
        itgoService.checkSign(loginname, topOrg, org, sign);
        return UserSynchronizedPool.getSyncUtilByUser(loginname).credit(loginname, topOrg, org, amount, billno, currency);
    }

    /**
     * @Description: 从itgo转账到商户
     */
    @RequestMapping("withdraw")
    public ReturnModel withdraw(@RequestParam String loginname,
                                @RequestParam String topOrg,
                                @RequestParam String org,
                                @RequestParam Double amount,
                                @RequestParam String billno,
                                @RequestParam String currency,
                                @RequestParam String sign) {
        currencyAndLanguageUtil.checkCurrency(currency);
        itgoService.checkSign(loginname, topOrg, org, sign);
        return UserSynchronizedPool.getSyncUtilByUser(loginname).withdraw(loginname, topOrg, org, amount, billno, currency);
    }

    /**
     * @Description: 用户游戏数据
     */
    @RequestMapping("getUsersBetData")
    public ReturnModel getUsersBetData(@RequestParam String topOrg,
                                       @RequestParam String org,
                                       @RequestParam String currency,
                                       @RequestParam String startTime,
                                       @RequestParam String endTime,
                                       @RequestParam String sign) throws ParseException {
        currencyAndLanguageUtil.checkCurrency(currency);
        // Report access is checked with a merchant-level signature over topOrg and org only, since
        // no player is named. startTime and endTime are forwarded as raw strings, and a
        // ParseException from the service call propagates to the caller.
        itgoService.checkMerchantSign(topOrg, org, sign);
        return itgoService.getUsersBetData(topOrg, org, currency, startTime, endTime);
    }
}
