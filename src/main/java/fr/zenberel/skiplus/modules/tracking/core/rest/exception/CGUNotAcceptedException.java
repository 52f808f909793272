package fr.zenberel.skiplus.modules.tracking.core.rest.exception;

/**
 * The SkiPlus server refuses the user's data until they accept its terms of use (CGU).
 */
public class CGUNotAcceptedException extends Exception {
}
