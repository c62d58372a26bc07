/*
 * Holds the raw bytes and decoded fields shared by NTLM messages. parseMessage checks that the
 * bytes start with the signature and reads the type. buildMessage allocates messageLength bytes
 * and writes the same header. Both return the offset after the header, where a subclass goes on
 * with its own fields. Subclasses override appendDetails to add fields to the text logDebug
 * writes.
 */
package com.valtano.http.ntlm;

import com.valtano.http.HttpException;
import com.valtano.util.LogUtils;
import com.valtano.util.Util;

import java.util.Arrays;

import org.apache.commons.logging.Log;

/**
 * The part common to all NTLM messages: the "NTLMSSP" signature, the message
 * type, and the message bytes.
 */

public class NtlmMessage {
    
    private static final Log log = LogUtils.makeLogger();
    
    /** The signature that starts every NTLM message. */
    protected static final byte[] SIGNATURE =
        { 'N', 'T', 'L', 'M', 'S', 'S', 'P', 0 };
    
    /**
     * The message type: 1 (negotiate), 2 (challenge) or 3 (authenticate).
     */
    public int type;
    
    /**
     * The bytes of the message.
     */
    public byte[] message;
    
    /**
     * The length of the message in bytes.
     */
    public int messageLength;
    
    /**
     * The NTLM flags of the message.
     */
    public int flags;
    
    /**
     * The 8 byte challenge nonce sent by the server.
     */
    public byte[] nonce;
    
    public byte[] getBytes() {
        return message;
    }
    
    /**
     * Checks the signature and reads the message type. Returns the index of
     * the first byte after them.
     */
    public int parseMessage() throws HttpException {
        // Twelve bytes is the minimum, 8 of signature and 4 of type; a null or shorter array fails
        // before any read.
        if (message == null || message.length < 12
            || !Arrays.equals(SIGNATURE, 0, SIGNATURE.length, message, 0, SIGNATURE.length))
            throw new HttpException("Not an NTLM message");
        // The type is a 4-byte little-endian number after the signature; it is not checked here,
        // and NtlmType2Message checks it itself.
        type = (int)Util.fromByteLittle(4, message, 8);
        return 12;
    }
    
    /**
     * Creates the message bytes of <code>messageLength</code> and writes the
     * signature and the message type. Returns the index of the first byte
     * after them.
     */
    public int buildMessage() {
        // messageLength must be set before this call; any earlier array is replaced.
        message = new byte[messageLength];
        System.arraycopy(SIGNATURE, 0, message, 0, SIGNATURE.length);
        return Util.toByteLittle(type, 4, message, 8);
    }
    
    /** Appends the fields of the message type to the debug output. */
    public void appendDetails(StringBuffer buf) {
    }
    
    public void logDebug() {
        if (log.isDebugEnabled()) {
            StringBuffer buf = new StringBuffer("NTLM type ");
            buf.append(type);
            buf.append(" message, flags 0x");
            buf.append(Integer.toHexString(flags));
            buf.append("\n");
            appendDetails(buf);
            log.debug(buf.toString());
        }
    }
}
