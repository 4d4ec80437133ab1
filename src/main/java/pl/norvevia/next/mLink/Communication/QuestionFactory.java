package pl.norvevia.next.mLink.Communication;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

import pl.norvevia.next.mLink.Common.CommonFunctions;
import pl.norvevia.next.mLink.Common.Consts;

/**
 * Builds the XML request frames for the server and puts them in a KronosQuestionBuffer; nothing is
 * sent from this class directly. Every frame is one Data root holding its fields in the order they
 * are written here.
 */
public class QuestionFactory {
	/**
	 * Zapytanie do naszego serwera, o dzia³anie UserAuth
	 * 
	 * @param sUserIdentification
	 *            : TAK - login u¿ytkownika
	 * @param sPassword
	 *            : TAK - has³o u¿ytkownika, wysy³ane jako skrót MD5
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static boolean SendQuestionUserAuthFrame(String sUserIdentification,
			String sPassword, KronosQuestionBuffer KronosBuffer)
			throws IllegalArgumentException, IllegalStateException,
			IOException {
		// A fresh serializer and writer are made on each call, so calls share no serializer state.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		// Declares UTF-8 and standalone="yes"; the declaration becomes part of the frame text.
		serializer.startDocument("UTF-8", true);

		serializer.startTag("", "Data");
		serializer.startTag("", "Login");
		serializer.text(sUserIdentification);
		serializer.endTag("", "Login");
		serializer.startTag("", "Password");
		// Only the result of CommonFunctions.MD5 goes into the frame, never the password as passed
		// in.
		serializer.text(CommonFunctions.MD5(sPassword));
		serializer.endTag("", "Password");
		serializer.endTag("", "Data");

		// The writer text is complete only after endDocument, which closes open tags and flushes.
		serializer.endDocument();
		
		// A null buffer is accepted here: nothing is queued and false is returned. AddQuestion can
		// also return false, so the caller cannot tell the two cases apart.
		if (KronosBuffer != null) {
			return KronosBuffer.AddQuestion(Consts.FrameType.ftMobileKronosGPSUserLogin, writer.toString(),
				false, true);
		}
		return false;
	}

	/**
	 * Zapytanie do naszego serwera, o dzia³anie UserAccounts
	 * 
	 * @param sUserIdentification
	 *            : TAK - identyfikator osoby (IdPerson)
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static void SendQuestionUserAccountsFrame(String sUserIdentification,
			KronosQuestionBuffer KronosBuffer) throws IllegalArgumentException,
			IllegalStateException, IOException {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);

		serializer.startTag("", "Data");
		serializer.startTag("", "IdPerson");
		serializer.text(sUserIdentification);
		serializer.endTag("", "IdPerson");
		serializer.endTag("", "Data");

		serializer.endDocument();

		// Needs a non-null KronosBuffer. The result of AddQuestion is dropped, so the caller never
		// learns whether the question was queued.
		KronosBuffer.AddQuestion(Consts.FrameType.ftMobileKronosGPSObjectList, writer.toString(),
				false, true);
	}

	/**
	 * Zapytanie do naszego serwera, o dzia³anie GetBatteryLevel
	 * 
	 * @param sIdObject
	 *            : TAK - identyfikator obiektu
	 * @param sIdObjectDevice
	 *            : TAK - identyfikator urz¹dzenia obiektu
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static void SendQuestionGetBateryLevelFrame(String sIdObject,
			String sIdObjectDevice, KronosQuestionBuffer KronosBuffer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);

		serializer.startTag("", "Data");
		serializer.startTag("", "IdObject");
		serializer.text(sIdObject);
		serializer.endTag("", "IdObject");
		serializer.startTag("", "IdObjectDevice");
		serializer.text(sIdObjectDevice);
		serializer.endTag("", "IdObjectDevice");
		serializer.endTag("", "Data");

		serializer.endDocument();

		KronosBuffer.AddQuestion(Consts.FrameType.ftMobileKronosGPSGetSignalsGroups,
				writer.toString(), false, true);
	}

	/**
	 * Zapytanie do naszego serwera, o dzia³anie SetObjectArea
	 * 
	 * @param sIdObject
	 *            : TAK - identyfikator obiektu
	 * @param sIdPersonArea
	 *            : TAK - identyfikator osoby
	 * @param bActive
	 *            : TAK - stan obszaru
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static void SendQuestionSetObjectAreaFrame(String sIdObject,
			String sIdPersonArea, boolean bActive,
			KronosQuestionBuffer KronosBuffer) throws IllegalArgumentException,
			IllegalStateException, IOException {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);

		serializer.startTag("", "Data");
		serializer.startTag("", "IdObject");
		serializer.text(sIdObject);
		serializer.endTag("", "IdObject");
		serializer.startTag("", "IdPerson");
		serializer.text(sIdPersonArea);
		serializer.endTag("", "IdPerson");
		serializer.startTag("", "State");
		// String.valueOf writes the lower-case text "true" or "false".
		serializer.text(String.valueOf(bActive));
		serializer.endTag("", "State");
		serializer.endTag("", "Data");

		serializer.endDocument();

		KronosBuffer.AddQuestion(Consts.FrameType.ftMobileKronosGPSSetObjectArea,
				writer.toString(), true, true);
	}

	/**
	 * Zapytanie do naszego serwera, o dzia³anie SignalTest
	 * 
	 * @param sHardwareNumber
	 *            : TAK - numer sprzêtowy urz¹dzenia
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static void SendQuestionSignalTestFrame(String sHardwareNumber,
			KronosQuestionBuffer KronosBuffer) throws IllegalArgumentException,
			IllegalStateException, IOException {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);

		serializer.startTag("", "Data");
		serializer.startTag("", "HardwareNumber");
		serializer.text(sHardwareNumber);
		serializer.endTag("", "HardwareNumber");
		serializer.endTag("", "Data");

		serializer.endDocument();

		KronosBuffer.AddQuestion(Consts.FrameType.ftMobileKronosGPSSignalTest, writer.toString(),
				true, true);
	}

	/**
	 * Zapytanie do naszego serwera, o dzia³anie SignalTestEnd
	 * 
	 * @param sHardwareNumber
	 *            : TAK - numer sprzêtowy urz¹dzenia
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static void SendQuestionSignalTestEndFrame(String sHardwareNumber,
			KronosQuestionBuffer KronosBuffer) throws IllegalArgumentException,
			IllegalStateException, IOException {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);

		serializer.startTag("", "Data");
		serializer.startTag("", "HardwareNumber");
		serializer.text(sHardwareNumber);
		serializer.endTag("", "HardwareNumber");
		serializer.endTag("", "Data");

		serializer.endDocument();

		KronosBuffer.AddQuestion(Consts.FrameType.ftMobileKronosGPSSignalTestEnd,
				writer.toString(), true, true);
	}

	/**
	 * Zapytanie do naszego serwera, o dzia³anie TakePicture
	 * 
	 * @param sIdObject
	 *            : TAK - identyfikator obiektu
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static void SendQuestionGetImageFrame(String sIdObject,
			KronosQuestionBuffer KronosBuffer) throws IllegalArgumentException,
			IllegalStateException, IOException {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);

		serializer.startTag("", "Data");
		serializer.startTag("", "IdObject");
		serializer.text(sIdObject);
		serializer.endTag("", "IdObject");
		serializer.endTag("", "Data");

		serializer.endDocument();

		KronosBuffer.AddQuestion(Consts.FrameType.ftMobileKronosGPSGetImages, writer.toString(),
				false, true);
	}

	/**
	 * Zapytanie do naszego serwera, o dzia³anie SetRemoteAccessTime
	 * 
	 * @param sIdObjectPerson
	 *            : TAK - identyfikator powi¹zania obiektu z osob¹
	 * @param iTime
	 *            : TAK - czas dostêpu
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static void SendQuestionSetRemoteAccessTimeFrame(
			String sIdObjectPerson, int iTime, KronosQuestionBuffer KronosBuffer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);

		serializer.startTag("", "Data");
		serializer.startTag("", "IdObjectPerson");
		serializer.text(sIdObjectPerson);
		serializer.endTag("", "IdObjectPerson");
		serializer.startTag("", "Time");
		// For example, iTime 30 is written as <Time>30</Time>, and -30 is passed through as "-30".
		serializer.text(String.valueOf(iTime));
		serializer.endTag("", "Time");
		serializer.endTag("", "Data");

		serializer.endDocument();

		KronosBuffer.AddQuestion(Consts.FrameType.ftMobileKronosGPSSetRemoteAccessTime,
				writer.toString(), true, true);
	}

	/**
	 * Zapytanie do naszego serwera, o dzia³anie AccountPosition
	 * 
	 * @param sIdPerson
	 *            : TAK - identyfikator osoby
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static void SendQuestionAccountPositionFrame(String sIdPerson,
			KronosQuestionBuffer KronosBuffer) throws IllegalArgumentException,
			IllegalStateException, IOException {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);

		serializer.startTag("", "Data");
		serializer.startTag("", "IdPerson");
		serializer.text(sIdPerson);
		serializer.endTag("", "IdPerson");
		serializer.endTag("", "Data");

		serializer.endDocument();

		KronosBuffer.AddQuestion(Consts.FrameType.ftMobileKronosGPSObjectPosition,
				writer.toString(), false, true);
	}

	/**
	 * Zapytanie do naszego serwera, o dzia³anie ExecuteCommand
	 * 
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static boolean SendQuestionExecuteCommand(String idObject,
			String idPerson, String idCommand, KronosQuestionBuffer KronosBuffer)
			throws IllegalArgumentException, IllegalStateException, IOException {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);

		// IdPerson is written before IdObject here, the reverse of the argument order.
		serializer.startTag("", "Data");
		serializer.startTag("", "IdPerson");
		serializer.text(idPerson);
		serializer.endTag("", "IdPerson");
		serializer.startTag("", "IdObject");
		serializer.text(idObject);
		serializer.endTag("", "IdObject");
		serializer.startTag("", "IdCommand");
		serializer.text(idCommand);
		serializer.endTag("", "IdCommand");
		serializer.endTag("", "Data");

		serializer.endDocument();

		// Needs a non-null KronosBuffer, because there is no null check here as there is in
		// SendQuestionWithIdObject. Returns whatever AddQuestion returns.
		return KronosBuffer.AddQuestion(Consts.FrameType.ftMobileKronosGPSExecuteCommand,
				writer.toString(), false, true);
	}

	/**
	 * Zapytanie do naszego serwera o wykonanie komendy kalibracji
	 * z parametrami ciœnienia wysokiego i niskiego
	 * 
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static boolean SendQuestionExecuteCommandCalibration(int HighPressure,
			int LowPressure, String idObject, String idPerson, String idCommand,
			KronosQuestionBuffer KronosBuffer) throws IllegalArgumentException,
			IllegalStateException, IOException {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);

		// The first three fields match SendQuestionExecuteCommand. A Parameters block with the two
		// pressures follows them.
		serializer.startTag("", "Data");
		serializer.startTag("", "IdPerson");
		serializer.text(idPerson);
		serializer.endTag("", "IdPerson");
		serializer.startTag("", "IdObject");
		serializer.text(idObject);
		serializer.endTag("", "IdObject");
		serializer.startTag("", "IdCommand");
		serializer.text(idCommand);
		serializer.endTag("", "IdCommand");
		// bloczek <parametry>
		serializer.startTag("", "Parameters");
		// bloczek <parametr>
		serializer.startTag("", "Parameter").attribute("",
				"Name", "High pressure");
		// Attributes must be added before text() on the same tag. Once content has been written,
		// the serializer throws IllegalStateException.
		serializer.attribute("", "Id", "18");
		// For example, HighPressure 120 is written as <Parameter Name="High pressure"
		// Id="18">120</Parameter>.
		serializer.text(String.valueOf(HighPressure));
		serializer.endTag("", "Parameter");

		serializer.startTag("", "Parameter").attribute("",
				"Name", "Low pressure");
		serializer.attribute("", "Id", "19");
		serializer.text(String.valueOf(LowPressure));
		serializer.endTag("", "Parameter");
		// koniec bloczka parametr
		serializer.endTag("", "Parameters");
		// koniec bloczka parametry
		serializer.endTag("", "Data");

		serializer.endDocument();

		return KronosBuffer.AddQuestion(Consts.FrameType.ftMobileKronosGPSExecuteCommandWithParameters,
				writer.toString(), false, true);
	}

	/**
	 * Wysy³a do naszego serwera zapytanie o dzia³anie
	 * bazuj¹ce wy³¹cznie na IdObject
	 * 
	 * @param command
	 *            Kod zapytania
	 * @param idObject
	 *            : TAK - IdObject lokalizowanego obiektu
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static boolean SendQuestionWithIdObject(int command, String idObject,
			KronosQuestionBuffer KronosBuffer) throws IllegalArgumentException,
			IllegalStateException, IOException {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);

		serializer.startTag("", "Data");
		serializer.startTag("", "IdObject");
		serializer.text(idObject);
		serializer.endTag("", "IdObject");
		serializer.endTag("", "Data");

		serializer.endDocument();

		if (KronosBuffer != null) {
			// command is used directly as the frame type, so any frame code can carry a body
			// holding only IdObject.
			return KronosBuffer.AddQuestion(command, writer.toString(), false, true);
		}
		return false;
	}

	/**
	 * Wysy³a zapytanie o wyrejestrowanie
	 * konta z naszego serwera
	 * 
	 * @param sIdPerson
	 *            Identyfikator osoby w systemie
	 * @throws IllegalStateException
	 * @throws IOException
	 * @throws IllegalArgumentException
	 */
	public static void SendQuestionUserUnregistrationFrame(String sIdPerson,
			KronosQuestionBuffer KronosBuffer) throws IllegalArgumentException,
			IllegalStateException, IOException {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);

		serializer.startTag("", "Data");
		serializer.startTag("", "IdPerson");
		serializer.text(sIdPerson);
		serializer.endTag("", "IdPerson");
		serializer.endTag("", "Data");

		serializer.endDocument();

		// This call uses the five-argument AddQuestion overload, unlike every other method here.
		KronosBuffer.AddQuestion(Consts.FrameType.ftMobileKronosGPSUserLogout, writer.toString(), false,
				true, true);
	}
}
