/*
 * Keeps one credential for servers and one for the proxy, both fixed at construction and possibly
 * null. The getters return them unchanged and ignore realm, URL and type, so only an overriding
 * subclass can choose by those.
 */
package com.valtano.http;

/**
 * Supplies the credentials of a client: one for the servers and one for the
 * proxy. A subclass may choose them by realm, URL and type of credential
 * (2 Basic, 3 NTLM).
 */
public class HttpUserAgent
{
  private final Credential credential;

  private final Credential proxyCredential;

  public HttpUserAgent(Credential credential, Credential proxyCredential)
  {
    this.credential = credential;
    this.proxyCredential = proxyCredential;
  }

  /**
   * Returns the credential for the server of the URL, null if none.
   */
  public Credential getCredential(String realm, String url, int authType)
  {
    return credential;
  }

  /**
   * Returns the credential for the proxy, null if none.
   */
  public Credential getProxyCredential(String realm, String url, int authType)
  {
    return proxyCredential;
  }
}
