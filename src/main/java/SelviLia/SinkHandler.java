package SelviLia;

/**
 * The callbacks a producer of data calls: data records, text, and exception formats.
 */
interface SinkHandler {

    /**
     * Called once for each data record the producer finds.
     */
    void onData(byte[] addressBytes, String networkProtocol, String name, String value, boolean[] flags);

    void onText(String value);

    void onFormat(ExceptionFormatter formatter, Object source, Object result);
}
