package credentials;

import b0.m_2;

import l3.g_2;

import kotlin.collections.SetsKt;

public final class GetSignInWithGoogleOption extends m_2 {
   public final String hostedDomainFilter;
   public final String nonce;
   public final String serverClientId;

   public GetSignInWithGoogleOption(String serverClientId, String nonce, String hostedDomainFilter) {
      // Unlike GoogleIdOption, the third argument is always true and the last is 2000.
      super(g_2.f0(serverClientId, nonce, hostedDomainFilter), g_2.f0(serverClientId, nonce, hostedDomainFilter), true, SetsKt.emptySet(), 2000);
      this.serverClientId = serverClientId;
      this.nonce = nonce;
      this.hostedDomainFilter = hostedDomainFilter;
      // The same rule applies: an empty serverClientId always throws.
      if (serverClientId.length() <= 0) {
         throw new IllegalArgumentException("serverClientId should not be empty");
      }
   }
}
