package com.dravedex.guias.alpelupe.net;

import android.annotation.SuppressLint;
import android.util.Log;

import c.a.a.e;
import c.a.a.k;
import c.a.a.m;
import c.a.a.p;
import c.a.a.w.i;
import c.b.b.f;
import c.b.b.g;
import c.b.b.j;
import c.b.b.l;
import c.b.b.t;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * Volley-style request whose response body is parsed with Gson into responseClass; a null body
 * sends no request body.
 */
public class GsonRequest<T> extends i<T> {
    private static final String TAG = GsonRequest.class.getSimpleName();
    /**
     * Shared Gson instance with a Date adapter for the "yyyy-MM-dd HH:mm:ss" format used by the
     * responses.
     */
    private static final f GSON = new g().a(Date.class, new DateDeserializer()).a();

    private final p.b_2<T> listener;
    private final Map<String, String> headers;
    private final Class<T> responseClass;

    public GsonRequest(int method, String url, Class<T> responseClass, Map<String, String> headers, JSONObject body,
                       p.b_2<T> listener, p.a_2 errorListener, String tag) {

        super(method, url, body == null ? null : body.toString(), listener, errorListener);

        // Retry policy: 12000 ms timeout, no retries
        a(new e(12000, 0, 1.0F));

        this.responseClass = responseClass;
        this.headers = headers;
        this.listener = listener;

        b(tag);
    }

    @Override
    protected p<T> a(k response) {
        p<T> result;
        try {
            // The charset comes from the response headers, so the body decodes with the server's
            // declared encoding.
            String json = new String(response.a, c.a.a.w.e.a(response.b));
            Log.d(TAG, json);
            // The parsed object is returned together with cache metadata derived from the response
            // headers.
            result = p.a(GSON.a(json, responseClass), c.a.a.w.e.a(response));
        } catch (UnsupportedEncodingException e) {
            // Encoding and Gson parse failures both surface as an error result rather than a
            // thrown exception.
            result = p.a(new m(e));
        } catch (t e) {
            result = p.a(new m(e));
        }

        return result;
    }

    @Override
    protected void a(T response) {
        listener.a(response);
    }

    @Override
    public Map<String, String> e() {
        // Explicit headers replace the default headers entirely; they are not merged.
        Map<String, String> result = headers;
        if (result == null) {
            result = super.e();
        }
        return result;
    }

    @SuppressLint("SimpleDateFormat")
    public static class DateDeserializer implements c.b.b.k<Date> {
        private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        @Override
        public Date a(l json, Type typeOfT, j context) {
            // An unparseable or malformed date becomes null instead of failing the whole response.
            Date result;
            try {
                // SimpleDateFormat is not thread-safe, and this shared static instance must only
                // be used from one thread at a time.
                result = DATE_FORMAT.parse(json.d());
            } catch (Exception e) {
                result = null;
            }
            return result;
        }
    }
}
