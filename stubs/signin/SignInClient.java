/* Stand-in: declares only what this project calls of a library-internal type that no served package makes public. */
package signin;

import com.google.android.gms.common.api.Api;

import signincallback.SignInCallbackBase;

public interface SignInClient extends Api.Client {
    void signIn(SignInCallbackBase callbacks);
}
