/*
 * Response body shared by both APIs, holding a numeric code, a message and a payload.
 */
package com.galdaria.common;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ReturnModel {

    private Integer code;

    private String msg;

    private Object data;
}
