/*
 * Base RxJava observer for network calls that shows a loading dialog, turns failures into toasts
 * and reads WebDAV XML error bodies. onSubscribe keeps the Disposable so that cancelling the
 * dialog disposes the running call and then calls onCancelled. onError sorts a failure into a
 * NetworkError and hands it to onException, except an HTTP error with a body, which goes through
 * parseError and showErrorMessage instead; both paths end in the base onError.
 * Companion.parseError does the XML reading and backs the overridable parseError.
 */
package com.velneria.accountbook.network.webdav;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import app.dialog.LoadingDialog;
import app.network.BaseObserver;
import app.util.AppInfo;
import app.util.AppLogger;
import app.util.DialogUtils;
import app.util.ToastUtils;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import com.velneria.accountbook.http.NetworkError;
import com.velneria.chaojiwudi.R;

import io.reactivex.disposables.Disposable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.ParseException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.simpleframework.xml.core.Persister;

import retrofit2.HttpException;
import retrofit2.Response;

public abstract class ProgressObserver<T> extends BaseObserver<T> {
    private Disposable disposable;
    private LoadingDialog progressDialog;

    /**
     * A null context gives the base class neither a context reference nor loading text.
     */
    public ProgressObserver(Context context, boolean cancelAble, int loadingRes) {
        super(context != null ? new WeakReference<>(context) : null, cancelAble,
                context != null ? context.getString(loadingRes) : null);
    }

public ProgressObserver(Context context, boolean cancelAble) {
        this(context, cancelAble, R.string.loading);
    }

    /**
     * Defaults to a cancelable dialog with the standard loading text.
     */
    public ProgressObserver(Context context) {
        this(context, true, R.string.loading);
    }

    // Default-arguments constructor: bit 2 defaults cancelAble, bit 4 defaults loadingRes
    public ProgressObserver(Context context, boolean cancelAble, int loadingRes, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? true : cancelAble, (mask & 4) != 0 ? R.string.loading : loadingRes);
    }

    public void onCancelled() {
    }

    /**
     * In debug builds an HTTP error is toasted with its raw response and error body; otherwise the
     * reason's text is logged and toasted. If reading the body fails, the method calls itself with
     * BAD_NETWORK and that read failure, which is not an HttpException and so takes the toast
     * branch.
     */
    public void onException(NetworkError reason, Throwable e) {
        Intrinsics.checkParameterIsNotNull(reason, "reason");
        Intrinsics.checkParameterIsNotNull(e, "e");
        if (AppInfo.isDebug() && e instanceof HttpException) {
            try {
                String errorMsg = null;
                Response<?> response = ((HttpException) e).response();
                ResponseBody body = response != null ? response.errorBody() : null;
                if (body != null) {
                    errorMsg = body.string();
                }
                ToastUtils.showToast(((HttpException) e).response() + "\n" + errorMsg, Toast.LENGTH_LONG, 0, 0, null);
            } catch (Exception exception) {
                exception.printStackTrace();
                onException(NetworkError.BAD_NETWORK, exception);
            }
        } else {
            e.printStackTrace();
            AppLogger.d("onException:" + AppInfo.getApplication().getString(reason.getMessageRes()));
            ToastUtils.showToastRes(reason.getMessageRes());
        }
    }

    protected ErrorInfo parseError(Response<?> response) {
        return Companion.parseError(response);
    }

    /**
     * A null error or an empty message falls back to a fixed failure text.
     */
    public void showErrorMessage(ErrorInfo error) {
        String message = error != null ? error.getErrorMessage() : null;
        if (TextUtils.isEmpty(message)) {
            ToastUtils.showToast("请求失败");
        } else {
            ToastUtils.showToast(message);
        }
    }

    @Override
    public void dismissDialog(WeakReference<Context> context) {
        // The context is ignored; only a dialog made by showDialog is dismissed.
        if (null != this.progressDialog) {
            this.progressDialog.dismiss();
        }

    }

    @Override
    public void showDialog(WeakReference<Context> context,
                           CharSequence message) {
        // The dialog is built once and reused, and only while the weak reference still holds a
        // context.
        if (null == this.progressDialog && context != null) {
            Context ctx = context.get();
            if (null != ctx) {
                this.progressDialog = DialogUtils.createDialog(ctx, message, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        // Read at cancel time, so it is the disposable from the latest
                        // onSubscribe.
                        Disposable current = ProgressObserver.this.disposable;
                        if (current != null) {
                            current.dispose();
                        }

                        ProgressObserver.this.onCancelled();
                    }
                });
            }
        }

        if (null != this.progressDialog) {
            this.progressDialog.show();
        }

    }

    @Override
    protected boolean isValid(T t) {
        // Accepts every result.
        return true;
    }

    @Override
    protected void onResult(T t) {
        super.onResult(t);
    }

    @Override
    public void onError(Throwable e) {
        Intrinsics.checkParameterIsNotNull(e, "e");
        NetworkError reason;
        // An HTTP error with a body is parsed and shown directly, skipping onException. A JsonSyntaxException
        // thrown there becomes PARSE_ERROR.
        if (e instanceof HttpException) {
            // Only an overriding parseError can let a JsonSyntaxException out, since
            // Companion.parseError catches all of its own exceptions.
            if (((HttpException) e).response().errorBody() != null) {
                try {
                    this.showErrorMessage(this.parseError(((HttpException) e).response()));
                    super.onError(e);
                    return;
                } catch (JsonSyntaxException exception) {
                    reason = NetworkError.PARSE_ERROR;
                }
            } else {
                // An HTTP error without a body counts as a network failure.
                reason = NetworkError.BAD_NETWORK;
            }
        } else if (!(e instanceof ConnectException) && !(e instanceof UnknownHostException)) {
            // Reached by failures that are neither HTTP errors nor ConnectException or
            // UnknownHostException, those two being CONNECT_ERROR; InterruptedIOException, which
            // covers socket timeouts, becomes CONNECT_TIMEOUT.
            if (e instanceof InterruptedIOException) {
                reason = NetworkError.CONNECT_TIMEOUT;
            } else if (!(e instanceof JsonParseException) && !(e instanceof JSONException) && !(e instanceof ParseException)) {
                reason = NetworkError.UNKNOWN_ERROR;
            } else {
                reason = NetworkError.PARSE_ERROR;
            }
        } else {
            reason = NetworkError.CONNECT_ERROR;
        }

        this.onException(reason, e);
        super.onError(e);
    }

    @Override
    public void onSubscribe(Disposable d) {
        Intrinsics.checkParameterIsNotNull(d, "d");
        // Kept for the dialog's cancel listener.
        this.disposable = d;
    }

    public static final class Companion {
        /**
         * A null response gives an empty info with code -1; 400 and 401 give the localized
         * wrong-account-or-password text with that code; other codes read the error body as XML,
         * non-strict so unknown elements are skipped. For example, a 404 whose body is an error
         * element with message Not found yields message Not found and code 404. Any read failure
         * yields an empty info with code -1.
         */
        public static DavErrorInfo parseError(Response<?> response) {
            if (response == null) {
                return new DavErrorInfo();
            } else if (response.code() != 401 && response.code() != 400) {
                try {
                    Persister persister = new Persister();
                    ResponseBody body = response.errorBody();
                    if (body != null) {
                        DavErrorInfo info = persister.read(DavErrorInfo.class, body.charStream(), false);
                        Intrinsics.checkExpressionValueIsNotNull(info, "read");
                        info.setCode(response.code());
                        return info;
                    }
                    // A missing error body falls through to the catch below
                    Intrinsics.throwNpe();
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return new DavErrorInfo();
                }

                throw null;
            } else {
                DavErrorInfo info = new DavErrorInfo();
                info.setMessage(AppInfo.getApplication().getString(R.string.wrong_account_or_password));
                info.setCode(response.code());
                return info;
            }
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }

    /**
     * Shared stateless instance through which parseError is reached.
     */
    public static final ProgressObserver.Companion Companion = new ProgressObserver.Companion((DefaultConstructorMarker) null);
}
