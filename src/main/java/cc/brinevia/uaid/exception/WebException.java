/*
 * A runtime exception that keeps its code and message in a WebErrorCode built by the constructor,
 * with getters reading through to it.
 */
package cc.brinevia.uaid.exception;

/**
 * 接口层发起请求失败的异常类，错误码与消息保存在{@link WebErrorCode}中
 */

public class WebException extends RuntimeException {
    private WebErrorCode webErrorCode;

    public WebException(int code, String msg) {
        webErrorCode = new WebErrorCode(code, msg);
    }

    //设置错误消息：返回同错误码的新异常，共享的 CommonWebExceptions 常量不变
    public WebException setMsg(String msg){
        // Builds a fresh exception, so its stack trace is captured here; this instance keeps its
        // message.
        return new WebException(getCode(), msg);
    }

    public String getMsg() {
        return webErrorCode.getMsg();
    }

    public int getCode() {
        return webErrorCode.getCode();
    }
}
