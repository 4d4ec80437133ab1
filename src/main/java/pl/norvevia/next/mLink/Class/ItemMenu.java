/*
 * Holds one menu entry: a type code, a string id, display name and value texts, an image resource
 * id with -1 for none, and a header flag. Only the six-argument constructor can set the header
 * flag; the other leaves it false.
 */
package pl.norvevia.next.mLink.Class;

public class ItemMenu
{
	public int Type = -1;
	public String Id = "-1";
	public String Name = "";
	public String Value = "0";
	public int Image = -1;
	public boolean Header = false;
	
	public ItemMenu(int Type, String Id, String Name, String Value, int Image)
	{
		this.Type = Type;
		this.Id = Id;
		this.Name = Name;
		this.Value = Value;
		this.Image = Image;
	}
	
	public ItemMenu(int Type, String Id, String Name, String Value, int Image, boolean header)
	{
		this.Type = Type;
		this.Id = Id;
		this.Name = Name;
		this.Value = Value;
		this.Image = Image;
		this.Header = header;
	}
}
