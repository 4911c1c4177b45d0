/* Stand-in: declares only what this project calls of a library-internal type that no served package makes public. */
package com.google.android.gms.common.api.internal;

public abstract class k_2 {
}
