package com.valtano.http;

import com.valtano.util.LogUtils;

import java.util.Hashtable;

import org.apache.commons.logging.Log;

/***
 * HttpStatus to code text conversion.
 */
public class HttpStatus
{
    // ------------------------------------------------------- Static Variables

    /***
     * Log object for this class
     */
    private static final Log log = LogUtils.makeLogger();

    /***
     * Hashtable mapping HTTP status codes to their status text.
     */
    private static Hashtable reasons = new Hashtable();

    // ----------------------------------------------------- Status Code Members

    /***
     * This Status-Code indicates that the client MAY continue with its request.
     * This interim response is used to inform the client that the initial part
     * of the request has been received and has not yet been rejected by the
     * server.
     */
    public final static int CONTINUE = 100;

    /***
     * This Status-Code indicates that the server understands and is willing to
     * comply with the client's request, via the Upgrade message header field,
     * for a change in the application protocol being used on this connection.
     */
    public final static int SWITCHING_PROTOCOLS = 101;

    /**
     * A WebDAV request may contain many sub-requests involving file operations,
     * requiring a long time to complete the request. This code indicates that
     * the server has received and is processing the request, but no response is
     * available yet. This prevents the client from timing out and assuming the
     * request was lost.
     */
    public final static int PROCESSING = 102;

    /***
     * The request has succeeded. The information returned with the response is
     * dependent on the method used in the request, as follows:
     * <p>
     * GET an entity corresponding to the requested resource is sent in the
     * response
     * <p>
     * HEAD response MUST NOT include a message-body,
     * <p>
     * POST an entity describing or containing the result of the action
     * <p>
     * OPTIONS an entity describing the communication options for the
     * request/response chain.
     */
    public final static int OK = 200;

    /***
     * The request has been fulfilled and resulted in a new resource being
     * created. The newly created resource can be referenced by the URI(s)
     * returned in the entity of the response, with the most specific URI for
     * the resource given by a Location header field.
     */
    public final static int CREATED = 201;

    /***
     * The request has been accepted for processing, but the processing has not
     * been completed.
     */
    public final static int ACCEPTED = 202;

    /***
     * The returned meta information in the entity-header is not the definitive
     * set available from the originating server, but is gathered from a local
     * or a third-party copy. The set presented MAY be a subset or superset of
     * the original version.
     */
    public final static int NON_AUTHORITATIVE_INFORMATION = 203;

    /***
     * The server has fulfilled the request but does not need to return an
     * entity-body, and might want to return updated meta information.
     */
    public final static int NO_CONTENT = 204;

    /***
     * The server has fulfilled the request and the user agent SHOULD reset the
     * document view which caused the request to be sent.
     */
    public final static int RESET_CONTENT = 205;

    /***
     * The server has fulfilled the partial GET request for the resource.
     */
    public final static int PARTIAL_CONTENT = 206;

    /**
     * The response from the server contains more than one independent response.
     * This status is used by WebDAV for many different purposes.
     */
    public final static int MULTI_STATUS = 207;

    /***
     * Same value as MULTIPLE_CHOICES.
     */
    public final static int MULTIPLE_CHOICES_ALT = 300;

    /***
     * The requested resource corresponds to any one of a set of
     * representations.
     */
    public final static int MULTIPLE_CHOICES = 300;

    /***
     * The requested resource has been assigned a new permanent URI and any
     * future references to this resource SHOULD use one of the returned URIs.
     */
    public final static int MOVED_PERMANENTLY = 301;

    /***
     * The requested resource resides temporarily under a different URI. Since
     * the redirection might be altered on occasion, the client SHOULD continue
     * to use the Request-URI for future requests.
     */
    public final static int MOVED_TEMPORARILY = 302;

    /***
     * The response to the request can be found under a different URI and SHOULD
     * be retrieved using a GET method on that resource.
     */
    public final static int SEE_OTHER = 303;

    /***
     * The client has performed a conditional GET request and access is allowed,
     * but the document has not been modified.
     */
    public final static int NOT_MODIFIED = 304;

    /***
     * The requested resource MUST be accessed through the proxy given by the
     * Location field.
     */
    public final static int USE_PROXY = 305;

    /***
     * The requested resource resides temporarily under a different URI. Since
     * the redirection MUST be altered on occasion, the client SHOULD continue to
     * use the Request-URI for future requests.
     */
    public final static int TEMPORARY_REDIRECT = 307;

    /***
     * The request could not be understood by the server due to malformed
     * syntax. The client SHOULD NOT repeat the request without modifications.
     */
    public final static int BAD_REQUEST = 400;

    /***
     * The request requires user authentication.
     */
    public final static int UNAUTHORIZED = 401;

    /***
     * This code is reserved for future use.
     */
    public final static int PAYMENT_REQUIRED = 402;

    /***
     * The server understood the request, but is refusing to fulfill it.
     */
    public final static int FORBIDDEN = 403;

    /***
     * The server has not found anything matching the Request-URI.
     */
    public final static int NOT_FOUND = 404;

    /***
     * The method specified in the Request-Line is not allowed for the resource
     * identified by the Request-URI.
     */
    public final static int METHOD_NOT_ALLOWED = 405;

    /***
     * The resource identified by the request is only capable of generating
     * response entities which have content characteristics not acceptable
     * according to the accept headers sent in the request.
     */
    public final static int NOT_ACCEPTABLE = 406;

    /***
     * This code is similar to Unauthorized (401), but indicates that the client
     * must first authenticate itself with the proxy.
     */
    public final static int PROXY_AUTHENTICATION_REQUIRED = 407;

    /***
     * The client did not produce a request within the time that the server was
     * prepared to wait.
     */
    public final static int REQUEST_TIMEOUT = 408;

    /***
     * A conflict occurred with the request.
     */
    public final static int CONFLICT = 409;

    /***
     * The requested resource is no longer available at the server (EG a mail
     * account that has been deleted) and no forwarding address is known. This
     * condition is expected to be considered permanent.
     */
    public final static int GONE = 410;

    /***
     * The server refuses to accept the request without a defined content-length
     * header.
     */
    public final static int LENGTH_REQUIRED = 411;

    /***
     * The precondition given in one or more of the request-header fields
     * evaluated to false when it was tested on the server
     */
    public final static int PRECONDITION_FAILED = 412;

    /***
     * The server is refusing to process a request because the request entity is
     * larger than the server is willing or able to process.
     */
    public final static int REQUEST_TOO_LONG = 413;

    /***
     * The server is refusing to service the request because the Request-URI is
     * longer than the server is willing to interpret.
     */
    public final static int REQUEST_URI_TOO_LONG = 414;

    /***
     * The server is refusing to service the request because the entity of the
     * request is in a format not supported by the requested resource for the
     * requested method.
     */
    public final static int UNSUPPORTED_MEDIA_TYPE = 415;

    /***
     * The server SHOULD return a response with this status code if a request
     * included a Range request-header field, and none of the range-specifier
     * values in this field overlap the current extent of the selected resource,
     * and the request did not include an If-Range request-header field.
     */
    public final static int REQUESTED_RANGE_NOT_SATISFIABLE = 416;

    /***
     * The expectation given in an Expect request-header field could not be met
     * by this server (the server does not support expectations except for 100
     * (Continue) ).
     */
    public final static int EXPECTATION_FAILED = 417;

    /***
     * There is insufficient space on the resource to store the representation.
     */
    public final static int INSUFFICIENT_SPACE = 419;

    /***
     * An HTTP method other than that specified was required.
     */
    public final static int METHOD_FAILURE = 420;

    /***
     * The request was well-formed but was unable to be followed due to semantic
     * errors.
     */
    public final static int UNPROCESSABLE_ENTITY = 422;

    /***
     * The source or destination resource of a method is locked.
     */
    public final static int LOCKED = 423;

    /***
     * The method failed because it depended on another action that failed.
     */
    public final static int FAILED_DEPENDENCY = 424;

    /***
     * The server encountered an unexpected condition which prevented it from
     * fulfilling the request.
     */
    public final static int INTERNAL_SERVER_ERROR = 500;

    /***
     * The functionality required to fulfill the request is not supported by the
     * server.
     */
    public final static int NOT_IMPLEMENTED = 501;

    /***
     * The server, while acting as a gateway or proxy, received an invalid
     * response from the upstream server it accessed in attempting to fulfill
     * the request.
     */
    public final static int BAD_GATEWAY = 502;

    /***
     * The server is currently unable to handle the request due to a temporary
     * overloading or maintenance of the server.
     */
    public final static int SERVICE_UNAVAILABLE = 503;

    /***
     * The server was acting as a gateway or proxy and did not receive a timely
     * response from the upstream server specified by the URI (e.g. HTTP, FTP,
     * LDAP) or some other auxiliary server (e.g. DNS) it needed to access in
     * attempting to complete the request.
     */
    public final static int GATEWAY_TIMEOUT = 504;

    /***
     * The server does not support, or refuses to support, the HTTP protocol
     * version that was used in the request message.
     */
    public final static int HTTP_VERSION_NOT_SUPPORTED = 505;

    /**
     * The server is unable to store the representation needed to complete the
     * request.
     */
    public final static int INSUFFICIENT_STORAGE = 507;

    /**
     * Return the status text for the specified HTTP status code.
     *
     * @param statusCode The status code for which to look up the status text
     *
     * @return a status text for the given status code, or null if the code is
     *         unknown.
     */
    public static String getStatusText(int statusCode)
    {
        Integer key = new Integer(statusCode);
        if (reasons.containsKey(key))
        {
            return (String)reasons.get(key);
        }
        else
        {
            log.warn(new StringBuffer(warningPrefix).append(statusCode).toString());
            return null;
        }
    }

    // -------------------------------------------------------- Initialization

    static
    {
        addStatusText(HttpStatus.OK, maskChars(toCharBuffer("\u007d\u0078")));
        addStatusText(HttpStatus.CREATED, maskChars(toCharBuffer("\u0071\u0041\u0062\u0000\u0024\u0057\u0057")));
        addStatusText(HttpStatus.ACCEPTED, maskChars(toCharBuffer("\u0073\u0050\u0064\u0004\u0020\u0046\u0056\u0063")));
        addStatusText(HttpStatus.NO_CONTENT, maskChars(toCharBuffer("\u007c\\\u0027\"\u003f\\\u0047\u0062\u000f\u0024")));
        addStatusText(HttpStatus.MOVED_PERMANENTLY, maskChars(toCharBuffer("\u007f\\\u0071\u0004\u0034\u0012\u0063\u0062\u0013\u003d\u0053\u005d\u0062\u000f\u0024\u005e\u004a")));
        addStatusText(HttpStatus.MOVED_TEMPORARILY, maskChars(toCharBuffer("\u007f\\\u0071\u0004\u0034\u0012\u0067\u0062\u000c\u0020\u005d\u0041\u0066\u0013\u0039\u005e\u004a")));
        addStatusText(HttpStatus.NOT_MODIFIED, maskChars(toCharBuffer("\u007c\\\u0073\u0041\u001d\u005d\u0057\u006e\u0007\u0039\u0057\u0057")));
        addStatusText(HttpStatus.BAD_REQUEST, maskChars(toCharBuffer("\u0070\u0052\u0063\u0041\u0002\u0057\u0042\u0072\u0004\u0023\u0046")));
        addStatusText(HttpStatus.UNAUTHORIZED, maskChars(toCharBuffer("\u0067\u005d\u0066\u0014\u0024\u005a\\\u0075\u0008\u002a\u0057\u0057")));
        addStatusText(HttpStatus.FORBIDDEN, maskChars(toCharBuffer("\u0074\\\u0075\u0003\u0039\u0056\u0057\u0062\u000f")));
        addStatusText(HttpStatus.NOT_FOUND, maskChars(toCharBuffer("\u007c\\\u0073\u0041\u0016\u005d\u0046\u0069\u0005")));
        addStatusText(HttpStatus.INTERNAL_SERVER_ERROR, maskChars(toCharBuffer("\u007b\u005d\u0073\u0004\"\\\u0052\u006b\u0041\u0003\u0057\u0041\u0071\u0004\"\u0012\u0076\u0075\u0013\u003f\u0040")));
        addStatusText(HttpStatus.NOT_IMPLEMENTED, maskChars(toCharBuffer("\u007c\\\u0073\u0041\u0019\u005f\u0043\u006b\u0004\u003d\u0057\u005d\u0073\u0004\u0034")));
        addStatusText(HttpStatus.BAD_GATEWAY, maskChars(toCharBuffer("\u0070\u0052\u0063\u0041\u0017\u0053\u0047\u0062\u0016\u0031\u004b")));
        addStatusText(HttpStatus.SERVICE_UNAVAILABLE, maskChars(toCharBuffer("\u0061\u0056\u0075\u0017\u0039\u0051\u0056\u0027\u0034\u003e\u0053\u0045\u0066\u0008\u003c\u0053\u0051\u006b\u0004")));
        addStatusText(HttpStatus.CONTINUE, maskChars(toCharBuffer("\u0071\\\u0069\u0015\u0039\\\u0046\u0062")));
        addStatusText(HttpStatus.TEMPORARY_REDIRECT, maskChars(toCharBuffer("\u0066\u0056\u006a\u0011\u003f\u0040\u0052\u0075\u0018\u0070\u0060\u0056\u0063\u0008\"\u0057\u0050\u0073")));
        addStatusText(HttpStatus.METHOD_NOT_ALLOWED, maskChars(toCharBuffer("\u007f\u0056\u0073\u0009\u003f\u0056\u0013\u0049\u000e\u0024\u0012\u0072\u006b\r\u003f\u0045\u0056\u0063")));
        addStatusText(HttpStatus.CONFLICT, maskChars(toCharBuffer("\u0071\\\u0069\u0007\u003c\u005b\u0050\u0073")));
        addStatusText(HttpStatus.PRECONDITION_FAILED, maskChars(toCharBuffer("\u0062\u0041\u0062\u0002\u003f\\\u0057\u006e\u0015\u0039\u005d\u005d\u0027\u0027\u0031\u005b\u005f\u0062\u0005")));
        addStatusText(HttpStatus.REQUEST_TOO_LONG, maskChars(toCharBuffer("\u0060\u0056\u0076\u0014\u0035\u0041\u0047\u0027\u0035\u003f\u005d\u0013\u004b\u000e\u003e\u0055")));
        addStatusText(HttpStatus.REQUEST_URI_TOO_LONG, maskChars(toCharBuffer("\u0060\u0056\u0076\u0014\u0035\u0041\u0047\u002a\u0034\u0002\u007b\u0013\u0053\u000e\u003f\u0012\u007f\u0068\u000f\u0037")));
        addStatusText(HttpStatus.UNSUPPORTED_MEDIA_TYPE, maskChars(toCharBuffer("\u0067\u005d\u0074\u0014\u0020\u0042\\\u0075\u0015\u0035\u0056\u0013\u004a\u0004\u0034\u005b\u0052\u0027\u0035\u0029\u0042\u0056")));
        addStatusText(HttpStatus.MULTIPLE_CHOICES, maskChars(toCharBuffer("\u007f\u0046\u006b\u0015\u0039\u0042\u005f\u0062\u0041\u0013\u005a\\\u006e\u0002\u0035\u0041")));
        addStatusText(HttpStatus.SEE_OTHER, maskChars(toCharBuffer("\u0061\u0056\u0062\u0041\u001f\u0046\u005b\u0062\u0013")));
        addStatusText(HttpStatus.USE_PROXY, maskChars(toCharBuffer("\u0067\u0040\u0062\u0041\u0000\u0040\\\u007f\u0018")));
        addStatusText(HttpStatus.PAYMENT_REQUIRED, maskChars(toCharBuffer("\u0062\u0052\u007e\u000c\u0035\\\u0047\u0027\u0033\u0035\u0043\u0046\u006e\u0013\u0035\u0056")));
        addStatusText(HttpStatus.NOT_ACCEPTABLE, maskChars(toCharBuffer("\u007c\\\u0073\u0041\u0011\u0051\u0050\u0062\u0011\u0024\u0053\u0051\u006b\u0004")));
        addStatusText(HttpStatus.PROXY_AUTHENTICATION_REQUIRED, maskChars(toCharBuffer("\u0062\u0041\u0068\u0019\u0029\u0012\u0072\u0072\u0015\u0038\u0057\u005d\u0073\u0008\u0033\u0053\u0047\u006e\u000e\u003e\u0012\u0061\u0062\u0010\u0025\u005b\u0041\u0062\u0005")));
        addStatusText(HttpStatus.REQUEST_TIMEOUT, maskChars(toCharBuffer("\u0060\u0056\u0076\u0014\u0035\u0041\u0047\u0027\u0035\u0039\u005f\u0056\u0068\u0014\u0024")));
        addStatusText(HttpStatus.SWITCHING_PROTOCOLS, maskChars(toCharBuffer("\u0061\u0044\u006e\u0015\u0033\u005a\u005a\u0069\u0006\u0070\u0062\u0041\u0068\u0015\u003f\u0051\\\u006b\u0012")));
        addStatusText(HttpStatus.NON_AUTHORITATIVE_INFORMATION, maskChars(toCharBuffer("\u007c\\\u0069\u0041\u0011\u0047\u0047\u006f\u000e\"\u005b\u0047\u0066\u0015\u0039\u0044\u0056\u0027\u0028\u003e\u0054\\\u0075\u000c\u0031\u0046\u005a\u0068\u000f")));
        addStatusText(HttpStatus.RESET_CONTENT, maskChars(toCharBuffer("\u0060\u0056\u0074\u0004\u0024\u0012\u0070\u0068\u000f\u0024\u0057\u005d\u0073")));
        addStatusText(HttpStatus.PARTIAL_CONTENT, maskChars(toCharBuffer("\u0062\u0052\u0075\u0015\u0039\u0053\u005f\u0027\"\u003f\\\u0047\u0062\u000f\u0024")));
        addStatusText(HttpStatus.GATEWAY_TIMEOUT, maskChars(toCharBuffer("\u0075\u0052\u0073\u0004\u0027\u0053\u004a\u0027\u0035\u0039\u005f\u0056\u0068\u0014\u0024")));
        addStatusText(HttpStatus.HTTP_VERSION_NOT_SUPPORTED, maskChars(toCharBuffer("\u007a\u0047\u0073\u0011\u0070\u0064\u0056\u0075\u0012\u0039\u005d\u005d\u0027\u002f\u003f\u0046\u0013\u0054\u0014\u0020\u0042\\\u0075\u0015\u0035\u0056")));

        addStatusText(HttpStatus.GONE, maskChars(toCharBuffer("\u0075\\\u0069\u0004")));
        addStatusText(HttpStatus.LENGTH_REQUIRED, maskChars(toCharBuffer("\u007e\u0056\u0069\u0006\u0024\u005a\u0013\u0055\u0004\u0021\u0047\u005a\u0075\u0004\u0034")));
        addStatusText(HttpStatus.REQUESTED_RANGE_NOT_SATISFIABLE, maskChars(toCharBuffer("\u0060\u0056\u0076\u0014\u0035\u0041\u0047\u0062\u0005\u0070\u0060\u0052\u0069\u0006\u0035\u0012\u007d\u0068\u0015\u0070\u0061\u0052\u0073\u0008\u0023\u0054\u005a\u0066\u0003\u003c\u0057")));
        addStatusText(HttpStatus.EXPECTATION_FAILED, maskChars(toCharBuffer("\u0077\u004b\u0077\u0004\u0033\u0046\u0052\u0073\u0008\u003f\\\u0013\u0041\u0000\u0039\u005e\u0056\u0063")));
        addStatusText(HttpStatus.PROCESSING, maskChars(toCharBuffer("\u0062\u0041\u0068\u0002\u0035\u0041\u0040\u006e\u000f\u0037")));
        addStatusText(HttpStatus.MULTI_STATUS, maskChars(toCharBuffer("\u007f\u0046\u006b\u0015\u0039\u001f\u0060\u0073\u0000\u0024\u0047\u0040")));

        addStatusText(HttpStatus.UNPROCESSABLE_ENTITY, maskChars(toCharBuffer("\u0067\u005d\u0077\u0013\u003f\u0051\u0056\u0074\u0012\u0031\u0050\u005f\u0062\u0041\u0015\\\u0047\u006e\u0015\u0029")));
        addStatusText(HttpStatus.INSUFFICIENT_SPACE, maskChars(toCharBuffer("\u007b\u005d\u0074\u0014\u0036\u0054\u005a\u0064\u0008\u0035\\\u0047\u0027\u0032\u0020\u0053\u0050\u0062\u0041\u001f\\\u0013\u0055\u0004\u0023\u005d\u0046\u0075\u0002\u0035")));
        addStatusText(HttpStatus.METHOD_FAILURE, maskChars(toCharBuffer("\u007f\u0056\u0073\u0009\u003f\u0056\u0013\u0041\u0000\u0039\u005e\u0046\u0075\u0004")));
        addStatusText(HttpStatus.LOCKED, maskChars(toCharBuffer("\u007e\\\u0064\n\u0035\u0056")));
        addStatusText(HttpStatus.INSUFFICIENT_STORAGE, maskChars(toCharBuffer("\u007b\u005d\u0074\u0014\u0036\u0054\u005a\u0064\u0008\u0035\\\u0047\u0027\u0032\u0024\u005d\u0041\u0066\u0006\u0035")));
        addStatusText(HttpStatus.FAILED_DEPENDENCY, maskChars(toCharBuffer("\u0074\u0052\u006e\r\u0035\u0056\u0013\u0043\u0004\u0020\u0057\u005d\u0063\u0004\u003e\u0051\u004a")));

    }

    private static String warningPrefix = maskChars(toCharBuffer("\u0067\u005d\u006c\u000f\u003f\u0045\u005d\u0027\u0029\u0004\u0066\u0063\u0027\u0012\u0024\u0053\u0047\u0072\u0012\u0070\u0051\\\u0063\u0004\u006a\u0012"));

    private static void addStatusText(int code, String txt)
    {
        reasons.put(new Integer(code), txt);
    }

    private static char[] toCharBuffer(String string)
    {
        char[] chars = string.toCharArray();
        if (chars.length < 2)
        {
            // Extra mask applied to the first character of short strings
            chars[0] = (char)(chars[0] ^ 0x50);
        }
        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String maskChars(char[] chars)
    {
        for (int i = 0, n = chars.length; i < n; ++i)
        {
            char m;
            switch (i % 5)
            {
                case 0:
                    m = 0x32;
                    break;
                case 1:
                    m = 0x33;
                    break;
                case 2:
                    m = 0x07;
                    break;
                case 3:
                    m = 0x61;
                    break;
                default:
                    m = 0x50;
                    break;
            }
            chars[i] = (char)(chars[i] ^ m);
        }
        return (new String(chars)).intern();
    }
}
