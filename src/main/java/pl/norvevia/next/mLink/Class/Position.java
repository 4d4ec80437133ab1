/*
 * Groups an Android Location with two long values, time and accuracy, all unset until assigned.
 */
package pl.norvevia.next.mLink.Class;

import android.location.Location;

public class Position
{
	public Location location;
	public long time;
	public long accuracy;
}
