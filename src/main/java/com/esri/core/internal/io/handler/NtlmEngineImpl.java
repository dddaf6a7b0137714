package com.esri.core.internal.io.handler;

import com.esri.core.io.EsriSecurityException;

import java.io.IOException;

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
    e.d.b_2 type1Message = new e.d.b_2(TYPE1_FLAGS, domain,
        workstation);
    byte[] type1Bytes = type1Message.p();
    return e.f.a_2.b(type1Bytes);
  }

  @Override
  public String generateType3Msg(String username, String password,
      String domain, String workstation, String challenge) throws NTLMEngineException {
    if (domain == null) {
      throw new NTLMEngineException(
          DOMAIN_REQUIRED_MSG,
          new EsriSecurityException(
              -10005,
              DOMAIN_REQUIRED_MSG));
    }

    e.d.c_2 type2Message;
    try {
      type2Message = new e.d.c_2(e.f.a_2.a(challenge));
    } catch (IOException ex) {
      throw new NTLMEngineException("Invalid NTLM type 2 message", ex);
    }

    int type2Flags = type2Message.a();
    // the type 3 flags are the type 2 flags without bits 0x10000 and 0x20000
    int type3Flags = type2Flags & ~0x30000;
    e.d.d_2 type3Message = new e.d.d_2(type2Message, password,
        domain, username, workstation, type3Flags);
    byte[] type3Bytes = type3Message.C();
    return e.f.a_2.b(type3Bytes);
  }

}
