/*
 * Decodes a server challenge: after the common header it reads the flags, the 8-byte nonce and, if
 * the message is long enough, the target information its descriptor points to. Fields keep their
 * defaults until parseMessage runs.
 */
package com.valtano.http.ntlm;

import com.valtano.http.HttpException;
import com.valtano.util.HexDump;
import com.valtano.util.Util;

/**
 * An NTLM type 2 message sent from server to client. Known as a
 * <i>Challenge</i> message.
 */

public class NtlmType2Message extends NtlmMessage {
    
    /**
     * The target information block (NTLMv2), empty if the server sent none.
     */
    protected byte[] targetBlock = new byte[0];
    
    public NtlmType2Message(byte[] message) {
        this.message = message;
    }
    
    public long getFlags() {
        // The mask widens without sign extension, so flags with the top bit set, 0x80000000, read
        // as 2147483648 rather than negative.
        return flags & 0xffffffffL;
    }
    
    public byte[] getTargetBlock() {
        return targetBlock;
    }
    
    /**
     * Parse the input based on the assumption that it is an NTLM type two
     * message.
     */
    public int parseMessage() throws HttpException {
        int index = super.parseMessage();
        
        if (type != 2)
            throw new HttpException("Not an NTLM type 2 message: type "
                + type);
        // 32 bytes cover the header (12), the skipped target name (8), flags (4) and nonce (8),
        // all read below without further checks.
        if (message.length < 32)
            throw new HttpException("NTLM type 2 message too short: "
                + message.length);
        messageLength = message.length;
        
        // Skip the target name
        index += 8;
        flags = (int)Util.fromByteLittle(4, message, index);
        index += 4;
        nonce = new byte[8];
        System.arraycopy(message, index, nonce, 0, 8);
        index += 8;
        
        // Skip the context; the target information follows, if present
        index += 8;
        // The target information descriptor starts at 40, with a 2-byte length and a 4-byte offset
        // at +4; shorter messages keep the empty block.
        if (message.length >= index + 8) {
            int length = (int)Util.fromByteLittle(2, message, index);
            int offset = (int)Util.fromByteLittle(4, message, index + 4);
            // The copy must stay inside the message: length 100 at offset 48 needs at least 148
            // bytes.
            if (offset < 0 || length > message.length - offset)
                throw new HttpException("Invalid NTLM target information: length "
                    + length + ", offset " + offset);
            targetBlock = new byte[length];
            System.arraycopy(message, offset, targetBlock, 0, length);
            index += 8;
        }
        
        logDebug();
        return index;
    }
    
    public void appendDetails(StringBuffer buf) {
        buf.append("Nonce:\n");
        buf.append(HexDump.dumpBytes(nonce));
    }
}
