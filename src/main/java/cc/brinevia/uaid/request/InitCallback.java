/*
 * Delivers an initialization result: two int codes and two strings.
 */
package cc.brinevia.uaid.request;

public interface InitCallback {
    void onResponse(int code, int preCheckCode, String scrip, String access_code);
}
