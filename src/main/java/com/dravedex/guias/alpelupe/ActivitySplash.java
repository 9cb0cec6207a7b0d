/*
 * Startup screen that chooses between a content sync, runtime permission prompts and the next
 * screen. checkStartup runs on each onResumeFragments: a non-zero "code" extra or unavailable
 * storage starts a sync at once, otherwise PermissionManager's state decides whether to sync from
 * the stored place id, ask for the next missing permission or navigate. Navigation opens the main
 * screen when "lugar.id" holds an id of at least 1 and the QR screen otherwise. Denying a required
 * permission opens an exit prompt under request code 5, and any activity result clears the
 * manager's busy flag.
 */
package com.dravedex.guias.alpelupe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import c.d.a.c0;

import com.dravedex.guias.alpelupe.download.ContentSyncManager;
import com.dravedex.guias.alpelupe.util.AppInit;
import com.dravedex.guias.alpelupe.util.DialogUtils;
import com.dravedex.guias.alpelupe.util.PermissionItem;
import com.dravedex.guias.alpelupe.util.PermissionManager;
import com.dravedex.guias.alpelupe.util.PrefsHelper;
import com.dravedex.guias.alpelupe.util.StorageUtils;

import com.dravedex.guias.atuccas.R;

import java.util.Timer;
import java.util.TimerTask;

public class ActivitySplash extends AppCompatActivity
        implements ContentSyncManager.SyncCallback {

    /**
     * Set only between startSync and onSyncDone, which dismisses its progress and clears it.
     */
    private ContentSyncManager syncManager = null;
    private PermissionManager permissionManager;
    /**
     * Set by checkStartup; onSyncDone measures the time since it.
     */
    private long startTime;
    /**
     * Becomes true once the QR screen has been started, so openQrOrFinish starts it at most once.
     */
    private boolean qrOpened = false;

    /**
     * Explains a permission the user already refused. Both buttons mark the item handled; OK
     * clears the busy flag and opens this app's system settings page, where it can be granted, and
     * Cancel either clears the flag for an optional item or opens the exit prompt for a required
     * one before running checkStartup again.
     */
    private void showRationale(final PermissionItem permissionItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(permissionItem.getMessage());
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.permission_button_setting_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        permissionManager.setBusy(false);
                        permissionItem.markHandled(true);
                        dialogInterface.dismiss();

                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                });
        builder.setNegativeButton(R.string.permission_button_setting_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        permissionItem.markHandled(true);
                        dialog.dismiss();
                        if (!permissionItem.isRequired()) {
                            permissionManager.setBusy(false);
                        } else {
                            startActivityForResult((ActivityDialogSalir.createIntentWithPrompt(ActivitySplash.this, R.string.exit_prompt_permissions)), 5);
                        }
                        checkStartup();
                    }
                });
        builder.show();
    }

    /**
     * Acts only when the manager is not locked and the item is unhandled or required. An item not
     * yet registered gets an explanation dialog whose accept button starts the system request,
     * while a cancel of a required item opens the exit prompt; an item already registered and
     * required gets the rationale instead.
     */
    private void checkPermission(final PermissionItem permissionItem) {
        if (!permissionManager.isLocked()
                && (!permissionItem.isHandled() || permissionItem.isRequired())) {
            permissionItem.markHandled(true);

            if (!permissionManager.isRequested(permissionItem)) {
                permissionManager.setBusy(true);
                permissionManager.register(permissionItem);

                AlertDialog.Builder builder = DialogUtils.createDialog(this,
                        permissionItem.getTitle(), permissionItem.getDetails(), true);

                builder.setPositiveButton(R.string.permission_dialog_accept,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                requestPermission(permissionItem);
                            }
                        });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        if (permissionItem.isRequired()) {
                            startActivityForResult((ActivityDialogSalir.createIntentWithPrompt(ActivitySplash.this, R.string.exit_prompt_permissions)), 5);
                        }
                    }
                });

                builder.setCancelable(false);
                builder.show();
            } else if (permissionItem.isRequired()) {
                permissionManager.setBusy(true);
                showRationale(permissionItem);
            }
        }
    }

    private void requestPermission(PermissionItem permissionItem) {
        if (!permissionManager.isRequested(permissionItem)) {
            permissionItem.markHandled(true);
        }

        // Runtime requests exist only from API 23; earlier versions make no request here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this,
                    new String[]{permissionItem.getPermission()},
                    permissionItem.getRequestCode());
        }
    }

    /**
     * A place id equal to the stored one is reset to 0, so nothing is downloaded again: with 3170
     * stored, startSync(3170) goes straight to onSyncDone(false). Zero, or a manager that does not
     * start, has the same result.
     */
    private void startSync(int placeId) {
        long storedId = PrefsHelper.getLong("lugar.id", 0);
        if (placeId > 0) {
            if (!(placeId != storedId)) {
                placeId = 0;
            }
        }
        syncManager = new ContentSyncManager();
        if (placeId == 0 || !syncManager.start(this, this, placeId)) {
            onSyncDone(false);
        }
    }

    private void requestNextPermission()
    {
        // Each item not yet granted that is unhandled or required goes to checkPermission, which
        // filters further.
        for (PermissionItem permissionItem : permissionManager.getItems()) {
            if (!permissionItem.isHandled()
                    || permissionItem.isRequired()) {
                if (ContextCompat.checkSelfPermission(this, permissionItem.getPermission())
                        != PackageManager.PERMISSION_GRANTED) {
                    checkPermission(permissionItem);
                }
            }
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_splash);
        // Before Lollipop the indeterminate spinner is tinted with the accent colour.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ProgressBar progressBar = findViewById(R.id.progressBar);
            progressBar.getIndeterminateDrawable().setColorFilter(
                    ContextCompat.getColor(this, R.color.accent), PorterDuff.Mode.SRC_IN);
        }
    }

    private void proceed() {
        // Skips navigation when the activity is already finishing.
        if (isFinishing()) {
            return;
        }
        if (!(PrefsHelper.getLong("lugar.id", 0) < 1)) {
            openMain();
        } else {
            openQrOrFinish();
        }
    }

    private void startSyncFromStorage() {
        startSync(StorageUtils.getStoredPlaceId());
    }

    private void makeStatusBarTranslucent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    private void openMain() {
        // Finishing keeps the splash out of the back stack.
        startActivity(ActivityMain.Companion.createIntent(this, false));
        finish();
    }

    private void checkStartup() {
        // Example: with no "code" extra and storage unavailable, startSync(0) runs, which calls
        // onSyncDone(false) and then proceed.
        startTime = SystemClock.elapsedRealtime();
        int code = getIntent().getIntExtra("code", 0);
        if (!(code == 0)) {
            startSync(code);
        } else if (!StorageUtils.storage.isAvailable()) {
            startSync(code);
        } else {
            if (permissionManager.isReadyToSync()) {
                // With permissions ready the sync uses the place id kept in storage.
                startSyncFromStorage();
            } else if (!permissionManager.isLocked()) {
                if (permissionManager.allGranted()) {
                    if (!(PrefsHelper.getLong("lugar.id", 0) < 1)) {
                        openMain();
                    } else {
                        openQrOrFinish();
                    }
                } else {
                    requestNextPermission();
                }
            } else {
                requestNextPermission();
            }
            // After requesting permissions, navigation happens at once if nothing holds the lock,
            // all are granted and no branch above has navigated already.
            if (!permissionManager.isLocked() && !isFinishing()) {
                if (permissionManager.allGranted()) {
                    if (!(PrefsHelper.getLong("lugar.id", 0) < 1)) {
                        openMain();
                    } else {
                        openQrOrFinish();
                    }
                }
            }
        }
    }

    /**
     * Opens the QR screen only once; a second call finishes instead, and with permissions still
     * missing it asks for the next one.
     */
    private void openQrOrFinish() {
        if (permissionManager.allGranted() && !qrOpened) {
            qrOpened = true;
            startActivity(ActivityQR.createIntent(this));
        } else {
            if (qrOpened) {
                finish();
                return;
            }
            requestNextPermission();
            return;
        }
        // Reached only after starting the QR screen, so the splash closes behind it.
        finish();
    }

    /**
     * The synced flag is not read: each outcome ends in proceed, which navigates by the stored
     * place id.
     */
    public void onSyncDone(boolean synced) {
        syncManager.dismissProgress();
        syncManager = null;
        final long elapsed = SystemClock.elapsedRealtime() - startTime;
        if (elapsed < 0) {
            TimerTask delayTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(-elapsed);
                    } catch (InterruptedException unused) {
                    }
                    proceed();
                }
            };
            new Timer().schedule(delayTask, 0);
        } else {
            proceed();
        }
    }

    @Override
    public void onComplete() {
        onSyncDone(false);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Running on each resume picks up changes made in Settings or after the exit prompt
        // returns.
        checkStartup();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any returning activity, including the exit prompt under code 5, releases the busy flag
        // so prompts can continue.
        permissionManager.setBusy(false);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        c0.a(this.getApplication(), "YOUR_APP_KEY");
        AppInit.init(this);
        makeStatusBarTranslucent();
        initViews();
        // Created here because checkStartup, first run on resume, reads it.
        permissionManager = PermissionManager.create(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results are matched to an item by request code; unknown codes and empty results, as from
        // an interrupted request, are ignored.
        PermissionItem permissionItem = permissionManager.findByRequestCode(requestCode);

        if (!(permissionItem == null)) {
            if (grantResults.length > 0) {
                // A denial of an item already asked for shows the rationale.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED && permissionManager.isRequested(permissionItem)) {
                    showRationale(permissionItem);
                } else if (permissionItem.isRequired() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    permissionManager.setBusy(false);
                    startActivityForResult((ActivityDialogSalir.createIntentWithPrompt(this, R.string.exit_prompt_permissions)), 5);
                } else if (permissionManager.isComplete()) {
                    if (!(PrefsHelper.getLong("lugar.id", 0) < 1)) {
                        openMain();
                    } else {
                        openQrOrFinish();
                    }
                } else {
                    permissionManager.setBusy(false);
                    requestNextPermission();
                }
            }
        }
    }
}
