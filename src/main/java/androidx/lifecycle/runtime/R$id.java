/*
 * Declares one constant int resource identifier that other code references by its field name.
 */
package androidx.lifecycle.runtime;

public final class R$id {
    public static final int view_tree_lifecycle_owner = 2131296716;
}
