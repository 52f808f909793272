package fr.zenberel.modules.common.model.item;

/**
 * An app of the resort's app directory, known by its id.
 */
public class App extends BaseItem {

    public App(int id) {
        // The int id is widened to BaseItem's long.
        this.id = id;
    }
}
