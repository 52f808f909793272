package fr.zenberel.modules.common.rest.dto;

/**
 * The envelope the content server wraps most answers in: {"result": ...}.
 */
public class ResultDTO<T> {

    /**
     * Read by field access, so this name is the JSON key "result".
     */
    private T result;

    public T getResult() {
        return result;
    }
}
