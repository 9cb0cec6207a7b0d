/*
 * A Volley request that sends an optional JSON body and turns the response bytes into an instance
 * of a given class with one shared Gson, which reads Date fields in the "yyyy-MM-dd HH:mm:ss"
 * pattern. Parsing runs in parseNetworkResponse and the result reaches the listener through
 * deliverResponse. Charset and JSON errors become ParseError, so the error listener receives them
 * instead. Custom headers replace Volley's defaults when given.
 */
package com.dravedex.guias.alpelupe.net;

import android.annotation.SuppressLint;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class GsonRequest<T> extends JsonRequest<T> {
    private static final String TAG = GsonRequest.class.getSimpleName();
    /**
     * Built once and shared by all requests. Gson itself can be used from several threads, and the
     * date adapter locks its formatter.
     */
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();

    private final Response.Listener<T> listener;
    private final Map<String, String> headers;
    private final Class<T> responseClass;

    public GsonRequest(int method, String url, Class<T> responseClass, Map<String, String> headers, JSONObject body,
                       Response.Listener<T> listener, Response.ErrorListener errorListener, String tag) {

        // A null body sends no body. Otherwise the object's toString JSON text is sent with
        // JsonRequest's content type.
        super(method, url, body == null ? null : body.toString(), listener, errorListener);

        // Retry policy: 12000 ms timeout, no retries
        setRetryPolicy(new DefaultRetryPolicy(12000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        this.responseClass = responseClass;
        this.headers = headers;
        this.listener = listener;

        // The tag is the API label, so requests can be found or cancelled by it on the queue.
        setTag(tag);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> result;
        try {
            // Decodes with the charset from the Content-Type header. Volley's parseCharset falls
            // back to ISO-8859-1 when the header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Log.d(TAG, json);
            // Gson returns null for an empty body, so the listener can receive null. The cache
            // entry is built from the response headers for the queue's disk cache.
            result = Response.success(GSON.fromJson(json, responseClass), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }

        return result;
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this on its delivery thread, which is the main thread for a queue built
        // with the default delivery.
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A non-null map is used as is, even when it is empty. Only null falls back to the headers
        // of the parent class.
        Map<String, String> result = headers;
        if (result == null) {
            result = super.getHeaders();
        }
        return result;
    }

    @SuppressLint("SimpleDateFormat")
    public static class DateDeserializer implements JsonDeserializer<Date> {
        private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            Date result;
            try {
                // SimpleDateFormat is not thread-safe, so the shared static instance is used by
                // one network thread at a time.
                synchronized (DATE_FORMAT) {
                    result = DATE_FORMAT.parse(json.getAsString());
                }
            } catch (Exception e) {
                result = null;
            }
            return result;
        }
    }
}
