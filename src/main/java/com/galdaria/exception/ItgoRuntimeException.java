/*
 * Runtime error for the merchant API that carries an ItgoRespCode number alongside its message.
 */
package com.galdaria.exception;

import lombok.Getter;

@Getter
public class ItgoRuntimeException extends RuntimeException {

    private final Integer code;

    public ItgoRuntimeException(Integer code, String msg) {
        super(msg);
        this.code = code;
    }
}
