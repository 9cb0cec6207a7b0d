/*
 * Groups API response types; StatusResponse adds to ErrorDetail a boolean read from the JSON field
 * named status.
 */
package com.dravedex.guias.alpelupe.data.article;

import com.google.gson.annotations.SerializedName;

public class Responses {
    public static void init() {
    }

    public static class StatusResponse extends ErrorDetail {
        @SerializedName("status")
        public boolean status;
    }
}
