package api.client;

import java.util.Objects;

// No listener is kept, so comparing or hashing another holder ends in a NullPointerException.
public final class ListenerHolder<L> {

    @Override
    public final boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }

        // Any other holder reaches throw null; objects of other types return false.
        if (obj instanceof ListenerHolder) {
            Objects.requireNonNull((ListenerHolder) obj);
            throw null;
        }

        return false;
    }

    @Override
    public final int hashCode() {
        // Always throws, so a holder cannot serve as a hash key.
        System.identityHashCode(null);
        throw null;
    }
}
