/*
 * Declares eight void callbacks that an implementing class must supply. Because
 * onServerAuthentication takes a boolean array, the implementer can write a value back into it for
 * the caller to read.
 */
package SelviLia;

public interface MailEvents
{
    public void onConnectionStatus(String expression, int column, String prefix);

    public void onEndTransfer(int partID);

    public void onError(int partID, String attachmentName);

    public void onProtocolTrail(int partID, String charset);

    public void onServerAuthentication (byte[] bytes, String name, String filename, String contentType, boolean[] isSigned);

    public void onSslStatus(String charset);

    public void onStartTransfer(int partID);

    public void onTransfer(int count, long bytesReceived, int totalLength);
}
