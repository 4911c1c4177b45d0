/*
 * Per-thread boolean flag that reads FALSE on each thread until set.
 */
package api.client;

public final class BooleanThreadLocal extends ThreadLocal {

    @Override
    public final Object initialValue() {
        return Boolean.FALSE;
    }
}
