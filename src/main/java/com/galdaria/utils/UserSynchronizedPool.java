/*
 * Keeps one lock object per loginname and runs logins, credits and withdrawals for that player
 * under it, while different players proceed in parallel. The synchronized method covers the whole
 * transactional ItgoService call, so one transaction commits before the next one for the same
 * player starts.
 */
package com.galdaria.utils;

import com.galdaria.common.ReturnModel;
import com.galdaria.service.ItgoService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description: 每个用户一个同步对象, 同一用户的操作串行执行
 */
@Component
public class UserSynchronizedPool {

    /**
     * computeIfAbsent gives every caller the same instance for a given loginname.
     */
    private static final Map<String, UserSynchronizedPool> POOL = new ConcurrentHashMap<>();

    /**
     * This field is static because pool instances are created with new, not by Spring; it is set
     * once when the component bean is wired.
     */
    private static ItgoService itgoService;

    @Autowired
    public void setItgoService(ItgoService itgoService) {
        UserSynchronizedPool.itgoService = itgoService;
    }

    public static UserSynchronizedPool getSyncUtilByUser(String loginname) {
        return POOL.computeIfAbsent(loginname, key -> new UserSynchronizedPool());
    }

    public synchronized ReturnModel loginPc(String loginname, String topOrg, String org, String gameId, String channel,
            String currency, String language, String countryCode) {
        // PC login passes a null returnUrl, so the URL gets no home link.
        return itgoService.login(loginname, topOrg, org, gameId, null, channel, currency, language, countryCode);
    }

    public synchronized ReturnModel loginH5(String loginname, String topOrg, String org, String gameId, String returnUrl,
            String channel, String currency, String language, String countryCode) {
        return itgoService.login(loginname, topOrg, org, gameId, returnUrl, channel, currency, language, countryCode);
    }

    public synchronized ReturnModel credit(String loginname, String topOrg, String org, Double amount, String billno, String currency) {
        return itgoService.credit(loginname, topOrg, org, amount, billno, currency);
    }

    public synchronized ReturnModel withdraw(String loginname, String topOrg, String org, Double amount, String billno, String currency) {
        return itgoService.withdraw(loginname, topOrg, org, amount, billno, currency);
    }
}
