// Stand-in for ABAServiceStub, the generated SOAP client of the outside bank-data (Lyons ABA) service,
// which can't be had. Written from this project's callers (services/ach/AchValidator); only the members
// they use, answered locally without any remote call.
package com.meltatia.services.ach.lyons;

import java.util.UUID;

public class ABAServiceStub {

    public ABAServiceStub() {
    }

    /** Answers a fresh token for any credentials. */
    public LogonResponse logon(Logon logon) {
        return new LogonResponse(UUID.randomUUID().toString());
    }

    /** Answers whether the routing number passes the ABA checksum. */
    public VerifyABAResponse verifyABA(VerifyABA verifyABA) {
        return new VerifyABAResponse(validChecksum(verifyABA.aba));
    }

    /**
     * Nine digits whose weighted sum, with weights 3, 7, 1 repeated, is a multiple of 10;
     * e.g. 011000015 passes and 011000016 fails.
     */
    private static boolean validChecksum(String aba) {
        if (aba == null || !aba.matches("\\d{9}")) {
            return false;
        }
        int[] weights = {3, 7, 1, 3, 7, 1, 3, 7, 1};
        int sum = 0;
        for (int i = 0; i < 9; i++) {
            sum += weights[i] * (aba.charAt(i) - '0');
        }
        return sum % 10 == 0;
    }

    public static class Logon {
        private int companyID;
        private String userName;
        private String password;

        public void setCompanyID(int companyID) { this.companyID = companyID; }
        public void setUserName(String userName) { this.userName = userName; }
        public void setPassword(String password) { this.password = password; }
    }

    public static class LogonResponse {
        private final String logonResult;

        LogonResponse(String logonResult) { this.logonResult = logonResult; }
        public String getLogonResult() { return logonResult; }
    }

    public static class VerifyABA {
        private String token;
        private String aba;

        public void setToken(String token) { this.token = token; }
        public void setAba(String aba) { this.aba = aba; }
    }

    public static class VerifyABAResponse {
        private final boolean verifyABAResult;

        VerifyABAResponse(boolean verifyABAResult) { this.verifyABAResult = verifyABAResult; }
        public boolean getVerifyABAResult() { return verifyABAResult; }
    }
}
