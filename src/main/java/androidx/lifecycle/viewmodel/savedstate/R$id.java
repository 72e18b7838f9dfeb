/*
 * Declares two constant int resource identifiers that other code references by their field names.
 */
package androidx.lifecycle.viewmodel.savedstate;

public final class R$id {
    public static final int view_tree_saved_state_registry_owner = 2131296717;
    public static final int view_tree_view_model_store_owner = 2131296718;
}
