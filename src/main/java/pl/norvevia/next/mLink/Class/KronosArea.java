/*
 * Describes an area as a list of map coordinates plus integer zone and area type codes, both 0
 * unless given.
 */
package pl.norvevia.next.mLink.Class;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class KronosArea
{
	public ArrayList<LatLng> Points;
	public int ZoneType = 0;
	public int AreaType = 0;

	
	public KronosArea()
	{
		Points = new ArrayList<LatLng>();
	}
	
	public KronosArea(ArrayList<LatLng> aPoints, int type, int areaType)
	{
		Points = new ArrayList<LatLng>();
		// Copies the caller's points into a new list, so later edits to that list leave the area
		// unchanged; a null list throws.
		Points.addAll(aPoints);
		ZoneType = type;
		AreaType = areaType;
	}
}
