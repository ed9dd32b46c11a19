/*
 * Turns a SendAndCommitSource into a SOAP envelope and posts it to the gateway URL read from
 * CoreConfig. sendRequest calls buildEnvelope, which writes fixed wrapper elements and then one
 * string-typed element per source field through field. The text is sent as a UTF-8 text/xml POST.
 * Each call makes its own HttpClient and PostMethod, so calls share no state.
 */
package com.meltatia.services.util;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.lang.StringEscapeUtils;

import com.meltatia.config.CoreConfig;

/**
 * Builds the SOAP envelope of a SendAndCommit transaction, in the form FirstDataE4Request writes,
 * and posts it to the First Data E4 gateway at paymentcards.firstdata.e4.url.
 */
public class SoapRequestBuilder {

    public SoapRequestBuilder() {
    }

    /**
     * Posts the envelope and returns the gateway's raw answer, whatever its status code.
     */
    public String sendRequest(SendAndCommitSource source) {
        String envelope = buildEnvelope(source);
        PostMethod post = new PostMethod(CoreConfig.firstDataE4Url());
        try {
            post.setRequestEntity(new StringRequestEntity(envelope, "text/xml", "utf-8"));
            new HttpClient().executeMethod(post);
            // The body is read here, before releaseConnection in the finally block frees the
            // connection.
            return post.getResponseBodyAsString();
        } catch (IOException e) {
            // Only I/O failures throw; an error status still returns its body, so callers must
            // inspect the answer text.
            throw new RuntimeException("unable to send the SendAndCommit request", e);
        } finally {
            // Runs on success and on failure, so the connection is always released.
            post.releaseConnection();
        }
    }

    private String buildEnvelope(SendAndCommitSource source) {
        StringBuilder xml = new StringBuilder();
        xml.append("<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:req=\"http://secure2.e-xact.com/vplug-in/transaction/rpc-enc/Request\">");
        xml.append("<soapenv:Header/>");
        xml.append("<soapenv:Body>");
        xml.append("<req:SendAndCommit soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">");
        xml.append("<SendAndCommitSource xmlns:enc=\"http://secure2.e-xact.com/vplug-in/transaction/rpc-enc/encodedTypes\" xsi:type=\"enc:Transaction\">");
        // Elements are written in this fixed order, matching the getters of SendAndCommitSource.
        field(xml, "ExactID", source.getExactId());
        field(xml, "Password", source.getPassword());
        field(xml, "Card_Number", source.getCardNumber());
        field(xml, "CardHoldersName", source.getCardHoldersName());
        field(xml, "DollarAmount", source.getDollarAmount());
        field(xml, "Expiry_Date", source.getExpiryDate());
        field(xml, "Reference_No", source.getReferenceNo());
        field(xml, "Transaction_Type", source.getTransactionType());
        field(xml, "ZipCode", source.getZipCode());
        xml.append("</SendAndCommitSource>");
        xml.append("</req:SendAndCommit>");
        xml.append("</soapenv:Body>");
        xml.append("</soapenv:Envelope>");
        return xml.toString();
    }

    // A null value is written as an empty element.
    private static void field(StringBuilder xml, String name, String value) {
        xml.append("<").append(name).append(" xsi:type=\"xsd:string\">");
        // escapeXml turns markup characters into entities, so a value like "A<B" is written as
        // "A&lt;B" and cannot break the element.
        xml.append(value == null ? "" : StringEscapeUtils.escapeXml(value));
        xml.append("</").append(name).append(">");
    }
}
