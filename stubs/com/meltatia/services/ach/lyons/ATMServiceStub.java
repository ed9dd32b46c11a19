// Stand-in for ATMServiceStub, the generated SOAP client of the outside bank-data (Lyons ATM) service,
// which can't be had. Written from this project's callers (cache/services/ach/lyons/LyonsCodeTranslationCache);
// only the members they use, answered locally without any remote call.
package com.meltatia.services.ach.lyons;

public class ATMServiceStub {

    public ATMServiceStub() {
    }

    /** Answers a text naming the status code. */
    public TranslateStatusCodeResponse translateStatusCode(TranslateStatusCode translateStatusCode) {
        return new TranslateStatusCodeResponse("Lyons status code " + translateStatusCode.code);
    }

    public static class TranslateStatusCode {
        private String token;
        private int code;

        public void setToken(String token) { this.token = token; }
        public void setCode(int code) { this.code = code; }
    }

    public static class TranslateStatusCodeResponse {
        private final String translateStatusCodeResult;

        TranslateStatusCodeResponse(String translateStatusCodeResult) { this.translateStatusCodeResult = translateStatusCodeResult; }
        public String getTranslateStatusCodeResult() { return translateStatusCodeResult; }
    }
}
