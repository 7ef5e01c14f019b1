/*
 * Holds a WebDAV error reply read by Simple XML from an error element whose message and exception
 * children are both optional, plus an HTTP status set after parsing; ProgressObserver builds and
 * shows it as its ErrorInfo.
 */
package com.velneria.accountbook.network.webdav;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "error", strict = false)
public class DavErrorInfo implements ErrorInfo {
    @Element(name = "message", required = false)
    private String message;
    @Element(name = "exception", required = false)
    private String exceptionName;

    /**
     * Stays -1 until a caller stores the response status, as for a missing or unreadable reply.
     */
    private int code = -1;

    public DavErrorInfo() {
    }

    public String getExceptionName() {
        return exceptionName;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setExceptionName(String exceptionName) {
        this.exceptionName = exceptionName;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getErrorMessage() {
        return message;
    }

    /**
     * Wraps the message in an Exception whose cause carries the exception name as its own message.
     */
    public Throwable getException() {
        Exception e = new Exception(message, new Throwable(exceptionName));
        return e;
    }
}
