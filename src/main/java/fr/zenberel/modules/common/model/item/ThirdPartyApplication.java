package fr.zenberel.modules.common.model.item;

/**
 * Another app, by its Android package name or an "intent:" URI.
 */
public class ThirdPartyApplication extends BaseItem {

    private final String androidPackageName;

    public ThirdPartyApplication(String androidPackageName) {
        this.androidPackageName = androidPackageName;
    }

    public String getAndroidPackageName() {
        return androidPackageName;
    }
}
