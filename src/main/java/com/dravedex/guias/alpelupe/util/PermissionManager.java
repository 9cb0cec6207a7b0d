package com.dravedex.guias.alpelupe.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.List;

/**
 * Tracks the runtime permissions a screen asks for: which were requested (kept in the
 * preferences, so a later launch knows), and whether a permission flow holds the screen.
 */
public class PermissionManager {
    private Activity activity;
    private List<PermissionItem> items;
    private boolean busy = false;

    public PermissionManager(Activity activity, List<PermissionItem> items) {
        this.activity = activity;
        this.items = items;
    }

    public static PermissionManager create(Activity activity) {
        return new PermissionManager(activity, AppUtils.getRequiredPermissions());
    }

    public List<PermissionItem> getItems() {
        return items;
    }

    /**
     * Callers have to clear this themselves. isReadyToSync sets it, and nothing in this class
     * unsets it.
     */
    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * True while a dialog or request of the flow is pending.
     */
    public boolean isLocked() {
        return busy;
    }

    public void register(PermissionItem item) {
        // Keyed by permission name and kept across launches. Nothing in this class clears it.
        PrefsHelper.putBoolean("permission.requested." + item.getPermission(), true);
    }

    public boolean isRequested(PermissionItem item) {
        return PrefsHelper.getBoolean("permission.requested." + item.getPermission(), false);
    }

    /**
     * Returns null for a code that no item has.
     */
    public PermissionItem findByRequestCode(int requestCode) {
        for (PermissionItem item : items) {
            if (item.getRequestCode() == requestCode) {
                return item;
            }
        }
        return null;
    }

    private boolean isGranted(PermissionItem item) {
        return ContextCompat.checkSelfPermission(activity, item.getPermission()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True for an empty list.
     */
    public boolean allGranted() {
        for (PermissionItem item : items) {
            if (!isGranted(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when nothing is left to ask: each permission is granted, or was handled and is not
     * required.
     */
    public boolean isComplete() {
        for (PermissionItem item : items) {
            // An ungranted optional item blocks only until it is handled. An ungranted required
            // item always blocks.
            if (!isGranted(item) && (!item.isHandled() || item.isRequired())) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the permissions are granted and the shared storage keeps a place id to sync. The
     * flow is locked then, so the screen waits for the sync instead of moving on.
     */
    public boolean isReadyToSync() {
        // The checks short-circuit, so the file on shared storage is read only when the flow is
        // not busy and every permission is granted.
        if (!busy && allGranted() && StorageUtils.getStoredPlaceId() > 0) {
            // Setting busy makes any further call return false, so only the first caller starts
            // the sync.
            busy = true;
            return true;
        }
        return false;
    }
}
