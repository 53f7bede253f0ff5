/*
 * Holds one client connection as public fields: its socket, raw and wrapped input and output
 * streams, plus a byte buffer and length.
 */
package com.gallalix.rw;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

public class ClientInfo {
	public Socket ClientSocket;
	public InputStream is;
	public InputStreamReader isr;
	public BufferedReader br;
	public OutputStream os;
	public PrintWriter pw;
	public byte[] RecvDataBuffer;
	public int RecvDataLen;
}
