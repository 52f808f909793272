package fr.zenberel.modules.common;

/**
 * Base of the module managers: the source (module entry of the app config) they load data for.
 */
public abstract class AbstractManager {

    private long sourceId;

    /**
     * 0 until set.
     */
    public long getSourceId() {
        return sourceId;
    }

    public void setSourceId(long sourceId) {
        this.sourceId = sourceId;
    }
}
