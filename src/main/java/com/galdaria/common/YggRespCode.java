/*
 * Result codes for the game-provider callbacks; 1000 answers any player lookup that matches no
 * row, and 1006 answers a refused debit.
 */
package com.galdaria.common;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum YggRespCode {

    Success(0, "Success"),
    UnKnown(1, "Unknown error"),
    SessionNotActive(1000, "Session not active"),
    InsufficientBalance(1006, "Insufficient balance");

    private final Integer code;

    private final String msg;
}
