package fr.zenberel.modules.bestway.core.model;

/**
 * A ski pass of the resort, as its passes file lists it.
 */
public class Pass {
    private int id;
    private String name;

    /**
     * Id of the pass in the passes file; it is 0 until set.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
