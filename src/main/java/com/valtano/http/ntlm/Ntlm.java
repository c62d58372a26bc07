package com.valtano.http.ntlm;

/**
 * Settings of the NTLM authentication messages the client sends.
 */

public class Ntlm {
    
    /**
     * The LM response sent in the type 3 message: 0 none, 1 LM, 2 LMv2, 3
     * LMv2 if the server sent target information, otherwise LM.
     */
    public static int _authMessageLmResponse = 3;
    
    /**
     * The NT response sent in the type 3 message: 0 none, 1 NTLM, 2 NTLMv2, 3
     * NTLMv2 if the server sent target information, otherwise NTLM.
     */
    public static int _authMessageNtResponse = 3;
    
    /**
     * The flags always set in the type 3 message (Negotiate NTLM).
     */
    public static int _authMessageFlags = 0x200;
}
