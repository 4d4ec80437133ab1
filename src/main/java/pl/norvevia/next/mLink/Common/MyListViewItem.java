/*
 * Holds a name and a value that are fixed by the constructor; with no setters, the getters are the
 * only access.
 */
package pl.norvevia.next.mLink.Common;

/** -----------------------------------------------------------   
 *	Wiersz listy: nazwa i wartość
 *  
 * -----------------------------------------------------------   
 * */
public class MyListViewItem {

	private String Name;
	private String Value;

	public MyListViewItem(String Name, String Value) {
		this.Name = Name;
		this.Value = Value;
	}

	public String getName() {
		return Name;
	}

	public String getValue() {
		return Value;
	}
}
