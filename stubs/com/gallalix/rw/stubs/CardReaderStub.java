/*
 * Stand-in for the Bluetooth IC-card reader with one card on it, a device these machines lack.
 * It gives the InputStream/OutputStream pair that a Bluetooth socket would give BlueRW, answers
 * each frame BlueRW writes from the card it holds, and applies the writes to that card. No
 * cipher: EXTERNAL AUTHENTICATE passes when its data equals the last challenge.
 */
package com.gallalix.rw.stubs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class CardReaderStub {

	public boolean present = true;
	public boolean cpu;
	public boolean purse;
	private final Map<Integer, byte[]> files = new HashMap<Integer, byte[]>();
	private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
	private final ArrayDeque<Byte> answers = new ArrayDeque<Byte>();
	private final SecureRandom random = new SecureRandom();
	private byte[] current;
	private byte[] challenge = new byte[0];
	private int amount;

	public final InputStream in = new InputStream() {
		public int read() {
			Byte b = answers.poll();
			return b == null ? -1 : b & 0xff;
		}
	};

	public final OutputStream out = new OutputStream() {
		public void write(int b) {
			frame.write(b);
			byte[] f = frame.toByteArray();
			if (f.length == 1 && (f[0] & 0xff) == 0xAA) {
				frame.reset(); // BlueRW's acknowledgement of an answer
			} else if (f.length == (f[0] == 1 ? 3 : (f[0] & 0xff) + 2)) {
				frame.reset();
				handle(f);
			}
		}
	};

	/* a blank card with this type byte (byte 11 of file 0021) that holds files 0002 to 0008 */
	public static CardReaderStub blankCard(int type) {
		CardReaderStub card = new CardReaderStub();
		card.file(0x0021)[11] = (byte) type;
		for (int id = 2; id <= 8; id++) {
			card.file(id);
		}
		return card;
	}

	/* the card's file with this id, made (256 zero bytes) when the card does not hold it yet */
	public byte[] file(int id) {
		if (!files.containsKey(id)) {
			files.put(id, new byte[256]);
		}
		return files.get(id);
	}

	/* the balance in hundredths: the first 4 bytes of file 0002, a 3-byte whole part and a hundredths byte */
	private int balance() {
		return toHundredths(file(2), 0);
	}

	private static int toHundredths(byte[] b, int at) {
		return (((b[at] & 0xff) << 16) + ((b[at + 1] & 0xff) << 8) + (b[at + 2] & 0xff)) * 100 + (b[at + 3] & 0xff);
	}

	private void setBalance(int hundredths) {
		byte[] b = file(2);
		b[0] = (byte) (hundredths / 100 >> 16);
		b[1] = (byte) (hundredths / 100 >> 8);
		b[2] = (byte) (hundredths / 100);
		b[3] = (byte) (hundredths % 100);
	}

	private void handle(byte[] f) {
		if (f[0] == 1) {
			if (f[1] == 0x02 || f[1] == 0x08) {
				answers.add((byte) 0xAA);
				answers.add((byte) 0x00);
			} else {
				answer(present && (f[1] == 0x16) == cpu ? "CARD-READER-STUB".getBytes() : new byte[] { 0x56 }, 0x9000);
			}
			return;
		}
		if (!present) {
			answer(new byte[] { 0x56 }, 0x9000);
			return;
		}
		byte[] apdu = Arrays.copyOfRange(f, 3, f.length - 1);
		int p1 = apdu[2] & 0xff, p2 = apdu[3] & 0xff, len = apdu[4] & 0xff;
		byte[] data = Arrays.copyOfRange(apdu, 5, apdu.length);
		byte[] file = current;
		int offset = p1 << 8 | p2;
		switch ((apdu[0] & 0xff) << 8 | apdu[1] & 0xff) {
		case 0x00A4: // SELECT
			int id = (data[0] & 0xff) << 8 | data[1] & 0xff;
			if (id == 0x3F00 || id == 0x3F01) {
				current = null;
				answer(new byte[0], 0x9000);
			} else if (files.containsKey(id)) {
				current = files.get(id);
				answer(new byte[0], 0x9000);
			} else {
				answer(new byte[0], 0x6A82);
			}
			return;
		case 0x00B0: // READ BINARY
		case 0x00D6: // UPDATE BINARY
			if ((p1 & 0x80) != 0) {
				file = current = files.get(p1 & 0x1f);
				offset = p2;
			}
			if (file == null) {
				answer(new byte[0], 0x6A82);
			} else if (apdu[1] == (byte) 0xB0) {
				answer(Arrays.copyOfRange(file, offset, offset + len), 0x9000);
			} else {
				System.arraycopy(data, 0, file, offset, len);
				answer(new byte[0], 0x9000);
			}
			return;
		case 0x00B2: // READ RECORD: record 1 is the first Le bytes
		case 0x00DC: // UPDATE RECORD
			if (p2 >> 3 != 0) {
				file = current = files.get(p2 >> 3);
			}
			if (file == null) {
				answer(new byte[0], 0x6A82);
			} else if (apdu[1] == (byte) 0xB2) {
				answer(Arrays.copyOf(file, len), 0x9000);
			} else {
				System.arraycopy(data, 0, file, 0, len);
				answer(new byte[0], 0x9000);
			}
			return;
		case 0x0084: // GET CHALLENGE
			challenge = new byte[len];
			do { // a first data byte 0x56 is the reader's "no card", which no card on it sends
				random.nextBytes(challenge);
			} while (challenge[0] == 0x56);
			answer(challenge, 0x9000);
			return;
		case 0x0082: // EXTERNAL AUTHENTICATE
			answer(new byte[0], Arrays.equals(data, challenge) ? 0x9000 : 0x6300);
			return;
		case 0x0020: // VERIFY
			answer(new byte[0], 0x9000);
			return;
		case 0x805C: // GET BALANCE
			if (purse) {
				answer(Arrays.copyOf(file(2), 4), 0x9000);
			} else {
				answer(new byte[0], 0x6D00);
			}
			return;
		case 0x8050: // INITIALIZE FOR LOAD (P1 00) or PURCHASE (P1 01): key index, then the amount
			amount = toHundredths(data, 1);
			answer(Arrays.copyOf(file(2), 16), 0x9000);
			return;
		case 0x8052: // CREDIT FOR LOAD
			setBalance(balance() + amount);
			answer(new byte[0], 0x9000);
			return;
		case 0x8054: // DEBIT FOR PURCHASE
			setBalance(balance() - amount);
			answer(new byte[0], 0x9000);
			return;
		default:
			answer(new byte[0], 0x6D00);
		}
	}

	/* AA 00 N X data SW1 SW2 sum, N = data length + 3 */
	private void answer(byte[] data, int sw) {
		byte[] a = new byte[data.length + 7];
		a[0] = (byte) 0xAA;
		a[2] = (byte) (data.length + 3);
		System.arraycopy(data, 0, a, 4, data.length);
		a[a.length - 3] = (byte) (sw >> 8);
		a[a.length - 2] = (byte) sw;
		for (int i = 0; i < a.length - 1; i++) {
			a[a.length - 1] += a[i];
		}
		for (byte b : a) {
			answers.add(b);
		}
	}
}
