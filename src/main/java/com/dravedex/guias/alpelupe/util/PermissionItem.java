package com.dravedex.guias.alpelupe.util;

/**
 * A runtime permission with the texts of its explanation dialog and of its settings rationale.
 */
public class PermissionItem {
    /**
     * findByRequestCode matches on this value. If two items share a code, the first one in the
     * list wins.
     */
    private int requestCode;
    private String permission;
    private int titleRes;
    private int detailsRes;
    private int messageRes;
    /**
     * A required permission keeps PermissionManager.isComplete false until it is granted, even
     * after it has been handled.
     */
    private boolean required;
    /**
     * Set once the user has been asked about this permission in the current screen.
     */
    private boolean handled = false;

    public PermissionItem(int requestCode, String permission, int titleRes, int detailsRes, int messageRes, boolean required) {
        this.requestCode = requestCode;
        this.permission = permission;
        this.titleRes = titleRes;
        this.detailsRes = detailsRes;
        this.messageRes = messageRes;
        this.required = required;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getPermission() {
        return permission;
    }

    public int getTitle() {
        return titleRes;
    }

    public int getDetails() {
        return detailsRes;
    }

    public int getMessage() {
        return messageRes;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isHandled() {
        return handled;
    }

    /**
     * Takes the new state, so passing false lets the permission be asked about again.
     */
    public void markHandled(boolean handled) {
        this.handled = handled;
    }
}
