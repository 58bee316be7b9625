package SelviLia;

/**
 * A SinkHandler for a DataSink and the object it was made for (SinkFactory fills in the callbacks).
 */
abstract class SinkAdapter implements SinkHandler {

    /**
     * Set only by the constructor.
     */
    protected final DataSink sink;
    protected final Object owner;

    SinkAdapter(DataSink sink, Object owner) {
        this.sink = sink;
        this.owner = owner;
    }
}
