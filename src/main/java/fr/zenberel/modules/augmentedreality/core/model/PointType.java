/*
 * Lists the point types, each bound to the drawable resource used as its icon.
 */
package fr.zenberel.modules.augmentedreality.core.model;

import androidx.annotation.DrawableRes;

import fr.zenberel.modules.augmentedreality.R;

public enum PointType {

    office(R.drawable.lp_ar_office),
    remontees(R.drawable.lp_ar_remontees),
    sommet(R.drawable.lp_ar_sommet);

    @DrawableRes
    public final int icon;

    PointType(int icon) {
        this.icon = icon;
    }

}
