package fr.zenberel.modules.common.utils

/**
 * An enum sent by the web services as a key rather than by its name.
 */
interface EnumFromWS {
    /**
     * The value the web services send. When two constants share a key, EnumUtils.fromKey returns
     * the first.
     */
    val key: String
}
