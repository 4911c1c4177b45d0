/*
 * Creates instances of type without running any constructor, as an Objenesis instantiator. The
 * first instance fetches sun.misc.Unsafe through its private theUnsafe field and caches it in the
 * static unsafe field for all later ones; lookup or allocation failures are rethrown as
 * ObjenesisException.
 */
package app.unsafe;

import java.lang.reflect.Field;

import org.objenesis.ObjenesisException;
import org.objenesis.instantiator.ObjectInstantiator;

import sun.misc.Unsafe;

public class UnsafeInstantiator<T> implements ObjectInstantiator<T> {

    public static Unsafe unsafe;

    public final Class<T> type;

    public UnsafeInstantiator(Class<T> type) {
        if (unsafe == null) {
            try {
                Field field = Unsafe.class.getDeclaredField("theUnsafe");
                field.setAccessible(true);
                unsafe = (Unsafe) field.get(null);
            } catch (NoSuchFieldException e) {
                throw new ObjenesisException(e);
            } catch (IllegalAccessException e) {
                throw new ObjenesisException(e);
            }
        }
        this.type = type;
    }

    @Override
    public T newInstance() {
        try {
            // Fields keep their default zero, false or null values, since no initializer runs.
            return type.cast(unsafe.allocateInstance(type));
        } catch (InstantiationException e) {
            throw new ObjenesisException(e);
        }
    }
}
