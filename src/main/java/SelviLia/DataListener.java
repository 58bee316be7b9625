package SelviLia;

/**
 * Receives a copy of the bytes that pass through a stream.
 */
public interface DataListener {

    /**
     * Only the len bytes of buf from off belong to this call.
     */
    void onData(byte[] buf, int off, int len);
}
