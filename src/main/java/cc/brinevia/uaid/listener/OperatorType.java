/*
 * Maps each operator to the lowercase key its request config has in the precheck response;
 * declaration order follows operator codes 1, 2, 3.
 */
package cc.brinevia.uaid.listener;

/**
 * 运营商：与 DeviceInfo.getOperatorCode 的 1、2、3 对应，name 为预检响应中的键
 */
public enum OperatorType {
    CM("cm"), // 中国移动
    CU("cu"), // 中国联通
    CT("ct"); // 中国电信

    private final String name;

    OperatorType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
