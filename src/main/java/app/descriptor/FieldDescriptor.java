/*
 * Value object pairing a name with a map keyed by Class, with equality, hashing and text built
 * from both; withName gives an empty map.
 */
package app.descriptor;

import java.util.Collections;
import java.util.Map;

/** Immutable field descriptor. */
public final class FieldDescriptor {

    public final String name;
    public final Map<Class<?>, Object> properties;

    public FieldDescriptor(
            String name,
            Map<Class<?>, Object> properties
    ) {
        this.name = name;
        this.properties = properties;
    }

    public static FieldDescriptor withName(String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof FieldDescriptor)) {
            return false;
        }

        FieldDescriptor that = (FieldDescriptor) obj;
        // Equal only when names and maps are both equal; a null name makes this throw.
        return this.name.equals(that.name) && this.properties.equals(that.properties);
    }

    @Override
    public int hashCode() {
        // Combines the same two parts equals compares, so equal descriptors hash alike.
        int result = 31 * name.hashCode();
        result += properties.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Prints only the map's values, not its Class keys.
        return "FieldDescriptor{"
                + "name="
                + name
                + ", properties="
                + properties.values()
                + '}';
    }
}
