package com.valtano.http;

/**
 * A credential that authenticates a request to a server or a proxy.
 */
public interface Credential
{
  /**
   * Returns the value that identifies this credential: two credentials with
   * equal keys authenticate as the same principal.
   */
  Object getKey();
}
