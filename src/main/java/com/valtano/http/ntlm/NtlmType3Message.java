package com.valtano.http.ntlm;

import com.valtano.http.HttpException;
import com.valtano.util.HexDump;
import com.valtano.util.LogUtils;
import com.valtano.util.RijndaelCipher;
import com.valtano.util.Util;

import org.bouncycastle.crypto.Digest;
import org.apache.commons.logging.Log;

/**
 * An NTLM type 3 message sent from client to server. Known as an
 * <i>Authentication</i> message.
 */

public class NtlmType3Message extends NtlmMessage {
    
    private static final Log log = LogUtils.makeLogger();
    
    /**
     * The MS Windows host name of the client.
     */
    public String host;
    
    /**
     * The MS Windows user name of the principal being authenticated (for
     * example, "Administrator").
     */
    public String user;
    
    /**
     * The domain name of the user principal being authenticated (for example,
     * "Domain").
     */
    public String domain;
    
    /**
     * The user's password.
     */
    public String password;
    
    /**
     * The NT response computed from the challenge, password, etc.
     */
    public byte[] ntResponse;
    
    /**
     * The LM response computed from the challenge, password, etc.
     */
    public byte[] lmResponse;
    
    /**
     * Are OEM strings being used?
     */
    protected boolean encodingOem;
    
    /**
     * The NTLM type 2 message from the server being responded to.
     */
    protected NtlmType2Message challenge;
    
    /** The length of an HMAC input block in bytes. */
    protected static final int HMAC_BLOCK_SIZE = 0x40; // 64
    
    /** The length of the LMHASH password in bytes. */
    protected static final int LM_PASSWORD_LENGTH = 0xe; // 14
    
    /** The length of the LMHASH response blocks in bytes. */
    protected static final int LM_RESPONSE_LENGTH = 0x18; // 24
    
    /** The length of the padded password hash used as DES key material, in bytes. */
    protected static final int KEY_LENGTH = 0x15; // 21
    
    public void setHost(String h) {
        host = h;
    }
    
    public void setUser(String u) {
        user = u;
    }
    
    public void setDomain(String d) {
        domain = d;
    }
    
    public void setPassword(String p) {
        password = p;
    }
    
    public void setEncodingOem(boolean v) {
        encodingOem = v;
    }
    
    public void setChallenge(NtlmType2Message c) {
        challenge = c;
    }
    
    /** Computes a key DES from 7 key bytes at a given offset. */
    private static byte[] makeDesKey(byte[] bytes, int offset) {
        byte[] key7 = new byte[7];
        System.arraycopy(bytes, offset, key7, 0, 7);
        
        byte[] key8 = new byte[8];
        
        key8[0] = key7[0];
        
        key8[1] =
            (byte)((key7[0] << 7) | (((key7[1] & 0xff) >>> 1) & 0x7f));
        key8[2] =
            (byte)((key7[1] << 6) | (((key7[2] & 0xff) >>> 2) & 0x3f));
        key8[3] =
            (byte)((key7[2] << 5) | (((key7[3] & 0xff) >>> 3) & 0x1f));
        key8[4] =
            (byte)((key7[3] << 4) | (((key7[4] & 0xff) >>> 4) & 0x0f));
        key8[5] =
            (byte)((key7[4] << 3) | (((key7[5] & 0xff) >>> 5) & 0x07));
        key8[6] =
            (byte)((key7[5] << 2) | (((key7[6] & 0xff) >>> 6) & 0x03));
        key8[7] = (byte)(key7[6] << 1);
        
        org.bouncycastle.crypto.params.DESParameters.setOddParity(key8);
        return key8;
    }
    
    /**
     * Computes the 24 byte response for the given LMHASH password and the given
     * 8 byte challenge nonce.
     */
    public static byte[] lmResponse(String password, byte[] challenge)
        throws Exception {
        
        byte[] key = lmPasswordHash(password);
        return desResponse(key, challenge);
    }
    
    /**
     * Computes the 24 byte response for the given NTHASH password and the given
     * 8 byte challenge nonce.
     */
    public static byte[] ntResponse(String password, byte[] challenge)
        throws Exception {
        
        byte[] key = ntPasswordHash(password);
        return desResponse(key, challenge);
    }
    
    /**
     * Computes the NTLMv2 response for the given NTHASH password, the given 8
     * byte challenge nonce, and the given client nonce response.
     */
    public static byte[] ntlmv2Response(String domain, String user,
                                        String password,
                                        byte[] targetInformation,
                                        byte[] challenge,
                                        byte[] clientNonceResponse)
        throws Exception {
        
        byte ntlmv2Hash[] = ntlmv2Hash(domain, user, password);
        byte[] blob =
            buildNtlmv2Blob(targetInformation,
                            clientNonceResponse);
        return appendHmacMd5(ntlmv2Hash, blob, challenge);
    }
    
    /**
     * Computes the LMv2 response for the given NTHASH password, the given 8
     * byte challenge nonce, and the given client nonce.
     */
    public static byte[] lmv2Response(String domain, String user,
                                      String password,
                                      byte[] challenge,
                                      byte[] clientNonce) throws Exception {
        
        byte ntlmv2Hash[] = ntlmv2Hash(domain, user, password);
        return appendHmacMd5(ntlmv2Hash, clientNonce, challenge);
    }
    
    /**
     * Computes the NTLM2 response for the given NTHASH password, the given 8
     * byte challenge nonce, and the given client nonce response.
     */
    public static byte[] ntlm2SessionResponse(String password,
                                              byte[] challenge,
                                              byte[] clientNonce)
        throws Exception {
        
        byte[] ntHash = ntPasswordHash(password);
        Digest digest = new org.bouncycastle.crypto.digests.MD5Digest();

        byte[] sessionHash = new byte[digest.getDigestSize()];
        digest.update(challenge, 0, challenge.length);
        digest.update(clientNonce, 0, clientNonce.length);
        digest.doFinal(sessionHash, 0);

        byte[] sessionNonce = new byte[8];
        System.arraycopy(sessionHash, 0, sessionNonce, 0, 8);
        byte[] ntlm2Response = desResponse(ntHash, sessionNonce);
        
        return ntlm2Response;
    }

    /** Returns the LMHASH computed from the given password. */
    private static byte[] lmPasswordHash(String password) throws Exception {
        byte[] keyBytes = password.toUpperCase().getBytes(strings3[1]);
        byte[] strengthenedKey = new byte[LM_PASSWORD_LENGTH];
        int len = Math.min(keyBytes.length, strengthenedKey.length);
        System.arraycopy(keyBytes, 0, strengthenedKey, 0, len);
        
        // The magic constant that is encrypted with each half of the key
        byte[] magicConstant = strings3[2].getBytes(strings3[1]);
        
        byte[] lmHash = new byte[16];
        
        // Encrypt magic constant with key.
        RijndaelCipher.encrypt(true, magicConstant,
                               makeDesKey(strengthenedKey, 0),
                               lmHash, 0);
        RijndaelCipher.encrypt(true, magicConstant,
                               makeDesKey(strengthenedKey, 7),
                               lmHash, 0x8);
        
        return lmHash;
    }
    
    /** Returns the NTHASH computed from the given password. */
    private static byte[] ntPasswordHash(String password) throws Exception {
        byte[] passBytes = password.getBytes(strings3[0]);
        Digest md4 = new org.bouncycastle.crypto.digests.MD4Digest();
        
        // Compute the MD4 hash
        byte[] ntHash = new byte[md4.getDigestSize()];
        md4.update(passBytes, 0, passBytes.length);
        md4.doFinal(ntHash, 0);
        
        // Pad the hash
        byte[] key = new byte[KEY_LENGTH];
        System.arraycopy(ntHash, 0, key, 0, ntHash.length);
        
        return key;
    }
    
    /** Returns the NTLMv2 hash computed from the given password. */
    private static byte[] ntlmv2Hash(String domain, String user,
                                     String password)
        throws Exception {
        
        byte[] ntHash = ntPasswordHash(password);
        
        StringBuffer buf = new StringBuffer(user.toUpperCase());
        if (domain != null) {
            buf.append(domain.toUpperCase());
        }
        byte[] bytes = buf.toString().getBytes(strings3[0]);
        
        byte[] ntlmv2Hash = hmacMd5(bytes, ntHash);
        return ntlmv2Hash;
    }
    
    /** Computes the 24 byte response based on the given key and challenge. */
    private static byte[] desResponse(byte[] key, byte[] challenge)
        throws Exception {
        
        // Create response
        byte[] response = new byte[LM_RESPONSE_LENGTH];
        
        byte[] keyBytes = new byte[KEY_LENGTH];
        System.arraycopy(key, 0, keyBytes, 0, 16);
        
        RijndaelCipher.encrypt(true, challenge,
                               makeDesKey(keyBytes, 0),
                               response, 0);
        RijndaelCipher.encrypt(true, challenge,
                               makeDesKey(keyBytes, 7),
                               response, 8);
        RijndaelCipher.encrypt(true, challenge,
                               makeDesKey(keyBytes, 14),
                               response, 16);
        
        return response;
    }
    
    /**
     * Returns the result of computing HMAC and MD5 on the concatention of the
     * given nonce and the given blob, with respect to the given key, followed
     * by the blob.
     */
    private static byte[] appendHmacMd5(byte[] key, byte[] blob, byte[] nonce)
        throws Exception {
        
        byte[] buffer = new byte[nonce.length + blob.length];
        System.arraycopy(nonce, 0, buffer, 0, nonce.length);
        System.arraycopy(blob, 0, buffer, nonce.length, blob.length);
        byte[] hmacMd5 =
            hmacMd5(buffer, key);
        
        byte[] result = new byte[hmacMd5.length + blob.length];
        System.arraycopy(hmacMd5, 0, result, 0, hmacMd5.length);
        System.arraycopy(blob, 0, result, hmacMd5.length, blob.length);
        
        return result;
    }
    
    /** Builds the blob used by NTLMv2. */
    private static byte[] buildNtlmv2Blob(byte[] targetInformation,
                                          byte[] clientNonce) {
        
        byte[] responseVersion = new byte[4];
        responseVersion[0] = 0x01;
        responseVersion[1] = 0x01;
        
        byte[] hiResponseVersion = new byte[4];
        byte[] reserved1 = new byte[4];
        byte[] reserved2 = new byte[4];
        
        // Milliseconds between 1601 and 1970
        long epochOffsetMillis =
            (((369l * 365l) + 89l) * 24l * 60l * 60l * 1000l);
        
        long time = (System.currentTimeMillis() + epochOffsetMillis) * 10000l;
        
        byte[] timestamp = new byte[8];
        for (int i = 0; i < 8; i++) {
            timestamp[i] = (byte)time;
            time >>>= 8;
        }          
        
        int len = responseVersion.length +
            hiResponseVersion.length +
            reserved1.length +
            timestamp.length +
            clientNonce.length +
            reserved2.length +
            targetInformation.length;
        byte[] blob = new byte[len];

        int pos = 0;
        System.arraycopy(responseVersion, 0, blob, pos, responseVersion.length);
        pos += responseVersion.length;
        System.arraycopy(hiResponseVersion, 0, blob, pos, hiResponseVersion.length);
        pos += hiResponseVersion.length;
        System.arraycopy(timestamp, 0, blob, pos, timestamp.length);
        pos += timestamp.length;
        System.arraycopy(clientNonce, 0, blob, pos, clientNonce.length);
        pos += clientNonce.length;
        System.arraycopy(reserved2, 0, blob, pos, reserved2.length);
        pos += reserved2.length;
        System.arraycopy(targetInformation, 0, blob, pos, targetInformation.length);
        pos += targetInformation.length;
        System.arraycopy(reserved1, 0, blob, pos, reserved1.length);
        
        return blob;
    }
    
    /** Compute a HMAC MD5 for the given input bytes and key. */
    private static byte[] hmacMd5(byte[] value, byte[] key)
        throws Exception {
        
        byte[] ipad = new byte[HMAC_BLOCK_SIZE];
        byte[] opad = new byte[HMAC_BLOCK_SIZE];
        for (int i = 0; i < HMAC_BLOCK_SIZE; i++) {
            ipad[i] = (byte)0x36;
            opad[i] = (byte)0x5C;
        }
        
        for (int i = key.length - 1; i >= 0; i--) {
            ipad[i] ^= key[i];
            opad[i] ^= key[i];
        }
        
        byte[] content = new byte[HMAC_BLOCK_SIZE + value.length];
        System.arraycopy(ipad, 0, content, 0, HMAC_BLOCK_SIZE);
        System.arraycopy(value, 0, content, HMAC_BLOCK_SIZE, value.length);
        
        Digest md5 = new org.bouncycastle.crypto.digests.MD5Digest();
        md5.update(content, 0, content.length);
        byte[] digest = new byte[md5.getDigestSize()];
        md5.doFinal(digest, 0);
        
        content = new byte[HMAC_BLOCK_SIZE + digest.length];
        System.arraycopy(opad, 0, content, 0, HMAC_BLOCK_SIZE);
        System.arraycopy(digest, 0, content, HMAC_BLOCK_SIZE, digest.length);
        
        md5.update(content, 0, content.length);
        md5.doFinal(digest, 0);
        return digest;
    }
    
    /**
     * Computes the LM and NT response fields for the challenge.
     */
    protected void computeResponses() {
        try {
            // Copy of the challenge message bytes
            byte[] challengeNonce = new byte[challenge.messageLength];
            System.arraycopy(challenge.getBytes(), 0,
                             challengeNonce, 0, challenge.messageLength);
            
            // The client nonce is the current time
            byte[] clientNonce = new byte[8];
            
            Util.toByteLittle(System.currentTimeMillis(), 8, clientNonce, 0);
            
            switch (Ntlm._authMessageLmResponse) {
            case 1:
                lmResponse = NtlmType3Message.lmResponse(password,
                                                         nonce);
                break;
            case 2:
                lmResponse = NtlmType3Message.lmv2Response(domain, user,
                                                           password,
                                                           nonce,
                                                           clientNonce);
                break;
            case 3:
                if ((challenge.getFlags() &
                     0x800000L) != 0L) {
                    lmResponse = NtlmType3Message.lmv2Response(domain,
                                                               user, 
                                                               password,
                                                               nonce,
                                                               clientNonce); 
                   }
                else {
                    lmResponse = NtlmType3Message.lmResponse(password,
                                                             nonce);
                }
                break;
            default:
                break;
            }
            
            switch (Ntlm._authMessageNtResponse) {
            case 1:
                ntResponse = NtlmType3Message.ntResponse(password,
                                                         nonce);
                break;
            case 2:
                ntResponse = 
                    NtlmType3Message.ntlmv2Response(domain, user, password,
                                                    challenge.getTargetBlock(),
                                                    nonce, clientNonce);
                flags |= 0x80000L;
                break;
            case 3:
                if ((challenge.getFlags() &
                     0x800000L) != 0L) {
                    ntResponse = NtlmType3Message.ntlmv2Response(
                            domain, user, password,
                            challenge.getTargetBlock(),
                            nonce,
                            clientNonce);
                    flags |= 0x80000L;
                }
                else {
                    ntResponse = 
                        NtlmType3Message.ntResponse(password, nonce);                        
                }
                break;
            default:
                break;   
            }
        } catch (Exception e) {
            Util.impossible(e);
        }
    }
    
    /**
     * Parse the input based on the assumption that it is an NTLM type three
     * message.
     */
    public int parseMessage() throws HttpException {
        int index = super.parseMessage();
        
        if (type != 3)
            throw new HttpException(
                                    strings3[9] +
                                    type);
        
        checkBounds(52, index);
        
        int length;
        int offset;
        
        length = (int)Util.fromByteLittle(2, message, index);
        index += 2;
        index += 2;
        offset = (int)Util.fromByteLittle(4, message, index);
        index += 4;
        
        int lmresplength = length;
        int lmrespoffset = offset;
        
        length = (int)Util.fromByteLittle(2, message, index);
        index += 2;
        index += 2;
        offset = (int)Util.fromByteLittle(4, message, index);
        index += 4;
        
        int ntresplength = length;
        int ntrespoffset = offset;
        
        length = (int)Util.fromByteLittle(2, message, index);
        index += 2;
        index += 2;
        offset = (int)Util.fromByteLittle(4, message, index);
        index += 4;
        
        int domainlength = length;
        int domainoffset = offset;
        
        length = (int)Util.fromByteLittle(2, message, index);
        index += 2;
        index += 2;
        offset = (int)Util.fromByteLittle(4, message, index);
        index += 4;
        
        int userlength = length;
        int useroffset = offset;
        
        length = (int)Util.fromByteLittle(2, message, index);
        index += 2;
        index += 2;
        offset = (int)Util.fromByteLittle(4, message, index);
        index += 4;
        
        int hostlength = length;
        int hostoffset = offset;
        
        index += 4;
        messageLength = (int)Util.fromByteLittle(4, message, index);
        index += 4;
        
        flags = (int)Util.fromByteLittle(4, message, index);
        index += 4;
        
        if (lmresplength > 0)
            checkBounds(lmresplength, lmrespoffset);
        if (ntresplength > 0)
            checkBounds(ntresplength, ntrespoffset);
        if (domainlength != 0)
            checkBounds(domainlength, domainoffset);
        if (hostlength != 0)
            checkBounds(hostlength, hostoffset);
        if (userlength != 0)
            checkBounds(userlength, useroffset);
        
        if (domainlength != 0)
            if ((flags & 2L) != 0)
                domain = Util.fromByteAscii(domainlength, message, domainoffset);
            else
                domain = Util.fromByteUnicodeLittle(domainlength, message, domainoffset);
        index += domainlength;
        
        if (hostlength != 0)
            if ((flags & 2L) != 0)
                host = Util.fromByteAscii(hostlength, message, hostoffset);
            else
                host = Util.fromByteUnicodeLittle(hostlength, message, hostoffset);
        index += hostlength;
        
        if (userlength != 0)
            if ((flags & 2L) != 0)
                user = Util.fromByteAscii(userlength, message, useroffset);
            else
                user = Util.fromByteUnicodeLittle(userlength, message, useroffset);
        index += userlength;
        
        if (lmresplength > 0) {
            lmResponse = new byte[lmresplength];
            
            System.arraycopy(message, lmrespoffset,
                             lmResponse, 0, lmresplength);
        }
        
        if (ntresplength > 0) {
            ntResponse = new byte[ntresplength];
            
            System.arraycopy(message, ntrespoffset,
                             ntResponse, 0, ntresplength);
        }
        logDebug();
        
        return index;
    }
    
    /** Ensures that a field of the given length and offset lies within the message. */
    private void checkBounds(int length, int offset) throws HttpException {
        if (message == null || length < 0 || offset < 0
            || offset > message.length - length)
            throw new HttpException("Invalid NTLM message field: length "
                + length + ", offset " + offset);
    }
    
    /**
     * Use the components of this message to build an NTLM type three message
     * to send to a server.
     */
    public int buildMessage() {
        computeResponses();
        
        int dlen = domain == null ? 0 : domain.length();
        int hlen = host == null ? 0 : host.length();
        int ulen = user == null ? 0 : user.length();
        int ntlen = ntResponse == null ? 0 : ntResponse.length;
        int lmlen = lmResponse == null ? 0 : lmResponse.length;
        
        if (!encodingOem) {
            dlen *= 2;
            hlen *= 2;
            ulen *= 2;
        }
        messageLength =
            64 +
                hlen + ulen + dlen + ntlen + lmlen;
        
        type = 3;
        
        int index = super.buildMessage();
        
        // The variable data starts after the fixed-length part of the message
        int dOffset = 64;
        
        flags |= Ntlm._authMessageFlags;
        
        if (encodingOem)
            flags |= 2L;
        else
            flags |= 1L;
        
        int uOffset = dOffset + dlen;
        int hOffset = uOffset + ulen;
        int lmOffset = hOffset + hlen;
        int ntOffset = lmOffset + lmlen;
        int sOffset = dlen != 0 ? dOffset : 0;
        
        index = Util.toByteLittle(lmlen, 2, message, index);
        index = Util.toByteLittle(lmlen, 2, message, index);
        index = Util.toByteLittle(lmOffset, 4, message, index);
        index = Util.toByteLittle(ntlen, 2, message, index);
        index = Util.toByteLittle(ntlen, 2, message, index);
        index = Util.toByteLittle(ntOffset, 4, message, index);
        index = Util.toByteLittle(dlen, 2, message, index);
        index = Util.toByteLittle(dlen, 2, message, index);
        index = Util.toByteLittle(sOffset, 4, message, index);
        index = Util.toByteLittle(ulen, 2, message, index);
        index = Util.toByteLittle(ulen, 2, message, index);
        index = Util.toByteLittle(uOffset, 4, message, index);
        index = Util.toByteLittle(hlen, 2, message, index);
        index = Util.toByteLittle(hlen, 2, message, index);
        index = Util.toByteLittle(hOffset, 4, message, index);
        index = Util.toByteLittle(0L, 4, message, index);
        index = Util.toByteLittle(messageLength, 4, message, index);
        index = Util.toByteLittle(flags, 4, message, index);
        
        if (dlen != 0)
            if (encodingOem)
                index = Util.toByteAscii(domain.toUpperCase(), message, index);
            else
                index = Util.toByteUnicodeLittle(domain.toUpperCase(), message, index);
                
        if (encodingOem) {
            if (user != null)
                index = Util.toByteAscii(user.toUpperCase(), message, index);
                
            if (host != null)
                Util.toByteAscii(host.toUpperCase(), message, index);
        }
        else {
            if (user != null)
                index = Util.toByteUnicodeLittle(user, message, index);
                
            if (host != null)
                Util.toByteUnicodeLittle(host.toUpperCase(), message, index);
        }
        
        if (lmResponse != null)
            System.arraycopy(lmResponse, 0, message, lmOffset, lmResponse.length);
        if (ntResponse != null)
            System.arraycopy(ntResponse, 0, message, ntOffset, ntResponse.length);
        
        logDebug();
        
        return 0;
    }
    
    public void appendDetails(StringBuffer buf) {
        buf.append(strings3[6]);
        buf.append(host);
        buf.append(strings3[3]);
        buf.append(user);
        buf.append(strings3[7]);
        buf.append(domain);
        buf.append(strings3[8]);
        buf.append(password);
        buf.append(
                        "\n");
        if (lmResponse != null) {
            buf.append(strings3[5]);
            buf.append(HexDump.dumpBytes(lmResponse));
        }
        if (ntResponse != null) {
            buf.append(strings3[4]);
            buf.append(HexDump.dumpBytes(ntResponse));
        }
    }
    
    // ************************************************************************
    // Encoded strings
    
    private static char[] xorToChars(String o) {
        char[] s = o.toCharArray();
        
        if (s.length < 2)
            s[0] ^= 0x3f;
        
        return s;
    }

    private static String xorToString(char[] s) {
        int len = s.length;
        for (int i = 0; i < len; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 0x74;
                break;
            case 1:
                key = 0x58;
                break;
            case 2:
                key = 0x6f;
                break;
            case 3:
                key = 0x1a;
                break;
            default:
                key = 0x3f;
            break;
            }
            s[i] ^= key;
        }
        
        return new String(s).intern();
    }
    
    private static String strings3[] = {
        xorToString(xorToChars("\u0021\u000c\u0029\u0037\u000e\u0042\u0014\u002a")),
        xorToString(xorToChars("\u0021\u000b\u0042\u005b\u006c\u0037\u0011\u0026")),
        xorToString(xorToChars("\u003f\u001f\u003c\u003b\u007f\u0057\u007c\u004a")),
        xorToString(xorToChars("\u0058\u0078\u001a\u0069\u005a\u0006\u0062\u004f")),
        xorToString(xorToChars("\u003a\u000c\u004f\u0068\u005a\u0007\u0028\u0000\u0074\u004c\u0011\u0062\u0065")),
        xorToString(xorToChars("\u0038\u0015\u004f\u0068\u005a\u0007\u0028\u0000\u0074\u004c\u0011\u0062\u0065")),
        xorToString(xorToChars("\u003c\u0037\u001c\u006e\u0005\u0054")),
        xorToString(xorToChars("\u0058\u0078\u000b\u0075\u0052\u0015\u0031\u0001\u0020\u001f")),
        xorToString(xorToChars("\u0058\u0078\u001f\u007b\u004c\u0007\u002f\u0000\u0068\u005b\u004e\u0078")),
        xorToString(xorToChars("\u003a\u0037\u001b\u003a\u005e\u001a\u0078\u0021\u004e\u0073\u0039\u0078\u001b\u0063\u004f\u0011\u0078\\\u003a\u0052\u0011\u002b\u001c\u007b\u0058\u0011\u0062\u004f\u006e\u0046\u0004\u003d\u004f")),
    };
    
}
