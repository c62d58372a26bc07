/*
 * Checks the NTLM response computations against a published example, and the type 2 and type 3
 * parsers against byte layouts built by hand. type2 makes a challenge message from fixed challenge
 * bytes and target information. The round-trip test parses that challenge, builds a type 3 message
 * from it in both encodings and parses the result back. The malformed test feeds broken or
 * mismatched messages and requires HttpException each time, so any other exception fails the test.
 */
package com.valtano.http.ntlm;

import static org.junit.Assert.*;

import com.valtano.http.HttpException;

import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class NtlmType3MessageTest {
    
    // The published NTLM example: user "user", domain "DOMAIN", password "SecREt01"
    static final byte[] CHALLENGE = hex("0123456789abcdef");
    /**
     * Client nonce shared by the NTLM2 session, LMv2 and NTLMv2 responses.
     */
    static final byte[] CLIENT_NONCE = hex("ffffff0011223344");
    static final byte[] TARGET_INFO = hex("02000c0044004f004d00410049004e00"
        + "01000c00530045005200560045005200"
        + "0400140064006f006d00610069006e002e0063006f006d00"
        + "030022007300650072007600650072002e0064006f006d00610069006e002e0063006f006d0000000000");
    
    static byte[] hex(String s) {
        return HexFormat.of().parseHex(s);
    }
    
    @Test
    public void responsesGivePublishedValues() throws Exception {
        assertArrayEquals(hex("c337cd5cbd44fc9782a667af6d427c6de67c20c2d3e77c56"),
            NtlmType3Message.lmResponse("SecREt01", CHALLENGE));
        assertArrayEquals(hex("25a98c1c31e81847466b29b2df4680f39958fb8c213a9cc6"),
            NtlmType3Message.ntResponse("SecREt01", CHALLENGE));
        assertArrayEquals(hex("10d550832d12b2ccb79d5ad1f4eed3df82aca4c3681dd455"),
            NtlmType3Message.ntlm2SessionResponse("SecREt01", CHALLENGE, CLIENT_NONCE));
        // The LMv2 response is a 16-byte HMAC followed by the client nonce, as the last eight
        // bytes of the expected value show.
        assertArrayEquals(hex("d6e6152ea25d03b7c6ba6629c2d6aaf0ffffff0011223344"),
            NtlmType3Message.lmv2Response("DOMAIN", "user", "SecREt01", CHALLENGE, CLIENT_NONCE));
        
        // NTLMv2: HMAC-MD5 under the published NTLMv2 hash of the challenge
        // and the blob, followed by the blob (which holds the current time)
        long before = System.currentTimeMillis();
        byte[] r = NtlmType3Message.ntlmv2Response("DOMAIN", "user", "SecREt01",
            TARGET_INFO, CHALLENGE, CLIENT_NONCE);
        // The first 16 bytes are the HMAC and the rest is the blob.
        byte[] blob = Arrays.copyOfRange(r, 16, r.length);
        // The blob has 28 bytes of signature, time, nonce and a 4-byte field, then the target
        // information, then 4 more bytes, giving 32 plus the target information length.
        assertEquals(32 + TARGET_INFO.length, blob.length);
        assertArrayEquals(hex("0101000000000000"), Arrays.copyOfRange(blob, 0, 8));
        long time = 0;
        // Bytes 8 to 15 hold a little-endian 64-bit time. The loop therefore starts at byte 15,
        // the most significant, and shifts each lower byte in.
        for (int i = 15; i >= 8; i--)
            time = (time << 8) | (blob[i] & 0xff);
        // The time counts tenths of a microsecond. Dividing by 10000 gives milliseconds, and the
        // subtraction moves the value onto the epoch of currentTimeMillis, so it must fall between
        // before and now.
        long millis = time / 10000 - 11644473600000L;
        assertTrue(millis >= before && millis <= System.currentTimeMillis());
        assertArrayEquals(CLIENT_NONCE, Arrays.copyOfRange(blob, 16, 24));
        assertArrayEquals(TARGET_INFO, Arrays.copyOfRange(blob, 28, 28 + TARGET_INFO.length));
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(hex("04a86b732290d911f054132f224d7c1e"), "HmacMD5"));
        mac.update(CHALLENGE);
        // Recomputing the HMAC over the challenge followed by the blob must reproduce the first 16
        // bytes.
        assertArrayEquals(mac.doFinal(blob), Arrays.copyOf(r, 16));
    }
    
    /** A type 2 message with the published challenge and target information. */
    static byte[] type2(int flags) {
        // Fills the signature at 0, type 2 at byte 8, flags little-endian at 20 to 22, the
        // challenge at 24, and the target information length at 40 with its offset 48 at 44. Only
        // the low byte of the length is set, which works because the target information is under
        // 256 bytes.
        byte[] m = new byte[48 + TARGET_INFO.length];
        System.arraycopy("NTLMSSP".getBytes(), 0, m, 0, 7);
        m[8] = 2;
        m[20] = (byte)flags;
        m[21] = (byte)(flags >> 8);
        m[22] = (byte)(flags >> 16);
        System.arraycopy(CHALLENGE, 0, m, 24, 8);
        m[40] = (byte)TARGET_INFO.length;
        m[44] = 48;
        System.arraycopy(TARGET_INFO, 0, m, 48, TARGET_INFO.length);
        return m;
    }
    
    @Test
    public void builtType3ParsesBackToItsFields() throws Exception {
        for (boolean oem : new boolean[] { false, true }) {
            // Flags 0x800201 land in bytes 20, 21 and 22 as 01, 02 and 80.
            NtlmType2Message challenge = new NtlmType2Message(type2(0x800201));
            challenge.parseMessage();
            assertArrayEquals(CHALLENGE, challenge.nonce);
            assertArrayEquals(TARGET_INFO, challenge.getTargetBlock());
            
            NtlmType3Message sent = new NtlmType3Message();
            sent.setChallenge(challenge);
            sent.nonce = challenge.nonce;
            sent.setEncodingOem(oem);
            sent.setDomain("Domain");
            sent.setUser("USER");
            sent.setHost("workstation");
            sent.setPassword("SecREt01");
            sent.buildMessage();
            // target information present: LMv2 and NTLMv2
            assertEquals(24, sent.lmResponse.length);
            // 16 bytes of HMAC, plus the 32 fixed blob bytes, plus the target information, as in
            // the test above.
            assertEquals(48 + TARGET_INFO.length, sent.ntResponse.length);
            
            NtlmType3Message got = new NtlmType3Message();
            got.message = sent.getBytes();
            got.parseMessage();
            // Names come back upper-cased whatever case they were set in.
            assertEquals("DOMAIN", got.domain);
            assertEquals("USER", got.user);
            assertEquals("WORKSTATION", got.host);
            assertArrayEquals(sent.lmResponse, got.lmResponse);
            assertArrayEquals(sent.ntResponse, got.ntResponse);
            // The low two flag bits give the encoding: 1 for Unicode, 2 for OEM.
            assertEquals(oem ? 2 : 1, got.flags & 3);
            // Both bits of the mask must be set, whichever encoding was used.
            assertEquals(0x80200, got.flags & 0x80200);
        }
    }
    
    @Test
    public void malformedMessagesGiveHttpException() throws Exception {
        byte[] bad = type2(0);
        bad[0] = 'X';
        byte[] shortType2 = Arrays.copyOf(type2(0), 24);
        byte[] badTarget = type2(0);
        // A target information offset of 200 points past the end of the message.
        badTarget[44] = (byte)200;
        byte[] type2 = type2(0);
        // A null message must also end in HttpException.
        for (byte[] m : new byte[][] { bad, shortType2, badTarget, null }) {
            try {
                new NtlmType2Message(m).parseMessage();
                fail();
            } catch (HttpException e) {
            }
        }
        
        // A type 3 whose user field lies beyond its end, and a type 2 read as type 3
        byte[] t3 = new byte[64];
        // Copies only the signature bytes, so the message type byte set next is the only other
        // header field.
        System.arraycopy(type2, 0, t3, 0, 8);
        t3[8] = 3;
        // The user field, of length 10 at offset 60, would end at byte 70 of a 64-byte message.
        t3[36] = 10;
        t3[40] = 60;
        for (byte[] m : new byte[][] { t3, type2 }) {
            NtlmType3Message msg = new NtlmType3Message();
            msg.message = m;
            try {
                msg.parseMessage();
                fail();
            } catch (HttpException e) {
            }
        }
    }
}
