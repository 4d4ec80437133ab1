package pl.norvevia.next.mLink.Common;

/**
 * One row of the objects list: the object's name and its distance.
 */
public class AccountsListViewItem extends MyListViewItem
{
	/**
	 * Value holds the distance with its unit, e.g. "650 m".
	 */
	public AccountsListViewItem(String Name, String Value)
	{
		super(Name, Value);
	}
}
