/*
 * Status code and user-facing text of a failed request.
 */
package com.velneria.accountbook.network.webdav;

public interface ErrorInfo {
    int getCode();

    String getErrorMessage();
}
