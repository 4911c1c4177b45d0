/* Stand-in: declares only what this project calls of a library-internal type that no served package makes public. */
package signin;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.signin.SignInOptions;

public final class SignInDefaults {
    /** No sign-in client can be built here: Google's sign-in service is not part of this app. */
    public static final Api.AbstractClientBuilder<? extends SignInClient, SignInOptions> CLIENT_BUILDER = null;
}
