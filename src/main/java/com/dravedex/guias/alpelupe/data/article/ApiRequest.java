package com.dravedex.guias.alpelupe.data.article;

import org.json.JSONObject;

/**
 * What BaseRequest needs to send a request: the Volley method, the URL, the class the JSON answer
 * is read into, and the body (null for none).
 */
public abstract class ApiRequest {
    /**
     * One of Volley's Request.Method values, such as Request.Method.GET.
     */
    public abstract int getMethod();

    /**
     * The complete address the request goes to.
     */
    public abstract String getUrl();

    /**
     * A BaseResponse subclass.
     */
    public abstract Class getResponseClass();

    public abstract JSONObject getBody();
}
