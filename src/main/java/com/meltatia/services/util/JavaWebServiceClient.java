/*
 * Command-line entry point: sends one request via SoapRequestBuilder with a new
 * SendAndCommitSource, then prints the returned string.
 */
package com.meltatia.services.util;

public class JavaWebServiceClient {

    public static void main(String[] args) {
        String response = new SoapRequestBuilder().sendRequest(new SendAndCommitSource());
        System.out.println("\n\n\n");
        System.out.println(response);
    }

}
