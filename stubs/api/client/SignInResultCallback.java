/* Stand-in: declares only what this project calls of a library-internal type that no served package makes public. */
package api.client;

public interface SignInResultCallback {
}
