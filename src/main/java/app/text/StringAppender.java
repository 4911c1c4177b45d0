/*
 * Appends reader.r() to builder and returns the builder's whole text, earlier content included.
 */
package app.text;

import androidx.recyclerview.widget.k_2;

public final class StringAppender {

    public static String append(k_2 reader, StringBuilder builder) {
        builder.append(reader.r());
        return builder.toString();
    }

}
