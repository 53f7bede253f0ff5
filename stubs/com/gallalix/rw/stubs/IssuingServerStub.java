/*
 * Stand-in for the card-issuing server, which holds the card keys and commands the cards and
 * can't be had here. It listens on a loopback port that the system picks, in a background thread,
 * takes one request per connection ("6830" CC LLLL payload "AA16") and answers it from that
 * request's own fields ("6830" CC+80 LLLL body "|;AA16"), with no keys: the MACs are zero.
 */
package com.gallalix.rw.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IssuingServerStub implements Runnable {

	private final ServerSocket server;

	/* a function code that this server answers with nothing, as a server that stops answering mid-job; 0: none */
	public volatile int silentCode;

	public IssuingServerStub() throws IOException {
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}

	/* the WriCard.serverIP that reaches this server */
	public String address() {
		return "127.0.0.1:" + server.getLocalPort();
	}

	public void run() {
		while (true) {
			try (Socket socket = server.accept()) {
				InputStream in = socket.getInputStream();
				StringBuilder request = new StringBuilder();
				int b;
				while (!request.toString().endsWith("AA16") && (b = in.read()) >= 0) {
					request.append((char) b);
				}
				int code = Integer.parseInt(request.substring(4, 6));
				if (code == silentCode) {
					continue;
				}
				String body = answer(code, request.substring(10, request.length() - 4).split("\\|"));
				String reply = "6830" + (code + 80) + String.format("%04d", body.length()) + body + "|;AA16";
				socket.getOutputStream().write(reply.getBytes());
			} catch (IOException | RuntimeException e) {
				if (server.isClosed()) {
					return;
				}
			}
		}
	}

	/* the card commands for one request */
	private static String answer(int code, String[] field) {
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		switch (code) {
		case 1: // nType|cardNum|buyCount|cardType|wriParm: the buy count into byte 2 of file 0004
			return "00d6840201" + String.format("%02x", Integer.parseInt(field[2]));
		case 2: // data|random|type: EXTERNAL AUTHENTICATE
			return "0082000008" + field[1];
		case 3: // init answer|cardNum|amount|buyCount|type: CREDIT FOR LOAD
			return "805200000B" + now + "00000000";
		case 4: // record|cardNum|amount|buyCount|type: the record plus the amount
			int whole = Integer.parseInt(field[0].substring(0, 6), 16) + Integer.parseInt(field[2]);
			return "00dc011404" + String.format("%06x", whole) + field[0].substring(6, 8);
		case 5: // init answer|balance: DEBIT FOR PURCHASE
			return "805401000F00000000" + now + "00000000";
		case 6: // record|balance: the record emptied
			return "00dc01140400000000";
		default:
			return "";
		}
	}
}
