/*
 * Holds one file record (record type 11): a one-byte format code, a filename with a one-byte
 * length prefix, a long modification date and the file bytes. Each accessor calls ensureLoaded
 * before it touches a field, and setters call markModified only when they change something.
 * writeFields and readFields use the same field order, and the data has no length of its own, so
 * it must stay the last field. The two-byte header keeps the body length in its second byte.
 */
package LansaRen;

public class FileContent extends ProtocolMessage
{
    private int format;                 // File format
    private ProtocolString filename;    // File name
    private long modificationDate;      // Modification date and time
    private ProtocolString data;        // File data

    //-------------------------------------------------------------------------
    public FileContent()
    {
        // Name and data start as empty ProtocolStrings, so getFilename and getData never see a
        // null field before anything is read or set.
        filename = new ProtocolString();
        data = new ProtocolString();

        // A new record gets format 0x62 and its creation time as the modification date. No setter
        // exists for the date, so only readFields replaces it.
        setRecordType( 11 );
        format = 0x62;
        modificationDate = ProtocolUtils.now();
    }

    //-------------------------------------------------------------------------
    public int getFormat()
    {
        ensureLoaded();
        return format;
    }

    //-------------------------------------------------------------------------
    public void setFormat( int val )
    {
        ensureLoaded();
        if ( format != val )
        {
            format = val;
            markModified();
        }
    }

    //-------------------------------------------------------------------------
    public String getFilename()
    {
        ensureLoaded();
        return filename.getText();
    }

    //-------------------------------------------------------------------------
    public void setFilename( String val )
    {
        ensureLoaded();
        // A null or empty name is always stored and marked modified, even when the name is already
        // empty. Any other name is stored only when it differs from the current text.
        if ( ProtocolUtils.isNullOrEmpty( val ) || !filename.textEquals( val ) )
        {
            filename.setText( val );
            markModified();
        }
    }

    //-------------------------------------------------------------------------
    public long getModificationDate()
    {
        ensureLoaded();
        return modificationDate;
    }

    //-------------------------------------------------------------------------
    public byte[] getData()
    {
        ensureLoaded();
        return data.getBytes();
    }

    //-------------------------------------------------------------------------
    public int getDataLength()
    {
        ensureLoaded();
        return data.length();
    }

    //-------------------------------------------------------------------------
    public void appendData( byte[] buf, int dataSize )
    {
        ensureLoaded();
        // Marks the record modified on every call, including a call with dataSize 0.
        data.append( buf, dataSize );
        markModified();
    }

    //-------------------------------------------------------------------------
    @Override
    public int getHeaderSize()
    {
        return 2;
    }

    //-------------------------------------------------------------------------
    public int readRecordLength( byte[] buf )
    {
        // the body length is one byte, read as an unsigned number; the header comes on top of it
        return ( buf[1] & 0xff ) + getHeaderSize();
    }    
    
    //-------------------------------------------------------------------------
    @Override
    protected void writeFields( ProtocolString output ) throws ProtocolException
    {
        writeNumber( output, format, 1 );

        if ( filename.length() <= 0 )
        {
            writeNumber( output, 0, 1 );   // zero length
        }
        else
        {
            // The prefix counts the bytes TextEncoding produces for the name, not its characters,
            // and it is written as a single byte.
            writeNumber( output, TextEncoding.toBytes( filename.getText() ).length, 1 );
            writeText( output, filename.getText() );
        }

        writeLong( output, modificationDate );
        // No length goes before the data, so readFields takes whatever follows the date as data.
        output.write( data.getBytes(), data.length() );
    }

    //-------------------------------------------------------------------------
    @Override
    protected void readFields() throws ProtocolException
    {
        format = readNumber( 1 );
        // Both strings are cleared before reading, so a reused record does not keep content from
        // an earlier read.
        filename.clear();
        readText( filename, readNumber( 1 ) );
        modificationDate = readLong();
        data.clear();
        readBytes( data, -1 );   
    }
    
    //-------------------------------------------------------------------------
    @Override
    protected void prepareBuffer() throws ProtocolException
    {
        // Offset and length are reset first, so when fillBuffer returns zero or less the buffer
        // stays empty.
        bufferOffset = 0;
        bufferLength = 0;

        int size = fillBuffer( stream, 131072 );
        if( size > 0 )
        {
            bufferLength = size;
        }        
    }
    
    //-------------------------------------------------------------------------
    @Override
    protected void flushBuffer() throws ProtocolException
    {
        writeBuffer( stream, bufferLength );
        bufferLength = 0;    
    }
    
    //-------------------------------------------------------------------------
    @Override
    public String toString()
    {
        // super.toString is called only to fill the shared textBuffer with the common fields. Its
        // return value is dropped and the fields below are appended to the same buffer.
        super.toString();
        
        textBuffer.append( "\r\n\tFormat: " );
        textBuffer.append( ProtocolUtils.formatName( getFormat() ) );
        textBuffer.append( "\r\n\tFilename: " );
        textBuffer.append( getFilename() );
        textBuffer.append( "\r\n\tModification Date: " );
        ProtocolUtils.appendDate( getModificationDate(), "dd-MMM-yyyy HH:mm:ss", textBuffer );
        textBuffer.append( "\r\n\tData: " );
        // Streamed or deferred data is not printed. Only streamed data adds its stream length.
        if ( isStreamed() || isDeferred() )
        {
            textBuffer.append( "[Dynamic Data]" );
            if ( isStreamed() )
            {
                textBuffer.append( ", len = " );
                textBuffer.append( getStreamLength() );
            }
        }
        else
        {
            // Formats 116 and 117 go through appendBinary, and every other format is printed as
            // hex.
            if ( getFormat() == 116 || getFormat() == 117 )
                ProtocolUtils.appendBinary( textBuffer, getData(), 0, getDataLength() );
            else
                ProtocolUtils.appendHex( getData(), getDataLength(), textBuffer );
        }

        return ( textBuffer.toText() );
    }
}
