/*
 * Holds one parsed PPParser.Partie chosen as a location, with no other state or logic.
 */
package fr.zenberel.modules.bestway.core.model;

import fr.zenberel.modules.bestway.core.parser.PPParser;

public class SelectCurrentLocationItem
{
	private PPParser.Partie location;

	public PPParser.Partie getLocation()
	{
		return location;
	}

	public void setLocation(PPParser.Partie location)
	{
		this.location = location;
	}


}
