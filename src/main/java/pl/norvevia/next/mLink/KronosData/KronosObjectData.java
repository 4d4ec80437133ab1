/*
 * Holds the state of one monitored object: identifiers, descriptive and time-zone fields, alarm
 * and arm flags, and lists of positions, images, commands, signal groups, areas, identifiers and
 * parameters. Positions are kept newest first at index 0, and newPosition keeps at most ten of
 * them. Coordinates arrive as scaled longs and are divided by Consts.PositionDividerMultiplier
 * into degrees. Signal groups are merged by Id, while areas, identifiers and parameters are
 * replaced as whole sets.
 */
package pl.norvevia.next.mLink.KronosData;

import android.location.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.norvevia.next.mLink.Class.KronosArea;
import pl.norvevia.next.mLink.Class.Parameter;
import pl.norvevia.next.mLink.Class.Position;
import pl.norvevia.next.mLink.Class.SignalsGroup;
import pl.norvevia.next.mLink.Common.Consts;
import pl.norvevia.next.mLink.Communication.CommunicationData;
import pl.norvevia.next.mLink.R;

public class KronosObjectData {
	public String Id;
	public String IdObjectDevice;
	public String Synonym;
	public String Name;
	public List<Position> Positions;
	public int Distance;
	public int Connected;
	public long TestingModeTime;
	public short ObjectType;
	public String Info1;
	public String Info2;
	public String TimeZone;
	public boolean CheckDaylightTime;
	public int TimeZoneBias;
	public int IsAlarm;
	public int IsServiceMode;
	public int ArmState;
	public boolean IsObjectArea;
	public String DigitalId;
	public String PersonDigitalId;
	public String IdObjectPerson;
	public String HardwareNumber;
	public ArrayList<String> Images;
	public ArrayList<KronosCommandData> CommandList;
	public ArrayList<SignalsGroup> SignalsGroups;
	public ArrayList<KronosArea> Areas;
	public HashMap<String, String> Identifiers;
	public ArrayList<Parameter> Parameters;
	public boolean LeashEnabled; //false jeśli kontrola smyczy (Leash) jest wyłączona
	public int LeashLength;	//dł. smyczy od punktu ostatniej kontroli, domyślnie -1

	public KronosObjectData() {
		Id = new String("");
		IdObjectDevice = new String("");
		Synonym = new String("");
		Name = new String("");
		Positions = new ArrayList<Position>();
		Distance = 0;
		Connected = 0;
		TestingModeTime = 0;
		ObjectType = 0;
		Info1 = new String("");
		Info2 = new String("");
		TimeZone = new String("");
		CheckDaylightTime = false;
		TimeZoneBias = 0;
		IsAlarm = 0;
		IsServiceMode = 0;
		ArmState = 0;
		IsObjectArea = false;
		DigitalId = "";
		PersonDigitalId = "";
		IdObjectPerson = "";
		HardwareNumber = "";
		Images = new ArrayList<String>();
		CommandList = new ArrayList<KronosCommandData>();
		SignalsGroups = new ArrayList<SignalsGroup>();
		Areas = new ArrayList<KronosArea>();
		Identifiers = new HashMap<String, String>();
		Parameters = new ArrayList<Parameter>();
		LeashEnabled = false;
		LeashLength = -1;
	}

	/**
	 * Seeds Positions with one entry built from the scaled coordinates, so newPosition can read
	 * index 0 at once. For example, a latitude equal to 52 times the divider becomes 52.0 degrees.
	 */
	public KronosObjectData(String Id, String IdObjectDevice,
			String Synonym, String Name,
			String HardwareNumber, long longitude,
			long latitude, long time, long accuracy, short ObjectType,
			String Info1, String Info2, String TimeZone,
			boolean CheckDaylightTime, int TimeZoneBias, int IsAlarm,
			int IsServiceMode, int ArmState, boolean IsObjectArea,
			String DigitalId, String PersonDigitalId, String IdObjectPerson,
			int Connected) {
		super();
		this.Images = new ArrayList<String>();
		this.CommandList = new ArrayList<KronosCommandData>();
		this.Id = new String(Id);
		this.IdObjectDevice = new String(IdObjectDevice);
		this.Synonym = new String(Synonym);
		this.Name = new String(Name);
		this.HardwareNumber = HardwareNumber;
		this.Positions = new ArrayList<Position>();
		Position p = new Position();
		p.location = new Location("Kronos");
		p.location.setLatitude((double) latitude / Consts.PositionDividerMultiplier);
		p.location.setLongitude((double) longitude / Consts.PositionDividerMultiplier);
		p.time = time;
		p.accuracy = accuracy;
		this.Positions.add(p);
		this.ObjectType = ObjectType;
		this.Info1 = new String(Info1);
		this.Info2 = new String(Info2);
		this.TimeZone = new String(TimeZone);
		this.CheckDaylightTime = CheckDaylightTime;
		this.TimeZoneBias = TimeZoneBias;
		this.IsAlarm = IsAlarm;
		this.IsServiceMode = IsServiceMode;
		this.ArmState = ArmState;
		this.IsObjectArea = IsObjectArea;
		this.SignalsGroups = new ArrayList<SignalsGroup>();
		this.Areas = new ArrayList<KronosArea>();
		this.Identifiers = new HashMap<String, String>();
		this.Parameters = new ArrayList<Parameter>();
		this.LeashEnabled = false;
		this.LeashLength = -1;
		this.DigitalId = DigitalId;
		this.PersonDigitalId = PersonDigitalId;
		this.IdObjectDevice = IdObjectDevice;
		this.IdObjectPerson = IdObjectPerson;
		this.Connected = Connected;
	}

	/**
	 * Returns true only when the list changed, and needs at least one stored position, since
	 * get(0) throws on an empty list. An exact fix (accuracy 0) replaces an approximate head only
	 * if its time is more than 25 later. Otherwise it is pushed in front unless its time equals
	 * the head's. Example: head accuracy 50 at time 100; a new exact fix at 130 replaces it, while
	 * one at 120 is added in front.
	 */
	public boolean newPosition(long longitude, long latitude, long time,
			long accuracy) {
		boolean newPos = false;
		Position p = new Position();
		p.location = new Location("Kronos");
		p.location.setLatitude((double) latitude / Consts.PositionDividerMultiplier);
		p.location.setLongitude((double) longitude / Consts.PositionDividerMultiplier);
		p.time = time;
		p.accuracy = accuracy;
		// Gdy przychodzi dokładna pozycja powinna zastąpić przybliżoną, pozycja przybliżona nie może poprzedzać dokładnej
		// według czasu
		if ((Positions.get(0).accuracy > 0) && (accuracy == 0) && (Positions.get(0).time + 25 < time)) {
			// aktualna jest przybliżona a nowa jest dokładna - zastępujemy istniejącą, tylko jeśli istniejąca jest starsza o ponad 25
			Positions.remove(0);
			Positions.add(0, p);
			newPos = true;
		} else {
			// Normalnie dodaj nową
			if (p.time != Positions.get(0).time) {
				Positions.add(0, p);
				newPos = true;
			}
		}
		// Usuwanie starych pozycji, przechowywanych jest najwyżej 10
		if (Positions.size() > 10) {
			// One removal per call keeps the cap because a call adds at most one entry. Eleven
			// entries drop back to ten by removing the oldest at index 10.
			Positions.remove(10);
		}
		return newPos;
	}
	
	public void newArea(KronosArea a) {
		Areas.add(a);
	}
	
	public void newAreas(ArrayList<KronosArea> alarmAreas) {
		Areas.clear();
		Areas.addAll(alarmAreas);
	}
	
	/**
	 * Rewrites value codes before merging: 999 becomes ???, 1 and 0 become the localized Yes and
	 * No strings, and other values stay as they are. On an Id match, only Value is copied into the
	 * existing group and SG is not stored.
	 */
	public void insertUpdateSignalsGroup(SignalsGroup SG) {
		if (SG.Value.equalsIgnoreCase("999")) {
			SG.Value = "???";
		} else if (SG.Value.equalsIgnoreCase("1")) {
			SG.Value = CommunicationData.appContex.getResources().getString(R.string.Yes);
		} else if (SG.Value.equalsIgnoreCase("0")) {
			SG.Value = CommunicationData.appContex.getResources().getString(R.string.No);
		}
		boolean update = false;
		for (SignalsGroup tempSG : SignalsGroups) {
			if (tempSG.Id.equals(SG.Id)) {
				// aktualizacja wartości istniejącej grupy
				tempSG.Value = SG.Value;
				update = true;
				break;
			}
		}
		if (!update) {
			SignalsGroups.add(SG);
		}
	}
	
	/**
	 * Merges in list order; groups missing from SGs stay in the list.
	 */
	public void newSignalsGroup(ArrayList<SignalsGroup> SGs) {
		for (SignalsGroup SG : SGs) {
			insertUpdateSignalsGroup(SG);
		}
	}
	
	public void newIdentifiers(HashMap<String, String> Ids) {
		Identifiers.clear();
		Identifiers.putAll(Ids);
	}
	
	public void newParameters(ArrayList<Parameter> inputParameters) {
		Parameters.clear();
		Parameters.addAll(inputParameters);
	}
	
	public boolean existsParameter(int identifier) {
		for (Parameter p : Parameters) {
			if (p.Identifier == identifier) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the first match's Value, or an empty string when none matches. Use existsParameter
	 * to tell a missing parameter from an empty value.
	 */
	public String getParameterValue(int identifier) {
		for (Parameter p : Parameters) {
			if (p.Identifier == identifier) {
				return p.Value;
			}
		}
		return "";
	}
}
