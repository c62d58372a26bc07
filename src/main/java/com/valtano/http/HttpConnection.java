package com.valtano.http;

import com.valtano.util.InputBuffer;
import com.valtano.util.LogUtils;
import com.valtano.util.OutputBuffer;
import com.valtano.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import java.security.cert.X509Certificate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Represents a connection to a single host, or via a proxy.
 * </p>
 * <p>
 * Keeps track of information about the connection, such as the credentials
 * which have been successful in the past.
 * </p>
 * 
 */

public class HttpConnection
{

    static public final String      connectionLogName;
    static public final String      protocolLogName;

    private final static Log        methodLog;
    private final static Log        wireLog;

    private final static Log        connectionLog;

    /*
     * Parameters set when the object is created
     */

    public String                   host;
    public int                      port                     = -1;
    String                          hostHeader;
    String                          hostPort;
    String                          localAddress;

    HostConnectionPool              hostPool;

    HttpConnectionManager           manager;

    IdleConnectionReaper            reader;

    // Requests whose responses the reader closes
    BlockingQueue                   connectionQueue          = new LinkedBlockingQueue();

    String                          proxyHost;
    int                             proxyPort                = -1;
    Socket                          socket;
    InputBuffer                     bufferedInput;
    OutputBuffer                    bufferedOutput;

    // Whether the connection is currently released
    boolean                         released;

    // State of the connection
    static final int                STATE_NEW                = 0;
    static final int                STATE_OPEN               = 1;
    // Waiting to close
    static final int                STATE_CLOSING            = 2;
    static final int                STATE_CLOSED             = 3;
    int                             state;

    // Whether interrupt requested on close.
    boolean                         interruptRequested;

    /*
     * Parameters that may be set after the object is created
     */

    // Whether it has been configured for SSL
    boolean                         secure;

    // Socket (read) timeout
    int                             soTimeout;

    // Connect timeout
    int                             connectTimeout;

    SSLSocketFactory                sslSocketFactory;
    HostnameVerifier                hostnameVerifier;

    // True if the socket is tunneled via an SSL tunnel.
    boolean                         tunneled;

    // The http connection used for SSL tunneling
    HttpRequestConnection           tunnel;

    // time we last used this connection
    long                            lastUseTime;

    // time that the connection was established
    long                            openedTime;

    // time before checking connection
    long                            idleTimeout;

    // The delay (in ms) applied before connecting, shared among all
    // HttpConnections
    public static long              reconnectDelay;

    // Whether or not hostnames are trusted, shared among all HttpConnections
    public static boolean           trustAllHostnames;

    /*
     * Instance variables that can change while processing a request
     */

    // Last error that occurred with this connection
    private Exception               lastError;

    int                             activeCount;
    int                             peakCount;

    int                             requestCount;
    int                             responseCount;

    // Number of requests that used this connection, and of those answered
    // with success
    int                             useCount;
    int                             successCount;

    // Whether the connection is kept open even for an HTTP/1.0 server
    boolean                         keepAlive;

    ConnectionLimits                limits                   = new ConnectionLimits();

    // The target host:port of a CONNECT request through this connection
    String                          tunnelTarget;

    List                            waitingThreads;
    java.util.Queue queue;

    UserCredential[]                credentials              = new UserCredential[2];

    // Stores the type of successful credentials
    int[]                           credentialTypes          =
                                                                 {
            -1, -1                                                         };

    // The authentication state and the type of credential, by slot
    int[]                           authStatus               = { -1, -1 };
    int[]                           authTypes                = { -1, -1 };

    // Close requested while a method was in progress, close
    // after current operation is done.
    boolean                         closeRequested;

    // True if it has cleanly detached from this connection
    boolean                         cleaned;

    // For diagnostic purposes (can be null)
    Thread                          owner;

    // Can be >0 if the current thread makes re-entrant
    // requests
    int                             reentryCount;

    private final static byte[]     probeMethodBytes;

    private final static byte[]     responseStartBytes;
    private final static int        responseStartLength;

    private final static byte[]     keepAliveHeaderBytes;
    private final static int        keepAliveHeaderLength;

    private final static byte[]     connectionHeaderBytes;
    private final static int        connectionHeaderLength;

    static final boolean            enabled                  = true;

    private static String[]         strings;

    static
    {
        String[] decoded = new String[95];
        protocolLogName = decodeString(toCharsDecoded("\u003a\u0079\u0002\u0035\u0015\u0038\u007a\u001b\u007a\r\u0036\u0038\u0007\u006f\u0017\u0029\u0038\u000c\u0074\r\u0037\u0073\u000c\u006f\n\u0036\u0078"));
        connectionLogName = decodeString(toCharsDecoded("\u003a\u0079\u0002\u0035\u0015\u0038\u007a\u001b\u007a\r\u0036\u0038\u0007\u006f\u0017\u0029\u0038\u0018\u0072\u0011\u003c"));
        decoded[0] = decodeString(toCharsDecoded("\n\u0073\u001b\u006f\n\u0037\u0071\u004f\u006f\u000b\u003c\u0036\u000c\u0069\u0006\u003d\u0073\u0001\u006f\n\u0038\u007a\u004f\u0074\u0005\u0079\u0062\u0016\u006b\u0006\u0079"));
        decoded[1] = decodeString(toCharsDecoded("\u0063\u0036"));
        decoded[2] = decodeString(toCharsDecoded("\u0079\u0070\u0000\u0069\u0043\u002d\u007e\n\u003b"));
        decoded[3] = decodeString(toCharsDecoded("\r\u007e\n\u003b\u0000\u0036\u0078\u0001\u007e\u0000\u002d\u007f\u0000\u0075\u0043\u0030\u0065\u004f\u0075\u000c\u002d\u0036\u000e\u0075\u0043\n\u0045\u0023\u003b\u0000\u0036\u0078\u0001\u007e\u0000\u002d\u007f\u0000\u0075"));
        decoded[4] = decodeString(toCharsDecoded("\u001a\u0079\u0001\u0075\u0006\u003a\u0062\u004f\u006f\n\u0034\u0073\u0000\u006e\u0017\u0079\u007f\u0001\u003b\u000e\u002a\u002c\u004f"));
        decoded[5] = decodeString(toCharsDecoded("\u002b\u0073\u001e\u006e\u0006\u002a\u0062\u001c\u0021\u0043"));
        decoded[6] = decodeString(toCharsDecoded("\u0029\u0073\u000e\u0070\u0043\u002c\u0065\u000e\u007c\u0006\u0063\u0036"));
        decoded[7] = decodeString(toCharsDecoded("\u0038\u0075\u001b\u0072\u0015\u003c\u0036\u001a\u0068\u0002\u003e\u0073\u0055\u003b"));
        decoded[8] = decodeString(toCharsDecoded("\u002b\u0073\u001c\u006b\u000c\u0037\u0065\n\u0068\u0059\u0079"));
        decoded[9] = decodeString(toCharsDecoded("\u001a\u0079\u0001\u0075\u0006\u003a\u0062\u0006\u0074\r\u0079"));
        decoded[10] = decodeString(toCharsDecoded("\u0079\u007f\u001c\u003b\r\u0036\u0062\u004f\u0074\u0013\u003c\u0078"));
        decoded[11] = decodeString(toCharsDecoded("\u0018\u0075\u001e\u006e\n\u002b\u007f\u0001\u007c\u0043\u002d\u007e\n\u003b\u0000\u0036\u0078\u0001\u007e\u0000\u002d\u007f\u0000\u0075\u0043\u003f\u0079\u001d\u003b\u0017\u0031\u0073\u004f\u006f\u000b\u002b\u0073\u000e\u007f"));
        decoded[12] = decodeString(toCharsDecoded("\u001f\u007a\u001a\u0068\u000b\u0030\u0078\u0008\u003b\u0017\u0031\u0073\u004f\u0078\u000c\u0037\u0078\n\u0078\u0017\u0030\u0079\u0001\u003b\u000c\u002c\u0062\u001f\u006e\u0017"));
        decoded[13] = decodeString(toCharsDecoded("\u000c\u0065\u000e\u007c\u0006\u0079\u0079\u0009\u003b"));
        decoded[14] = decodeString(toCharsDecoded("\u0075\u0036\u000c\u0073\u0002\u0037\u0071\n\u007f\u0043\u003b\u006f\u004f"));
        decoded[15] = decodeString(toCharsDecoded("\u0079\u007f\u001c\u003b\r\u0036\u0061\u004f"));
        decoded[16] = decodeString(toCharsDecoded("\u001a\u0079\u0001\u0075\u0006\u003a\u0062\u0006\u0074\r\u0079\u0064\n\u0077\u0006\u0038\u0065\n\u007f\u0043\u003b\u006f\u004f\u007a\u0043\u002d\u007e\u001d\u007e\u0002\u003d\u0036\u001b\u0073\u0002\u002d\u0036\u000b\u0074\u0006\u002a\u0078\u0048\u006f\u0043\u0036\u0061\u0001\u003b\n\u002d\u002d\u004f\u0074\u0014\u0037\u0073\u001d\u0021\u0043"));
        decoded[17] = decodeString(toCharsDecoded("\u0075\u0036\u001b\u0073\u0011\u003c\u0077\u000b\u0021\u0043"));
        decoded[18] = decodeString(toCharsDecoded("\u001e\u0073\u001b\u006f\n\u0037\u0071\u004f\u006f\u000b\u003c\u0036\u0000\u006e\u0017\u0029\u0063\u001b\u003b\u0010\u002d\u0064\n\u007a\u000e"));
        decoded[19] = decodeString(toCharsDecoded("\u001a\u0079\u0001\u0075\u0006\u003a\u0062\u0006\u0074\r\u0079\u007f\u001c\u003b\r\u0036\u0062\u004f\u0074\u0013\u003c\u0078"));
        decoded[20] = decodeString(toCharsDecoded("\u001a\u0079\u0001\u0075\u0006\u003a\u0062\u0006\u0074\r\u0079\u007f\u001c\u003b\u0002\u0035\u0064\n\u007a\u0007\u0020\u0036\u0000\u006b\u0006\u0037"));
        decoded[21] = decodeString(toCharsDecoded("\u0079\u0075\u0003\u0074\u0010\u003c\u0072"));
        decoded[22] = decodeString(toCharsDecoded("\u001a\u0079\u0001\u0075\u0006\u003a\u0062\u0006\u0074\r\u0079\u0065\u001b\u007a\u0017\u0030\u0065\u001b\u0072\u0000\u002a\u002c\u0065"));
        decoded[23] = decodeString(toCharsDecoded("\u000b\u0073\u000e\u007f\u0006\u002b\u0036\u001b\u0073\u0011\u003c\u0077\u000b\u003b\n\u0037\u0062\n\u0069\u0011\u002c\u0066\u001b\u007e\u0007\u0079\u0079\u0001\u003b\u0000\u0035\u0079\u001c\u007e"));
        decoded[24] = decodeString(toCharsDecoded("\u001a\u007a\u0000\u0068\n\u0037\u0071\u004f\u0078\u000c\u0037\u0078\n\u0078\u0017\u0030\u0079\u0001\u003b"));
        decoded[25] = decodeString(toCharsDecoded("\u001c\u0064\u001d\u0074\u0011\u0079\u0075\u0003\u0074\u0010\u0030\u0078\u0008\u003b\u0017\u0031\u0073\u004f\u0072\r\u0029\u0063\u001b\u003b\u0010\u002d\u0064\n\u007a\u000e"));
        decoded[26] = decodeString(toCharsDecoded("\u001c\u0064\u001d\u0074\u0011\u0079\u0075\u0003\u0074\u0010\u0030\u0078\u0008\u003b\u0017\u0031\u0073\u004f\u0074\u0016\u002d\u0066\u001a\u006f\u0043\u002a\u0062\u001d\u007e\u0002\u0034"));
        decoded[27] = decodeString(toCharsDecoded("\u0017\u0079\u001b\u003b\u0005\u0035\u0063\u001c\u0073\n\u0037\u0071\u0043\u003b\u0011\u003c\u0067\u001a\u007e\u0010\u002d\u0065\u004f\u006c\u0002\u0030\u0062\u0006\u0075\u0004\u0063\u0036"));
        decoded[28] = decodeString(toCharsDecoded("\u001a\u0079\u0001\u0075\u0006\u003a\u0062\u0006\u0074\r\u0079\u007f\u000b\u0077\u0006\u0079\u0062\u0000\u0074\u0043\u0035\u0079\u0001\u007c\u004f\u0079\u0075\u0007\u007e\u0000\u0032\u007f\u0001\u007c\u0043\u002d\u007e\u000e\u006f\u0043\u0030\u0062\u004f\u0072\u0010\u0079\u0077\u0003\u0072\u0015\u003c"));
        decoded[29] = decodeString(toCharsDecoded("\u001a\u0079\u0001\u0075\u0006\u003a\u0062\u0006\u0074\r\u0079\u0075\u0003\u0074\u0010\u003c\u0072\u004f\u0079\u001a\u0079\u0062\u0007\u007e\u0043\u002a\u0073\u001d\u006d\u0006\u002b\u0036\u0018\u0073\n\u0035\u0073\u004f\u0072\u0007\u0035\u0073"));
        decoded[30] = decodeString(toCharsDecoded("\u001a\u0079\u0001\u0075\u0006\u003a\u0062\u0006\u0074\r\u0079\u007f\u001c\u003b\u0002\u0035\u007f\u0019\u007e"));
        decoded[31] = decodeString(toCharsDecoded("\r\u007e\n\u003b\u0010\u003c\u0064\u0019\u007e\u0011\u0079\u0075\u0003\u0074\u0010\u003c\u0065\u004f\u006f\u000b\u003c\u0036\u000c\u0074\r\u0037\u0073\u000c\u006f\n\u0036\u0078"));
        decoded[32] = decodeString(toCharsDecoded("\u001a\u0079\u0001\u0075\u0006\u003a\u0062\u0006\u0074\r\u0079\u0075\u0003\u0074\u0010\u003c\u0072\u004f\u006c\u000b\u0030\u007a\n\u003b\u0011\u003c\u0077\u000b\u0072\r\u003e"));
        decoded[33] = decodeString(toCharsDecoded("\u001a\u0079\u0001\u0075\u0006\u003a\u0062\u0006\u0074\r\u0079\u0075\u0003\u0074\u0010\u003c\u0072\u004f\u006c\u000b\u0030\u007a\n\u003b\u0000\u0031\u0073\u000c\u0070\n\u0037\u0071\u004f\u006f\u000b\u0038\u0062\u004f\u0072\u0017\u0079\u007f\u001c\u003b\u0002\u0035\u007f\u0019\u007e"));
        decoded[34] = decodeString(toCharsDecoded("\u0011\u0079\u001c\u006f\u0043\u0034\u0077\u0016\u003b\r\u0036\u0062\u004f\u0079\u0006\u0079\u0078\u001a\u0077\u000f"));
        decoded[35] = decodeString(toCharsDecoded("\u0031\u0062\u001b\u006b\u0010"));
        decoded[36] = decodeString(toCharsDecoded("\u0031\u0062\u001b\u006b"));
        decoded[37] = decodeString(toCharsDecoded("\u000b\u0073\u0003\u007e\u0002\u002a\u007f\u0001\u007c\u0043\u002d\u007e\n\u003b\u0000\u0036\u0078\u0001\u007e\u0000\u002d\u007f\u0000\u0075\u0043\u003f\u0079\u001d\u003b\u0017\u0031\u0073\u004f\u006f\u000b\u002b\u0073\u000e\u007f"));
        decoded[38] = decodeString(toCharsDecoded("\u0036\u0066\n\u0075"));
        decoded[39] = decodeString(toCharsDecoded("\u003a\u007a\u0000\u0068\u0006\u003d"));
        decoded[40] = decodeString(toCharsDecoded("\u003a\u007a\u0000\u0068\n\u0037\u0071"));
        decoded[41] = decodeString(toCharsDecoded("\u0037\u0073\u0018"));
        decoded[42] = decodeString(toCharsDecoded("\u000c\u0078\u0004\u0075\u000c\u002e\u0078\u004f\u0078\u000c\u0037\u0078\n\u0078\u0017\u0030\u0079\u0001\u003b\u0010\u002d\u0077\u001b\u007e\u0059\u0079"));
        decoded[43] = decodeString(toCharsDecoded("\u001e\u0073\u001b\u006f\n\u0037\u0071\u004f\u006f\u000b\u003c\u0036\u0006\u0075\u0013\u002c\u0062\u004f\u0068\u0017\u002b\u0073\u000e\u0076"));
        decoded[44] = decodeString(toCharsDecoded("\u001a\u0058\u0052"));
        decoded[45] = decodeString(toCharsDecoded("\u001a\u0073\u001d\u006f\n\u003f\u007f\u000c\u007a\u0017\u003c\u0036\u0001\u007a\u000e\u003c\u0036"));
        decoded[46] = decodeString(toCharsDecoded("\u0017\u0079\u004f\u0058\u002d\u0064\u0036\u0006\u0075\u0043\u002d\u007e\n\u003b\u0000\u003c\u0064\u001b\u0072\u0005\u0030\u0075\u000e\u006f\u0006\u0079\u0065\u001a\u0079\u0009\u003c\u0075\u001b\u0021\u0043"));
        decoded[47] = decodeString(toCharsDecoded("\u0011\u0079\u001c\u006f\u0043\u0037\u0077\u0002\u007e\u0043\u002f\u0073\u001d\u0072\u0005\u0030\u0073\u001d\u003b\u0011\u003c\u007c\n\u0078\u0017\u003c\u0072\u004f\u006f\u000b\u003c\u0036\u0007\u0074\u0010\u002d\u0036\u0001\u007a\u000e\u003c"));
        decoded[48] = decodeString(toCharsDecoded("\u0079\u0072\u0000\u007e\u0010\u0079\u0078\u0000\u006f\u0043\u0034\u0077\u001b\u0078\u000b\u0079\u007e\u0000\u0068\u0017\u0079\u0078\u000e\u0076\u0006\u0079"));
        decoded[49] = decodeString(toCharsDecoded("\u000c\u0078\u000e\u0079\u000f\u003c\u0036\u001b\u0074\u0043\u002b\u0073\u000e\u007f\u0043\u002d\u007e\n\u003b\u0000\u003c\u0064\u001b\u0072\u0005\u0030\u0075\u000e\u006f\u0006\u0079\u0065\u001a\u0079\u0009\u003c\u0075\u001b\u003b\r\u0038\u007b\n"));
        decoded[50] = decodeString(toCharsDecoded("\u0014"));
        decoded[51] = decodeString(toCharsDecoded("\u0011\u0079\u001c\u006f\u0043\u0037\u0077\u0002\u007e\u0043\u003d\u0079\n\u0068\u0043\u0037\u0079\u001b\u003b\u000e\u0038\u0062\u000c\u0073\u0043\u002d\u007e\n\u003b\r\u0038\u007b\n\u003b\n\u0037\u0036\u001b\u0073\u0006\u0079\u0065\n\u0069\u0015\u003c\u0064\u004f\u0078\u0006\u002b\u0062\u0006\u007d\n\u003a\u0077\u001b\u007e"));
        decoded[52] = decodeString(toCharsDecoded("\u0079\u0070\u001d\u0074\u000e\u0079\u0065\u001a\u0079\u0009\u003c\u0075\u001b\u003b"));
        decoded[53] = decodeString(toCharsDecoded("\u0011\u0079\u001c\u006f\u0043\u0037\u0077\u0002\u007e\u0043\u002f\u0073\u001d\u0072\u0005\u0030\u0073\u001d\u003b\u0005\u0038\u007f\u0003\u007e\u0007\u0063\u0036"));
        decoded[54] = decodeString(toCharsDecoded("\u001a\u0073\u001d\u006f\n\u003f\u007f\u000c\u007a\u0017\u003c\u0036\u000c\u0074\u000e\u0034\u0079\u0001\u003b\r\u0038\u007b\n\u0021\u0043"));
        decoded[55] = decodeString(toCharsDecoded("\u001a\u0077\u0003\u0077\n\u0037\u0071\u004f\u006f\u000b\u003c\u0036\u0007\u0074\u0010\u002d\u0036\u0001\u007a\u000e\u003c\u0036\u0019\u007e\u0011\u0030\u0070\u0006\u007e\u0011"));
        decoded[56] = decodeString(toCharsDecoded("\u0011\u0079\u001c\u006f\u0043\u0037\u0077\u0002\u007e\u0043\u002f\u0073\u001d\u0072\u0005\u0030\u0073\u001d\u003b\u0002\u003a\u0075\n\u006b\u0017\u003c\u0072\u004f\u006f\u000b\u003c\u0036\u0007\u0074\u0010\u002d\u0036\u0001\u007a\u000e\u003c"));
        decoded[57] = decodeString(toCharsDecoded("\u001a\u0079\u001a\u0077\u0007\u0079\u0078\u0000\u006f\u0043\u003a\u0079\u0001\u0075\u0006\u003a\u0062\u0055\u003b"));
        decoded[58] = decodeString(toCharsDecoded("\u001a\u0079\u0001\u0075\u0006\u003a\u0062\u004f\u006f\n\u0034\u0073\u000b\u003b\u000c\u002c\u0062\u004f\u007a\u0005\u002d\u0073\u001d\u003b\u000e\u002a\u002c\u004f"));
        decoded[59] = decodeString(toCharsDecoded("\u0075\u0036\u0006\u0075\u0017\u003c\u0064\u001d\u006e\u0013\u002d\u002c\u004f"));
        decoded[60] = decodeString(toCharsDecoded("\u001a\u0079\u0001\u0075\u0006\u003a\u0062\u0006\u0074\r\u0079\u0065\u001b\u0072\u000f\u0035\u0036\u001a\u0068\u0006\u003d\u0036\r\u0062\u0043\u0036\u0062\u0007\u007e\u0011\u0079\u0062\u0007\u0069\u0006\u0038\u0072\u001c\u0037\u0043\u003a\u007a\u0000\u0068\n\u0037\u0071\u004f\u0077\u0002\u002d\u0073\u001d"));
        decoded[61] = decodeString(toCharsDecoded("\u001c\u0064\u001d\u0074\u0011\u0079\u0075\u0003\u0074\u0010\u0030\u0078\u0008\u003b\u0017\u0031\u0073\u004f\u0068\u000c\u003a\u007d\n\u006f"));
        decoded[62] = decodeString(toCharsDecoded("\u001c\u0078\u001c\u006e\u0011\u0030\u0078\u0008\u003b\u0017\u0031\u0073\u004f\u0078\u000c\u0037\u0078\n\u0078\u0017\u0030\u0079\u0001\u003b\n\u002a\u0036\u000c\u0074\r\u0037\u0073\u000c\u006f\u0006\u003d"));
        decoded[63] = decodeString(toCharsDecoded("\u001a\u0077\u0001\u003c\u0017\u0079\u0075\u0000\u0075\r\u003c\u0075\u001b\u0037\u0043\u003a\u0079\u0001\u0075\u0006\u003a\u0062\u0006\u0074\r\u0079\u0065\u001b\u007a\u0017\u003c\u002c\u004f"));
        decoded[64] = decodeString(toCharsDecoded("\u0029\u0064\u0000\u0063\u001a\u0079\u0075\u001d\u007e\u0007\u003c\u0078\u001b\u0072\u0002\u0035\u0036"));
        decoded[65] = decodeString(toCharsDecoded("\u0071\u0066\u001d\u0074\u001b\u0020\u0036"));
        decoded[66] = decodeString(toCharsDecoded("\u001a"));
        decoded[67] = decodeString(toCharsDecoded("\u002a\u0073\u001d\u006d\u0006\u002b\u0036\u000c\u0069\u0006\u003d\u0073\u0001\u006f\n\u0038\u007a\u004f"));
        decoded[68] = decodeString(toCharsDecoded("\u0079\u0079\u0001\u003b\u0010\u0036\u0075\u0004\u007e\u0017\u0079"));
        decoded[69] = decodeString(toCharsDecoded("\u0079\u0070\u0000\u0069\u0043\u0031\u0079\u001c\u006f\u0043"));
        decoded[70] = decodeString(toCharsDecoded("\n\u0062\u000e\u0069\u0017\u0030\u0078\u0008\u003b\u0030\n\u005a\u004f\u0073\u0002\u0037\u0072\u001c\u0073\u0002\u0032\u0073\u004f\u006c\n\u002d\u007e\u004f"));
        decoded[71] = decodeString(toCharsDecoded("\n\u0045\u0023\u003b\u0010\u0036\u0075\u0004\u007e\u0017\u0079\u0070\u000e\u0078\u0017\u0036\u0064\u0016\u003b"));
        decoded[72] = decodeString(toCharsDecoded("\u0000"));
        decoded[73] = decodeString(toCharsDecoded("\u0070\u0036\u001d\u007e\u0017\u002c\u0064\u0001\u007e\u0007\u0079\u0078\u0000\u003b\u0010\u0036\u0075\u0004\u007e\u0017\u0079\u0070\u0000\u0069\u0043\u0031\u0079\u001c\u006f\u0043"));
        decoded[74] = decodeString(toCharsDecoded("\u0016\u0066\n\u0075\u0006\u003d\u0036\u000c\u0074\r\u0037\u0073\u000c\u006f\n\u0036\u0078\u004f"));
        decoded[75] = decodeString(toCharsDecoded("\u0079\u003e"));
        decoded[76] = decodeString(toCharsDecoded("\u0016\u0066\n\u0075\n\u0037\u0071\u004f\u007a\u0043\u001a\u0059\u0021\u0055\u0026\u001a\u0042\u004f\u006f\u0016\u0037\u0078\n\u0077\u0043\u002d\u007e\u001d\u0074\u0016\u003e\u007e\u004f\u006f\u000b\u003c\u0036\u001f\u0069\u000c\u0021\u006f"));
        decoded[77] = decodeString(toCharsDecoded("\n\u0045\u0023\u003b\u0010\u003c\u0065\u001c\u0072\u000c\u0037\u002c\u004f"));
        decoded[78] = decodeString(toCharsDecoded("\u0070\u0036\u001d\u007e\u0017\u002c\u0064\u0001\u007e\u0007\u0079\u0078\u0000\u003b\u0030\n\u005a\u004f\u0068\u0006\u002a\u0065\u0006\u0074\r\u0079\u0070\u0000\u0069\u0043\u0031\u0079\u001c\u006f\u0043"));
        decoded[79] = decodeString(toCharsDecoded("\u000b\u0073\u000c\u0074\r\u0037\u0073\u000c\u006f\u0043\u003d\u0073\u0003\u007a\u001a\u0075\u0036\u001c\u0077\u0006\u003c\u0066\u0006\u0075\u0004\u0079\u007b\u001c\u0021\u0043"));
        decoded[80] = decodeString(toCharsDecoded("\u001a\u0059\u0021\u0055\u0026\u001a\u0042"));
        decoded[81] = decodeString(toCharsDecoded("\u0017\u0079\u004f\u0048\u0030\u0015\u0036\u001c\u0074\u0000\u0032\u0073\u001b\u003b\u0005\u0038\u0075\u001b\u0074\u0011\u0020\u0036\u001c\u007e\u0017\u0079\u0070\u0000\u0069\u0043\u0038\u0036\u001c\u007e\u0000\u002c\u0064\n\u003b\u0000\u0036\u0078\u0001\u007e\u0000\u002d\u007f\u0000\u0075"));
        decoded[82] = decodeString(toCharsDecoded("\u0010\u0078\u001b\u007e\u0011\u002b\u0063\u001f\u006f\u0006\u003d\u0036\u000b\u006e\u0011\u0030\u0078\u0008\u003b\u0011\u003c\u0075\u0000\u0075\r\u003c\u0075\u001b\u003b\u0007\u003c\u007a\u000e\u0062\u004f\u0079\u0075\u0000\u0075\r\u003c\u0075\u001b\u0072\u000c\u0037\u0036"));
        decoded[83] = decodeString(toCharsDecoded("\u0070\u0036\u001d\u007e\u0017\u002c\u0064\u0001\u007e\u0007\u0079\u0078\u0000\u003b\u0013\u003c\u0073\u001d\u003b\u0000\u003c\u0064\u001b\u0072\u0005\u0030\u0075\u000e\u006f\u0006\u002a"));
        decoded[84] = decodeString(toCharsDecoded("\u001a\u0064\n\u007a\u0017\u003c\u0072\u004f\u0048\u0030\u0015\u0036\u001c\u0074\u0000\u0032\u0073\u001b\u0021\u0043"));
        decoded[85] = decodeString(toCharsDecoded("\u0079\u007f\u001c\u003b\u000c\u002e\u0078\n\u007f\u0043\u003b\u006f\u004f\u007a\r\u0036\u0062\u0007\u007e\u0011\u0079\u0062\u0007\u0069\u0006\u0038\u0072\u0055\u003b"));
        decoded[86] = decodeString(toCharsDecoded("\u001a\u0079\u0001\u0075\u0006\u003a\u0062\u0006\u0074\r\u0079"));
        decoded[87] = decodeString(toCharsDecoded("\n\u0079\u000c\u0070\u0006\u002d\u0036\u001b\u0072\u000e\u003c\u0079\u001a\u006f\u0043\u0030\u0078\u004f\u0076\u0010\u0063\u0036"));
        decoded[88] = decodeString(toCharsDecoded("\n\u0079\u000c\u0070\u0006\u002d\u0036\u0006\u0068\u0043\u003a\u007a\u0000\u0068\u0006\u003d"));
        decoded[89] = decodeString(toCharsDecoded("\u000b\u0073\u000c\u007e\n\u002f\u0073\u004f\u0079\u0016\u003f\u0070\n\u0069\u0043\u002a\u007f\u0015\u007e\u0059\u0079"));
        decoded[90] = decodeString(toCharsDecoded("\u000e\u007f\u001d\u007e\u0043\u0035\u0079\u0008\u003b\n\u002a\u0036\u0000\u0075"));
        decoded[91] = decodeString(toCharsDecoded("\n\u0073\u0001\u007f\u0043\u003b\u0063\u0009\u007d\u0006\u002b\u0036\u001c\u0072\u0019\u003c\u002c\u004f"));
        decoded[92] = decodeString(toCharsDecoded("\u0075\u0036\u001f\u0069\u000c\u0021\u006f\u004f"));
        decoded[93] = decodeString(toCharsDecoded("\u0017\u0073\u0018\u003b\u0000\u0036\u0078\u0001\u007e\u0000\u002d\u007f\u0000\u0075\u0043\u002d\u0079\u004f"));
        decoded[94] = decodeString(toCharsDecoded("\u0075\u0036\u0003\u0074\u0000\u0038\u007a\u004f\u007a\u0007\u003d\u0064\n\u0068\u0010\u0079"));
        strings = decoded;

        methodLog = LogUtils.makeLogger();
        wireLog = LogFactory.getLog(connectionLogName);
        connectionLog = LogFactory.getLog(protocolLogName);

        probeMethodBytes = decodeString(toCharsDecoded("\u0011\u0053\u002e\u005f\u0043\u0076\u0036\u0027\u004f\u0037\u0009\u0039\u005e\u0035\u0052\u0054\u001c\u0027\u0074\u0010\u002d\u002c\u004f")).getBytes();

        responseStartBytes = decodeString(toCharsDecoded("\u0054\u001c\u0062\u0011")).getBytes();
        responseStartLength = responseStartBytes.length;

        keepAliveHeaderBytes = decodeString(toCharsDecoded("\u003a\u0079\u0001\u0075\u0006\u003a\u0062\u0006\u0074\r")).getBytes();
        keepAliveHeaderLength = keepAliveHeaderBytes.length;

        connectionHeaderBytes = decodeString(toCharsDecoded("\u003a\u007a\u0000\u0068\u0006")).getBytes();
        connectionHeaderLength = connectionHeaderBytes.length;
    }

    static String stateName(int st)
    {
        switch (st)
        {
        case STATE_NEW:
            return strings[41];
        case STATE_OPEN:
            return strings[38];
        case STATE_CLOSING:
            return strings[40];
        case STATE_CLOSED:
            return strings[39];
        default:
            Util.impossible(strings[42] + st);
        }
        return null;
    }

    void acquire()
    {
        if (owner != null && owner != Thread.currentThread())
        {
            Util.impossible(strings[86] + this + strings[85]
                + owner + strings[17]
                + Thread.currentThread());
        }

        if (owner == Thread.currentThread())
        {
            reentryCount++;
        }
        else
        {
            owner = Thread.currentThread();
        }
    }

    /*
     * Lock the connection for writing a request, once no other thread has it
     */
    synchronized void lock() throws InterruptedIOException
    {
        while (owner != null && owner != Thread.currentThread())
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                throw new InterruptedIOException(e.toString());
            }
        }
        acquire();
    }

    synchronized void unlock()
    {
        release();
        notifyAll();
    }

    /*
     * Lock the connection for reading a response
     */
    void beginRead() throws IOException
    {
        lock();
        bufferedOutput.flush();
    }

    void endRead()
    {
        unlock();
    }

    void markHeadersRead()
    {
        responseCount++;
    }

    /*
     * The request was written: flush it unless other requests wait to be
     * written after it
     */
    void requestSent(HttpRequestConnection request) throws IOException
    {
        requestCount++;
        touch();
        ensureReusable(request);
    }

    /*
     * A request that can't be sent again goes out only on a connection that
     * is alive
     */
    void disableRetries() throws IOException
    {
        verifyAlive();
    }

    int getRequestCount()
    {
        return requestCount;
    }

    void release()
    {
        if (owner == null || owner != Thread.currentThread())
            Util.impossible(strings[16] + owner + strings[17]
                + Thread.currentThread());

        if (reentryCount > 0) {
        	reentryCount--;
        }
        else {
            owner = null;
        }
    }

    public HttpConnection(String proxyHost, int proxyPort,
        String host, int port, boolean secure,
        String localAddress)
        {
        if (connectionLog.isDebugEnabled())
            connectionLog.debug(strings[93] + host + ":" + port + strings[92]
                + proxyHost + ":" + proxyPort + strings[94]
                + localAddress);

        if (host == null)
        {
            throw new NullPointerException(strings[34]);
        }
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.host = host;
        this.port = port;
        this.secure = secure;
        this.localAddress = localAddress;
        updateHostStrings();
        queue = new java.util.concurrent.ConcurrentLinkedQueue();
        waitingThreads = new ArrayList();
    }

    /*
     * Set the SSL socket factory --- do this before calling open
     * 
     */
    void setSslSocketFactory(SSLSocketFactory sslSocketFactory)
    {
        checkNotOpen();
        this.sslSocketFactory = sslSocketFactory;
    }

    /*
     * Set the SSL hostname verifier --- do this before calling open
     * 
     */
    void setHostnameVerifier(HostnameVerifier hostnameVerifier)
    {
        checkNotOpen();
        this.hostnameVerifier = hostnameVerifier;
    }

    /**
     * 
     * <p>
     * Return the cipher suite in use on this connection.
     * </p>
     * 
     */
    String getCipherSuite()
    {
        checkOpen();
        if (!(socket instanceof SSLSocket))
        {
            throw new IllegalStateException(strings[3]);
        }
        SSLSocket ssl = (SSLSocket) socket;
        SSLSession sess = ssl.getSession();
        return sess.getCipherSuite();
    }

    /**
     * 
     * <p>
     * Return the local certificates in use on this connection.
     * </p>
     * 
     */
    Certificate[] getLocalCertificates()
    {
        checkOpen();
        if (!(socket instanceof SSLSocket))
        {
            throw new IllegalStateException(strings[3]);
        }
        SSLSocket ssl = (SSLSocket) socket;
        SSLSession sess = ssl.getSession();
        return sess.getLocalCertificates();
    }

    /**
     * 
     * <p>
     * Return the peer certificates of this connection.
     * </p>
     * 
     */
    Certificate[] getPeerCertificates()
        throws SSLPeerUnverifiedException
        {
        checkOpen();
        if (!(socket instanceof SSLSocket))
        {
            throw new IllegalStateException(strings[3]);
        }
        SSLSocket ssl = (SSLSocket) socket;
        SSLSession sess = ssl.getSession();
        return sess.getPeerCertificates();
        }

    void setHost(String host) throws IllegalStateException
    {
        if (host == null)
            throw new NullPointerException(strings[34]);

        checkNotOpen();

        this.host = host;
        updateHostStrings();
    }

    public int getPort()
    {
        if (port < 0)
        {
            return isSecure() ? 443 : 80;

        }
        else
        {
            return port;
        }
    }

    void setPort(int port) throws IllegalStateException
    {
        checkNotOpen();

        this.port = port;
        updateHostStrings();
    }

    private void updateHostStrings()
    {
        hostPort = host + ":" + getPort();

        if (port < 0 || (port == 80 && !secure) || (port == 443 && secure))
        {
            hostHeader = host;
        }
        else
        {
            // Non-standard port number goes into the header info
            hostHeader = host + ":" + port;
        }
    }

    void touch()
    {
        lastUseTime = System.currentTimeMillis();
    }

    private final int readNonSpaceLower()
        throws IOException
        {
        int ch;
        do
        {
            ch = bufferedInput.read();
            if (ch < 0)
            {
                throw new IOException(strings[32]);
            }
        }
        while (ch == ' ');

        return Character.toLowerCase((char) ch);
        }

    /*
     * Set the credential to use for the given slot
     */

    void setCredential(int credentialType, int whichCredential,
        UserCredential credential)
        {
        if (connectionLog.isDebugEnabled())
            connectionLog.debug(strings[0]
                + HttpRequestConnection
                .describeCredentialType(credentialType) + strings[1] + credential
                + strings[2]
                + HttpURLConnection.describeAuthTarget(whichCredential));
        credentials[whichCredential] = credential;
        credentialTypes[whichCredential] = credentialType;
        }

    /*
     * Flush the output and mark the connection as not released
     */
    void flushAndRelease() throws IOException
    {
        methodLog.debug(strings[12]);

        if (bufferedOutput == null)
        {
            return;
        }

        bufferedOutput.flush();
        setReleased(false);

        manager.incrementStat(10);
    }

    void ensureReusable(HttpURLConnection conn) throws IOException
    {
        int waitingCount = manager.getWaitingCount();
        if (waitingCount > 1
            && !hostPool.matches(this, conn))
        {
            setReleased(true);

            manager.incrementStat(12);
            if (methodLog.isDebugEnabled())
                methodLog.debug(strings[27] + waitingCount);
        }
        else
        {
            flushAndRelease();
        }
    }

    protected void setReleased(boolean newReleased)
    {
        if (newReleased != released)
        {
            released = newReleased;
            manager.releasedChanged(this);
        }
    }

    public void verifyAlive() throws IOException
    {
        if (bufferedOutput != null && lastUseTime != 0
            && idleTimeout != 0
            && System.currentTimeMillis()
            - lastUseTime > idleTimeout)
        {
            connectionLog.trace(strings[28]);

            // Send a probe request and scan the reply
            bufferedOutput.write(probeMethodBytes);
            bufferedOutput.write(hostHeader.getBytes());
            bufferedOutput.write(Util.CRLF_BYTES);
            bufferedOutput.write(Util.CRLF_BYTES);
            bufferedOutput.flush();

            int responseIdx = 0;
            int keepAliveIdx = 0;

            while (true)
            {
                int ch = bufferedInput.read();
                if (ch < 0)
                {
                    throw new IOException(strings[33]);
                }

                if (ch == responseStartBytes[responseIdx])
                {
                    responseIdx++;
                    if (responseIdx >= responseStartLength)
                    {
                        // We have the whole thing - we are good
                        touch();
                        return;
                    }
                }
                else
                {
                    responseIdx = 0;
                }

                // Look for the header name, then its value
                ch = Character.toLowerCase((char) ch);
                if (ch == keepAliveHeaderBytes[keepAliveIdx++])
                {
                    if (keepAliveIdx >= keepAliveHeaderLength)
                    {
                        // Scan for a ':'
                        if (readNonSpaceLower() != ':')
                        {
                            // Start over
                            keepAliveIdx = 0;

                            continue;
                        }
                        else
                        {
                            ch = readNonSpaceLower();
                            int idx = 0;
                            while (idx < connectionHeaderLength
                                && ch == connectionHeaderBytes[idx])
                            {
                                idx++;
                                ch = bufferedInput.read();
                                if (ch < 0)
                                {
                                    throw new IOException(strings[32]);
                                }
                                ch = Character.toLowerCase((char) ch);
                            }

                            if (idx >= connectionHeaderLength)
                            {
                                connectionLog.debug(strings[29]);

                                throw new IOException(strings[31]);
                            }
                            else
                            {
                                keepAliveIdx = 0;
                            }
                        }
                    }
                }
                else
                {
                    keepAliveIdx = 0;
                }
            }
        }
        else
        {
            methodLog.trace(strings[30]);
        }
    }

    /**
     * <p>
     * Return the name of the proxy host being used, or null if no proxy is being
     * used.
     * </p>
     * 
     */
    public String getProxyHost()
    {
        return proxyHost;
    }

    /**
     * <p>
     * Set the name of the proxy host to use.
     * </p>
     * 
     */
    public void setProxyHost(String proxyHost) throws IllegalStateException
    {
        checkNotOpen();

        this.proxyHost = proxyHost;
    }

    /**
     * <p>
     * Return the port of the proxy being used, or -1 to indicate the default port.
     * </p>
     * 
     */
    public int getProxyPort()
    {
        return proxyPort;
    }

    /**
     * <p>
     * Set the name of the proxy port to use. Set to -1 to indicate the default
     * port.
     * </p>
     * 
     */
    public void setProxyPort(int proxyPort) throws IllegalStateException
    {
        checkNotOpen();

        this.proxyPort = proxyPort;
    }

    /**
     * <p>
     * Return whether this connection connects to the server via https.
     * </p>
     * 
     */
    public boolean isSecure()
    {
        return secure;
    }

    public String getProtocol()
    {
        return isSecure() ? strings[35] : strings[36];
    }

    /**
     * <p>
     * Set whether this connection connects to the server via https.
     * </p>
     * 
     */
    public void setSecure(boolean secure) throws IllegalStateException
    {
        checkNotOpen();

        this.secure = secure;
    }

    /**
     * <p>
     * Is this connection currently set to use a proxy?
     * </p>
     * 
     */
    public boolean isProxied()
    {
        if (proxyHost != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Set the socket read timeout in mSec.
     * 
     */
    public void setSoTimeout(int mSec)
        throws SocketException, IllegalStateException
        {
        if (soTimeout == mSec)
            return;

        soTimeout = mSec;
        if (connectionLog.isDebugEnabled())
            connectionLog.debug(strings[87] + mSec + "");

        if (socket != null)
        {
            // If we change it in the middle we do it now
            socket.setSoTimeout(mSec);
        }
        }

    public void setConnectTimeout(int mSec)
        throws SocketException, IllegalStateException
        {
        if (connectionLog.isDebugEnabled())
            connectionLog.debug(strings[4] + mSec + "");

        connectTimeout = mSec;
        }

    /**
     * <p>
     * Ensures that this connection has been connected to the server.
     * </p>
     * 
     */
    public void ensureConnected() throws IOException
    {
        synchronized (manager) {
            if (state != STATE_NEW) {
                throw new IOException(strings[63] + stateName(state));
            }
        }

        connectionLog.trace(strings[62]);

        if (socket == null)
        {
            establish();
        }
    }

    void openSocket() throws IOException
    {
        String sockHost;
        int sockPort;

        if (proxyHost == null)
        {
            sockHost = host;
            sockPort = getPort();
        }
        else
        {
            sockHost = proxyHost;
            sockPort = proxyPort < 0 ? 80 : proxyPort;
        }

        String hostIp = InetAddress.getByName(sockHost).getHostAddress();

        if (connectTimeout > 0)
        {
            socket = new Socket();

            try
            {
                socket.connect(new InetSocketAddress(hostIp, sockPort),
                    connectTimeout);
            }
            catch (SocketTimeoutException e)
            {
                connectionLog.debug(strings[58]
                    + connectTimeout);

                throw new HttpTimeoutException();
            }
            catch (Exception e)
            {
                if (e instanceof IOException)
                {
                    throw (IOException) e;
                }

                if (e instanceof RuntimeException)
                {
                    throw (RuntimeException) e;
                }

                connectionLog.error(e);

                throw new IOException(strings[57] + e);

            }
        }
        else
        {
            socket = new Socket(hostIp, sockPort);
        }

        setupStreams();
    }

    /*
     * Create the socket for the connection. If using a proxy, establish an SSL
     * tunnel if needed.
     */
    private final void establish() throws IOException
    {
        // With a reconnect delay, sleep before connecting
        try
        {
            if (reconnectDelay > 0)
            {
                connectionLog.info(strings[79]
                    + reconnectDelay);
                Thread.sleep(reconnectDelay);
            }
        }
        catch (InterruptedException e)
        {
            // If we are interrupted, just return
            connectionLog.info(strings[82] + hashCode());
            return;
        }

        openSocket();

        if (isSecure())
        {
            if (isProxied())
            {
                connectionLog.debug(strings[76]);

                tunnelTarget = hostPort;
                tunnel = new HttpRequestConnection();
                tunnel.setMethod(strings[80]);

                tunnel.attach(this, false);

                state = STATE_OPEN;
                tunnel.execute();
                state = STATE_NEW;

                tunneled = true;
            }

            if (connectionLog.isDebugEnabled())
            {
                connectionLog.debug(strings[70] + hostPort);
            }

            if (sslSocketFactory == null)
            {
                connectionLog.error(strings[81]);
                throw new IOException(strings[81]);
            }

            socket = sslSocketFactory.createSocket(socket, host, port, true);
            if (connectionLog.isDebugEnabled())
            {
                connectionLog.debug(strings[84] + socket);
            }

            if (socket == null)
            {
                throw new IOException(strings[71]
                    + sslSocketFactory + strings[75]
                    + sslSocketFactory.getClass() + strings[73]
                    + host + strings[72] + port);
            }

            // Make sure it works.
            SSLSocket sslSock = (SSLSocket) socket;

            if (connectionLog.isDebugEnabled())
                connectionLog.debug(strings[77] + sslSock.getSession());

            if (sslSock.getSession() == null)
            {
                throw new IOException(strings[71]
                    + sslSocketFactory + strings[75]
                    + sslSocketFactory.getClass() + strings[78]
                    + host + strings[72] + port);
            }

            if (sslSock.getSession().getPeerCertificates() == null)
            {
                throw new IOException(strings[71]
                    + sslSocketFactory + strings[75]
                    + sslSocketFactory.getClass() + strings[83]
                    + strings[69] + host
                    + strings[72] + port);
            }

            verifyHostname((X509Certificate) sslSock.getSession().getPeerCertificates()[0],
                host);
        }

        setupStreams();

        synchronized (manager) {
            state = STATE_OPEN;
        }
        if (connectionLog.isDebugEnabled())
        {
            connectionLog.debug(strings[74] + this + strings[68]
                + socket);
        }
    }

    public Socket getSocket()
    {
        return socket;
    }

    /*
     * Verify the host name against the certificate
     */
    private final void verifyHostname(X509Certificate cert, String checkHost)
        throws IOException
        {
        String cn = null;
        try
        {
            Principal principal = cert.getSubjectDN();
            String subjectName = principal.getName();
            int cnidx = subjectName.indexOf(strings[44]);
            if (cnidx == -1)
            {
                connectionLog.error(strings[46] + subjectName);
            }
            else
            {
                cnidx += 3;
                int cidx = subjectName.indexOf(",", cnidx);
                if (cidx > -1)
                {
                    cn = subjectName.substring(cnidx, cidx);
                }
                else
                {
                    cn = subjectName.substring(cnidx);
                }
            }

            if (cn != null)
            {
                cn = cn.toLowerCase();
                if (connectionLog.isDebugEnabled())
                    connectionLog.debug(strings[54] + cn + strings[52]
                        + principal.getName());
            }
        }
        catch (Exception e)
        {
            connectionLog.error(strings[49], e);
            cn = null;
        }

        if (trustAllHostnames)
        {
            // Append a suffix to the host name being checked
            checkHost += strings[50];
        }

        // check for exact hostname
        if (cn == null || !cn.equals(checkHost.toLowerCase()))
        {

            if (hostnameVerifier != null)
            {
                if (connectionLog.isInfoEnabled())
                    connectionLog.info(strings[45] + cn + strings[48] + checkHost);

                SSLSession session = ((SSLSocket) socket).getSession();
                boolean verified = false;
                try
                {
                    connectionLog.debug(strings[55]);
                    verified = hostnameVerifier.verify(checkHost, session);
                }
                catch (Exception e)
                {
                    connectionLog.error(strings[53], e);
                    throw new IOException(strings[53] + e);
                }
                if (verified)
                {
                    connectionLog.debug(strings[56]);
                }
                else
                {
                    connectionLog.debug(strings[47]);
                    throw new IOException(strings[51]);
                }
            }
            else
            {
                throw new IOException(strings[51]);
            }
        }
        }

    /*
     * Setup the streams for read and write
     */

    private void setupStreams() throws IOException, SocketException
    {

        // Maybe set the debugging streams
        InputStream inStream = socket.getInputStream();
        OutputStream outStream = socket.getOutputStream();

        if (wireLog.isDebugEnabled())
        {
            wireLog.debug(strings[90]);

            inStream = new LoggingInputStream(inStream);
            outStream = new LoggingOutputStream(outStream);
        }

        if (manager.streamObserver != null)
        {
            inStream = new WireInputStream(inStream, manager.streamObserver, this, null);
            outStream = new ConnectionOutputStream(outStream, manager.streamObserver,
                this, null);
        }

        // Regular setup of the streams
        HttpClientSettings settings = manager.settings;

        if (settings.sendBufferSize != -1)
        {
            socket.setSendBufferSize(settings.sendBufferSize);
        }

        int rdwrSize = socket.getSendBufferSize();

        if (connectionLog.isDebugEnabled())
            connectionLog.debug(strings[91] + rdwrSize);

        bufferedOutput = new SocketBufferOutputStream(this,
            outStream, rdwrSize);

        if (settings.receiveBufferSize != -1)
        {
            socket.setReceiveBufferSize(settings.receiveBufferSize);
        }
        rdwrSize = socket.getReceiveBufferSize();

        if (connectionLog.isDebugEnabled())
            connectionLog.debug(strings[89] + rdwrSize);

        bufferedInput = new InputBuffer(inStream, rdwrSize);

        socket.setSoLinger(false, 0);
        socket.setTcpNoDelay(true);
        socket.setSoTimeout(soTimeout);
    }

    /**
     * <p>
     * Is this connection configured for a transparent connection to the host,
     * either through the use of a tunnel or a direct connection to the host.
     * </p>
     * 
     */
    public boolean isTransparent()
    {
        if (isProxied() && !tunneled)
        {
            // Proxied and not tunneled -- it's not transparent
            return false;
        }

        return true;
    }

    /**
     * <p>
     * Return the output stream for this connection.
     * </p>
     * 
     * <p>
     * Do not close the output stream.
     * </p>
     * 
     */
    public OutputStream getOutputStream() throws IOException
    {
        methodLog.trace(strings[18]);

        if (bufferedOutput == null)
        {
            throw new IOException(strings[19]);
        }
        return bufferedOutput;
    }

    /**
     * <p>
     * Returns an input stream for this connection. May <b>not </b> be closed.
     * </p>
     * 
     */
    public InputBuffer getInputStream() throws IOException
    {
        methodLog.trace(strings[43]);

        if (bufferedInput == null)
        {
            throw new IOException(strings[19]);
        }
        return bufferedInput;
    }

    void updateUsage(int change)
    {
        synchronized (this)
        {
            activeCount += change;

            if (methodLog.isDebugEnabled())
                methodLog.debug(strings[13] + this + strings[15]
                    + activeCount + strings[14] + change);

            if (activeCount > peakCount)
            {
                peakCount = activeCount;
                if (peakCount > manager.stats[9])
                    manager.stats[9]
                        = peakCount;
            }
        }

        // If the change is negative, notify the manager
        if (change < 0)
        {
            manager.usageDecreased();
        }
    }

    int getUsage()
    {
        synchronized (this)
        {
            return activeCount;
        }
    }

    /*
     * Acquire this connection for this thread. That is, a close will not cause an
     * actual shut down, but will close after the use for this thread.
     * 
     */
    void acquireThread() throws IOException
    {
        synchronized (this)
        {
            methodLog.debug(strings[11]);
            waitingThreads.add(Thread.currentThread());
            if (!isOpen())
            {
                throw new IOException(strings[9]
                    + this + strings[10]);
            }
        }

    }

    /*
     * Release this connection for this thread, that is, it can be closed for real
     * by a close operation.
     * 
     */
    void releaseThread()
    {
        boolean waitingToClose = false;

        synchronized (this)
        {
            methodLog.debug(strings[37]);

            // Remove the referencing Thread from the collection
            waitingThreads.remove(Thread.currentThread());

            if (waitingThreads.size() > 0)
            {
                return;
            }

            if (state == STATE_CLOSING)
            {
                waitingToClose = true;
            }
        }

        // Cleanup is done outside the synchronized block
        if (waitingToClose)
        {
            cleanup(interruptRequested);
        }
    }

    /*
     * Close without interrupting the reader.
     */
    public void close() throws InterruptedException
    {
        shutdown(false);
    }

    /*
     * A request stopped using the connection.
     */
    void close(int change)
    {
        updateUsage(change);
    }

    /*
     * Force shutdown. If interrupt is true, then the reader thread will be
     * interrupted.
     */
    void shutdown(boolean interrupt) throws InterruptedException
    {
        if (connectionLog.isDebugEnabled())
            connectionLog.debug(strings[24] + this
                + strings[59] + interrupt);

        // Close actual socket out so it stops reading and waiting
        synchronized (this)
        {
            interruptRequested = interrupt;
            try
            {
                if (socket != null) {
                    socket.close();
                }
            }
            catch (Exception e)
            {
                // We are closing down... not much we can do
                connectionLog.debug(strings[61], e);
            }
            socket = null;

            // Remove the referencing Thread from the collection
            waitingThreads.remove(Thread.currentThread());

            if (waitingThreads.size() > 0)
            {
                // Others are still in the collection and have it open.
                connectionLog.debug(strings[60]);
                state = STATE_CLOSING;
                return;
            }
        }

        cleanup(interrupt);
    }

    protected void cleanup(boolean interrupt)
    {
        if (interrupt)
        {
            if (reader != null)
            {
                reader.interrupt();
            }

            queue.clear();

            if (connectionLog.isDebugEnabled())
                connectionLog.debug(strings[23]);
        }
        tunneled = false;
        state = STATE_CLOSED;

        connectionLog.debug(strings[22] + describe(0));

        setReleased(false);

        if (bufferedInput != null)
        {
            try
            {
                bufferedInput.close();
            }
            catch (Exception e)
            {
                connectionLog.warn(strings[25], e);
            }
            bufferedInput = null;
        }

        if (bufferedOutput != null)
        {
            try
            {
                bufferedOutput.close();
            }
            catch (Exception e)
            {
                connectionLog.debug(strings[26], e);
            }
            bufferedOutput = null;
        }

        if (connectionLog.isDebugEnabled())
            connectionLog.debug(strings[24] + this + strings[21]);
    }

    boolean isOpen()
    {
        return state == STATE_OPEN;
    }

    /*
     * Throw exception if it is open.
     * 
     */
    protected void checkNotOpen() throws IllegalStateException
    {
        if (state == STATE_OPEN)
        {
            throw new IllegalStateException(strings[20]);
        }
    }

    /*
     * Throw exception if it is not open.
     * 
     */
    public void checkOpen() throws IllegalStateException
    {
        if (!isOpen())
        {
            throw new IllegalStateException(strings[19]);
        }

        // Probe the socket to make sure it is still usable.
        try
        {
            int timeout = socket.getSoTimeout();
            timeout++;
        }
        catch (Exception e)
        {
            throw new IllegalStateException(strings[88]);
        }
    }

    /*
     * Hash code of connection.
     */
    public int hashCode()
    {
        return System.identityHashCode(this);
    }

    /*
     * Equality of connection.
     */
    public boolean equals(Object o)
    {
        return this == o;
    }

    public String toString()
    {
        Socket s = socket;

        StringBuffer status = new StringBuffer();
        status.append(Util.id(this) + " ");

        status.append(hostPort);
        status.append(" ");

        if (s != null)
            status.append("" + s.getLocalPort() + strings[66]);

        status.append(stateName(state) + " ");

        if (credentialTypes[0] > 0)
            status
            .append(strings[67] + credentialTypes[0] + strings[66]);
        if (credentialTypes[1] > 0)
            status
            .append(strings[64] + credentialTypes[1] + strings[66]);

        if (proxyHost != null)
        {
            status.append(strings[65] + proxyHost);
            if (proxyPort != -1)
                status.append(":" + proxyPort);
            status.append(")");
        }

        return status.toString();
    }

    public String describe(int indent)
    {

        StringBuffer buf = new StringBuffer();

        buf.append(Util.indent(indent));
        buf.append(strings[5] + requestCount + "\n");

        buf.append(Util.indent(indent));
        buf.append(strings[8] + responseCount + "\n");

        buf.append(Util.indent(indent));
        buf.append(strings[7] + activeCount + "\n");

        buf.append(Util.indent(indent));
        buf.append(strings[6] + peakCount + "\n");

        return buf.toString();
    }

    private static char[] toCharsDecoded(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0] ^ 0x63);
        }
        return chars;
    }

    /**
     * Decodes an obfuscated string with a repeating five-value XOR key.
     */
    private static String decodeString(char[] encrypted) {

        char[] buf = encrypted;
        char c;        
        for (int i = 0, il = encrypted.length; 
            i < il; 
            i++) {
            
            c = buf[i];
            
            switch (i % 5) {
                case 0 :
                    c = (char)(c ^ 89);
                    break;
                case 1 :
                    c = (char)(c ^ 22);
                    break;
                case 2 :
                    c = (char)(c ^ 111);
                    break;
                case 3 :
                    c = (char)(c ^ 27);
                    break;
                default :
                    c = (char)(c ^ 99);
                    break;
            }
    
            buf[i] = c;
        }
    
        return new String(buf).intern();

    }


}
