package com.valtano.http;

import javax.net.ssl.SSLSession;

/**
 * Decides whether a host name that does not match the name in the server's
 * certificate may be accepted for an SSL connection.
 * 
 */
public interface HostnameVerifier {

    /**
     * @return <code>true</code> if the host name is acceptable for the session
     */
    public boolean verify(String hostname, SSLSession session);

}
