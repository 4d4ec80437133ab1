/*
 * Shared constant codes for the frame protocol. They cover the protocol version, timing intervals,
 * header length and position scaling. They also hold the frame direction, frame type, frame info,
 * nack error, command result and menu item type codes, plus an enum of parameter identifiers.
 * Other code compares received and stored values against these numbers, so changing one breaks
 * that agreement.
 */
package pl.norvevia.next.mLink.Common;

public class Consts
{
	public static final byte ProtocolVersion = 1;

	/**
	 * The unit of these intervals is set by the code that uses them; none is stated here.
	 */
	public static final long CommandTimeoutInterval = 120;
	public static final long CacheValidTime = 60;
	public static final long SendFrameInterval = 10;

	public static final int KronosFrameHeaderLength = 24;
	
	
	public static final double PositionDivider = 1000000;
	/**
	 * Exactly 100 times PositionDivider.
	 */
	public static final long PositionDividerMultiplier = 100000000;
	
	/**
	 * Question frames use 0 to 4, answer frames 5 to 8, and 9 marks an invalid frame.
	 */
	public class FrameDirection
	{
		public static final int	ftInvalidFrame = 9;

		public static final int	ftQuestionPart = 0;
		public static final int	ftQuestionEnd = 1;
		public static final int	ftQuestionAck = 2;
		public static final int	ftQuestionNack = 3;
		public static final int	ftQuestionCancel = 4;

		public static final int	ftAnswerPart = 5;
		public static final int	ftAnswerEnd = 6;
		public static final int	ftAnswerAck = 7;
		public static final int	ftAnswerNack = 8;
	}
	
	/**
	 * Sixteen consecutive codes from 0 to 15, one per request kind.
	 */
	public class FrameType
	{		
	    public static final int ftMobileKronosGPSRegister = 0;
	    public static final int ftMobileKronosGPSUnRegister = 1;
	    public static final int ftMobileKronosGPSUserLogin = 2;
	    public static final int ftMobileKronosGPSUserLogout = 3;
	    public static final int ftMobileKronosGPSObjectList = 4;
	    public static final int ftMobileKronosGPSObjectPosition = 5;
	    public static final int ftMobileKronosGPSObjectDeviceCommandList = 6;
	    public static final int ftMobileKronosGPSExecuteCommand = 7;
	    public static final int ftMobileKronosGPSCommandConfirmation = 8;
	    public static final int ftMobileKronosGPSGetSignalsGroups = 9;
	    public static final int ftMobileKronosGPSSetObjectArea = 10;
	    public static final int ftMobileKronosGPSGetImages = 11;
	    public static final int ftMobileKronosGPSSetRemoteAccessTime = 12;
	    public static final int ftMobileKronosGPSSignalTest = 13;
	    public static final int ftMobileKronosGPSSignalTestEnd = 14;
	    public static final int ftMobileKronosGPSExecuteCommandWithParameters = 15;
	}
	
	/**
	 * Codes 0 to 5, numbered separately from FrameDirection, so the same number means different
	 * things in the two sets.
	 */
	public class FrameInfo
	{
		public static final int	fiAnswerPart = 0;
		public static final int	fiAnswerEnd = 1;
		public static final int	fiQuestionAck = 2;
		public static final int	fiQuestionNack = 3;
		public static final int	fiInvalidFrame = 4;
		public static final int	fiQuestionTimeout = 5;
	}
	
	public class NackErrorCode
	{	
		public static final int ConsoleUnregistered = 3;
		public static final int UserUnregistered = 4;
	}
	
	/**
	 * CommonFunctions.CommandResultToStr maps exactly these four codes to text.
	 */
	public class CommandResult
	{
		public static final int Timeouted = 0;
		public static final int NotExecuted = 1;
		public static final int Executed = 2;
		public static final int Unknown = 3;
	}

	/**
	 * Numbering starts at 1, not 0.
	 */
	public class MenuItemType 
	{
		public static final int mitDistance = 1;
		public static final int mitAngle = 2;
		public static final int mitCommand = 3;
		public static final int mitSignalGroup = 4;		  
	}
	
	/**
	 * Each constant carries a fixed numeric id from 32 to 36, read as a number with getValue or as
	 * text with getValueAsString.
	 */
	public enum ParameterIds 
	{
		ptAlarmModeDuration 		  (32),
		ptAlarmModeStartCommandName	  (33),
		ptAlarmModeEndCommandName 	  (34),
		ptTestingModeDuration		  (35),
		ptCalibrationCommandName      (36);

		public String getValueAsString()
		{
	        try
	        {
	        	// Decimal text of the id, e.g. ptTestingModeDuration gives "35".
	        	return String.valueOf(value);
	        }
	        catch (Exception ex)
	        {
	        	ex.printStackTrace();
	        	return "-1";
	        }
		}
		
	    public int getValue()
	    {
	        return value;
	    }

	    private final int value; 
	    ParameterIds(int value)
	    {
	        this.value = value;
	    }
	}		
}
