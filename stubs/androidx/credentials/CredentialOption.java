// Stand-in for androidx.credentials' CredentialOption: the base of a credential request option.
package androidx.credentials;

import android.os.Bundle;

import java.util.Set;

public abstract class CredentialOption {
   public final Bundle requestData;
   public final Bundle candidateQueryData;
   public final boolean isAutoSelectAllowed;
   public final Set allowedProviders;
   public final int typePriorityHint;

   /**
    * Unlike the library's class, it takes no credential type and only stores its arguments.
    */
   public CredentialOption(Bundle requestData, Bundle candidateQueryData, boolean isAutoSelectAllowed, Set allowedProviders, int typePriorityHint) {
      this.requestData = requestData;
      this.candidateQueryData = candidateQueryData;
      this.isAutoSelectAllowed = isAutoSelectAllowed;
      this.allowedProviders = allowedProviders;
      this.typePriorityHint = typePriorityHint;
   }
}
