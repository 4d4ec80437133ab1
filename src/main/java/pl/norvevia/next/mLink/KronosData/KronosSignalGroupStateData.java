/*
 * Holds one parsed signal group state as public fields. The full constructor copies each string
 * argument into a new String, so passing null for any of them throws NullPointerException.
 */
package pl.norvevia.next.mLink.KronosData;

public class KronosSignalGroupStateData
{
	public String Name;
	public long LastSignalReceiveTime;
	public long LastChangeStateTime;
	public String DeviceName;
	public byte State;
	public String Value;
	public long Counter;
	public short GroupType;
	public String HighStateName;
	public String LowStateName;
	
	public KronosSignalGroupStateData()
	{
		super();
		
		Name = new String("");
		LastSignalReceiveTime = 0;
		LastChangeStateTime = 0;
		DeviceName = new String("");
		// The no-argument constructor starts State at 0, while the XML parser uses -1 for a
		// missing or unreadable State.
		State = 0;
		Value = new String("");
		Counter = 0;
		GroupType = 0;
		HighStateName = new String("");
		LowStateName = new String("");
	}
	
	public KronosSignalGroupStateData(String name, long last_signal_receive_time, long last_change_state_time, String device_name, byte state, String value, long counter,
			                          short group_type, String high_state_name, String low_state_name)
	{
		super();
		
		Name = new String(name);
		LastSignalReceiveTime = last_signal_receive_time;
		LastChangeStateTime = last_change_state_time;
		DeviceName = new String(device_name);
		State = state;
		Value = new String(value);
		Counter = counter;
		GroupType = group_type;
		HighStateName = new String(high_state_name);
		LowStateName = new String(low_state_name);
	}
}
