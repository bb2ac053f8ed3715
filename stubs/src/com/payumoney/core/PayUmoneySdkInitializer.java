// Stand-in for the PayUmoney payment SDK (com.payumoney.*), which no registry serves. The payment
// parameters the app builds and hands to PayUmoneyFlowManager.
package com.payumoney.core;

import java.util.HashMap;

public class PayUmoneySdkInitializer {

    /**
     * The fields of one payment, as name/value pairs (amount, txnid, phone, productinfo,
     * firstname, email, surl, furl, udf1..udf10, key, merchantId, debug, hash).
     */
    public static class PaymentParam {
        private final HashMap<String, String> params;

        private PaymentParam(HashMap<String, String> params) {
            this.params = params;
        }

        public void setMerchantHash(String hash) {
            params.put("hash", hash);
        }

        public HashMap<String, String> getParams() {
            return params;
        }

        public static class Builder {
            private final HashMap<String, String> params = new HashMap<>();

            public Builder setAmount(double amount) {
                params.put("amount", String.valueOf(amount));
                return this;
            }

            public Builder setTxnId(String txnId) {
                params.put("txnid", txnId);
                return this;
            }

            public Builder setPhone(String phone) {
                params.put("phone", phone);
                return this;
            }

            public Builder setProductName(String productName) {
                params.put("productinfo", productName);
                return this;
            }

            public Builder setFirstName(String firstName) {
                params.put("firstname", firstName);
                return this;
            }

            public Builder setEmail(String email) {
                params.put("email", email);
                return this;
            }

            public Builder setsUrl(String sUrl) {
                params.put("surl", sUrl);
                return this;
            }

            public Builder setfUrl(String fUrl) {
                params.put("furl", fUrl);
                return this;
            }

            public Builder setUdf1(String udf) {
                params.put("udf1", udf);
                return this;
            }

            public Builder setUdf2(String udf) {
                params.put("udf2", udf);
                return this;
            }

            public Builder setUdf3(String udf) {
                params.put("udf3", udf);
                return this;
            }

            public Builder setUdf4(String udf) {
                params.put("udf4", udf);
                return this;
            }

            public Builder setUdf5(String udf) {
                params.put("udf5", udf);
                return this;
            }

            public Builder setUdf6(String udf) {
                params.put("udf6", udf);
                return this;
            }

            public Builder setUdf7(String udf) {
                params.put("udf7", udf);
                return this;
            }

            public Builder setUdf8(String udf) {
                params.put("udf8", udf);
                return this;
            }

            public Builder setUdf9(String udf) {
                params.put("udf9", udf);
                return this;
            }

            public Builder setUdf10(String udf) {
                params.put("udf10", udf);
                return this;
            }

            public Builder setIsDebug(boolean debug) {
                params.put("debug", String.valueOf(debug));
                return this;
            }

            public Builder setKey(String key) {
                params.put("key", key);
                return this;
            }

            public Builder setMerchantId(String merchantId) {
                params.put("merchantId", merchantId);
                return this;
            }

            public PaymentParam build() {
                return new PaymentParam(new HashMap<>(params));
            }
        }
    }
}
