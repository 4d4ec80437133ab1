/*
 * Groups the app's checked exceptions. They cover GUID parsing, incoming data analysis and client
 * connection, plus frame checks of header CRC, body CRC, data length, decompression and
 * encryption. Each one only overrides getMessage, putting its class name and a description before
 * the base message. None declares a constructor, so each is built with no message and that base
 * part reads "null".
 */
package pl.norvevia.next.mLink.Common;

public class Exceptions
{
    public final static class EGUIDParseException extends Exception
    {
		/**
		 * A fixed value, so the serialized form stays compatible across builds.
		 */
		private static final long serialVersionUID = 4749815330891624931L;

		@Override
        public String getMessage()
        {
            // With the default constructor, super.getMessage() is null, so this text ends with
            // "null".
            return "EGUIDParseException - Error while trying to parse GUID data: " + super.getMessage();
        }           
    }

    public final static class EAnalyseIncomingDataException extends Exception
    {
		private static final long serialVersionUID = -2085137231571167072L;

		@Override
        public String getMessage()
        {
            return "EAnalyseIncomingDataException - Error while trying to analyse input data: " + super.getMessage();
        }           
    }    
    
    public final static class EClientConnectionException extends Exception
    {
		private static final long serialVersionUID = -8307759379914678792L;

		@Override
        public String getMessage()
        {
            return "EClientConnectionException - Error while trying to establish connectioin with driver: " + super.getMessage();
        }           
    }
    
    /**
     * Header and body CRC failures are separate types, so a catch block can tell which checksum
     * failed.
     */
    public final static class EFrameAnalyseCRCHeaderException extends Exception
    {
		private static final long serialVersionUID = 2676825053799437315L;

		@Override
        public String getMessage()
        {
            return "EFrameAnalyseCRCHeaderException - Error while trying to analyse frame - invalid header CRC: " + super.getMessage();
        }           
    }
    
    public final static class EFrameAnalyseCRCBodyException extends Exception
    {
		private static final long serialVersionUID = -9159996807348388036L;

		@Override
        public String getMessage()
        {
            return "EFrameAnalyseCRCBodyException - Error while trying to analyse frame - invalid body CRC: " + super.getMessage();
        }           
    }
    
    public final static class EFrameAnalyseDataLengthException extends Exception
    {	
		private static final long serialVersionUID = -348538272783596L;

		@Override
        public String getMessage()
        {
            return "EFrameAnalyseDataLengthException - Error while trying to analyse frame - invalid data length: " + super.getMessage();
        }           
    }
    
    public final static class EFrameAnalyseDataDecompressException extends Exception
    {    
		private static final long serialVersionUID = 3664691354274017414L;

		@Override
        public String getMessage()
        {
            return "EFrameAnalyseDataDecompressException - Error while trying to analyse frame - decompression error: " + super.getMessage();
        }           
    }
    
    public final static class EFrameAnalyseDataEncyptionException extends Exception
    {
		private static final long serialVersionUID = 3614691356274017424L;

		@Override
        public String getMessage()
        {
            return "EFrameAnalyseDataEncyptionException - Error while trying to analyse frame - encryption error: " + super.getMessage();
        }           
    }    
}
