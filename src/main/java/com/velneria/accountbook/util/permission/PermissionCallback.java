/*
 * grantResults[i] holds the answer, granted or denied, for permissions[i].
 */
package com.velneria.accountbook.util.permission;

/** Receives the user's answer to a runtime permission request. */
public interface PermissionCallback {
    void onResult(String[] permissions, int[] grantResults);
}
