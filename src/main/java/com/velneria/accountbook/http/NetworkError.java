/*
 * Failure categories for network calls, each tied to the string resource that holds its
 * user-facing message, which getMessageRes returns.
 */
package com.velneria.accountbook.http;

import com.velneria.chaojiwudi.R;

public enum NetworkError {

    PARSE_ERROR(R.string.error_response),
    BAD_NETWORK(R.string.server_exception),
    CONNECT_ERROR(R.string.network_connection_fail),
    CONNECT_TIMEOUT(R.string.connection_timed_out),
    UNKNOWN_ERROR(R.string.unknow_exception);

    private int messageRes;

    NetworkError(int messageRes) {
        this.messageRes = messageRes;
    }

    public final int getMessageRes() {
        return messageRes;
    }
}
