/*
 * Holds a user, password and domain, any of which may be null. getKey wraps them in a list, so
 * credentials with equal fields give equal keys. isCredentialBound tells whether a type binds the
 * connection.
 */
package com.valtano.http;

import java.util.Arrays;

/**
 * A user name and password, with the MS Windows domain of the user for NTLM.
 */
public class UserCredential implements Credential
{
  final String user;

  final String password;

  // The domain of the user for NTLM, null if none
  final String domain;

  public UserCredential(String user, String password, String domain)
  {
    this.user = user;
    this.password = password;
    this.domain = domain;
  }

  public Object getKey()
  {
    return Arrays.asList(new String[] { user, password, domain });
  }

  /**
   * Returns true if the given type of credential authenticates the connection
   * rather than each request (NTLM), so that the connection may only be used
   * again with the same credential.
   */
  public static boolean isCredentialBound(int authType)
  {
    return authType == 3;
  }
}
