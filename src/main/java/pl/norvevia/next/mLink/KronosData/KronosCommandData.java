/*
 * Holds one entry of an object's command list: ids, names, state text, time, an image resource and
 * display flags.
 */
package pl.norvevia.next.mLink.KronosData;

public class KronosCommandData {
	public String Id;
	public String Name;
	public String CommandName;
	public String CommandState;
	public long CommandTime;
	public int ItemId;
	public int Image;
	public int ExecuteCommandStatus;
	public boolean showSwitch = false;
	public boolean state = false;
	public boolean header = false;
	public long TimeRemove = 0;
	
	public KronosCommandData(String Id, String Name, String CommandName, String CommandState, long CommandTime, int Image) {
		this.Id = new String(Id);
		this.Name = new String(Name);
		this.CommandName = new String(CommandName);
		this.CommandState = new String(CommandState);
		this.CommandTime = CommandTime;
		// ItemId always starts at -1 and is not taken from any argument.
		this.ItemId = -1;
		this.Image = Image;
	}
}
