/*
 * Pairs an integer mode with its byte payload; both fields are set once.
 */
package qrcode.tables;

public final class Segment {
    public final int mode;
    public final byte[] data;

    public Segment(final int mode, final byte[] data) {
        this.mode = mode;
        this.data = data;
    }
}
