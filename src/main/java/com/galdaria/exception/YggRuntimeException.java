/*
 * Runtime error for the game-provider callbacks that carries a YggRespCode number alongside its
 * message.
 */
package com.galdaria.exception;

import lombok.Getter;

@Getter
public class YggRuntimeException extends RuntimeException {

    private final Integer code;

    public YggRuntimeException(Integer code, String msg) {
        super(msg);
        this.code = code;
    }
}
