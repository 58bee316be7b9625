/*
 * Declares one access point for socket buffer and broadcast options, datagram and multicast socket
 * creation and setup, datagram packet filling, and file lookups. Every method takes the socket,
 * packet or file name it acts on as an argument. Failures surface as the socket or IO exceptions
 * declared on each method, or as ProtocolViolationException for the data directory and data file
 * lookups.
 */
package SelviLia;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;

interface NetworkAccess{

	// Socket options
	boolean isBroadcast(DatagramSocket socket);

	void setSendBufferSize(Socket socket, int value) throws SocketException;

	int getSendBufferSize(Socket socket) throws SocketException;

	void setReceiveBufferSize(Socket socket, int value) throws SocketException;

	int getReceiveBufferSize(Socket socket) throws SocketException;

	// DatagramSocket
	DatagramSocket openDatagramSocket(InetAddress address, int port, boolean reuse) throws IOException;

	/**
	 * Unlike its neighbours, this declares only unchecked exceptions, so callers are not forced to
	 * catch anything.
	 */
	void connectDatagramSocket(DatagramSocket socket, InetAddress address, int port) throws IllegalArgumentException, SecurityException;

	void setDatagramTimeout(DatagramSocket socket, int timeout) throws SocketException;

	int getDatagramReceiveBuffer(DatagramSocket socket) throws SocketException;

	void setDatagramReceiveBuffer(DatagramSocket socket, int value) throws SocketException;

	int getDatagramSendBuffer(DatagramSocket socket) throws SocketException;

	// MulticastSocket
	MulticastSocket openMulticastSocket(InetAddress address, int port, boolean reuse) throws IOException;

	void setMulticastTtl(MulticastSocket socket, int ttl) throws IOException;

	int getMulticastTtl(MulticastSocket socket) throws IOException;

	// DatagramPacket
	void fillPacket(DatagramPacket packet, byte[] data, int offset, int length);

	// files
	File getDataDirectory() throws ProtocolViolationException;

	File getDataFile(String name) throws ProtocolViolationException;

	String readTextFile(String name) throws IOException;

	String resolveProperty(String name, String file, String defaultValue);

	File[] listRoots();
	
	RandomAccessFile openRandomAccessFile(String name, long size) throws IOException;
	
}
