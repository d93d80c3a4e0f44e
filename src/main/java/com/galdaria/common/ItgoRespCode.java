/*
 * Result codes with their messages for the merchant API; 0 is success and each error has its own
 * code from 10001 to 10009.
 */
package com.galdaria.common;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ItgoRespCode {

    success(0, "success"),
    paramNotExist(10001, "param not exist"),
    signError(10002, "sign error"),
    currencyError(10003, "currency error"),
    countryCodeError(10004, "country code error"),
    channelError(10005, "channel error"),
    amountError(10006, "amount error"),
    billnoExist(10007, "billno exist"),
    balanceNotEnough(10008, "balance not enough"),
    userNotExist(10009, "user not exist");

    private final Integer code;

    private final String desc;
}
