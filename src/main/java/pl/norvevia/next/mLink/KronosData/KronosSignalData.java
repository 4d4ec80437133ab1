package pl.norvevia.next.mLink.KronosData;

/*
<ObjectsSignalList IdObject="125">
		<SignalsList>
			<Signal>
				<!-- Liczba sekund od 01/01/1970 -->
				<TimeIn>1503574231</TimeIn>

				<HardwareNumber>3F V</HardwareNumber>
	
				<DeviceName>TEST_1</DeviceName>
			
				<Description>Temp - Sterownik pomieszczenia serwerowni  Modbus TCP Termostat Analog I</Description>
			
				<Alarm>false</Alarm>
			
				<AlarmName/>
			
				<Color>255</Color>
			
				<SignalType>0</SignalType>
			
				<GroupNumber>0</GroupNumber>
			
				<GroupName/>
			
				<Action/>
			</Signal>
		</SignalsList>
	</ObjectsSignalList>
*/

public class KronosSignalData
{
	public long TimeIn;
	public long TimeSource;
	public long TimeObject;
	/**
	 * 0 for incoming and 1 for outgoing, as the XML sample shows; any value that fails to parse is
	 * stored as 0.
	 */
	public short SignalType;
	public String HardwareNumber;
	public String DeviceName;
	public String Description;
	public boolean Alarm;
	public String AlarmName;
	public long Color;
	
	public KronosSignalData()
	{
		super();
		
		TimeIn = 0;
		TimeSource = 0;
		TimeObject = 0;
		SignalType = 0;
		HardwareNumber = new String("");
		DeviceName = new String("");
		Description = new String("");
		Alarm = false;
		AlarmName = new String("");
		Color = 0;
	}
	
	/**
	 * Keeps the given strings as they are and does not check them for null.
	 */
	public KronosSignalData(long time_in, long time_source, long time_object, short signal_type, String hardware_number, String device_name, String description,
			boolean alarm, String alarm_name, long color)
	{
		super();
		
		TimeIn = time_in;
		TimeSource = time_source;
		TimeObject = time_object;
		SignalType = signal_type;
		HardwareNumber = hardware_number;
		DeviceName = device_name;
		Description = description;
		Alarm = alarm;
		AlarmName = alarm_name;
		Color = color;
	}
}
