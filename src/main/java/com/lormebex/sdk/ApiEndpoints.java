/*
 * Holds the string keys that the payment flow uses both as Bundle entries and as query parameter
 * names, plus the base address of the payment server.
 */
package com.lormebex.sdk;

public class ApiEndpoints {

    /**
     * These are mutable static fields, not constants, so reassigning one changes it for every
     * later reader; GumpSDK and PaymentActivity read their Bundle and query keys from here.
     */
    public static class PayParamKeys {
        public static String orderIdKey = "orderId";
        public static String codeKey = "code";
        public static String msgKey = "msg";
        public static String appIdKey = "appId";
        public static String appKeyKey = "appKey";
        public static String fromKey = "from";
        public static String userIdKey = "userId";

        public static String serialNoKey = "serialNo";
        public static String pinNoKey = "pinNo";
        public static String channelIdKey = "channelId";
        public static String subPayGateIdKey = "subPayGateId";
        public static String oidKey = "oid";
        public static String serviceIdKey = "serviceId";
        public static String payInfoKey = "payInfo";
        public static String paymentKey = "payment";
        public static String amountKey = "amount";
        public static String productKey = "product";
        public static String roleIdKey = "roleId";
        public static String serverIdKey = "serverId";
        public static String extraInfoKey = "extraInfo";
        public static String urlKey = "url";
        public static String urlQueryKey = "url_query";

        public static String gpKeyKey = "gp_key";
        public static String gpSkuIdKey = "gp_skuId";

    }

    public static String getBaseUrl(){
        // Reads the JVM system property gump.baseUrl on each call, so a value set before the
        // payment page opens overrides the built-in default; PaymentActivity appends its page path
        // to the result.
        return System.getProperty("gump.baseUrl", "https://api.example");
    }
}
