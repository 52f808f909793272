package fr.zenberel.modules.appswitch.core.model;

import fr.zenberel.modules.appswitch.R;

/**
 * What the directory lists: the apps of towns or of mountain resorts, each with its icon.
 */
public enum Mode {
    /**
     * Passed to the directory screen as a Serializable argument under AppSwitchFragment_.MODE_ARG.
     */
    CITY(R.drawable.lp_appswitch_city),
    MOUNTAIN(R.drawable.lp_appswitch_mountain);

    private final int icon;

    Mode(int icon) {
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }
}
