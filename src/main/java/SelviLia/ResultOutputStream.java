package SelviLia;

import java.io.IOException;
import java.io.OutputStream;

//================================================================================
//	ResultOutputStream CLASS
//================================================================================
/**
 * This class represents an output stream of an Imap result that will write content to either a file or the memory at the end.
 */
class ResultOutputStream extends OutputStream
{
	private ByteAccumulator buffer	= null;
	private int id					= 0;
	private String label			= "";
	private String domain			= null;
	private String name				= null;
	private boolean memoryOnly		= true;
	private ServiceRegistry context	= null;
	private String filePath			= null;

	/**
	 * Memory-only stream: close never writes anywhere, and filePath and context stay null.
	 */
	public ResultOutputStream(String name, int id, String label, String domain)
	{
		this.buffer = new ByteAccumulator();
	    this.id		= id;
	    this.domain = domain;
	    this.name   = name;
	    this.label  = label;
	}

	/**
	 * File-backed stream: bytes are buffered until close and then written to filePath through the
	 * "file.service" service.
	 */
	public ResultOutputStream(String filePath, ServiceRegistry context)
	{
	    this.memoryOnly = false;
	    this.buffer		= new ByteAccumulator();
	    this.context	= context;
	    this.filePath	= filePath;
	}

	/**
	 * Get the file path.
	 * @return The file path.
	 */
	public String getFilePath()
	{
	    return filePath;
	}

	/**
	 * Get the name.
	 * @return The name.
	 */
	public String getName()
	{
	    return name;
	}

	/**
	 * Check whether is stream is memory only.
	 * @return true if it is memory only, false otherwise.
	 */
	public boolean isMemoryOnly()
	{
	    return this.memoryOnly;
	}

	/**
	 * Set the file path.
	 * @param filePath The file path.
	 */
	public void setFilePath(String filePath)
	{
	    this.filePath = filePath;
	}

	/**
	 * Set the name.
	 * @param name The name.
	 */
	public void setName(String name)
	{
	    this.name = name;
	}

	/**
	 * Writes the buffered content to the file when the stream is not memory only.
	 */
	@Override
	public void close() throws IOException
	{
	    // The whole output is held in memory until close. There is no closed flag, so each further
	    // close writes the full buffer again.
	    byte[] content	= buffer.toByteArray();

	    if ( memoryOnly )
	    {
	        if ( name != null )
	        {
	        }
	    }
	    else if ( filePath != null )
	    {
	        // context must be non-null here. If filePath is null in file mode, nothing is written.
	        FileService service = (FileService)context.getService("file.service");
    		try
    		{
    		OutputStream stream = service.openOutputStream(filePath,"wf",true);
    			try
    			{
    				// The stream is closed in the finally block even if the write throws.
    				stream.write(content, 0, content.length);
    			}
    			finally
    			{
    				stream.close();
    			}
    		}
    		catch (RowException exception)
    		{
    			// RowException is turned into IOException, keeping only its message, to fit the
    			// OutputStream contract.
    			throw new IOException(exception.getMessage());
    		}
	    }
	}

	/**
	 * This will write an array of byte content to the underline buffer.
	 * @param content The array of bytes to write.
	 * @throws IOException Thrown if there is an error
	 */
	@Override
	public void write(byte[] content) throws IOException
	{
	    // write(byte[],int,int) is not overridden, so OutputStream's default sends those bytes one
	    // at a time through write(int).
	    buffer.appendBytes(content);
	}

	/**
	 * This will write one byte to the underline buffer.
	 * @param b  the b that is to be written.
	 */
	@Override
	public void write(int b)
	{
		buffer.appendByte(b);
	}
}
