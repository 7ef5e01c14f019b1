/*
 * Forwards permission results unchanged to the callback given at construction; permissions[i]
 * pairs with grantResults[i].
 */
package com.velneria.accountbook.util.permission;

/** Hands the answer to a runtime permission request to its callback. */
public class AppPermissionHandler {
    private final PermissionCallback callback;

    public AppPermissionHandler(PermissionCallback callback) {
        this.callback = callback;
    }

    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        callback.onResult(permissions, grantResults);
    }
}
