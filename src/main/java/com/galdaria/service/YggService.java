/*
 * Handles the game provider's wallet callbacks: it looks up players by session token or player id,
 * and it processes wagers and the other money callbacks. Every money callback goes through move,
 * which writes the ledger and changes the balance through ItgoService. These rows and the merchant
 * transfers therefore share one balance. Each response carries the player row from playerData,
 * showing the balance after the change.
 */
package com.galdaria.service;

import com.galdaria.common.ReturnModel;
import com.galdaria.common.YggRespCode;
import com.galdaria.exception.YggRuntimeException;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class YggService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private ItgoService itgoService;

    @Value("${ygg.org}")
    private String yggOrg;

    public ReturnModel playerInfo(Map<String, String> params) {
        return success(playerData("session_token", params.get("sessiontoken")));
    }

    public ReturnModel getBalance(Map<String, String> params) {
        return success(playerData("loginname", params.get("playerid")));
    }

    @Transactional
    public ReturnModel wager(Map<String, String> params) {
        // An unknown or replaced token fails with SessionNotActive (1000) before anything is
        // written.
        String loginname = (String) playerData("session_token", params.get("sessiontoken")).get("playerId");
        return move(params, loginname, "wager", new BigDecimal(params.get("amount")));
    }

    @Transactional
    public ReturnModel endWager(Map<String, String> params) {
        // Credits the amount to playerid without any session check.
        return move(params, params.get("playerid"), "endwager", new BigDecimal(params.get("amount")));
    }

    @Transactional
    public ReturnModel cancelWager(Map<String, String> params) {
        // Finds the original wager's amount; subreference defaults to an empty string to match how
        // move stores it.
        List<BigDecimal> bets = jdbcTemplate.queryForList("SELECT amount FROM itgo_record WHERE reference = ? AND subreference = ?"
                + " AND loginname = ? AND type = 'wager'", BigDecimal.class,
                params.get("reference"), StringUtils.defaultString(params.get("subreference")), params.get("playerid"));
        // If no wager is found, the balance is returned unchanged; otherwise its amount is
        // credited back, and a repeated cancel changes nothing.
        return bets.isEmpty() ? getBalance(params) : move(params, params.get("playerid"), "cancelwager", bets.get(0));
    }

    @Transactional
    public ReturnModel appendWagerResult(Map<String, String> params) {
        return move(params, params.get("playerid"), "appendwagerresult", new BigDecimal(params.get("amount")));
    }

    @Transactional
    public ReturnModel campaignPayout(Map<String, String> params) {
        return move(params, params.get("playerid"), "campaignpayout", new BigDecimal(params.get("cash")));
    }

    /**
     * @Description: 记流水并改余额, 重复的交易不再动钱
     */
    private ReturnModel move(Map<String, String> params, String loginname, String type, BigDecimal amount) {
        // When record skips a repeated row, && stops before addBalance, so a replay just returns
        // the current balance.
        if (itgoService.record(params.get("reference"), StringUtils.defaultString(params.get("subreference")), loginname, type, amount)
                && !itgoService.addBalance(loginname, type.equals("wager") ? amount.negate() : amount)) {
            throw new YggRuntimeException(YggRespCode.InsufficientBalance.getCode(), YggRespCode.InsufficientBalance.getMsg());
        }
        return success(playerData("loginname", loginname));
    }

    private Map<String, Object> playerData(String column, String value) {
        // column is only ever a fixed name from this class. The quoted aliases keep keys like
        // playerId in camel case, and no match raises SessionNotActive.
        return jdbcTemplate.queryForList("SELECT ? AS organization, loginname AS \"playerId\", loginname AS \"nickName\","
                + " currency, currency AS \"homeCurrency\", balance, 0 AS \"applicableBonus\", country_code AS country FROM itgo_user WHERE "
                + column + " = ?", yggOrg, value).stream().findFirst()
                .orElseThrow(() -> new YggRuntimeException(YggRespCode.SessionNotActive.getCode(), YggRespCode.SessionNotActive.getMsg()));
    }

    private ReturnModel success(Object data) {
        return ReturnModel.builder().code(YggRespCode.Success.getCode()).msg(YggRespCode.Success.getMsg()).data(data).build();
    }
}
