package fr.zenberel.modules.common.model.item;

/**
 * A person or a desk to call.
 */
public class Contact extends BaseItem {

    private String telephone;
    private String mobile;

    public String getTelephone() {
        return telephone;
    }

    public String getMobile() {
        return mobile;
    }
}
