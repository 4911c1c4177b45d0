/*
 * Unit-checks library-level helpers under Robolectric: a constraint-layout helper, a barcode
 * corner detector, QR version tables, Play services client plumbing, reflection and string
 * helpers, and the data-binding mapper. The api factory builds an Api whose client builder returns
 * a dynamic proxy answering false, 0 or null. This lets GoogleApi and ApiKey be built without a
 * real service. Each test builds its own objects and shares only the application context.
 */
package torrovia.android.v3bizgaze;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.recyclerview.widget.k_2;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.c_2;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import api.client.ApiKey;
import api.client.ConnectionlessApi;
import api.client.PendingResultRegistry;
import api.client.PendingResultRemover;
import api.client.SignInConnectionCallbacks;
import api.client.SignInResultCallback;
import api.client.StatusPendingResult;
import app.barcode.CornerDetector;
import app.descriptor.FieldDescriptor;
import app.text.StringAppender;
import app.unsafe.UnsafeInstantiator;
import qrcode.tables.VersionInfo;
import zentetia.LayerHelper;
import signin.SignInClient;

public class LibraryClassesTest extends AppTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    private static Api<Api.ApiOptions.NoOptions> api(String name) {
        // Each call builds a distinct Api with a new ClientKey, so Apis named "a" and "b" yield
        // unequal keys.
        return new Api<>(name, new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
            @Override // GoogleApi's manager builds a client on its own thread; an idle one does.
            public Api.Client buildClient(Context c, Looper l, ClientSettings s, Api.ApiOptions.NoOptions o,
                                          ConnectionCallbacks cb, OnConnectionFailedListener f) {
                // The proxy answers false and 0 for boolean and int methods because returning null
                // there would fail on unboxing. Every other method gets null.
                return (Api.Client) Proxy.newProxyInstance(Api.Client.class.getClassLoader(), new Class<?>[]{Api.Client.class},
                        (p, m, args) -> m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null);
            }
        }, new Api.ClientKey<>());
    }

    @Test
    public void layerHelperGivesItsVisibilityAndElevationToTheViewsItReferences() {
        Context context = RuntimeEnvironment.getApplication();
        ConstraintLayout parent = new ConstraintLayout(context);
        View child = new View(context);
        child.setId(View.generateViewId());
        child.setTranslationZ(2f);
        parent.addView(child);
        // An anonymous subclass is instantiated, with both apply flags set by hand before
        // attaching.
        LayerHelper helper = new LayerHelper(context) { };
        helper.applyVisibility = true;
        helper.applyElevation = true;
        // References work by id, so the child needs a generated id and must sit in the same
        // parent.
        helper.setReferencedIds(new int[]{child.getId()});
        helper.setVisibility(View.INVISIBLE);
        helper.setElevation(4f);
        parent.addView(helper);
        // Called directly so the helper pushes its visibility and elevation onto the referenced
        // views.
        helper.onAttachedToWindow();
        assertEquals(View.INVISIBLE, child.getVisibility());
        // The helper's elevation is added to the child's own translationZ: 2 + 4 = 6.
        assertEquals(6f, child.getTranslationZ(), 0.001f);
        parent.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // A full measure and layout pass must leave it at 6, not 10.
        parent.layout(0, 0, 100, 100); // a relayout does not apply the elevation again
        assertEquals(6f, child.getTranslationZ(), 0.001f);
    }

    @Test
    public void cornerDetectorFindsTheCornersOfABorderedRegion() throws Exception {
        // Fills the 8×8 square covering columns and rows 6 through 13.
        BitMatrix image = new BitMatrix(20, 20);
        image.setRegion(6, 6, 8, 8);
        ResultPoint[] corners = new CornerDetector(image, 4, 10, 10).findCorners();
        // The corners come back at 7 and 12, one pixel inside the square's outer rows and columns
        // 6 and 13.
        assertArrayEquals(new ResultPoint[]{new ResultPoint(7, 7), new ResultPoint(7, 12),
                new ResultPoint(12, 7), new ResultPoint(12, 12)}, corners);
        // With 1 as the third argument the constructor itself throws, before findCorners is
        // reached.
        assertThrows(NotFoundException.class, () -> new CornerDetector(image, 4, 1, 10));
        // Widening the region to start at column 0 makes it touch the image edge, after which
        // findCorners throws.
        image.setRegion(0, 6, 14, 8);
        assertThrows(NotFoundException.class, () -> new CornerDetector(image, 4, 10, 10).findCorners());
    }

    @Test
    public void versionInfoTotalsCodewordsOverOneAndTwoGroups() {
        // Total codewords is blocks × (data + error-correction) summed over groups: 1 × (3 + 5) =
        // 8.
        assertEquals(1 * (3 + 5), VersionInfo.VERSIONS[0].totalCodewords);
        // With two block groups: 8 × 218 + 2 × 217 = 1744 + 434 = 2178.
        assertEquals(8 * (156 + 62) + 2 * (155 + 62), VersionInfo.VERSIONS[23].totalCodewords);
    }

    @Test
    public void apiKeyEqualsByApiAndOptions() {
        Api<Api.ApiOptions.NoOptions> a = api("a");
        ApiKey<Api.ApiOptions.NoOptions> key = new ApiKey<>(a, Api.ApiOptions.NO_OPTIONS);
        assertEquals(key, new ApiKey<>(a, Api.ApiOptions.NO_OPTIONS));
        assertEquals(key.hashCode(), new ApiKey<>(a, Api.ApiOptions.NO_OPTIONS).hashCode());
        // A different Api instance with the same options gives an unequal key.
        assertNotEquals(key, new ApiKey<>(api("b"), Api.ApiOptions.NO_OPTIONS));
    }

    @Test
    public void registryFailsPendingResultsAndTasksAndRemoverDropsCompletedOnes() {
        PendingResultRegistry registry = new PendingResultRegistry();
        StatusPendingResult flagged = new StatusPendingResult(null), other = new StatusPendingResult(null);
        TaskCompletionSource<Void> flaggedTask = new TaskCompletionSource<>(), otherTask = new TaskCompletionSource<>();
        // The Boolean value decides which entries the first cancelAll(false, …) fails: only those
        // mapped to true.
        registry.pendingResults.put(flagged, true);
        registry.pendingResults.put(other, false);
        // The remover takes flagged out of the registry once it completes, so afterwards only
        // other is left.
        flagged.addStatusListener(new PendingResultRemover(registry, flagged));
        registry.pendingListeners.put(flaggedTask, true);
        registry.pendingListeners.put(otherTask, false);
        Status status = new Status(8, "gone");

        registry.cancelAll(false, status);
        assertTrue(flagged.isReady());
        assertFalse(other.isReady());
        // A failed task carries an ApiException holding the given status code, 8.
        assertEquals(8, ((ApiException) flaggedTask.getTask().getException()).getStatusCode());
        assertFalse(otherTask.getTask().isComplete());
        assertEquals(Collections.singleton(other), registry.pendingResults.keySet());

        // Passing true fails every remaining entry regardless of its flag.
        registry.cancelAll(true, status);
        assertTrue(other.isReady() && otherTask.getTask().isComplete());
        // A failed StatusPendingResult is the given Status object itself.
        assertSame(status, other.createFailedResult(status));
    }

    @Test
    public void connectionlessApiHandsTheCallToDoRead() {
        List<Object> read = new ArrayList<>();
        GoogleApi<Api.ApiOptions.NoOptions> google = new GoogleApi<Api.ApiOptions.NoOptions>(app, api("a"),
                Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS) {
            @Override
            public <A extends Api.AnyClient, T extends BaseImplementation.ApiMethodImpl<? extends Result, A>> T doRead(T t) {
                read.add(t);
                return t;
            }
        };
        BaseImplementation.ApiMethodImpl<Status, Api.AnyClient> call = new BaseImplementation.ApiMethodImpl<Status, Api.AnyClient>(
                new BasePendingResult.CallbackHandler<>(Looper.getMainLooper())) {
            @Override protected void doExecute(Api.AnyClient client) { }
            @Override protected Status createFailedResult(Status status) { return status; }
        };
        // enqueue returns the same call that it passed to doRead.
        assertSame(call, new ConnectionlessApi<>(google).enqueue(call));
        assertEquals(Collections.singletonList(call), read);
    }

    /**
     * Joins both callback types so that one lambda can fill the callbacks field.
     */
    interface FailureSink extends SignInResultCallback, c_2.b_2 { }

    @Test
    public void signInCallbacksForwardConnectSuspendAndFailure() {
        List<Object> calls = new ArrayList<>();
        ClientSettings settings = new ClientSettings(null, Collections.singleton(new Scope("email")),
                Collections.emptyMap(), 0, null, "pkg", "cls", null);
        SignInConnectionCallbacks callbacks = new SignInConnectionCallbacks(app, null, settings);
        // The proxy logs each method name, suffixed with whether the first argument is the
        // callbacks object. "signIntrue" therefore means signIn received callbacks.
        callbacks.signInClient = (SignInClient) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SignInClient.class}, (p, m, args) -> {
                    calls.add(m.getName() + (args == null ? "" : args[0] == callbacks));
                    return null;
                });
        ConnectionResult failure = new ConnectionResult(ConnectionResult.NETWORK_ERROR);
        callbacks.callbacks = (FailureSink) result -> calls.add(result);
        // onConnected calls signIn, onConnectionSuspended calls disconnect with no arguments and
        // so no suffix, and the failure is passed on to the sink unchanged.
        callbacks.onConnected(null);
        callbacks.onConnectionSuspended(1);
        callbacks.onConnectionFailed(failure);
        assertEquals(java.util.Arrays.asList("signIntrue", "disconnect", failure), calls);
        // The scopes come from the required scopes given in ClientSettings.
        assertEquals(Collections.singleton(new Scope("email")), callbacks.scopes);
    }

    /**
     * A normal construction yields 6: the field initializer sets 5 and the constructor adds one.
     */
    static class Counted { int count = 5; Counted() { count++; } }

    @Test
    public void fieldDescriptorEqualsByNameAndPropertiesAndPrintsValues() {
        Map<Class<?>, Object> props = Collections.singletonMap(String.class, "x");
        FieldDescriptor named = new FieldDescriptor("id", props);
        assertEquals(named, new FieldDescriptor("id", props));
        assertEquals(named.hashCode(), new FieldDescriptor("id", props).hashCode());
        // withName carries no properties, so it differs from a descriptor with one property under
        // the same name.
        assertNotEquals(named, FieldDescriptor.withName("id"));
        // Properties print as their values only.
        assertEquals("FieldDescriptor{name=id, properties=[x]}", named.toString());
    }

    @Test
    public void unsafeInstantiatorRunsNoConstructor() {
        // 0 shows that neither the initializer (5) nor the constructor (6) ran.
        assertEquals(0, new UnsafeInstantiator<>(Counted.class).newInstance().count);
    }

    @Test
    public void stringAppenderReturnsTheWholeBuilder() {
        // The whole builder content "ab" is returned, not just the appended "b".
        assertEquals("ab", StringAppender.append(new k_2("b"), new StringBuilder("a")));
    }

    @Test
    public void dataBinderMapperListsTheBaseAdaptersMapper() {
        List<androidx.databinding.DataBinderMapper> deps = new DataBinderMapperImpl().collectDependencies();
        // The generated mapper lists exactly one dependency mapper.
        assertEquals(1, deps.size());
        assertTrue(deps.get(0) instanceof androidx.databinding.library.baseAdapters.DataBinderMapperImpl);
    }
}
