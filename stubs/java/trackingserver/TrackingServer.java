/*
 * STAND-IN for the GPS tracking server that mLink is a client of: the real server can't be had
 * here. It speaks the app's frame protocol through the app's own KronosFrame, GUID, Crc, VMPC and
 * Compressor, and answers from the users, objects, commands, signal groups and images of one XML
 * data file (TrackingServer.xml beside this file); what the questions change (object area,
 * remote access time, testing mode, logins) is kept in memory while it runs.
 *
 * Start: java -Dfile.encoding=UTF-8 -cp target/classes trackingserver.TrackingServer PORT DATA_FILE [ENCRYPTION_KEY]
 */
package trackingserver;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import pl.norvevia.next.mLink.Common.Compressor;
import pl.norvevia.next.mLink.Common.Consts;
import pl.norvevia.next.mLink.Common.Crc;
import pl.norvevia.next.mLink.Common.GUID;
import pl.norvevia.next.mLink.Common.KronosFrame;
import pl.norvevia.next.mLink.Common.Settings;
import pl.norvevia.next.mLink.Common.VMPC;

public class TrackingServer
{
	/** Bodies longer than this go compressed, as the app's own frames do. */
	private static final int CompressFrom = 300;
	private static final short VectorSeed = 5823;

	private final ServerSocket Listener;
	private final Document Data;
	private final String Key;
	/** Console id -> id of the user logged in on that console. */
	private final HashMap<String, String> Sessions = new HashMap<String, String>();
	private final List<Socket> Clients = new ArrayList<Socket>();
	private final AtomicInteger NextExecution = new AtomicInteger(1);
	private final ScheduledExecutorService Results = Executors.newSingleThreadScheduledExecutor();

	/** Port 0 takes a free port; a null key means frames are neither encrypted nor decrypted. */
	public TrackingServer(int port, String dataFile, String key) throws Exception
	{
		Data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(dataFile));
		Key = key;
		if (key != null)
			Settings.CryptFramesCode = key; // KronosFrame encrypts with this key
		Listener = new ServerSocket(port);
		Thread accept = new Thread(new Runnable()
		{
			public void run()
			{
				Accept();
			}
		}, "TrackingServer");
		accept.setDaemon(true);
		accept.start();
	}

	public int Port()
	{
		return Listener.getLocalPort();
	}

	public void Stop() throws Exception
	{
		Listener.close();
		Results.shutdownNow();
		synchronized (Clients)
		{
			for (Socket client : Clients)
				client.close();
		}
	}

	/** A field of an object, as the app's questions left it. */
	public String ObjectField(String id, String field)
	{
		synchronized (Data)
		{
			return Text(FindObject(id), field);
		}
	}

	/** Changes a field of an object, as a tracker's report or an operator would. */
	public void SetObjectField(String id, String field, String value)
	{
		synchronized (Data)
		{
			Set(FindObject(id), field, value);
		}
	}

	private Element FindObject(String id)
	{
		for (Element user : Children(Data.getDocumentElement(), "User"))
		{
			Element object = Find(user, "Object", "Id", id);
			if (object != null)
				return object;
		}
		return null;
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length < 2)
		{
			System.err.println("usage: TrackingServer PORT DATA_FILE [ENCRYPTION_KEY]");
			System.exit(2);
		}
		TrackingServer server = new TrackingServer(Integer.parseInt(args[0]), args[1], args.length > 2 ? args[2] : null);
		System.out.println("Tracking server stand-in listening on port " + server.Port());
		Thread.currentThread().join();
	}

	private void Accept()
	{
		while (!Listener.isClosed())
		{
			try
			{
				final Socket client = Listener.accept();
				synchronized (Clients)
				{
					Clients.add(client);
				}
				Thread connection = new Thread(new Runnable()
				{
					public void run()
					{
						new Connection(client).Run();
					}
				}, "TrackingServer client");
				connection.setDaemon(true);
				connection.start();
			}
			catch (Exception e)
			{
				// closed by Stop()
			}
		}
	}

	/** One app connection: its console id and whether it encrypts. */
	private class Connection
	{
		private final Socket Client;
		private OutputStream Output;
		private String ConsoleId = null;
		private boolean Encrypted = false;

		Connection(Socket client)
		{
			Client = client;
		}

		void Run()
		{
			try
			{
				DataInputStream input = new DataInputStream(Client.getInputStream());
				Output = Client.getOutputStream();
				byte[] header = new byte[Consts.KronosFrameHeaderLength];
				while (true)
				{
					input.readFully(header);
					KronosFrame frame = new KronosFrame();
					frame.ParseHeader(header, 0, header.length);
					byte[] body = new byte[(int)frame.dataSize];
					input.readFully(body);
					if (Crc.GetCRC(header, 0, 22) != header[22] || (body.length > 0 && Crc.GetCRC(body, 0, body.length) != header[23]))
					{
						System.out.println("frame dropped: wrong CRC");
						continue;
					}
					if (frame.frameDirection != Consts.FrameDirection.ftQuestionEnd)
						continue; // the app's ACK or NACK of an answer
					Encrypted = frame.isEncrypted;
					Element question = Parse(Decode(frame, body));
					System.out.println("question type " + frame.frameType + ": " + ToXml(question));
					Answer(frame, question);
				}
			}
			catch (Exception e)
			{
				// the app closed the connection, or Stop() did
			}
		}

		private String Decode(KronosFrame frame, byte[] body) throws Exception
		{
			if (frame.isEncrypted)
			{
				byte[] plain = new byte[body.length];
				VMPC.CodeDecode(Key.getBytes(), VMPC.GenerateVectorB(frame.frameType, VectorSeed), body, plain);
				body = plain;
			}
			if (frame.isCompressed)
				body = Compressor.Decompress(body, 0, body.length);
			return new String(body, StandardCharsets.UTF_8);
		}

		private void Answer(KronosFrame frame, Element question) throws Exception
		{
			int type = frame.frameType;
			if (type == Consts.FrameType.ftMobileKronosGPSRegister)
			{
				Send(frame, Consts.FrameDirection.ftQuestionAck, 0, "");
				Send(frame, Consts.FrameDirection.ftAnswerEnd, 0, Register(question));
				return;
			}
			if (ConsoleId == null)
			{
				Nack(frame, Consts.NackErrorCode.ConsoleUnregistered);
				return;
			}
			if (type == Consts.FrameType.ftMobileKronosGPSUserLogin)
			{
				Send(frame, Consts.FrameDirection.ftQuestionAck, 0, "");
				Send(frame, Consts.FrameDirection.ftAnswerEnd, 0, Login(question));
				return;
			}
			Element user;
			synchronized (Sessions)
			{
				user = User(Sessions.get(ConsoleId));
			}
			String person = Text(question, "IdPerson");
			if (user == null || (person != null && !person.equals(Text(user, "Id"))))
			{
				Nack(frame, Consts.NackErrorCode.UserUnregistered);
				return;
			}
			Element object = null;
			for (String key : new String[] { "IdObject", "IdObjectPerson", "HardwareNumber" })
			{
				if (Text(question, key) != null)
				{
					object = Find(user, "Object", key.equals("IdObject") ? "Id" : key, Text(question, key));
					if (object == null)
					{
						Nack(frame, -1);
						return;
					}
				}
			}
			synchronized (Data)
			{
				AnswerUser(frame, question, user, object);
			}
		}

		private void AnswerUser(KronosFrame frame, Element question, Element user, Element object) throws Exception
		{
			Element answer = NewData();
			switch (frame.frameType)
			{
				case Consts.FrameType.ftMobileKronosGPSUserLogout:
					synchronized (Sessions)
					{
						Sessions.remove(ConsoleId);
					}
					break;
				case Consts.FrameType.ftMobileKronosGPSObjectList:
				{
					List<String> parts = new ArrayList<String>();
					for (Element each : Children(user, "Object"))
					{
						Element part = NewData();
						Element copy = (Element)part.appendChild(part.getOwnerDocument().importNode(each, true));
						for (String detail : new String[] { "Command", "SignalsGroup", "Image" })
							for (Element child : Children(copy, detail))
								copy.removeChild(child);
						parts.add(ToXml(part));
					}
					if (parts.isEmpty())
						parts.add(ToXml(answer));
					Answer(frame, parts);
					return;
				}
				case Consts.FrameType.ftMobileKronosGPSObjectPosition:
					for (Element each : Children(user, "Object"))
					{
						Element position = Add(answer, "Object", null);
						for (String field : new String[] { "Id", "Latitude", "Longitude", "PositionChangeTime", "PositionAccuracy", "Connected" })
							Add(position, field, Text(each, field));
					}
					break;
				case Consts.FrameType.ftMobileKronosGPSObjectDeviceCommandList:
					Add(answer, "IdObject", Text(object, "Id"));
					Copy(answer, Children(object, "Command"));
					break;
				case Consts.FrameType.ftMobileKronosGPSGetSignalsGroups:
					Add(answer, "Id", Text(object, "Id"));
					Add(answer, "IsObjectArea", Text(object, "IsObjectArea"));
					Copy(Add(answer, "SignalsGroups", null), Children(object, "SignalsGroup"));
					break;
				case Consts.FrameType.ftMobileKronosGPSGetImages:
					Add(answer, "Id", Text(object, "Id"));
					Copy(answer, Children(object, "Image"));
					break;
				case Consts.FrameType.ftMobileKronosGPSExecuteCommand:
				case Consts.FrameType.ftMobileKronosGPSExecuteCommandWithParameters:
					Execute(frame, question, object);
					return;
				case Consts.FrameType.ftMobileKronosGPSSetObjectArea:
					Set(object, "IsObjectArea", Boolean.parseBoolean(Text(question, "State")) ? "1" : "0");
					break;
				case Consts.FrameType.ftMobileKronosGPSSetRemoteAccessTime:
					Set(object, "RemoteAccessTime", Text(question, "Time"));
					break;
				case Consts.FrameType.ftMobileKronosGPSSignalTest:
				case Consts.FrameType.ftMobileKronosGPSSignalTestEnd:
					Set(object, "TestingMode", frame.frameType == Consts.FrameType.ftMobileKronosGPSSignalTest ? "1" : "0");
					break;
				default:
					Nack(frame, -1);
					return;
			}
			Send(frame, Consts.FrameDirection.ftQuestionAck, 0, "");
			if (answer.hasChildNodes())
				Send(frame, Consts.FrameDirection.ftAnswerEnd, 0, ToXml(answer));
		}

		/**
		 * Answers with the execution's id; the device's result (type 8) follows a second later: a
		 * device that is not connected never answers, so the app times the command out, and a
		 * calibration with a high pressure not above the low one is not executed.
		 */
		private void Execute(KronosFrame frame, Element question, Element object) throws Exception
		{
			String idCommand = Text(question, "IdCommand");
			if (Find(object, "Command", "IdCommand", idCommand) == null)
			{
				Nack(frame, -1);
				return;
			}
			final int execution = NextExecution.getAndIncrement();
			Element answer = NewData();
			Add(answer, "IdCommand", idCommand);
			Add(answer, "IdExecutingCommand", String.valueOf(execution));
			Send(frame, Consts.FrameDirection.ftQuestionAck, 0, "");
			Send(frame, Consts.FrameDirection.ftAnswerEnd, 0, ToXml(answer));
			if (!"1".equals(Text(object, "Connected")))
				return;
			int high = 0, low = 0;
			for (Element parameters : Children(question, "Parameters"))
				for (Element parameter : Children(parameters, "Parameter"))
				{
					if (parameter.getAttribute("Id").equals("18"))
						high = Integer.parseInt(parameter.getTextContent());
					else if (parameter.getAttribute("Id").equals("19"))
						low = Integer.parseInt(parameter.getTextContent());
				}
			int status = Consts.CommandResult.Executed;
			if (frame.frameType == Consts.FrameType.ftMobileKronosGPSExecuteCommandWithParameters && high <= low)
				status = Consts.CommandResult.NotExecuted;
			final Element result = NewData();
			Add(result, "IdExecutingCommand", String.valueOf(execution));
			Add(result, "Status", String.valueOf(status));
			Results.schedule(new Runnable()
			{
				public void run()
				{
					try
					{
						KronosFrame device = new KronosFrame();
						device.frameType = Consts.FrameType.ftMobileKronosGPSCommandConfirmation;
						Send(device, Consts.FrameDirection.ftQuestionEnd, 0, ToXml(result));
					}
					catch (Exception e)
					{
						// the connection is gone
					}
				}
			}, 1, TimeUnit.SECONDS);
		}

		private String Register(Element question) throws Exception
		{
			ConsoleId = Text(question, "IdConsole");
			if (ConsoleId == null || ConsoleId.length() == 0)
				ConsoleId = "{" + UUID.randomUUID() + "}";
			Element console = Children(Data.getDocumentElement(), "Console").get(0);
			Element answer = NewData();
			Add(answer, "IdConsole", ConsoleId);
			Add(answer, "LoginRequired", Text(console, "LoginRequired"));
			if (Long.parseLong(Text(question, "LogoAgencyDate")) < Long.parseLong(Text(console, "LogoAgencyDate")))
			{
				Add(answer, "LogoAgencyDate", Text(console, "LogoAgencyDate"));
				Add(answer, "LogoAgency", Text(console, "LogoAgency"));
			}
			Add(answer, "ClientWebConsoleTrackSite", Text(console, "ClientWebConsoleTrackSite"));
			return ToXml(answer);
		}

		/** The app sends the MD5 of the password; the data file holds the password itself. */
		private String Login(Element question) throws Exception
		{
			Element answer = NewData();
			for (Element user : Children(Data.getDocumentElement(), "User"))
			{
				if (Text(user, "Login").equals(Text(question, "Login")) && MD5(Text(user, "Password")).equals(Text(question, "Password")))
				{
					synchronized (Sessions)
					{
						Sessions.put(ConsoleId, Text(user, "Id"));
					}
					Add(answer, "Result", "1");
					for (String field : new String[] { "Id", "Name", "Street", "Number", "CityName" })
						Add(answer, field, Text(user, field));
					return ToXml(answer);
				}
			}
			Add(answer, "Result", "0");
			return ToXml(answer);
		}

		private void Nack(KronosFrame frame, int errorCode) throws Exception
		{
			Element answer = NewData();
			if (errorCode >= 0)
				Add(answer, "ErrorCode", String.valueOf(errorCode));
			Send(frame, Consts.FrameDirection.ftQuestionNack, 0, ToXml(answer));
		}

		/** Sends the parts of one answer; the last one is marked as the end. */
		private void Answer(KronosFrame frame, List<String> parts) throws Exception
		{
			Send(frame, Consts.FrameDirection.ftQuestionAck, 0, "");
			for (int i = 0; i < parts.size(); i++)
				Send(frame, i == parts.size() - 1 ? Consts.FrameDirection.ftAnswerEnd : Consts.FrameDirection.ftAnswerPart, i, parts.get(i));
		}

		/** Writes a frame of the question's type and GUID. */
		private void Send(KronosFrame question, int direction, int part, String body) throws Exception
		{
			KronosFrame frame = new KronosFrame();
			frame.frameGUID = new GUID(question.frameGUID.Id);
			frame.frameType = question.frameType;
			frame.frameDirection = (byte)direction;
			frame.partIndex = (byte)part;
			frame.isEncrypted = Encrypted;
			frame.isCompressed = body.getBytes().length > CompressFrom;
			frame.setBody(body);
			byte[] buffer = new byte[Consts.KronosFrameHeaderLength + 0xFFFF];
			int length = frame.FillBytes(buffer, 0);
			synchronized (this)
			{
				Output.write(buffer, 0, length);
				Output.flush();
			}
		}
	}

	private Element User(String id)
	{
		return id == null ? null : Find(Data.getDocumentElement(), "User", "Id", id);
	}

	/** The first child element of that name whose key child holds the value. */
	private static Element Find(Element parent, String name, String key, String value)
	{
		for (Element child : Children(parent, name))
			if (value.equals(Text(child, key)))
				return child;
		return null;
	}

	private static List<Element> Children(Element parent, String name)
	{
		List<Element> children = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE && nodes.item(i).getNodeName().equals(name))
				children.add((Element)nodes.item(i));
		return children;
	}

	private static String Text(Element parent, String name)
	{
		List<Element> children = Children(parent, name);
		return children.isEmpty() ? null : children.get(0).getTextContent();
	}

	private static void Set(Element parent, String name, String value)
	{
		for (Element child : Children(parent, name))
			parent.removeChild(child);
		Add(parent, name, value);
	}

	private static Element Add(Element parent, String name, String value)
	{
		Element child = parent.getOwnerDocument().createElement(name);
		if (value != null)
			child.setTextContent(value);
		return (Element)parent.appendChild(child);
	}

	private static void Copy(Element parent, List<Element> nodes)
	{
		for (Element node : nodes)
			parent.appendChild(parent.getOwnerDocument().importNode(node, true));
	}

	private static Element NewData() throws Exception
	{
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		return (Element)document.appendChild(document.createElement("Data"));
	}

	private static Element Parse(String xml) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	private static String ToXml(Element element) throws Exception
	{
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(element), new StreamResult(writer));
		return writer.toString();
	}

	private static String MD5(String text) throws Exception
	{
		StringBuilder hex = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
			hex.append(String.format("%02x", b & 0xFF));
		return hex.toString();
	}
}
