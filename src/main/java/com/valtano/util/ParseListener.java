package com.valtano.util;

/**
 * The interface for any class that wishes to receive parse notifications.
 */
public interface ParseListener {

  /**
   * Called when parsing starts.
   * 
   * @param offset
   *          offset into text
   */
  public void onStart(int offset);

  /**
   * Called for each token found.
   * 
   * @param token
   *          token string
   * @param offset
   *          offset into text where token is located
   */
  public void onToken(String token, int offset);

  /**
   * Called when parsing ends.
   */
  public void onEnd();
}
