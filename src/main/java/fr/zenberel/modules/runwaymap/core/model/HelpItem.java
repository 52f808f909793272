/*
 * Pairs an icon resource id with a label resource id for one help entry. Both are fixed at
 * construction.
 */
package fr.zenberel.modules.runwaymap.core.model;

public class HelpItem {

    public final int iconResId;
    public final int labelResId;

    public HelpItem(int iconResId, int labelResId) {
        this.iconResId = iconResId;
        this.labelResId = labelResId;
    }
}
