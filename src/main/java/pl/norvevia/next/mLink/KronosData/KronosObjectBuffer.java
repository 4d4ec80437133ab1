/*
 * Keeps an in-memory list of KronosObjectData built from XML replies, along with flags that mark
 * whether a query is still running and Unix-time stamps of the last updates. Full object data
 * enters through RefreshData or the batched UpdateData, and both parse it with FromXML. Later
 * partial replies carry positions, signal groups with areas, or images, and each is matched by Id
 * to an entry already in objectList, so these only take effect after the objects have been loaded.
 * Command lists are attached separately through UpdateCommandList. All these methods share
 * objectList and the public fields, which callers read directly.
 */
package pl.norvevia.next.mLink.KronosData;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.NodeList;

import pl.norvevia.next.mLink.Class.KronosArea;
import pl.norvevia.next.mLink.Class.Parameter;
import pl.norvevia.next.mLink.Class.SignalsGroup;
import pl.norvevia.next.mLink.Common.TimeFunctions;
import pl.norvevia.next.mLink.Common.XmlDomParser;

public class KronosObjectBuffer {
	/* zakonczenie pobierania danych o obiektach */
	public boolean ObjectsDataQuestionEnd = true;
	/* zakonczenie pobierania danych o aktualnej pozycji obiektów */
	public boolean ObjectsPositionQuestionEnd = true;
	/* czas w UnixTime ostatniej kompletnej aktualizacji danych o obiektach */
	public long LastDataCompletition = 0;
	/* czas w UnixTime ostatniej aktualizacji pozycji GPS */
	public long LastGPSPositionUpdate = 0;
	/* identyfikator obiektu ostatniego zapytania */
	public String LastQuestionObjectId = new String("");

	/* lista wszystkich obiektow */
	public ArrayList<KronosObjectData> objectList = new ArrayList<KronosObjectData>(0);
	
	/**
	 * All state comes from the field initializers: an empty list, both query flags true and both
	 * timestamps 0.
	 */
	public KronosObjectBuffer() {
		
	}

	/**
	 * Returns the list and both flags to their constructed state, but the two timestamps and
	 * LastQuestionObjectId keep their last values.
	 */
	public void Reset() {
		objectList.clear();
		ObjectsDataQuestionEnd = true;
		ObjectsPositionQuestionEnd = true;
	}
	
	/**
	 * Reloads everything in one step. The list is cleared before parsing, so a failed parse leaves
	 * objectList empty, or holding only the objects read before the error, and
	 * LastDataCompletition unchanged. FromXML treats an empty string as success, so
	 * RefreshData("") empties the list and still stamps the time.
	 */
	public boolean RefreshData(String data) {
		objectList.clear();
		ObjectsDataQuestionEnd = true;
		if(FromXML(data)) {
			LastDataCompletition = TimeFunctions.GetUnixNowTime();
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * When clear is set, earlier objects are dropped before this batch is appended. Otherwise the
	 * batch is added after them with no check for duplicates, so an object sent in two batches
	 * appears twice.
	 */
	public boolean UpdateData(String data, boolean clear, boolean endOfList) {
		if(clear) objectList.clear();
		
		if(FromXML(data)) {
			// The flag stays false while endOfList is false, marking more batches as pending, and
			// only the final batch stamps LastDataCompletition. Example: three batches with
			// endOfList false, false, true leave the flag false, false, true.
			ObjectsDataQuestionEnd = endOfList;
			if(endOfList) LastDataCompletition = TimeFunctions.GetUnixNowTime();
			return true;
		}else {
			// A failed batch ends the sequence by setting the flag back to true, but objects
			// appended by earlier batches, or earlier in this one, remain in the list.
			ObjectsDataQuestionEnd = true;
			return false;
		}
	}
	
	/**
	 * Applies a position-only reply to objects that are already loaded, and Ids not found in
	 * objectList are ignored. Either outcome sets ObjectsDataQuestionEnd to true, and
	 * ObjectsPositionQuestionEnd is not touched here.
	 */
	public boolean UpdateDataPosition(String data) {
		// Unlike FromXML, FromXMLPosition returns false for an empty string, so an empty reply
		// counts as a failure and does not stamp LastDataCompletition.
		if(FromXMLPosition(data)) {
			ObjectsDataQuestionEnd = true;
			LastDataCompletition = TimeFunctions.GetUnixNowTime();
			return true;
		}else {
			ObjectsDataQuestionEnd = true;
			return false;
		}
	}
	
	/**
	 * Success requires the reply's Id to match a loaded object, so a well-formed reply for an
	 * unknown object still returns false and leaves the timestamp alone.
	 */
	public boolean UpdateSignalsGroup(String data) {
		if(FromXMLSignalsGroups(data)) {
			ObjectsDataQuestionEnd = true;
			LastDataCompletition = TimeFunctions.GetUnixNowTime();
			return true;
		}else {
			ObjectsDataQuestionEnd = true;
			return false;
		}		
	}
	/**
	 * Images are appended to the matched object's existing Images, so handling the same reply
	 * twice stores each image twice.
	 */
	public boolean UpdateImages(String data) {
		if(FromXMLImages(data)) {
			ObjectsDataQuestionEnd = true;
			LastDataCompletition = TimeFunctions.GetUnixNowTime();
			return true;
		}else {
			ObjectsDataQuestionEnd = true;
			return false;
		}		
	}
	
	/**
	 * Parses a list of Object elements and appends one KronosObjectData per Object that has a
	 * non-empty Id. Returns true for an empty string, and false for a document that fails to read
	 * or when an exception is thrown; objects added before the exception stay in objectList.
	 */
	private boolean FromXML(String xmlData) {
		// An empty string skips parsing and reaches the final return true, leaving objectList as
		// it was.
		if(xmlData.length() > 0) {
			XmlDomParser xml = new XmlDomParser("");
			try {
				if(xml.ReadFromString(xmlData)) {
					// Only direct children of the root element are examined, so an Object nested
					// deeper is never found.
					NodeList nodes = xml.getXmlDoc().getDocumentElement().getChildNodes();
					if(nodes != null){
						KronosObjectData data;
						for( int i = 0; i < nodes.getLength(); i++ ) {
							String nodeName = nodes.item(i).getNodeName();
							// This tag match is case-sensitive, while the scalar field tags inside
							// an Object are compared ignoring case. Areas, SignalsGroups,
							// Identifiers and Parameters are again matched case-sensitively.
							if( nodeName.equals("Object") ) {
								// Declared anew for each Object, so a field absent from one
								// Object keeps its default, not the previous Object's value.
								String Id = new String("");
								String Synonym = new String("");
								String IdObjectDevice = new String("");
								String DigitalId = new String("");
								String PersonDigitalId = new String("");
								String IdObjectPerson = new String("");
								String HardwareNumber = new String("");
								String Name = new String("");
								String Info1 = new String("");
								String Info2 = new String("");
								String TimeZone = new String("");
								// These coordinates are kept as the raw integers from the XML
								// without scaling, unlike area points, which are divided by
								// 100000000 below.
								long Longitude = 0, Latitude = 0, PositionChangeTime = 0, PositionAccuracy = 0;
								short ObjectType = 0;
								boolean CheckDaylightTime = false;
								int TimeZoneBias = 0, IsAlarm = 0, IsServiceMode = 0, ArmState = 0, Connected = 0;
								boolean IsObjectArea = false;
								ArrayList<KronosArea> areasList = new ArrayList<KronosArea>();
								ArrayList<SignalsGroup> signalsGroups = new ArrayList<SignalsGroup>();
								HashMap<String, String> identList = new HashMap<String, String>();
								ArrayList<Parameter> parameters = new ArrayList<Parameter>();
								NodeList nodeChilds = nodes.item(i).getChildNodes();
								if(nodeChilds != null) {
									for(int j = 0; j < nodeChilds.getLength(); j++) {
										// Tags not in this chain, and the text or whitespace nodes
										// between elements, match no branch and are skipped. If a
										// tag repeats within one Object, its last occurrence wins.
										if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("Id")) {
											Id = nodeChilds.item(j).getTextContent();
										}else if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("IdObjectDevice")) {
											IdObjectDevice = nodeChilds.item(j).getTextContent();
										}else if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("DigitalId")) {
											DigitalId = nodeChilds.item(j).getTextContent();
										}else if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("PersonDigitalId")) {
											PersonDigitalId = nodeChilds.item(j).getTextContent();
										}else if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("IdObjectPerson")) {
											IdObjectPerson = nodeChilds.item(j).getTextContent();
										}else if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("Synonym")) {
											Synonym = nodeChilds.item(j).getTextContent();
										}else if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("HardwareNumber")) {
											HardwareNumber = nodeChilds.item(j).getTextContent();
										}else if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("Name")) {
											Name = nodeChilds.item(j).getTextContent();
										}else if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("Latitude")) {
											try {
												// A non-numeric or empty value makes parseLong
												// throw, and the field falls back to 0 instead of
												// failing the whole object. Every numeric field
												// below follows the same pattern.
												Latitude = Long.parseLong(new String(nodeChilds.item(j).getTextContent()));
											}catch(Exception ex) {
												Latitude = 0;
											}
										}else if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("Longitude")) {
											try {
												Longitude = Long.parseLong(new String(nodeChilds.item(j).getTextContent()));
											}catch(Exception ex) {
												Longitude = 0;
											}
										}else if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("PositionChangeTime")) {
											try {
												PositionChangeTime = Long.parseLong(new String(nodeChilds.item(j).getTextContent()));
											}catch(Exception ex) {
												PositionChangeTime = 0;
											}
										}else if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("PositionAccuracy")) {
											try {
												PositionAccuracy = Long.parseLong(new String(nodeChilds.item(j).getTextContent()));
											}catch(Exception ex) {
												PositionAccuracy = 0;
											}
										}else if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("Connected")) {
											try {
												Connected = Integer.parseInt(new String(nodeChilds.item(j).getTextContent()));
											}catch(Exception ex) {
												Connected = 0;
											}
										}else if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("Info1")) {
											Info1 = nodeChilds.item(j).getTextContent();
										}else if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("Info2")) {
											Info2 = nodeChilds.item(j).getTextContent();
										}else if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("ObjectType")) {
											try {
												ObjectType = Short.parseShort(nodeChilds.item(j).getTextContent());
											}catch(Exception ex) {
												ObjectType = 0;
											}
										}else if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("TimeZone")) {
											TimeZone = nodeChilds.item(j).getTextContent();
										}else if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("TimeZoneBias")) {
											try {
												TimeZoneBias = Integer.parseInt(nodeChilds.item(j).getTextContent());
											}catch(Exception ex) {
												TimeZoneBias = 0;
											}
										}else if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("CheckDaylightTime")) {
											// The result is true for "1", or for "true" in any
											// letter case. Anything else, including "yes" or a "1"
											// padded with spaces, gives false.
											CheckDaylightTime = nodeChilds.item(j).getTextContent().equalsIgnoreCase("1");
											if(!CheckDaylightTime) CheckDaylightTime = nodeChilds.item(j).getTextContent().equalsIgnoreCase("True");
										}else if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("IsAlarm")) {
											try {
												IsAlarm = Integer.parseInt(nodeChilds.item(j).getTextContent());
											}catch(Exception ex) {
												IsAlarm = 0;
											}
										}else if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("IsServiceMode")) {
											try {
												IsServiceMode = Integer.parseInt(nodeChilds.item(j).getTextContent());
											}catch(Exception ex) {
												IsServiceMode = 0;
											}
										}else if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("ArmState")) {
											try {
												ArmState = Integer.parseInt(nodeChilds.item(j).getTextContent());
											}catch(Exception ex) {
												ArmState = 0;
											}
										}else if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("IsObjectArea")) {
											try {
												// Only exactly 1 counts as true. Values such as 2 or
												// -1 give false, and non-numeric text also gives
												// false through the catch.
												IsObjectArea = Integer.parseInt(nodeChilds.item(j).getTextContent())==1;
											}catch(Exception ex) {
												IsObjectArea = false;
											}
										}else if( nodeChilds.item(j).getNodeName().equals("Areas") ){
											NodeList nodeAreasList = nodeChilds.item(j).getChildNodes();
											// The list is already new for each Object, so clearing
											// here only matters when one Object has two Areas
											// elements: the second one replaces the first instead
											// of adding to it.
											areasList.clear();
											if( nodeAreasList != null ) {
												for( int ak = 0; ak < nodeAreasList.getLength(); ak++ ) {
													String node2Name = nodeAreasList.item(ak).getNodeName();
													// Each Area element yields one KronosArea even with
													// no ZoneType, AreaType or Points. In that case it
													// is added with its starting values and an empty
													// point list.
													if( node2Name.equals("Area") ) {
														KronosArea area = new KronosArea();
														NodeList nodeAreaPointsList = nodeAreasList.item(ak).getChildNodes();
														if( nodeAreaPointsList != null ) {
															for( int akj = 0; akj < nodeAreaPointsList.getLength(); akj++ ) {
																String node3Name = nodeAreaPointsList.item(akj).getNodeName();
																// ZoneType and AreaType ignore case, but Points,
																// Point and the point's Latitude and Longitude tags
																// must match exactly.
																if( node3Name.equalsIgnoreCase("ZoneType") ) {
																	try {
																		area.ZoneType = Integer.parseInt(new String(nodeAreaPointsList.item(akj).getTextContent()));
																	}catch(Exception ex) {
																		area.ZoneType = 0;
																	}
																}else if( nodeAreaPointsList.item(akj).getNodeName().equalsIgnoreCase("AreaType") ) {
																	try {
																		area.AreaType = Integer.parseInt(new String(nodeAreaPointsList.item(akj).getTextContent()));
																	}catch(Exception ex) {
																		area.AreaType = 0;
																	}
																}else if( nodeAreaPointsList.item(akj).getNodeName().equals("Points") ) {
																	NodeList nodePointsList = nodeAreaPointsList.item(akj).getChildNodes();
																	if( nodePointsList != null ) {
																		for( int pi = 0; pi < nodePointsList.getLength(); pi++ ) {
																			if( nodePointsList.item(pi).getNodeName().equals("Point") ) {
																				NodeList nodePointDataList = nodePointsList.item(pi).getChildNodes();
																				// -1 marks a coordinate that has not been read, and
																				// it is also the fallback when the text fails to
																				// parse.
																				long iLatitude = -1;
																				long iLongitude = -1;
																				if( nodePointDataList !=  null ) {
																					for( int pdi = 0; pdi < nodePointDataList.getLength(); pdi++ ) {
																						if( nodePointDataList.item(pdi).getNodeName().equals("Latitude") ) {
																							try {
																								iLatitude = Long.parseLong(new String(nodePointDataList.item(pdi).getTextContent()));
																							}catch(Exception ex) {
																								iLatitude = -1;
																							}
																						}else if( nodePointDataList.item(pdi).getNodeName().equals("Longitude") ) {
																							try {
																								iLongitude = Long.parseLong(new String(nodePointDataList.item(pdi).getTextContent()));
																							}catch(Exception ex) {
																								iLongitude = -1;
																							}
																						}
																					}																					
																				}
																				// A point is kept when at least one coordinate was
																				// read. A point with only Latitude therefore keeps
																				// Longitude -1, which becomes -0.00000001 after
																				// scaling, while a point whose values are both
																				// literally -1 is dropped as if empty.
																				if( iLatitude != -1 || iLongitude != -1 ) {
																					// LatLng takes degrees, so the raw integers are
																					// divided by 10^8. For example, 5223000000 becomes
																					// 52.23 and 2101000000 becomes 21.01.
																					LatLng point = new LatLng(iLatitude/100000000d, iLongitude/100000000d);
																					area.Points.add(point);
																				}
																			}
																		}
																	}
																}
															}
														}
														areasList.add(area);
													}
												}
											}
										}else if( nodeChilds.item(j).getNodeName().equals("SignalsGroups") ){
											NodeList nodeSignalList = nodeChilds.item(j).getChildNodes();
											// As with Areas, a repeated SignalsGroups element in
											// the same Object replaces the groups read from the
											// earlier one.
											signalsGroups.clear();
											if( nodeSignalList != null ) {
												for( int ak = 0; ak < nodeSignalList.getLength(); ak++ ) {
													if( nodeSignalList.item(ak).getNodeName().equals("SignalsGroup") ) {
														SignalsGroup signal = new SignalsGroup();
														NodeList nodeSignalDataList = nodeSignalList.item(ak).getChildNodes();
														if( nodeSignalDataList != null ) {
															for( int pdi = 0; pdi < nodeSignalDataList.getLength(); pdi++ ) {
																if( nodeSignalDataList.item(pdi).getNodeName().equalsIgnoreCase("Id") ) {
																	signal.Id = new String(nodeSignalDataList.item(pdi).getTextContent());
																}else if( nodeSignalDataList.item(pdi).getNodeName().equalsIgnoreCase("Name") ) {
																	signal.Name = new String(nodeSignalDataList.item(pdi).getTextContent());
																}else if( nodeSignalDataList.item(pdi).getNodeName().equalsIgnoreCase("Value") ) {
																	try {
																		signal.Value = new String(nodeSignalDataList.item(pdi).getTextContent());
																	}catch(Exception ex) {
																		signal.Value = "0";
																	}
																}
															}
															// A group is added whether or not its Id, Name or
															// Value appeared, and any missing field keeps the
															// value SignalsGroup starts with. A SignalsGroup
															// whose child list is null is not added.
															signalsGroups.add(signal);
														}
													}
												}
											}
										}else if( nodeChilds.item(j).getNodeName().equals("Identifiers") ){
											// A repeated Identifiers element replaces, rather than
											// extends, the map built so far for this Object.
											identList.clear();
											NodeList nodeIdentList = nodeChilds.item(j).getChildNodes();
											if( nodeIdentList != null ) {
												for( int ak = 0; ak < nodeIdentList.getLength(); ak++ ) {
													if( nodeIdentList.item(ak).getNodeName().equals("Identifier") ) {
														NodeList nodeIdentDataList = nodeIdentList.item(ak).getChildNodes();
														// Key and value start empty, so an Identifier
														// without a Name is stored under the empty key.
														// Identifiers that share a Name overwrite each
														// other, and the last one stays.
														String value = "";
														String key = "";
														if( nodeIdentDataList != null ) {
															for( int pdi = 0; pdi < nodeIdentDataList.getLength(); pdi++ ) {
																if( nodeIdentDataList.item(pdi).getNodeName().equalsIgnoreCase("Name") ) {
																	key = new String(nodeIdentDataList.item(pdi).getTextContent());
																}else if( nodeIdentDataList.item(pdi).getNodeName().equalsIgnoreCase("Value") ) {
																	value = new String(nodeIdentDataList.item(pdi).getTextContent());
																}
															}
															identList.put(key, value);
														}
													}
												}
											}
										}else if( nodeChilds.item(j).getNodeName().equals("Parameters") ){
											// A repeated Parameters element discards the
											// parameters read from the earlier one.
											parameters.clear();
											NodeList nodeParamList = nodeChilds.item(j).getChildNodes();
											if( nodeParamList != null ) {
												for( int ak = 0; ak < nodeParamList.getLength(); ak++ ) {
													if( nodeParamList.item(ak).getNodeName().equals("Parameter") ) {
														Parameter param = new Parameter();
														NodeList nodeParamDataList = nodeParamList.item(ak).getChildNodes();
														if( nodeParamDataList != null ) {
															for( int pdi = 0; pdi < nodeParamDataList.getLength(); pdi++ ) {
																if( nodeParamDataList.item(pdi).getNodeName().equalsIgnoreCase("Identifier") ) {
																	try {
																		// An unparsable Identifier becomes 0, so several
																		// malformed parameters all end up sharing Identifier
																		// 0.
																		param.Identifier = Integer.parseInt(nodeParamDataList.item(pdi).getTextContent());
																	}catch(Exception ex) {
																		param.Identifier = 0;
																	}
																}else if( nodeParamDataList.item(pdi).getNodeName().equalsIgnoreCase("Value") ) {
																	param.Value = new String(nodeParamDataList.item(pdi).getTextContent());
																}
															}
															parameters.add(param);
														}
													}
												}
											}
										}
									}
									// An Object with no Id element, or an empty one, is dropped
									// along with everything parsed for it.
									if(Id.length() > 0) {
										// The arguments are positional, and Longitude is passed
										// before Latitude, the same order newPosition receives in
										// FromXMLPosition.
										data = new KronosObjectData(Id, IdObjectDevice, Synonym, Name, HardwareNumber, Longitude, 
												Latitude, PositionChangeTime, PositionAccuracy, ObjectType, Info1, Info2, 
												TimeZone, CheckDaylightTime, TimeZoneBias, IsAlarm, IsServiceMode, ArmState, IsObjectArea, DigitalId, PersonDigitalId, IdObjectPerson, Connected);
										data.newAreas(areasList);
										data.newSignalsGroup(signalsGroups);
										data.newIdentifiers(identList);
										data.newParameters(parameters);
										objectList.add(data);
										// The stamp is set once per stored object, so after the
										// loop it holds the time of the last one. A reply with no
										// valid Objects leaves it unchanged.
										LastGPSPositionUpdate = TimeFunctions.GetUnixNowTime();
									}
								}
							}
						}
					}
				}else {
					// ReadFromString reported a failure, and nothing has been added to objectList.
					return false;
				}
			}catch(Exception ex) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Expects a root whose Object children carry an Id plus position fields, and changes only the
	 * position and Connected of matching loaded objects. It returns true whenever the document is
	 * read and the root has a child list, even if no Id matched anything.
	 */
	private boolean FromXMLPosition(String xmlData) {
		if(xmlData.length() > 0) {
			XmlDomParser xml = new XmlDomParser("");
			try {
				if(xml.ReadFromString(xmlData)) {
					NodeList nodes = xml.getXmlDoc().getDocumentElement().getChildNodes();
					if(nodes != null){
						for( int i = 0; i < nodes.getLength(); i++ ) {
							String nodeName = nodes.item(i).getNodeName();
							// Here the Object tag is compared ignoring case, unlike in FromXML.
							if( nodeName.equalsIgnoreCase("Object") ) {
								NodeList nodeChilds = nodes.item(i).getChildNodes();
								if(nodeChilds != null) {
									// These values are reset for each Object, so a field missing
									// from one Object is passed on as 0 rather than as a
									// neighbouring Object's value.
									String Id = new String("");
									long Longitude = 0, Latitude = 0, PositionChangeTime = 0, PositionAccuracy = 0;
									int Connected = 0;
									for(int j = 0; j < nodeChilds.getLength(); j++) {
										if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("Id")) {
											Id = nodeChilds.item(j).getTextContent();
										}else if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("Latitude")) {
											try {
												Latitude = Long.parseLong(new String(nodeChilds.item(j).getTextContent()));
											}catch(Exception ex) {
												Latitude = 0;
											}
										}else if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("Longitude")) {
											try {
												Longitude = Long.parseLong(new String(nodeChilds.item(j).getTextContent()));
											}catch(Exception ex) {
												Longitude = 0;
											}
										}else if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("PositionAccuracy")) {
											try {
												PositionAccuracy = Long.parseLong(new String(nodeChilds.item(j).getTextContent()));
											}catch(Exception ex) {
												PositionAccuracy = 0;
											}
										}else if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("PositionChangeTime")) {
											try {
												PositionChangeTime = Long.parseLong(new String(nodeChilds.item(j).getTextContent()));
											}catch(Exception ex) {
												PositionChangeTime = 0;
											}
										}else if(nodeChilds.item(j).getNodeName().equalsIgnoreCase("Connected")) {
											try {
												Connected = Integer.parseInt(new String(nodeChilds.item(j).getTextContent()));
											}catch(Exception ex) {
												Connected = 0;
											}
										}
									}
									if(Id.length() > 0) {										
										// Ids are matched ignoring case, and Connected is set on
										// every match reached. The loop stops only when
										// newPosition returns true, so a false result lets the
										// search continue to later entries with the same Id.
										for(int pl = 0; pl < objectList.size(); pl++) {
											if(objectList.get(pl).Id.equalsIgnoreCase(Id)) {
												objectList.get(pl).Connected = Connected;
												if(objectList.get(pl).newPosition(Longitude, Latitude, PositionChangeTime, PositionAccuracy)) {
													break;
												}
											}
										}
										// This is stamped for every Object that has an Id, whether
										// or not it matched a loaded entry.
										LastGPSPositionUpdate = TimeFunctions.GetUnixNowTime();
									}
								}
							}
						}
						return true;
					}
				}
			}catch(Exception ex) {
				return false;
			}
		}
		// Reached for an empty string, a failed read or a root with no child list.
		return false;
	}
	
	/**
	 * Expects one object per reply, with Id, IsObjectArea, Areas and SignalsGroups directly under
	 * the root rather than inside an Object element. Areas and signal groups are read by the same
	 * rules as in FromXML.
	 */
	private boolean FromXMLSignalsGroups(String xmlData) {
		if(xmlData.length() > 0) {
			XmlDomParser xml = new XmlDomParser("");
			try {
				if(xml.ReadFromString(xmlData)) {
					NodeList nodes = xml.getXmlDoc().getDocumentElement().getChildNodes();
					if(nodes != null){
						String Id = new String("");
						boolean IsObjectArea = false;
						ArrayList<KronosArea> areasList = new ArrayList<KronosArea>();
						ArrayList<SignalsGroup> signalsGroups = new ArrayList<SignalsGroup>();
						for( int i = 0; i < nodes.getLength(); i++ ) {
							// The Id and IsObjectArea tags ignore case, while Areas and
							// SignalsGroups must match exactly.
							if( nodes.item(i).getNodeName().equalsIgnoreCase("Id") ) {
								Id = nodes.item(i).getTextContent();
							}else if( nodes.item(i).getNodeName().equalsIgnoreCase("IsObjectArea") ) {
								try {
									IsObjectArea = Integer.parseInt(nodes.item(i).getTextContent())==1;
								}catch(Exception ex) {
									IsObjectArea = false;
								}
							}else if( nodes.item(i).getNodeName().equals("Areas") ){
								NodeList nodeAreasList = nodes.item(i).getChildNodes();
								areasList.clear();
								if( nodeAreasList != null ) {
									for( int ak = 0; ak < nodeAreasList.getLength(); ak++ ) {
										String node2Name = nodeAreasList.item(ak).getNodeName();
										if( node2Name.equals("Area") ) {
											KronosArea area = new KronosArea();
											NodeList nodeAreaPointsList = nodeAreasList.item(ak).getChildNodes();
											if( nodeAreaPointsList != null ) {
												for( int akj = 0; akj < nodeAreaPointsList.getLength(); akj++ ) {
													if( nodeAreaPointsList.item(akj).getNodeName().equalsIgnoreCase("ZoneType") ) {
														try {
															area.ZoneType = Integer.parseInt(new String(nodeAreaPointsList.item(akj).getTextContent()));
														}catch(Exception ex) {
															area.ZoneType = 0;
														}
													}else if( nodeAreaPointsList.item(akj).getNodeName().equalsIgnoreCase("AreaType") ) {
														try {
															area.AreaType = Integer.parseInt(new String(nodeAreaPointsList.item(akj).getTextContent()));
														}catch(Exception ex) {
															area.AreaType = 0;
														}
													}else if( nodeAreaPointsList.item(akj).getNodeName().equals("Points") ) {
														NodeList nodePointsList = nodeAreaPointsList.item(akj).getChildNodes();
														if( nodePointsList != null ) {
															for( int pi = 0; pi < nodePointsList.getLength(); pi++ ) {
																if( nodePointsList.item(pi).getNodeName().equals("Point") ) {
																	NodeList nodePointDataList = nodePointsList.item(pi).getChildNodes();
																	long iLatitude = -1;
																	long iLongitude = -1;
																	if( nodePointDataList !=  null ) {
																		for( int pdi = 0; pdi < nodePointDataList.getLength(); pdi++ ) {
																			if( nodePointDataList.item(pdi).getNodeName().equals("Latitude") ) {
																				try {
																					iLatitude = Long.parseLong(new String(nodePointDataList.item(pdi).getTextContent()));
																				}catch(Exception ex) {
																					iLatitude = -1;
																				}
																			}else if( nodePointDataList.item(pdi).getNodeName().equals("Longitude") ) {
																				try {
																					iLongitude = Long.parseLong(new String(nodePointDataList.item(pdi).getTextContent()));
																				}catch(Exception ex) {
																					iLongitude = -1;
																				}
																			}
																		}																					
																	}
																	// The same keep rule as in FromXML applies: one
																	// coordinate read is enough, and a point with both
																	// values at -1 is dropped.
																	if( iLatitude != -1 || iLongitude != -1 ) {
																		LatLng point = new LatLng(iLatitude/100000000d, iLongitude/100000000d);
																		area.Points.add(point);
																	}
																}
															}
														}
													}
												}
											}
											areasList.add(area);
										}
									}
								}
							}else if( nodes.item(i).getNodeName().equals("SignalsGroups") ){
								NodeList nodeSignalList = nodes.item(i).getChildNodes();
								signalsGroups.clear();
								if( nodeSignalList != null ) {
									for( int ak = 0; ak < nodeSignalList.getLength(); ak++ ) {
										if( nodeSignalList.item(ak).getNodeName().equals("SignalsGroup") ) {
											SignalsGroup signal = new SignalsGroup();
											NodeList nodeSignalDataList = nodeSignalList.item(ak).getChildNodes();
											if( nodeSignalDataList != null ) {
												for( int pdi = 0; pdi < nodeSignalDataList.getLength(); pdi++ ) {
													if( nodeSignalDataList.item(pdi).getNodeName().equalsIgnoreCase("Id") ) {
														signal.Id = new String(nodeSignalDataList.item(pdi).getTextContent());
													}else if( nodeSignalDataList.item(pdi).getNodeName().equalsIgnoreCase("Name") ) {
														signal.Name = new String(nodeSignalDataList.item(pdi).getTextContent());
													}else if( nodeSignalDataList.item(pdi).getNodeName().equalsIgnoreCase("Value") ) {
														try {
															signal.Value = new String(nodeSignalDataList.item(pdi).getTextContent());
														}catch(Exception ex) {
															signal.Value = "0";
														}
													}
												}
												signalsGroups.add(signal);
											}
										}
									}
								}
							}
						}
						// Only the first object whose Id matches, ignoring case, is updated.
						// IsObjectArea and both lists are replaced even when the reply lacks Areas
						// or SignalsGroups, in which case empty lists and false are passed.
						if(Id.length() > 0) {
							for(int pl = 0; pl < objectList.size(); pl++) {
								if(objectList.get(pl).Id.equalsIgnoreCase(Id)) {
									objectList.get(pl).newSignalsGroup(signalsGroups);
									objectList.get(pl).IsObjectArea = IsObjectArea;
									objectList.get(pl).newAreas(areasList);
									return true;
								}
							}
						}
					}
				}
			}catch(Exception ex) {
				return false;
			}
		}
		// Also reached when no loaded object matched, so the caller sees a failure even though the
		// XML was valid.
		return false;
	}
	
	/**
	 * Reads an Id and any number of Image elements directly under the root, and keeps each Image's
	 * text exactly as sent.
	 */
	private boolean FromXMLImages(String xmlData) {
		if(xmlData.length() > 0) {
			XmlDomParser xml = new XmlDomParser("");
			try {
				if(xml.ReadFromString(xmlData)) {
					NodeList nodes = xml.getXmlDoc().getDocumentElement().getChildNodes();
					if(nodes != null){
						String Id = new String("");
						ArrayList<String> imageArray = new ArrayList<String>();
						ArrayList<byte[]> imageAsArray = new ArrayList<byte[]>();
						for( int i = 0; i < nodes.getLength(); i++ ) {
							if( nodes.item(i).getNodeName().equalsIgnoreCase("Id") ) {
								Id = nodes.item(i).getTextContent();
							}else if( nodes.item(i).getNodeName().equalsIgnoreCase("Image") ) {
								try {
									imageArray.add(nodes.item(i).getTextContent());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						if(Id.length() > 0) {
							// Only the first object whose Id matches, ignoring case, receives the
							// images. Its existing Images are not cleared first.
							for(int pl = 0; pl < objectList.size(); pl++) {
								if(objectList.get(pl).Id.equalsIgnoreCase(Id)) {
									for(String s : imageArray){
										objectList.get(pl).Images.add(s);
									}
									
									return true;
								}
							}
						}
					}
				}
			}catch(Exception ex) {
				return false;
			}
		}
		return false;		
	}
	
	
	/**
	 * Unlike the XML handlers, this matches the object whose Id equals _id exactly, with letter
	 * case counting.
	 */
	public void UpdateCommandList(ArrayList<KronosCommandData> CommandList, String _id){
		for(int i = 0; i < objectList.size(); i++){
			if(objectList.get(i).Id.equals(_id)){
				// An empty list leaves the object's existing commands in place, so this method
				// cannot clear them.
				if(CommandList.size() > 0){
					objectList.get(i).CommandList.clear();
					// addAll copies the references into the object's own list, so later changes to
					// the caller's list do not reach it. The command objects themselves are
					// shared.
					objectList.get(i).CommandList.addAll(CommandList);
				}
				// Stops at the first match, and an unknown _id changes nothing.
				break;
			}
		}
	}
}
