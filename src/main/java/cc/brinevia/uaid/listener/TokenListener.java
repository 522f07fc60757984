/*
 * Callback for a token request: success carries token, time and host, failure only code and
 * message.
 */
package cc.brinevia.uaid.listener;

public interface TokenListener {
    void onTokenSuccess(int code, String msg, String token, String time, String host, int errCode);
    void onTokenFail(int code, String msg);

}
