/*
 * Holds a signal group's id, name and value text with an image resource id. The three-argument
 * constructor sets Image to -1, while the empty one leaves it 0.
 */
package pl.norvevia.next.mLink.Class;

public class SignalsGroup
{
	public String Id;
	public String Name;
	public int Image;
	public String Value;
	
	public SignalsGroup() {}
	
	public SignalsGroup(String aId, String aName, String aValue)
	{
		Id = aId;
		Name = aName;
		Value = aValue;
		Image = -1;
	}	
}
