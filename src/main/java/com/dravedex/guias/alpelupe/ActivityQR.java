/*
 * Links the app to a place through a numeric code, whether typed, passed in an APP_CODE extra,
 * taken from the app's own id or picked in ZoneSelectActivity. Every source goes through
 * processCode, which builds an admin URL with the code as its id query, checks it and creates a
 * QrSyncTask for it. On success the task stores the response in preferences, a config file and the
 * database, clears the image caches and opens the main screen, finishing this one. On failure it
 * clears syncTask so another code can be tried, and while a syncTask is pending no new code is
 * accepted.
 */
package com.dravedex.guias.alpelupe;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dravedex.guias.alpelupe.download.DownloadUrls;
import com.dravedex.guias.alpelupe.data.article.ApiRequest;
import com.dravedex.guias.alpelupe.data.article.AppDataResponse;
import com.dravedex.guias.alpelupe.data.article.Article;
import com.dravedex.guias.alpelupe.data.article.ArticleImage;
import com.dravedex.guias.alpelupe.data.article.BaseResponse;
import com.dravedex.guias.alpelupe.data.article.Category;
import com.dravedex.guias.alpelupe.data.article.ErrorDetail;
import com.dravedex.guias.alpelupe.data.article.GpxPoint;
import com.dravedex.guias.alpelupe.data.article.QrRequest;
import com.dravedex.guias.alpelupe.data.article.Responses;
import com.dravedex.guias.alpelupe.net.BaseRequest;
import com.dravedex.guias.alpelupe.util.AppInit;
import com.dravedex.guias.alpelupe.util.AppUtils;
import com.dravedex.guias.alpelupe.util.DialogUtils;
import com.dravedex.guias.alpelupe.util.FontUtils;
import com.dravedex.guias.alpelupe.util.KeyboardUtils;
import com.dravedex.guias.alpelupe.util.NumberParser;
import com.dravedex.guias.alpelupe.util.PrefsHelper;
import com.dravedex.guias.alpelupe.util.StorageUtils;

import com.dravedex.guias.atuccas.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class ActivityQR extends AppCompatActivity
        implements View.OnClickListener, TextView.OnEditorActionListener {
    private static final String TAG = ActivityQR.class.getSimpleName();
    boolean syncing;
    private EditText codeInput;
    private Button appButton;
    private Button goButton;
    /**
     * URL built by the latest processCode call; onFinished copies it into lastUrl when the server
     * rejects it.
     */
    private String currentUrl;
    private long placeId;
    /**
     * Non-null from the moment a request is created; processCode refuses new codes while it is
     * set, and onFinished clears it only on failure, since success finishes the activity.
     */
    private QrSyncTask syncTask;
    private ImageView qrLogo;
    /**
     * URL the server rejected with a url error of reason "-3"; entering the same code again then
     * returns silently, with no request and no message. It starts empty, so no built URL matches
     * it at first.
     */
    private String lastUrl = "";
    /**
     * Kept so onFinished can store its qrCode after a successful request.
     */
    private QrRequest qrRequest = null;

    public static Intent createIntent(Context context) {
        return new Intent(context, ActivityQR.class);
    }

    private void initViews() {
        setContentView(R.layout.activity_qr);
        View decorView = getWindow().getDecorView();
        FontUtils.findTextViewWithFont(decorView, R.id.tvEscanea, "Anivers.otf");
        FontUtils.findTextViewWithFont(decorView, R.id.tvProporcionado, "Anivers.otf");
        codeInput = (EditText) FontUtils.findTextViewWithFont(decorView, R.id.etCode, "Anivers.otf");
        codeInput.setOnEditorActionListener(this);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The Go button is shown only while the field holds text; deleting the last
                // character hides it again.
                goButton.setVisibility(charSequence.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        appButton = (Button) findViewById(R.id.bAppGeneral);
        if (!appButton.isCursorVisible()) {
            qrLogo.setVisibility(View.GONE);
        }
        FontUtils.findTextViewWithFont(decorView, R.id.bIr, "Anivers.otf").setOnClickListener(this);
        FontUtils.findTextViewWithFont(decorView, R.id.bAppGeneral, "Anivers.otf").setOnClickListener(this);
        qrLogo = (ImageView) findViewById(R.id.qr_logo);
        goButton = (Button) findViewById(R.id.bIr);
    }

    private void submitInput() {
        // Surrounding spaces are trimmed, so " 3170 " is sent as "3170"; a blank field does
        // nothing.
        String code = codeInput.getText().toString().trim();
        if (!TextUtils.isEmpty(code)) {
            processCode(code);
        }
    }

    private void openZoneSelection() {
        // Request code 6 is the one onActivityResult treats as a zone pick.
        startActivityForResult(ZoneSelectActivity.createIntent(this), 6);
    }

    private void makeStatusBarTranslucent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void processCode(String code) {
        if (syncTask != null) {
            return;
        }
        boolean valid = false;
        // For code "3170" this gives the admin URL followed by "?id=3170".
        currentUrl = DownloadUrls.getAdminUrl() + "?id=" + code;
        if(currentUrl != null){
            // A URL already rejected with reason "-3" is dropped with no dialog.
            if(currentUrl.equals(lastUrl)){
                return;
            }
        }else{
            return;
        }
        Uri uri = Uri.parse(currentUrl);
        String host = uri.getHost();
        String path = uri.getPath();
        // The id is read back out of the built URL; the code counts as valid only with a non-empty
        // host and path and an id of at least 1.
        placeId = NumberParser.parse(uri.getQueryParameter("id"));
        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(path) && placeId >= 1){
            valid = true;
        }
        if (!valid) {
            DialogUtils.showMessage(this, R.string.qr_error_nourl, false);
        } else {
            KeyboardUtils.hideKeyboard(codeInput);
            // The request wraps the full URL; assigning syncTask here is what blocks further codes
            // until onFinished runs.
            qrRequest = new QrRequest(currentUrl);
            syncTask = new QrSyncTask(this, qrRequest);

        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled pickers are ignored.
        if (resultCode == RESULT_OK) {
            boolean handled = false;
            switch (requestCode) {
                // Code 5 is accepted but changes nothing; only 6, the zone picker, passes its
                // APP_CODE extra on to processCode.
                case 5:
                    break;
                case 6:
                    handled = true;
                    break;
                default:
                    break;
            }
            if (handled) {
                processCode(intent.getStringExtra("APP_CODE"));
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bAppGeneral:
                 // An app id that is set and not "0" is processed directly, and the inner break
                 // leaves the switch so zone selection is skipped; otherwise the user picks a
                 // zone.
                 if (AppUtils.getAppIdString() != null){
                     if (!(AppUtils.getAppIdString().equals("0"))){
                         processCode(AppUtils.getAppIdString());
                         break;
                     }
                 }
                openZoneSelection();
                break;
            case R.id.bIr:
                submitInput();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppInit.init(this);
        makeStatusBarTranslucent();
        initViews();
        Intent intent = getIntent();
        // A launch that carries an APP_CODE extra starts processing it straight after the views
        // are built.
        if (intent.getStringExtra("APP_CODE") != null) {
            processCode(intent.getStringExtra("APP_CODE"));
        }
    }

    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (textView.getId() != R.id.etCode) {
            return false;
        }
        // 100 is the imeActionId set on etCode in the layout; IME_NULL also arrives for a hardware
        // Enter key.
        if (actionId == 100 || actionId == EditorInfo.IME_NULL) {
            submitInput();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public class QrSyncTask extends BaseRequest {
        QrSyncTask(Context context, ApiRequest apiRequest) {
            super(context, true, true, apiRequest, null, TAG);
        }

        @Override
        protected void onFinished(BaseResponse response) {
            super.onFinished(response);
            // On success the place id is stored first; ActivitySplash goes straight to the main
            // screen on later launches once "lugar.id" is at least 1.
            if (success) {
                File storageDir;
                AppDataResponse appDataResponse = (AppDataResponse) response;
                PrefsHelper.putLong("lugar.id", placeId);
                // The config file is written only when storage is ready and the directory can be
                // obtained; the sync goes on without it otherwise.
                if (StorageUtils.isStorageReady() && (storageDir = StorageUtils.getStorageDir("Exploravia")) != null) {
                    StorageUtils.writeFile(storageDir, "config.txt");
                }
                PrefsHelper.putEncryptedString("lugar.qr", qrRequest.qrCode);
                Article.insertArticles(null, appDataResponse.articles);
                // GPX points are taken from the same article list just inserted, and favorites are
                // deleted after both.
                GpxPoint.saveAll(null, appDataResponse.articles);
                Article.deleteFavorites(null);
                ArticleImage.saveAll(null, appDataResponse.articleImages);
                Category.saveAll(null, appDataResponse.categories);
                appDataResponse.info.saveToDatabase(null);
                ArticleImage.saveAll(null, appDataResponse.infoImages);
                appDataResponse.aboutUs.saveToDatabase(null);
                ImageLoader imageLoader = ImageLoader.getInstance();
                // Both image caches are cleared so images cached before this sync are not reused.
                imageLoader.clearMemoryCache();
                imageLoader.clearDiskCache();
                Responses.StatusResponse statusResponse = appDataResponse.code;
                // A status that is present and false resets Responses and shows its message, but
                // the sync still continues to the main screen.
                if (statusResponse != null && !statusResponse.status) {
                    Responses.init();
                    DialogUtils.showMessage(context, statusResponse.message, true);
                }
                PrefsHelper.putBoolean("download.images", true);
                openMain();
                return;
            }
            // Failure path: errors are scanned for a url error with reason "-3", which marks the
            // current URL so it is not sent again.
            if (response != null) {
                if(response.errors != null){
                    for (ErrorDetail errorDetail : response.errors) {
                        if (errorDetail.error.equals("url") && errorDetail.reason.equals("-3")) {
                            lastUrl = currentUrl;
                        }
                    }
                }
            }
            // Clearing the task lets the next submitted code start a new request.
            syncTask = null;
            syncing = false;
        }

        public void openMain() {
            Intent intent = ActivityMain.Companion.createIntent(ActivityQR.this, false);
            // CLEAR_TOP and finish keep Back from returning to this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ActivityQR.this.startActivity(intent);
            ActivityQR.this.finish();
        }
    }
}
