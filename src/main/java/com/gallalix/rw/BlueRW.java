/*
 * Drives a card reader over a caller-supplied pair of byte streams: three-byte control frames and
 * smart-card command APDUs go out, and each reply frame is read back byte by byte. readRfCard,
 * writeRfCard and clearRfCard each start with the same power frame and firmware probe, run a fixed
 * sequence of SELECT, READ BINARY, UPDATE BINARY and related commands, and end with a closing
 * frame. Every step maps its failure to an integer code, and -2 from the reader is passed through
 * unchanged. Each reply is stored in the ReadCard passed in (byRecv, intRecv, strRecv), and the
 * next command replaces it, so replies are parsed or copied before the next command is sent.
 * writeRfCard and clearRfCard also swap short text messages with a server over a socket held in
 * instance fields, which is opened and closed around each single request and reply.
 */
package com.gallalix.rw;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 蓝牙读卡数据交互统一调用接口
 *
 * Reads one card over a byte stream pair and leaves every result in fields of the ReadCard passed
 * in. The sequence is: a power frame, a firmware probe that picks the RF or CPU path, file reads
 * by APDU, then a closing frame. Only a status code is returned.
 *
 * Drives a card reader through the given streams, and a server through its own socket, to write
 * one card.
 */
public class BlueRW {

	/* 读卡，返回0表示成功，其余为出错的步骤号 */
	public int readRfCard(InputStream in, OutputStream ot, ReadCard reader) {
		// result holds the last helper status. isRfOrCpu stays 0 when the first firmware probe
		// succeeds and becomes 1 when the second probe is needed, which chooses between the
		// rwSendData path and the rwSendDataCPU path below.
		int result = 0;
		int isRfOrCpu = 0;
		try {
			// Power frame. In every three-byte frame here the last byte is the byte sum of the
			// first two (1 + 2 = 3), the same checksum rule that rwSendData applies. A failed or
			// missing reply ends the read with 29 before any card command is sent.
			byte[] byFw = new byte[3];
			byFw[0] = 1;
			byFw[1] = 2;
			byFw[2] = 3;
			try {
				// getReadPowerData only waits for 0xAA followed by 0x00; it stores nothing in
				// reader, so byRecv still holds whatever an earlier call left there.
				ot.write(byFw, 0, byFw.length);
				result = getReadPowerData(in, ot, reader);
				if (result != 0) {
					return 29;
				}
			} catch (Exception e) {
				return 29;
			}
			// First firmware probe (1, 24, 25). Success keeps isRfOrCpu at 0 and leads to the RF
			// path. A reply whose byte 4 is 0x56 (-2), or any other failure, falls through to the
			// second probe.
			byFw = new byte[3];
			byFw[0] = 1;
			byFw[1] = 24;
			byFw[2] = 25;
			try {
				ot.write(byFw, 0, byFw.length);
				result = getReadFWData(in, ot, reader);
				if (result != 0) {
					// Both branches below send the same second probe (1, 22, 23), so a -2 and a -1
					// from the first probe are handled alike. Only the second probe's result
					// decides between returning -2, returning 1, or switching to the CPU path.
					if (result == -2) {
						byFw = new byte[3];
						byFw[0] = 1;
						byFw[1] = 22;
						byFw[2] = 23;
						try {
							ot.write(byFw, 0, byFw.length);
							result = getReadFWData(in, ot, reader);
							if (result != 0) {
								if (result == -2) {
									return -2;
								}
								return 1;
							}
						} catch (Exception e) {
							return 1;
						}
						// isRfOrCpu = 1 routes every later command through rwSendDataCPU, whose
						// frames carry 0x00 instead of 0x02 in byte 2 but are otherwise built the
						// same way.
						isRfOrCpu = 1;
					} else {
						byFw = new byte[3];
						byFw[0] = 1;
						byFw[1] = 22;
						byFw[2] = 23;
						try {
							ot.write(byFw, 0, byFw.length);
							result = getReadFWData(in, ot, reader);
							if (result != 0) {
								if (result == -2) {
									return -2;
								}
								return 1;
							}
						} catch (Exception e) {
							return 1;
						}
						isRfOrCpu = 1;
					}
				}
			} catch (Exception e) {
				return 1;
			}
			// RF path. The three SELECT FILE commands (3F00, then 3F01, then 0021) must succeed in
			// this order, because the READ BINARY that follows names no file and reads whichever
			// file was selected last.
			if (isRfOrCpu == 0) {
				reader.IsRfOrCpu = 0;
				// Every step below has one pattern: write the frame, let getReadData wait for a
				// reply ending in status 90 00, return -2 unchanged, and map any other failure or
				// exception to this step's number (2 here).
				byte[] cmd = rwSendData("00a40000023f00");
				try {
					ot.write(cmd, 0, cmd.length);
					result = getReadData(in, ot, reader);
					if (result != 0) {
						if (result == -2) {
							return -2;
						}
						return 2;
					}
				} catch (Exception e) {
					return 2;
				}
				cmd = rwSendData("00a40000023f01");
				try {
					ot.write(cmd, 0, cmd.length);
					result = getReadData(in, ot, reader);
					if (result != 0) {
						if (result == -2) {
							return -2;
						}
						return 3;
					}
				} catch (Exception e) {
					return 3;
				}
				// File 0021 stays selected until a branch selects another one. The type 9 branch
				// reads it again at offset 0 with no select of its own.
				cmd = rwSendData("00a40000020021");
				try {
					ot.write(cmd, 0, cmd.length);
					result = getReadData(in, ot, reader);
					if (result != 0) {
						if (result == -2) {
							return -2;
						}
						return 4;
					}
				} catch (Exception e) {
					return 4;
				}
				// Reads 12 bytes (0x0C) from offset 0 of file 0021. Reply data starts at
				// byRecv[4], so the card number comes from data bytes 0 to 4 and the type code
				// from data byte 11 (byRecv[15]).
				cmd = rwSendData("00b000000c");
				try {
					ot.write(cmd, 0, cmd.length);
					result = getReadData(in, ot, reader);
					if (result != 0) {
						if (result == -2) {
							return -2;
						}
						return 5;
					}
				} catch (Exception e) {
					return 5;
				}
				// The card number joins Hex.intToHexString for five data bytes. Masking with 0xff
				// passes each byte as 0 to 255, never as a negative int.
				reader.cardNum = Hex.intToHexString(reader.byRecv[4] & 0xff) + Hex.intToHexString(reader.byRecv[5] & 0xff)
						+ Hex.intToHexString(reader.byRecv[6] & 0xff) + Hex.intToHexString(reader.byRecv[7] & 0xff)
						+ Hex.intToHexString(reader.byRecv[8] & 0xff);
				// Switch on the signed type byte. writeRfCard reads this same byte at offset 0x0B
				// of file 0021 and writes it for the service cards it issues. Error numbers repeat
				// between branches, so 8 names one step for type 3 and another for type 7.
				switch (reader.byRecv[15]) {
				case 3: {
					// Type code 3. File 000B is tried first. A failed select that is not -2 sets
					// len1 to 1, which acts as a flag to fall back to file 0007; an exception
					// still returns 8.
					reader.cardType = "参数设置卡";
					reader.intCardType = 4;
					int len1 = 0;
					cmd = rwSendData("00a4000002000b");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							len1 = 1;
						}
					} catch (Exception e) {
						return 8;
					}
					// buf collects file 000B in three reads at offsets 0, 0x2A and 0x54 (42 + 42 +
					// 53 = 137 bytes). Each chunk is placed right after the previous one, using
					// the reply length minus 7 (four header bytes, two status bytes and a final
					// byte), so full replies land at 0, 42 and 84.
					byte[] buf = new byte[512];
					if (len1 == 0) {
						cmd = rwSendData("00b000002A");
						try {
							ot.write(cmd, 0, cmd.length);
							result = getReadData(in, ot, reader);
							if (result != 0) {
								if (result == -2) {
									return -2;
								}
								return 9;
							}
						} catch (Exception e) {
							return 9;
						}
						// part1 keeps a reference to this reply array. getReadData allocates a
						// fresh byOut on each call, so the next read leaves these bytes as they
						// are.
						byte[] part1 = reader.byRecv;
						len1 = reader.intRecv;
						// Precondition: each reply holds at least 7 bytes, since intRecv - 7 is
						// the number of data bytes between the 4-byte header and the status bytes
						// plus the final byte.
						System.arraycopy(part1, 4, buf, 0, len1 - 7);
						cmd = rwSendData("00b0002A2A");
						try {
							ot.write(cmd, 0, cmd.length);
							result = getReadData(in, ot, reader);
							if (result != 0) {
								if (result == -2) {
									return -2;
								}
								return 10;
							}
						} catch (Exception e) {
							return 10;
						}
						byte[] part2 = reader.byRecv;
						int len2 = reader.intRecv;
						// Placement in buf comes from the reply lengths, so a short reply shifts
						// the later chunks down instead of leaving a gap at the offsets the card
						// file uses.
						System.arraycopy(part2, 4, buf, len1 - 7, len2 - 7);
						cmd = rwSendData("00b0005435");
						try {
							ot.write(cmd, 0, cmd.length);
							result = getReadData(in, ot, reader);
							if (result != 0) {
								if (result == -2) {
									return -2;
								}
								return 11;
							}
						} catch (Exception e) {
							return 11;
						}
						byte[] part3 = reader.byRecv;
						int len3 = reader.intRecv;
						System.arraycopy(part3, 4, buf, len1 + len2 - 14, len3 - 7);
						// cardDate prints buf[0..2] with Integer.toHexString and no padding, so
						// the bytes 0x19, 0x07, 0x01 give "19-7-1".
						reader.cardDate = Integer.toHexString(buf[0] & 0xff) + "-" + Integer.toHexString(buf[1] & 0xff) + "-"
								+ Integer.toHexString(buf[2] & 0xff);
						// A non-zero buf[4] selects the scheduled format, whose string starts with
						// "1". Otherwise the single-price format starting with "0" is built in the
						// else branch.
						if (buf[4] != 0) {
							reader.priceParm = "1";
							reader.priceParm += "$月启用和类型";
							// buf[10] is the number of two-byte schedule entries starting at
							// buf[11]. The high nibble is the month, the next byte the day, and
							// the low nibble plus 1 the price type, so 0x31, 0x0F gives
							// "3月15日启用单价类型2".
							for (int i = 0; i < buf[10]; i++) {
								reader.priceParm += "$" + String.format("%d月%d日启用单价类型%d",
										(buf[11 + 2 * i] & 0xff & 0xf0) >> 4, buf[12 + 2 * i] & 0xff,
										(buf[11 + 2 * i] & 0xff & 0xf) + 1);
							}
							// buf[5] == 1 appends "$1" and a four-field time from buf[6..9]. Every
							// offset after the schedule moves by 2 * buf[10].
							if (buf[5] == 1) {
								reader.priceParm += "$1";
								reader.priceParm += "$" + String.format("%02d-%02d-%02d %02d：00:00", buf[6], buf[7], buf[8], buf[9]);
							} else {
								reader.priceParm += "$0";
							}
							// The group count sits right after the schedule at buf[11 + 2 *
							// buf[10]], and each group takes 24 bytes from buf[12 + 2 * buf[10] +
							// 24 * i]. With buf[10] = 12 the count is buf[35] and group 0 starts
							// at buf[36]. Prices print as "%d.%02d" from two bytes (3, 5 gives
							// "3.05"); volumes are three bytes big-endian (0x00, 0x01, 0x2C gives
							// 300).
							for (int i = 0; i < buf[11 + buf[10] * 2]; i++) {
								reader.priceParm += "$" + String.format("%d", i + 1);
								reader.priceParm += "$" + String.format("%d.%02d", buf[12 + buf[10] * 2 + i * 24],
										buf[13 + buf[10] * 2 + i * 24]);
								reader.priceParm += "$" + String.valueOf((buf[14 + buf[10] * 2 + i * 24] & 0xff) * 256 * 256
										+ (buf[15 + buf[10] * 2 + i * 24] & 0xff) * 256 + (buf[16 + buf[10] * 2 + i * 24] & 0xff));
								reader.priceParm += "$" + String.format("%d.%02d", buf[17 + buf[10] * 2 + i * 24],
										buf[18 + buf[10] * 2 + i * 24]);
								reader.priceParm += "$" + String.valueOf((buf[19 + buf[10] * 2 + i * 24] & 0xff) * 256 * 256
										+ (buf[20 + buf[10] * 2 + i * 24] & 0xff) * 256 + (buf[21 + buf[10] * 2 + i * 24] & 0xff));
								reader.priceParm += "$" + String.format("%d.%02d", buf[22 + buf[10] * 2 + i * 24],
										buf[23 + buf[10] * 2 + i * 24]);
								// Each 24-byte group holds two sets of price, volume, price,
								// volume, price (2 + 3 + 2 + 3 + 2 = 12 bytes each). The second
								// set is printed only when buf[5] is 1.
								if (buf[5] == 1) {
									reader.priceParm += "$" + String.format("%d.%02d", buf[24 + buf[10] * 2 + i * 24],
											buf[25 + buf[10] * 2 + i * 24]);
									reader.priceParm += "$" + String.valueOf((buf[26 + buf[10] * 2 + i * 24] & 0xff) * 256 * 256
											+ (buf[27 + buf[10] * 2 + i * 24] & 0xff) * 256 + (buf[28 + buf[10] * 2 + i * 24] & 0xff));
									reader.priceParm += "$" + String.format("%d.%02d", buf[29 + buf[10] * 2 + i * 24],
											buf[30 + buf[10] * 2 + i * 24]);
									reader.priceParm += "$" + String.valueOf((buf[31 + buf[10] * 2 + i * 24] & 0xff) * 256 * 256
											+ (buf[32 + buf[10] * 2 + i * 24] & 0xff) * 256 + (buf[33 + buf[10] * 2 + i * 24] & 0xff));
									reader.priceParm += "$" + String.format("%d.%02d", buf[34 + buf[10] * 2 + i * 24],
											buf[35 + buf[10] * 2 + i * 24]);
								}
							}
						} else {
							// Single-price format. The price comes from the first group slot
							// (buf[12 + 2 * buf[10]]). With buf[5] == 1, a time and the price
							// twelve bytes further on are added.
							reader.priceParm = "0";
							reader.priceParm += "$" + String.format("%d.%02d", buf[12 + buf[10] * 2], buf[13 + buf[10] * 2]);
							if (buf[5] == 1) {
								reader.priceParm += "$1";
								reader.priceParm += "$" + String.format("%02d-%02d-%02d %02d:00:00", buf[6], buf[7], buf[8], buf[9]);
								reader.priceParm += "$" + String.format("%d.%02d", buf[24 + buf[10] * 2], buf[25 + buf[10] * 2]);
							} else {
								reader.priceParm += "$0";
							}
						}
					} else {
						// Fallback when 000B could not be selected. File 0007 is read as two
						// 0x28-byte chunks at offsets 0 and 0x28 (80 bytes), and its layout
						// differs from 000B.
						cmd = rwSendData("00a40000020007");
						try {
							ot.write(cmd, 0, cmd.length);
							result = getReadData(in, ot, reader);
							if (result != 0) {
								if (result == -2) {
									return -2;
								}
								return 12;
							}
						} catch (Exception e) {
							return 12;
						}
						cmd = rwSendData("00b0000028");
						try {
							ot.write(cmd, 0, cmd.length);
							result = getReadData(in, ot, reader);
							if (result != 0) {
								if (result == -2) {
									return -2;
								}
								return 13;
							}
						} catch (Exception e) {
							return 13;
						}
						byte[] part1 = reader.byRecv;
						len1 = reader.intRecv;
						System.arraycopy(part1, 4, buf, 0, len1 - 7);
						cmd = rwSendData("00b0002828");
						try {
							ot.write(cmd, 0, cmd.length);
							result = getReadData(in, ot, reader);
							if (result != 0) {
								if (result == -2) {
									return -2;
								}
								return 14;
							}
						} catch (Exception e) {
							return 14;
						}
						byte[] part2 = reader.byRecv;
						int len2 = reader.intRecv;
						System.arraycopy(part2, 4, buf, len1 - 7, len2 - 7);
						// buf[7] picks the layout: 0 means one price at buf[8..9]; 1 means three
						// prices with two 24-bit volumes between them at buf[8..19]. buf[20] == 1
						// adds a date from buf[21..26] and the second set from buf[27..38]. Any
						// other buf[7] leaves priceParm as it was.
						if (buf[7] == 0) {
							reader.priceParm = "0";
							reader.priceParm += "$" + String.format("%d.%02d", buf[8], buf[9]);
							if (buf[20] == 1) {
								reader.priceParm += "$1";
								reader.priceParm += "$" + String.format("%02d-%02d-%02d %02d:%02d:%02d", buf[21], buf[22],
										buf[23], buf[24], buf[25], buf[26]);
								reader.priceParm += "$" + String.format("%d.%02d", buf[27], buf[28]);
							} else {
								reader.priceParm += "$0";
							}
						} else if (buf[7] == 1) {
							reader.priceParm = "1";
							reader.priceParm += "$" + String.format("%d.%02d", buf[8], buf[9]);
							reader.priceParm += "$" + String.valueOf((buf[10] & 0xff) * 256 * 256 + (buf[11] & 0xff) * 256
									+ (buf[12] & 0xff));
							reader.priceParm += "$" + String.format("%d.%02d", buf[13], buf[14]);
							reader.priceParm += "$" + String.valueOf((buf[15] & 0xff) * 256 * 256 + (buf[16] & 0xff) * 256
									+ (buf[17] & 0xff));
							reader.priceParm += "$" + String.format("%d.%02d", buf[18], buf[19]);
							// Unlike the buf[7] == 0 layout, no "$1" or "$0" marker comes before
							// the date here, and the year gets a literal "20" prefix.
							if (buf[20] == 1) {
								reader.priceParm += "$" + String.format("20%02d-%02d-%02d %02d:%02d:%02d", buf[21], buf[22],
										buf[23], buf[24], buf[25], buf[26]);
								reader.priceParm += "$" + String.format("%d.%02d", buf[27], buf[28]);
								reader.priceParm += "$" + String.valueOf((buf[29] & 0xff) * 256 * 256 + (buf[30] & 0xff) * 256
										+ (buf[31] & 0xff));
								reader.priceParm += "$" + String.format("%d.%02d", buf[32], buf[33]);
								reader.priceParm += "$" + String.valueOf((buf[34] & 0xff) * 256 * 256 + (buf[35] & 0xff) * 256
										+ (buf[36] & 0xff));
								reader.priceParm += "$" + String.format("%d.%02d", buf[37], buf[38]);
							}
						}
					}
					// READ BINARY with P1 0x88. When bit 8 of P1 is set, bits 1 to 5 name a short
					// file identifier, so this reads 15 bytes from short file 8 at offset 0.
					cmd = rwSendData("00b088000F");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 15;
						}
					} catch (Exception e) {
						return 15;
					}
					// stateParm holds data byte 0 as a "1"/"0" flag, bytes 1 and 2 unsigned, byte
					// 3 as a flag, and bytes 4 to 6 as a 24-bit number. writeRfCard's
					// parameter-card write puts parmSetParm[0..2] into bytes 0 to 2 of this file.
					if (reader.byRecv[4] == 1) {
						reader.stateParm = "1";
					} else {
						reader.stateParm = "0";
					}
					reader.stateParm += "$" + String.valueOf(reader.byRecv[5] & 0xff);
					reader.stateParm += "$" + String.valueOf(reader.byRecv[6] & 0xff);
					if (reader.byRecv[7] == 1) {
						reader.stateParm += "$1";
					} else {
						reader.stateParm += "$0";
					}
					reader.stateParm += "$" + String.valueOf((reader.byRecv[8] & 0xff) * 256 * 256
							+ (reader.byRecv[9] & 0xff) * 256 + (reader.byRecv[10] & 0xff));
					// Reads 12 bytes from offset 0x20 of short file 8. The check fields are filled
					// and IsCardChackBad is set to 1 only when the first two data bytes are 0xAA,
					// 0x55 (170, 85). Otherwise the flag is 0 and the string fields keep their
					// earlier values.
					cmd = rwSendData("00b088200c");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 16;
						}
					} catch (Exception e) {
						return 16;
					}
					reader.IsCardChackBad = 0;
					// After the marker come a 16-bit JTLJParm, a one-byte year, a 16-bit day, a
					// one-byte year, a 16-bit day and two one-byte values. These are the twelve
					// bytes that writeRfCard fills from parmSetParm[4..10] or from checkBadParm.
					if ((reader.byRecv[4] & 0xff) == 170 && (reader.byRecv[5] & 0xff) == 85) {
						reader.IsCardChackBad = 1;
						reader.JTLJParm = String.valueOf((reader.byRecv[6] & 0xff) * 256 + (reader.byRecv[7] & 0xff));
						reader.cardCheckYear = String.valueOf(reader.byRecv[8]);
						reader.cardCheckDay = String.valueOf((reader.byRecv[9] & 0xff) * 256 + (reader.byRecv[10] & 0xff));
						reader.cardBadYear = String.valueOf(reader.byRecv[11]);
						reader.cardBadDay = String.valueOf((reader.byRecv[12] & 0xff) * 256 + (reader.byRecv[13] & 0xff));
						reader.cardWarnQL1 = String.valueOf(reader.byRecv[14]);
						reader.cardWarnQL2 = String.valueOf(reader.byRecv[15]);
					}
					break;
				}
				case 4: {
					reader.cardType = "测试卡";
					reader.intCardType = 5;
					// Type 4. The 805C reply carries four data bytes: three big-endian integer
					// bytes followed by a hundredths byte.
					cmd = rwSendData("805c000204");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 21;
						}
					} catch (Exception e) {
						return 21;
					}
					Double value;
					// A set top bit marks a negative amount. The three integer bytes are inverted
					// (ones' complement) and the result is negated, while the hundredths byte is
					// used as is. FF FF FE 32 inverts to 00 00 01 and gives -1.50; 00 01 00 19
					// gives 256.25. The inversion is written into reader.byRecv itself.
					if ((reader.byRecv[4] & 0x80) != 0) {
						reader.byRecv[4] = (byte) ~reader.byRecv[4];
						reader.byRecv[5] = (byte) ~reader.byRecv[5];
						reader.byRecv[6] = (byte) ~reader.byRecv[6];
						value = (reader.byRecv[4] & 0xff) * 256 * 256 + (reader.byRecv[5] & 0xff) * 256
								+ (reader.byRecv[6] & 0xff) + (reader.byRecv[7] & 0xff) / 100.0;
						value = -value;
					} else {
						value = (reader.byRecv[4] & 0xff) * 256 * 256 + (reader.byRecv[5] & 0xff) * 256
								+ (reader.byRecv[6] & 0xff) + (reader.byRecv[7] & 0xff) / 100.0;
					}
					reader.remainAmount = String.format("%.02f", value);
					// Nine bytes from short file 4. The price is data bytes 7 and 8 (byRecv[11]
					// and byRecv[12]).
					cmd = rwSendData("00b0840009");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 22;
						}
					} catch (Exception e) {
						return 22;
					}
					reader.priceParm = String.format("%d.%02d", reader.byRecv[11], reader.byRecv[12]);
					break;
				}
				case 5:
					reader.cardType = "时间设置卡";
					reader.intCardType = 6;
					// Type 5. Seven bytes from short file 4, each printed as two decimal digits,
					// so bytes 1, 2, 3, 4, 5, 6, 7 give "0102-03-04 05:06:07". writeRfCard's
					// cardType 5 branch builds these bytes from pairs of decimal digits, so the
					// text round-trips.
					cmd = rwSendData("00b0840007");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 23;
						}
					} catch (Exception e) {
						return 23;
					}
					reader.dateParm = String.format("%02d%02d-%02d-%02d %02d:%02d:%02d", reader.byRecv[4] & 0xff,
							reader.byRecv[5] & 0xff, reader.byRecv[6] & 0xff, reader.byRecv[7] & 0xff,
							reader.byRecv[8] & 0xff, reader.byRecv[9] & 0xff, reader.byRecv[10] & 0xff);
					break;
				case 6:
					// Types 6, 8, 10 and 119 set only the label and the number; no further command
					// is sent for them.
					reader.cardType = "恢复卡";
					reader.intCardType = 7;
					break;
				case 7: {
					reader.cardType = "检测卡";
					reader.intCardType = 8;
					// Type 7. File 0003 is read in four chunks at offsets 0, 0x30, 0x5E and 0x90
					// (48 + 46 + 50 + 41 = 185 bytes). Each chunk starts where the previous one
					// ended.
					cmd = rwSendData("00a40000020003");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 6;
						}
					} catch (Exception e) {
						return 6;
					}
					// buf is 1024 bytes, so positions past the 185 bytes read hold zeros.
					byte[] buf = new byte[1024];
					cmd = rwSendData("00b0000030");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 7;
						}
					} catch (Exception e) {
						return 7;
					}
					byte[] part1 = reader.byRecv;
					int len1 = reader.intRecv;
					// The first chunk's data starts at byRecv[4]. Like every chunk, it copies
					// intRecv - 7 bytes.
					System.arraycopy(part1, 4, buf, 0, len1 - 7);
					cmd = rwSendData("00b000302E");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 8;
						}
					} catch (Exception e) {
						return 8;
					}
					byte[] part2 = reader.byRecv;
					int len2 = reader.intRecv;
					System.arraycopy(part2, 4, buf, len1 - 7, len2 - 7);
					cmd = rwSendData("00b0005E32");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 9;
						}
					} catch (Exception e) {
						return 9;
					}
					byte[] part3 = reader.byRecv;
					int len3 = reader.intRecv;
					// The third chunk lands at len1 + len2 - 14, the combined data length of the
					// first two chunks, and the fourth at len1 + len2 + len3 - 21.
					System.arraycopy(part3, 4, buf, len1 + len2 - 14, len3 - 7);
					cmd = rwSendData("00b0009029");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 10;
						}
					} catch (Exception e) {
						return 10;
					}
					byte[] part4 = reader.byRecv;
					int len4 = reader.intRecv;
					System.arraycopy(part4, 4, buf, len1 + len2 + len3 - 21, len4 - 7);
					// Four zero bytes at buf[37..40] mean there is no meter record: meterParm
					// becomes "NO" and the whole price block is skipped. Otherwise meterParm is a
					// "$"-joined list whose positions match the byte offsets that writeRfCard
					// rewrites for cardType 0x0b.
					if (buf[37] == 0 && buf[38] == 0 && buf[39] == 0 && buf[40] == 0) {
						reader.meterParm = "NO";
					} else {
						Double value;
						// Same sign rule as the card balance, over bytes 5 to 8. The inversion
						// changes buf, but these offsets are not read again.
						if ((buf[5] & 0x80) != 0) {
							buf[5] = (byte) ~buf[5];
							buf[6] = (byte) ~buf[6];
							buf[7] = (byte) ~buf[7];
							value = (buf[5] & 0xff) * 256 * 256 + (buf[6] & 0xff) * 256 + (buf[7] & 0xff) + (buf[8] & 0xff) / 100.0;
							value = -value;
						} else {
							value = (buf[5] & 0xff) * 256 * 256 + (buf[6] & 0xff) * 256 + (buf[7] & 0xff) + (buf[8] & 0xff) / 100.0;
						}
						reader.meterParm = String.format("%.02f", value);
						// The next two amounts (bytes 9 to 12 and bytes 13 to 16) are always
						// treated as non-negative.
						value = (buf[9] & 0xff) * 256 * 256 + (buf[10] & 0xff) * 256 + (buf[11] & 0xff) + (buf[12] & 0xff) / 100.0;
						reader.meterParm += "$" + String.format("%.02f", value);
						value = (buf[13] & 0xff) * 256 * 256 + (buf[14] & 0xff) * 256 + (buf[15] & 0xff) + (buf[16] & 0xff) / 100.0;
						reader.meterParm += "$" + String.format("%.02f", value);
						// Byte 17 prints unsigned, the price at bytes 18 and 19 as "%d.%02d", and
						// bytes 20 to 25 as a date with a literal "20" before the year.
						reader.meterParm += "$" + String.valueOf(buf[17] & 0xff);
						reader.meterParm += "$" + String.format("%d.%02d", buf[18], buf[19]);
						reader.meterParm += "$" + String.format("20%02d-%02d-%02d %02d:%02d:%02d", buf[20], buf[21], buf[22],
								buf[23], buf[24], buf[25]);
						reader.meterParm += "$" + String.valueOf(buf[26] & 0xff);
						reader.meterParm += "$" + String.valueOf((buf[27] & 0xff) * 256 + (buf[28] & 0xff));
						// Both branches append bytes 30 and 31, and only the leading "$1" or "$0"
						// depends on buf[29]. The same holds for buf[32] and the 24-bit value in
						// bytes 33 to 35.
						if (buf[29] == 1) {
							reader.meterParm += "$1";
							reader.meterParm += "$" + String.valueOf(buf[30] & 0xff);
							reader.meterParm += "$" + String.valueOf(buf[31] & 0xff);
						} else {
							reader.meterParm += "$0";
							reader.meterParm += "$" + String.valueOf(buf[30] & 0xff);
							reader.meterParm += "$" + String.valueOf(buf[31] & 0xff);
						}
						if (buf[32] == 1) {
							reader.meterParm += "$1";
							reader.meterParm += "$" + String.valueOf((buf[33] & 0xff) * 256 * 256 + (buf[34] & 0xff) * 256
									+ (buf[35] & 0xff));
						} else {
							reader.meterParm += "$0";
							reader.meterParm += "$" + String.valueOf((buf[33] & 0xff) * 256 * 256 + (buf[34] & 0xff) * 256
									+ (buf[35] & 0xff));
						}
						// %02x on a byte always prints two digits, because Formatter adds 2^8 to a
						// negative byte, so 0x9A prints "9a".
						reader.meterParm += "$" + String.format("%02x%02x%02x%02x%02x", buf[36], buf[37], buf[38], buf[39], buf[40]);
						// Bytes 41 and 42 are status bits decoded by getMeterState, and byte 43 is
						// one more flag.
						reader.meterParm += "$" + getMeterState(buf[41], buf[42]);
						if (buf[43] == 1) {
							reader.meterParm += "$1";
						} else {
							reader.meterParm += "$0";
						}
						// Two price layouts share the bytes from 45 on. buf[46] <= 1 together with
						// buf[47] < 50 selects the layout marked "0" in meterPriParm, where
						// buf[45] is a schedule flag, buf[46] a date flag and buf[51] the schedule
						// length. Otherwise buf[45] picks the "1$0" or "1$1" layout, in which
						// bytes 46 onward are prices.
						if (buf[46] <= 1 && buf[47] < 50) {
							// The schedule length is raised to at least 12 before use, and the
							// raised value is written into buf. Every later offset that depends on
							// buf[51] therefore uses it: a stored 4 is treated as 12, and the
							// group count is then read at buf[76].
							if (buf[51] < 12) {
								buf[51] = 12;
							}
							if (buf[45] != 0) {
								reader.meterPriParm = "0$1";
								int i = 0;
								// Schedule entries take two bytes each from buf[52]. With at least
								// 12 entries they cover bytes 52 to 75.
								for (i = 0; i < buf[51]; i++) {
									reader.meterPriParm += String.format("$%d月%d日启用单价类型%d",
											(buf[52 + 2 * i] & 0xff & 0xf0) >> 4, buf[53 + 2 * i] & 0xff,
											(buf[52 + 2 * i] & 0xff & 0xf) + 1);
								}
								if (buf[46] == 1) {
									reader.meterPriParm += String.format("$%02d-%02d-%02d %02d", buf[47] & 0xff, buf[48] & 0xff,
											buf[49] & 0xff, buf[50] & 0xff);
								}
								// Price groups are 24 bytes each from 53 + 2 * buf[51]. With
								// buf[51] = 12 and a count of 2 at buf[76], they start at 77 and
								// 101. The new-price fields print only when buf[46] is 1.
								for (i = 0; i < buf[52 + buf[51] * 2]; i++) {
									reader.meterPriParm += String.format("$%d", i + 1);
									reader.meterPriParm += String.format("$单价1:%d.%02d", buf[53 + buf[51] * 2 + i * 24] & 0xff,
											buf[54 + buf[51] * 2 + i * 24] & 0xff);
									reader.meterPriParm += String.format("$用量1:%d",
											(buf[55 + (buf[51] & 0xff) * 2 + i * 24] & 0xff) * 256 * 256
													+ (buf[56 + (buf[51] & 0xff) * 2 + i * 24] & 0xff) * 256
													+ (buf[57 + (buf[51] & 0xff) * 2 + i * 24] & 0xff));
									reader.meterPriParm += String.format("$单价2:%d.%02d", buf[58 + buf[51] * 2 + i * 24] & 0xff,
											buf[59 + buf[51] * 2 + i * 24] & 0xff);
									reader.meterPriParm += String.format("$用量2:%d",
											(buf[60 + buf[51] * 2 + i * 24] & 0xff) * 256 * 256
													+ (buf[61 + buf[51] * 2 + i * 24] & 0xff) * 256
													+ (buf[62 + buf[51] * 2 + i * 24] & 0xff));
									reader.meterPriParm += String.format("$单价3:%d.%02d", buf[63 + buf[51] * 2 + i * 24] & 0xff,
											buf[64 + buf[51] * 2 + i * 24] & 0xff);
									if (buf[46] == 1) {
										reader.meterPriParm += String.format("$新单价1:%d.%02d",
												buf[65 + buf[51] * 2 + i * 24] & 0xff, buf[66 + buf[51] * 2 + i * 24] & 0xff);
										reader.meterPriParm += String.format("$新用量1:%d",
												(buf[67 + buf[51] * 2 + i * 24] & 0xff) * 256 * 256
														+ (buf[68 + buf[51] * 2 + i * 24] & 0xff) * 256
														+ (buf[69 + buf[51] * 2 + i * 24] & 0xff));
										reader.meterPriParm += String.format("$新单价2:%d.%02d",
												buf[70 + buf[51] * 2 + i * 24] & 0xff, buf[71 + buf[51] * 2 + i * 24] & 0xff);
										reader.meterPriParm += String.format("$新用量2:%d",
												(buf[72 + buf[51] * 2 + i * 24] & 0xff) * 256 * 256
														+ (buf[73 + buf[51] * 2 + i * 24] & 0xff) * 256
														+ (buf[74 + buf[51] * 2 + i * 24] & 0xff));
										reader.meterPriParm += String.format("$新单价3:%d.%02d",
												buf[75 + buf[51] * 2 + i * 24] & 0xff, buf[76 + buf[51] * 2 + i * 24] & 0xff);
									}
								}
								// i is declared outside the loops, so after the group loop it
								// equals the group count, and this total is read from just past
								// the last group: 53 + 24 + 2 * 24 = 125 in the example above.
								// writeRfCard's cardType 0x0b branch writes to that same offset.
								reader.meterPriParm += String.format("$阶段累计:%d.%02d",
										(buf[53 + buf[51] * 2 + i * 24] & 0xff) * 256 * 256
												+ (buf[54 + buf[51] * 2 + i * 24] & 0xff) * 256
												+ (buf[55 + buf[51] * 2 + i * 24] & 0xff),
										buf[56 + buf[51] * 2 + i * 24] & 0xff);
							} else {
								// Without a schedule, the price is buf[77..78]. When buf[46] is 1,
								// a date from buf[47..50] and a second price at buf[89..90]
								// follow. These are group 0's first and new price positions when
								// the schedule has 12 entries.
								reader.meterPriParm = "0$0";
								reader.meterPriParm += String.format("$%d.%02d", buf[77] & 0xff, buf[78]);
								if (buf[46] == 1) {
									reader.meterPriParm += String.format("$%02d-%02d-%02d %02d", buf[47] & 0xff, buf[48] & 0xff,
											buf[49] & 0xff, buf[50] & 0xff);
									reader.meterPriParm += String.format("$%d.%02d", buf[89] & 0xff, buf[90] & 0xff);
								}
							}
							// With buf[45] == 1, this layout also reads 32 bytes from short file
							// 5. newPriParm is set only after the 0xAA, 0x55 marker. It becomes
							// "1|", then byte 7, then "|", then byte-8-many month-day-type
							// entries, each ending in CRLF and all but the last followed by a
							// comma. Any other byte 6 gives "0".
							if (buf[45] == 1) {
								cmd = rwSendData("00b0850020");
								try {
									ot.write(cmd, 0, cmd.length);
									result = getReadData(in, ot, reader);
									if (result != 0) {
										if (result == -2) {
											return -2;
										}
										return 11;
									}
								} catch (Exception e) {
									return 11;
								}
								if ((reader.byRecv[4] & 0xff) == 170 && (reader.byRecv[5] & 0xff) == 85) {
									if (reader.byRecv[6] == 1) {
										reader.newPriParm = "1";
										reader.newPriParm += "|" + String.valueOf(reader.byRecv[7]) + "|";
										for (int i = 0; i < reader.byRecv[8]; i++) {
											if (i < reader.byRecv[8] - 1) {
												reader.newPriParm += String.format("%d-%d-%d\r\n",
														(reader.byRecv[9 + 2 * i] & 0xf0) >> 4, reader.byRecv[10 + 2 * i],
														(reader.byRecv[9 + 2 * i] & 0xf) + 1) + ",";
											} else {
												reader.newPriParm += String.format("%d-%d-%d\r\n",
														(reader.byRecv[9 + 2 * i] & 0xf0) >> 4, reader.byRecv[10 + 2 * i],
														(reader.byRecv[9 + 2 * i] & 0xf) + 1);
											}
										}
									} else {
										reader.newPriParm = "0";
									}
								}
							}
						} else if (buf[45] == 0) {
							// Second layout with buf[45] == 0: one price at buf[46..47], and, when
							// buf[58] is 1, a date from buf[59..64] and a price at buf[65..66].
							reader.meterPriParm = "1$0";
							reader.meterPriParm += String.format("$%d.%02d", buf[46] & 0xff, buf[47] & 0xff);
							if (buf[58] == 1) {
								reader.meterPriParm += String.format("$20%02d-%02d-%02d %02d:%02d:%02d", buf[59], buf[60],
										buf[61], buf[62], buf[63], buf[64]);
								reader.meterPriParm += String.format("$%d.%02d", buf[65] & 0xff, buf[66] & 0xff);
							}
						} else if (buf[45] == 1) {
							// With buf[45] == 1: three prices and two 24-bit volumes at
							// buf[46..57], then a value from bytes 77 to 80 printed as "%d.%02d"
							// with a 24-bit integer part. Any other buf[45] leaves meterPriParm
							// unchanged.
							reader.meterPriParm = "1$1";
							reader.meterPriParm += String.format("$%d.%02d", buf[46], buf[47]);
							reader.meterPriParm += String.format("$%d",
									(buf[48] & 0xff) * 256 * 256 + (buf[49] & 0xff) * 256 + (buf[50] & 0xff));
							reader.meterPriParm += String.format("$%d.%02d", buf[51], buf[52]);
							reader.meterPriParm += String.format("$%d",
									(buf[53] & 0xff) * 256 * 256 + (buf[54] & 0xff) * 256 + (buf[55] & 0xff));
							reader.meterPriParm += String.format("$%d.%02d", buf[56], buf[57]);
							reader.meterPriParm += String.format("$%d.%02d", buf[77] * 256 * 256 + buf[78] * 256 + buf[79],
									buf[80]);
							if (buf[58] == 1) {
								reader.meterPriParm += String.format("$20%02d-%02d-%02d %02d:%02d:%02d", buf[59], buf[60],
										buf[61], buf[62], buf[63], buf[64]);
								reader.meterPriParm += String.format("$%d.%02d", buf[65], buf[66]);
								reader.meterPriParm += String.format("$%d",
										(buf[67] & 0xff) * 256 * 256 + (buf[68] & 0xff) * 256 + (buf[69] & 0xff));
								reader.meterPriParm += String.format("$%d.%02d", buf[70], buf[71]);
								reader.meterPriParm += String.format("$%d",
										(buf[72] & 0xff) * 256 * 256 + (buf[73] & 0xff) * 256 + (buf[74] & 0xff));
								reader.meterPriParm += String.format("$%d.%02d", buf[75], buf[76]);
							}
						}
					}
					// File 0005 is read in two chunks of 0x31 and 0x32 bytes (99 bytes) into a
					// fresh 512-byte buffer, so the offsets below start at 0 again.
					cmd = rwSendData("00a40000020005");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 12;
						}
					} catch (Exception e) {
						return 12;
					}
					buf = new byte[512];
					cmd = rwSendData("00b0000031");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 13;
						}
					} catch (Exception e) {
						return 13;
					}
					part1 = reader.byRecv;
					len1 = reader.intRecv;
					System.arraycopy(part1, 4, buf, 0, len1 - 7);
					cmd = rwSendData("00b0003132");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 14;
						}
					} catch (Exception e) {
						return 14;
					}
					part2 = reader.byRecv;
					len2 = reader.intRecv;
					System.arraycopy(part2, 4, buf, len1 - 7, len2 - 7);
					// Bytes 96 and 97 give a year and a month. Bytes 0 to 95 hold 24 four-byte
					// entries, each three integer bytes plus hundredths, numbered 1 to 24 in the
					// string.
					reader.hisGasParm = String.format("20%02d-%02d", buf[96] & 0xff, buf[97] & 0xff);
					for (int i = 0; i < 24; i++) {
						Double value = (buf[i * 4] & 0xff) * 256 * 256 + (buf[i * 4 + 1] & 0xff) * 256
								+ (buf[i * 4 + 2] & 0xff) + (buf[i * 4 + 3] & 0xff) / 100.0;
						reader.hisGasParm += "$" + (i + 1) + ":" + String.format("%.02f", value);
					}
					// 0xFF at byte 98 means more entries follow. 48 bytes from offset 0x63 and 42
					// bytes from 0x93 continue the file right after the 99 bytes already read, and
					// form 15 six-byte entries.
					if ((buf[98] & 0xff) == 255) {
						buf = new byte[512];
						// String.format writes the length byte in hex, giving "00b0006330" here
						// and "00b000932a" below.
						cmd = rwSendData(String.format("00b00063%02x", 48));
						try {
							ot.write(cmd, 0, cmd.length);
							result = getReadData(in, ot, reader);
							if (result != 0) {
								if (result == -2) {
									return -2;
								}
								return 15;
							}
						} catch (Exception e) {
							return 15;
						}
						part1 = reader.byRecv;
						len1 = reader.intRecv;
						System.arraycopy(part1, 4, buf, 0, len1 - 7);
						cmd = rwSendData(String.format("00b00093%02x", 42));
						try {
							ot.write(cmd, 0, cmd.length);
							result = getReadData(in, ot, reader);
							if (result != 0) {
								if (result == -2) {
									return -2;
								}
								return 16;
							}
						} catch (Exception e) {
							return 16;
						}
						part2 = reader.byRecv;
						len2 = reader.intRecv;
						System.arraycopy(part2, 4, buf, len1 - 7, len2 - 7);
						reader.checkParm = "";
						// The loop stops at the first entry whose first three bytes are all zero,
						// or after 15 entries. Entries are appended with no separator between
						// them. The first byte uses %x without padding; the next two use %02x.
						for (int i = 0; i < 15 && (buf[i * 6] != 0 || buf[i * 6 + 1] != 0 || buf[i * 6 + 2] != 0); i++) {
							reader.checkParm += String.format("安检信息%d: %x%02x%02x  %02d年%02d月%02d日", i + 1, buf[i * 6],
									buf[i * 6 + 1], buf[i * 6 + 2], buf[i * 6 + 3], buf[i * 6 + 4], buf[i * 6 + 5]);
						}
					}
					// Eighteen bytes from offset 0xC1 of short file 5. After the 0xAA, 0x55
					// marker, byte 6 is skipped and bytes 7 to 21 fill the meter check fields.
					// writeRfCard's cardType 8 branch writes two zero bytes at this offset, so
					// this check fails on the next read.
					cmd = rwSendData("00b085C112");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 17;
						}
					} catch (Exception e) {
						return 17;
					}
					// IsMeterChackBad is reset before the test, so it reflects this read only. The
					// string fields are overwritten only when the marker is present.
					reader.IsMeterChackBad = 0;
					if ((reader.byRecv[4] & 0xff) == 170 && (reader.byRecv[5] & 0xff) == 85) {
						reader.IsMeterChackBad = 1;
						reader.meterCheckYear = String.valueOf(reader.byRecv[7]);
						reader.meterBadYear = String.valueOf(reader.byRecv[8]);
						reader.meterWarnQL1 = String.valueOf(reader.byRecv[9]);
						reader.meterWarnQL2 = String.valueOf(reader.byRecv[10]);
						Double value = (reader.byRecv[11] & 0xff) * 256 * 256 + (reader.byRecv[12] & 0xff) * 256
								+ (reader.byRecv[13] & 0xff) + (reader.byRecv[14] & 0xff) / 100.0;
						reader.meterTZQL = String.format("%.02f", value);
						value = (reader.byRecv[15] & 0xff) * 256 * 256 + (reader.byRecv[16] & 0xff) * 256
								+ (reader.byRecv[17] & 0xff) + (reader.byRecv[18] & 0xff) / 100.0;
						reader.meterLastTZQL = String.format("%.02f", value);
						reader.meterLastTZDate = String.format("%02d-%02d-%02d", reader.byRecv[19], reader.byRecv[20],
								reader.byRecv[21]);
					}
					break;
				}
				case 8:
					reader.cardType = "清零卡";
					reader.intCardType = 9;
					break;
				case 9:
					reader.cardType = "安检卡";
					reader.intCardType = 10;
					// Type 9 reads three bytes at offset 0 of file 0021, the same bytes the card
					// number starts with, and prints them as six hex digits.
					cmd = rwSendData("00b0000003");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 6;
						}
					} catch (Exception e) {
						return 6;
					}
					reader.workNum = String.format("%02x%02x%02x", reader.byRecv[4], reader.byRecv[5], reader.byRecv[6]);
					break;
				case 10:
					reader.cardType = "维修卡";
					reader.intCardType = 11;
					break;
				case 12: {
					reader.cardType = "换表卡2";
					reader.intCardType = 13;
					// Type 12. Ten bytes from short file 4; the last one (offset 9, byRecv[13]) is
					// tested below. writeRfCard's cardType 0x0a branch writes 0x5A (90) to that
					// byte.
					cmd = rwSendData("00b084000A");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 6;
						}
					} catch (Exception e) {
						return 6;
					}
					// A value of 90 relabels the card 换表卡1 and returns 0 at once, so no meter data
					// is read and the closing frame at the end of the method is not sent.
					if ((reader.byRecv[13] & 0xff) == 90) {
						reader.cardType = "换表卡1";
						reader.intCardType = 12;
						return 0;
					}
					// Otherwise file 0003 is parsed as in the type 7 branch, but with its own
					// error numbers, and file 0005 is not read. Codes 6 and 7 each name two
					// different steps within this branch.
					cmd = rwSendData("00a40000020003");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 7;
						}
					} catch (Exception e) {
						return 7;
					}
					byte[] buf = new byte[1024];
					cmd = rwSendData("00b0000030");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 8;
						}
					} catch (Exception e) {
						return 8;
					}
					byte[] part1 = reader.byRecv;
					int len1 = reader.intRecv;
					System.arraycopy(part1, 4, buf, 0, len1 - 7);
					cmd = rwSendData("00b000302E");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 9;
						}
					} catch (Exception e) {
						return 9;
					}
					byte[] part2 = reader.byRecv;
					int len2 = reader.intRecv;
					System.arraycopy(part2, 4, buf, len1 - 7, len2 - 7);
					cmd = rwSendData("00b0005E32");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 10;
						}
					} catch (Exception e) {
						return 10;
					}
					byte[] part3 = reader.byRecv;
					int len3 = reader.intRecv;
					System.arraycopy(part3, 4, buf, len1 + len2 - 14, len3 - 7);
					cmd = rwSendData("00b0009029");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 11;
						}
					} catch (Exception e) {
						return 11;
					}
					byte[] part4 = reader.byRecv;
					int len4 = reader.intRecv;
					System.arraycopy(part4, 4, buf, len1 + len2 + len3 - 21, len4 - 7);
					if (buf[37] == 0 && buf[38] == 0 && buf[39] == 0 && buf[40] == 0) {
						reader.meterParm = "NO";
					} else {
						Double value;
						if ((buf[5] & 0x80) != 0) {
							buf[5] = (byte) ~buf[5];
							buf[6] = (byte) ~buf[6];
							buf[7] = (byte) ~buf[7];
							value = (buf[5] & 0xff) * 256 * 256 + (buf[6] & 0xff) * 256 + (buf[7] & 0xff) + (buf[8] & 0xff) / 100.0;
							value = -value;
						} else {
							value = (buf[5] & 0xff) * 256 * 256 + (buf[6] & 0xff) * 256 + (buf[7] & 0xff) + (buf[8] & 0xff) / 100.0;
						}
						reader.meterParm = String.format("%.02f", value);
						value = (buf[9] & 0xff) * 256 * 256 + (buf[10] & 0xff) * 256 + (buf[11] & 0xff) + (buf[12] & 0xff) / 100.0;
						reader.meterParm += "$" + String.format("%.02f", value);
						value = (buf[13] & 0xff) * 256 * 256 + (buf[14] & 0xff) * 256 + (buf[15] & 0xff) + (buf[16] & 0xff) / 100.0;
						reader.meterParm += "$" + String.format("%.02f", value);
						reader.meterParm += "$" + String.valueOf(buf[17] & 0xff);
						reader.meterParm += "$" + String.format("%d.%02d", buf[18], buf[19]);
						reader.meterParm += "$" + String.format("20%02d-%02d-%02d %02d:%02d:%02d", buf[20], buf[21], buf[22],
								buf[23], buf[24], buf[25]);
						reader.meterParm += "$" + String.valueOf(buf[26] & 0xff);
						reader.meterParm += "$" + String.valueOf((buf[27] & 0xff) * 256 + (buf[28] & 0xff));
						if (buf[29] == 1) {
							reader.meterParm += "$1";
							reader.meterParm += "$" + String.valueOf(buf[30] & 0xff);
							reader.meterParm += "$" + String.valueOf(buf[31] & 0xff);
						} else {
							reader.meterParm += "$0";
							reader.meterParm += "$" + String.valueOf(buf[30] & 0xff);
							reader.meterParm += "$" + String.valueOf(buf[31] & 0xff);
						}
						if (buf[32] == 1) {
							reader.meterParm += "$1";
							reader.meterParm += "$" + String.valueOf((buf[33] & 0xff) * 256 * 256 + (buf[34] & 0xff) * 256
									+ (buf[35] & 0xff));
						} else {
							reader.meterParm += "$0";
							reader.meterParm += "$" + String.valueOf((buf[33] & 0xff) * 256 * 256 + (buf[34] & 0xff) * 256
									+ (buf[35] & 0xff));
						}
						reader.meterParm += "$" + String.format("%02x%02x%02x%02x%02x", buf[36], buf[37], buf[38], buf[39], buf[40]);
						reader.meterParm += "$" + getMeterState(buf[41], buf[42]);
						if (buf[43] == 1) {
							reader.meterParm += "$1";
						} else {
							reader.meterParm += "$0";
						}
						if (buf[46] <= 1 && buf[47] < 50) {
							if (buf[51] < 12) {
								buf[51] = 12;
							}
							if (buf[45] != 0) {
								reader.meterPriParm = "0$1";
								int i = 0;
								for (i = 0; i < buf[51]; i++) {
									reader.meterPriParm += String.format("$%d月%d日启用单价类型%d",
											(buf[52 + 2 * i] & 0xff & 0xf0) >> 4, buf[53 + 2 * i] & 0xff,
											(buf[52 + 2 * i] & 0xff & 0xf) + 1);
								}
								if (buf[46] == 1) {
									reader.meterPriParm += String.format("$%02d-%02d-%02d %02d", buf[47] & 0xff, buf[48] & 0xff,
											buf[49] & 0xff, buf[50] & 0xff);
								}
								for (i = 0; i < buf[52 + buf[51] * 2]; i++) {
									reader.meterPriParm += String.format("$%d", i + 1);
									reader.meterPriParm += String.format("$单价1:%d.%02d", buf[53 + buf[51] * 2 + i * 24] & 0xff,
											buf[54 + buf[51] * 2 + i * 24] & 0xff);
									reader.meterPriParm += String.format("$用量1:%d",
											(buf[55 + (buf[51] & 0xff) * 2 + i * 24] & 0xff) * 256 * 256
													+ (buf[56 + (buf[51] & 0xff) * 2 + i * 24] & 0xff) * 256
													+ (buf[57 + (buf[51] & 0xff) * 2 + i * 24] & 0xff));
									reader.meterPriParm += String.format("$单价2:%d.%02d", buf[58 + buf[51] * 2 + i * 24] & 0xff,
											buf[59 + buf[51] * 2 + i * 24] & 0xff);
									reader.meterPriParm += String.format("$用量2:%d",
											(buf[60 + buf[51] * 2 + i * 24] & 0xff) * 256 * 256
													+ (buf[61 + buf[51] * 2 + i * 24] & 0xff) * 256
													+ (buf[62 + buf[51] * 2 + i * 24] & 0xff));
									reader.meterPriParm += String.format("$单价3:%d.%02d", buf[63 + buf[51] * 2 + i * 24] & 0xff,
											buf[64 + buf[51] * 2 + i * 24] & 0xff);
									if (buf[46] == 1) {
										reader.meterPriParm += String.format("$新单价1:%d.%02d",
												buf[65 + buf[51] * 2 + i * 24] & 0xff, buf[66 + buf[51] * 2 + i * 24] & 0xff);
										reader.meterPriParm += String.format("$新用量1:%d",
												(buf[67 + buf[51] * 2 + i * 24] & 0xff) * 256 * 256
														+ (buf[68 + buf[51] * 2 + i * 24] & 0xff) * 256
														+ (buf[69 + buf[51] * 2 + i * 24] & 0xff));
										reader.meterPriParm += String.format("$新单价2:%d.%02d",
												buf[70 + buf[51] * 2 + i * 24] & 0xff, buf[71 + buf[51] * 2 + i * 24] & 0xff);
										reader.meterPriParm += String.format("$新用量2:%d",
												(buf[72 + buf[51] * 2 + i * 24] & 0xff) * 256 * 256
														+ (buf[73 + buf[51] * 2 + i * 24] & 0xff) * 256
														+ (buf[74 + buf[51] * 2 + i * 24] & 0xff));
										reader.meterPriParm += String.format("$新单价3:%d.%02d",
												buf[75 + buf[51] * 2 + i * 24] & 0xff, buf[76 + buf[51] * 2 + i * 24] & 0xff);
									}
								}
								reader.meterPriParm += String.format("$阶段累计:%d.%02d",
										(buf[53 + buf[51] * 2 + i * 24] & 0xff) * 256 * 256
												+ (buf[54 + buf[51] * 2 + i * 24] & 0xff) * 256
												+ (buf[55 + buf[51] * 2 + i * 24] & 0xff),
										buf[56 + buf[51] * 2 + i * 24] & 0xff);
								// Here the short file 5 read happens only inside the schedule
								// layout. A byte 6 other than 1 still records the month-day-type
								// list, after "0|".
								if (buf[45] == 1) {
									cmd = rwSendData("00b0850020");
									try {
										ot.write(cmd, 0, cmd.length);
										result = getReadData(in, ot, reader);
										if (result != 0) {
											if (result == -2) {
												return -2;
											}
											return 6;
										}
									} catch (Exception e) {
										return 6;
									}
									if ((reader.byRecv[4] & 0xff) == 170 && (reader.byRecv[5] & 0xff) == 85) {
										if (reader.byRecv[6] == 1) {
											reader.newPriParm = "1";
											reader.newPriParm += "|" + String.valueOf(reader.byRecv[7]) + "|";
											for (i = 0; i < reader.byRecv[8]; i++) {
												if (i < reader.byRecv[8] - 1) {
													reader.newPriParm += String.format("%d-%d-%d\r\n",
															(reader.byRecv[9 + 2 * i] & 0xf0) >> 4, reader.byRecv[10 + 2 * i],
															(reader.byRecv[9 + 2 * i] & 0xf) + 1) + ",";
												} else {
													reader.newPriParm += String.format("%d-%d-%d\r\n",
															(reader.byRecv[9 + 2 * i] & 0xf0) >> 4, reader.byRecv[10 + 2 * i],
															(reader.byRecv[9 + 2 * i] & 0xf) + 1);
												}
											}
										} else {
											reader.newPriParm = "0";
											reader.newPriParm += "|" + String.valueOf(reader.byRecv[7]) + "|";
											for (i = 0; i < reader.byRecv[8]; i++) {
												if (i < reader.byRecv[8] - 1) {
													reader.newPriParm += String.format("%d-%d-%d\r\n",
															(reader.byRecv[9 + 2 * i] & 0xf0) >> 4, reader.byRecv[10 + 2 * i],
															(reader.byRecv[9 + 2 * i] & 0xf) + 1) + ",";
												} else {
													reader.newPriParm += String.format("%d-%d-%d\r\n",
															(reader.byRecv[9 + 2 * i] & 0xf0) >> 4, reader.byRecv[10 + 2 * i],
															(reader.byRecv[9 + 2 * i] & 0xf) + 1);
												}
											}
										}
									}
								}
							} else {
								reader.meterPriParm = "0$0";
								reader.meterPriParm += String.format("$%d.%02d", buf[77] & 0xff, buf[78]);
								if (buf[46] == 1) {
									reader.meterPriParm += String.format("$%02d-%02d-%02d %02d", buf[47] & 0xff, buf[48] & 0xff,
											buf[49] & 0xff, buf[50] & 0xff);
									reader.meterPriParm += String.format("$%d.%02d", buf[89] & 0xff, buf[90] & 0xff);
								}
							}
						} else if (buf[45] == 0) {
							reader.meterPriParm = "1$0";
							reader.meterPriParm += String.format("$%d.%02d", buf[46] & 0xff, buf[47] & 0xff);
							if (buf[58] == 1) {
								reader.meterPriParm += String.format("$20%02d-%02d-%02d %02d:%02d:%02d", buf[59], buf[60],
										buf[61], buf[62], buf[63], buf[64]);
								reader.meterPriParm += String.format("$%d.%02d", buf[65] & 0xff, buf[66] & 0xff);
							}
						} else if (buf[45] == 1) {
							reader.meterPriParm = "1$1";
							reader.meterPriParm += String.format("$%d.%02d", buf[46], buf[47]);
							reader.meterPriParm += String.format("$%d",
									(buf[48] & 0xff) * 256 * 256 + (buf[49] & 0xff) * 256 + (buf[50] & 0xff));
							reader.meterPriParm += String.format("$%d.%02d", buf[51], buf[52]);
							reader.meterPriParm += String.format("$%d",
									(buf[53] & 0xff) * 256 * 256 + (buf[54] & 0xff) * 256 + (buf[55] & 0xff));
							reader.meterPriParm += String.format("$%d.%02d", buf[56], buf[57]);
							reader.meterPriParm += String.format("$%d.%02d", buf[77] * 256 * 256 + buf[78] * 256 + buf[79],
									buf[80]);
							if (buf[58] == 1) {
								reader.meterPriParm += String.format("$20%02d-%02d-%02d %02d:%02d:%02d", buf[59], buf[60],
										buf[61], buf[62], buf[63], buf[64]);
								reader.meterPriParm += String.format("$%d.%02d", buf[65], buf[66]);
								reader.meterPriParm += String.format("$%d",
										(buf[67] & 0xff) * 256 * 256 + (buf[68] & 0xff) * 256 + (buf[69] & 0xff));
								reader.meterPriParm += String.format("$%d.%02d", buf[70], buf[71]);
								reader.meterPriParm += String.format("$%d",
										(buf[72] & 0xff) * 256 * 256 + (buf[73] & 0xff) * 256 + (buf[74] & 0xff));
								reader.meterPriParm += String.format("$%d.%02d", buf[75], buf[76]);
							}
						}
					}
					// Meter check fields as in the type 7 branch, with error 7.
					cmd = rwSendData("00b085C112");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 7;
						}
					} catch (Exception e) {
						return 7;
					}
					reader.IsMeterChackBad = 0;
					if ((reader.byRecv[4] & 0xff) == 170 && (reader.byRecv[5] & 0xff) == 85) {
						reader.IsMeterChackBad = 1;
						reader.meterCheckYear = String.valueOf(reader.byRecv[7]);
						reader.meterBadYear = String.valueOf(reader.byRecv[8]);
						reader.meterWarnQL1 = String.valueOf(reader.byRecv[9]);
						reader.meterWarnQL2 = String.valueOf(reader.byRecv[10]);
						Double value = (reader.byRecv[11] & 0xff) * 256 * 256 + (reader.byRecv[12] & 0xff) * 256
								+ (reader.byRecv[13] & 0xff) + (reader.byRecv[14] & 0xff) / 100.0;
						reader.meterTZQL = String.format("%.02f", value);
						value = (reader.byRecv[15] & 0xff) * 256 * 256 + (reader.byRecv[16] & 0xff) * 256
								+ (reader.byRecv[17] & 0xff) + (reader.byRecv[18] & 0xff) / 100.0;
						reader.meterLastTZQL = String.format("%.02f", value);
						reader.meterLastTZDate = String.format("%02d-%02d-%02d", reader.byRecv[19], reader.byRecv[20],
								reader.byRecv[21]);
					}
					break;
				}
				case 34: {
					// Type 34 (0x22) is the code that writeRfCard tests for its balance-and-server
					// branch, and the only one clearRfCard accepts. Data byte 0 of short file 4
					// picks one of three labels; any other value leaves cardType and intCardType
					// as they were.
					cmd = rwSendData("00b0840003");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 6;
						}
					} catch (Exception e) {
						return 6;
					}
					if ((reader.byRecv[4] & 0xff) == 129) {
						reader.cardType = "开户卡";
						reader.intCardType = 1;
					} else if ((reader.byRecv[4] & 0xff) == 1) {
						reader.cardType = "补卡";
						reader.intCardType = 2;
					} else if ((reader.byRecv[4] & 0xff) == 0) {
						reader.cardType = "购气卡";
						reader.intCardType = 3;
					}
					// Data byte 2 is the buy count.
					reader.buyCount = reader.byRecv[6] & 0xff;
					// isND is set to 1 right after the 805C reply arrives and is reset to 0 only
					// if the READ RECORD fallback succeeds, so 1 means the 805C form was used. The
					// later check-field read and the fourth meter chunk happen only in that case.
					cmd = rwSendData("805c000204");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						reader.isND = 1;
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							// READ RECORD with P2 0x14, which means record 1 of short file 2. Its
							// four data bytes are parsed the same way as the 805C reply.
							cmd = rwSendData("00b2011404");
							try {
								ot.write(cmd, 0, cmd.length);
								result = getReadData(in, ot, reader);
								if (result != 0) {
									if (result == -2) {
										return -2;
									}
									return 7;
								}
								reader.isND = 0;
							} catch (Exception e) {
								return 7;
							}
						}
					} catch (Exception e) {
						return 7;
					}
					Double value;
					// The balance uses the same sign rule whichever command supplied the four
					// bytes.
					if ((reader.byRecv[4] & 0xff & 0x80) != 0) {
						reader.byRecv[4] = (byte) ~reader.byRecv[4];
						reader.byRecv[5] = (byte) ~reader.byRecv[5];
						reader.byRecv[6] = (byte) ~reader.byRecv[6];
						value = (reader.byRecv[4] & 0xff) * 256 * 256 + (reader.byRecv[5] & 0xff) * 256
								+ (reader.byRecv[6] & 0xff) + (reader.byRecv[7] & 0xff) / 100.0;
						value = -value;
					} else {
						value = (reader.byRecv[4] & 0xff) * 256 * 256 + (reader.byRecv[5] & 0xff) * 256
								+ (reader.byRecv[6] & 0xff) + (reader.byRecv[7] & 0xff) / 100.0;
					}
					reader.remainAmount = String.format("%.02f", value);
					cmd = rwSendData("00a40000020007");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 12;
						}
					} catch (Exception e) {
						return 12;
					}
					// Three bytes from offset 1 of file 0007 give cardDate, printed as unpadded
					// hex as in the type 3 branch.
					cmd = rwSendData("00b0000103");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 13;
						}
					} catch (Exception e) {
						return 13;
					}
					byte[] part1 = reader.byRecv;
					int len1 = reader.intRecv;
					byte[] buf = new byte[128];
					System.arraycopy(part1, 4, buf, 0, len1 - 7);
					reader.cardDate = Integer.toHexString(buf[0] & 0xff) + "-" + Integer.toHexString(buf[1] & 0xff) + "-"
							+ Integer.toHexString(buf[2] & 0xff);
					// len1 is reused as the 000B flag: it stays 0 when the select succeeds and
					// becomes 1 to fall back to file 0007.
					len1 = 0;
					cmd = rwSendData("00a4000002000b");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							len1 = 1;
						}
					} catch (Exception e) {
						return 8;
					}
					buf = new byte[512];
					byte[] part2;
					int len2;
					if (len1 == 0) {
						cmd = rwSendData("00b000002A");
						try {
							ot.write(cmd, 0, cmd.length);
							result = getReadData(in, ot, reader);
							if (result != 0) {
								if (result == -2) {
									return -2;
								}
								return 9;
							}
						} catch (Exception e) {
							return 9;
						}
						part1 = reader.byRecv;
						len1 = reader.intRecv;
						System.arraycopy(part1, 4, buf, 0, len1 - 7);
						cmd = rwSendData("00b0002A2A");
						try {
							ot.write(cmd, 0, cmd.length);
							result = getReadData(in, ot, reader);
							if (result != 0) {
								if (result == -2) {
									return -2;
								}
								return 10;
							}
						} catch (Exception e) {
							return 10;
						}
						part2 = reader.byRecv;
						len2 = reader.intRecv;
						System.arraycopy(part2, 4, buf, len1 - 7, len2 - 7);
						cmd = rwSendData("00b0005435");
						try {
							ot.write(cmd, 0, cmd.length);
							result = getReadData(in, ot, reader);
							if (result != 0) {
								if (result == -2) {
									return -2;
								}
								return 11;
							}
						} catch (Exception e) {
							return 11;
						}
						byte[] part3 = reader.byRecv;
						int len3 = reader.intRecv;
						System.arraycopy(part3, 4, buf, len1 + len2 - 14, len3 - 7);
						// Same 000B layout as type 3, but the string carries two flags: "0$1" or
						// "0$0" for this file, and "1$0" or "1$1" for file 0007. Schedule entries
						// follow their count, joined by "*"; 0x31, 0x0F gives "03-15,2".
						if (buf[4] != 0) {
							reader.priceParm = "0$1";
							reader.priceParm += "$";
							reader.priceParm += String.valueOf(buf[10]) + "$";
							for (int i = 0; i < buf[10]; i++) {
								if (i < buf[10] - 1) {
									reader.priceParm += String.format("%02d-%02d,%d", (buf[11 + 2 * i] & 0xf0) >> 4,
											buf[12 + 2 * i], (buf[11 + 2 * i] & 0xf) + 1) + "*";
								} else {
									reader.priceParm += String.format("%02d-%02d,%d", (buf[11 + 2 * i] & 0xf0) >> 4,
											buf[12 + 2 * i], (buf[11 + 2 * i] & 0xf) + 1);
								}
							}
							if (buf[5] == 1) {
								reader.priceParm += "$1";
								reader.priceParm += "$" + String.format("20%02d-%02d-%02d %02d：00:00", buf[6], buf[7], buf[8], buf[9]);
								reader.priceParm += "$";
								// Each group becomes one "*"-joined item: the index, then price,
								// volume, price, volume, price, then the five second-set fields.
								// Items are separated by commas, with none after the last; the if
								// and else branches differ only in that comma.
								for (int i = 0; i < buf[11 + buf[10] * 2]; i++) {
									if (i < buf[11 + buf[10] * 2] - 1) {
										reader.priceParm += String.format("%d", i + 1);
										reader.priceParm += "*" + String.format("%d.%02d", buf[12 + buf[10] * 2 + i * 24],
												buf[13 + buf[10] * 2 + i * 24]);
										reader.priceParm += "*" + String.valueOf((buf[14 + buf[10] * 2 + i * 24] & 0xff) * 256 * 256
												+ (buf[15 + buf[10] * 2 + i * 24] & 0xff) * 256 + (buf[16 + buf[10] * 2 + i * 24] & 0xff));
										reader.priceParm += "*" + String.format("%d.%02d", buf[17 + buf[10] * 2 + i * 24],
												buf[18 + buf[10] * 2 + i * 24]);
										reader.priceParm += "*" + String.valueOf((buf[19 + buf[10] * 2 + i * 24] & 0xff) * 256 * 256
												+ (buf[20 + buf[10] * 2 + i * 24] & 0xff) * 256 + (buf[21 + buf[10] * 2 + i * 24] & 0xff));
										reader.priceParm += "*" + String.format("%d.%02d", buf[22 + buf[10] * 2 + i * 24],
												buf[23 + buf[10] * 2 + i * 24]);
										reader.priceParm += "*" + String.format("%d.%02d", buf[24 + buf[10] * 2 + i * 24],
												buf[25 + buf[10] * 2 + i * 24]);
										reader.priceParm += "*" + String.valueOf((buf[26 + buf[10] * 2 + i * 24] & 0xff) * 256 * 256
												+ (buf[27 + buf[10] * 2 + i * 24] & 0xff) * 256 + (buf[28 + buf[10] * 2 + i * 24] & 0xff));
										reader.priceParm += "*" + String.format("%d.%02d", buf[29 + buf[10] * 2 + i * 24],
												buf[30 + buf[10] * 2 + i * 24]);
										reader.priceParm += "*" + String.valueOf((buf[31 + buf[10] * 2 + i * 24] & 0xff) * 256 * 256
												+ (buf[32 + buf[10] * 2 + i * 24] & 0xff) * 256 + (buf[33 + buf[10] * 2 + i * 24] & 0xff));
										reader.priceParm += "*" + String.format("%d.%02d", buf[34 + buf[10] * 2 + i * 24],
												buf[35 + buf[10] * 2 + i * 24]);
										reader.priceParm += ",";
									} else {
										reader.priceParm += String.format("%d", i + 1);
										reader.priceParm += "*" + String.format("%d.%02d", buf[12 + buf[10] * 2 + i * 24],
												buf[13 + buf[10] * 2 + i * 24]);
										reader.priceParm += "*" + String.valueOf((buf[14 + buf[10] * 2 + i * 24] & 0xff) * 256 * 256
												+ (buf[15 + buf[10] * 2 + i * 24] & 0xff) * 256 + (buf[16 + buf[10] * 2 + i * 24] & 0xff));
										reader.priceParm += "*" + String.format("%d.%02d", buf[17 + buf[10] * 2 + i * 24],
												buf[18 + buf[10] * 2 + i * 24]);
										reader.priceParm += "*" + String.valueOf((buf[19 + buf[10] * 2 + i * 24] & 0xff) * 256 * 256
												+ (buf[20 + buf[10] * 2 + i * 24] & 0xff) * 256 + (buf[21 + buf[10] * 2 + i * 24] & 0xff));
										reader.priceParm += "*" + String.format("%d.%02d", buf[22 + buf[10] * 2 + i * 24],
												buf[23 + buf[10] * 2 + i * 24]);
										reader.priceParm += "*" + String.format("%d.%02d", buf[24 + buf[10] * 2 + i * 24],
												buf[25 + buf[10] * 2 + i * 24]);
										reader.priceParm += "*" + String.valueOf((buf[26 + buf[10] * 2 + i * 24] & 0xff) * 256 * 256
												+ (buf[27 + buf[10] * 2 + i * 24] & 0xff) * 256 + (buf[28 + buf[10] * 2 + i * 24] & 0xff));
										reader.priceParm += "*" + String.format("%d.%02d", buf[29 + buf[10] * 2 + i * 24],
												buf[30 + buf[10] * 2 + i * 24]);
										reader.priceParm += "*" + String.valueOf((buf[31 + buf[10] * 2 + i * 24] & 0xff) * 256 * 256
												+ (buf[32 + buf[10] * 2 + i * 24] & 0xff) * 256 + (buf[33 + buf[10] * 2 + i * 24] & 0xff));
										reader.priceParm += "*" + String.format("%d.%02d", buf[34 + buf[10] * 2 + i * 24],
												buf[35 + buf[10] * 2 + i * 24]);
									}
								}
							} else {
								// Without the date flag, each item has only the index and the
								// first five fields.
								reader.priceParm += "$0";
								reader.priceParm += "$";
								for (int i = 0; i < buf[11 + buf[10] * 2]; i++) {
									if (i < buf[11 + buf[10] * 2] - 1) {
										reader.priceParm += String.format("%d", i + 1);
										reader.priceParm += "*" + String.format("%d.%02d", buf[12 + buf[10] * 2 + i * 24],
												buf[13 + buf[10] * 2 + i * 24]);
										reader.priceParm += "*" + String.valueOf((buf[14 + buf[10] * 2 + i * 24] & 0xff) * 256 * 256
												+ (buf[15 + buf[10] * 2 + i * 24] & 0xff) * 256 + (buf[16 + buf[10] * 2 + i * 24] & 0xff));
										reader.priceParm += "*" + String.format("%d.%02d", buf[17 + buf[10] * 2 + i * 24],
												buf[18 + buf[10] * 2 + i * 24]);
										reader.priceParm += "*" + String.valueOf((buf[19 + buf[10] * 2 + i * 24] & 0xff) * 256 * 256
												+ (buf[20 + buf[10] * 2 + i * 24] & 0xff) * 256 + (buf[21 + buf[10] * 2 + i * 24] & 0xff));
										reader.priceParm += "*" + String.format("%d.%02d", buf[22 + buf[10] * 2 + i * 24],
												buf[23 + buf[10] * 2 + i * 24]);
										reader.priceParm += ",";
									} else {
										reader.priceParm += String.format("%d", i + 1);
										reader.priceParm += "*" + String.format("%d.%02d", buf[12 + buf[10] * 2 + i * 24],
												buf[13 + buf[10] * 2 + i * 24]);
										reader.priceParm += "*" + String.valueOf((buf[14 + buf[10] * 2 + i * 24] & 0xff) * 256 * 256
												+ (buf[15 + buf[10] * 2 + i * 24] & 0xff) * 256 + (buf[16 + buf[10] * 2 + i * 24] & 0xff));
										reader.priceParm += "*" + String.format("%d.%02d", buf[17 + buf[10] * 2 + i * 24],
												buf[18 + buf[10] * 2 + i * 24]);
										reader.priceParm += "*" + String.valueOf((buf[19 + buf[10] * 2 + i * 24] & 0xff) * 256 * 256
												+ (buf[20 + buf[10] * 2 + i * 24] & 0xff) * 256 + (buf[21 + buf[10] * 2 + i * 24] & 0xff));
										reader.priceParm += "*" + String.format("%d.%02d", buf[22 + buf[10] * 2 + i * 24],
												buf[23 + buf[10] * 2 + i * 24]);
									}
								}
							}
						} else {
							// Single-price 000B layout: the price at the first group slot, then,
							// with buf[5] == 1, a date and the price twelve bytes further on.
							reader.priceParm = "0$0";
							reader.priceParm += "$" + String.format("%d.%02d", buf[12 + buf[10] * 2], buf[13 + buf[10] * 2]);
							if (buf[5] == 1) {
								reader.priceParm += "$1";
								reader.priceParm += "$" + String.format("20%02d-%02d-%02d %02d:00:00", buf[6], buf[7], buf[8], buf[9]);
								reader.priceParm += "$" + String.format("%d.%02d", buf[24 + buf[10] * 2], buf[25 + buf[10] * 2]);
							} else {
								reader.priceParm += "$0";
							}
						}
					} else {
						// File 0007 fallback, with the same byte layout as in the type 3 branch
						// but prefixed "1$0" or "1$1".
						cmd = rwSendData("00a40000020007");
						try {
							ot.write(cmd, 0, cmd.length);
							result = getReadData(in, ot, reader);
							if (result != 0) {
								if (result == -2) {
									return -2;
								}
								return 12;
							}
						} catch (Exception e) {
							return 12;
						}
						cmd = rwSendData("00b0000028");
						try {
							ot.write(cmd, 0, cmd.length);
							result = getReadData(in, ot, reader);
							if (result != 0) {
								if (result == -2) {
									return -2;
								}
								return 13;
							}
						} catch (Exception e) {
							return 13;
						}
						part1 = reader.byRecv;
						len1 = reader.intRecv;
						System.arraycopy(part1, 4, buf, 0, len1 - 7);
						cmd = rwSendData("00b0002828");
						try {
							ot.write(cmd, 0, cmd.length);
							result = getReadData(in, ot, reader);
							if (result != 0) {
								if (result == -2) {
									return -2;
								}
								return 14;
							}
						} catch (Exception e) {
							return 14;
						}
						part2 = reader.byRecv;
						len2 = reader.intRecv;
						System.arraycopy(part2, 4, buf, len1 - 7, len2 - 7);
						if (buf[7] == 0) {
							reader.priceParm = "1$0";
							reader.priceParm += "$" + String.format("%d.%02d", buf[8], buf[9]);
							if (buf[20] == 1) {
								reader.priceParm += "$1";
								reader.priceParm += "$" + String.format("20%02d-%02d-%02d %02d:%02d:%02d", buf[21], buf[22],
										buf[23], buf[24], buf[25], buf[26]);
								reader.priceParm += "$" + String.format("%d.%02d", buf[27], buf[28]);
							} else {
								reader.priceParm += "$0";
							}
						} else if (buf[7] == 1) {
							reader.priceParm = "1$1";
							reader.priceParm += "$" + String.format("%d.%02d", buf[8], buf[9]);
							reader.priceParm += "$" + String.valueOf((buf[10] & 0xff) * 256 * 256 + (buf[11] & 0xff) * 256
									+ (buf[12] & 0xff));
							reader.priceParm += "$" + String.format("%d.%02d", buf[13], buf[14]);
							reader.priceParm += "$" + String.valueOf((buf[15] & 0xff) * 256 * 256 + (buf[16] & 0xff) * 256
									+ (buf[17] & 0xff));
							reader.priceParm += "$" + String.format("%d.%02d", buf[18], buf[19]);
							if (buf[20] == 1) {
								reader.priceParm += "$" + String.format("20%02d-%02d-%02d %02d:%02d:%02d", buf[21], buf[22],
										buf[23], buf[24], buf[25], buf[26]);
								reader.priceParm += "$" + String.format("%d.%02d", buf[27], buf[28]);
								reader.priceParm += "$" + String.valueOf((buf[29] & 0xff) * 256 * 256 + (buf[30] & 0xff) * 256
										+ (buf[31] & 0xff));
								reader.priceParm += "$" + String.format("%d.%02d", buf[32], buf[33]);
								reader.priceParm += "$" + String.valueOf((buf[34] & 0xff) * 256 * 256 + (buf[35] & 0xff) * 256
										+ (buf[36] & 0xff));
								reader.priceParm += "$" + String.format("%d.%02d", buf[37], buf[38]);
							}
						}
					}
					// Same 15-byte read of short file 8 as for type 3. Only the handling of data
					// byte 3 differs.
					cmd = rwSendData("00b088000F");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 15;
						}
					} catch (Exception e) {
						return 15;
					}
					if (reader.byRecv[4] == 1) {
						reader.stateParm = "1";
					} else {
						reader.stateParm = "0";
					}
					reader.stateParm += "$" + String.valueOf(reader.byRecv[5] & 0xff);
					reader.stateParm += "$" + String.valueOf(reader.byRecv[6] & 0xff);
					// The 24-bit value is appended when byRecv[7] is 1, the 16-bit value of bytes 14
					// and 15 when it is 2; otherwise only "$0" is added.
					if (reader.byRecv[7] == 1) {
						reader.stateParm += "$1";
						reader.stateParm += "$" + String.valueOf((reader.byRecv[8] & 0xff) * 256 * 256
								+ (reader.byRecv[9] & 0xff) * 256 + (reader.byRecv[10] & 0xff));
					} else if (reader.byRecv[7] == 2) {
						reader.stateParm += "$2";
						reader.stateParm += "$" + String.valueOf((reader.byRecv[14] & 0xff) * 256 + (reader.byRecv[15] & 0xff));
					} else {
						reader.stateParm += "$0";
					}
					// The check fields come from short file 8 only when isND is 1. Here the two
					// warning bytes are masked to 0 to 255.
					if (reader.isND == 1) {
						cmd = rwSendData("00b088200c");
						try {
							ot.write(cmd, 0, cmd.length);
							result = getReadData(in, ot, reader);
							if (result != 0) {
								if (result == -2) {
									return -2;
								}
								return 16;
							}
						} catch (Exception e) {
							return 16;
						}
						reader.IsCardChackBad = 0;
						if ((reader.byRecv[4] & 0xff) == 170 && (reader.byRecv[5] & 0xff) == 85) {
							reader.IsCardChackBad = 1;
							reader.JTLJParm = String.valueOf((reader.byRecv[6] & 0xff) * 256 + (reader.byRecv[7] & 0xff));
							reader.cardCheckYear = String.valueOf(reader.byRecv[8]);
							reader.cardCheckDay = String.valueOf((reader.byRecv[9] & 0xff) * 256 + (reader.byRecv[10] & 0xff));
							reader.cardBadYear = String.valueOf(reader.byRecv[11]);
							reader.cardBadDay = String.valueOf((reader.byRecv[12] & 0xff) * 256 + (reader.byRecv[13] & 0xff));
							reader.cardWarnQL1 = String.valueOf(reader.byRecv[14] & 0xff);
							reader.cardWarnQL2 = String.valueOf(reader.byRecv[15] & 0xff);
						}
					}
					// File 0003 again. The fourth chunk (offset 0x90) is read only when isND is 1;
					// otherwise buf stays zero from index 144 on, and the layouts below read zeros
					// there.
					cmd = rwSendData("00a40000020003");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 17;
						}
					} catch (Exception e) {
						return 17;
					}
					// A fresh 1024-byte buffer replaces the price buffer before the meter reads.
					buf = new byte[1024];
					cmd = rwSendData("00b0000030");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 18;
						}
					} catch (Exception e) {
						return 18;
					}
					part1 = reader.byRecv;
					len1 = reader.intRecv;
					System.arraycopy(part1, 4, buf, 0, len1 - 7);
					cmd = rwSendData("00b000302E");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 19;
						}
					} catch (Exception e) {
						return 19;
					}
					part2 = reader.byRecv;
					len2 = reader.intRecv;
					System.arraycopy(part2, 4, buf, len1 - 7, len2 - 7);
					cmd = rwSendData("00b0005E32");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 20;
						}
					} catch (Exception e) {
						return 20;
					}
					byte[] part3 = reader.byRecv;
					int len3 = reader.intRecv;
					System.arraycopy(part3, 4, buf, len1 + len2 - 14, len3 - 7);
					if (reader.isND == 1) {
						cmd = rwSendData("00b0009029");
						try {
							ot.write(cmd, 0, cmd.length);
							result = getReadData(in, ot, reader);
							if (result != 0) {
								if (result == -2) {
									return -2;
								}
								return 21;
							}
						} catch (Exception e) {
							return 21;
						}
						byte[] part4 = reader.byRecv;
						int len4 = reader.intRecv;
						System.arraycopy(part4, 4, buf, len1 + len2 + len3 - 21, len4 - 7);
					}
					// Meter fields are decoded as in the type 7 branch, reusing the balance
					// variable value.
					if (buf[37] == 0 && buf[38] == 0 && buf[39] == 0 && buf[40] == 0) {
						reader.meterParm = "NO";
					} else {
						if ((buf[5] & 0xff & 0x80) != 0) {
							buf[5] = (byte) ~buf[5];
							buf[6] = (byte) ~buf[6];
							buf[7] = (byte) ~buf[7];
							value = (buf[5] & 0xff) * 256 * 256 + (buf[6] & 0xff) * 256 + (buf[7] & 0xff) + (buf[8] & 0xff) / 100.0;
							value = -value;
						} else {
							value = (buf[5] & 0xff) * 256 * 256 + (buf[6] & 0xff) * 256 + (buf[7] & 0xff) + (buf[8] & 0xff) / 100.0;
						}
						reader.meterParm = String.format("%.02f", value);
						value = (buf[9] & 0xff) * 256 * 256 + (buf[10] & 0xff) * 256 + (buf[11] & 0xff) + (buf[12] & 0xff) / 100.0;
						reader.meterParm += "$" + String.format("%.02f", value);
						value = (buf[13] & 0xff) * 256 * 256 + (buf[14] & 0xff) * 256 + (buf[15] & 0xff) + (buf[16] & 0xff) / 100.0;
						reader.meterParm += "$" + String.format("%.02f", value);
						reader.meterParm += "$" + String.valueOf(buf[17] & 0xff);
						reader.meterParm += "$" + String.format("%d.%02d", buf[18], buf[19]);
						reader.meterParm += "$" + String.format("20%02d-%02d-%02d %02d:%02d:%02d", buf[20], buf[21], buf[22],
								buf[23], buf[24], buf[25]);
						reader.meterParm += "$" + String.valueOf(buf[26] & 0xff);
						reader.meterParm += "$" + String.valueOf((buf[27] & 0xff) * 256 + (buf[28] & 0xff));
						if (buf[29] == 1) {
							reader.meterParm += "$1";
							reader.meterParm += "$" + String.valueOf(buf[30] & 0xff);
							reader.meterParm += "$" + String.valueOf(buf[31] & 0xff);
						} else {
							reader.meterParm += "$0";
							reader.meterParm += "$" + String.valueOf(buf[30] & 0xff);
							reader.meterParm += "$" + String.valueOf(buf[31] & 0xff);
						}
						if (buf[32] == 1) {
							reader.meterParm += "$1";
							reader.meterParm += "$" + String.valueOf((buf[33] & 0xff) * 256 * 256 + (buf[34] & 0xff) * 256
									+ (buf[35] & 0xff));
						} else {
							reader.meterParm += "$0";
							reader.meterParm += "$" + String.valueOf((buf[33] & 0xff) * 256 * 256 + (buf[34] & 0xff) * 256
									+ (buf[35] & 0xff));
						}
						reader.meterParm += "$" + String.format("%02x%02x%02x%02x%02x", buf[36], buf[37], buf[38], buf[39], buf[40]);
						reader.meterParm += "$" + getMeterState(buf[41], buf[42]);
						if (buf[43] == 1) {
							reader.meterParm += "$1";
						} else {
							reader.meterParm += "$0";
						}
						if (buf[46] <= 1 && buf[47] < 50) {
							if (buf[51] < 12) {
								buf[51] = 12;
							}
							if (buf[45] != 0) {
								reader.meterPriParm = "0$1";
								int i = 0;
								for (i = 0; i < buf[51]; i++) {
									reader.meterPriParm += String.format("$%d月%d日启用单价类型%d",
											(buf[52 + 2 * i] & 0xff & 0xf0) >> 4, buf[53 + 2 * i] & 0xff,
											(buf[52 + 2 * i] & 0xff & 0xf) + 1);
								}
								if (buf[46] == 1) {
									reader.meterPriParm += String.format("$%02d-%02d-%02d %02d", buf[47] & 0xff, buf[48] & 0xff,
											buf[49] & 0xff, buf[50] & 0xff);
								}
								for (i = 0; i < buf[52 + buf[51] * 2]; i++) {
									reader.meterPriParm += String.format("$%d", i + 1);
									reader.meterPriParm += String.format("$单价1:%d.%02d", buf[53 + buf[51] * 2 + i * 24] & 0xff,
											buf[54 + buf[51] * 2 + i * 24] & 0xff);
									reader.meterPriParm += String.format("$用量1:%d",
											(buf[55 + (buf[51] & 0xff) * 2 + i * 24] & 0xff) * 256 * 256
													+ (buf[56 + (buf[51] & 0xff) * 2 + i * 24] & 0xff) * 256
													+ (buf[57 + (buf[51] & 0xff) * 2 + i * 24] & 0xff));
									reader.meterPriParm += String.format("$单价2:%d.%02d", buf[58 + buf[51] * 2 + i * 24] & 0xff,
											buf[59 + buf[51] * 2 + i * 24] & 0xff);
									reader.meterPriParm += String.format("$用量2:%d",
											(buf[60 + buf[51] * 2 + i * 24] & 0xff) * 256 * 256
													+ (buf[61 + buf[51] * 2 + i * 24] & 0xff) * 256
													+ (buf[62 + buf[51] * 2 + i * 24] & 0xff));
									reader.meterPriParm += String.format("$单价3:%d.%02d", buf[63 + buf[51] * 2 + i * 24] & 0xff,
											buf[64 + buf[51] * 2 + i * 24] & 0xff);
									if (buf[46] == 1) {
										reader.meterPriParm += String.format("$新单价1:%d.%02d",
												buf[65 + buf[51] * 2 + i * 24] & 0xff, buf[66 + buf[51] * 2 + i * 24] & 0xff);
										reader.meterPriParm += String.format("$新用量1:%d",
												(buf[67 + buf[51] * 2 + i * 24] & 0xff) * 256 * 256
														+ (buf[68 + buf[51] * 2 + i * 24] & 0xff) * 256
														+ (buf[69 + buf[51] * 2 + i * 24] & 0xff));
										reader.meterPriParm += String.format("$新单价2:%d.%02d",
												buf[70 + buf[51] * 2 + i * 24] & 0xff, buf[71 + buf[51] * 2 + i * 24] & 0xff);
										reader.meterPriParm += String.format("$新用量2:%d",
												(buf[72 + buf[51] * 2 + i * 24] & 0xff) * 256 * 256
														+ (buf[73 + buf[51] * 2 + i * 24] & 0xff) * 256
														+ (buf[74 + buf[51] * 2 + i * 24] & 0xff));
										reader.meterPriParm += String.format("$新单价3:%d.%02d",
												buf[75 + buf[51] * 2 + i * 24] & 0xff, buf[76 + buf[51] * 2 + i * 24] & 0xff);
									}
								}
								reader.meterPriParm += String.format("$阶段累计:%d.%02d",
										(buf[53 + buf[51] * 2 + i * 24] & 0xff) * 256 * 256
												+ (buf[54 + buf[51] * 2 + i * 24] & 0xff) * 256
												+ (buf[55 + buf[51] * 2 + i * 24] & 0xff),
										buf[56 + buf[51] * 2 + i * 24] & 0xff);
							} else {
								reader.meterPriParm = "0$0";
								reader.meterPriParm += String.format("$%d.%02d", buf[77] & 0xff, buf[78]);
								if (buf[46] == 1) {
									reader.meterPriParm += String.format("$%02d-%02d-%02d %02d", buf[47] & 0xff, buf[48] & 0xff,
											buf[49] & 0xff, buf[50] & 0xff);
									reader.meterPriParm += String.format("$%d.%02d", buf[89] & 0xff, buf[90] & 0xff);
								}
							}
						} else if (buf[45] == 0) {
							reader.meterPriParm = "1$0";
							reader.meterPriParm += String.format("$%d.%02d", buf[46] & 0xff, buf[47] & 0xff);
							if (buf[58] == 1) {
								reader.meterPriParm += String.format("$20%02d-%02d-%02d %02d:%02d:%02d", buf[59], buf[60],
										buf[61], buf[62], buf[63], buf[64]);
								reader.meterPriParm += String.format("$%d.%02d", buf[65] & 0xff, buf[66] & 0xff);
							}
						} else if (buf[45] == 1) {
							reader.meterPriParm = "1$1";
							reader.meterPriParm += String.format("$%d.%02d", buf[46], buf[47]);
							reader.meterPriParm += String.format("$%d",
									(buf[48] & 0xff) * 256 * 256 + (buf[49] & 0xff) * 256 + (buf[50] & 0xff));
							reader.meterPriParm += String.format("$%d.%02d", buf[51], buf[52]);
							reader.meterPriParm += String.format("$%d",
									(buf[53] & 0xff) * 256 * 256 + (buf[54] & 0xff) * 256 + (buf[55] & 0xff));
							reader.meterPriParm += String.format("$%d.%02d", buf[56], buf[57]);
							reader.meterPriParm += String.format("$%d.%02d", buf[77] * 256 * 256 + buf[78] * 256 + buf[79],
									buf[80]);
							if (buf[58] == 1) {
								reader.meterPriParm += String.format("$20%02d-%02d-%02d %02d:%02d:%02d", buf[59], buf[60],
										buf[61], buf[62], buf[63], buf[64]);
								reader.meterPriParm += String.format("$%d.%02d", buf[65], buf[66]);
								reader.meterPriParm += String.format("$%d",
										(buf[67] & 0xff) * 256 * 256 + (buf[68] & 0xff) * 256 + (buf[69] & 0xff));
								reader.meterPriParm += String.format("$%d.%02d", buf[70], buf[71]);
								reader.meterPriParm += String.format("$%d",
										(buf[72] & 0xff) * 256 * 256 + (buf[73] & 0xff) * 256 + (buf[74] & 0xff));
								reader.meterPriParm += String.format("$%d.%02d", buf[75], buf[76]);
							}
						}
					}
					// Four bytes from offset 0x7C of the selected file. The reply is not parsed;
					// only its status decides whether 22 is returned.
					if (reader.isND == 1) {
						cmd = rwSendData("00b0007C04");
						try {
							ot.write(cmd, 0, cmd.length);
							result = getReadData(in, ot, reader);
							if (result != 0) {
								if (result == -2) {
									return -2;
								}
								return 22;
							}
						} catch (Exception e) {
							return 22;
						}
					}
					// History and check entries from file 0005, as in the type 7 branch, numbered
					// 23 to 28.
					cmd = rwSendData("00a40000020005");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 23;
						}
					} catch (Exception e) {
						return 23;
					}
					buf = new byte[512];
					cmd = rwSendData("00b0000031");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 24;
						}
					} catch (Exception e) {
						return 24;
					}
					part1 = reader.byRecv;
					len1 = reader.intRecv;
					System.arraycopy(part1, 4, buf, 0, len1 - 7);
					cmd = rwSendData("00b0003132");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 25;
						}
					} catch (Exception e) {
						return 25;
					}
					part2 = reader.byRecv;
					len2 = reader.intRecv;
					System.arraycopy(part2, 4, buf, len1 - 7, len2 - 7);
					reader.hisGasParm = String.format("20%02d-%02d", buf[96] & 0xff, buf[97] & 0xff);
					for (int i = 0; i < 24; i++) {
						value = (buf[i * 4] & 0xff) * 256 * 256 + (buf[i * 4 + 1] & 0xff) * 256
								+ (buf[i * 4 + 2] & 0xff) + (buf[i * 4 + 3] & 0xff) / 100.0;
						reader.hisGasParm += "$" + (i + 1) + ":" + String.format("%.02f", value);
					}
					if ((buf[98] & 0xff) == 255) {
						buf = new byte[512];
						cmd = rwSendData(String.format("00b00063%02x", 48));
						try {
							ot.write(cmd, 0, cmd.length);
							result = getReadData(in, ot, reader);
							if (result != 0) {
								if (result == -2) {
									return -2;
								}
								return 26;
							}
						} catch (Exception e) {
							return 26;
						}
						part1 = reader.byRecv;
						len1 = reader.intRecv;
						System.arraycopy(part1, 4, buf, 0, len1 - 7);
						cmd = rwSendData(String.format("00b00093%02x", 42));
						try {
							ot.write(cmd, 0, cmd.length);
							result = getReadData(in, ot, reader);
							if (result != 0) {
								if (result == -2) {
									return -2;
								}
								return 27;
							}
						} catch (Exception e) {
							return 27;
						}
						part2 = reader.byRecv;
						len2 = reader.intRecv;
						System.arraycopy(part2, 4, buf, len1 - 7, len2 - 7);
						reader.checkParm = "";
						for (int i = 0; i < 15 && (buf[i * 6] != 0 || buf[i * 6 + 1] != 0 || buf[i * 6 + 2] != 0); i++) {
							reader.checkParm += String.format("安检信息%d: %x%02x%02x  %02d年%02d月%02d日", i + 1, buf[i * 6],
									buf[i * 6 + 1], buf[i * 6 + 2], buf[i * 6 + 3], buf[i * 6 + 4], buf[i * 6 + 5]);
						}
					}
					cmd = rwSendData("00b085C112");
					try {
						ot.write(cmd, 0, cmd.length);
						result = getReadData(in, ot, reader);
						if (result != 0) {
							if (result == -2) {
								return -2;
							}
							return 28;
						}
					} catch (Exception e) {
						return 28;
					}
					reader.IsMeterChackBad = 0;
					if ((reader.byRecv[4] & 0xff) == 170 && (reader.byRecv[5] & 0xff) == 85) {
						reader.IsMeterChackBad = 1;
						reader.meterCheckYear = String.valueOf(reader.byRecv[7]);
						reader.meterBadYear = String.valueOf(reader.byRecv[8]);
						reader.meterWarnQL1 = String.valueOf(reader.byRecv[9]);
						reader.meterWarnQL2 = String.valueOf(reader.byRecv[10]);
						value = (reader.byRecv[11] & 0xff) * 256 * 256 + (reader.byRecv[12] & 0xff) * 256
								+ (reader.byRecv[13] & 0xff) + (reader.byRecv[14] & 0xff) / 100.0;
						reader.meterTZQL = String.format("%.02f", value);
						value = (reader.byRecv[15] & 0xff) * 256 * 256 + (reader.byRecv[16] & 0xff) * 256
								+ (reader.byRecv[17] & 0xff) + (reader.byRecv[18] & 0xff) / 100.0;
						reader.meterLastTZQL = String.format("%.02f", value);
						reader.meterLastTZDate = String.format("%02d-%02d-%02d", reader.byRecv[19], reader.byRecv[20],
								reader.byRecv[21]);
					}
					break;
				}
				case 119:
					reader.cardType = "密钥修改卡";
					reader.intCardType = 15;
					break;
				default:
					// Codes with no case above report 未知卡 and 14 and read nothing more.
					reader.cardType = "未知卡";
					reader.intCardType = 14;
					break;
				}
			} else {
				// CPU path. Frames go through rwSendDataCPU. The result of the first select is not
				// checked; only an exception returns 2.
				reader.IsRfOrCpu = 1;
				byte[] cmd = rwSendDataCPU("00a40000023f01");
				try {
					ot.write(cmd, 0, cmd.length);
					result = getReadData(in, ot, reader);
				} catch (Exception e) {
					return 2;
				}
				cmd = rwSendDataCPU("00a40000020021");
				try {
					ot.write(cmd, 0, cmd.length);
					result = getReadData(in, ot, reader);
					if (result != 0) {
						if (result == -2) {
							return -2;
						}
						return 3;
					}
				} catch (Exception e) {
					return 3;
				}
				// Five bytes from offset 0 of file 0021 form the card number. No type code is read
				// on this path, so cardType and intCardType are left unset.
				cmd = rwSendDataCPU("00b0000005");
				try {
					ot.write(cmd, 0, cmd.length);
					result = getReadData(in, ot, reader);
					if (result != 0) {
						if (result == -2) {
							return -2;
						}
						return 5;
					}
				} catch (Exception e) {
					return 5;
				}
				reader.cardNum = Hex.intToHexString(reader.byRecv[4] & 0xff) + Hex.intToHexString(reader.byRecv[5] & 0xff)
						+ Hex.intToHexString(reader.byRecv[6] & 0xff) + Hex.intToHexString(reader.byRecv[7] & 0xff)
						+ Hex.intToHexString(reader.byRecv[8] & 0xff);
				// READ RECORD with P2 0x14 (record 1 of short file 2), parsed with the same sign
				// rule as the RF balance.
				cmd = rwSendDataCPU("00b2011404");
				try {
					ot.write(cmd, 0, cmd.length);
					result = getReadData(in, ot, reader);
					if (result != 0) {
						if (result == -2) {
							return -2;
						}
						return 7;
					}
				} catch (Exception e) {
					return 7;
				}
				Double value;
				if ((reader.byRecv[4] & 0x80) != 0) {
					reader.byRecv[4] = (byte) ~reader.byRecv[4];
					reader.byRecv[5] = (byte) ~reader.byRecv[5];
					reader.byRecv[6] = (byte) ~reader.byRecv[6];
					value = (reader.byRecv[4] & 0xff) * 256 * 256 + (reader.byRecv[5] & 0xff) * 256
							+ (reader.byRecv[6] & 0xff) + (reader.byRecv[7] & 0xff) / 100.0;
					value = -value;
				} else {
					value = (reader.byRecv[4] & 0xff) * 256 * 256 + (reader.byRecv[5] & 0xff) * 256
							+ (reader.byRecv[6] & 0xff) + (reader.byRecv[7] & 0xff) / 100.0;
				}
				reader.remainAmount = String.format("%.02f", value);
				// Two bytes at offset 7 of short file 7 give a 16-bit buy count, where the RF path
				// uses a single byte.
				cmd = rwSendDataCPU("00b0870702");
				try {
					ot.write(cmd, 0, cmd.length);
					result = getReadData(in, ot, reader);
					if (result != 0) {
						if (result == -2) {
							return -2;
						}
						return 6;
					}
				} catch (Exception e) {
					return 6;
				}
				reader.buyCount = (reader.byRecv[4] & 0xff) * 256 + (reader.byRecv[5] & 0xff);
			}
			// Closing frame (1, 8, 9). A failed reply or an exception gives 30; only a completed
			// reply lets the method return 0.
			byFw = new byte[3];
			byFw[0] = 1;
			byFw[1] = 8;
			byFw[2] = 9;
			try {
				ot.write(byFw, 0, byFw.length);
				result = getReadPowerData(in, ot, reader);
				if (result != 0) {
					return 30;
				}
				return 0;
			} catch (Exception e) {
				// 发送失败时按30返回
			}
			return 30;
		} catch (Exception e) {
			// Exceptions outside the per-step handlers end here as -1, such as an index outside
			// buf or byRecv while parsing.
			return -1;
		}
	}

    /**
     * Connection state shared by the server exchanges: connectSocket sets all three fields and
     * closeSocket closes and clears them. Each exchange connects, writes one request, reads once
     * and closes, so one instance holds at most one connection, and two calls running on the same
     * instance at once would share these fields.
     */
    private Socket socket = null;
    private OutputStream outStream = null;
    private InputStream inStream = null;

    /**
     * Writes one card after the same power frame and first firmware probe as readRfCard. For type
     * code 0x22 with a zero balance, it runs server-supplied commands and then a second server
     * round for the amount. For the listed service codes, it runs one server-supplied command,
     * writes the chosen type byte and writes type-specific data. Returns 0 after the closing
     * frame; any other value names the failing step, and the same number is reused across
     * branches.
     */
    public int writeRfCard(InputStream is, OutputStream os, ReadCard myReadCard, WriCard myWriCard) {
        // i, j, k and l later hold the four reply lengths in the cardType 0x0b branch. tmpLong1 to
        // tmpLong4 hold the bytes of a split amount.
        int i = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        byte[] senddata = new byte[512];
        byte[] bydata = new byte[512];
        byte[] byServer = new byte[512];
        byte[] tempbyte = new byte[512];
        String strFW = "";
        String strSendServer = "";
        String strRandom = "";
        String strServer = "";
        // strParm is reused: first for the server's list of card commands, then for the fields of
        // checkBadParm, parmSetParm or changeMeterParm.
        String strParm[] = new String[50];
        String strTemp1 = "";
        String strTemp2 = "";
        String strMoney = "";
        Long tmpLong1, tmpLong2, tmpLong3, tmpLong4;
        // nRet carries each helper's result: 0 for success, -2 for a 0x56 reply byte and -1 for
        // anything else.
        int nRet = -1;
        try {
            try {
                // Same power frame (29) and first firmware probe as readRfCard, but no second
                // probe is tried, so any failure ends the write with 1 or -2.
                bydata = new byte[]{0x01, 0x02, 0x03};
                os.write(bydata, 0, bydata.length);
                nRet = getReadPowerData(is, os, myReadCard);
                if (nRet != 0)
                    return 29;
            } catch (Exception e) {
                return 29;
            }

            try {
                bydata = new byte[]{0x01, 0x18, 0x19};
                os.write(bydata, 0, bydata.length);
                nRet = getReadFWData(is, os, myReadCard);
                if (nRet != 0) {
                    if (nRet == -2)
                        return -2;
                    return 1;
                }
            } catch (Exception e) {
                return 1;
            }

            // Selects 3F01 and then 0021; unlike readRfCard, 3F00 is not selected first.
            senddata = rwSendData("00a40000023f01");
            try {
                os.write(senddata, 0, senddata.length);
                nRet = getReadData(is, os, myReadCard);
                if (nRet != 0) {
                    if (nRet == -2)
                        return -2;
                    return 2;
                }
            } catch (Exception e) {
                return 2;
            }
            senddata = rwSendData("00a40000020021");
            try {
                os.write(senddata, 0, senddata.length);
                nRet = getReadData(is, os, myReadCard);
                if (nRet != 0) {
                    if (nRet == -2)
                        return -2;
                    return 3;
                }
            } catch (Exception e) {
                return 3;
            }
            // Eight bytes from offset 0x0C of file 0021. Their hex text (strRecv without its first
            // 8 and last 6 characters) becomes strFW, which is sent to the server in the 3002
            // requests.
            senddata = rwSendData("00b0000c08");
            try {
                os.write(senddata, 0, senddata.length);
                nRet = getReadData(is, os, myReadCard);
                if (nRet != 0) {
                    if (nRet == -2)
                        return -2;
                    return 4;
                }
            } catch (Exception e) {
                return 4;
            }
            strFW = myReadCard.strRecv.substring(8, myReadCard.strRecv.length() - 6);
            // One byte at offset 0x0B: the type code readRfCard switches on, and the byte that the
            // service-card branches below overwrite.
            senddata = rwSendData("00b0000b01");
            try {
                os.write(senddata, 0, senddata.length);
                nRet = getReadData(is, os, myReadCard);
                if (nRet != 0) {
                    if (nRet == -2)
                        return -2;
                    return 4;
                }
            } catch (Exception e) {
                return 4;
            }
            // 0x22 branch. The balance comes first, from 805C or, if that fails, from READ RECORD,
            // and nType records which one (1 or 0) for the server.
            if (myReadCard.byRecv[4] == 0x22) {
                int nType = 1;
                senddata = rwSendData("805c000204");
                try {
                    os.write(senddata, 0, senddata.length);
                    nRet = getReadData(is, os, myReadCard);
                    if (nRet != 0) {
                        if (nRet == -2)
                            return -2;

                        // READ RECORD fallback. nType 0 tells the server that 805C did not answer.
                        senddata = rwSendData("00b2011404");
                        try {
                            os.write(senddata, 0, senddata.length);
                            nRet = getReadData(is, os, myReadCard);
                            if (nRet != 0) {
                                if (nRet == -2)
                                    return -2;
                                return 6;
                            }
                        } catch (Exception e) {
                            return 6;
                        }
                        nType = 0;
                    }
                } catch (Exception e) {
                    return 6;
                }
                // Writing goes on only when all four balance bytes are zero; any non-zero byte
                // returns 7.
                if (myReadCard.byRecv[4] != 0 || myReadCard.byRecv[5] != 0 || myReadCard.byRecv[6] != 0 || myReadCard.byRecv[7] != 0) {
                    return 7;
                } else {
                    //通过网络到服务器查
                    try {
                        // getIP resolves the host part and connectSocket resolves the result
                        // again. A connect failure or exception gives 8 in every server round of
                        // this branch.
                        nRet = connectSocket(getIP(myWriCard.serverIP));
                        if (nRet != 0)
                            return 8;
                    } catch (Exception e) {
                        return 8;
                    }
                    // Request 3001 has the body nType|cardNum|buyCount mod 256|cardType|wriParm
                    // and the framing "683001", the body's character count padded to four digits,
                    // the body, then "AA16". A 9-character body "1|2|3|4|5" gives
                    // "68300100091|2|3|4|5AA16".
                    strSendServer = String.valueOf(nType) + "|" + myWriCard.cardNum + "|" + (myWriCard.buyCount % 256) + "|" + myWriCard.cardType + "|" + myWriCard.wriParm;
                    strSendServer = "683001" + addZeroForNum(String.valueOf(strSendServer.length()), 4) + strSendServer + "AA16";
                    byServer = strSendServer.getBytes();
                    try {
                        outStream.write(byServer, 0, byServer.length);
                        // Only one read of up to 1024 bytes is taken, decoded with the platform
                        // charset and cut to inLen characters. The reply must contain "683081" and
                        // ";". Its first 10 characters (a six-character header and a four-digit
                        // length, as on requests) and its last 6 are dropped, and the rest is
                        // split on "|" into card commands.
                        if (!socket.isClosed()) {
                            byte[] inBuff = new byte[1024];
                            int inLen = inStream.read(inBuff);
                            if (inLen <= 0) {
                                closeSocket();
                                return 9;
                            }
                            strServer = new String(inBuff);
                            strServer = String.copyValueOf(strServer.toCharArray(), 0, inLen);
                            if (!strServer.contains("683081") || !strServer.contains(";")) {
                                closeSocket();
                                return 9;
                            }
                            strServer = strServer.substring(10, strServer.length() - 6);
                            strParm = strServer.split("\\|");
                        }
                    } catch (Exception e) {
                        closeSocket();
                        return 9;
                    }
                    closeSocket();
                    //取随机数
                    senddata = rwSendData("0084000008");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 10;
                        }
                    } catch (Exception e) {
                        return 10;
                    }
                    // strRandom is reused: it holds the challenge data here, the server's reply
                    // command next, and other command text below.
                    strRandom = myReadCard.strRecv.substring(8, myReadCard.strRecv.length() - 6);
                    //连服务器
                    try {
                        nRet = connectSocket(getIP(myWriCard.serverIP));
                        if (nRet != 0)
                            return 8;
                    } catch (Exception e) {
                        return 8;
                    }
                    // Request 3002 has the body strFW|random|cardType|; and its reply must contain
                    // "683082".
                    strSendServer = strFW + "|" + strRandom + "|" + myWriCard.cardType + "|;";
                    strSendServer = "683002" + addZeroForNum(String.valueOf(strSendServer.length()), 4) + strSendServer + "AA16";
                    byServer = strSendServer.getBytes();
                    try {
                        outStream.write(byServer, 0, byServer.length);
                        if (!socket.isClosed()) {
                            byte[] inBuff = new byte[1024];
                            int inLen = inStream.read(inBuff);
                            if (inLen <= 0) {
                                closeSocket();
                                return 11;
                            }
                            strServer = new String(inBuff);
                            strServer = String.copyValueOf(strServer.toCharArray(), 0, inLen);
                            if (!strServer.contains("683082") || !strServer.contains(";")) {
                                closeSocket();
                                return 11;
                            }
                            strRandom = strServer.substring(10, strServer.length() - 6);
                        }
                    } catch (Exception e) {
                        closeSocket();
                        return 11;
                    }
                    closeSocket();

                    //发送服务器返回的指令
                    senddata = rwSendData(strRandom);
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            closeSocket();
                            return 12;
                        }
                    } catch (Exception e) {
                        return 12;
                    }

                    //逐条发送服务器返回的写卡指令
                    nRet = 0;
                    for (int n = 0; n < strParm.length; n++) {
                        senddata = rwSendData(strParm[n]);
                        try {
                            os.write(senddata, 0, senddata.length);
                            nRet = getReadData(is, os, myReadCard);
                            if (nRet != 0) {
                                if (nRet != -2)
                                    nRet = -1;
                                break;
                            }
                        } catch (Exception e) {
                            nRet = -1;
                            break;
                        }
                    }
                    if (nRet == -1)
                        return 13; // 写卡失败
                    else if (nRet == -2)
                        return -2;

                    // checkBadParm "a|b|c|d" becomes a 12-byte write at offset 0x20 of short file
                    // 8: AA 55, 00 00, a, 00 00, b, 00 00, c, d, when each value gives two hex
                    // digits. readRfCard then reads a as cardCheckYear, b as cardBadYear, c and d
                    // as the warning values, and zeros for JTLJParm and both day counts.
                    if (myWriCard.checkBadParm != null && myWriCard.checkBadParm.length() > 0) {
                        strParm = myWriCard.checkBadParm.split("\\|");
                        strRandom = "00D688200CAA550000" + Hex.intToHexString(Integer.valueOf(strParm[0])) + "0000" + Hex.intToHexString(Integer.valueOf(strParm[1])) +
                                "0000" + Hex.intToHexString(Integer.valueOf(strParm[2])) + Hex.intToHexString(Integer.valueOf(strParm[3]));
                        senddata = rwSendData(strRandom);
                        try {
                            os.write(senddata, 0, senddata.length);
                            nRet = getReadData(is, os, myReadCard);
                            if (nRet != 0) {
                                if (nRet == -2)
                                    return -2;
                                return 21;
                            }
                        } catch (Exception e) {
                            return 21;
                        }
                    }

                    // 805C is sent again to choose how the amount is loaded. Success keeps nType 1
                    // (VERIFY, then the 8050 command with the amount); a failure switches to
                    // reading record 1 of file 0002.
                    nType = 1;
                    senddata = rwSendData("805c000204");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            nType = 0;
                        }
                    } catch (Exception e) {
                        return 14;
                    }

                    if (nType == 1) {
                        // VERIFY with fixed data. A failure returns 15 before the amount is sent.
                        senddata = rwSendData("0020000403793146");
                        try {
                            os.write(senddata, 0, senddata.length);
                            nRet = getReadData(is, os, myReadCard);
                            if (nRet != 0) {
                                if (nRet == -2)
                                    return -2;
                                return 15;
                            }
                        } catch (Exception e) {
                            return 15;
                        }
                        // The amount is split into three big-endian bytes, so 100000 gives 0x01,
                        // 0x86, 0xA0. Only amounts from 0 to 16777215 fit in the three bytes.
                        tmpLong1 = myWriCard.amount / 256L / 256L % 256L;
                        tmpLong2 = myWriCard.amount / 256L % 256L;
                        tmpLong3 = myWriCard.amount % 256L;
                        strMoney = Hex.longToHexString(tmpLong1) + Hex.longToHexString(tmpLong2) + Hex.longToHexString(tmpLong3);
                        // The data length 0x0B matches the 1 + 3 + 7 bytes appended. The reply's
                        // data hex becomes strRandom for request 3003.
                        senddata = rwSendData("805000020B01" + strMoney + "00112233445566");
                        try {
                            os.write(senddata, 0, senddata.length);
                            nRet = getReadData(is, os, myReadCard);
                            if (nRet != 0) {
                                if (nRet == -2)
                                    return -2;
                                return 16;
                            }
                        } catch (Exception e) {
                            closeSocket();
                            return 16;
                        }
                        // The 8050 reply's data hex is forwarded to the server unchanged.
                        strRandom = myReadCard.strRecv.substring(8, myReadCard.strRecv.length() - 6);
                        //连服务器
                        try {
                            nRet = connectSocket(getIP(myWriCard.serverIP));
                            if (nRet != 0)
                                return 8;
                        } catch (Exception e) {
                            return 8;
                        }
                        // Request 3003 carries that reply, the card number, the amount, the buy
                        // count mod 256 and the card type. Its reply must contain "683083".
                        strSendServer = strRandom + "|" + myWriCard.cardNum + "|" + myWriCard.amount + "|" + (myWriCard.buyCount % 256) + "|" + myWriCard.cardType + "|;";
                        strSendServer = "683003" + addZeroForNum(String.valueOf(strSendServer.length()), 4) + strSendServer + "AA16";
                        byServer = strSendServer.getBytes();
                        try {
                            outStream.write(byServer, 0, byServer.length);
                            if (!socket.isClosed()) {
                                byte[] inBuff = new byte[1024];
                                int inLen = inStream.read(inBuff);
                                if (inLen > 0) {
                                    strServer = new String(inBuff);
                                    strServer = String.copyValueOf(strServer.toCharArray(), 0, inLen);
                                    if (!strServer.contains("683083") || !strServer.contains(";")) {
                                        closeSocket();
                                        return 17;
                                    }
                                    strRandom = strServer.substring(10, strServer.length() - 6);
                                } else {
                                    closeSocket();
                                    return 17;
                                }
                            }
                        } catch (Exception e) {
                            closeSocket();
                            return 17;
                        }
                        closeSocket();
                    } else {
                        // nType 0 path: select file 0002 and read record 1. The record's data hex
                        // is sent in request 3004, whose reply must contain "683084". Both reply
                        // checks return 17.
                        senddata = rwSendData("00a4000002" + "0002");
                        try {
                            os.write(senddata, 0, senddata.length);
                            nRet = getReadData(is, os, myReadCard);
                            if (nRet != 0) {
                                if (nRet == -2)
                                    return -2;
                                return 18;
                            }
                        } catch (Exception e) {
                            return 18;
                        }
                        // P2 0x04 reads record 1 of the file just selected.
                        senddata = rwSendData("00B2010404");
                        try {
                            os.write(senddata, 0, senddata.length);
                            nRet = getReadData(is, os, myReadCard);
                            if (nRet != 0) {
                                if (nRet == -2)
                                    return -2;
                                return 19;
                            }
                        } catch (Exception e) {
                            return 19;
                        }

                        strRandom = myReadCard.strRecv.substring(8, myReadCard.strRecv.length() - 6);
                        //连服务器
                        try {
                            nRet = connectSocket(getIP(myWriCard.serverIP));
                            if (nRet != 0)
                                return 8;
                        } catch (Exception e) {
                            return 8;
                        }
                        strSendServer = strRandom + "|" + myWriCard.cardNum + "|" + myWriCard.amount + "|" + (myWriCard.buyCount % 256) + "|" + myWriCard.cardType + "|;";
                        strSendServer = "683004" + addZeroForNum(String.valueOf(strSendServer.length()), 4) + strSendServer + "AA16";
                        byServer = strSendServer.getBytes();
                        try {
                            outStream.write(byServer, 0, byServer.length);
                            if (!socket.isClosed()) {
                                byte[] inBuff = new byte[1024];
                                int inLen = inStream.read(inBuff);
                                if (inLen > 0) {
                                    strServer = new String(inBuff);
                                    strServer = String.copyValueOf(strServer.toCharArray(), 0, inLen);
                                    if (!strServer.contains("683084") || !strServer.contains(";")) {
                                        closeSocket();
                                        return 17;
                                    }
                                    strRandom = strServer.substring(10, strServer.length() - 6);
                                } else {
                                    closeSocket();
                                    return 17;
                                }
                            }
                        } catch (Exception e) {
                            closeSocket();
                            return 17;
                        }
                        closeSocket();
                    }

                    //发送服务器返回的指令
                    senddata = rwSendData(strRandom);
                    // The reply from 3003 or 3004 is the last card command of this branch; a
                    // failure returns 20.
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 20;
                        }
                    } catch (Exception e) {
                        return 20;
                    }
                }
            } else if (myReadCard.byRecv[4] == 0x03 || myReadCard.byRecv[4] == 0x05 || myReadCard.byRecv[4] == 0x08
                    || myReadCard.byRecv[4] == 0x0a || myReadCard.byRecv[4] == 0x07 || myReadCard.byRecv[4] == 0x09
                    || myReadCard.byRecv[4] == 0x0c) {
                //取随机数
                senddata = rwSendData("0084000008");
                // Service-card branch for type codes 3, 5, 7, 8, 9, 10 and 12: GET CHALLENGE,
                // request 3002 with strFW, the random and a fixed 1, then the reply sent as one
                // card command. Errors here run 5 to 9, unlike the 0x22 branch.
                try {
                    os.write(senddata, 0, senddata.length);
                    nRet = getReadData(is, os, myReadCard);
                    if (nRet != 0) {
                        if (nRet == -2)
                            return -2;
                        return 5;
                    }
                } catch (Exception e) {
                    return 5;
                }
                strRandom = myReadCard.strRecv.substring(8, myReadCard.strRecv.length() - 6);
                //连服务器
                try {
                    nRet = connectSocket(getIP(myWriCard.serverIP));
                    if (nRet != 0)
                        return 6;
                } catch (Exception e) {
                    return 6;
                }
                strSendServer = strFW + "|" + strRandom + "|" + 1 + "|;";
                strSendServer = "683002" + addZeroForNum(String.valueOf(strSendServer.length()), 4) + strSendServer + "AA16";
                byServer = strSendServer.getBytes();
                try {
                    outStream.write(byServer, 0, byServer.length);
                    if (!socket.isClosed()) {
                        byte[] inBuff = new byte[1024];
                        int inLen = inStream.read(inBuff);
                        if (inLen <= 0) {
                            closeSocket();
                            return 7;
                        }
                        strServer = new String(inBuff);
                        strServer = String.copyValueOf(strServer.toCharArray(), 0, inLen);
                        if (!strServer.contains("683082") || !strServer.contains(";")) {
                            closeSocket();
                            return 7;
                        }
                        strRandom = strServer.substring(10, strServer.length() - 6);
                    }
                } catch (Exception e) {
                    closeSocket();
                    return 7;
                }
                closeSocket();
                senddata = rwSendData(strRandom);
                try {
                    os.write(senddata, 0, senddata.length);
                    nRet = getReadData(is, os, myReadCard);
                    if (nRet != 0) {
                        if (nRet == -2)
                            return -2;
                        closeSocket();
                        return 8;
                    }
                } catch (Exception e) {
                    return 8;
                }
                // File 0021 is selected again before the type byte at offset 0x0B is rewritten.
                senddata = rwSendData("00a40000020021");
                try {
                    os.write(senddata, 0, senddata.length);
                    nRet = getReadData(is, os, myReadCard);
                    if (nRet != 0) {
                        if (nRet == -2)
                            return -2;
                        return 9;
                    }
                } catch (Exception e) {
                    return 9;
                }

                // cardType 4 writes code 3, which readRfCard labels 参数设置卡 with intCardType 4. A
                // 3001 round with a fixed body prefix then returns card commands, which are sent
                // as in the 0x22 branch.
                if (myWriCard.cardType == 0x04) {
                    senddata = rwSendData("00d6000b0103");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;

                            return 10;
                        }
                    } catch (Exception e) {
                        return 10;
                    }

                    //连服务器
                    try {
                        nRet = connectSocket(getIP(myWriCard.serverIP));
                        if (nRet != 0)
                            return 10;
                    } catch (Exception e) {
                        return 10;
                    }
                    // The body is a fixed prefix plus wriParm, with no trailing ";" added here.
                    // The reply must contain "683081".
                    strSendServer = "1|0820014008|1|1|" + myWriCard.wriParm;
                    strSendServer = "683001" + addZeroForNum(String.valueOf(strSendServer.length()), 4) + strSendServer + "AA16";
                    byServer = strSendServer.getBytes();
                    try {
                        outStream.write(byServer, 0, byServer.length);
                        if (!socket.isClosed()) {
                            byte[] inBuff = new byte[1024];
                            int inLen = inStream.read(inBuff);
                            if (inLen <= 0) {
                                closeSocket();
                                return 11;
                            }
                            strServer = new String(inBuff);
                            strServer = String.copyValueOf(strServer.toCharArray(), 0, inLen);
                            if (!strServer.contains("683081") || !strServer.contains(";")) {
                                closeSocket();
                                return 11;
                            }
                            strServer = strServer.substring(10, strServer.length() - 6);
                            strParm = strServer.split("\\|");
                        }
                    } catch (Exception e) {
                        closeSocket();
                        return 11;
                    }
                    closeSocket();

                    //逐条发送服务器返回的写卡指令
                    nRet = 0;
                    // Same send loop as the 0x22 branch: it stops at the first failure, returns 12
                    // for a failure and passes -2 through.
                    for (int n = 0; n < strParm.length; n++) {
                        senddata = rwSendData(strParm[n]);
                        try {
                            os.write(senddata, 0, senddata.length);
                            nRet = getReadData(is, os, myReadCard);
                            if (nRet != 0) {
                                if (nRet != -2)
                                    nRet = -1;
                                break;
                            }
                        } catch (Exception e) {
                            nRet = -1;
                            break;
                        }
                    }
                    if (nRet == -1)
                        return 12; // 写卡失败
                    else if (nRet == -2)
                        return -2;

                    // parmSetParm needs 11 '|'-separated integers and fills 44 bytes (0x2C) at
                    // offset 0 of short file 8: p0 to p2, four zeros, A5 00, three zeros, p3 as
                    // two bytes, 18 zeros, then AA 55, p4 (two bytes), p5, p6 (two bytes), p7, p8
                    // (two bytes), p9 and p10. Bytes 32 onward are what readRfCard decodes as
                    // JTLJParm through cardWarnQL2.
                    strParm = myWriCard.parmSetParm.split("\\|");
                    strRandom = "00d688002c" + Hex.intToHexString(Integer.valueOf(strParm[0])) + Hex.intToHexString(Integer.valueOf(strParm[1])) + Hex.intToHexString(Integer.valueOf(strParm[2])) + "00000000" +
                            "A500" + "000000" + Hex.intToHexString(Integer.valueOf(strParm[3]) / 256) + Hex.intToHexString(Integer.valueOf(strParm[3]) % 256) + "000000000000000000000000000000000000" +
                            "AA55" + Hex.intToHexString(Integer.valueOf(strParm[4]) / 256) + Hex.intToHexString(Integer.valueOf(strParm[4]) % 256) + Hex.intToHexString(Integer.valueOf(strParm[5])) +
                            Hex.intToHexString(Integer.valueOf(strParm[6]) / 256) + Hex.intToHexString(Integer.valueOf(strParm[6]) % 256) + Hex.intToHexString(Integer.valueOf(strParm[7])) + Hex.intToHexString(Integer.valueOf(strParm[8]) / 256) +
                            Hex.intToHexString(Integer.valueOf(strParm[8]) % 256) + Hex.intToHexString(Integer.valueOf(strParm[9])) + Hex.intToHexString(Integer.valueOf(strParm[10]));
                    senddata = rwSendData(strRandom);
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 13;
                        }
                    } catch (Exception e) {
                        return 13;
                    }
                } else if (myWriCard.cardType == 0x05) {
                    // cardType 5 writes code 5 (时间设置卡), then seven bytes at offset 0 of file 0004.
                    senddata = rwSendData("00d6000b0105");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 10;
                        }
                    } catch (Exception e) {
                        return 10;
                    }
                    senddata = rwSendData("00a40000020004");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 11;
                        }
                    } catch (Exception e) {
                        return 11;
                    }

                    // dateTime needs at least 14 digits, and each pair becomes one byte by its
                    // decimal value, so "01020304050607" writes 01 to 07. A non-numeric or short
                    // string throws before the inner try and ends in the outer catch as -1.
                    senddata = rwSendData("00d6000007" + Hex.intToHexString(Integer.valueOf(myWriCard.dateTime.substring(0, 2))) + Hex.intToHexString(Integer.valueOf(myWriCard.dateTime.substring(2, 4))) +
                            Hex.intToHexString(Integer.valueOf(myWriCard.dateTime.substring(4, 6))) + Hex.intToHexString(Integer.valueOf(myWriCard.dateTime.substring(6, 8))) +
                            Hex.intToHexString(Integer.valueOf(myWriCard.dateTime.substring(8, 10))) + Hex.intToHexString(Integer.valueOf(myWriCard.dateTime.substring(10, 12))) +
                            Hex.intToHexString(Integer.valueOf(myWriCard.dateTime.substring(12, 14))));//写入时间
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 12;
                        }
                    } catch (Exception e) {
                        return 12;
                    }
                } else if (myWriCard.cardType == 0x06) {

                    // cardType 6 writes code 8 (清零卡) and two fixed bytes at offset 7 of short file
                    // 4.
                    senddata = rwSendData("00d6000b0108");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;

                            return 10;
                        }
                    } catch (Exception e) {
                        return 10;
                    }

                    senddata = rwSendData("00d68407020162");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;

                            return 11;
                        }
                    } catch (Exception e) {
                        return 11;
                    }
                } else if (myWriCard.cardType == 0x07) {
                    // cardType 7 writes code 0x0A (维修卡) and nothing else.
                    senddata = rwSendData("00d6000b010a");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;

                            return 10;
                        }
                    } catch (Exception e) {
                        return 10;
                    }
                } else if (myWriCard.cardType == 0x08) {
                    // cardType 8 writes code 7 (检测卡), then zeroes 32 bytes at offset 0 of short
                    // file 3 and two bytes at offset 0xC1 of short file 5, where readRfCard looks
                    // for the 0xAA, 0x55 marker of the meter check fields.
                    senddata = rwSendData("00d6000b0107");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;

                            return 10;
                        }
                    } catch (Exception e) {
                        return 10;
                    }

                    senddata = rwSendData("00d68300200000000000000000000000000000000000000000000000000000000000000000");//参数
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;

                            return 11;
                        }
                    } catch (Exception e) {
                        return 11;
                    }
                    senddata = rwSendData("00d685C1020000");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;

                            return 12;
                        }
                    } catch (Exception e) {
                        return 12;
                    }
                } else if (myWriCard.cardType == 0x09) {
                    // cardType 9 writes code 9 (安检卡). workNum then goes to offset 0 of the
                    // selected file 0021 under a length byte of 5, so workNum is expected as ten
                    // hex digits. readRfCard reads these bytes back as cardNum and, for this type,
                    // the first three as workNum.
                    senddata = rwSendData("00d6000b0109");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 10;
                        }
                    } catch (Exception e) {
                        return 10;
                    }

                    senddata = rwSendData("00d6000005" + myWriCard.workNum);//写工号
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 11;
                        }
                    } catch (Exception e) {
                        return 11;
                    }
                } else if (myWriCard.cardType == 0x0a) {
                    // cardType 0x0A writes code 0x0C, then 0x5A at offset 9 of short file 4, which
                    // readRfCard reports as 换表卡1. It then zeroes 16 bytes of short file 3 and two
                    // bytes at offset 0 of short file 5.
                    senddata = rwSendData("00d6000b010c");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 10;
                        }
                    } catch (Exception e) {
                        return 10;
                    }

                    senddata = rwSendData("00d68409015A");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 11;
                        }
                    } catch (Exception e) {
                        return 11;
                    }

                    senddata = rwSendData("00d683001000000000000000000000000000000000");//参数
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 11;
                        }
                    } catch (Exception e) {
                        return 11;
                    }

                    senddata = rwSendData("00d68500020000");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 12;
                        }
                    } catch (Exception e) {
                        return 12;
                    }
                } else if (myWriCard.cardType == 0x0b) {
                    // cardType 0x0B needs offset 9 of short file 4 to hold 0x5B; any other value
                    // returns 5 before anything is written.
                    senddata = rwSendData("00b0840901");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;

                            return 10;
                        }
                    } catch (Exception e) {
                        return 10;
                    }

                    if ((myReadCard.byRecv[4] & 0x00ff) != 0x5b) {
                        return 5;
                    }
                    //依次读出四段数据，拼接到tempbyte
                    tempbyte = new byte[1024];
                    // The meter image is gathered like readRfCard's file 0003 reads. The first two
                    // chunks come from short file 3 and the last two from the selected file 0021,
                    // because their P1 names no file. strFW is rebuilt from the first two chunks
                    // only: 94 bytes, 188 hex characters, when both replies are full.
                    strFW = "";
                    senddata = rwSendData("00b0830030");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 11;
                        }
                    } catch (Exception e) {
                        return 11;
                    }
                    bydata = myReadCard.byRecv;
                    i = myReadCard.intRecv;
                    // Each chunk is placed at the sum of the earlier data lengths: 0, i - 7, i + j
                    // - 14 and i + j + k - 21.
                    System.arraycopy(bydata, 4, tempbyte, 0, i - 7);
                    strFW = Hex.bytesToHexString(tempbyte, i - 7);

                    senddata = rwSendData("00b083302E");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 12;
                        }
                    } catch (Exception e) {
                        return 12;
                    }
                    bydata = myReadCard.byRecv;
                    j = myReadCard.intRecv;
                    byte[] byt = new byte[128];
                    System.arraycopy(bydata, 4, byt, 0, j - 7);
                    System.arraycopy(bydata, 4, tempbyte, i - 7, j - 7);
                    strFW += Hex.bytesToHexString(byt, j - 7);

                    senddata = rwSendData("00b0005E32");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 10;
                        }
                    } catch (Exception e) {
                        return 10;
                    }
                    bydata = myReadCard.byRecv;
                    k = myReadCard.intRecv;
                    System.arraycopy(bydata, 4, tempbyte, i + j - 14, k - 7);

                    senddata = rwSendData("00b0009029");
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 11;
                        }
                    } catch (Exception e) {
                        return 11;
                    }
                    bydata = myReadCard.byRecv;
                    l = myReadCard.intRecv;
                    System.arraycopy(bydata, 4, tempbyte, i + j + k - 21, l - 7);

                    // changeMeterParm fields are patched into strFW by hex character position, two
                    // characters per byte: p0 into bytes 5 to 8, p1 into 13 to 16, p2 into 17, p3
                    // into 20 to 25, and p4 to p6 into 29 to 31. These are the offsets readRfCard
                    // decodes as meterParm fields.
                    strParm = myWriCard.changeMeterParm.split("\\|");
                    // Locale.ROOT keeps a dot as the decimal separator. The integer part fills
                    // three bytes and the two decimals one byte, so "1234.5" becomes 1234.50 and
                    // the bytes 0x00, 0x04, 0xD2, 0x32, when longToHexString gives two characters
                    // per value.
                    strRandom = String.format(Locale.ROOT, "%.02f", Double.valueOf(strParm[0]));
                    strTemp1 = strRandom.split("\\.")[0];
                    strTemp2 = strRandom.split("\\.")[1];
                    tmpLong1 = Long.valueOf(strTemp1) / 256 / 256 % 256;
                    tmpLong2 = Long.valueOf(strTemp1) / 256 % 256;
                    tmpLong3 = Long.valueOf(strTemp1) % 256;
                    tmpLong4 = Long.valueOf(strTemp2);
                    strMoney = Hex.longToHexString(tmpLong1) + Hex.longToHexString(tmpLong2) + Hex.longToHexString(tmpLong3) + Hex.longToHexString(tmpLong4);
                    // substring(0, 10) keeps bytes 0 to 4, and the eight characters at 10 to 17
                    // (bytes 5 to 8) are replaced by strMoney.
                    strFW = strFW.substring(0, 10) + strMoney + strFW.substring(18);
                    strRandom = String.format(Locale.ROOT, "%.02f", Double.valueOf(strParm[1]));
                    strTemp1 = strRandom.split("\\.")[0];
                    strTemp2 = strRandom.split("\\.")[1];
                    tmpLong1 = Long.valueOf(strTemp1) / 256 / 256 % 256;
                    tmpLong2 = Long.valueOf(strTemp1) / 256 % 256;
                    tmpLong3 = Long.valueOf(strTemp1) % 256;
                    tmpLong4 = Long.valueOf(strTemp2);
                    strMoney = Hex.longToHexString(tmpLong1) + Hex.longToHexString(tmpLong2) + Hex.longToHexString(tmpLong3) + Hex.longToHexString(tmpLong4);
                    strFW = strFW.substring(0, 26) + strMoney + strFW.substring(34);
                    // p2 becomes a single byte at characters 34 and 35, which is byte 17.
                    strFW = strFW.substring(0, 34) + Hex.longToHexString(Long.valueOf(strParm[2])) + strFW.substring(36);
                    // p3 is read as six two-digit decimal pairs, each written as one byte, like
                    // dateTime in the cardType 5 branch. They replace characters 40 to 51, bytes
                    // 20 to 25.
                    strRandom = Hex.intToHexString(Integer.valueOf(strParm[3].substring(0, 2)));
                    strRandom += Hex.intToHexString(Integer.valueOf(strParm[3].substring(2, 4)));
                    strRandom += Hex.intToHexString(Integer.valueOf(strParm[3].substring(4, 6)));
                    strRandom += Hex.intToHexString(Integer.valueOf(strParm[3].substring(6, 8)));
                    strRandom += Hex.intToHexString(Integer.valueOf(strParm[3].substring(8, 10)));
                    strRandom += Hex.intToHexString(Integer.valueOf(strParm[3].substring(10, 12)));
                    strFW = strFW.substring(0, 40) + strRandom + strFW.substring(52);
                    // p4, p5 and p6 each replace one byte, at bytes 29, 30 and 31.
                    strFW = strFW.substring(0, 58) + Hex.longToHexString(Long.valueOf(strParm[4])) + strFW.substring(60);
                    strFW = strFW.substring(0, 60) + Hex.longToHexString(Long.valueOf(strParm[5])) + strFW.substring(62);
                    strFW = strFW.substring(0, 62) + Hex.longToHexString(Long.valueOf(strParm[6])) + strFW.substring(64);

                    // Only the first 32 bytes (64 hex characters) of the patched image are written
                    // back, at offset 0 of short file 3.
                    senddata = rwSendData("00d6830020" + strFW.substring(0, 64));
                    try {
                        os.write(senddata, 0, senddata.length);
                        nRet = getReadData(is, os, myReadCard);
                        if (nRet != 0) {
                            if (nRet == -2)
                                return -2;
                            return 13;
                        }
                    } catch (Exception e) {
                        return 13;
                    }

                    // tempbyte[45] == 1 gates the last writes. The 2-byte read of short file 5
                    // must start with 0xAA, 0x55 before anything more is written.
                    if (tempbyte[45] == 0x01) {
                        senddata = rwSendData("00b0850002");
                        try {
                            os.write(senddata, 0, senddata.length);
                            nRet = getReadData(is, os, myReadCard);
                            if (nRet != 0) {
                                if (nRet == -2)
                                    return -2;
                                return 14;
                            }
                        } catch (Exception e) {
                            return 14;
                        }
                        if (((myReadCard.byRecv[4] & 0x00ff) == 0xAA) && ((myReadCard.byRecv[5] & 0x00ff) == 0x55)) { //包头是AA55
                            // l is the offset just past the last price group, 53 + 2 *
                            // tempbyte[51] + 24 * k: the place readRfCard reads its 阶段累计 total.
                            // With tempbyte[51] = 12 and k = 2 it is 125 (0x7D). p7 is written
                            // there as three integer bytes and a hundredths byte.
                            k = tempbyte[52 + tempbyte[51] * 2];
                            l = 53 + tempbyte[51] * 2 + k * 24;
                            strRandom = String.format(Locale.ROOT, "%.02f", Double.valueOf(strParm[7]));
                            strTemp1 = strRandom.split("\\.")[0];
                            strTemp2 = strRandom.split("\\.")[1];
                            tmpLong1 = Long.valueOf(strTemp1) / 256 / 256 % 256;
                            tmpLong2 = Long.valueOf(strTemp1) / 256 % 256;
                            tmpLong3 = Long.valueOf(strTemp1) % 256;
                            tmpLong4 = Long.valueOf(strTemp2);
                            strMoney = Hex.longToHexString(tmpLong1) + Hex.longToHexString(tmpLong2) + Hex.longToHexString(tmpLong3) + Hex.longToHexString(tmpLong4);
                            // P2 is the one-byte offset l, and Lc 04 matches the 8 hex characters
                            // of strMoney.
                            senddata = rwSendData("00d683" + Hex.intToHexString(l) + "04" + strMoney);
                            try {
                                os.write(senddata, 0, senddata.length);
                                nRet = getReadData(is, os, myReadCard);
                                if (nRet != 0) {
                                    if (nRet == -2)
                                        return -2;
                                    return 15;
                                }
                            } catch (Exception e) {
                                return 15;
                            }

                            // When p8 is "1", seven bytes at offset 0xC1 of short file 5 become AA
                            // 55 00 p9 p10 p11 p12. readRfCard reads these back as meterCheckYear,
                            // meterBadYear and the two warning values.
                            if (strParm[8].equals("1")) {
                                strRandom = "00d685c107aa5500" + Hex.intToHexString(Integer.valueOf(strParm[9])) + Hex.intToHexString(Integer.valueOf(strParm[10])) +
                                        Hex.intToHexString(Integer.valueOf(strParm[11])) + Hex.intToHexString(Integer.valueOf(strParm[12]));
                                senddata = rwSendData(strRandom);
                                try {
                                    os.write(senddata, 0, senddata.length);
                                    nRet = getReadData(is, os, myReadCard);
                                    if (nRet != 0) {
                                        if (nRet == -2)
                                            return -2;
                                        return 16;
                                    }
                                } catch (Exception e) {
                                    return 16;
                                }
                            }
                        }
                    }
                } else {
                    // A cardType with no branch here returns 5, the same number as a failed
                    // challenge; an unlisted type code below does the same.
                    return 5; //没有对应的功能
                }


            } else {
                return 5; //没其它种类卡
            }

            try {
                // Closing frame as in readRfCard; 0 is returned only after its reply completes.
                bydata = new byte[]{0x01, 0x08, 0x09};
                os.write(bydata, 0, bydata.length);
                nRet = getReadPowerData(is, os, myReadCard);
                if (nRet != 0)
                    return 30;
                else
                    return 0;
            } catch (Exception e) {
            }
            return 30;
        } catch (Exception e) {
            // Number parsing, string slicing and closeSocket on a null socket happen outside the
            // per-step handlers, so their exceptions end here as -1.
            return -1;
        }
    }

	/****************************************
	 * 
	 * 清卡：读取卡片信息，经服务器认证后写回卡片
	 * 返回0成功，其余为错误码
	 * 
	 *********************************************/
	public int clearRfCard(InputStream InStream, OutputStream OutStream, ReadCard ReadCard, WriCard WriCard) {
		// strFW, strMon and strCardMon are built from card replies and sent to the server. monType
		// records whether the balance came from 805C (1) or from the READ RECORD fallback (0).
		// InStream and OutStream are the reader streams, while the lower-case inStream and
		// outStream are the socket fields.
		String strFW = "";
		String strMon = "";
		String strCardMon = "";
		String strRandom = "";
		int monType = 1;

		int RecvType = 0;
		byte[] by;
		int intData = 0;
		try {
			/**********************************
			 * 
			 * 获取设备固件信息
			 * 
			 **********************************/
			by = new byte[3];
			by[0] = 0x01;
			by[1] = 0x02;
			by[2] = 0x03;
			// Same power frame and first firmware probe as writeRfCard, with the same codes 29, 1
			// and -2.
			try {
				OutStream.write(by, 0, by.length);
				RecvType = getReadPowerData(InStream, OutStream, ReadCard);
				if (RecvType != 0) {
					return 29;
				}
			} catch (Exception e) {
				return 29;
			}

			by = new byte[3];
			by[0] = 0x01;
			by[1] = 0x18;
			by[2] = 0x19;
			try {
				OutStream.write(by, 0, by.length);
				RecvType = getReadFWData(InStream, OutStream, ReadCard);
				if (RecvType != 0) {
					if (RecvType == -2)
						return -2;
					return 1;
				}
			} catch (Exception e) {
				return 1;
			}
			// getReadFWData does no status-word check, and here only the 4 header bytes and the
			// final byte are stripped (8 and 2 hex characters). writeRfCard instead sends file
			// 0021 bytes as strFW.
			strFW = ReadCard.strRecv.substring(8, ReadCard.strRecv
					.length() - 2);

			// 固件信息较短时，改用卡片返回的数据
			if (strFW.length() < 30) {
				by = rwSendData("80AA4C4B10");
				// With fewer than 30 hex characters (15 bytes), the 80AA command is tried. Its
				// data replaces strFW only when it is longer than 16 hex characters; a failure
				// other than -2 keeps the firmware text, and only an exception returns 2.
				try {
					OutStream.write(by, 0, by.length);
					RecvType = getReadData(InStream, OutStream, ReadCard);
					if (RecvType != 0) {
						if (RecvType == -2)
							return -2;
					} else {
						String strData = ReadCard.strRecv.substring(8,
								ReadCard.strRecv.length() - 6);
						if (strData.length() > 16) {
							strFW = strData;
						}
					}
				} catch (Exception e) {
					return 2;
				}
			}
			/**********************************
			 * 
			 * 切换到0x3F01目录
			 * 
			 **********************************/
			by = rwSendData("00a40000023f01");
			// Selects 3F01 and then 0021, so that the type byte at offset 0x0B can be read.
			try {
				OutStream.write(by, 0, by.length);
				RecvType = getReadData(InStream, OutStream, ReadCard);
				if (RecvType != 0) {
					if (RecvType == -2)
						return -2;
					return 2;
				}

			} catch (Exception e) {
				return 2;
			}

			/**********************************
			 * 
			 * 切换到0x0021目录
			 * 
			 **********************************/
			by = rwSendData("00a40000020021");
			try {
				OutStream.write(by, 0, by.length);
				RecvType = getReadData(InStream, OutStream, ReadCard);
				if (RecvType != 0) {
					if (RecvType == -2)
						return -2;
					return 3;
				}

			} catch (Exception e) {
				return 3;
			}

			/**************************************
			 * 
			 * 判断是否是新表规
			 * 
			 **************************************/
			by = rwSendData("00b0000b01");
			// Only type code 34 (0x22) may be cleared; any other byte at offset 0x0B returns 5.
			try {
				OutStream.write(by, 0, by.length);
				RecvType = getReadData(InStream, OutStream, ReadCard);
				if (RecvType != 0) {
					if (RecvType == -2)
						return -2;
					return 4;
				}
			} catch (Exception e) {
				return 4;
			}
			if (ReadCard.byRecv[4] != 34) {
				return 5;
			}
			/**************************************
			 * 
			 * 读取卡内余额，失败时改读记录并标记 monType = 0
			 * 
			 **************************************/
			by = rwSendData("805c000204");
			// Balance as in writeRfCard's 0x22 branch: on an 805C failure that is not -2, READ
			// RECORD is tried and monType becomes 0.
			try {
				OutStream.write(by, 0, by.length);
				RecvType = getReadData(InStream, OutStream, ReadCard);
				if (RecvType != 0) {
					if (RecvType == -2)
						return -2;
					by = rwSendData("00b2011404");
					try {
						OutStream.write(by, 0, by.length);
						RecvType = getReadData(InStream, OutStream, ReadCard);
						if (RecvType != 0) {
							if (RecvType == -2)
								return -2;
							return 6;
						}
					} catch (Exception e) {
						return 6;
					}
					monType = 0;
				}
			} catch (Exception e) {
				return 6;
			}
			// strMon keeps all four balance bytes as hex. strCardMon is the decimal of the three
			// integer bytes only, with no sign handling and no hundredths, so 00 01 F4 19 gives
			// "500".
			strMon = ReadCard.strRecv.substring(8,
					ReadCard.strRecv.length() - 6);

			intData = (ReadCard.byRecv[4] & 0xff) * 65536
					+ (ReadCard.byRecv[5] & 0xff) * 256
					+ (ReadCard.byRecv[6] & 0xff);
			strCardMon = "" + intData;


			/**************************************
			 * 
			 * 读取卡片随机数
			 * 
			 **************************************/
			by = rwSendData("0084000008");
			// GET CHALLENGE for 8 bytes. The random goes to the server with strFW and a fixed 3.
			try {
				OutStream.write(by, 0, by.length);
				RecvType = getReadData(InStream, OutStream, ReadCard);
				if (RecvType != 0) {
					if (RecvType == -2)
						return -2;
					return 7;
				}
			} catch (Exception e) {
				return 7;
			}
			// The challenge data is 8 bytes, 16 hex characters once the header and trailer are
			// stripped.
			strRandom = ReadCard.strRecv.substring(8,
					ReadCard.strRecv.length() - 6);

			/**************************************
			 * 
			 * 取服务器加密数据
			 * 
			 **************************************/
			try {
				// A connect failure or exception returns 8 for every connection in this method.
				RecvType = connectSocket(getIP(WriCard.serverIP));
				if (RecvType != 0)
					return 8;
			} catch (Exception e) {
				return 8;
			}

			byte[] byServer = new byte[512];
			String strSendServer = "";
			String strMachine = "";

			strSendServer = strFW + "|" + strRandom + "|" + "3|"
						+ ";";
			// Same framing as writeRfCard: "68" + "3002", a four-digit length, the body and
			// "AA16". The reply must contain "683082" and ";", and loses 10 leading and 6 trailing
			// characters.
			strSendServer = "68" + "3002" + addZeroForNum(strSendServer.length() + "", 4)
					+ strSendServer + "AA16";
			byServer = strSendServer.getBytes();
			try {
				outStream.write(byServer, 0, byServer.length);
				if (!this.socket.isClosed()) {
					byte[] data = new byte[1024];
					int result = inStream.read(data); // 读取接收的数据
					if (result <= 0) {
						closeSocket();
						return 9;
					} else {
						strMachine = new String(data);
						strMachine = String.copyValueOf(strMachine.toCharArray(),
								0, result);
						if (strMachine.contains("683082")
								&& strMachine.contains(";")) {
							strRandom = strMachine.substring(10,
									strMachine.length() - 6);
						} else {
							closeSocket();
							return 9;
						}
					}
				}
			} catch (Exception e) {
				closeSocket();
				return 9;
			}
			closeSocket();

			by = rwSendData(strRandom);
			// The server's 3002 reply is sent to the card as one command; a failure returns 10.
			try {
				OutStream.write(by, 0, by.length);
				RecvType = getReadData(InStream, OutStream, ReadCard);
				if (RecvType != 0) {
					if (RecvType == -2)
						return -2;
					closeSocket();
					return 10;
				}
			} catch (Exception e) {
				return 10;
			}
	
			// monType 1: the 8050 command carries the four balance bytes from strMon (P1 01 here,
			// 00 in writeRfCard). Its reply data goes to the server as request 3005 with
			// strCardMon, and the reply must contain "683085".
			if (monType == 1) {
				strSendServer = "80500102"
						+ "0B01"
						+ strMon + "112233445566";
					
				by = rwSendData(strSendServer);
				try {
					OutStream.write(by, 0, by.length);
					RecvType = getReadData(InStream, OutStream, ReadCard);
					if (RecvType != 0) {
						if (RecvType == -2)
							return -2;
						closeSocket();
						return 11;
					}
				} catch (Exception e) {
					return 11;
				}

				// The 8050 reply's data hex is forwarded to the server unchanged.
				strRandom = ReadCard.strRecv.substring(8,
						ReadCard.strRecv.length() - 6);
				try {
					RecvType = connectSocket(getIP(WriCard.serverIP));
					if (RecvType != 0)
						return 8;
				} catch (Exception e) {
					return 8;
				}

				strSendServer = strRandom + "|" + strCardMon
						+ "|;";		
				strSendServer = "68" + "3005" + addZeroForNum(strSendServer.length() +"", 4) + strSendServer
						+ "AA16";
				byServer = strSendServer.getBytes();
				try {
					outStream.write(byServer, 0, byServer.length);
					if (!this.socket.isClosed()) {
						byte[] data = new byte[1024];
						int result = inStream.read(data); // 读取接收的数据
						if (result > 0) {
							strMachine = new String(data);
							strMachine = String.copyValueOf(
									strMachine.toCharArray(), 0, result);
							if (strMachine.contains("683085")
									&& strMachine.contains(";")) {
								strRandom = strMachine.substring(10,
										strMachine.length() - 6);
							} else {
								closeSocket();
								return 12;
							}
						} else {
							closeSocket();
							return 12;
						}
					}
				} catch (Exception e) {
					closeSocket();
					return 12;
				}
				closeSocket();
			} else {
				// monType 0: request 3006 sends strMon and strCardMon directly, and its reply must
				// contain "683086". A bad reply returns 12 in both rounds.
				try {
					RecvType = connectSocket(getIP(WriCard.serverIP));
					if (RecvType != 0)
						return 8;
				} catch (Exception e) {
					return 8;
				}

				strSendServer = strMon + "|" + strCardMon
						+ "|;";
				strSendServer = "68" + "3006" + addZeroForNum(strSendServer.length() +"", 4) + strSendServer
						+ "AA16";
				byServer = strSendServer.getBytes();
				try {
					outStream.write(byServer, 0, byServer.length);
					if (!this.socket.isClosed()) {
						byte[] data = new byte[1024];
						int result = inStream.read(data); // 读取接收的数据
						if (result > 0) {
							strMachine = new String(data);
							strMachine = String.copyValueOf(
									strMachine.toCharArray(), 0, result);
							if (strMachine.contains("683086")
									&& strMachine.contains(";")) {
								strRandom = strMachine.substring(10,
										strMachine.length() - 6);
							} else {
								closeSocket();
								return 12;
							}
						} else {
							closeSocket();
							return 12;
						}
					}
				} catch (Exception e) {
					closeSocket();
					return 12;
				}
				closeSocket();
			}
			by = rwSendData(strRandom);
			// The server's final reply is sent to the card as one command; a failure returns 13.
			try {
					OutStream.write(by, 0, by.length);
					RecvType = getReadData(InStream, OutStream, ReadCard);
					if (RecvType != 0) {
						if (RecvType == -2)
							return -2;
						return 13;
					}
			} catch (Exception e) {
					return 13;
			}

			// Closing frame. Unlike the other two methods, an exception here returns 30 from
			// inside the catch.
			try {
					by = new byte[3];
					by[0] = 0x01;
					by[1] = 0x08;
					by[2] = 0x09;
					OutStream.write(by, 0, by.length);
					RecvType = getReadPowerData(InStream, OutStream, ReadCard);
					if (RecvType != 0) {
						return 30;
					}
			} catch (Exception e) {
					return 30;
			}

			return 0;

		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Waits for one reader frame: 0xAA, then 0x00, then bytes collected until the byte at index 2
	 * equals the collected count minus 4, so a length byte of 5 completes the frame at 9 bytes.
	 * Four bytes that fit neither of the first two steps give -1. Finished and failed frames are
	 * both acknowledged with 0xAA. The frame is stored in ReadCard with no status-word check, and
	 * a byte 4 of 0x56 returns -2.
	 */
	private int getReadFWData(InputStream InStream, OutputStream OutStream,
			ReadCard ReadCard) {
		boolean bFlag = true;
		byte[] byOut = new byte[512];
		byte byData = 0;
		int intSubCount = 0;
		int RecvType = 0;
		int intErrOfTimes = 0;
		byte[] byData1OfBlue = new byte[1];
		byData1OfBlue[0] = (byte) 0xAA;
		try {
			// list1 mirrors byOut so the length test can use its size. intSubCount is the index of
			// the last byte stored.
			ArrayList<Byte> list1 = new ArrayList<Byte>();
			try {
				while (bFlag) {
					byData = (byte) InStream.read();
					if ((byData & 0xff) == 0xAA && RecvType == 0) {
						list1.add(byData);
						byOut[intSubCount] = byData;
						++RecvType;
					} else if (RecvType == 1 && byData == 0x00) {
						list1.add(byData);
						byOut[++intSubCount] = byData;
						++RecvType;
					} else if (RecvType == 2) {
						list1.add(byData);
						byOut[++intSubCount] = byData;
					} else {
						++intErrOfTimes;
					}
					// The error count is never reset, so four stray bytes in total before the
					// header end the wait, not only four in a row.
					if (intErrOfTimes >= 4) {
						try {
							OutStream.write(byData1OfBlue, 0, 1);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						bFlag = false;
						RecvType = -1;
						break;
					}
					if (RecvType == 2 && list1.size() > 4
							&& list1.get(2) == list1.size() - 4) {
						try {
							OutStream.write(byData1OfBlue, 0, 1);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						// intRecv becomes intSubCount + 1, the number of bytes in the frame, and
						// strRecv their hex text at two characters per byte, which callers slice.
						ReadCard.byRecv = byOut;
						ReadCard.intRecv = intSubCount + 1;
						ReadCard.strRecv = Hex.bytesToHexString(byOut,
								intSubCount + 1);
						bFlag = false;
						RecvType = 0;
						// -2 is signalled by 0x56 in byte 4, the first byte after the four header
						// bytes.
						if (byOut[4] == (byte) 0x56) {
							RecvType = -2;
						}
						intSubCount = 0;
						list1.clear();
						break;
					}
				}
			} catch (Exception e) {
				// A read or write exception, including a frame longer than byOut, is acknowledged
				// with 0xAA and reported as -1.
				try {
					OutStream.write(byData1OfBlue, 0, 1);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				RecvType = -1;
			}

			if (RecvType == -1) {
				return -1;
			} else if (RecvType == -2) {
				return -2;
			} else {
				return 0;
			}

		} catch (Exception ex) {
			return -1;
		}
	}

	/**
	 * Waits for 0xAA followed later by 0x00, then returns 0. Other bytes are skipped without an
	 * error count, no frame is stored in ReadCard, and no acknowledgement is sent on success. Only
	 * an exception, answered with 0xAA, gives -1; -2 is never set here.
	 */
	private int getReadPowerData(InputStream InStream, OutputStream OutStream,
			ReadCard ReadCard) {
		boolean bFlag = true;
		byte[] byOut = new byte[512];
		byte byData = 0;
		int intSubCount = 0;
		int RecvType = 0;
		byte[] byData1OfBlue = new byte[1];
		byData1OfBlue[0] = (byte) 0xAA;
		try {
			try {
				while (bFlag) {
					byData = (byte) InStream.read();
					if ((byData & 0xff) == 0xAA && RecvType == 0) {
						byOut[intSubCount] = byData;
						++RecvType;
					} else if (RecvType == 1 && byData == 0x00) {
						byOut[++intSubCount] = byData;
						bFlag = false;
						RecvType = 0;
						break;
					}
				}
			} catch (Exception e) {
				try {
					OutStream.write(byData1OfBlue, 0, 1);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				RecvType = -1;
			}

			if (RecvType == -1) {
				return -1;
			} else if (RecvType == -2) {
				return -2;
			} else {
				return 0;
			}

		} catch (Exception ex) {
			return -1;
		}
	}

	/**
	 * Same frame reader as getReadFWData, plus a status check: the frame counts only when the two
	 * bytes before the last are 0x90, 0x00, and any other status returns -1. byOut holds 64 bytes;
	 * the reads in this class ask for at most 0x35 = 53 data bytes, which makes 60 with header,
	 * status and final byte.
	 */
	private int getReadData(InputStream InStream, OutputStream OutStream,
			ReadCard ReadCard) {
		boolean bFlag = true;
		byte[] byOut = new byte[64];
		byte byData = 0;
		int intSubCount = 0;
		int RecvType = 0;
		int intErrOfTimes = 0;
		byte[] byData1OfBlue = new byte[1];
		byData1OfBlue[0] = (byte) 0xAA;
		try {
			ArrayList<Byte> list1 = new ArrayList<Byte>();
			try {
				while (bFlag) {
					byData = (byte) InStream.read();
					if ((byData & 0xff) == 0xAA && RecvType == 0) {
						list1.add(byData);
						byOut[intSubCount] = byData;
						++RecvType;
					} else if (RecvType == 1 && byData == 0x00) {
						list1.add(byData);
						byOut[++intSubCount] = byData;
						++RecvType;
					} else if (RecvType == 2) {
						list1.add(byData);
						byOut[++intSubCount] = byData;
					} else {
						++intErrOfTimes;
					}
					if (intErrOfTimes >= 4) {
						try {
							OutStream.write(byData1OfBlue, 0, 1);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						bFlag = false;
						RecvType = -1;
						break;
					}
					if (RecvType == 2 && list1.size() > 4
							&& list1.get(2) == list1.size() - 4) {
						try {
							OutStream.write(byData1OfBlue, 0, 1);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						// 状态字 90 00 位于最后一个字节之前
						if ((byOut[intSubCount - 2] & 0xff) == 0x90
								&& byOut[intSubCount - 1] == 0x00) {
							// Only with a good status are byRecv, intRecv and strRecv replaced,
							// each time by a newly allocated array, so callers holding an earlier
							// byRecv keep its bytes.
							bFlag = false;
							RecvType = 0;
							ReadCard.byRecv = byOut;
							ReadCard.intRecv = intSubCount + 1;
							ReadCard.strRecv = Hex.bytesToHexString(byOut,
									intSubCount + 1);
							if (byOut[4] == (byte) 0x56) {
								RecvType = -2;
							}
							intSubCount = 0;
							list1.clear();
						} else {
							// With a bad status the previous reply stays in ReadCard.
							RecvType = -1;
						}
						break;
					}
				}
			} catch (Exception e) {
				try {
					OutStream.write(byData1OfBlue, 0, 1);
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				RecvType = -1;
			}

			if (RecvType == -1) {
				return -1;
			} else if (RecvType == -2) {
				return -2;
			} else {
				return 0;
			}

		} catch (Exception ex) {
			return -1;
		}
	}

	/**
	 * Left-pads str with '0' up to strLength characters; longer strings come back unchanged.
	 * addZeroForNum("37", 4) gives "0037", and a five-digit body length stays five digits, which
	 * makes the request header one character longer.
	 */
	private String addZeroForNum(String str, int strLength) {
		int strLen = str.length();
		StringBuffer sb = null;
		while (strLen < strLength) {
			sb = new StringBuffer();
			sb.append("0").append(str);
			str = sb.toString();
			strLen = str.length();
		}
		return str;
	}

	/**
	 * Turns two status bytes into labels, one per set bit checked, each followed by spaces. All
	 * eight bits of by1 are checked, and bits 0x01, 0x04, 0x08, 0x20 and 0x80 of by2; other by2
	 * bits are ignored. With no label the result is "正常", and by1 = 0x03 gives "无气量  安检  ".
	 */
	private String getMeterState(byte by1, byte by2) {
		String strTemp = "";
		if ((by1 & 0x01) != 0) {
			strTemp += "无气量  ";
		}
		if ((by1 & 0x02) != 0) {
			strTemp += "安检  ";
		}
		if ((by1 & 0x04) != 0) {
			strTemp += "掉电  ";
		}
		if ((by1 & 0x08) != 0) {
			strTemp += "过流  ";
		}
		if ((by1 & 0x10) != 0) {
			strTemp += "死表2 ";
		}
		if ((by1 & 0x20) != 0) {
			strTemp += "死表1后开阀  ";
		}
		if ((by1 & 0x40) != 0) {
			strTemp += "死表1 ";
		}
		if ((by1 & 0x80) != 0) {
			strTemp += "泄露  ";
		}
		if ((by2 & 0x01) != 0) {
			strTemp += "关阀  ";
		}
		if ((by2 & 0x04) != 0) {
			strTemp += "低电1 ";
		}
		if ((by2 & 0x08) != 0) {
			strTemp += "磁干扰  ";
		}
		if ((by2 & 0x20) != 0) {
			strTemp += "低电2 ";
		}
		if ((by2 & 0x80) != 0) {
			strTemp += "欠量 ";
		}
		if (strTemp.isEmpty()) {
			strTemp = "正常";
		}
		return strTemp;
	}

	/**
	 * Frames a hex-string command for the reader: a length byte (command bytes + 2), 6, 0x02, the
	 * command bytes, then a checksum that is the byte sum of everything before it, wrapping at 256
	 * because re is a byte. "0084000008" gives 07 06 02 00 84 00 00 08 and the checksum 0x9B.
	 */
	private byte[] rwSendData(String strDataString) {
		byte[] byTemp = Hex.HexStringBytes(strDataString);
		byte[] by = new byte[byTemp.length + 4];
		by[0] = (byte) (byTemp.length + 2);
		by[1] = 6;
		by[2] = 0x02;
		System.arraycopy(byTemp, 0, by, 3, byTemp.length);
		byte re = 0;
		for (int i = 0; i < byTemp.length + 3; i++) {
			re += by[i];
		}
		by[byTemp.length + 3] = re;
		return by;
	}

	/**
	 * Same frame as rwSendData except that byte 2 is 0x00. readRfCard's CPU path is its only
	 * caller.
	 */
	private byte[] rwSendDataCPU(String strDataString) {
		byte[] byTemp = Hex.HexStringBytes(strDataString);
		byte[] by = new byte[byTemp.length + 4];
		by[0] = (byte) (byTemp.length + 2);
		by[1] = 6;
		by[2] = 0x00;
		System.arraycopy(byTemp, 0, by, 3, byTemp.length);
		byte re = 0;
		for (int i = 0; i < byTemp.length + 3; i++) {
			re += by[i];
		}
		by[byTemp.length + 3] = re;
		return by;
	}

	// open the TCP/IP connect
	private int connectSocket(String strIp) {
		// strIp must be "host:port". A missing port or a bad number throws inside the try, which
		// clears socket and returns -1. The Socket constructor connects before returning, and on
		// success the shared stream fields are set for the caller's single request.
		try {
			String[] strList = strIp.split("\\:");
			InetAddress serverAddr = InetAddress.getByName(strList[0]);
			socket = new Socket(serverAddr, Integer.valueOf(strList[1]));
			if (socket.isConnected()) {
				outStream = socket.getOutputStream();
				inStream = socket.getInputStream();
				return 0;
			} else {
				if (socket != null) {
					socket.close();
					socket = null;
				}
				return -1;
			}
		} catch (Exception e) {
			socket = null;
			return -1;
		}

	}

	/**
	 * Shuts down and closes the connection opened by connectSocket and clears all three fields.
	 * Only IOException is caught, so a call with socket, inStream or outStream already null throws
	 * NullPointerException to the caller. An IOException in the second block leaves the remaining
	 * fields as they were.
	 */
	private void closeSocket() {
		try {
			socket.shutdownInput();
			socket.shutdownOutput();
		} catch (IOException e) {
			Log.e("TCP", "S: Error", e);
		}
		try {
			outStream.close();
			outStream = null;
			inStream.close();
			inStream = null;
			socket.close();
			socket = null;
		} catch (IOException e) {
			Log.e("TCP", "S: Error", e);
		}
	}

	/**
	 * Resolves the host before the ':' to its address text and keeps the port after it. An unknown
	 * host returns a fixed fallback host and port instead; other failures, such as a string with
	 * no ':', propagate to the caller.
	 */
	private String getIP(String strUrl) {
		try {
			String[] strList = strUrl.split("\\:");
			InetAddress address = InetAddress.getByName(strList[0]);
			String ip = address.getHostAddress();
			ip = ip + ":" + strList[1];
			return ip;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return "203.0.113.10:5002";
		}
	}

}
