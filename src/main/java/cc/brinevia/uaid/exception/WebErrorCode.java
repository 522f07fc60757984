/*
 * Holds an integer code and a message; setMsg overwrites the message on this same object and
 * returns it, so calls can be chained.
 */
package cc.brinevia.uaid.exception;

/**
 * 接口层通用的错误码
 */

public class WebErrorCode {
    private int code;
    private String msg;

    public WebErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    //设置错误消息
    public WebErrorCode setMsg(String msg){
        this.msg = msg;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }
}
