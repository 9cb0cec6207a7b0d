/*
 * Wraps one Volley call. The constructor may show a progress dialog, then builds a GsonRequest
 * from an ApiRequest and enqueues it on the shared queue right away. Both the success and the
 * error callback end in onFinished, which dismisses the dialog and, when errors are to be shown,
 * opens a message dialog. The outcome is kept in instance fields set by the callbacks, so
 * subclasses can override onResponse or onFinished and read success after calling super.
 */
package com.dravedex.guias.alpelupe.net;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import com.dravedex.guias.alpelupe.data.article.ApiRequest;
import com.dravedex.guias.alpelupe.data.article.BaseResponse;
import com.dravedex.guias.alpelupe.util.DialogUtils;
import com.dravedex.guias.atuccas.R;

import java.util.Map;

public abstract class BaseRequest {
    private ProgressDialog progressDialog = null;

    public boolean success = false;
    private boolean showErrors;
    /**
     * Starts as the generic connection error, so a failure shows this text unless handleError or
     * onResponse changes it.
     */
    private int errorMessageRes = R.string.connection_error;
    private CharSequence errorMessage = null;

    protected Context context;
    protected GsonRequest request;

    /**
     * responseListener and errorListener are field initializers, so they are already set when the
     * request is built here. The request is queued before this constructor returns.
     */
    public BaseRequest(Context context, boolean showProgressDialog, boolean showErrors, ApiRequest apiRequest, Map<String, String> headers, String apiLabel) {
        this.context = context;
        this.showErrors = showErrors;

        if (showProgressDialog) {
            progressDialog = DialogUtils.createProgressDialog(context, 0);
            progressDialog.show();
        }

        request = new GsonRequest<>(apiRequest.getMethod(), apiRequest.getUrl(), apiRequest.getResponseClass(), headers,
                apiRequest.getBody(), responseListener, errorListener, apiLabel);
        RequestQueueManager.getInstance(context).add(request);
    }

    protected Response.Listener<BaseResponse> responseListener = new Response.Listener<BaseResponse>() {
        @Override
        public void onResponse(BaseResponse response) {
            BaseRequest.this.onResponse(response);
        }
    };

    protected Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            handleError(error);
        }
    };

    private void handleError(VolleyError error) {
        // Timeouts and connectivity failures switch to the no-server message. Other error types
        // keep the generic connection message.
        if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError) {
            errorMessageRes = R.string.connection_no_server;
        } else if (error instanceof AuthFailureError || error instanceof ServerError) {
        } else if (error instanceof ParseError) {
        }

        // Passes null, so an onFinished override gets no response on failure, and success keeps
        // its initial false.
        onFinished(null);
    }

    private void showError() {
        if(showErrors) {
            // A message sent by the server takes priority over the resource id, and an id of 0
            // shows nothing.
            if (errorMessage != null) {
                DialogUtils.showMessageDialog(context, R.string.dlg_error_title, errorMessage, R.string.dlg_accept, true);
            } else if (errorMessageRes > 0) {
                DialogUtils.showMessageDialog(context, R.string.dlg_error_title, errorMessageRes, R.string.dlg_accept, true);
            }
        }
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected void onFinished(BaseResponse response) {
        dismissProgress();
        showError();
    }

    protected void onResponse(BaseResponse response) {
        // Clearing the resource id means a successful response shows no dialog. A failed one shows
        // only its own message, or nothing when that message is null.
        errorMessageRes = 0;
        success = BaseResponse.isSuccess(response);
        if (!success) {
            errorMessage = BaseResponse.getErrorMessage(response);
        }

        onFinished(response);
    }
}
