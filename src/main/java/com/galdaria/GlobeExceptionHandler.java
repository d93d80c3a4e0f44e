package com.galdaria;

import com.google.common.base.Throwables;
import com.galdaria.common.ItgoRespCode;
import com.galdaria.common.ReturnModel;
import com.galdaria.common.YggRespCode;
import com.galdaria.exception.ItgoRuntimeException;
import com.galdaria.exception.YggRuntimeException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Every handler here answers with HTTP 200, so callers can tell a failure from a success only by
 * the code in the ReturnModel body.
 */
@ControllerAdvice
public class GlobeExceptionHandler {

    private static final Logger log = LogManager.getLogger();

    @ExceptionHandler(ItgoRuntimeException.class)
    public ResponseEntity<ReturnModel> itgoFailed(ItgoRuntimeException exception) {

        /** 初始化 ResponseEntity  **/
        return new ResponseEntity<>(
                ReturnModel.builder().code(exception.getCode()).msg(exception.getMessage()).build(), HttpStatus.OK
        );
    }

    @ExceptionHandler(YggRuntimeException.class)
    public ResponseEntity<ReturnModel> yggFailed(YggRuntimeException exception) {

        /** 初始化 ResponseEntity  **/
        return new ResponseEntity<>(
                ReturnModel.builder().code(exception.getCode()).msg(exception.getMessage()).build(), HttpStatus.OK
        );
    }

    @ExceptionHandler(MissingServletRequestParameterException.class)
    public ResponseEntity<ReturnModel> paramNotExist(MissingServletRequestParameterException exception) {

        // Only the message is logged, without a stack trace. The client gets paramNotExist
        // whichever required parameter was absent.
        log.error(exception.getMessage());
        /** 初始化 ResponseEntity  **/
        return new ResponseEntity<>(
                ReturnModel.builder().code(ItgoRespCode.paramNotExist.getCode()).msg(ItgoRespCode.paramNotExist.getDesc()).build(), HttpStatus.OK
        );
    }


    /**
     * Catch-all for any exception the handlers above do not match, since Spring picks the closest
     * exception type. The full stack trace goes only to the log, and the client sees just the
     * generic UnKnown code and message.
     */
    @ExceptionHandler(Exception.class)
    @ResponseBody
    public ResponseEntity<ReturnModel> globeHandler(Exception exception) {

        log.error(Throwables.getStackTraceAsString(exception));
        /** 初始化 ResponseEntity  **/
        return new ResponseEntity<>(
                ReturnModel.builder().code(YggRespCode.UnKnown.getCode()).msg(YggRespCode.UnKnown.getMsg()).build(), HttpStatus.OK
        );
    }
}
