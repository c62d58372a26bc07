/*
 * Wraps the JCE Cipher for single-shot ECB encryption or decryption without padding. crypt and
 * encrypt differ only in algorithm and length; both go through run, which builds a new Cipher for
 * each call.
 */
package com.valtano.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Block ciphers in ECB mode: Rijndael with 128-bit blocks for licence data,
 * DES for the 8-byte blocks of NTLM.
 */
public class RijndaelCipher
{
    /** Block size of Rijndael as used here, in bytes */
    private static final int RIJNDAEL_BLOCK_SIZE = 16;

    /**
     * This is a pure utility class, do not create an instance.
     */
    private RijndaelCipher()
    {
    }

    public static int getRijndaelBlockSize()
    {
        return RIJNDAEL_BLOCK_SIZE;
    }

    /**
     * Returns the data padded with zero bytes to a multiple of the block size.
     */
    public static byte[] padToBlockSize(byte[] data, int blockSize)
    {
        // Rounds up: 20 bytes with block 16 gives (20 + 15) / 16 * 16 = 32. A length that is
        // already a multiple, including 0, is unchanged.
        int len = (data.length + blockSize - 1) / blockSize * blockSize;
        byte[] padded = new byte[len];
        System.arraycopy(data, 0, padded, 0, data.length);
        return padded;
    }

    /**
     * Encrypts or decrypts in with the Rijndael key into out, which has the length of in.
     */
    public static void crypt(boolean encrypt, byte[] in, byte[] key, byte[] out) throws Exception
    {
        // AES is Rijndael with 16-byte blocks, and a key of 16, 24 or 32 bytes picks the key size.
        // in must be a whole number of blocks, because no padding is added.
        run("AES/ECB/NoPadding", "AES", encrypt, in, in.length, key, out, 0);
    }

    /**
     * Encrypts or decrypts the first 8 bytes of in with the DES key into out at outOff.
     */
    public static void encrypt(boolean encrypt, byte[] in, byte[] key, byte[] out, int outOff)
        throws Exception
    {
        run("DES/ECB/NoPadding", "DES", encrypt, in, 8, key, out, outOff);
    }

    private static void run(String transformation, String algorithm, boolean encrypt,
        byte[] in, int len, byte[] key, byte[] out, int outOff) throws Exception
    {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
            new SecretKeySpec(key, algorithm));
        cipher.doFinal(in, 0, len, out, outOff);
    }
}
