package com.dravedex.guias.alpelupe.data.article;

import com.android.volley.Request;

import org.json.JSONObject;

/**
 * Fetches a place's data from its admin URL (the code typed or scanned).
 */
public class QrRequest extends ApiRequest {
    /**
     * Holds the whole URL, which getUrl returns unchanged.
     */
    public String qrCode;

    public QrRequest(String url) {
        this.qrCode = url;
    }

    @Override
    public int getMethod() {
        return Request.Method.GET;
    }

    @Override
    public String getUrl() {
        return qrCode;
    }

    @Override
    public Class getResponseClass() {
        return AppDataResponse.class;
    }

    @Override
    public JSONObject getBody() {
        // A GET request, so it carries no body.
        return null;
    }
}
