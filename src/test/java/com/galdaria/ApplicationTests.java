/*
 * Runs one end-to-end scenario over MockMvc against an in-memory H2 database in MySQL mode. It
 * covers merchant credits and withdrawals, every expected error code and session rotation. Then it
 * runs each provider callback with the balance traced step by step, and finally the bet-data
 * report.
 */
package com.galdaria;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.util.DigestUtils;

/**
 * MySQL mode lets INSERT IGNORE run on H2.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:test;MODE=MySQL;DATABASE_TO_LOWER=TRUE")
@AutoConfigureMockMvc
class ApplicationTests {

    @Autowired
    private MockMvc mockMvc;

    /** 期望的片段里 ' 代表 " */
    private String call(String url, String... expected) throws Exception {
        // Fetches the raw body text so that callers can pull values such as the session key out of
        // it.
        String body = mockMvc.perform(get(url)).andReturn().getResponse().getContentAsString();
        for (String part : expected) {
            assertThat(body).contains(part.replace('\'', '"'));
        }
        return body;
    }

    private String itgo(String path, String... expected) throws Exception {
        return call("/yggGame/" + path + merchant("ann"), expected);
    }

    private static String merchant(String loginname) {
        // Signs the way checkSign expects: loginname, topOrg demo and org shop1, after which md5
        // appends the key.
        return "&loginname=" + loginname + "&topOrg=demo&org=shop1&org1=shop1&currency=CNY&gameId=1&sign=" + md5(loginname + "demoshop1");
    }

    private static String md5(String text) {
        return DigestUtils.md5DigestAsHex((text + "demoKey123").getBytes());
    }

    @Test
    void merchantAndYggJobs() throws Exception {
        // Balance trail: a credit of 100 and a withdrawal of 30 leave 70.
        itgo("credit?amount=100&billno=c1", "'data':100.00");
        itgo("withdraw?amount=30&billno=w1", "'data':70.00");
        itgo("getBalance?", "'data':70.00");
        itgo("loginGame?channel=mobile&countryCode=TH&returnUrl=http://a/", "&home=http%3A%2F%2Fa%2F");
        call("/yggGame/tryGame?org=shop1&gameId=1&channel=mobile&currency=CNY", "lang=en", "&channel=mobile'");

        // Reusing billno c1 must be rejected even with a different amount.
        itgo("credit?amount=5&billno=c1", "'code':10007");
        itgo("withdraw?amount=71&billno=w2", "'code':10008");
        itgo("credit?amount=0&billno=c2", "'code':10006");
        call("/yggGame/getBalance?" + merchant("nobody"), "'code':10009");
        // Changing loginname while keeping ann's sign breaks the signature.
        call("/yggGame/getBalance?" + merchant("ann").replace("=ann", "=bob"), "'code':10002");
        call("/yggGame/getBalance?loginname=ann", "'code':10001");
        itgo("loginGame?channel=mobile&countryCode=TH", "'code':10001");
        itgo("loginGame?channel=tv&countryCode=TH", "'code':10005");
        itgo("loginGame?channel=pc&countryCode=ZZ", "'code':10004");
        call("/yggGame/tryGame?org=shop1&gameId=1&channel=pc&currency=XXX", "'code':10003");

        // The second login replaces the first token, so oldToken must later fail with 1000.
        String oldToken = login();
        String token = "&sessiontoken=" + login();
        call("/playerinfo.json?" + token, "'playerId':'ann'", "'balance':70.00", "'country':'TH'");
        call("/wager.json?amount=1&reference=r0&sessiontoken=" + oldToken, "'code':1000");
        call("/wager.json?amount=10&reference=r1&subreference=s1" + token, "'balance':60.00");
        // 60 - 1000 is refused and rolled back, so the balance stays 60 for the next step.
        call("/wager.json?amount=1000&reference=r1&subreference=s2" + token, "'code':1006");
        // 60 + 25 = 85; the wager of 5 then gives 80 and the cancel restores 85, and the repeated
        // cancel leaves it at 85.
        call("/endwager.json?playerid=ann&amount=25&reference=r1&subreference=s3", "'balance':85.00");
        call("/wager.json?amount=5&reference=r2&subreference=s1" + token, "'balance':80.00");
        call("/cancelwager.json?playerid=ann&reference=r2&subreference=s1", "'balance':85.00");
        call("/cancelwager.json?playerid=ann&reference=r2&subreference=s1", "'balance':85.00");
        // 85 + 5 = 90, and the payout of 10 then gives 100.
        call("/appendwagerresult.json?playerid=ann&amount=5&reference=r1&subreference=s4", "'balance':90.00");
        call("/campaignpayout.json?playerid=ann&cash=10&reference=p1", "'balance':100.00");
        call("/getbalance.json?playerid=ann", "'balance':100.00");

        // This is a merchant-level sign over demoshop1 only, with no loginname.
        String betData = "/yggGame/getUsersBetData?topOrg=demo&org=shop1&currency=CNY&sign=" + md5("demoshop1") + "&startTime=2000-01-01 00:00:00";
        assertThat(call(betData + "&endTime=2100-01-01 00:00:00", "'wager'", "'endwager'", "'cancelwager'", "'appendwagerresult'",
                "'campaignpayout'")).doesNotContain("credit", "withdraw");
        // An unparsable endTime is expected to answer code 1.
        call(betData + "&endTime=x", "'code':1,");
    }

    private String login() throws Exception {
        String body = itgo("loginGame?channel=pc&countryCode=TH", "&channel=pc&key=");
        // The key sits between key= and the closing quote of the JSON string.
        return body.substring(body.indexOf("key=") + 4, body.lastIndexOf('"'));
    }
}
