/*
 * Keeps the signal group states of one object, parsed from XML whose root holds
 * ObjectDeviceSignalGroup elements. RefreshData replaces the list, while UpdateData appends pages
 * and clears first only on reset. Both go through the private FromXML, which appends one
 * KronosSignalGroupStateData per group element. QuestionEnd and LastDataCompletition record
 * whether a paged load is still open and when the last one finished.
 */
package pl.norvevia.next.mLink.KronosData;

import java.util.ArrayList;

import org.w3c.dom.NodeList;

import pl.norvevia.next.mLink.Common.TimeFunctions;
import pl.norvevia.next.mLink.Common.XmlDomParser;

public class KronosSignalGroupStateBuffer
{
	// przykladowa struktura XML: 
	/* 
		<ObjectDeviceSignalGroupStatesList IdObject="303">
			<ObjectDeviceSignalGroup>
				<!-- np.: Brama -->
				<Name>Brama Zewnętrzna</Name>

				<!-- nazwa sterownika -->
				<DeviceName>Sterownik_1</DeviceName>

				<!-- wartość aktualna -->
				<Value>39.3</Value>

				<!-- np. Otwarta -->
				<HighStateName>Otwarta</HighStateName>

				<!-- np. Zamknięta -->
				<LowStateName>Zamknięta</LowStateName>

				<!-- wartosci w  sekundach --> 
				<LastSignalReceiveTime>1416931444</LastSignalReceiveTime>
				<LastChangeStateTime>31345345</LastChangeStateTime>

				<!-- 0 - nie w jednym ze stanÃ³w , 1- low state , 2 - high state -->
				<State>1</State>

				<!-- licznik zmian stanów -->
				<Counter>50</Counter>

				<!-- typ sygnalu grupowego -->
				<!-- 0 - grupowanie logiczne dowolnych sygnałów  -->
				<!-- 1 - grupowanie zawierające dwa sygnały przeciwne (np. otwarta/zamknieta) -->
				<GroupType>0</GroupType>
			</ObjectDeviceSignalGroup>
		</ObjectDeviceSignalGroupStatesList>
	 */
	public String IdObject;
	public ArrayList<KronosSignalGroupStateData> SignalGroupStateList = null;
	
	/**
	 * UpdateData sets it to IsEnd after a good page; Reset, RefreshData and a failed UpdateData
	 * set it back to true.
	 */
	public boolean QuestionEnd = true;
	/**
	 * Unix seconds of the last finished load; it stays 0 until a RefreshData or a final UpdateData
	 * page succeeds.
	 */
	public long LastDataCompletition = 0;
	
	public KronosSignalGroupStateBuffer()
	{
		super();
		
		SignalGroupStateList = new ArrayList<KronosSignalGroupStateData>(0);
	}
	
	/**
	 * Leaves LastDataCompletition untouched.
	 */
	public void Reset()
	{
		SignalGroupStateList.clear();
		IdObject = "";
		QuestionEnd = true;
	}
	
	/**
	 * The list is cleared before parsing, so a failure leaves no groups or only those read before
	 * the error, and the timestamp keeps its old value.
	 */
	public boolean RefreshData(String signalXml)
	{
		SignalGroupStateList.clear();
		QuestionEnd = true;
		
		if(FromXML(signalXml))
		{
			LastDataCompletition = TimeFunctions.GetUnixNowTime();
			return true;
		}
		
		return false;
	}
	
	/**
	 * With reset false, groups from the new XML are added after those already held, and a group
	 * sent twice appears twice.
	 */
	public boolean UpdateData(String signalXml, boolean reset, boolean IsEnd)
	{
		if(reset)
		{
			SignalGroupStateList.clear();
		}
		
		if(FromXML(signalXml))
		{
			QuestionEnd = IsEnd;
			
			if(IsEnd)
			{
				LastDataCompletition = TimeFunctions.GetUnixNowTime();
			}
			
			return true;
		}
		else
		{
			QuestionEnd = true;
		}
		
		return false;
	}
	
	/**
	 * An empty string adds nothing and returns true; text that does not read as XML returns false,
	 * and so does a parse error, with any groups parsed up to that point kept.
	 */
	private boolean FromXML(String signalXml)
	{
		// A null string throws at this call, outside the try block; an empty one returns true with
		// nothing added.
		if(signalXml.length() > 0)
		{
			XmlDomParser xmlParser = new XmlDomParser("");
			
			try
			{
				if(xmlParser.ReadFromString(signalXml))
				{
					NodeList xmlList = xmlParser.getXmlDoc().getDocumentElement().getChildNodes();
					
					if(xmlList != null)
					{
						for(int i=0; i<xmlList.getLength(); i++)
						{
							// The root's child name must match exactly, while the field names
							// inside a group match in any case.
							if(xmlList.item(i).getNodeName().equals("ObjectDeviceSignalGroup"))
							{
								NodeList groupList = xmlList.item(i).getChildNodes();
								long lTmpLastSignalReceiveTime = 0, lTmpLastChangeStateTime = 0, lTmpCounter = 0;
								short siTmpGroupType = 0;
								// -1 marks a State that is missing or not a byte, e.g. "abc" or
								// 200, and so stays apart from the 0, 1 and 2 of the sample.
								byte btTmpState = -1;
								String sTmpName = new String(""), sTmpDeviceName = new String(""), sTmpValue = new String(""), sTmpHighStateName = new String(""), sTmpLowStateName = new String("");
								
								// Each group element adds exactly one entry, even when none of its
								// children is recognised.
								if(groupList != null)
								{
									for(int j=0; j<groupList.getLength(); j++)
									{
										if(groupList.item(j).getNodeName().equalsIgnoreCase("Name"))
										{
											sTmpName = groupList.item(j).getTextContent();
										} 
										else if(groupList.item(j).getNodeName().equalsIgnoreCase("DeviceName"))
										{
											sTmpDeviceName = groupList.item(j).getTextContent();
										}
										else if(groupList.item(j).getNodeName().equalsIgnoreCase("Value"))
										{
											// Value stays text, so "39.3" is kept exactly as
											// written.
											sTmpValue = groupList.item(j).getTextContent();
										}
										else if(groupList.item(j).getNodeName().equalsIgnoreCase("HighStateName"))
										{
											sTmpHighStateName = groupList.item(j).getTextContent();
										}
										else if(groupList.item(j).getNodeName().equalsIgnoreCase("LowStateName"))
										{
											sTmpLowStateName = groupList.item(j).getTextContent();
										}
										else if(groupList.item(j).getNodeName().equalsIgnoreCase("LastSignalReceiveTime"))
										{
											try
											{
												// An unparsable time, including one with spaces
												// around it, becomes 0.
												lTmpLastSignalReceiveTime = Long.parseLong(new String(groupList.item(j).getTextContent()));
											}
											catch(Exception ex)
											{
												lTmpLastSignalReceiveTime = 0;
											}
										}
										else if(groupList.item(j).getNodeName().equalsIgnoreCase("LastChangeStateTime"))
										{
											try
											{
												lTmpLastChangeStateTime = Long.parseLong(new String(groupList.item(j).getTextContent()));
											}
											catch(Exception ex)
											{
												lTmpLastChangeStateTime = 0;
											}
										}
										else if(groupList.item(j).getNodeName().equalsIgnoreCase("Counter"))
										{
											try
											{
												// Counter is read as a short and widened to long, so
												// "50" gives 50 but "40000" is out of range and
												// becomes 0.
												lTmpCounter = Short.parseShort(new String(groupList.item(j).getTextContent()));
											}
											catch(Exception ex)
											{
												lTmpCounter = 0;
											}
										}
										else if(groupList.item(j).getNodeName().equalsIgnoreCase("State"))
										{
											try
											{
												btTmpState = Byte.parseByte(new String(groupList.item(j).getTextContent()));
											}
											catch(Exception ex)
											{
												btTmpState = -1;
											}
										}
										else if(groupList.item(j).getNodeName().equalsIgnoreCase("GroupType"))
										{
											try
											{
												siTmpGroupType = Short.parseShort(new String(groupList.item(j).getTextContent()));
											}
											catch(Exception ex)
											{
												siTmpGroupType = 0;
											}
										}
									}
									
									SignalGroupStateList.add(new KronosSignalGroupStateData(sTmpName, lTmpLastSignalReceiveTime, lTmpLastChangeStateTime, sTmpDeviceName,
																							btTmpState, sTmpValue, lTmpCounter, siTmpGroupType,
																							sTmpHighStateName, sTmpLowStateName));
								}
							}
						}
					}
				}
				else
				{
					return false;
				}
			}
			catch(Exception ex)
			{
				return false;
			}
		}
		
		return true;
	}
}
