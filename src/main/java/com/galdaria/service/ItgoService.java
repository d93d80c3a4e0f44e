/*
 * Runs the merchant wallet: it checks MD5 signatures, opens players, puts session tokens into game
 * launch URLs, moves money in and out, and lists game records. Every money movement first inserts
 * an itgo_record row, and the INSERT IGNORE result rejects a repeated id. Only then does a guarded
 * UPDATE change itgo_user.balance. YggService calls record and addBalance too, so both APIs share
 * one ledger and one balance. Errors are RuntimeExceptions, so @Transactional methods roll back
 * the ledger row together with the balance change.
 */
package com.galdaria.service;

import com.galdaria.common.ItgoRespCode;
import com.galdaria.common.ReturnModel;
import com.galdaria.exception.ItgoRuntimeException;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Timestamp;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.DigestUtils;

@Service
public class ItgoService {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private Environment environment;

    @Value("${ygg.org}")
    private String yggOrg;

    @Value("${ygg.launchUrl}")
    private String launchUrl;

    /**
     * @Description: md5(loginname + topOrg + org + 商户密钥)
     */
    public void checkSign(String loginname, String topOrg, String org, String sign) {
        // An unknown topOrg has no key and fails as signError.
        String key = environment.getProperty("itgo.key." + topOrg);
        // DigestUtils yields lowercase hex, so a sign written in uppercase fails.
        if (key == null || !MessageDigest.isEqual(DigestUtils.md5DigestAsHex((loginname + topOrg + org + key).getBytes(StandardCharsets.UTF_8)).getBytes(), sign.getBytes())) {
            throw new ItgoRuntimeException(ItgoRespCode.signError.getCode(), ItgoRespCode.signError.getDesc());
        }
    }

    public void checkMerchantSign(String topOrg, String org, String sign) {
        // Merchant-level requests sign topOrg + org + key with an empty loginname.
        checkSign("", topOrg, org, sign);
    }

    @Transactional
    public ReturnModel login(String loginname, String topOrg, String org, String gameId, String returnUrl, String channel,
            String currency, String language, String countryCode) {
        String token = UUID.randomUUID().toString();
        createUser(loginname, topOrg, org, currency);
        // Replacing the token makes earlier session keys fail with SessionNotActive in YggService.
        jdbcTemplate.update("UPDATE itgo_user SET session_token = ?, country_code = ? WHERE loginname = ?", token, countryCode, loginname);
        String home = returnUrl == null ? "" : "&home=" + URLEncoder.encode(returnUrl, StandardCharsets.UTF_8);
        return success(tryGame(org, gameId, channel, currency, language).getData() + "&key=" + token + home);
    }

    public ReturnModel tryGame(String org, String gameId, String channel, String currency, String language) {
        // A blank language becomes en, and channel stays last so that login can append key and
        // home after it.
        return success(launchUrl + "?gameid=" + gameId + "&lang=" + StringUtils.defaultIfBlank(language, "en") + "&currency=" + currency
                + "&org=" + yggOrg + "&channel=" + channel);
    }

    public ReturnModel getBalance(String loginname, String topOrg, String org, String currency) {
        return success(jdbcTemplate.queryForList("SELECT balance FROM itgo_user WHERE loginname = ?", BigDecimal.class, loginname)
                .stream().findFirst().orElseThrow(() -> new ItgoRuntimeException(ItgoRespCode.userNotExist.getCode(), ItgoRespCode.userNotExist.getDesc())));
    }

    @Transactional
    public ReturnModel credit(String loginname, String topOrg, String org, Double amount, String billno, String currency) {
        // Credit opens the account on first use, while withdraw needs an existing player.
        createUser(loginname, topOrg, org, currency);
        return transfer(loginname, billno, "credit", amount);
    }

    @Transactional
    public ReturnModel withdraw(String loginname, String topOrg, String org, Double amount, String billno, String currency) {
        return transfer(loginname, billno, "withdraw", amount);
    }

    private ReturnModel transfer(String loginname, String billno, String type, Double amount) {
        // For example, amount=0 gives amountError (10006) before anything is written.
        if (amount <= 0) {
            throw new ItgoRuntimeException(ItgoRespCode.amountError.getCode(), ItgoRespCode.amountError.getDesc());
        }
        BigDecimal value = BigDecimal.valueOf(amount);
        // The ledger row is written first, so a reused billno fails as billnoExist without moving
        // any money.
        if (!record(billno, "", loginname, type, value)) {
            throw new ItgoRuntimeException(ItgoRespCode.billnoExist.getCode(), ItgoRespCode.billnoExist.getDesc());
        }
        // A balance of 70 minus 71 is refused, and the exception rolls back the ledger row too,
        // which frees the billno.
        if (!addBalance(loginname, type.equals("withdraw") ? value.negate() : value)) {
            throw new ItgoRuntimeException(ItgoRespCode.balanceNotEnough.getCode(), ItgoRespCode.balanceNotEnough.getDesc());
        }
        return getBalance(loginname, null, null, null);
    }

    /**
     * Returns true only if a row was inserted; INSERT IGNORE returns 0 for a row the table rejects
     * as a duplicate.
     */
    public boolean record(String reference, String subreference, String loginname, String type, BigDecimal amount) {
        return jdbcTemplate.update("INSERT IGNORE INTO itgo_record (reference, subreference, loginname, type, amount) VALUES (?, ?, ?, ?, ?)",
                reference, subreference, loginname, type, amount) == 1;
    }

    public boolean addBalance(String loginname, BigDecimal amount) {
        // Check and change share one UPDATE; false means no player matched or the result would be
        // negative, e.g. 60 - 1000.
        return jdbcTemplate.update("UPDATE itgo_user SET balance = balance + ? WHERE loginname = ? AND balance + ? >= 0",
                amount, loginname, amount) == 1;
    }

    /**
     * An existing player's row, including its currency, stays unchanged.
     */
    private void createUser(String loginname, String topOrg, String org, String currency) {
        jdbcTemplate.update("INSERT IGNORE INTO itgo_user (loginname, top_org, org, currency) VALUES (?, ?, ?, ?)",
                loginname, topOrg, org, currency);
    }

    /**
     * Credit and withdraw rows are left out, so only game movements remain; both time bounds are
     * inclusive.
     */
    public ReturnModel getUsersBetData(String topOrg, String org, String currency, String startTime, String endTime) {
        // Timestamp.valueOf needs yyyy-mm-dd hh:mm:ss and throws on anything else, such as x.
        return success(jdbcTemplate.queryForList("SELECT r.* FROM itgo_record r JOIN itgo_user u ON u.loginname = r.loginname"
                + " WHERE u.top_org = ? AND u.org = ? AND u.currency = ? AND r.type NOT IN ('credit', 'withdraw')"
                + " AND r.create_time BETWEEN ? AND ? ORDER BY r.create_time",
                topOrg, org, currency, Timestamp.valueOf(startTime), Timestamp.valueOf(endTime)));
    }

    private ReturnModel success(Object data) {
        return ReturnModel.builder().code(ItgoRespCode.success.getCode()).msg(ItgoRespCode.success.getDesc()).data(data).build();
    }
}
