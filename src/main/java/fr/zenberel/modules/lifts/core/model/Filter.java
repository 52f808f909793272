package fr.zenberel.modules.lifts.core.model;

/**
 * What the ways of a sector are filtered on.
 */
public enum Filter {
	/**
	 * Declaration order fixes ordinal() and values(); reordering changes both.
	 */
	ALL,
	WAITING,
	OPEN,
	FAVORITES,
	LIFT,
	SLOPE,
	LINK,
	GROOMED
}
