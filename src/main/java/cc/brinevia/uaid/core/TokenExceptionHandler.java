/*
 * Uncaught exception handler that turns thread failures into onTokenFail calls on a registered
 * TokenListener. One instance is shared; the context argument is ignored, and setTokenListener
 * replaces the listener for every thread using it.
 */
package cc.brinevia.uaid.core;

import android.content.Context;

import cc.brinevia.uaid.exception.WebException;
import cc.brinevia.uaid.listener.TokenListener;

public class TokenExceptionHandler implements Thread.UncaughtExceptionHandler {

    private TokenExceptionHandler(Context context) {

    }
    private static volatile TokenExceptionHandler instance;
    public static TokenExceptionHandler getInstance(Context context) {

        if (instance == null) {
            synchronized (TokenExceptionHandler.class) {
                if (instance == null) {
                    instance = new TokenExceptionHandler(context);
                }
            }
        }
        return instance;
    }

    private TokenListener listener;
    public void setTokenListener(TokenListener tokenListener) {
        this.listener = tokenListener;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (listener != null) {
            // WebExceptions keep their own code and message; any other throwable is reported with
            // code 1 and its message, which may be null.
            if (e instanceof WebException) {
                listener.onTokenFail(((WebException)e).getCode(), ((WebException)e).getMsg());
            } else {
                listener.onTokenFail(1, e.getMessage());
            }

        } else {
            // Without a listener the error is only logged, and only when Logger debug is on; the
            // exception is not rethrown.
            Logger.log(e.getMessage());
        }
    }
}
