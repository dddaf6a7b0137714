/*
 * Builds NTLM handshake messages for HttpClient's NTLM scheme using jcifs, returning each message
 * Base64-encoded. The type 1 message comes from fixed flags plus domain and workstation. The type
 * 3 message is derived from the server's decoded type 2 challenge together with the user's
 * credentials.
 */
package com.esri.core.internal.io.handler;

import com.esri.core.io.EsriSecurityException;

import java.io.IOException;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;

/**
 * This class acts as a wrapper for NTLM authentication related calls.
 *
 */
public class NtlmEngineImpl implements NTLMEngine {
  private final static int TYPE1_FLAGS = -1610055676;

  private static final String DOMAIN_REQUIRED_MSG = "NTLM authentication requires a non-null domain to be specified";

  @Override
  public String generateType1Msg(String domain, String workstation) {
    Type1Message type1Message = new Type1Message(TYPE1_FLAGS, domain,
        workstation);
    byte[] type1Bytes = type1Message.toByteArray();
    return Base64.encode(type1Bytes);
  }

  @Override
  public String generateType3Msg(String username, String password,
      String domain, String workstation, String challenge) throws NTLMEngineException {
    // A null domain is rejected before the challenge is touched; the nested EsriSecurityException
    // carries a code that callers can test.
    if (domain == null) {
      throw new NTLMEngineException(
          DOMAIN_REQUIRED_MSG,
          new EsriSecurityException(
              EsriSecurityException.NTLM_NULL_DOMAIN,
              DOMAIN_REQUIRED_MSG));
    }

    Type2Message type2Message;
    try {
      // A challenge that jcifs cannot parse surfaces as NTLMEngineException, the only checked type
      // this interface allows.
      type2Message = new Type2Message(Base64.decode(challenge));
    } catch (IOException ex) {
      throw new NTLMEngineException("Invalid NTLM type 2 message", ex);
    }

    int type2Flags = type2Message.getFlags();
    // the type 3 flags are the type 2 flags without bits 0x10000 and 0x20000
    int type3Flags = type2Flags & ~0x30000;
    // For example, type 2 flags 0xA2898205 become 0xA2888205.
    Type3Message type3Message = new Type3Message(type2Message, password,
        domain, username, workstation, type3Flags);
    byte[] type3Bytes = type3Message.toByteArray();
    return Base64.encode(type3Bytes);
  }

}
