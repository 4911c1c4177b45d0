package app.attrs;

/** Attribute id sets, in the order their indexes are read. */
public final class ResourceIds {
  /**
   * Reordering entries shifts every index that is read from these arrays.
   */
  public static final int[] coordinatorLayoutStyleable = {2130968949, 2130969196};

  /** Starts with android:layout_gravity. */
  public static final int[] coordinatorLayoutLayoutStyleable = {16842931, 2130968956, 2130968957, 2130968958, 2130969007, 2130969017, 2130969018};
}
