/*
 * Carries a numeric error code, optionally with the server's JSON reply, as an unchecked exception
 * whose message is resolved when read: explicit text wins, otherwise a localized string is chosen
 * by code. The JSON constructor reads the reply's "error" field and picks text by message type.
 * The static helpers unwrap an RxJava CompositeException and turn any throwable into text for the
 * user.
 */
package com.jalrotro.kommander.model;

import io.reactivex.exceptions.CompositeException;

import android.content.Context;
import android.text.TextUtils;

import com.jalrotro.kapollo.R;
import com.jalrotro.kommander.MyApp;

import java.util.Iterator;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import logging.Logger;

public class KommanderError extends RuntimeException {
    public static final int CODE_LOGIN_ANOTHER = 2; //被另一设备登录
    public static final int CODE_LOGIN_CHANGE_ROEL = 3; //被另一设备修改权限
    public static final int CODE_PASSWORD_ERROR = 1; //密码错误
    public static final int CODE_CONNECT_TIMEOUT = -3; //连接超时
    public static final int CODE_TIMEOUT = -2; //响应超时
    public static final int CODE_CLOSED = -1;
    public static final int CODE_CANCEL = -4;
    // 收到设备报警
    public static final int CODE_ALERT_ERROR = -6;

    /**
     * Negative codes are local connection states; positive ones come from the server's "error"
     * field.
     */
    public int code;
    public JSONObject data;

    private String errorMsg = null;

    public KommanderError(int code) {
        super();
        this.code = code;
    }

    public KommanderError(String errorMsg) {
        super(errorMsg);
        this.errorMsg = errorMsg;
    }

    public KommanderError(int code, String errorMsg) {
        super(errorMsg);
        this.code = code;
        this.errorMsg = errorMsg;
    }

    /**
     * A present "error" field overrides the passed code, e.g. code 0 with {"error":1} and type
     * "KommanderMsg_Authentication" ends with code 1 and the password-error text.
     */
    public KommanderError(int code, String type, JSONObject data) {
        if (data != null) {
            code = data.optInt("error", code);
        }
        this.code = code;
        this.data = data;
        if (data != null) {
            switch (type) {
                case "KommanderMsg_Authentication":
                    // Code 3 is shown with the username-error text and stored as
                    // CODE_PASSWORD_ERROR, so callers treat it as a password failure.
                    if (code == CODE_LOGIN_CHANGE_ROEL) {
                        errorMsg = MyApp.getContext().getString(R.string.error_username_error);
                        this.code = CODE_PASSWORD_ERROR;
                    } else if (code == CODE_PASSWORD_ERROR) {
                        errorMsg = MyApp.getContext().getString(R.string.error_password_error);
                    } else if (code == CODE_LOGIN_ANOTHER) {
                        errorMsg = MyApp.getContext().getString(R.string.info_device_connected_s, data.optString("deviceid"));
                    } else if (code == 4) {
                        errorMsg = "超过最大连接数";
                    }
                    break;
                case "KommanderMsg_DisconnectWebSocket":
                    errorMsg = MyApp.getContext().getString(R.string.info_device_connected_s, data.optString("deviceid"));
                    break;
                default:
                    // optString yields an empty string for a missing key, so an empty "msg" falls
                    // back to "errorMsg", and errorMsg ends non-null even when both are absent.
                    errorMsg = data.optString("msg");
                    if (TextUtils.isEmpty(errorMsg)){
                        errorMsg = data.optString("errorMsg");
                    }
            }
        }
    }

    @Override
    public String getMessage() {
        // Delegating to toString makes logs and callers of getMessage see the resolved text rather
        // than the superclass message.
        return toString();
    }

    @Override
    public String toString() {
        // An empty errorMsg from a reply is returned as is; only null falls through to the
        // code-based text.
        if (errorMsg != null) {
            return errorMsg;
        }

        switch (code) {
            case CODE_TIMEOUT:
            case CODE_CONNECT_TIMEOUT:
                return MyApp.getContext().getString(R.string.error_connect_timeout);
            case CODE_CLOSED:
                return MyApp.getContext().getString(R.string.error_connect_closed);
            case CODE_CANCEL:
                // Cancellation maps to an empty string so nothing is shown to the user.
                return "";
            default:
                return MyApp.getContext().getString(R.string.error_unknow);
        }
    }

    // Picks the first wrapped KommanderError that is not a connect timeout;
    // if none is found, the last wrapped exception is returned.
    public static Throwable process(Throwable t) {
        // With no wrapped exceptions the loop never runs and the composite itself is returned.
        if (!(t instanceof CompositeException)) return t;
        CompositeException e = (CompositeException) t;
        Iterator<Throwable> iterator = e.getExceptions().iterator();
        while (iterator.hasNext()) {
            t = iterator.next();
            // For [connect-timeout error, closed error] the loop stops at the closed error and
            // returns it.
            if (t instanceof KommanderError && ((KommanderError) t).code != CODE_CONNECT_TIMEOUT) {
                break;
            }
        }
        return t;
    }

    public static String valueOf(Throwable throwable) {
        // Timeouts are not logged; any other non-KommanderError is logged, yet still reported with
        // the timeout text.
        if (!(throwable instanceof TimeoutException)) {
            if (throwable instanceof KommanderError) return throwable.toString();
            Logger.log(throwable);
        }
        return MyApp.getContext().getString(R.string.error_connect_timeout);
    }
}
