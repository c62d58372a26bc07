package com.valtano.http;

import com.valtano.http.cookie.CookieException;
import com.valtano.util.InputBuffer;
import com.valtano.util.LogUtils;
import com.valtano.util.StringUtil;
import com.valtano.util.Util;
import com.valtano.util.UrlUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HttpRequestConnection extends HttpURLConnection
{
  private static final Log logger;
  private static final Log protocolLog;

  private String pathQuery;
  private boolean bodyWritten;
  private String requestLine;
  private InputStream requestBodyStream;
  private byte[] requestBody;
  protected int sequenceChar;
  protected boolean hasSequenceChar;
  protected int authIndex = -1;
  protected boolean preemptive;

  UserCredential[] credentials = new UserCredential[2];
  int[] credentialTypes = new int[2];

  static final int AUTH_NONE = 0;
  static final int AUTH_STARTED = 1;
  static final int AUTH_NEGOTIATE_SENT = 2;
  static final int AUTH_CREDENTIAL_SENT = 3;
  static final int AUTH_DONE = 4;
  int[] authStates = new int[2];

  protected boolean connecting;
  protected boolean bodySent;

  // The thread that created this connection; it is notified when the
  // request completes if the manager is to be notified.
  protected Thread callerThread;

  protected static int requestCounter;
  public static boolean trackRequestIds;
  public static boolean noKeepAliveRetry;

  protected static final int STEP_START = 0;
  protected static final int STEP_PREFIX = 1;
  protected static final int STEP_BEFORE_CODE = 2;
  protected static final int STEP_CODE = 3;
  protected static final int STEP_BEFORE_REASON = 4;
  protected static final int STEP_REASON = 5;
  protected static final int STEP_LINE_END = 6;
  protected static final int STEP_DONE = 7;

  protected static final byte[] httpPrefix;

  static final boolean DEFAULT_ENABLED = true;

  static Class ioExceptionClass;

  private static String[] stringTable = {decode(prepareChars("\u002b\u0070\u0017\u003a\u0056\u000b\u006b\u0010\u003b\u005d\u0048\u0074\u001c\u0024\u0047\u0048\u007e\u0015\u003d\u0045\r\u003f\u001f\u003b\u0041\u0048\u006b\u0011\u0031\u0013\u000b\u006d\u001c\u0030\u0056\u0006\u006b\u0010\u0035\u005f\u0052\u003f")),
      decode(prepareChars("\u0048\u0070\u001f\u0074")),
      decode(prepareChars("\u003a\u007a\r\u0026\u004a\u0001\u0071\u001e\u0074\u0041\r\u006e\u000c\u0031\u0040\u001c\u003f")),
      decode(prepareChars("\u002b\u007e\u0017\u0073\u0047\u0048\u006d\u001c\u0020\u0041\u0011\u003f\r\u003c\u0056\u0048\u006d\u001c\u0025\u0046\r\u006c\r\u006e\u0013\u001c\u0077\u001c\u0074\u0050\u0007\u0071\u0017\u0031\u0050\u001c\u0076\u0016\u003a\u0013\u0005\u007e\u0017\u0035\u0054\r\u006d\u0059\u0023\u0052\u001b\u003f\u000b\u0031\u0043\u0004\u007e\u001a\u0031\u0057")),
      decode(prepareChars("\u003a\u007a\u0008\u0021\u0056\u001d\u007a\u0010\u003a\u0054\u0048\u006b\u0011\u0031\u0013\u001a\u007a\u0008\u0021\u0056\u001b\u006b\u0059\u0032\\\u001a\u003f\u0018\u0074\u0041\r\u006b\u000b\u002d\u0009\u0048")), decode(prepareChars("\u0044\u003f\r\u0026\u004a\u0048")),
      decode(prepareChars("\u0021\u0071\u000f\u0035\u005f\u0001\u007b\u0059\u0037\u0041\r\u007b\u001c\u003a\u0047\u0001\u007e\u0015\u0074\u0047\u0011\u006f\u001c\u006e\u0013")), decode(prepareChars("\u0006\u0070\u0017\u0031")), decode(prepareChars("\u0006\u006b\u0015\u0039")),
      decode(prepareChars("\u001d\u0071\u0012\u003a\\\u001f\u0071")), decode(prepareChars("\n\u007e\n\u003d\u0050")), decode(prepareChars("\u0007\u006b\u0011\u0031\u0041")),
      decode(prepareChars("\u002d\u006d\u000b\u003b\u0041\u0048\u0068\u0011\u003d\u005f\r\u003f\u000b\u0031\u0052\u000c\u0076\u0017\u0033\u0013\u001c\u0077\u001c\u0074\u0056\u001a\u006d\u0016\u0026\u0013\u001a\u007a\n\u0024\\\u0006\u006c\u001c\u0074\u0051\u0007\u007b\u0000")),
      decode(prepareChars("\u0048\u007d\u0000\u0020\u0056\u001b")), decode(prepareChars("\u003a\u007a\u0018\u0030\u0013")),
      decode(prepareChars("\u0048\u0070\u001f\u0074\u0047\u0000\u007a\u0059\u0031\u0041\u001a\u0070\u000b\u0074\u0041\r\u006c\u0009\u003b\u005d\u001b\u007a\u0059\u0036\\\u000c\u0066")),
      decode(prepareChars("\u002b\u0073\u0016\u0027\u0056\u0048\u006b\u0011\u0031\u0013\u000b\u0070\u0017\u003a\u0056\u000b\u006b\u0010\u003b\u005d\u0048\u007e\u001f\u0020\u0056\u001a\u003f\r\u003c\u0056\u0048\u006d\u001c\u0027\u0043\u0007\u0071\n\u0031\u0009\u0048")),
      decode(prepareChars("\u0020\u004b\u002d\u0004\u001c\u0059\u0031\u0049\u0074\u0040\r\u006d\u000f\u0031\u0041\u0048\u007e\n\u003f\u0056\u000c\u003f\u001f\u003b\u0041\u0048\u0074\u001c\u0031\u0043\u0045\u007e\u0015\u003d\u0045\r")),
      decode(prepareChars("\u0020\u004b\u002d\u0004\u001c\u0059\u0031\u0049\u0074\u0047\u001d\u0071\u0017\u0031\u005f\u0048\u007a\n\u0020\u0052\n\u0073\u0010\u0027\u005b\r\u007b\u0055\u0074\u0058\r\u007a\u0009\u003d\u005d\u000f\u003f\r\u003c\u0056\u0048\u007c\u0016\u003a\u005d\r\u007c\r\u003d\\\u0006")),
      decode(prepareChars("\u0024\u0076\u0014\u003d\u0047\u0001\u0071\u001e\u0074\u0047\u0000\u007a\u0059\u0026\u0056\u0019\u006a\u001c\u0027\u0047\u001b\u003f\u0016\u003a\u0013\u001c\u0077\u001c\u0074\u0050\u0007\u0071\u0017\u0031\u0050\u001c\u0076\u0016\u003a\u0013\u001c\u0070\u0059")),
      decode(prepareChars("\u0020\u004b\u002d\u0004\u001c\u0059\u0031\u0049\u0074\u0050\u0007\u0071\u0017\u0031\u0050\u001c\u0076\u0016\u003a\u0013\u0001\u006c\u0059\u003f\u0056\u0018\u006b\u0059\u0035\u005f\u0001\u0069\u001c")),
      decode(prepareChars("\u003b\u007a\u000b\"\u0056\u001a\u003f\u0018\u0027\u0058\r\u007b\u0059\u0020\\\u0048\u007c\u0015\u003b\u0040\r\u003f\r\u003c\u0056\u0048\u007c\u0016\u003a\u005d\r\u007c\r\u003d\\\u0006")),
      decode(prepareChars("\u0020\u004b\u002d\u0004\u001c\u0059\u0031\u0049\u0074\u0040\r\u006d\u000f\u0031\u0041\u0048\u0068\u0010\u0020\u005b\u0007\u006a\r\u0074\u0058\r\u007a\u0009\u0079\u0052\u0004\u0076\u000f\u0031\u001f\u0048\u007c\u0015\u003b\u0040\u0001\u0071\u001e\u0074\u0047\u0000\u007a\u0059\u0037\\\u0006\u0071\u001c\u0037\u0047\u0001\u0070\u0017")),
      decode(prepareChars("\u002b\u0070\u0017\u003a\u0056\u000b\u006b\u0010\u003b\u005d\u0048\u0074\u001c\u0031\u0043\u0045\u007e\u0015\u003d\u0045\r\u0025\u0059")),
      decode(prepareChars("\u0020\u004b\u002d\u0004\u001c\u0059\u0031\u0049\u0074\u0043\u001a\u0070\u0001\u002d\u0013\u0009\u006c\u0012\u0031\u0057\u0048\u0079\u0016\u0026\u0013\u0003\u007a\u001c\u0024\u001e\u0009\u0073\u0010\"\u0056")),
      decode(prepareChars("\u0048\u0079\u0016\u0026\u0013")), decode(prepareChars("\u0048\u0068\u0018\u0027\u0013\u000b\u0073\u0016\u0027\u0056\u000c")),
      decode(prepareChars("\u0044\u003f\u0010\u0020\u0013\u000b\u007e\u0017\u0073\u0047\u0048\u007d\u001c\u0074\u0046\u001b\u007a\u001d\u0074\u0052\u0006\u0066\u0059\u0039\\\u001a\u007a")),
      decode(prepareChars("\u003a\u007a\u0008\u0021\u0056\u001b\u006b\u0059")),
      decode(prepareChars("\u0026\u0070\u0059\u0026\u0056\u001c\u006d\u0000\u0074\u005d\r\u007a\u001d\u0031\u0057")),
      decode(prepareChars("\u003c\u0077\u001c\u0074\u0041\r\u006c\u0009\u003b\u005d\u001b\u007a\u0059\u003a\u0056\r\u007b\n\u0074\u0047\u0000\u007a\u0059\u0026\u0056\u0019\u006a\u001c\u0027\u0047\u0048\u006b\u0016\u0074\u0051\r\u003f\n\u0031\u005d\u001c\u003f\u0018\u0033\u0052\u0001\u0071\u0055\u0074\u0044\u0000\u0076\u001a\u003c\u0013\u001c\u0077\u001c\u0074\u0040\u001c\u006d\u001c\u0035\u005e\r\u007b\u0059\u0026\u0056\u0019\u006a\u001c\u0027\u0047\u0048\u007d\u0016\u0030\u004a\u0048\u006f\u000b\u0031\u0045\r\u0071\r\u0027")),
      decode(prepareChars("\u0048\u007c\u000b\u0031\u0057\r\u0071\r\u003d\u0052\u0004\u003f\r\u002d\u0043\r\u0025\u0059")),
      decode(prepareChars("\u0029\u006a\r\u003c\u0056\u0006\u006b\u0010\u0037\u0052\u001c\u0076\u0016\u003a\u0013\u0001\u006c\u0059\u003a\\\u001c\u003f\u0018\u0038\u005f\u0007\u0068\u001c\u0030\u001f\u0048\u006d\u001c\u0020\u0046\u001a\u0071\u0010\u003a\u0054\u0048\u006b\u0011\u0031\u0013\u000b\u0077\u0018\u0038\u005f\r\u0071\u001e\u0031\u0013\u001a\u007a\n\u0024\\\u0006\u006c\u001c")),
      decode(prepareChars("\u0048\u007e\r\u0020\u0056\u0005\u006f\r\u0027\u0009\u0048")),
      decode(prepareChars("\u003a\u007a\u0008\u0021\u0056\u001b\u006b\u0059\u0032\u0052\u0001\u0073\u001c\u0030\u0013\u0009\u0079\r\u0031\u0041\u0048")),
      decode(prepareChars("\u0048\u007e\r\u0020\u0056\u0005\u006f\r\u0027")),
      decode(prepareChars("\u002f\u0076\u000f\u003d\u005d\u000f\u003f\u000c\u0024\u0013\u0009\u0079\r\u0031\u0041\u0048")),
      decode(prepareChars("\u003a\u007a\n\u0024\\\u0006\u006c\u001c\u0074\u0041\r\u007c\u001c\u003d\u0045\r\u007b\u0059\u0036\u0056\u000e\u0070\u000b\u0031\u0013\u001c\u0077\u001c\u0074\u0041\r\u006e\u000c\u0031\u0040\u001c\u003f\u001b\u003b\u0057\u0011\u003f\u000e\u0035\u0040\u0048\u006c\u001c\u003a\u0047\u0044\u003f\n\u0031\u005d\u000c\u0076\u0017\u0033\u0013\u001c\u0077\u001c\u0074\u0041\r\u006e\u000c\u0031\u0040\u001c\u003f\u0018\u0033\u0052\u0001\u0071")),
      decode(prepareChars("\u002d\u006d\u000b\u003b\u0041\u0048\u007c\u0015\u003b\u0040\u0001\u0071\u001e\u0074\u0047\u0000\u007a\u0059\u0026\u0056\u001b\u006f\u0016\u003a\u0040\r\u003f\n\u0020\u0041\r\u007e\u0014\u0074\\\u000e\u003f")),
      decode(prepareChars("\u003a\u007a\u0008\u0021\u0056\u001b\u006b\u0059\u0037\\\u0005\u006f\u0015\u0031\u0047\r\u0033\u0059\u0026\u0056\u0004\u007a\u0018\u0027\u005a\u0006\u0078\u0059\u0020\u005b\r\u003f\u001a\u003b\u005d\u0006\u007a\u001a\u0020\u005a\u0007\u0071\u0059\u0021\u0040\u0009\u0078\u001c")), decode(prepareChars("\u0048\u0070\u0017\u0074\u0050\u0007\u0071\u0017\u0031\u0050\u001c\u0076\u0016\u003a\u0013")),
      decode(prepareChars("\u0029\u006a\r\u003b\u005e\u0009\u006b\u0010\u0037\u0013\u001a\u007a\r\u0026\u004a\u0048\u0070\u001f\u0074\u0047\u0000\u007a\u0059\u0026\u0056\u0019\u006a\u001c\u0027\u0047\u0048\u007e\u001f\u0020\u0056\u001a\u003f\u0018\u003a\u0013\r\u006d\u000b\u003b\u0041")),
      decode(prepareChars("\u003a\u007a\n\u0024\\\u0006\u006c\u001c\u0074\u0047\u0007\u003f")),
      decode(prepareChars("\u0044\u003f\n\u0020\u0041\r\u007e\u0014\u006e\u0013")),
      decode(prepareChars("\u002d\u006d\u000b\u003b\u0041\u0048\u0077\u0018\u003a\u0057\u0004\u0076\u0017\u0033\u0013\u001c\u0077\u001c\u0074\u0041\r\u006c\u0009\u003b\u005d\u001b\u007a\u0059\u003b\u0055\u0048")),
      decode(prepareChars("\u003a\u006a\u0017\u003a\u005a\u0006\u0078\u0059\u0026\u0056\u0019\u006a\u001c\u0027\u0047\u0048")),
      decode(prepareChars("\u0002\u007e\u000f\u0035\u001d\u0001\u0070\u0057\u001d\u005d\u001c\u007a\u000b\u0026\u0046\u0018\u006b\u001c\u0030\u007a\u0027\u005a\u0001\u0037\u0056\u0018\u006b\u0010\u003b\u005d")),
      decode(prepareChars("\u0044\u003f\u001a\u003b\u005d\u0006\u007a\u001a\u0020\u005a\u0007\u0071\u0059\u0021\u0040\r\u003f\u001a\u003b\u0046\u0006\u006b\u0043\u0074")),
      decode(prepareChars("\u003a\u007a\u0008\u0021\u0056\u001b\u006b\u0059\u0032\u0052\u0001\u0073\u001c\u0030\u0013\u001f\u0076\r\u003c\u0009\u0048")),
      decode(prepareChars("\u0029\u006a\r\u003c\u0056\u0006\u006b\u0010\u0037\u0052\u001c\u0076\u0016\u003a\u0013\u0001\u0071\u0059\u0024\u0041\u0007\u0078\u000b\u0031\u0040\u001b\u0033\u0059\u0020\u005b\r\u003f\u000b\u0031\u0040\u0018\u0070\u0017\u0027\u0056\u0048\u0076\n\u0074\u005b\u0009\u0071\u001d\u0038\u0056\u000c\u003f\u0015\u0035\u0047\r\u006d")),
      decode(prepareChars("\u003a\u007a\u0008\u0021\u0056\u001b\u006b\u0059\u0030\\\u0006\u007a\u0043\u0074")),
      decode(prepareChars("\u0026\u0070\r\u0074\u0040\r\u0071\r\u0074\u0052\u000f\u007e\u0010\u003a\u0013\u0000\u007a\u000b\u0031\u001f\u0048\u006b\u0011\u0031\u0013\u001a\u007a\u0008\u0021\u0056\u001b\u006b\u0059\u0036\\\u000c\u0066\u0059\u003d\u0040\u0048\u006c\r\u0026\u0056\u0009\u0072\u001c\u0030\u0013\u0007\u006d\u0059\u0020\u005b\r\u003f\u000b\u0031\u0040\u0018\u0070\u0017\u0027\u0056\u0048\u0076\n\u0074\u0041\r\u007e\u001d\u0074\u005a\u0006\u003f\r\u003c\u0056\u0048\u007d\u0018\u0037\u0058\u000f\u006d\u0016\u0021\u005d\u000c\u0025\u0059")),
      decode(prepareChars("\u003a\u007a\r\u0026\u004a\u0001\u0071\u001e\u0074\u0047\u0000\u007a\u0059\u0026\u0056\u0019\u006a\u001c\u0027\u0047\u0048\u006b\u0011\u0035\u0047\u0048\u0068\u0018\u0027\u0013\u0006\u0070\r\u0074\u0050\u0007\u0072\u0009\u0038\u0056\u001c\u007a\u0015\u002d\u0013\u001b\u007a\u0017\u0020")),
      decode(prepareChars("\u0021\u0030\u0036\u0074\u0056\u001a\u006d\u0016\u0026\u0013\u001b\u007a\u0017\u0030\u005a\u0006\u0078\u0059\u0020\u005b\r\u003f\u000b\u0031\u0042\u001d\u007a\n\u0020\u0013\u0007\u006d\u0059\u0026\u0056\u0009\u007b\u0010\u003a\u0054\u0048\u006b\u0011\u0031\u0013\u001a\u007a\n\u0024\\\u0006\u006c\u001c")),
      decode(prepareChars("\u003a\u007a\u0008\u0021\u0056\u001b\u006b\u0059\u0020\u005a\u0005\u007a\u001d\u0074\\\u001d\u006b")),
      decode(prepareChars("\u003b\u007a\u0017\u0030\u005a\u0006\u0078\u0059\u0020\u005b\r\u003f\u000b\u0031\u0042\u001d\u007a\n\u0020\u0013\u0004\u0076\u0017\u0031\u0013\u001b\u007a\r\u0074\u0055\u0007\u006d\u0059\u0020\u005b\r\u003f\u0014\u0031\u0047\u0000\u0070\u001d")),
      decode(prepareChars("\u003b\u007a\u0017\u0030\u005a\u0006\u0078\u0059\u0026\u0056\u0019\u006a\u001c\u0027\u0047\u0044\u003f\u0014\u0031\u0047\u0000\u0070\u001d\u0074")),
      decode(prepareChars("\u002d\u006d\u000b\u003b\u0041\u0048\u0068\u0011\u003d\u005f\r\u003f\n\u0031\u005d\u000c\u0076\u0017\u0033\u0013\u001c\u0077\u001c\u0074\u0041\r\u006e\u000c\u0031\u0040\u001c")), decode(prepareChars("\u0027\u004f\u002d\u001d\u007c\u0026\u004c\u0059\u007e\u0013\u0020\u004b\u002d\u0004\u001c\u0059\u0031\u0048")),
      decode(prepareChars("\u003a\u007a\u0008\u0021\u0056\u001b\u006b\u0059\u003d\u005d\u001c\u007a\u000b\u0026\u0046\u0018\u006b\u001c\u0030")),
      decode(prepareChars("\u003d\u0071\u001c\u002c\u0043\r\u007c\r\u0031\u0057\u0048\u006c\u0016\u0037\u0058\r\u006b\u0059\u0020\u005a\u0005\u007a\u0016\u0021\u0047")),
      decode(prepareChars("\u003a\u006a\u0017\u0020\u005a\u0005\u007a\u0059\u0031\u0041\u001a\u0070\u000b\u0074\u0044\u0000\u0076\u0015\u0031\u0013\u001b\u007a\u0017\u0030\u005a\u0006\u0078\u0059\u0020\u005b\r\u003f\u000b\u0031\u0042\u001d\u007a\n\u0020")),
      decode(prepareChars("\u0021\u0071\u000f\u0035\u005f\u0001\u007b\u0059\u0027\u0047\u0009\u006b\u000c\u0027\u0013\u000b\u0070\u001d\u0031\u0009\u0048")),
      decode(prepareChars("\u003d\u0071\n\u0021\u0043\u0018\u0070\u000b\u0020\u0056\u000c\u003f\u0031\u0000\u0067\u0038\u003f\u000f\u0031\u0041\u001b\u0076\u0016\u003a\u0013\u0001\u0071\u0059\u0020\u005b\r\u003f\n\u0020\u0052\u001c\u006a\n\u0074\u005f\u0001\u0071\u001c")),
      decode(prepareChars("\u003b\u007a\u0017\u0030\u005a\u0006\u0078\u0059\u0020\u005b\r\u003f\u0018\u0021\u0047\u0000\u007a\u0017\u0020\u005a\u000b\u007e\r\u003d\\\u0006\u003f\u000b\u0031\u0042\u001d\u007a\n\u0020\u0013\n\u0070\u001d\u002d\u0009\u0048")),
      decode(prepareChars("\u003a\u007a\u0008\u0021\u0056\u001b\u006b\u0059\u0036\\\u000c\u0066\u0059\u003d\u0040\u0048\u006c\r\u0026\u0056\u0009\u0072\u001c\u0030\u0013\n\u0066\u0059\u0020\u005b\r\u003f\u001a\u0035\u005f\u0004\u007a\u000b")),
      decode(prepareChars("\u003f\u006d\u0010\u0020\u005a\u0006\u0078\u0059\u0020\u005b\r\u003f\u000b\u0031\u0042\u001d\u007a\n\u0020")), decode(prepareChars("\u0048\u007d\u0000\u0020\u0056\u001b\u003f\u0016\u0032\u0013\u001c\u0077\u001c\u0074\u0041\r\u006c\u0009\u003b\u005d\u001b\u007a\u0059\u0036\\\u000c\u0066")),
      decode(prepareChars("\u002c\u0076\n\u0037\u0052\u001a\u007b\u001c\u0030\u0013")),
      decode(prepareChars("\u003a\u007a\u0008\u0021\u0056\u001b\u006b\u0059\u0036\\\u000c\u0066\u0059\u0035\u005f\u001a\u007a\u0018\u0030\u004a\u0048\u006c\u001c\u003a\u0047")),
      decode(prepareChars("\u003a\u007a\u001a\u0031\u005a\u001e\u007a\u001d\u0074\u0002\u0058\u002f\u0059\u0017\\\u0006\u006b\u0010\u003a\u0046\r")),
      decode(prepareChars("\u002d\u006d\u000b\u003b\u0041\u0048\u006c\u001c\u003a\u0057\u0001\u0071\u001e\u0074\u0047\u0000\u007a\u0059\u0026\u0056\u0019\u006a\u001c\u0027\u0047\u0048\u0076\u0017\u0074\u0047\u0000\u007a\u0059\u0036\u0052\u000b\u0074\u001e\u0026\\\u001d\u0071\u001d")),
      decode(prepareChars("\u002d\u006d\u000b\u003b\u0041\u0048\u006d\u001c\u0039\\\u001e\u0076\u0017\u0033\u0013\u001c\u0077\u001c\u0074\u0041\r\u006e\u000c\u0031\u0040\u001c\u003f\u001f\u0026\\\u0005\u003f\r\u003c\u0056\u0048\u006e\u000c\u0031\u0046\r")),
      decode(prepareChars("\u003a\u007a\u0008\u0021\u0056\u001b\u006b\u0059\u0032\u0052\u0001\u0073\u001c\u0030\u0009\u0048")),
      decode(prepareChars("\u003a\u007a\r\u0026\u004a\u0001\u0071\u001e\u0074\u0047\u0000\u007a\u0059\u0026\u0056\u0019\u006a\u001c\u0027\u0047\u0048\u007e\u001f\u0020\u0056\u001a\u003f\u0018\u003a\u0013\u0021\u0030\u0036\u0074\u0056\u001a\u006d\u0016\u0026")),
      decode(prepareChars("\u003b\u007a\u0017\u0030\u005a\u0006\u0078\u0059\u0026\u0056\u0019\u006a\u001c\u0027\u0047\u0048\u0076\u0017\u0074\u0047\u0000\u007a\u0059\u0036\u0052\u000b\u0074\u001e\u0026\\\u001d\u0071\u001d\u006e\u0013")),
      decode(prepareChars("\u0020\u007e\u0017\u0030\u005f\u0001\u0071\u001e\u0074\u0047\u0000\u007a\u0059\u0035\u0046\u001c\u0077\u001c\u003a\u0047\u0001\u007c\u0018\u0020\u005a\u0007\u0071\u0059\u0037\u005b\u0009\u0073\u0015\u0031\u005d\u000f\u007a")),
      decode(prepareChars("\u002b\u006d\u001c\u0030\u0056\u0006\u006b\u0010\u0035\u005f\u001b\u003f\u001f\u003b\u0046\u0006\u007b\u0059\u0032\\\u001a\u003f\r\u003c\u0056\u0048\u007c\u0011\u0035\u005f\u0004\u007a\u0017\u0033\u0056")),
      decode(prepareChars("\u0026\u0070\u0059\u0037\u0041\r\u007b\u001c\u003a\u0047\u0001\u007e\u0015\u0027\u0013\u000e\u0070\u000b\u0074\u0047\u0000\u007a\u0059\u0037\u005b\u0009\u0073\u0015\u0031\u005d\u000f\u007a")),
      decode(prepareChars("\u0021\u0071\u000f\u0035\u005f\u0001\u007b\u0059\u0035\u0046\u001c\u0077\u001c\u003a\u0047\u0001\u007c\u0018\u0020\u005a\u0007\u0071\u0059\u0037\u005b\u0009\u0073\u0015\u0031\u005d\u000f\u007a")),
      decode(prepareChars("\u003a\u007a\u0009\u003b\u0041\u001c\u0076\u0017\u0033\u0013\u001c\u0077\u001c\u0074\u0056\u001a\u006d\u0016\u0026\u0013\u0007\u0079\u0059")),
      decode(prepareChars("\u003f\u006d\u0010\u0020\u005a\u0006\u0078\u0059\u0020\u005b\r\u003f\u000b\u0031\u0042\u001d\u007a\n\u0020\u0013\n\u0070\u001d\u002d\u0013\u000e\u006d\u0016\u0039\u0013\u0009\u003f\n\u0020\u0041\r\u007e\u0014\u0078\u0013\u0004\u007a\u0017\u0033\u0047\u0000\u0025\u0059")),
      decode(prepareChars("\u003a\u007a\u0008\u0021\u0056\u001b\u006b\u0059\u0036\\\u000c\u0066\u0059\u003c\u0052\u001b\u003f")), decode(prepareChars("\u0044\u003f\u001b\u0021\u0047\u0048\u006b\u0011\u0031\u0013\u002b\u0070\u0017\u0020\u0056\u0006\u006b\u0054\u0018\u0056\u0006\u0078\r\u003c\u0013\u0001\u006c\u0059")),
      decode(prepareChars("\u003f\u006d\u0016\u0020\u0056\u0048\u006d\u001c\u0025\u0046\r\u006c\r\u0074\u0051\u0007\u007b\u0000\u0074\u0051\u0011\u006b\u001c\u0027\u0009\u0048")), decode(prepareChars("\u002b\u0070\u0009\u003d\u0056\u000c\u003f\u000b\u0031\u0042\u001d\u007a\n\u0020\u0013\n\u0070\u001d\u002d\u0013\n\u0066\r\u0031\u0040\u0052\u003f")),
      decode(prepareChars("\u0048\u007d\u0000\u0020\u0056\u001b")),
      decode(prepareChars("\u0048\u0068\u0018\u0027\u0013\u0006\u0070\r\u0074\u0041\r\u007c\u001c\u003d\u0045\r\u007b")),
      decode(prepareChars("\u001c\u0077\u001c\u0074\u0040\u001c\u007e\r\u0021\u0040\u0048\u0073\u0010\u003a\u0056")),
      decode(prepareChars("\u0048\u0070\u001f\u0074\u0047\u0000\u007a\u0059\u0026\u0056\u001b\u006f\u0016\u003a\u0040\r")),
      decode(prepareChars("\u002b\u0070\u0017\u003a\u0056\u000b\u006b\u0010\u003b\u005d\u0048\u007c\u0015\u003b\u0040\r\u007b\u0059\u0036\u004a\u0048\u006b\u0011\u0031\u0013\u001b\u007a\u000b\"\u0056\u001a\u003f\u0016\u003a\u0013\u001c\u006d\u0000\u0074")),
      decode(prepareChars("\u0052\u003f")),
      decode(prepareChars("\u000c\u0070\u0017\u0031")), decode(prepareChars("\u000b\u0077\u0018\u0038\u005f\r\u0071\u001e\u0031\u0057")),
      decode(prepareChars("\u001b\u006b\u0018\u0026\u0047\r\u007b")), decode(prepareChars("\u0006\u0070\u0017\u0031")), decode(prepareChars("\u0021\u0071\u000f\u0035\u005f\u0001\u007b\u0059\u0035\u0046\u001c\u0077\u0059\u0027\u0047\u0009\u006b\u001c\u006e\u0013")),
      decode(prepareChars("\u001a\u007a\n\u0024\\\u0006\u007b\u001c\u0030")), decode(prepareChars("\u003b\u007a\r\u0020\u005a\u0006\u0078\u0059\u0020\u005b\r\u003f\u001a\u0026\u0056\u000c\u007a\u0017\u0020\u005a\u0009\u0073\u0043\u0074")),
      decode(prepareChars("\u0048\u006d\u001c\u0025\u0046\u0001\u006d\u001c\u0027\u0013\u001c\u0077\u001c\u0074\u0041\r\u006e\u000c\u0031\u0040\u001c\u003f\r\u003b\u0013\n\u007a\u0059\u0027\u0056\u0006\u006b\u0059\u0035\u0054\u0009\u0076\u0017\u006e\u0013")),
      decode(prepareChars("\u003a\u007a\u0008\u0021\u0056\u001b\u006b\u0059\u0036\\\u000c\u0066\u0059\u0023\u0052\u001b\u003f\n\u0031\u005d\u001c\u003f\u000e\u003d\u0047\u0000\u003f\r\u003c\u0056\u0048\u007e\u000c\u0020\u005b\r\u0071\r\u003d\u0050\u0009\u006b\u0010\u003b\u005d\u0044\u003f\n\u0031\u005d\u000c\u0076\u0017\u0033\u0013\u001c\u0077\u001c\u0074\u0041\r\u006e\u000c\u0031\u0040\u001c\u003f\u0018\u0033\u0052\u0001\u0071")),
      decode(prepareChars("\u003b\u006b\u0018\u0020\u0046\u001b\u003f")), decode(prepareChars("\u003b\u007a\r\u0020\u005a\u0006\u0078\u0059\u0020\u005b\r\u003f\u0018\u0021\u0047\u0000\u003f\n\u0020\u0052\u001c\u007a\u0059\u003b\u0055\u0048\u006b\u0011\u0031\u0013")), decode(prepareChars("\u0048\u006b\u0016\u0074")), decode(prepareChars("\u0048\u0079\u000b\u003b\u005e\u0048")),
      decode(prepareChars("\u0048\u0057\u002d\u0000\u0063\u0047\u002e\u0057\u0064\u003e\u0062")), decode(prepareChars("\u0000\u006b\r\u0024\u0009\u0047\u0030")), decode(prepareChars("\u0000\u006b\r\u0024\u0040\u0052\u0030\u0056")), decode(prepareChars("\u0048\u0057\u002d\u0000\u0063\u0047\u002e\u0057\u0065\u003e\u0062")),
      decode(prepareChars("\u0053\u006d\u001c\u0025\u0046\r\u006c\r\u001d\u0057\u0055")),
      decode(prepareChars("\u003b\u007a\u0017\u0030\u005a\u0006\u0078\u0059\u0020\u005b\r\u003f\u000b\u0031\u0042\u001d\u007a\n\u0020\u0013\u001f\u0076\r\u003c\u0013\u001c\u0077\u001c\u0074\u0052\u001d\u006b\u0011\u0031\u005d\u001c\u0076\u001a\u0035\u0047\u0001\u0070\u0017\u0074\u005e\r\u006b\u0011\u003b\u0057\u0048")),
      decode(prepareChars("\u0072")), decode(prepareChars("\u0021\u0071\u000f\u0035\u005f\u0001\u007b\u0059\u0026\u0056\u000c\u0076\u000b\u0031\u0050\u001c\u003f\u0015\u003b\u0050\u0009\u006b\u0010\u003b\u005d\u0048")),
      decode(prepareChars("\u002e\u0070\u0015\u0038\\\u001f\u0076\u0017\u0033\u0013\u001c\u0077\u001c\u0074\u0041\r\u007b\u0010\u0026\u0056\u000b\u006b")), decode(prepareChars("\u0048\u006b\u0016\u0074")),
      decode(prepareChars("\u003a\u007a\u001d\u003d\u0041\r\u007c\r\u0074\u0040\u001c\u007e\r\u0021\u0040\u0048")),
      decode(prepareChars("\u0044\u003f\u0017\u003b\u0047\u0048\u0079\u0016\u0038\u005f\u0007\u0068\u0010\u003a\u0054\u0048\u0076\r")),
      decode(prepareChars("\u003a\u007a\u001d\u003d\u0041\r\u007c\r\u0074\u005f\u0007\u007c\u0018\u0020\u005a\u0007\u0071\u0043\u0074")),
      decode(prepareChars("\u0048\u0037\n\u0020\u0052\u001c\u006a\n\u0074")),
      decode(prepareChars("\u0048\u0068\u0010\u0020\u005b\u0007\u006a\r\u0074\u0052\u0048\u0053\u0016\u0037\u0052\u001c\u0076\u0016\u003a\u0013\u0000\u007a\u0018\u0030\u0056\u001a")),
      decode(prepareChars("\u003a\u007a\u001d\u003d\u0041\r\u007c\r\u003d\u005d\u000f\u003f\u001f\u0026\\\u0005\u003f")),
      decode(prepareChars("\u003a\u007a\u001d\u003d\u0041\r\u007c\r\u0027\u0013\u0009\u006d\u001c\u0074\u005d\u0007\u006b\u0059\u0032\\\u0004\u0073\u0016\u0023\u0056\u000c")),
      decode(prepareChars("\u0021\u0071\u000f\u0035\u005f\u0001\u007b\u0059\u0017\\\u0006\u006b\u001c\u003a\u0047\u0045\u0053\u001c\u003a\u0054\u001c\u0077\u0059\u0026\u0056\u0019\u006a\u001c\u0027\u0047\u0048\u0077\u001c\u0035\u0057\r\u006d\u0043\u0074")),
      decode(prepareChars("\u0029\u007b\u001d\u003d\u005d\u000f\u003f\u003a\u003b\u005d\u0006\u007a\u001a\u0020\u005a\u0007\u0071\u0043\u0074\u0058\r\u007a\u0009\u0079\u0052\u0004\u0076\u000f\u0031")),
      decode(prepareChars("\u0029\u007b\u001d\u003d\u005d\u000f\u003f\r\u003c\u0056\u0048\u0057\u0016\u0027\u0047\u0048\u0077\u001c\u0035\u0057\r\u006d")), decode(prepareChars("\u002f\u005a\u002d")),
      decode(prepareChars("\u0029\u007b\u001d\u003d\u005d\u000f\u003f\u0029\u0026\\\u0010\u0066\u0054\u0017\\\u0006\u0071\u001c\u0037\u0047\u0001\u0070\u0017\u006e\u0013\u0003\u007a\u001c\u0024\u001e\u0009\u0073\u0010\"\u0056")),
      decode(prepareChars("\u002b\u0070\u0017\u0020\u0056\u0006\u006b\u0054\u0018\u0056\u0006\u0078\r\u003c\u0013\u000f\u0076\u000f\u0031\u005d\u0048\u0079\u0016\u0026\u0013\u0009\u003f\u000b\u0031\u0040\u0018\u0070\u0017\u0027\u0056\u0048\u0068\u0010\u0020\u005b\u0007\u006a\r\u0074\u0052\u0048\u007d\u0016\u0030\u004a\u0044\u003f\u0010\u0033\u005d\u0007\u006d\u001c\u0030")),
      decode(prepareChars("\u0021\u0071\u000f\u0035\u005f\u0001\u007b\u0059\u0017\\\u0006\u006b\u001c\u003a\u0047\u0045\u0053\u001c\u003a\u0054\u001c\u0077\u0059\u003d\u005d\u0048\u006d\u001c\u0027\u0043\u0007\u0071\n\u0031\u0009\u0048")),
      decode(prepareChars("\u0021\u0071\u000f\u0035\u005f\u0001\u007b\u0059\u0017\\\u0006\u006b\u001c\u003a\u0047\u0045\u0053\u001c\u003a\u0054\u001c\u0077\u0043\u0074")),
      decode(prepareChars("\u003b\u007a\r\u0020\u005a\u0006\u0078\u0059\u0020\u005b\r\u003f\u0009\u0035\u0047\u0000\u003f\u0018\u003a\u0057\u0048\u006e\u000c\u0031\u0041\u0011")), decode(prepareChars("\u003c\u006d\u0000\u0074")),
      decode(prepareChars("\u0048\u0070\u001f\u0074\u0052\u001c\u006b\u001c\u0039\u0043\u001c\u003f")),
      decode(prepareChars("\u003a\u007a\u0008\u0021\u0056\u001b\u006b\u0059\u0036\\\u000c\u0066\u0059\u003d\u0040\u0048\u0068\u000b\u003d\u0047\u001c\u007a\u0017\u0074\u0051\u0011\u003f\r\u003c\u0056\u0048\u007c\u0018\u0038\u005f\r\u006d\u0055\u0074\u0047\u0000\u007a\u0059\u0026\u0056\u001b\u006f\u0016\u003a\u0040\r\u003f\u0010\u0027\u0013\u001a\u007a\u0018\u0030\u0013\u0004\u007e\r\u0031\u0041")),
      decode(prepareChars("\u003f\u007e\u0010\u0020\u005a\u0006\u0078\u0059\u0036\u0056\u000e\u0070\u000b\u0031\u0013\u001a\u007a\r\u0026\u004a\u0001\u0071\u001e\u0078\u0013\u0005\u006c\u0043\u0074")), decode(prepareChars("\u0048\u0070\u001f\u0074\u0047\u0000\u007a\u0059\u0026\u0056\u0019\u006a\u001c\u0027\u0047")),
      decode(prepareChars("\u0044\u003f\u001e\u003d\u0045\u0001\u0071\u001e\u0074\u0046\u0018")),
      decode(prepareChars("\u003a\u007a\u0018\u0030\u0013\u001c\u0076\u0014\u0031\u0057\u0048\u0070\u000c\u0020\u0009\u0048")),
      decode(prepareChars("\u0020\u004b\u002d\u0004\u0013\u0018\u006d\u0016\u0020\\\u000b\u0070\u0015\u0074\u0056\u001a\u006d\u0016\u0026")),
      decode(prepareChars("\u0026\u007a\u000e\u0074\u0050\u0007\u0071\u0017\u0031\u0050\u001c\u0076\u0016\u003a\u0013\u000c\u006a\u000b\u003d\u005d\u000f\u003f\u0018\u0021\u0047\u0000\u007a\u0017\u0020\u005a\u000b\u007e\r\u003d\\\u0006\u0033\u0059\u0027\u0047\u0009\u006d\r\u003d\u005d\u000f\u003f\u0010\u0020\u0013\u0009\u0078\u0018\u003d\u005d")),
      decode(prepareChars("\u003c\u0077\u001c\u0074\u0041\r\u006e\u000c\u0031\u0040\u001c\u003f\u0014\u0021\u0040\u001c\u003f\u001b\u0031\u0013\u000e\u0076\u0017\u003d\u0040\u0000\u007a\u001d\u0074\u0051\r\u0079\u0016\u0026\u0056\u0048\u0076\r\u0027\u0013\u001a\u007a\n\u0024\\\u0006\u006c\u001c\u0074\u005a\u001b\u003f\u000b\u0031\u0052\u000c")),
      decode(prepareChars("\u003c\u0077\u001c\u0074\\\u001d\u006b\u0009\u0021\u0047\u0048\u006c\r\u0026\u0056\u0009\u0072\u0059\u0039\u0046\u001b\u006b\u0059\u0036\u0056\u0048\u007c\u0015\u003b\u0040\r\u007b\u0059\u0036\u0056\u000e\u0070\u000b\u0031\u0013\u001c\u0077\u001c\u0074\u0041\r\u006c\u0009\u003b\u005d\u001b\u007a\u0059\u003d\u0040\u0048\u006d\u001c\u0035\u0057")),
      decode(prepareChars("\u003a\u007a\u0008\u0021\u0056\u001b\u006b\u0059\u0027\u0056\u0006\u006b")),
      decode(prepareChars("\u003a\u007a\u0008\u0021\u0056\u001b\u006b\u0059\u0032\u0052\u0001\u0073\u001c\u0030\u0013\n\u007a\u001f\u003b\u0041\r\u0033\u0059\u003a\\\u001c\u003f\n\u0031\u005d\u000c\u0076\u0017\u0033\u0013\u0001\u006b")),
      decode(prepareChars("\u002a\u007a\u001e\u003d\u005d\u0006\u0076\u0017\u0033\u0013\u001c\u0077\u001c\u0074\u0041\r\u006e\u000c\u0031\u0040\u001c")), decode(prepareChars("\u003a\u007a\u0008\u0021\u0056\u001b\u006b\u0059\u003a\\\u001c\u003f\u001f\u003d\u005d\u0001\u006c\u0011\u0031\u0057")), decode(prepareChars("\u002d\u0071\u001a\u003b\u0057\r\u007b\u0059\u0024\u0052\u001c\u0077\u0059")),
      decode(prepareChars("\u0048\u0078\u0010\"\u0056\u001b\u003f")), decode(prepareChars("\u003c\u006d\u0000\u003d\u005d\u000f\u003f\u0009\u0026\u0056\r\u0072\u0009\u0020\u005a\u001e\u007a\u0059\u0035\u0046\u001c\u0077\u001c\u003a\u0047\u0001\u007c\u0018\u0020\u005a\u0007\u0071\u0059\u0020\\\u0048\u006b\u0011\u0031\u0013")),
      decode(prepareChars("\u0048\u0077\u0016\u0027\u0047")),
      decode(prepareChars("\u0044\u003f\u001b\u0031\u0050\u0009\u006a\n\u0031\u0009\u0048")), decode(prepareChars("\u0021\u0071\u000f\u0035\u005f\u0001\u007b\u0059\u0037\\\u0007\u0074\u0010\u0031\u0013\u0000\u007a\u0018\u0030\u0056\u001a\u0025\u0059")),
      decode(prepareChars("\u002b\u0070\u0016\u003f\u005a\r\u003f\u000b\u0031\u0059\r\u007c\r\u0031\u0057\u0052\u003f")), decode(prepareChars("\u002b\u0070\u0016\u003f\u005a\r\u003f\u0018\u0037\u0050\r\u006f\r\u0031\u0057\u0052\u003f")),
      decode(prepareChars("\u0048\u0037\r\u003c\u0056\u0048\u006d\u001c\u0027\u0043\u0007\u0071\n\u0031\u0013\u0001\u006c\u0059\u0026\u0056\u0009\u007b\u0059\u003d\u005d\u0048\u006b\u0011\u0031\u0013\n\u007e\u001a\u003f\u0054\u001a\u0070\u000c\u003a\u0057\u0041")),
      decode(prepareChars("\u0048\u006b\u000b\u003d\u0056\u001b")), decode(prepareChars("\u003a\u007a\u0008\u0021\u0056\u001b\u006b\u0059")), decode(prepareChars("\u0048\u0079\u0018\u003d\u005f\r\u007b\u0059\u0035\u0055\u001c\u007a\u000b\u0074")),
      decode(prepareChars("\u003a\u007a\u0008\u0021\u0056\u001b\u006b\u0059\u0032\u005a\u0006\u0076\n\u003c\u0056\u000c")),
      decode(prepareChars("\u003a\u007a\u0008\u0021\u0056\u001b\u006b\u0059\u0032\u0052\u0001\u0073\u001c\u0030\u0013\u001f\u0077\u0010\u0038\u0056\u0048\u007d\u001c\u003d\u005d\u000f\u003f\u001f\u003d\u005d\u0001\u006c\u0011\u0031\u0057")),
      decode(prepareChars("\u0021\u0071\r\u0031\u0041\u001a\u006a\u0009\u0020\u0056\u000c\u003f\u000e\u003c\u005a\u0004\u007a\u0059\u0025\u0046\r\u006a\u001c\u003d\u005d\u000f\u003f\r\u003c\u0056\u0048\u006d\u001c\u0025\u0046\r\u006c\r")),
      decode(prepareChars("\u002a\u007e\n\u003d\u0050\u0048\u007c\u000b\u0031\u0057\r\u0071\r\u003d\u0052\u0004\u006c\u0059\u0037\u0052\u0006\u0038\r\u0074\u0051\r\u003f\n\u0031\u005d\u001c\u003f\u000e\u003d\u0047\u0000\u003f\u0018\u0074\u0041\r\u006e\u000c\u0031\u0040\u001c\u003f\u0018\u003a\u0040\u001f\u007a\u000b\u0031\u0057\u0048\u0076\u0017\u0074\u0047\u0000\u007a\u0059\u0036\u0052\u000b\u0074\u001e\u0026\\\u001d\u0071\u001d")),
      decode(prepareChars("\u003d\u0071\u0012\u003a\\\u001f\u0071\u0059\u0037\u0041\r\u007b\u001c\u003a\u0047\u0001\u007e\u0015\u0074\u0047\u0011\u006f\u001c\u006e\u0013"))};

  static
  {
    logger = LogUtils.makeLogger();
    protocolLog = LogFactory.getLog(decode(prepareChars("\u000b\u0070\u0014\u007a\u0045\u0009\u0073\r\u0035\u005d\u0007\u0031\u0011\u0020\u0047\u0018\u0031\u0009\u0026\\\u001c\u0070\u001a\u003b\u005f")));
    httpPrefix = new byte[] {'H', 'T', 'T', 'P', '/', '1', '.'};
  }

  public HttpRequestConnection(URL url)
  {
    super(url);
    callerThread = Thread.currentThread();
    if (logger.isDebugEnabled())
    {
      logger.debug(describe(0) + stringTable[31]
        + describeCredentialType(connectionTypes[0]));
      logger.debug(describe(1) + stringTable[31]
        + describeCredentialType(connectionTypes[1]));
    }
  }

  public HttpRequestConnection()
  {
  }

  static String describeAuthState(int authState)
  {
    switch (authState)
    {
    case AUTH_NONE:
      return stringTable[95];
    case AUTH_STARTED:
      return stringTable[94];
    case AUTH_NEGOTIATE_SENT:
      return stringTable[93];
    case AUTH_CREDENTIAL_SENT:
      return stringTable[97];
    case AUTH_DONE:
      return stringTable[92];
    }

    Util.impossible(stringTable[96] + authState);
    return null;
  }

  static String describeCredentialType(int credentialType)
  {
    switch (credentialType)
    {
    case -1:
      return stringTable[9];
    case 0:
      return stringTable[7];
    case 1:
      return stringTable[11];
    case 2:
      return stringTable[10];
    case 3:
      return stringTable[8];
    }

    Util.impossible(stringTable[6] + credentialType);
    return null;
  }

  protected boolean isAuthPending()
  {
    if (authIndex >= 0 && connectionTypes[authIndex] == 3
        && authStates[authIndex] >= AUTH_STARTED && authStates[authIndex] < AUTH_CREDENTIAL_SENT)
    {
      return true;
    }

    return false;
  }

  Credential getCredential(int credentialIndex)
  {
    return credentials[credentialIndex];
  }

  void setAuthState(int authState, int credentialIndex)
  {
    if (logger.isDebugEnabled())
      logger.debug(stringTable[102] + describe(credentialIndex) + stringTable[31]
        + describeCredentialType(credentialTypes[credentialIndex])
        + stringTable[103] + describeAuthState(authState) + stringTable[104]
        + describeAuthState(authStates[credentialIndex]) + "");

    authStates[credentialIndex] = authState;
  }

  void setCredential(int credentialType, int credentialIndex,
    UserCredential credential, int authState)
  {
    if (logger.isDebugEnabled())
      logger.debug(stringTable[98] + credential);

    setAuthState(authState, credentialIndex);

    credentials[credentialIndex] = credential;
    credentialTypes[credentialIndex] = credentialType;

    if (connection != null)
      connection.setCredential(credentialType, credentialIndex, credential);
  }

  public final void setRequestBody(byte[] body)
  {
    requestBody = body;
  }

  public final void setRequestBody(String body)
  {
    setRequestBody(body.getBytes());
  }

  public final void setRequestBody(InputStream body)
  {
    requestBodyStream = body;
  }

  /**
   * Set the path+query info; null or empty becomes the empty string.
   */
  public final void setPathQuery(String details)
  {
    if (logger.isDebugEnabled())
      logger.debug(stringTable[130]);

    if (details == null || details.equals(""))
      pathQuery = "";
    else
      pathQuery = details;
  }

  public final String getPathQuery()
  {
    return pathQuery;
  }

  public final String getPath()
  {
    int refPos = pathQuery.indexOf("?");
    if (refPos == -1)
      return pathQuery;

    return pathQuery.substring(0, refPos);
  }

  protected final void setEncodedPathQuery(String path) throws MalformedURLException
  {
    pathQuery = UrlUtil.getPathWithQuery(path);
    if (logger.isDebugEnabled())
      logger.debug(stringTable[146] + path + stringTable[147] + pathQuery);
  }

  public final void addRequestHeader(String headerName, String headerValue)
  {
    if (headers == null)
      headers = new HeaderSet();
    headers.add(headerName.getBytes(), headerValue.getBytes());
  }

  protected final void writeRequestHeaders() throws IOException
  {
    if (trackRequestIds)
    {
      synchronized (getClass())
      {
        requestHeaders.remove(requestIdHeader);
        requestHeaders.add(requestIdHeader, Util.toBytesAsciiInt(requestCounter));
      }
    }

    if (!requestHeaders.contains(extraHeaderName))
      requestHeaders.add(extraHeaderName, extraHeaderValue);

    if (!requestHeaders.contains(hostHeader))
    {
      logger.debug(stringTable[124]);
      requestHeaders.add(hostHeader, connection.hostPort.getBytes());
    }

    if (closeAfterUses != 0
        && connection.useCount == closeAfterUses)
    {
      if (connection.isProxied())
        requestHeaders.add(proxyConnectionHeader, closeValue);
      else
        requestHeaders.add(connectionHeader, closeValue);
      preemptive = true;
    }

    // Cookies
    if (cookieContainer != null && !cookieContainer.isEmpty())
    {
      Cookie[] cookies = cookieSpec.
        filter(connection.host,
               connection.getPort(), getPath(),
               connection.isSecure(), cookieContainer.getCookies());
      if (cookies != null && cookies.length > 0)
      {
        requestHeaders.remove(cookieHeader);
        String cookieLine = cookieSpec.formatCookies(cookies);
        requestHeaders.add(cookieHeader, cookieLine.getBytes());
      }
    }

    if (requestContentLength == -2)
    {
      throw new HttpException(stringTable[122] + requestHeaders.get(contentLengthHeader));
    }

    if (isAuthPending())
    {
      requestHeaders.remove(contentLengthHeader);
      contentLengthSet = false;

      if (!StringUtil.
        isEqual(authMethod, stringTable[125]) && authBody != null)
      {
        requestHeaders.add(contentLengthHeader,
          Util.toBytesAsciiInt(authBody.length()));
        bodySent = true;
      }
    }
    else
    {
      if (authBody != null)
      {
        if (!contentLengthSet)
          requestHeaders.remove(contentLengthHeader);
      }

      if (outputMode == 1)
      {
        if (!requestHeaders.contains(transferEncodingHeader))
          requestHeaders.add(transferEncodingHeader, chunkedValue);
      }
      else
      {
        if (!contentLengthSet)
        {
          if ((methodFlags & 8) != 0)
          {
            int bodylen = 0;
            if (requestBody != null)
              bodylen = requestBody.length;
            else if (requestContentLength >= 0)
              bodylen = requestContentLength;
            requestHeaders.add(contentLengthHeader,
              Util.toBytesAsciiInt(bodylen));
            contentLengthSet = true;
          }
        }
      }
    }

    if ((methodFlags & 0x200) != 0
      && !requestHeaders.contains(contentTypeHeader))
    {
      requestHeaders.set(contentTypeHeader, defaultContentType);
    }

    if (settings.sendKeepAlive && !preemptive)
    {
      if (connection.isProxied())
      {
        if (!requestHeaders.contains(proxyConnectionHeader))
        {
          logger.debug(stringTable[126]);
          requestHeaders.add(proxyConnectionHeader, keepAliveValue);
        }
      }
      else
      {
        if (!requestHeaders.contains(connectionHeader))
        {
          logger.debug(stringTable[123]);
          requestHeaders.add(connectionHeader, keepAliveValue);
        }
      }
    }
  }

  protected final void resetState()
  {
    contentTypeValue = null;
    contentLengthValue = null;
    contentEncodingValue = null;
    responseContentLength = 0;
    connectionValue = null;
    proxyConnectionValue = null;

    transferEncodingValue = null;
    serverChallengeValue = null;
    proxyChallengeValue = null;
    locationValue = null;
    statusCode = 0;
    noResponseBody = false;
    headersRead = false;
    responseStream = null;

    sequenceChar = 0;
    hasSequenceChar = false;

    closeConnection = false;
    preemptive = false;
  }

  protected final void readResponse() throws IOException
  {
    connection.beginRead();

    readStatusLine();
    readHeaders();

    checkResponseBody();

    connection.markHeadersRead();
    closeConnection = shouldCloseConnection();
    if (!noResponseBody)
    {
      setupResponseStream();
      if (statusCode >= 400)
      {
        // Buffer the error body so the connection can be released
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
          int copied = Util.copyStreams(responseStream, baos);
          if (protocolLog.isDebugEnabled())
          {
            protocolLog.
              debug(stringTable[14] + copied
                + stringTable[13] + stringTable[15]);
          }
        }
        catch (IOException e)
        {
          protocolLog.debug(stringTable[12], e);
        }
        responseStream = new ByteArrayInputStream(baos.toByteArray());
      }
    }

    connection.endRead();
  }

  private final void throwSocketClosed() throws SocketException
  {
      throw new SocketException(stringTable[90] + tryCount
          + stringTable[91] + stringTable[88]
          + stringTable[89] + stringTable[87]);
  }

  // Parses the status line one byte at a time
  protected final void readStatusLine() throws IOException
  {
    statusCode = 0;
    reasonLength = 0;

    int step = 0; // the current step in the parsing
    int prefixIndex = 0;
    int multiplier = 100; // the numeric factor for the status code digits
    char c;

    InputBuffer in = this.inputBuffer;
    byte[] bbuf = this.inputBuffer.buffer;

    try
    {
      while (step != STEP_DONE)
      {
        if (in.pos >= in.count)
        {
          in.fill();
          if (in.count == -1)
            throwSocketClosed();
        }
        c = (char) bbuf[in.pos++];

      switch (step)
      {
      case STEP_START:
        if (c != httpPrefix[0])
          continue;
        prefixIndex = 0;
        step = STEP_PREFIX;

        // fall through, the matched character is part of the prefix
      case STEP_PREFIX:
        if (prefixIndex == httpPrefix.length)
        {
          if (c == '1')
          {
            http11 = true;
          }
          else if (c == '0')
          {
            http11 = false;
          }
          else
          {
            throw new HttpException(stringTable[63]);
          }
          step = STEP_BEFORE_CODE;
          continue;
        }
        if (c != httpPrefix[prefixIndex++])
          step = STEP_START;
        continue;

      case STEP_BEFORE_CODE:
        if (c == ' ' || c == '\t')
          continue; /* Eat whitespace */
        step = STEP_CODE;

        // fall through into state STEP_CODE
      case STEP_CODE:
        // parse the status code, terminated by a non-digit
        if (statusCode > 0 && (c < '0' || c > '9'))
        {
          step = STEP_BEFORE_REASON;
          continue;
        }
        statusCode += ((c - '0') * multiplier);
        multiplier /= 10;
        continue; /* collect status code */

      case STEP_BEFORE_REASON:
        if (c == '\r' || c == '\n')
        {
          step = STEP_LINE_END;
          continue;
        }
        if (c == ' ' || c == '\t')
          continue; // Skip whitespace
        step = STEP_REASON;

        // fall through into state STEP_REASON
      case STEP_REASON:
        // collect the reason phrase up to the end of the line
        if (c == '\r' || c == '\n')
          step = STEP_LINE_END;
        else if (reasonLength < 120)
          reasonBuffer[reasonLength++] = (byte) c;
        continue;

      case STEP_LINE_END:
        // a character following the line end belongs to the headers
        if (c != '\n' && c != '\r')
        {
          sequenceChar = c;
          hasSequenceChar = true;
        }
        step = STEP_DONE;
        continue;

      default:
        continue;
      }
      } // while
    } // try
    catch (SocketException se)
    {
      throwSocketClosed();
    }

    if ((statusCode < 100) || (statusCode > 999))
    {
      throw new HttpException(stringTable[62] + statusCode);
    }
  }

  /**
   * Records the value of a response header that is of interest.
   */
  final void parseHeader(byte[] name, int nameOffset, byte[] value, int valueOffset)
  {
    switch ((char) name[0])
    {
    case 's':
      if (cookieContainer != null && (Util.bytesEqual(setCookieName, name, nameOffset) || Util
        .bytesEqual(setCookie2Name, name, nameOffset)))
      {
        storeCookies(value, valueOffset);
      }
      break;
    case 'p':
      if (Util.
        bytesEqual(Authenticator.challengeHeaderBytes[1], name, nameOffset))
      {
        proxyChallengeValue = value;
        proxyChallengeOffset = valueOffset;
      }
      else if (Util.bytesEqual(proxyConnectionName, name, nameOffset))
      {
        proxyConnectionValue = value;
        proxyConnectionOffset = valueOffset;
      }
      break;
    case 'w':
      if (Util.
        bytesEqual(Authenticator.challengeHeaderBytes[0], name, nameOffset))
      {
        serverChallengeValue = value;
        serverChallengeOffset = valueOffset;
      }
      break;
    case 'c':
      if (Util.bytesEqual(contentLengthName, name, nameOffset))
      {
        contentLengthValue = value;
        contentLengthOffset = valueOffset;
      }
      else if (Util.bytesEqual(contentEncodingName, name, nameOffset))
      {
        contentEncodingValue = value;
        contentEncodingOffset = valueOffset;
      }
      else if (Util.bytesEqual(contentTypeName, name, nameOffset))
      {
        contentTypeValue = value;
        contentTypeOffset = valueOffset;
      }
      else if (Util.bytesEqual(connectionName, name, nameOffset))
      {
        connectionValue = value;
        connectionOffset = valueOffset;
      }
      break;
    case 'l':
      if (Util.bytesEqual(locationName, name, nameOffset))
      {
        locationValue = value;
        locationOffset = valueOffset;
      }
      break;
    case 't':
      if (Util.bytesEqual(transferEncodingName, name, nameOffset))
      {
        transferEncodingValue = value;
        transferEncodingOffset = valueOffset;
      }
      break;
    default:
      break;
    }
  }

  /**
   * Store cookies in response header
   */

  protected void storeCookies(byte[] headerValue, int startInd)
  {
    String host = connection.host;
    int port = connection.getPort();
    boolean isSecure = connection.isSecure();
    Cookie[] parsedCookies = null;
    try
    {
      parsedCookies = cookieSpec.parse(host, port, getPath(), isSecure,
        Util.bytesToString(headerValue, startInd));
    }
    catch (CookieException e)
    {
      if (logger.isWarnEnabled())
      {
        logger.warn(stringTable[151]
          + Util.bytesToString(headerValue, startInd)
          + stringTable[150] + e.getMessage());
      }
    }

    if (parsedCookies == null)
      return;

    for (int i = 0; i < parsedCookies.length; i++)
    {
      Cookie cookie = parsedCookies[i];

      try
      {
        cookieSpec.verify(host, port, getPath(), isSecure, cookie);
        cookieContainer.addCookie(cookie);
        if (logger.isDebugEnabled())
          logger.debug(stringTable[153] + cookieSpec.formatCookie(cookie) + "");
      }
      catch (CookieException e)
      {
        if (logger.isWarnEnabled())
        {
          logger.warn(stringTable[152] + cookieSpec.formatCookie(cookie)
            + stringTable[150] + e.getMessage());
        }
      }
    }

  }

  protected final void readHeaders() throws IOException
  {
    responseHeaders.read(inputBuffer, this, hasSequenceChar, sequenceChar);
    headersRead = true;
    return;
  }

  protected final void checkResponseBody() throws IOException
  {
    if ((methodFlags & 0x10) != 0)
    {
      noResponseBody = true;
      return;
    }

    if (contentLengthValue != null)
    {
      try
      {
          responseContentLength = Util.fromBytesAsciiInt(contentLengthValue, contentLengthOffset);
          if (responseContentLength == 0)
              noResponseBody = true;
          else if (statusCode == HttpStatus.NO_CONTENT || statusCode == HttpStatus.NOT_MODIFIED)
          {
              protocolLog.warn(stringTable[127]);
              noResponseBody = true;
          }
      }
      catch (NumberFormatException e)
      {
        protocolLog.warn(stringTable[128] + Util.bytesToString(contentLengthValue, contentLengthOffset));
        throw new HttpException(stringTable[129] + Util.bytesToString(contentLengthValue, contentLengthOffset));
      }
    }
    else if ((statusCode >= 100 && statusCode <= 199) || statusCode == HttpStatus.NO_CONTENT || statusCode == HttpStatus.NOT_MODIFIED)
    {
      noResponseBody = true;
    }
    return;
  }


  protected final void setupResponseStream() throws IOException
  {
    responseStream = null;
    InputStream is = null;

    if (transferEncodingValue != null)
    {
      if (Util.bytesEqual(chunkedValue, transferEncodingValue, transferEncodingOffset))
      {
        is = new ChunkedInputStream(inputBuffer, this, (requestOptions
          & 1) != 0);
      }
    }
    else if (contentLengthValue != null)
    {
      // we have a content length
      is = new LengthLimitedInputStream(inputBuffer, this,
        responseContentLength, (requestOptions & 1) != 0);
    }
    else
    {
      // no length, read until the connection is closed
      responseStream = new UnboundedInputStream(inputBuffer, this,
        closeConnection);
      return;
    }

    if (is == null)
      return;

    if (closeConnection)
    {
      is = new ConnectionClosingInputStream(is, this);
    }

    responseStream = is;

    return;
  }

  protected final void writeRequest() throws IOException
  {
   resetState();

    logger.trace(stringTable[66]);
    if (outputMode != 3)
    {
      writeRequestLine();
      writeHeadersAndFlush();
      outputStream.write(Util.CRLF_BYTES);
    }

    if (isAuthPending())
    {
      if (authBody != null)
      {
        protocolLog.debug(stringTable[64] + authBody);
        outputStream.write(authBody.getBytes());
        bodySent = true;
      }
      outputStream.flush();
    }

    if (outputMode > 0)
    {
      logger.debug(stringTable[65]);
      requestComplete = true;
    }
    else
    {
      bodyWritten = writeRequestBody();
    }
  }

  protected final void writeRequestLine() throws IOException
  {
    byte[] b = new byte[50 + connection.hostPort.length() * 2 + pathQuery.length()];
    int off = 0;
    int len = 0;

    bodySent = false;
    if (isAuthPending() && authMethod != null)
    {
      protocolLog.debug(stringTable[110] + authMethod);
      methodFlags = getMethodFlags(authMethod);
      len = authMethod.length();
      bodySent = true;
      authMethod.getBytes(0, len, b, off);
      off += len;
    }
    else
    {
      methodFlags = defaultFlags;
      len = method.length();
      method.getBytes(0, len, b, off);
      off += len;
    }
    b[off++] = ' ';

    if ((methodFlags & 0x20) != 0)
    {
      if (connection.isProxied() && !connection.isTransparent())
      {
        String scheme;
        if (connection.isSecure())
          scheme = stringTable[107];
        else
          scheme = stringTable[106];

        len = scheme.length();
        scheme.getBytes(0, len, b, off);
        off += len;

        len = connection.hostPort.length();
        connection.hostPort.getBytes(0, len, b, off);
        off += len;
      }

      len = pathQuery.length();
      pathQuery.getBytes(0, len, b, off);
      off += len;

      if (trackRequestIds)
      {
        synchronized (getClass())
        {
          off = Util.toByteAscii(stringTable[109]
            + (++requestCounter), b, off);
        }
      }
    }
    else if ((methodFlags & 0x40) != 0)
    {
      b[off++] = '*';
    }
    else if ((methodFlags & 0x80) != 0)
    {
      len = connection.tunnelTarget.length();
      connection.tunnelTarget.getBytes(0, len, b, off);
      off += len;
    }

    String version;
    if (http11)
      version = stringTable[108];
    else
      version = stringTable[105];

    len = version.length();
    version.getBytes(0, len, b, off);
    off += len;

    outputStream.write(b, 0, off);
  }

  protected final void writeHeadersAndFlush() throws IOException
  {
    writeRequestHeaders();
    requestHeaders.write(outputStream);
  }

  /**
   * Write the request body for this request, if any. The connection is told
   * that the request was sent once the body is written.
   *
   * @return false if the body was not written
   */
  protected final boolean writeRequestBody() throws IOException
  {
    if (isAuthPending())
      return false;

    if (requestContentLength == 0)
    {
      connection.requestSent(this);
      return true;
    }

    // Wait for a 100 response before sending the body
    if (expectContinue && statusCode != HttpStatus.CONTINUE)
    {
     return false;
    }

    if (requestBody != null)
    {
      if (requestContentLength > requestBody.length)
      {
        throw new HttpException(
          stringTable[82] + requestBody.length
            + stringTable[86]
            + stringTable[83] + requestContentLength + "");
      }
      int toWrite = requestContentLength < 0 ? requestBody.length : Math.min(requestContentLength, requestBody.length);
      outputStream.write(requestBody, 0, toWrite);
      if (logger.isDebugEnabled())
        logger.debug(stringTable[84] + (toWrite));
    }
    else if (requestBodyStream != null)
    {
      if (logger.isDebugEnabled())
        logger.debug(stringTable[81] + requestContentLength);
      requestBody = new byte[requestContentLength];
      int copied = Util.copyStreams(requestBodyStream,
        outputStream, requestBody, requestContentLength);
      if (logger.isDebugEnabled())
        logger.debug(stringTable[85] + (copied));
      requestBodyStream.close();
      if (copied != requestContentLength)
        throw new HttpException(stringTable[82] + copied
          + stringTable[86]
          + stringTable[83] + requestContentLength + "");
    }

    connection.requestSent(this);
    return true;
  }

  private final void handle100Continue() throws IOException
  {
    // On a "100 Continue" response send the body if not yet sent.
    if (HttpStatus.CONTINUE == statusCode)
    {
      logger.debug(stringTable[70]);
      if (!bodyWritten)
      {
        bodyWritten = writeRequestBody();
      }
      else
      {
        logger.debug(stringTable[69]);
      }
    }
  }

  /**
   * Reads responses until a final (non 1xx) response arrives.
   */

  protected void handleResponseLoop() throws IOException
  {
    while (true)
    {
      readResponse();

      if ((statusCode >= 200) && (statusCode <= 299) && bodySent)
      {
        String s = stringTable[100];
        protocolLog.debug(s);
        setAuthState(AUTH_DONE, authIndex);
        tryCount = 0;
        throw new IOException(s);
      }

      if (statusCode >= 300 && hasResponseBody())
      {
        if (connecting && (statusCode <= 399 || statusCode == HttpStatus.UNAUTHORIZED || statusCode == HttpStatus.PROXY_AUTHENTICATION_REQUIRED))
        {
          String s = stringTable[101] + statusCode + stringTable[99]
            + this;
          protocolLog.debug(s);

          if (statusCode == HttpStatus.UNAUTHORIZED)
          {
            authIndex = 0;
            setAuthState(AUTH_STARTED, 0);
          }
          else if (statusCode == HttpStatus.PROXY_AUTHENTICATION_REQUIRED)
          {
            authIndex = 1;
            setAuthState(AUTH_STARTED, 1);
          }
          else
          {
            authIndex = -1;
            setAuthState(AUTH_NONE, 0);
          }

          tryCount = 0;
          HttpException e = new HttpException(s);

          // Mark the exception as one that can be retried
          e.retryable = true;
          throw e;
        }
        break;
      }

      handle100Continue();

      if (statusCode < 200)
      {
        resetState();
      }
      else
      {
        break;
      }
    }

    if (statusCode >= 200)
    {
      if (statusCode < 300)
      {
        connectionManager.countEvent(1);
        if (connection != null)
          connection.successCount++;
      }

      if (statusCode < 400)
      {
        if (authIndex >= 0)
          setAuthState(AUTH_DONE, authIndex);
      }
    }
  }

  /** Reports whether credentials of this type are to be sent. */
  private boolean canSendCredential(int credentialType, int stateType)
  {
      switch (credentialType)
      {
      case 0:
      case 1:
          return false;
      case 2:
          if ((requestOptions & 1) != 0)
              throw new IllegalStateException(stringTable[161]);
          return true;
      case 3:
          if (stateType == -1)
              return true;
          return false;
      default:
          Util.impossible(stringTable[162] + credentialType);
          return false;
      }
  }

  protected void tryPreemptiveAuth(int authIndex) throws HttpException
  {
    if ((attemptCount == 1
      || authStates[authIndex] == AUTH_CREDENTIAL_SENT)
      && authStates[authIndex] != AUTH_DONE)
    {
      if (logger.isDebugEnabled())
        logger.debug(stringTable[148]
          + describe(authIndex) + stringTable[149]);

      boolean authFound = Authenticator.authenticate(this, null, null,
        null, authIndex);

      if (canSendCredential(connectionTypes[authIndex],
        connection.authStatus[authIndex]))
      {
        setAuthState(AUTH_STARTED, authIndex);
        authFound = true;
      }

      if (authFound)
      {
        this.authIndex = authIndex;
      }
    }
  }

  /**
   * Connects and sends the request, retrying on I/O errors, then reads the
   * response.
   */
  private final void connectAndSend() throws IOException
  {
    HttpConnection oldConnection;

    while (true)
    {
      try
      {
        if (!requestComplete)
        {
          tryCount++;
          if (logger.isDebugEnabled())
          {
            logger.debug(stringTable[131] + tryCount +
              stringTable[132] + attemptCount + stringTable[135]);
          }

          if (tryCount > 1)
          {
            responseHeaders.clear();
            if (settings.retryDelay != 0)
            {
              try
              {
                if (protocolLog.isDebugEnabled())
                  protocolLog.debug(stringTable[134]
                    + settings.retryDelay);
                Thread.sleep(settings.retryDelay);
              }
              catch(InterruptedException e)
              {
              }
            }
          }

          // Save the previous connection so we can tell if it is different later
          oldConnection = connection;

          connect();

          if ((methodFlags & 1) == 0)
          {
              connection.disableRetries();
              retryLimit = 1;
          }

          tryPreemptiveAuth(0);
          if (connection.isProxied())
            tryPreemptiveAuth(1);

          if (oldConnection != connection
              && (requestOptions & 1) != 0
              && authIndex >= 0)
          {
            if (authStates[authIndex] >= AUTH_STARTED
                && authStates[authIndex] < AUTH_CREDENTIAL_SENT)
            {
              if (connection.authStatus[0] > 0
                  || connection.authStatus[1] > 0
                  || connection.getRequestCount() > 1)
              {
                setAuthState(AUTH_STARTED, authIndex);
                String s = stringTable[139];
                protocolLog.debug(s);
                throw new IOException(s);
              }
            }
          }

          try
          {
            if ((requestOptions & 1) != 0)
              connection.lock();
            writeRequest();
          }
          finally
          {
            if ((requestOptions & 1) != 0)
              connection.unlock();
          }
          if (hasResponseBody())
          {
            logger.debug(stringTable[133]);
            break;
          }
        }
        handleResponseLoop();
        break;
      }
      catch (SocketTimeoutException e)
      {
          HttpTimeoutException newE = new HttpTimeoutException();
          newE.initCause(e);
          if (logger.isDebugEnabled())
              logger.debug(stringTable[137] + e
                  + stringTable[136],
                  newE);
          throw newE;
      }
      catch (InterruptedIOException e)
      {
        throw e;
      }
      catch (HttpException e)
      {
        protocolLog.debug(stringTable[138], e);
        failed = true;
        throw e;
      }
      catch (IOException e)
      {
          handleIOException(e);
      }
    }
  }

    private void handleIOException(IOException e) throws IOException {
        if (protocolLog.isDebugEnabled())
            protocolLog.debug(stringTable[53], e);
        if (tryCount >= retryLimit) {
            connectionManager.countEvent(7);
            throw wrapRetryException(e);
        } else {
            setState(0);
            if ((requestOptions & 1) != 0 && !requestComplete) {
                protocolLog.debug(stringTable[52]);
            } else if (hasResponseBody()) {
                if (protocolLog.isWarnEnabled())
                    protocolLog.warn(stringTable[51] + this);
                throw e;
            }
            requestComplete = false;
            connectionManager.addCount(connectionManager.connectRetries,
                    tryCount);
        }
    }

  private boolean followRedirect()
  {
    logger.debug(stringTable[113]);
    if (!getInstanceFollowRedirects())
    {
      logger.debug(stringTable[121]);
      return false;
    }

    if (locationValue == null)
    {
      protocolLog.error(stringTable[115] + statusCode
          + stringTable[119]);
      return false;
    }

    if (protocolLog.isDebugEnabled())
      protocolLog
          .debug(stringTable[117] + Util.bytesToString(locationValue, locationOffset)
              + "");

    URL absolute = null;
    try
    {
      absolute = new URL(Util.bytesToString(locationValue, locationOffset));
    }
    catch (Exception e)
    {
    }
    if (absolute == null)
    {
      try
      {
        // Resolve relative to the current URL
        final URL currentUrl = new URL(urlString);
        absolute = new URL(currentUrl, Util.bytesToString(locationValue, locationOffset));
      }
      catch (Exception e)
      {
        protocolLog.error(stringTable[112] + Util.bytesToString(locationValue, locationOffset)
          + stringTable[116]);
        return false;
      }
    }

    requestHeaders.remove(hostHeader);
    urlString = absolute.toExternalForm();

    String newPathQuery = UrlUtil
        .getPathWithQuery(absolute.toExternalForm());

    if (protocolLog.isDebugEnabled())
      protocolLog.debug(stringTable[120] + pathQuery
          + stringTable[114] + newPathQuery
          + stringTable[118] + statusCode
          + stringTable[111]);

    pathQuery = newPathQuery;
    return true;
  }

  private boolean handleAuthChallenge() throws HttpException
  {
    logger.debug(stringTable[76]);

    switch (statusCode)
    {
    case HttpStatus.UNAUTHORIZED:
      if (serverChallengeValue == null)
        return false;
      authIndex = 0;
      break;

    case HttpStatus.PROXY_AUTHENTICATION_REQUIRED:
      if (proxyChallengeValue == null)
        return false;
      authIndex = 1;
      break;

    default:
      break;
    }

    // Clear auth header
    requestHeaders.remove(Authenticator.authorizationHeaders[authIndex]);

    boolean authFound;
    try
    {
      String scheme = Authenticator.challengeHeaderNames[authIndex];
      Map params = Authenticator.parseChallenges(responseHeaders, scheme, this);

      authFound = Authenticator.authenticate(this, responseHeaders, scheme, params, authIndex);
    }
    catch (HttpException e)
    {
      protocolLog.warn(stringTable[79], e);
      return false;
    }

    if (!authFound)
    {
      protocolLog.debug(stringTable[78]);
    }
    else
    {
      logger.debug(stringTable[77]);
    }
    return authFound;
  }

  /**
   * Throws an HttpRetryException for status codes above 300.
   *
   * @throws HttpRetryException
   *           if the status code is above 300
   */
  private void throwRetryIfNeeded() throws IOException
  {
    if (statusCode > 300)
    {
      HttpRetryException hre = new HttpRetryException(new String(reasonBuffer,
        0, reasonLength), statusCode);
      hre.location = Util.bytesToString(locationValue, locationOffset);
      if (protocolLog.isDebugEnabled())
        protocolLog.debug(stringTable[30], hre);
      throw hre;
    }
    logger.debug(stringTable[29]);
  }

  /**
   * Executes the request, following redirects and handling authentication
   * challenges up to the maximum number of attempts.
   */
  protected final void execute() throws IOException
  {
    int maxTries = connectionManager.defaults.maxAttempts;

    while (attemptCount++ < maxTries)
    {
      boolean redir = false;

      connectAndSend();

      if (doOutput && hasResponseBody())
      {
          throwRetryIfNeeded();
      }

      if (!headersRead)
        return;

      if (statusCode >= 400)
      {
        connectionManager.countEvent(8);
      }

      switch (statusCode)
      {
      case HttpStatus.OK:
        if (attemptCount == 1 && (outputMode > 0 || (requestOptions & 1) != 0))
        {
          protocolLog.warn(stringTable[37]);
        }
        else
            return;
        break;

      case HttpStatus.UNAUTHORIZED:
      case HttpStatus.PROXY_AUTHENTICATION_REQUIRED:
        if (allowAuth)
        {
          if (!handleAuthChallenge())
            return;

          requestComplete = false;
          tryCount = 0;
          break;
        }
        else
        {
          logger.debug(stringTable[32]);
          return;
        }

      case HttpStatus.MOVED_PERMANENTLY:
      case HttpStatus.MOVED_TEMPORARILY:
      case HttpStatus.TEMPORARY_REDIRECT:
        if (!followRedirect())
          return;

        redir = true;
        requestComplete = false;
        tryCount = 0;
        break;

      default:
        return;
      }

      if (closeConnection)
      {
        setState(0);
      }
      else if (redir)
      {
        setState(1);
      }
    }

    protocolLog.debug(
    stringTable[36] + maxTries
      + stringTable[35]);

    throw new HttpException(stringTable[34] + maxTries
        + stringTable[33] + this);
  }

  protected final void sendRequest() throws IOException, 
    InterruptedIOException
  {
    if (executed)
      return;

    if ((methodFlags & 0x10000) != 0)
    {
        logger.debug(stringTable[55]);
        setRequestLine(stringTable[58]);
    }

    if (logger.isDebugEnabled())
      logger.debug(stringTable[56] + method);

    try
    {
      executing = true;
      execute();
    }
    catch (SocketTimeoutException e)
    {
      Util.impossible(stringTable[60], e);
    }
    catch (InterruptedIOException e)
    {
      protocolLog.debug(stringTable[59], e);
      setState(0);
      failed = true;
      throw e;
    }
    catch (HttpTimeoutException e)
    {
      protocolLog.debug(stringTable[54], e);
      setState(0);
      failed = true;
      throw e;
    }
    catch (IOException e)
    {
      setState(0);
      setFailure(e);
      throw e;
    }
    catch (RuntimeException e)
    {
      protocolLog.debug(stringTable[61], e);
      setState(0);
      failed = true;
      throw e;
    }
    catch (Error e)
    {
      protocolLog.debug(stringTable[57], e);
      setState(0);
      failed = true;
      throw e;
    }
  }

  protected final void beginRequest() throws IOException
  {
    logger.debug(stringTable[144]);
    if (failed)
    {
      if (protocolLog.isDebugEnabled())
        protocolLog.debug(stringTable[143]);
      return;
    }

    methodFlags = defaultFlags;

    boolean outputAvailable = outputMode > 0;
    if (!outputAvailable)
    {
      // Use the buffered output as the request body
      if (bufferedOutput != null && (methodFlags & 0x100) != 0)
      {
        final byte[] bytes = ((ByteArrayOutputStream) bufferedOutput).toByteArray();
        setRequestBody(bytes);
        if (requestContentLength == -1)
          requestContentLength = bytes.length;
      }
      // A body stream of unknown length is read in whole
      else if (requestBodyStream != null && requestBody == null && requestContentLength == -1)
      {
        setRequestBody(requestBodyStream.readAllBytes());
        requestBodyStream.close();
      }
    }

    try
    {
      if (!requestFinished)
      {
        if (outputAvailable)
        {
          finishRequest(false);
          final String message = stringTable[141];
          final IllegalStateException ise = new IllegalStateException(message);
          logger.debug(stringTable[145], ise);
          throw ise;
        }
        else if ((requestOptions & 1) != 0)
        {
          finishRequest(false);
          final String message = stringTable[140];
          final IllegalStateException ise = new IllegalStateException(message);
          logger.debug(stringTable[145], ise);
          throw ise;
        }
      }

      sendRequest();
    }
    finally
    {
      logger.debug(stringTable[142]);
      executing = false;
      executed = true;

      if (noResponseBody || statusCode >= 400)
      {
        setState(1);
      }
    }
  }

    protected boolean sendRequestAsync() throws InterruptedException,
            InterruptedIOException {
        if (logger.isDebugEnabled())
            logger.debug(stringTable[75] + this);

        Exception exception = null;
        try {
            if (doOutput) {
                final OutputStream os = getOutputStream();
                final HttpConnection tConn = connection;
                try {
                    tConn.lock();
                    responseHandler.writeRequest(this, os);
                    connectionManager.countEvent(2);
                }
                finally {
                    tConn.unlock();
                }
            } else {
                sendRequest();
                requestComplete = true;
                finishRequest(true);
            }
        } catch (IOException e) {
            pendingException = e;
        } catch (Exception e) {
            exception = e;
        }

        if (pendingException != null) {
            exception = pendingException;
        }

        if (exception != null) {
            if (protocolLog.isDebugEnabled())
                protocolLog.
                        debug(stringTable[71],
                        exception);

            try {
                connectionManager.removeRequest(this);
            } catch (IOException e) {
                if (protocolLog.isDebugEnabled())
                    protocolLog.
                            debug(stringTable[72], e);
            }

            // Close the connection so we don't think it is still being used.
            if (connection != null) {
                connection.close(-1);
            }

            if (pendingException != null) {
                if (protocolLog.isDebugEnabled())
                    protocolLog.
                            debug(stringTable[74],
                            pendingException);
                Exception newE = handleRetry(pendingException);
                if (newE == null) {
                    // The request was queued for a retry
                    return false;
                }
                exception = newE;
            }

            failed = true;
            reportError(null, exception);

            if (protocolLog.isDebugEnabled())
                protocolLog.
                        debug(stringTable[73] +
                        this);

            if (notifyManager) {
                connectionManager.
                        notifyThread(callerThread);
            }

            if (exception instanceof InterruptedIOException) {
                throw (InterruptedIOException) exception;
            }
            if (exception instanceof
                    InterruptedException) {
                throw (InterruptedException) exception;
            }
        }

        return true;
    }

    protected boolean runRequest() throws InterruptedException,
            InterruptedIOException {
        Exception exception = null;
        InputStream stream = null;
        final HttpConnection tConn = connection;
        boolean complete = false;

        // Hold our own monitor so that a cancel cannot interfere
        synchronized (this) {
            try {
                if (logger.isDebugEnabled())
                    logger.debug(stringTable[45] + this);
                try {
                    connecting = true;
                    tConn.beginRead();
                    tConn.lock();

                    if (!executed) {
                        beginRequest();
                    }

                    if (authIndex >= 0 && authStates[authIndex]
                            == AUTH_CREDENTIAL_SENT) {
                        requestComplete = true;
                        if (protocolLog.isDebugEnabled())
                            protocolLog.
                                    debug(stringTable[49]);
                        return true;
                    }

                    stream = createResponseStream();
                } catch (IOException e) {
                    Class exceptionClass = ioExceptionClass;
                    if (exceptionClass == null) {
                        try {
                            exceptionClass = Class.forName(stringTable[46]);
                        } catch (ClassNotFoundException cnfe) {
                            throw new NoClassDefFoundError(cnfe.getMessage());
                        }
                        ioExceptionClass = exceptionClass;
                    }
                    if (e.getClass() == exceptionClass) {
                        throw (InterruptedIOException) e;
                    }

                    connecting = false;
                    exception = handleRetry(e);
                    if (exception == null) {
                        return false;
                    }
                } catch (Exception e) {
                    exception = e;
                } finally {
                    tConn.endRead();
                    connecting = false;
                }

                if (logger.isDebugEnabled()) {
                    logger.debug(stringTable[42] + this +
                            stringTable[43] + stream);
                    if (exception != null) {
                        protocolLog.
                                debug(stringTable[48],
                                exception);
                    }
                }

                IOException prevException = pendingException;
                try {
                    if (exception != null && exception instanceof IOException) {
                        pendingException = (IOException) exception;
                    }

                    executed = true;
                    if (exception == null && statusCode < 300) {
                        responseHandler.
                                readResponse(this, stream);
                        connectionManager.countEvent(3);
                    } else {
                        reportError(stream, exception);
                    }

                    if (pendingException instanceof
                            AutomaticHttpRetryException) {
                        if (protocolLog.isDebugEnabled())
                            protocolLog.
                                    debug(stringTable[41], pendingException);
                        Exception retryResult = handleRetry(pendingException);
                        if (retryResult == null) {
                            return false;
                        } else if (retryResult instanceof IOException) {
                            pendingException = (IOException) retryResult;
                        }
                    }
                } catch (Throwable e) {
                    protocolLog.
                            error(stringTable[44] + this +
                            stringTable[40] +
                            this.connection, e);
                } finally {
                    pendingException = prevException;
                }
                complete = true;
            } finally {
                tConn.unlock();
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } catch (IOException e) {
                    if (protocolLog.isDebugEnabled())
                        protocolLog.
                                debug(stringTable[38] + this +
                                stringTable[40] + connection, e);
                }

                if (tConn != connection) {
                    tConn.close(-1);
                }

                if (complete) {
                    logger.debug(stringTable[39]);
                    // closing the stream may have let go of the connection
                    if (connection != null)
                        connection.close(-1);
                    if (logger.isDebugEnabled())
                        logger.debug(stringTable[50] + this +
                                stringTable[47] + tConn.useCount);
                    if (notifyManager) {
                        connectionManager.notifyThread(callerThread);
                    }
                }
            }
        }
        return true;
    }

  protected void reportError(InputStream stream, Exception exception)
  {
    if (protocolLog.isDebugEnabled())
      protocolLog.debug(stringTable[80] + this, exception);
    // report the exception to the handler
    responseHandler.error(this, stream, exception);
    connectionManager.countEvent(4);
  }

  protected Exception handleRetry(IOException e) throws InterruptedException,
          InterruptedIOException
  {
    // Can't do retries if the manager was overridden
    if (connectionManager != settings.defaultManager)
      return new
              HttpException(stringTable[3]);

    if (protocolLog.isDebugEnabled())
      protocolLog.
              debug(stringTable[2] + this +
              stringTable[5] + tryCount +
              stringTable[1] + retryLimit, e);

    if (e instanceof HttpException) {
      HttpException httpException = (HttpException) e;
      if (!httpException.retryable) {
        return e;
      }
    }

    if (tryCount < retryLimit) {
      if (protocolLog.isDebugEnabled())
        protocolLog.
                debug(stringTable[4] +
                this);

      setState(0);

      failed = false;
      requestComplete = false;
      executed = false;
      pendingException = null;

      connectionManager.
              addCount(connectionManager.requestRetries,
              tryCount);

      // Put this back on the queue to be retried
      connectionManager.requeue(this);

      return null;
    } else {
      return wrapRetryException(e);
    }
  }

    protected IOException wrapRetryException(IOException e) {
        if (tryCount == 1 || (requestOptions & 1) == 0) {
            return e;
        }

        String text = stringTable[156] + this +
                stringTable[157] + tryCount +
                stringTable[155];
        if ((requestOptions & 1) != 0) {
            text += stringTable[154];
        }
        protocolLog.warn(text);
        HttpException he = new HttpException(text);
        he.initCause(e);
        return he;
    }

  void setFailure(IOException e)
  {
    pendingException = e;
    failed = true;
  }

  void throwClosedException() throws IOException
  {
    final String message = stringTable[28] + this
      + stringTable[26]
      + stringTable[27];
    final SocketException se = new SocketException(message);

    setFailure(se);
    throw se;
  }

  void finishRequest(boolean success) throws IOException,
    InterruptedIOException
  {
    if (success)
    {
      logger.debug(stringTable[158]);
      if (doOutput)
        connection.requestSent(this);
      requestFinished = true;

      if ((requestOptions & 1) != 0)
      {
          try
          {
            connectionManager.removeRequest(this);
          }
          catch (IOException e)
          {
              connectionManager.countEvent(13);
          }

        try
        {
          connectionManager.addRequest(this);
        }
        catch (InterruptedException e)
        {
          protocolLog.debug(stringTable[160]);
          failed = true;
          InterruptedIOException exception = new InterruptedIOException();
          exception.initCause(e);
          throw exception;
        }
      }
    }
    else
    {
      protocolLog.debug(stringTable[159]);
      setState(0);
      failed = true;
    }
  }

  protected boolean hasResponseBody()
  {
    if (outputMode > 0 ||
      (requestOptions & 1) != 0)
    {
      if (authIndex != -1 && authStates[authIndex] != AUTH_NONE
        && authStates[authIndex] < AUTH_CREDENTIAL_SENT)
        return false;

      return true;
    }

    return false;
  }

  @Override void setConnection(HttpConnection conn, boolean doLocate)
    throws IOException
  {
    super.setConnection(conn, doLocate);
    if (connection != null)
    {
      if (credentialTypes[0] == 3 ||
        credentialTypes[1] == 3)
        connection.keepAlive = true;

      if (logger.isDebugEnabled())
        logger.debug(stringTable[0] + connection.keepAlive);
    }
  }

  // Returns whether the connection must be closed after this response
  protected final boolean shouldCloseConnection()
  {
    boolean close = false;

    if (connection != null && logger.isDebugEnabled())
      logger.debug(stringTable[23] + connection.keepAlive);

    if (preemptive || (connectionValue != null
      && Util.bytesEqual(closeValue, connectionValue, connectionOffset))
      || (proxyConnectionValue != null
      && Util.bytesEqual(closeValue, proxyConnectionValue, proxyConnectionOffset)))
    {
      protocolLog.debug(stringTable[21]);

      // Limit the connection's request count to what it has served so far
      if (connection != null && (authIndex < 0
        || authStates[authIndex] >= AUTH_DONE)
        && connection.successCount > 1
        && !noKeepAliveRetry
        && (connection.successCount <= connection.limits.maxRequests
        || connection.limits.maxRequests == 0))
      {
        connection.limits.maxRequests = connection.successCount + 1;
        if (protocolLog.isDebugEnabled())
          protocolLog.debug(stringTable[19] +
            connection.limits.maxRequests + stringTable[25] +
            connection);
      }
      close = true;
    }

    if (!close && !http11)
    {
      if (connectionValue != null && Util.
        bytesEqual(keepAliveValue, connectionValue, connectionOffset))
      {
        logger.debug(stringTable[17]);
        close = false;
      }
      else if (proxyConnectionValue != null
        && connection != null
        && connection.isProxied()
        && Util.bytesEqual(keepAliveValue, proxyConnectionValue, proxyConnectionOffset))
      {
        logger.debug(stringTable[24]);
        close = false;
      }
      else if ((methodFlags & 0x80) != 0 && statusCode == HttpStatus.OK)
      {
        logger.debug(stringTable[18]);
        close = false;
      }
      else if (connection != null && connection.keepAlive)
      {
        logger.debug(stringTable[20]);
        close = false;
      }
      else
      {
        protocolLog.debug(stringTable[22]);
        close = true;
      }
    }

    if (logger.isDebugEnabled())
      logger.debug(stringTable[16] + close);
    return close;

  }

  protected final void discardStream(InputStream stream)
    throws
    IOException
  {
    if (stream == null)
      return;

    int skipped = 0;
    try
    {
      skipped = Util.flushStream(stream);
    }
    catch (IOException e)
    {
      setState(0);
    }

    protocolLog.debug(stringTable[68] + skipped
      + stringTable[67]);

    return;
  }

  private static char[] prepareChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length < 2)
    {
      chars[0] ^= 0x33;
    }
    return chars;
  }

  private static String decode(char[] chars)
  {
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0:
        key = 104;
        break;
      case 1:
        key = 31;
        break;
      case 2:
        key = 121;
        break;
      case 3:
        key = 84;
        break;
      default:
        key = 51;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
