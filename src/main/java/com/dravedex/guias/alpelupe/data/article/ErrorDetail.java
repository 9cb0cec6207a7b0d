/*
 * One entry of a server answer's errors list; BaseResponse reports only the first entry's message.
 */
package com.dravedex.guias.alpelupe.data.article;

import com.google.gson.annotations.SerializedName;

public class ErrorDetail {
    @SerializedName("error")
    public String error;

    @SerializedName("reason")
    public String reason;

    @SerializedName("message")
    public String message;
}
