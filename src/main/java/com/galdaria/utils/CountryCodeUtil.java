/*
 * Validates a country code against the two-letter ISO codes known to Locale and throws
 * countryCodeError (10004) otherwise.
 */
package com.galdaria.utils;

import com.galdaria.common.ItgoRespCode;
import com.galdaria.exception.ItgoRuntimeException;

import java.util.Locale;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class CountryCodeUtil {

    private static final Set<String> COUNTRY_CODES = Set.of(Locale.getISOCountries());

    public void checkCountryCode(String countryCode) {
        // Matching is exact and case-sensitive, so th and ZZ both fail.
        if (!COUNTRY_CODES.contains(countryCode)) {
            throw new ItgoRuntimeException(ItgoRespCode.countryCodeError.getCode(), ItgoRespCode.countryCodeError.getDesc());
        }
    }
}
