package SelviLia;

/**
 * Simple factory class for making SinkHandler wrapper
 * objects.
 */
class SinkFactory
{
    /**
     * Produces a SinkHandler wrapper for the given DataSink.
     * @param sink The DataSink to be wrapped
     */
    public static SinkHandler wrap(DataSink sink, Object owner)
    {
        // The result can be null when the adapter cannot be constructed.
        return createSink(sink, owner);
    }

    /**
     * Returns an adapter that forwards to the given sink, or null if it cannot be created.
     */
    private static SinkHandler createSink(final DataSink sink, Object owner)
    {
        try
        {
            // Each callback forwards unchanged to the wrapped sink.
            return new SinkAdapter(sink, owner)
            {
                @Override
                public void onData(byte[] addressBytes, String networkProtocol, String name, String value, boolean[] flags)
                {
                   sink.handleData(addressBytes, networkProtocol, name, value, flags);
                }

                @Override
                public void onText(String value)
                {
                    sink.handleText(value);
                }

                @Override
                public void onFormat(ExceptionFormatter formatter, Object source, Object result)
                {
                    sink.handleFormat(formatter, source, result);
                }
            };
        }
        catch (Throwable e)
        {
            return null;
        }
    }
}
