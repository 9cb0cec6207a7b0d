package com.dravedex.guias.alpelupe.data.article;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Common part of the server's answers: a list of errors, absent or empty on success.
 */
public class BaseResponse {
    @SerializedName("errors")
    public List<ErrorDetail> errors;

    /**
     * A null response counts as failure, and a null or empty error list counts as success.
     */
    public static boolean isSuccess(BaseResponse response) {
        return response != null && (response.errors == null || response.errors.isEmpty());
    }

    /**
     * The message of the first error, or null when there is none.
     */
    public static String getErrorMessage(BaseResponse response) {
        if (response == null || response.errors == null || response.errors.isEmpty()) {
            return null;
        }
        // Errors after the first are ignored, and the message is null if the server left it out.
        return response.errors.get(0).message;
    }
}
