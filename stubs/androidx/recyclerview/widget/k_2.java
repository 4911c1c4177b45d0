/* Stand-in: a text reader of which this project calls only r(), the text it holds. */
package androidx.recyclerview.widget;

public class k_2 {
    private final CharSequence text;

    public k_2(CharSequence text) {
        this.text = text;
    }

    public String r() {
        return String.valueOf(text);
    }
}
