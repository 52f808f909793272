package fr.zenberel.modules.lifts.core.model;

/**
 * One label/value row of a way's details; a flagged row is drawn disabled.
 */
public class WayDetailItem {

	private final String label;
	private final String value;
	private final boolean disabled;

	/**
	 * All fields are final, so an item never changes after construction.
	 */
	public WayDetailItem(String label, String value, boolean disabled) {
		this.label = label;
		this.value = value;
		this.disabled = disabled;
	}

	public String getLabel() {
		return label;
	}

	public String getValue() {
		return value;
	}

	public boolean isDisabled() {
		return disabled;
	}
}
