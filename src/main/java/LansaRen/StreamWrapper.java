/*
 * Adapts a StreamEngine to the StreamProcessor interface. The constructor builds the engine with
 * this wrapper as processor and applies fixed starting settings. The other methods forward to the
 * engine and rethrow its checked ProtocolException as an unchecked WrappedException.
 */
package LansaRen;

public class StreamWrapper implements StreamProcessor
{
	private StreamEngine engine = null;
    private StreamListener listener = null;

    //-------------------------------------------------------------------------
    public StreamWrapper()
    {
        // Chains with no listener and no owner, so the engine owner becomes this wrapper.
        this( null );
    }

    //-------------------------------------------------------------------------
    public StreamWrapper(
        StreamListener listener )
    {
        this( listener, null );
    }

    //-------------------------------------------------------------------------
    public StreamWrapper(
        StreamListener listener,
        Object owner )
    {
        this.listener = listener;
        try
        {
            // A null owner falls back to this wrapper, so the engine always gets a non-null owner.
            engine = new StreamEngine(
                    this,
                    owner != null ? owner : this );

            // configuring stays true while the starting values are applied: inactive, mode 0,
            // level 100, position 0, size 16 and an empty data array.
            engine.configuring = true;

            engine.setActive( false );
            engine.setMode( 0 );
            engine.setLevel( 100 );
            engine.setPosition( 0 );
            engine.setSize( 16 );
            engine.setData( new byte[] {
            } );
        }
        catch ( ProtocolException e )
        {
        }

        // Placed after the try block, so configuring is cleared even when one of the setters
        // threw.
        engine.configuring = false;
    }

    //-------------------------------------------------------------------------
    public void setMode(
        int mode )
    {
        try
        {
            engine.setMode( mode );
        }
        catch ( ProtocolException e )
        {
            // Wrapping the checked exception lets this interface method be called without a throws
            // clause.
            throw new WrappedException(
                                                     e );
        }
    }

    //-------------------------------------------------------------------------
    public byte[] getBytes()
    {
        // Forwarded directly, since engine.getBytes throws no checked exception here.
        return engine.getBytes();
    }

    //-------------------------------------------------------------------------
    public void setSize( int size )
    {
        try
        {
            engine.setSize( size );
        }
        catch ( ProtocolException e )
        {
                throw new WrappedException(
                                                     e );
        }
    }

    //-------------------------------------------------------------------------
    public String processString(
        String val )
    {
        try
        {
            return engine.process( val );
        }
        catch ( ProtocolException e )
        {
                throw new WrappedException( e );
        }
    }

    //-------------------------------------------------------------------------
    public void flush()
    {
        try
        {
            engine.flush();
        }
        catch ( ProtocolException e )
        {
                throw new WrappedException( e );
        }
    }

}
