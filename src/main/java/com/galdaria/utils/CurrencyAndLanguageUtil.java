/*
 * Accepts only currencies listed in the itgo.currencies property and throws currencyError (10003)
 * for any other.
 */
package com.galdaria.utils;

import com.galdaria.common.ItgoRespCode;
import com.galdaria.exception.ItgoRuntimeException;

import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class CurrencyAndLanguageUtil {

    @Value("${itgo.currencies}")
    private List<String> currencies;

    public void checkCurrency(String currency) {
        // The match is exact and case-sensitive, so cny fails where CNY is listed.
        if (!currencies.contains(currency)) {
            throw new ItgoRuntimeException(ItgoRespCode.currencyError.getCode(), ItgoRespCode.currencyError.getDesc());
        }
    }
}
