package SelviLia;

/**
 * Receives the events of a NetClient. Codes are 0 for success, else the error's code;
 * a transfer's direction is 0 for outgoing data, 1 for incoming.
 */
public interface NetClientListener
{
    void onConnected ( int statusCode, String description );
    void onConnectionStatus ( String stage, int statusCode, String description );
    void onDataIn ( byte[] data );
    void onDataOut ( byte[] data );
    void onDisconnected ( int statusCode, String description );
    void onError ( int errorCode, String description );
    void onReadyToSend ( );
    void onStartTransfer ( int direction );
    void onEndTransfer ( int direction );
    void onBytesSent ( int count );
    void onBytesReceived ( int count );
    /** The HTTP status code a TUNNEL firewall answered to CONNECT. */
    void onStatusCode ( int statusCode );
}
