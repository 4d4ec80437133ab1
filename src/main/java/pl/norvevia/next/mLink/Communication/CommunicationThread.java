/*
 * Keeps one TCP link to the host named in Settings on a background thread, sending queued question
 * frames or a console registration frame and turning received bytes back into frames that are
 * checked, decrypted, decompressed and dispatched. In run, each pass reconnects if a restart was
 * requested, writes at most one outgoing frame through GetData, appends incoming bytes to a
 * receive buffer, and lets ParseFrame cut complete frames from its front for AnalyseData, whose
 * reply is written at once. The methods pass results through fields (Frame, bufferLength, Answer,
 * AnswerLength), so they must run on this thread and in this order. Shared state lives in the
 * static CommunicationData and the Commands buffer, and each outcome reaches the UI as a Handler
 * message.
 */
package pl.norvevia.next.mLink.Communication;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Xml;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

import pl.norvevia.next.mLink.Common.CommonFunctions;
import pl.norvevia.next.mLink.Common.Compressor;
import pl.norvevia.next.mLink.Common.Consts;
import pl.norvevia.next.mLink.Common.Crc;
import pl.norvevia.next.mLink.Common.Exceptions;
import pl.norvevia.next.mLink.Common.GUID;
import pl.norvevia.next.mLink.Common.KronosFrame;
import pl.norvevia.next.mLink.Common.KronosQuestion;
import pl.norvevia.next.mLink.Common.SDLogging;
import pl.norvevia.next.mLink.Common.Settings;
import pl.norvevia.next.mLink.Common.TimeFunctions;
import pl.norvevia.next.mLink.Common.VMPC;
import pl.norvevia.next.mLink.Common.XmlDomParser;
import pl.norvevia.next.mLink.KronosTypes.KBool;

public class CommunicationThread extends Thread
{
	/**
	 * Guards the ForceRestart flag and the reads of lastConnection, the two values other threads
	 * touch; everything else is used only by the run thread.
	 */
	private ReentrantLock Lock;
	private Context mContext;
	private Handler EventHandler;
	private Socket ClientSocket;
	/**
	 * Reset to 65559 on every restart; it sizes the Answer array and the socket send and receive
	 * buffers.
	 */
	private int BuffersLength;
	/**
	 * Set from any thread through ForceRestart(); the run loop polls it with NeedRestart() and
	 * clears it before reconnecting.
	 */
	private boolean ForceRestart;
	/**
	 * Output of ParseFrame; it is null when the header could not be parsed or the body has not
	 * fully arrived yet.
	 */
	private KronosFrame Frame;
	private DataOutputStream Output;
	private DataInputStream Input;
	private SocketAddress Address;					
	/**
	 * Received bytes not yet consumed as frames; ParseFrame always reads a frame starting at index
	 * 0, and run removes the consumed prefix afterwards.
	 */
	private byte[] Buffer;
	/**
	 * Outgoing frame bytes filled by PrepareFrame or GetData; only the first AnswerLength bytes
	 * are valid and sent.
	 */
	private byte[] Answer;
	private Integer AnswerLength;
	/**
	 * Set by ParseFrame to the header plus body byte count of the frame just parsed, so run knows
	 * how many leading bytes of Buffer to drop.
	 */
	private int bufferLength;
	/**
	 * Unix seconds of the last connect attempt; attempts are spaced at least 30 s apart. It starts
	 * null, so the restart branch in run must set it before first use.
	 */
	private Long LastConnectionTry;
	/**
	 * Unix seconds of the last error pushed to the UI, limiting those messages to one per 60 s.
	 */
	private Long LastConnectionErrorReport;
	public KronosCommandBuffer Commands = null;
	/**
	 * Copied from Settings on each restart, so a changed setting only affects outgoing frames
	 * after ForceRestart; CryptFramesCode supplies the VMPC key both ways.
	 */
	private boolean CryptFramesData;
	private String CryptFramesCode;

	/**
	 * Unix seconds of the last successful connect or received data; the link counts as dead once
	 * this is more than 15 s old.
	 */
	private volatile long lastConnection = 0;

	private enum AnalyseResult { DO_NOTHING, SEND_ANSWER };

	/**
	 * Only stores the context and handler and creates the lock and command buffer; nothing
	 * connects until start() runs the thread.
	 */
	public CommunicationThread(Context AContext, Handler AEventHandler) 
	{
		super("MobileCustomerConsoleCommunication");
		mContext = AContext;
		EventHandler = AEventHandler;
		Lock = new ReentrantLock();
		this.Commands = new KronosCommandBuffer();
	}
	/**
	 * Judges the link by time, not by the socket: with lastConnection 1000 and now 1016, 1015 <
	 * 1016 gives true. It is also true before any connection, since lastConnection starts at 0.
	 */
	public boolean ClientSocketIsNotConnected()
	{
		Lock.lock();
		try 
		{
			return lastConnection + 15 < TimeFunctions.GetUnixNowTime();
		}
		finally
		{
			Lock.unlock();
		}
	}
	private boolean NeedRestart()
	{
		Lock.lock();
		try
		{
			return ForceRestart;
		}
		finally
		{
			Lock.unlock();
		}
	};

	/**
	 * Callable from any thread; within one pass of the inner loop run leaves it, closes the
	 * socket, rereads address and crypto settings, and connects again.
	 */
	public void ForceRestart()
	{
		Lock.lock();
		try
		{
			ForceRestart = true;
		}
		finally
		{
			Lock.unlock();
		}
	};

	private void ResetForceRestart()
	{
		Lock.lock();
		try
		{
			ForceRestart = false;
		}
		finally
		{
			Lock.unlock();
		}
	};


	/**
	 * Writes one frame into Buffer and sets AnswerLength to its byte count. The layout is 12
	 * big-endian shorts (24 bytes) followed by the body from byte 24. The first byte holds flags:
	 * the protocol version, bit 7 when Body exceeds 300 characters and is compressed, and bit 6
	 * when encrypted. The frame GUID bytes follow in a fixed reordered sequence, then type,
	 * command and part one byte each. Buffer must hold 24 plus the body size or ByteBuffer throws.
	 * Since the header alone moves the position to 24, the result is true unless an exception is
	 * thrown.
	 */
	private boolean PrepareFrame (GUID FrameId, int FrameType, int Command, int Part, String Body, byte[] Buffer) throws IOException
	{
		ByteBuffer wrBuffer = ByteBuffer.wrap(Buffer);
		wrBuffer.order(ByteOrder.BIG_ENDIAN);
		short[] Head = new short[12];
		short HeadFlags = Consts.ProtocolVersion;
		byte[] CompressBody = new byte[0];
		int isCompress = 0;
		int isSize = 0;

		if (Body.length() > 300)
		{
			CompressBody = Compressor.Compress(Body.getBytes(), 0, Body.getBytes().length);
			HeadFlags = (1 << 7) | Consts.ProtocolVersion;
			isCompress = 1;
		}

		byte[] body;
		if (isCompress == 1) 
		{
			body = new byte[CompressBody.length];
		}
		else
		{
			body = new byte[Body.getBytes().length] ;
		}

		// Encryption runs over the compressed bytes when compression was applied, otherwise over
		// the raw text. If VMPC.CodeDecode returns false, isSize stays 0, so the frame goes out as
		// a header with size 0 and no body.
		if (CryptFramesData)
		{
			HeadFlags |= 1 << 6;
			//Szyfrujemy...
			if (isCompress != 0)
			{	//VMPC
				if (VMPC.CodeDecode(CryptFramesCode.getBytes(), VMPC.GenerateVectorB((short)FrameType, (short)5823), CompressBody, body))
					isSize = body.length;
			}
			else
			{
				if (VMPC.CodeDecode(CryptFramesCode.getBytes(),VMPC.GenerateVectorB((short)FrameType, (short)5823), Body.getBytes(), body))
					isSize = body.length;
			}
		}
		else
		{
			if (isCompress != 0)
				isSize = CompressBody.length;
			else
				isSize = Body.getBytes().length;
		}

		Head[0] = (short)((HeadFlags << 8) & 0xFF00 | (FrameId.AsShort[3] & 0xFF));
		Head[1] = (short)((FrameId.AsShort[2] & 0xFF) << 8 | FrameId.AsShort[1] & 0xFF);
		Head[2] = (short)((FrameId.AsShort[0] & 0xFF) << 8 | FrameId.AsShort[5] & 0xFF);
		Head[3] = (short)((FrameId.AsShort[4] & 0xFF) << 8 | FrameId.AsShort[7] & 0xFF);
		Head[4] = (short)((FrameId.AsShort[6] & 0xFF) << 8 | FrameId.AsShort[8] & 0xFF);
		Head[5] = (short)((FrameId.AsShort[9] & 0xFF) << 8 | FrameId.AsShort[10] & 0xFF);
		Head[6] = (short)((FrameId.AsShort[11] & 0xFF) << 8 | FrameId.AsShort[12] & 0xFF);
		Head[7] = (short)((FrameId.AsShort[13] & 0xFF) << 8 | FrameId.AsShort[14] & 0xFF);
		Head[8] = (short)((FrameId.AsShort[15] & 0xFF) << 8 | FrameType & 0xFF);
		Head[9] = (short)((Command & 0xFF)<< 8 | Part & 0xFF);
		// The size is stored low byte first inside a big-endian short: isSize 0x0134 gives
		// Head[10] = 0x3401, which is written as bytes 0x34 0x01.
		Head[10] = (short)(((isSize & 0xFF) << 8) | ((isSize & 0xFF00) >> 8));
		Head[11] = 0;

		for (int i = 0; i < Head.length; i++)
			wrBuffer.putShort(Head[i]);

		// Head[11] was written as 0 so that bytes 22 and 23 can be overwritten afterwards; byte 22
		// receives the CRC of header bytes 0 to 21.
		Buffer[22] = Crc.GetCRC(Buffer, 0, 22);
		
		// Copies the body two bytes per step and puts a trailing odd byte on its own. For isSize
		// 5, i = 0 and 2 write shorts, i = 4 writes one byte, and i = 6 ends the loop. For isSize
		// 0 the first check hits the break at once.
		for (int i = 0; i <= isSize; i+=2)
		{
			if (isSize - i > 1) 
			{
				if (CryptFramesData)
					wrBuffer.putShort((short)((short)(body[i] << 8) & 0xFF00 | (short)(body[i + 1] & 0xFF)));
				else if (isCompress != 0)
					wrBuffer.putShort((short)((short)(CompressBody[i] << 8) & 0xFF00 | (short)(CompressBody[i + 1] & 0xFF)));
				else 
					wrBuffer.putShort((short)((short)(Body.getBytes()[i] << 8) & 0xFF00 | (short)(Body.getBytes()[i + 1] & 0xFF)));
			}
			else if (i <= isSize - 1)
			{
				if (CryptFramesData)
					wrBuffer.put(body[i]);
				else if (isCompress != 0)
					wrBuffer.put(CompressBody[i]);
				else
					wrBuffer.put(Body.getBytes()[i]);
			}
			else
				break;
		}

		// Byte 23 gets the body CRC only when a body exists; header-only frames keep whatever
		// value that byte already had.
		if (isSize > 0)
			Buffer[23] = Crc.GetCRC(Buffer, Consts.KronosFrameHeaderLength, isSize);

		AnswerLength = wrBuffer.position();
		return AnswerLength > 0;
	}

	/**
	 * Chooses the next outgoing frame and writes it into the array passed by run (the Answer
	 * array, not the receive Buffer field). Before the console is authorized, it sends a
	 * registration frame at most every 20 s. After that, it takes the next question from
	 * CommunicationData.Questions and serializes it. The result is true only when bytes were
	 * produced, and AnswerLength then gives their count.
	 */
	private boolean GetData(byte[] Buffer)
	{
		AnswerLength = 0;
		boolean Result;
		if (!CommunicationData.IsConsoleAuthorized)
		{
			if (CommunicationData.LastConsoleRegistrationRequest + 20 < TimeFunctions.GetUnixNowTime())
			{
				// A console id is generated only when none is stored; a registration answer
				// without IdConsole empties it again, so the next request carries a fresh id.
				if (CommunicationData.ConsoleId.length() == 0)
					CommunicationData.ConsoleId = CommonFunctions.UUID2Guid(UUID.randomUUID());
				Result = PrepareConsoleAuthFrame(Buffer);
				// The timestamp is updated even when building the frame failed, so the next try
				// waits the full 20 s.
				CommunicationData.LastConsoleRegistrationRequest = TimeFunctions.GetUnixNowTime();
				SDLogging.Save("MCC_LOG", "CONSOLE REGISTRATION");
			}
			else
			{
				Result = false;
			}
		}
		else if (CommunicationData.IsConsoleAuthorized && CommunicationData.Questions != null)
		{
			KronosQuestion Question = CommunicationData.Questions.GetKronosQuestion();
			if (Question != null)
			{
				Question.SaveLog("->");
				try
				{
					AnswerLength = Question.FillBytes(Buffer, 0);
				}
				catch (Exception e)
				{
					// A question that fails to serialize is treated as nothing to send this pass.
					AnswerLength = 0;
				}
				Result = AnswerLength > 0;
			}
			else
				Result = false;
		}
		else
			Result = false;
		
		// != binds tighter than &, so this is Result & (AnswerLength != 0): a true result with
		// zero bytes still reports nothing to send.
		Result = Result & AnswerLength != 0;
		return Result;
	}

	private void ResetArray(byte[] Array)
	{
		for (int i =0; i < Array.length; i++)
			Array[i] = 0;
	}

	/**
	 * Builds an XML body of the form Data with IdConsole, LogoAgencyDate and Version ("versionName
	 * (versionCode)") children, and frames it under a new random GUID as a register question with
	 * part 0. If the package lookup fails, Version stays empty. Any serializer or framing error
	 * returns false.
	 */
	private boolean PrepareConsoleAuthFrame(byte[] Buffer)
	{
		XmlSerializer xmlSerializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try
		{
			xmlSerializer.setOutput(writer);
			xmlSerializer.startDocument("UTF-8", true);
			xmlSerializer.startTag("", "Data");
			xmlSerializer.startTag("", "IdConsole");
			xmlSerializer.text(CommunicationData.ConsoleId);
			xmlSerializer.endTag("", "IdConsole");
			xmlSerializer.startTag("", "LogoAgencyDate");
			xmlSerializer.text(String.valueOf(CommunicationData.LogoAgencyDate));
			xmlSerializer.endTag("", "LogoAgencyDate");
			xmlSerializer.startTag("", "Version");
			try {
				xmlSerializer.text(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName + " (" + String.valueOf(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode) + ")");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			xmlSerializer.endTag("", "Version");
			xmlSerializer.endTag("", "Data");
			xmlSerializer.endDocument();
			
			return PrepareFrame(new GUID(UUID.randomUUID()), Consts.FrameType.ftMobileKronosGPSRegister, Consts.FrameDirection.ftQuestionEnd, 0, writer.toString(), Buffer);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Dispatches an incoming frame by direction and updates the question buffer. An ACK marks the
	 * matching question and removes it when found. A NACK marks it and reads the error body.
	 * Answer parts and ends mark the question and are stored through AnalyseAnswer. The return
	 * value is true only when the frame was handled. For a NACK or an unknown direction it stays
	 * false.
	 */
	private boolean AnalyseFrame(KronosFrame Frame)
	{
		boolean Result = false;
		KBool QuestionFound = new KBool(false);
		int Type = Consts.FrameInfo.fiInvalidFrame;  // 0, 1 - bez informacji do UI, 2 - ACK, 3 - NACK, 4 - pozostałe ramki

		switch (Frame.frameDirection)
		{
			case Consts.FrameDirection.ftQuestionEnd:
				Result = AnalyseDriverQuestion(Frame);
				break;
			case Consts.FrameDirection.ftQuestionAck:
				Type = Consts.FrameInfo.fiQuestionAck;
				CommunicationData.Questions.SetACK(Frame.frameType, Frame.frameGUID, QuestionFound);
				if (QuestionFound.getValue())
				{
					CommunicationData.Questions.RemoveQuestion(Frame.frameGUID);
				}
				// An acknowledged logout clears the stored user data and tells the UI the user is
				// unregistered.
				if (Frame.frameType == Consts.FrameType.ftMobileKronosGPSUserLogout)
				{
					CommunicationData.ResetUserInformation();
					SendConsoleStateToUI(CommunicationConsts.CommunicationiInfo.UserUnregister, null);
				}
				Result = true;
				break;
			case Consts.FrameDirection.ftQuestionNack:
				Type = Consts.FrameInfo.fiQuestionNack;
				CommunicationData.Questions.SetNACK(Frame.frameType, Frame.frameGUID);
				AnalyseNack(Frame.getBody());
				break;
			case Consts.FrameDirection.ftAnswerPart:
				CommunicationData.Questions.SetACK(Frame.frameType, Frame.frameGUID, QuestionFound);
				Result = AnalyseAnswer(Frame);
				if (Result)
				{
					Type = Consts.FrameInfo.fiAnswerPart;
				}
				break;
			case Consts.FrameDirection.ftAnswerEnd:
				CommunicationData.Questions.SetACK(Frame.frameType, Frame.frameGUID, QuestionFound);
				if (Frame.frameType == Consts.FrameType.ftMobileKronosGPSCommandConfirmation)
				{
					//ANALIZA WIADOMOSCI OD KIEROWCY
					Result = AnalyseDriverQuestion(Frame);
				} else
				{
					Result = AnalyseAnswer(Frame);
					if (Result)
					{
						Type = Consts.FrameInfo.fiAnswerEnd;
					}
				}
				break;
		}
		// AnalyseAnswer reports stored answers itself, so answer-part and answer-end types are not
		// reported a second time here. A rejected answer leaves Type at fiInvalidFrame and is
		// reported with that value.
		if (Type != Consts.FrameInfo.fiAnswerPart && Type != Consts.FrameInfo.fiAnswerEnd)
		{
			SendFrameInfoToUI(Frame.frameType, Type, Frame.partIndex, Frame.frameGUID);
		}
		return Result;
	}

	/**
	 * Handles only command confirmation frames: when Commands accepts the execution result, the UI
	 * gets CommandBufferChanged with the id of the last executing command. Any other frame type
	 * returns false.
	 */
	private boolean AnalyseDriverQuestion(KronosFrame Frame)
	{
		//Typ 8 - wynik wykonania rozkazu
		if (Frame.frameType == Consts.FrameType.ftMobileKronosGPSCommandConfirmation && Commands.AnalyseExecuteResult(Frame.getBody()))
		{
			SendConsoleStateToUI(CommunicationConsts.CommunicationiInfo.CommandBufferChanged, Commands.LastCommandExecutingIdCommand);
		}
		else
		{
			return false;
		}
		return true;
	}

	/**
	 * Looks for an ErrorCode child of the root element (name compared ignoring case); the last one
	 * found wins, and text that is not a number becomes 0xFF. An unregistered user is reported to
	 * the UI. An unregistered console resets the communication data. Parse errors are ignored.
	 */
	private void AnalyseNack(String Body)
	{
		if (Body.length() > 0)
		{
			XmlDomParser XmlDocument = new XmlDomParser("");
			try
			{
				if (XmlDocument.ReadFromString(Body))
				{
					NodeList MainNodes = XmlDocument.getXmlDoc().getDocumentElement().getChildNodes();
					if (MainNodes != null)
					{
						int ErrorCode = 0xFF;
						for(int i = 0; i < MainNodes.getLength(); i++)
						{
							if(MainNodes.item(i).getNodeName().equalsIgnoreCase("ErrorCode"))
								try { ErrorCode = Integer.parseInt(MainNodes.item(i).getTextContent()); } 
								catch (Exception e) { ErrorCode = 0xFF; }
						}
						switch (ErrorCode)
						{
							case Consts.NackErrorCode.UserUnregistered:
								SendConsoleStateToUI(CommunicationConsts.CommunicationiInfo.NackUserUnregister, null);
								break;
							case Consts.NackErrorCode.ConsoleUnregistered:
								CommunicationData.ResetCommunication(true);
								break;
							default:
								break;
						}
					}
				}
			}
			catch (Exception e) { }

		}
	}

	/**
	 * A register answer is handled on its own and never stored as a question answer. It succeeds
	 * only while the console is still unauthorized and the body parses. A login answer is parsed
	 * first only while the user is unauthorized, and a failed parse rejects it. Otherwise answer
	 * parts and ends go to Questions.AddAnswer, which reports through IsLastPart whether the
	 * answer is complete.
	 */
	private boolean AnalyseAnswer(KronosFrame Frame)
	{
		if (Frame.frameType == Consts.FrameType.ftMobileKronosGPSRegister)
		{
			if (!CommunicationData.IsConsoleAuthorized)
				if (AnalyseFrame_ConsoleRegistration(Frame.getBody()))
				{
					SendConsoleStateToUI(CommunicationConsts.CommunicationiInfo.ConnectionEstablished, null);
					return true;
				}
			return false;
		}
		else if (Frame.frameType == Consts.FrameType.ftMobileKronosGPSUserLogin)
			if (!CommunicationData.IsUserAuthorized)
				if (!AnalyseFrame_UserRegistration(Frame.getBody()))
					return false;
        
        // Register answers never reach this point, and a login answer for an already authorized
        // user is stored like any other answer.
        if (Frame.frameDirection == Consts.FrameDirection.ftAnswerPart || Frame.frameDirection == Consts.FrameDirection.ftAnswerEnd)
		{
			KBool IsLastPart = new KBool(false);
			if (CommunicationData.Questions.AddAnswer(Frame, IsLastPart))
			{
				if (IsLastPart.getValue())
				{
					SendFrameInfoToUI(Frame.frameType, Consts.FrameInfo.fiAnswerEnd, Frame.partIndex, Frame.frameGUID);
				}
				else
					SendFrameInfoToUI(Frame.frameType, Consts.FrameInfo.fiAnswerPart, Frame.partIndex, Frame.frameGUID);
				return true;
			}
			else
				return false;
		} 
		else
		{
			return false;
		}
	}

	/**
	 * Sends the id and parameter to the UI handler; returns false when there is no handler or the
	 * message could not be queued.
	 */
	private boolean SendConsoleStateToUI(int MessageId, Object Parameter)
	{
		Message msg = new Message();
		msg.what = MessageId;
		msg.obj = Parameter;
		if (EventHandler != null)
			return EventHandler.sendMessage(msg);
		else
			return false;
	}

	private boolean SendFrameInfoToUI(int Type, int Info, int Index, GUID Id)
	{
		return SendConsoleStateToUI(CommunicationConsts.CommunicationiInfo.FrameInfo, new FrameInfo(Type, Info, Index, Id));
	}

	/**
	 * Runs AnalyseFrame on every frame, but builds a reply only for answer parts and ends: an
	 * AnswerAck when the answer was handled, otherwise an AnswerNack. Other directions return
	 * DO_NOTHING after analysis. The reply is a header-only frame in AnswFrame that reuses the
	 * incoming GUID, type and part. On an exception it becomes ftInvalidFrame with whatever ids
	 * were captured before the failure.
	 */
	private AnalyseResult AnalyseData(KronosFrame Frame, byte[] AnswFrame)
	{
		int AnalyseState = 0;
		AnswerLength = 0;
		int Part = 0;

		int FrameType = -1;
		// These defaults remain when Frame is null, because reading frameGUID then throws before
		// they are overwritten.
		GUID FrameId = new GUID();

		try
		{
			FrameId = Frame.frameGUID;
			FrameType = Frame.frameType;
			Part = Frame.partIndex;

			boolean Analysed = AnalyseFrame(Frame);
			switch (Frame.frameDirection)
			{
				case Consts.FrameDirection.ftAnswerPart:
				case Consts.FrameDirection.ftAnswerEnd:
					if (Analysed)
					{
						AnalyseState = Consts.FrameDirection.ftAnswerAck;
					}
					else
					{
						AnalyseState = Consts.FrameDirection.ftAnswerNack;
					}
					break;
				default:
					return AnalyseResult.DO_NOTHING;
			}
		}
		catch (Exception e) // TYLKO OGOLNY WYJATEK, POPRAWNIE NIC SIE NIE MOZE STAC...
		{
			SDLogging.Save("MCC_LOG", "Analyse frame Exception: " + e.getMessage());
			AnalyseState = Consts.FrameDirection.ftInvalidFrame;
		}

		try
		{
			// ODPOWIEDZ NA INFO
			if (PrepareFrame(FrameId, FrameType, AnalyseState, Part, new String(), AnswFrame))
				return AnalyseResult.SEND_ANSWER;
			else
				return AnalyseResult.DO_NOTHING;
		}
		catch (Exception e)
		{
			return AnalyseResult.DO_NOTHING;
		}
	}

	/**
	 * Tries to cut one frame from the front of Buffer and leaves it in the Frame field. It returns
	 * true with bufferLength set to the bytes used, and false when the header is short or invalid
	 * or the body has not fully arrived. For example, with KronosFrameHeaderLength 24 and dataSize
	 * 10, at least 34 bytes are needed. With 30 bytes it returns false and the bytes wait for more
	 * input. Length, body CRC, decompression and encryption failures throw, so run can NACK and
	 * skip the frame.
	 */
	private boolean ParseFrame(byte[] Buffer) throws Exceptions.EFrameAnalyseDataDecompressException, Exceptions.EFrameAnalyseCRCBodyException, Exceptions.EFrameAnalyseDataLengthException, Exceptions.EFrameAnalyseDataEncyptionException
	{
		byte[] Tmp;
		byte[] Header = new byte[Consts.KronosFrameHeaderLength];
		boolean Result;
		if (Buffer.length >= Consts.KronosFrameHeaderLength)
		{
			System.arraycopy(Buffer, 0, Header, 0, Header.length);
			Frame = new KronosFrame();
			try
			{
				Frame.ParseHeader(Header, 0, Consts.KronosFrameHeaderLength);
			}
			catch (Exceptions.EGUIDParseException e)
			{
				Frame = null;
				// A bad header discards every buffered byte by replacing the field; the local
				// parameter still refers to the old array.
				this.Buffer = new byte[0];
				e.printStackTrace();
			}
			catch (Exceptions.EFrameAnalyseCRCHeaderException e) 
			{
				Frame = null;
				this.Buffer = new byte[0];
				e.printStackTrace();
			}
			if (Frame != null)
			{
				// A frame with no body consumes only the header bytes.
				if (Frame.dataSize == 0)
				{
					bufferLength = Consts.KronosFrameHeaderLength;
					Result = true;
				} else if (Buffer.length < Consts.KronosFrameHeaderLength + Frame.dataSize)
				{
					Frame = null;
					bufferLength = 0;
					Result = false;
				} else
				{
					Tmp = new byte[(int)(Frame.dataSize)];
					System.arraycopy(Buffer, Consts.KronosFrameHeaderLength, Tmp, 0, Tmp.length);
					// Set before the checks below so that, if one throws, run can still drop
					// exactly this frame's bytes from Buffer.
					bufferLength = Tmp.length + Consts.KronosFrameHeaderLength;
					if (Tmp.length != Frame.dataSize)
					{
						throw new Exceptions.EFrameAnalyseDataLengthException();
					}
					else if (Crc.GetCRC(Tmp, 0, Tmp.length) != Frame.dataCRC)
					{
						throw new Exceptions.EFrameAnalyseCRCBodyException();
					}
                                 
					// Compressed bodies are decrypted first, then decompressed. A compressed frame
					// flagged as encrypted while Settings.CryptFramesData is off is decompressed
					// without decryption. If decryption returns false, the body is not set.
					if (Frame.isCompressed)
					{
						try
						{
							if (Frame.isEncrypted && Settings.CryptFramesData)
							{
								byte[] Dst = new byte[(int)Frame.dataSize];
								if (VMPC.CodeDecode(CryptFramesCode.getBytes(), VMPC.GenerateVectorB(Frame.frameType, (short)5823), Tmp, Dst))
								{
									Frame.setBody(new String(Compressor.Decompress(Dst, 0, Dst.length)));
								}
							} else
								Frame.setBody(new String(Compressor.Decompress(Tmp, 0, Tmp.length)));

							// dataSize is replaced by the decoded character count; bufferLength
							// already holds the on-wire size, so consumption is unaffected.
							Frame.dataSize = Frame.getBody().length();
						}
						catch (Exception e)
						{
							throw new Exceptions.EFrameAnalyseDataDecompressException();
						}
					}
					else 
					{
						try 
						{
							if (Frame.isEncrypted && Settings.CryptFramesData)
							{
								byte[] Dst = new byte[(int)(Frame.dataSize)];//Dane deszyfrowane
								if (VMPC.CodeDecode(CryptFramesCode.getBytes(), VMPC.GenerateVectorB(Frame.frameType, (short)5823), Tmp, Dst))
								{
									Frame.setBody(new String(Dst));
								}
							}
							else 
							{
								// An uncompressed body is accepted in plain form only when neither
								// the frame nor the settings use encryption; any mismatch throws
								// the encryption exception.
								if (!Frame.isEncrypted && !Settings.CryptFramesData)
									Frame.setBody(new String(Tmp));
								else
								{
									throw new Exceptions.EFrameAnalyseDataEncyptionException();
								}
							}
						}
						catch (Exception e) 
						{
							throw new Exceptions.EFrameAnalyseDataEncyptionException();
						}

						Frame.dataSize = Frame.getBody().length();
					}
					Frame.SaveLog("<-");
					Result = true;
				}
			}
			else
				Result = false;
		}
		else
			Result = false;      
		return Result;
	}

	/**
	 * Loops while the thread's state is RUNNABLE. A thread reading its own state always sees
	 * RUNNABLE, so the loop ends only when an exception escapes, such as InterruptedException from
	 * one of the sleeps after interrupt(). Before returning it closes the streams and socket.
	 */
	@Override public void run()
	{
		super.run();
		try
		{
			try
			{
				// Setting the flag first makes the opening pass run the restart branch, which
				// initializes the buffers, Address, timestamps and crypto settings used below.
				ForceRestart(); 
				AnalyseResult AR = AnalyseResult.DO_NOTHING;
				Thread.State ThreadState = Thread.currentThread().getState();
				long LastQuestionCheckTime = 0;
				long LastCommandExecutingCheckTime = 0;

				while (ThreadState == Thread.State.RUNNABLE)
				{
					try
					{
	                    if (NeedRestart() == true) 
	                    {
	                        LastConnectionTry = (long)0;
	                        ResetForceRestart();
	                        // Tears down an existing link: closes the streams and socket and
	                        // resets the communication data before the fields are rebuilt.
	                        if (ClientSocket != null && Output != null)
	                        {
	                            if (ClientSocket != null)
	                            {
	                                Input.close();
	                                Output.close();
	                                ClientSocket.close();
	                                ClientSocket = null;
	                                Input = null;
	                                Output = null;
	                                CommunicationData.ResetCommunication(false);
	                            }
	                            Thread.sleep(100);
	                        }
	                        try
	                        {
	                            // Relaxes StrictMode's thread policy for this thread so the
	                            // network calls made here are not flagged.
	                            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	                            StrictMode.setThreadPolicy(policy);
	                            ClientSocket = null;
	                            LastConnectionTry = (long)0;
	                            LastConnectionErrorReport = (long)0;
	                            BuffersLength = 65559;
	                            // A restart drops partially received bytes and reallocates the
	                            // outgoing array.
	                            Buffer = new byte[0];
	                            Answer = new byte[BuffersLength];
	                            // One branch builds the address straight from the text. The other
	                            // resolves the name with InetAddress.getByName and uses the
	                            // numeric result. If resolution fails, Address keeps its previous
	                            // value (null on the first start) and no connect is attempted.
	                            if (Settings.ConnectionAddress.toLowerCase() == Settings.ConnectionAddress.toUpperCase())
	                            {
	                            	Address = new InetSocketAddress(Settings.ConnectionAddress.trim(), Settings.ConnectionPort);
	                            }
	                            else
	                            {
	                                try
	                                {
	                                    InetAddress SAddress = InetAddress.getByName(Settings.ConnectionAddress.trim());
	                                    Address = new InetSocketAddress(SAddress.getHostAddress(), Settings.ConnectionPort);
	                                }
	                                catch (UnknownHostException e)
	                                {
	                                    e.printStackTrace();
	                                }
	                            }
	                            CryptFramesData = Settings.CryptFramesData;
	                            CryptFramesCode = new String(Settings.CryptFramesCode);
	                        }
	                        catch (Exception e)
	                        {
	                            e.printStackTrace();
	                        }
	                    }

	                    if (Address != null)
	                    {
	                        // LastConnectionTry is reset to 0 on restart, so the first attempt is
	                        // immediate and later ones come at least 30 s apart.
	                        if (((LastConnectionTry + 30) < TimeFunctions.GetUnixNowTime()) && ((ClientSocket == null) || !ClientSocket.isConnected()))
	                        {
	                            LastConnectionTry = TimeFunctions.GetUnixNowTime();
	                            if (ClientSocket == null)
	                            {
	                                ClientSocket = new Socket();
	                                // The 50 ms read timeout bounds any blocking read, although
	                                // reads below only happen after available() reports data.
	                                ClientSocket.setSoTimeout(50);
	                                ClientSocket.setSendBufferSize(BuffersLength);
	                                ClientSocket.setReceiveBufferSize(BuffersLength);
	                            }

	                            try
	                            {
	                            	ClientSocket.connect(Address, 5000);
	                            	// Marking the connect time starts the 15 s inactivity watchdog
	                            	// afresh.
	                            	lastConnection = TimeFunctions.GetUnixNowTime();
	                                Output = new DataOutputStream(ClientSocket.getOutputStream());
	                                Input = new DataInputStream(ClientSocket.getInputStream());
	                            }
	                            catch (IOException e)
	                            {
	                            	SDLogging.Save("MCC_LOG", "Connection to driver error: " + e.getMessage());
	                                SendConsoleStateToUI(CommunicationConsts.CommunicationiInfo.CommunicationError, e.getMessage());
	                                // Dropping the failed socket means a new Socket is built on
	                                // the next attempt.
	                                if (ClientSocket != null) ClientSocket = null;
	                                if (Output != null) Output = null;
	                                if (Input != null) Input = null;
	                            }
	                        }

	                        if ((ClientSocket != null) && (Input != null) && (Output != null))
	                        {
	                            ThreadState = Thread.currentThread().getState();
	                            // Stays here until a restart is requested, either from outside or
	                            // by the inactivity watchdog below.
	                            while ((ThreadState == Thread.State.RUNNABLE) && (!NeedRestart()))
	                            {
	                                // At most one queued frame is sent per pass, followed by a 50
	                                // ms pause.
	                                if (GetData(Answer))
	                                {
	                                    byte[] send = new byte[AnswerLength];
	                                    System.arraycopy(Answer, 0, send, 0, AnswerLength);
	                                    Output.write(send);
	                                    Output.flush();
	                                    ResetArray(Answer);
	                                    ResetArray(send);
	                                    AnswerLength = 0;
	                                    Thread.sleep(50);
	                                }

	                                // Reads only as many bytes as available() reports, so the read
	                                // does not wait for the peer.
	                                if (!ClientSocket.isInputShutdown() && Input.available() > 0)
	                                {
	                                    byte[] tmp = new byte[Input.available()];
	                                    Frame = null;
	                                    bufferLength = 0;
	                                    Input.read(tmp);
	                                    lastConnection = TimeFunctions.GetUnixNowTime();
	                                    // Appends the new bytes after the leftover ones: 10 kept
	                                    // plus 30 read gives a 40-byte Buffer with the new data in
	                                    // positions 10 to 39.
	                                    byte[] Tmp2 = new byte[Buffer.length];
	                                    System.arraycopy(Buffer, 0, Tmp2, 0, Tmp2.length);
	                                    Buffer = new byte[Buffer.length + tmp.length];
	                                    System.arraycopy(Tmp2, 0, Buffer, 0, Tmp2.length);
	                                    System.arraycopy(tmp, 0, Buffer, Buffer.length - tmp.length, tmp.length);

	                                    try
	                                    {
	                                        // Extracts frames one after another until ParseFrame
	                                        // reports an incomplete or missing frame. With Buffer
	                                        // 40 and bufferLength 24, 16 bytes remain for the next
	                                        // round.
	                                        while (ParseFrame(Buffer))
	                                        {
	                                            if (Frame != null)
	                                            {
	                                                byte[] TmpBuffer = new byte[Buffer.length - bufferLength];
	                                                System.arraycopy(Buffer, bufferLength, TmpBuffer, 0, TmpBuffer.length);

	                                                Buffer = new byte[TmpBuffer.length];
	                                                System.arraycopy(TmpBuffer, 0, Buffer, 0, Buffer.length);
	                    
	                                                // The reply, if any, is built in Answer and written
	                                                // at once, before the next frame is parsed.
	                                                AR = AnalyseData(Frame, Answer);
	                                                switch (AR)
	                                                {
	                                                    case SEND_ANSWER:
	                                                        byte[] send = new byte[AnswerLength];
	                                                        System.arraycopy(Answer, 0, send, 0, AnswerLength);
	                                                        Output.write(send, 0, AnswerLength);
	                                                        Output.flush();
	                                                        ResetArray(Answer);
	                                                        ResetArray(send);
	                                                        AnswerLength = 0;
	                                                        Thread.sleep(10);
	                                                        break;
	                                                    case DO_NOTHING:
	                                                    default:
	                                                        break;
	                                                }
	                                            }
	                                        }
	                                    }
	                                    catch (Exceptions.EFrameAnalyseDataEncyptionException e)
	                                    {
	                                        if (PrepareFrame(new GUID(UUID.randomUUID()), Frame.frameType, Consts.FrameDirection.ftAnswerNack, 0, new String(""), Answer))
	                                        {
	                                            AR = AnalyseResult.SEND_ANSWER;
	                                            Output.write(Answer, 0, AnswerLength);
	                                            Output.flush();
	                                        }
	                                        SendConsoleStateToUI(CommunicationConsts.CommunicationiInfo.CommunicationEncryptionError, "");
	                                        Buffer = Arrays.copyOfRange(Buffer, bufferLength, Buffer.length);
	                                    }
	                                    catch (InterruptedException e)
	                                    {
	                                        throw e;
	                                    }
	                                    catch (Exception e)
	                                    {
	                                        if (PrepareFrame(new GUID(UUID.randomUUID()), Frame.frameType, Consts.FrameDirection.ftAnswerNack, 0, new String(""), Answer))
	                                        {
	                                            AR = AnalyseResult.SEND_ANSWER;
	                                            Output.write(Answer, 0, AnswerLength);
	                                            Output.flush();
	                                        }
	                                        SendConsoleStateToUI(CommunicationConsts.CommunicationiInfo.CommunicationError, "");
	                                        Buffer = Arrays.copyOfRange(Buffer, bufferLength, Buffer.length);
	                                    }
	                                }

	                                // If no data has arrived for more than 15 s, the link is
	                                // restarted, so the peer must send something at least that
	                                // often.
	                                if (lastConnection + 15 < TimeFunctions.GetUnixNowTime()) 
	                                { 
	                                	SDLogging.Save("MPC_LOG", "Lost Connection");
	                                    ForceRestart();
	                                }

	                                try
	                                {
	                                    // Every 10 s, timed-out questions are collected into FI
	                                    // and handled from the end of the list. Each one is
	                                    // logged, removed, and reported to the UI when the removal
	                                    // succeeds.
	                                    if (LastQuestionCheckTime + 10 < TimeFunctions.GetUnixNowTime())
	                                    {
	                                        ArrayList<FrameInfo> FI = new ArrayList<FrameInfo>(0);
	                                        if (CommunicationData.Questions.RemoveTimeouted(FI))
	                                        {
	                                            while (FI.size() > 0)
	                                            {
	                                                KronosQuestion Question = CommunicationData.Questions.GetQuestion(FI.get(FI.size() - 1).Id);
	                                                if (Question != null)
	                                                	Question.SaveLog("REMOVETIMEOUT");
	                                                 
	                                                if (CommunicationData.Questions.RemoveQuestion(FI.get(FI.size() - 1).Id))
	                                                {
	                                                    SendFrameInfoToUI(FI.get(FI.size() - 1).Type, FI.get(FI.size() - 1).Info, FI.get(FI.size() - 1).Index, FI.get(FI.size() - 1).Id);
	                                                }
	                                                FI.remove(FI.size() -1);
	                                            }
	                                        }
	                                        LastQuestionCheckTime = TimeFunctions.GetUnixNowTime();
	                                    }
	                                }
	                                catch (Exception e)
	                                {
	                                	SDLogging.Save("MCC_LOG", "Error while trying to check timeouts on question buffer: " + e.getMessage());
	                                }

	                                // Every 10 s, each timed-out command id is reported to the UI
	                                // as a command buffer change.
	                                if (LastCommandExecutingCheckTime + 10 < TimeFunctions.GetUnixNowTime())
	                                {
	                                    try
	                                    {
	                                        ArrayList<String> TimeoutedCommands = new ArrayList<String>();
	                                        if (this.Commands.CheckTimeouted(TimeoutedCommands))
	                                        {
	                                            for (String TC : TimeoutedCommands)
	                                            {
	                                                SendConsoleStateToUI(CommunicationConsts.CommunicationiInfo.CommandBufferChanged, TC);
	                                            }
	                                        }
	                                        LastCommandExecutingCheckTime = TimeFunctions.GetUnixNowTime();
	                                    }
	                                    catch (Exception e) 
	                                    {
	                                    	SDLogging.Save("MCC_LOG", "Error while trying to check timeouts on commands buffer: " + e.getMessage());
	                                    }
	                                }

	                                // The short sleep and yield keep the polling loop from
	                                // spinning.
	                                Thread.sleep(5);
	                                Thread.yield();
	                                ThreadState = Thread.currentThread().getState();
	                            }
	                        }
	                    }

	                    // When not connected, or after the inner loop ends, the pass waits up to 1
	                    // s in 100 ms steps plus the 1 s below, about 2 s before the next connect
	                    // check.
	                    for (int i = 0; (i < 10) && (Thread.currentThread().getState() == Thread.State.RUNNABLE); i++) Thread.sleep(100);
					}
					catch (InterruptedException E)
					{
						// Interruption is rethrown so it leaves the loop and reaches the outer
						// handler, which reports CommunicationThreadError.
						throw E;
					}
					catch (Exception E)  
					{
						// Other errors end only this pass: they are logged and reported to the UI
						// at most once per 60 s, and the outer loop then returns to the connection
						// step.
						SDLogging.Save("MCC_LOG", "Thread Exception: " + E.getMessage() + " " + E.getLocalizedMessage());
						Thread.sleep(1000);
						if ((LastConnectionErrorReport + 60) < TimeFunctions.GetUnixNowTime())
						{
							LastConnectionErrorReport = TimeFunctions.GetUnixNowTime(); 
							SendConsoleStateToUI(CommunicationConsts.CommunicationiInfo.CommunicationError, E.getMessage()); 
						}
					}

					Thread.sleep(1000);
				}
			}
			catch (Exception e) 
			{ 
				SDLogging.Save("MCC_LOG", "Thread exception 2: " + e.getMessage());
				Thread.yield();
				SendConsoleStateToUI(CommunicationConsts.CommunicationiInfo.CommunicationThreadError, e.getMessage());
			}

			// If the socket or streams were never created, this throws and the error is logged by
			// the catch below.
			this.Input.close();
			this.Output.close();
			this.ClientSocket.close();
			SDLogging.Save("MCC_LOG", "Connection CLOSE");
		}
		catch (Exception e) 
		{
			SDLogging.Save("MCC_LOG", "Error while trying to close connection: " + e.getMessage());
		}
	}

	/**
	 * Reads the registration answer's root children IdConsole, LoginRequired, LogoAgencyDate,
	 * LogoAgency and ClientWebConsoleTrackSite. The console counts as authorized only with a
	 * non-empty IdConsole, and the stored id is replaced even when empty. LoginRequired equal to
	 * "1" or missing keeps login required. The UI hears ConsoleRegistration, then after 20 ms
	 * whether the user must log in. A non-numeric LogoAgencyDate or any parse error returns false,
	 * possibly after some fields were already updated.
	 */
	private boolean AnalyseFrame_ConsoleRegistration(String Body)
	{
		if (Body.length() > 0)
		{
			XmlDomParser XmlDocument = new XmlDomParser("");
			try
			{
				if (XmlDocument.ReadFromString(Body))
				{
					NodeList MainNodes = XmlDocument.getXmlDoc().getDocumentElement().getChildNodes();
					if (MainNodes != null)
					{
						String ConsoleId = new String("");
						boolean LoginRequire = true;
						for(int i = 0; i < MainNodes.getLength(); i++)
						{
							if(MainNodes.item(i).getNodeName().equals("IdConsole"))
							{
								ConsoleId = MainNodes.item(i).getTextContent();
							}
							else if(MainNodes.item(i).getNodeName().equals("LoginRequired"))
							{
								LoginRequire = MainNodes.item(i).getTextContent().equals("1");
							}
							else if(MainNodes.item(i).getNodeName().equals("LogoAgencyDate"))
							{
								CommunicationData.LogoAgencyDate = Integer.valueOf(MainNodes.item(i).getTextContent());
								CommunicationData.LogoAgencyChange = true;
							}
							else if(MainNodes.item(i).getNodeName().equals("LogoAgency"))
							{
								CommunicationData.LogoAgency = MainNodes.item(i).getTextContent();
								CommunicationData.LogoAgencyChange = true;
							}
							else if(MainNodes.item(i).getNodeName().equals("ClientWebConsoleTrackSite"))
							{
								CommunicationData.ClientWebConsoleTrackSite = MainNodes.item(i).getTextContent();
							}
						}
						CommunicationData.IsUserAuthorized = !LoginRequire;
						CommunicationData.IsConsoleAuthorized = ConsoleId.length() > 0;
						CommunicationData.ConsoleId = ConsoleId;
						
						SendConsoleStateToUI(CommunicationConsts.CommunicationiInfo.ConsoleRegistration, null);
						Thread.yield();
						Thread.sleep(20);
						
						if (LoginRequire)
							SendConsoleStateToUI(CommunicationConsts.CommunicationiInfo.UserNeedRegistration, null);
						else
							SendConsoleStateToUI(CommunicationConsts.CommunicationiInfo.UserRegistration, null);
						
						return true;
					}
				}
			}
			catch (Exception e)
			{
				return false;
			}
		}
		return false;
	}

	/**
	 * Applies a login answer: Result equal to "1" or "true" (any case) authorizes the user, and
	 * Id, Name, Street, Number and CityName replace the stored values, with empty strings for
	 * absent ones. The UI learns success or failure either way. The method returns true only when
	 * a Result element was present, so a body without one is rejected even though the data was
	 * stored.
	 */
	private boolean AnalyseFrame_UserRegistration(String Body)
	{
		boolean Result = false;
		if (Body.length() > 0)
		{
			XmlDomParser XmlDocument = new XmlDomParser("");
			try
			{
				if (XmlDocument.ReadFromString(Body))
				{
					NodeList MainNodes = XmlDocument.getXmlDoc().getDocumentElement().getChildNodes();
					if (MainNodes != null)
					{
						String UserId = new String("");
						String Name = new String("");
						String Street = new String("");
						String Number = new String("");
						String CityName = new String("");
						boolean IsAuthorized = false;
						for(int i = 0; i < MainNodes.getLength(); i++)
						{
							if(MainNodes.item(i).getNodeName().equals("Result"))
							{
								IsAuthorized = MainNodes.item(i).getTextContent().equalsIgnoreCase("1");
								if (!IsAuthorized)
									IsAuthorized = MainNodes.item(i).getTextContent().equalsIgnoreCase("True");
								Result = true;
							}
							else if(MainNodes.item(i).getNodeName().equals("Id"))
							{
								UserId = MainNodes.item(i).getTextContent();
							}
							else if(MainNodes.item(i).getNodeName().equals("Name"))
							{
								Name = MainNodes.item(i).getTextContent();
							}
							else if(MainNodes.item(i).getNodeName().equals("Street"))
							{
								Street = MainNodes.item(i).getTextContent();
							}
							else if(MainNodes.item(i).getNodeName().equals("Number"))
							{
								Number = MainNodes.item(i).getTextContent();
							}
							else if(MainNodes.item(i).getNodeName().equals("CityName"))
							{
								CityName = MainNodes.item(i).getTextContent();
							}
						}
						CommunicationData.IsUserAuthorized = IsAuthorized;
						CommunicationData.UserId = UserId;
						CommunicationData.Name = Name;
						CommunicationData.Street = Street;
						CommunicationData.Number = Number;
						CommunicationData.CityName = CityName; 
						if (IsAuthorized)
							SendConsoleStateToUI(CommunicationConsts.CommunicationiInfo.UserRegistration, null);
						else
							SendConsoleStateToUI(CommunicationConsts.CommunicationiInfo.UserRegistrationFailed, null);        
					}
				}
			}
			catch (Exception e)
			{
				Result = false;
			}
		}
		else
			Result = false;
		return Result;
	}

	@Override public synchronized void start()
	{
		super.start();
	}

	/**
	 * Overrides Thread.destroy with an empty body, so calling it does nothing; the thread ends
	 * only when run exits, for example after interrupt().
	 */
	public void destroy()
	{
	}
}
