/*
 * Sends one SendAndCommitSource request through SoapRequestBuilder and prints the returned string
 * below three blank lines.
 */
package com.meltatia;

public class JavaWebServiceClient {
    public static void main(String[] args) {
        String result = new SoapRequestBuilder().sendRequest(new SendAndCommitSource());
        System.out.println("\n\n\n");
        System.out.println(result);
    }
}
