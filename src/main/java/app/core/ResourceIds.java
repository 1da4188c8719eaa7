/*
 * Holds fixed arrays of integer attribute resource ids.
 */
package app.core;

public final class ResourceIds {
    public static final int[] primaryAttrs = new int[]{2130903655};
    public static final int[] secondaryAttrs = new int[]{2130903433, 2130903462, 2130903822};
}
