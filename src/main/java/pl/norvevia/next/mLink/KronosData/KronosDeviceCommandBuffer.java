package pl.norvevia.next.mLink.KronosData;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pl.norvevia.next.mLink.Common.TimeFunctions;
import pl.norvevia.next.mLink.Common.XmlDomParser;
import pl.norvevia.next.mLink.Communication.CommunicationData;
import pl.norvevia.next.mLink.R;

public class KronosDeviceCommandBuffer {

	public boolean QuestionEnd;
	public long LastDataCompletition;
	

	public KronosDeviceCommandBuffer() {
		QuestionEnd = true;
		LastDataCompletition = 0;
	}
	
	/**
	 * Aktualizuje listê dostêpnych komend
	 * 
	 * @param xml
	 * @param SetObjectList
	 * @param questionEnd Okreœla czy jest to pytanie koñcowe
	 * @return False jeœli wyst¹pi³ b³¹d podczas przetwarzania danych
	 */
	public boolean UpdateData(String xml, boolean SetObjectList, boolean questionEnd) {
		// On success, QuestionEnd follows the flag, and LastDataCompletition moves forward only
		// when the final part arrives.
		if (FromXML(xml)) {
			QuestionEnd = questionEnd;
			// uaktualnienie czasu o zakoñczeniu pytania
			if (questionEnd) {
				LastDataCompletition = TimeFunctions.GetUnixNowTime();
			}
			return true;
		} else {
			// After a failed parse, QuestionEnd is set back to true, so no further part is
			// awaited.
			QuestionEnd = true;
			return false;
		}
	}

	/**
	 * Generuje dane z komendami przeznaczonymi dla danego obiektu i umieszcza w liœcie ogólnej
	 * 
	 * @param xml
	 * @return False tylko gdy podczas przetwarzania wyst¹pi wyj¹tek
	 */
	private boolean FromXML(String xml) {
		// An empty string returns true, and so does a document that ReadFromString rejects. Only
		// an exception thrown inside the try returns false.
		if ((xml.length() > 0)) {
			XmlDomParser rd = new XmlDomParser("");
			try {
				// pobranie informacji z tekstu xml za pomoc¹ klasy
				// XmlDomParser
				if (rd.ReadFromString(xml)) { // czy nie ma b³êdu w
					// danych
					Element Main = rd.getXmlDoc().getDocumentElement();
					// pobranie listy wêz³ów dziecienych. Bêdzie to
					// wiele
					// komend (<command></command>) w celu realizacji
					NodeList DataList = Main.getChildNodes();
					if (DataList != null) {
						// tworzenie listy potrzebej po pojedynczemu obiektowi
						ArrayList<KronosCommandData> cl = new ArrayList<KronosCommandData>(0);
						// nazwa
						String CName = new String("");
						// id komendy
						String CIdCommand = new String("");
						// nazwa komendy
						String CCommandName = new String("");
						// id dla obietku do którego zwi¹zane s¹ konkretne
						// komendy
						String CIdObject = new String("");
						
						// Root children are matched case-sensitively, command fields ignoring
						// case. IdObject may come before or after the Command nodes, and with
						// several of them the last one wins.
						for (int i = 0; i < DataList.getLength(); i++) {
							// sprawdzenie czy nie jest to wêze³
							// z identyfikatorem obiektu
							if (DataList.item(i).getNodeName().equals("Command")) {
								// je¿eli nie wêze³ z identyfikatorem obiektu
								// to powinien byæ bloczek command z
								// parametrami
								NodeList CommandData = DataList.item(i)
										.getChildNodes();
								// each command starts from empty fields
								CName = CIdCommand = CCommandName = "";
								if (CommandData != null) {
									// iterowanie poprzez dane komendy
									for (int pos = 0; pos < CommandData
											.getLength(); pos++) {
										// pobranie informacji o nazwie
										if (CommandData.item(pos).getNodeName()
												.equalsIgnoreCase(
														"Name")) {
											CName = CommandData.item(pos)
													.getTextContent();
										}
										// pobranie informacji o id komendy
										else if (CommandData.item(pos)
												.getNodeName()
												.equalsIgnoreCase(
														"IdCommand")) {
											CIdCommand = CommandData.item(
													pos).getTextContent();
										}
										// pobranie informacji o nazwie
										// komendy
										else if (CommandData.item(pos)
												.getNodeName()
												.equalsIgnoreCase(
														"CommandName")) {
											CCommandName = CommandData.item(
													pos).getTextContent();
										}
									}
									// Each entry starts with empty state, time 0 and the longtap
									// image. A field missing from the Command node stays ""
									// because of the reset above.
									cl.add(new KronosCommandData(CIdCommand, CName, CCommandName, "", 0, R.drawable.longtap));
								}
							} else if (DataList.item(i).getNodeName().equals("IdObject")) {
								// pobrane wierzcho³ki s¹ dla ge³ówego
								// obiektu
								CIdObject = DataList.item(i)
										.getTextContent();
							}
						}
						// This runs even when no Command node was found, so the list may be empty.
						// CIdObject is "" when the root has no IdObject node.
						CommunicationData.ObjectBuffer.UpdateCommandList(cl, CIdObject);
					}
				}
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}
	
}
