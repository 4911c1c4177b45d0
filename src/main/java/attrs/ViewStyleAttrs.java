/*
 * Builds an eleven-entry int array once, at class load, and publishes it through a public static
 * final field.
 */
package attrs;

public final class ViewStyleAttrs
{

    public static final int[] recyclerViewIds;

    static 
    {
        int ai[] = new int[11];
        ai[0] = 0x10100c4;
        ai[1] = 0x10100f1;
        ai[2] = 0x7f04011a;
        ai[3] = 0x7f04011b;
        ai[4] = 0x7f04011c;
        ai[5] = 0x7f04011d;
        ai[6] = 0x7f04011e;
        ai[7] = 0x7f04017b;
        ai[8] = 0x7f04023a;
        ai[9] = 0x7f04025a;
        ai[10] = 0x7f040265;
        // The field is assigned only after all eleven slots are filled, so readers never see a
        // partly built array.
        recyclerViewIds = ai;
    }
}
