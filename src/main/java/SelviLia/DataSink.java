package SelviLia;

/**
 * Receives data, text and exception formats passed on by a SinkHandler.
 */
interface DataSink {

    void handleData(byte[] addressBytes, String networkProtocol, String name, String value, boolean[] flags);

    void handleText(String value);

    void handleFormat(ExceptionFormatter formatter, Object source, Object result);
}
