/*
 * Builds the Authorization or Proxy-Authorization request header that answers a 401 or 407
 * response. parseChallenges turns the challenge header values into a map from lower-case scheme to
 * the rest of its challenge, and authenticate uses that map to pick NTLM before Basic.
 * authenticate then fetches the user agent's credential and records the scheme and state on both
 * the request and its connection. Every array is indexed the same way, 0 for the server and 1 for
 * the proxy, so authIndex must be 0 or 1. NTLM takes two calls on the same connection: the first
 * sends the type 1 message, the second answers the server's type 2 challenge with type 3.
 */
package com.valtano.http;

import com.valtano.http.ntlm.NtlmMessage;
import com.valtano.http.ntlm.NtlmType2Message;
import com.valtano.http.ntlm.NtlmType3Message;
import com.valtano.util.LogUtils;
import com.valtano.util.Util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Answers the authentication challenges of servers (401) and proxies (407)
 * with the credentials of the user agent: Basic in one round trip, NTLM in
 * its three message handshake on one connection.
 */
public class Authenticator
{
  private static final Log logger = LogUtils.makeLogger();

  // The flags of the NTLM type 1 message: Unicode, OEM, request target, NTLM
  private static final int NTLM_NEGOTIATE_FLAGS = 0x207;

  /** The response headers with the challenges: [0] server, [1] proxy */
  static byte[][] challengeHeaderBytes = { "www-authenticate".getBytes(),
    "proxy-authenticate".getBytes() };

  static String[] challengeHeaderNames = { "WWW-Authenticate",
    "Proxy-Authenticate" };

  /** The request headers with the answers: [0] server, [1] proxy */
  static byte[][] authorizationHeaders = { "Authorization".getBytes(),
    "Proxy-Authorization".getBytes() };

  /**
   * Returns the challenges in the named response header, by lower case
   * scheme ("basic", "ntlm"); each value is the rest of its challenge (the
   * parameters, or the NTLM message).
   */
  static Map parseChallenges(HeaderReader responseHeaders, String headerName,
    HttpRequestConnection conn)
  {
    // The map is keyed by scheme, so a second challenge with the same scheme in any value replaces
    // the first.
    Map challenges = new HashMap();
    String[] values = responseHeaders.getValues(headerName);
    for (int i = 0; i < values.length; i++)
    {
      // Split at the commas outside quotes; a part that does not start
      // with "name=" begins the next challenge
      String scheme = null;
      // The trailing comma ends the last part too, so the loop below flushes every part at a
      // comma.
      String v = values[i] + ",";
      boolean quoted = false;
      int start = 0;
      for (int j = 0; j < v.length(); j++)
      {
        char c = v.charAt(j);
        // A comma inside a quoted string does not split, so realm="a,b" stays one part.
        if (c == '"')
          quoted = !quoted;
        if (c != ',' || quoted)
          continue;
        String part = v.substring(start, j).trim();
        start = j + 1;
        int sp = part.indexOf(' ');
        int eq = part.indexOf('=');
        if (part.length() == 0)
          continue;
        // A part opens a new challenge when no scheme is open yet, when it has no '=', or when a
        // space comes before its first '='. For example, `Basic realm="x", NTLM` gives basic ->
        // `realm="x"` (space at 5, '=' at 11) and ntlm -> "". The base64 padding in `NTLM
        // TlRM...==` does not turn it into a parameter, because the space comes first.
        if (scheme == null || eq < 0 || (sp > 0 && sp < eq))
        {
          scheme = (sp < 0 ? part : part.substring(0, sp)).toLowerCase();
          challenges.put(scheme, sp < 0 ? "" : part.substring(sp + 1).trim());
        }
        else
          challenges.put(scheme, challenges.get(scheme) + ", " + part);
      }
    }
    if (logger.isDebugEnabled())
      logger.debug(headerName + " challenges: " + challenges);
    return challenges;
  }

  /**
   * Sets the authorization request header that answers the challenges, or,
   * with no challenges, the Basic one that is sent ahead. Returns false if
   * there is no answer, or the answer already sent was refused.
   */
  static boolean authenticate(HttpRequestConnection conn,
    HeaderReader responseHeaders, String headerName, Map challenges,
    int authIndex) throws HttpException
  {
    byte[] header = authorizationHeaders[authIndex];
    UserCredential credential = conn.credentials[authIndex];

    // With no challenges, Basic is sent ahead, but only when this request already uses Basic (type
    // 2) or its connection has used it.
    if (challenges == null)
    {
      // Basic again, or ahead once it was used on the connection
      if (conn.credentialTypes[authIndex] != 2
        && conn.connection.credentialTypes[authIndex] != 2)
        return false;
      // The request has not chosen Basic itself yet, so a Basic credential is fetched with no
      // realm.
      if (conn.credentialTypes[authIndex] != 2)
        credential = getCredential(conn, null, 2, authIndex);
      if (credential == null)
        return false;
      conn.requestHeaders.set(header, basic(credential));
      setCredential(conn, 2, authIndex, credential, HttpRequestConnection.AUTH_CREDENTIAL_SENT);
      return true;
    }

    // The scheme of the credential sent is offered again: it was refused
    String ntlm = (String) challenges.get("ntlm");
    String basic = (String) challenges.get("basic");
    // A credential already sent is refused when the server offers the same scheme again: any Basic
    // challenge after Basic, or a bare "NTLM" with no message after NTLM. Setting AUTH_DONE stops
    // the request from retrying in a loop.
    if (conn.authStates[authIndex] == HttpRequestConnection.AUTH_CREDENTIAL_SENT
      && (conn.credentialTypes[authIndex] == 2 ? basic != null : "".equals(ntlm)))
    {
      logger.debug("Credential refused");
      conn.setAuthState(HttpRequestConnection.AUTH_DONE, authIndex);
      return false;
    }

    // This is the second NTLM round: the server sent its type 2 message, and this request already
    // chose NTLM (type 3) with a credential.
    if (ntlm != null && ntlm.length() > 0 && credential != null
      && conn.credentialTypes[authIndex] == 3)
    {
      // The type 2 message of the server, answered with type 3
      NtlmType2Message challenge;
      try
      {
        // The JDK Base64 decoder throws IllegalArgumentException on input that is not base64, and
        // it is reported here as an HttpException.
        challenge = new NtlmType2Message(Base64.getDecoder().decode(ntlm));
      }
      catch (IllegalArgumentException e)
      {
        throw new HttpException("Invalid NTLM challenge: " + ntlm);
      }
      challenge.parseMessage();

      NtlmType3Message msg = new NtlmType3Message();
      msg.setChallenge(challenge);
      msg.nonce = challenge.nonce;
      // Bit 0x1 of the NTLM flags is the Unicode negotiation flag, so OEM encoding is used only
      // when the server did not set it.
      msg.setEncodingOem((challenge.getFlags() & 1) == 0);
      msg.setHost(Util.getHostName());
      msg.setUser(credential.user);
      msg.setDomain(credential.domain);
      msg.setPassword(credential.password);
      msg.buildMessage();
      conn.requestHeaders.set(header, ntlm(msg));
      conn.setAuthState(HttpRequestConnection.AUTH_CREDENTIAL_SENT, authIndex);
      return true;
    }
    // This is the first NTLM round, entered for any NTLM challenge when the second-round test
    // above failed. State AUTH_NEGOTIATE_SENT means the next 401 or 407, carrying the type 2
    // message, takes the branch above.
    if (ntlm != null
      && (credential = getCredential(conn, null, 3, authIndex)) != null)
    {
      NtlmMessage msg = new NtlmMessage();
      msg.type = 1;
      msg.flags = NTLM_NEGOTIATE_FLAGS;
      msg.messageLength = 32;
      // buildMessage returns the offset where the four flag bytes are then written little-endian
      // into the 32-byte message.
      int index = msg.buildMessage();
      Util.toByteLittle(msg.flags, 4, msg.message, index);
      msg.logDebug();
      conn.requestHeaders.set(header, ntlm(msg));
      setCredential(conn, 3, authIndex, credential, HttpRequestConnection.AUTH_NEGOTIATE_SENT);
      return true;
    }

    if (basic != null)
    {
      String realm = null;
      int r = basic.toLowerCase().indexOf("realm=");
      if (r >= 0)
        realm = basic.substring(r + 6).replaceFirst("^\"([^\"]*)\".*|^([^,]*).*", "$1$2");
      credential = getCredential(conn, realm, 2, authIndex);
      if (credential != null)
      {
        conn.requestHeaders.set(header, basic(credential));
        setCredential(conn, 2, authIndex, credential, HttpRequestConnection.AUTH_CREDENTIAL_SENT);
        return true;
      }
    }
    // The result is false when neither scheme is offered, or when the user agent has no credential
    // for it.
    return false;
  }

  /**
   * Records the credential as sent on the request and its connection; the
   * pool reuses the connection only with the same credential when the type
   * binds it to the connection.
   */
  private static void setCredential(HttpRequestConnection conn, int type,
    int authIndex, UserCredential credential, int authState)
  {
    // The type is also recorded on the underlying connection, so it outlives this request on that
    // connection.
    conn.setCredential(type, authIndex, credential, authState);
    conn.connection.authTypes[authIndex] = type;
  }

  /** Returns the user agent's credential for the server or the proxy. */
  private static UserCredential getCredential(HttpRequestConnection conn,
    String realm, int authType, int authIndex)
  {
    HttpUserAgent userAgent = conn.getUserAgent();
    // Without a user agent there is no credential, so authenticate returns false.
    if (userAgent == null)
      return null;
    // Index 0 asks for a server credential and 1 for a proxy credential, both looked up by realm
    // (null when sent ahead and for NTLM) and by request URL.
    if (authIndex == 0)
      return (UserCredential) userAgent.getCredential(realm, conn.getUrlString(), authType);
    return (UserCredential) userAgent.getProxyCredential(realm, conn.getUrlString(), authType);
  }

  private static byte[] basic(UserCredential credential)
  {
    // The token is base64 of "user:password" in UTF-8; user "a" with password "b" gives "Basic
    // YTpi".
    String s = credential.user + ":" + credential.password;
    return ("Basic " + Base64.getEncoder().encodeToString(
      s.getBytes(StandardCharsets.UTF_8))).getBytes();
  }

  private static byte[] ntlm(NtlmMessage msg)
  {
    return ("NTLM " + Base64.getEncoder().encodeToString(msg.getBytes())).getBytes();
  }
}
