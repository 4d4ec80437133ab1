/*
 * Keeps the list of signals for one object, filled by parsing XML whose root holds SignalsList
 * elements of Signal entries. RefreshData replaces the list in one call, while UpdateData can take
 * pages of XML one after another and clears first only when reset is set. Both go through the
 * private FromXML, which appends to SignalList, and both keep QuestionEnd and LastDataCompletition
 * in step with whether the last page has arrived. Nothing here reads the root's IdObject attribute
 * into the IdObject field; Reset sets it to an empty string.
 */
package pl.norvevia.next.mLink.KronosData;

import java.util.ArrayList;

import org.w3c.dom.NodeList;

import pl.norvevia.next.mLink.Common.TimeFunctions;
import pl.norvevia.next.mLink.Common.XmlDomParser;

public class KronosSignalBuffer
{
	// przykladowa struktura XML: 
	/* 
		<SignalFromEventDeobjectsList IdObject="125">
			<SignalsList>
				<Signal>
					<!-- Liczba sekund od 01/01/1970 -->
					<TimeIn>1415788604</TimeIn>
					<!-- Liczba sekund od 01/01/1970 -->
					<TimeSource>1415788604</TimeSource>
					<!-- Liczba sekund od 01/01/1970 -->
					<TimeObject>1415788604</TimeObject>
					<!-- typ sygnalu (0-przychodzacy), 1 - wychodzacy) -->
					<SignalType>0</SignalType>
					<HardwareNumber>11111</HardwareNumber>
					<!-- nazwa urzadzenia -->
					<DeviceName>Rejestrator lokalny</DeviceName>
					<!-- nazwa sygnału będzie zależna od urządzenia -->
					<Description>Drzwi serwerowni</Description>
					<!-- true lub false -->
					<Alarm>true</Alarm>
					<!-- nazwa alarmu -->
					
					<AlarmName>Brak polaczenia IP</AlarmName>
					
					<!-- kolor -->
					<Color>15132164</Color>
				</Signal>
			</SignalsList>
		</SignalFromEventDeobjectsList>
	*/ 
	public String IdObject;
	/**
	 * The constructor sets this to an empty list; the methods below clear it and append to it but
	 * never replace it.
	 */
	public ArrayList<KronosSignalData> SignalList = null;
	
	/**
	 * True when no paged load is open: UpdateData sets it to its IsEnd argument after a good page,
	 * and Reset, RefreshData and a failed UpdateData all set it back to true.
	 */
	public boolean QuestionEnd = true;
	/**
	 * Unix time of the last complete load, stamped by RefreshData on success and by UpdateData
	 * only on a successful final page; it stays 0 until then.
	 */
	public long LastDataCompletition = 0;
	
	public KronosSignalBuffer()
	{
		super();
		
		SignalList = new ArrayList<KronosSignalData>(0);
	}
	
	/**
	 * Clears the signals and IdObject but leaves LastDataCompletition as it was.
	 */
	public void Reset()
	{
		SignalList.clear();
		IdObject = "";
		QuestionEnd = true;
	}
	
	/**
	 * The list is cleared before parsing, so a failed parse leaves it empty or holding only the
	 * signals read before the error, and the timestamp keeps its old value.
	 */
	public boolean RefreshData(String signalXml)
	{
		SignalList.clear();
		QuestionEnd = true;
		
		if(FromXML(signalXml))
		{
			LastDataCompletition = TimeFunctions.GetUnixNowTime();
			return true;
		}
		
		return false;
	}
	
	/**
	 * Pages sent as (reset=true, IsEnd=false) and then (reset=false, IsEnd=true) leave both pages
	 * in the list, with QuestionEnd false in between and true after, and the timestamp set only
	 * after the second.
	 */
	public boolean UpdateData(String signalXml, boolean reset, boolean IsEnd)
	{
		if(reset)
		{
			SignalList.clear();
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
			// A failed page closes the paged load, while the signals already in the list stay.
			QuestionEnd = true;
		}
		
		return false;
	}
	
	/**
	 * An empty string adds nothing and still counts as success; text that does not read as XML
	 * returns false, and so does a parse failure after possibly adding part of the signals.
	 */
	private boolean FromXML(String signalXml)
	{
		// An empty string skips parsing, but a null one throws here because this call sits before
		// the try block.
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
							// Only direct children of the root named exactly SignalsList are read,
							// case-sensitively, while the Signal and field names below match in
							// any case.
							if(xmlList.item(i).getNodeName().equals("SignalsList"))
							{
								NodeList signalsList = xmlList.item(i).getChildNodes();
								
								if(signalsList != null)
								{
									for(int j=0; j<signalsList.getLength(); j++)
									{
										if(signalsList.item(j).getNodeName().equalsIgnoreCase("Signal"))
										{
											NodeList signalNodeData = signalsList.item(j).getChildNodes();
											// A field missing from a Signal keeps these defaults,
											// and when a field appears twice the later one wins.
											long lTmpTimeIn = 0, lTmpTimeSource = 0, lTmpTimeObject = 0, lTmpColor = 0;
											short siTmpSignalType = 0;
											boolean bTmpAlarm = false;
											String sTmpHardwareNumber = new String(""), sTmpDeviceName = new String(""), sTmpDescription = new String(""), sTmpAlarmName = new String("");

											for(int k=0; k<signalNodeData.getLength(); k++)
											{
												if(signalNodeData.item(k).getNodeName().equalsIgnoreCase("HardwareNumber"))
												{
													sTmpHardwareNumber = signalNodeData.item(k).getTextContent();
												} 
												else if(signalNodeData.item(k).getNodeName().equalsIgnoreCase("DeviceName"))
												{
													sTmpDeviceName = signalNodeData.item(k).getTextContent();
												}
												else if(signalNodeData.item(k).getNodeName().equalsIgnoreCase("Description"))
												{
													sTmpDescription = signalNodeData.item(k).getTextContent();
												}
												else if(signalNodeData.item(k).getNodeName().equalsIgnoreCase("AlarmName"))
												{
													sTmpAlarmName = signalNodeData.item(k).getTextContent();
												}
												else if(signalNodeData.item(k).getNodeName().equalsIgnoreCase("TimeIn"))
												{
													try
													{
														// Text that is not a plain integer, including one
														// with surrounding spaces such as " 1415788604 ",
														// becomes 0 instead of dropping the signal.
														lTmpTimeIn = Long.parseLong(new String(signalNodeData.item(k).getTextContent()));
													}
													catch(Exception ex)
													{
														lTmpTimeIn = 0;
													}
												}
												else if(signalNodeData.item(k).getNodeName().equalsIgnoreCase("TimeSource"))
												{
													try
													{
														lTmpTimeSource = Long.parseLong(new String(signalNodeData.item(k).getTextContent()));
													}
													catch(Exception ex)
													{
														lTmpTimeSource = 0;
													}
												}
												else if(signalNodeData.item(k).getNodeName().equalsIgnoreCase("TimeObject"))
												{
													try
													{
														lTmpTimeObject = Long.parseLong(new String(signalNodeData.item(k).getTextContent()));
													}
													catch(Exception ex)
													{
														lTmpTimeObject = 0;
													}
												}
												else if(signalNodeData.item(k).getNodeName().equalsIgnoreCase("Color"))
												{
													try
													{
														lTmpColor = Long.parseLong(new String(signalNodeData.item(k).getTextContent()));
													}
													catch(Exception ex)
													{
														lTmpColor = 0;
													}
												}
												else if(signalNodeData.item(k).getNodeName().equalsIgnoreCase("SignalType"))
												{
													try
													{
														// SignalType is parsed as a short, so a value such
														// as 70000 is out of range and becomes 0.
														siTmpSignalType = Short.parseShort(new String(signalNodeData.item(k).getTextContent()));
													}
													catch(Exception ex)
													{
														siTmpSignalType = 0;
													}
												}
												else if(signalNodeData.item(k).getNodeName().equalsIgnoreCase("Alarm"))
												{
													// Alarm is true for 1 or for true in any case, e.g.
													// TRUE; any other text, including yes, gives false.
													bTmpAlarm = signalNodeData.item(k).getTextContent().equalsIgnoreCase("1");
													
													if(bTmpAlarm == false)
													{
														bTmpAlarm = signalNodeData.item(k).getTextContent().equalsIgnoreCase("True");
													}
												}
											}
											
											// A Signal whose HardwareNumber is empty is skipped.
											if(sTmpHardwareNumber.length() > 0)
											{
												SignalList.add(new KronosSignalData(lTmpTimeIn, lTmpTimeSource, lTmpTimeObject, siTmpSignalType, sTmpHardwareNumber, sTmpDeviceName, sTmpDescription, bTmpAlarm, sTmpAlarmName, lTmpColor));
											}
										}
									}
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
