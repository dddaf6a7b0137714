/*
 * Gives HttpClient NTLM authentication: each call returns a new NTLMScheme backed by its own
 * NtlmEngineImpl and ignores the params.
 */
package com.esri.core.internal.io.handler;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.impl.auth.NTLMScheme;
import org.apache.http.params.HttpParams;

public class NtlmSchemeFactory implements AuthSchemeFactory {

  public AuthScheme newInstance(final HttpParams params) {
    return new NTLMScheme(new NtlmEngineImpl());
  }
}
