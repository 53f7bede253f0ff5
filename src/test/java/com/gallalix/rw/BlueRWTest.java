/*
 * Tests BlueRW's read, write and clear jobs against CardReaderStub, whose in/out streams carry
 * reader frames and whose card files are byte arrays the tests fill directly, and against
 * IssuingServerStub on loopback, whose silentCode withholds the answer to one function code. Each
 * test makes a blank card with a type byte, puts bytes into its files, runs a job and checks the
 * return code or ReadCard's text fields. The helpers build a new BlueRW for each job, so only the
 * card and server keep state between calls.
 */
package com.gallalix.rw;

import static com.gallalix.rw.stubs.CardReaderStub.blankCard;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gallalix.rw.stubs.CardReaderStub;
import com.gallalix.rw.stubs.IssuingServerStub;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlueRWTest {

	/**
	 * Stores each int's low 8 bits from offset at onward, overwriting what is there; past the
	 * 256-byte file it throws.
	 */
	private static void put(byte[] file, int at, int... bytes) {
		for (int b : bytes) {
			file[at++] = (byte) b;
		}
	}

	/**
	 * Asserts status 0, so a failed read fails the test here rather than at a later field check.
	 */
	private static ReadCard read(CardReaderStub card) {
		ReadCard read = new ReadCard();
		assertEquals(0, new BlueRW().readRfCard(card.in, card.out, read));
		return read;
	}

	private static int write(CardReaderStub card, WriCard wri) {
		return new BlueRW().writeRfCard(card.in, card.out, new ReadCard(), wri);
	}

	private static int clear(CardReaderStub card, WriCard wri) {
		return new BlueRW().clearRfCard(card.in, card.out, new ReadCard(), wri);
	}

	/**
	 * The amount 300 and buy count 5 are what the recharge test later reads back as "300.00" and
	 * 5.
	 */
	private static WriCard wriCard(String serverIP) {
		WriCard wri = new WriCard();
		wri.serverIP = serverIP;
		wri.amount = 300;
		wri.buyCount = 5;
		wri.cardNum = "1234567890";
		return wri;
	}

	/**
	 * Joins the seven check fields in a fixed order so one assertion covers them all.
	 */
	private static String checkFields(ReadCard read) {
		return read.JTLJParm + " " + read.cardCheckYear + " " + read.cardCheckDay + " " + read.cardBadYear + " "
				+ read.cardBadDay + " " + read.cardWarnQL1 + " " + read.cardWarnQL2;
	}

	/* file 0003: meter data, then prices in the fixed layout with steps (buf[45] 1) and a dated new price (buf[58] 1) */
	private static byte[] putMeter(CardReaderStub card) {
		byte[] meter = card.file(3);
		put(meter, 5, 0xFF, 0xFF, 0xFE, 0x32, 0, 0, 10, 5);
		put(meter, 40, 1, 0x01);
		put(meter, 45, 1, 3, 5, 0, 0, 100, 3, 50, 0, 0, 200, 4, 0, 1, 26, 12, 16, 15, 30, 0, 4, 5, 0, 1, 0, 4, 50, 0, 2, 0,
				5, 25, 0, 0, 9, 9);
		return meter;
	}

	@Test
	public void readsUserCardWithAndWithoutPurse() {
		CardReaderStub card = blankCard(0x22);
		card.purse = true;
		// With purse set, the balance comes from GET BALANCE, which the stub answers with file
		// 0002's first 4 bytes.
		put(card.file(0x0021), 0, 0x12, 0x34, 0xAB, 0x78, 0x90);
		// 3-byte whole part 0x00012C = 300 and hundredths byte 0x32 = 50 give "300.50".
		put(card.file(2), 0, 0x00, 0x01, 0x2C, 0x32);
		put(card.file(4), 0, 0x00, 0, 9);
		ReadCard read = read(card);
		assertEquals("1234ab7890", read.cardNum);
		assertEquals("购气卡", read.cardType);
		assertEquals("300.50", read.remainAmount);
		assertEquals(9, read.buyCount);
		assertEquals(1, read.isND);

		card.purse = false;
		// Whole part FFFFFE is -2 as a 24-bit signed value; with the hundredths byte 0x32 this
		// gives -1.50, which the test expects.
		put(card.file(2), 0, 0xFF, 0xFF, 0xFE, 0x32);
		card.file(4)[0] = (byte) 0x81;
		read = read(card);
		assertEquals("开户卡", read.cardType);
		assertEquals("-1.50", read.remainAmount);
		assertEquals(0, read.isND);
	}

	@Test
	public void readsToolCards() {
		CardReaderStub card = blankCard(3);
		put(card.file(0x000B), 0, 0x24, 0x05, 0x01, 0, 1, 0, 0, 0, 0, 0, 1, 0x31, 0x0F, 1, 3, 5, 1, 0, 0, 3, 50, 0, 0, 100, 4, 0);
		put(card.file(8), 0, 1, 2, 3, 1, 0, 1, 0);
		// After AA 55 come 03E8 = 1000, 5, 016D = 365, 8, 00C8 = 200, 10 and 20, the seven values
		// checkFields shows.
		put(card.file(8), 0x20, 0xAA, 0x55, 0x03, 0xE8, 5, 0x01, 0x6D, 8, 0, 200, 10, 20);
		ReadCard read = read(card);
		assertEquals("参数设置卡", read.cardType);
		assertEquals("24-5-1", read.cardDate);
		assertEquals("1$月启用和类型$3月15日启用单价类型2$0$1$3.05$65536$3.50$100$4.00", read.priceParm);
		assertEquals("1$2$3$1$256", read.stateParm);
		assertEquals(1, read.IsCardChackBad);
		assertEquals("1000 5 365 8 200 10 20", checkFields(read));

		card = blankCard(5);
		// Each byte is printed as a decimal number, so 20,26 reads as 2026.
		put(card.file(4), 0, 20, 26, 12, 16, 15, 30, 0);
		assertEquals("2026-12-16 15:30:00", read(card).dateParm);

		card = blankCard(7);
		putMeter(card);
		// 0x0100 = 256 and 0x19 = 25 give the first month entry 1:256.25.
		put(card.file(5), 0, 0, 1, 0, 0x19);
		// Bytes 12 34 56 come out as the hex digits 123456 in checkParm, and 26,12,16 as its date.
		put(card.file(5), 96, 26, 12, 0xFF, 0x12, 0x34, 0x56, 26, 12, 16);
		read = read(card);
		assertEquals("检测卡", read.cardType);
		assertEquals("-1.50$10.05$0.00$0$0.00$2000-00-00 00:00:00$0$0$0$0$0$0$0$0000000001$无气量  $0", read.meterParm);
		assertEquals("1$1$3.05$100$3.50$200$4.00$9.09$2026-12-16 15:30:00$4.05$256$4.50$512$5.25", read.meterPriParm);
		assertTrue(read.hisGasParm, read.hisGasParm.startsWith("2026-12$1:256.25$2:0.00$"));
		assertTrue(read.hisGasParm, read.hisGasParm.endsWith("$24:0.00"));
		assertEquals("安检信息1: 123456  26年12月16日", read.checkParm);

		card = blankCard(12);
		// Byte 9 of file 0004 chooses the card type: 0x5A gives 换表卡1, 0 gives 换表卡2.
		card.file(4)[9] = 0x5A;
		assertEquals("换表卡1", read(card).cardType);
		card.file(4)[9] = 0;
		read = read(card);
		assertEquals("换表卡2", read.cardType);
		assertEquals("NO", read.meterParm);

		read = read(blankCard(119));
		assertEquals("密钥修改卡", read.cardType);
		assertEquals(15, read.intCardType);
	}

	@Test
	public void readsCpuCard() {
		CardReaderStub card = blankCard(0);
		// With cpu set, the stub reports a card only for the 0x16 search command.
		card.cpu = true;
		put(card.file(0x0021), 0, 0x20, 0x26, 0x12, 0x16, 0x01);
		put(card.file(2), 0, 0x00, 0x00, 0x64, 0x05);
		// Bytes 01 02 at offset 7 of file 0007 give the buy count 0x0102 = 258.
		put(card.file(7), 7, 0x01, 0x02);
		ReadCard read = read(card);
		assertEquals(1, read.IsRfOrCpu);
		assertEquals("2026121601", read.cardNum);
		assertEquals("100.05", read.remainAmount);
		assertEquals(258, read.buyCount);
	}

	@Test
	public void everyJobAnswersMinusTwoWithoutCard() {
		CardReaderStub card = blankCard(0x22);
		card.present = false;
		assertEquals(-2, new BlueRW().readRfCard(card.in, card.out, new ReadCard()));
		assertEquals(-2, write(card, wriCard("127.0.0.1:1")));
		assertEquals(-2, clear(card, wriCard("127.0.0.1:1")));
	}

	@Test
	public void meterPriceAndStateTextKeepTheirFields() {
		for (int type : new int[] { 7, 12, 0x22 }) {
			CardReaderStub card = blankCard(type);
			byte[] meter = putMeter(card);
			assertTrue(read(card).meterPriParm.endsWith("$512$5.25"));
			// Clearing the step flag at 45 makes the text end at the dated price; clearing 46 and
			// 76 as well leaves only type 1 and the stage total.
			meter[45] = 0;
			assertTrue(read(card).meterPriParm.endsWith("$2026-12-16 15:30:00$4.05"));
			put(meter, 45, 1, 0);
			meter[76] = 0;
			assertTrue(read(card).meterPriParm.endsWith("类型1$阶段累计:9.09"));
		}
		CardReaderStub card = blankCard(0x22);
		// 0x01 0x02 at offsets 10 and 11 appear as the last state field, 258.
		put(card.file(8), 3, 2, 0, 0, 0, 0, 0, 0, 0x01, 0x02);
		assertEquals("0$0$0$2$258", read(card).stateParm);
	}

	@Test
	public void rechargesEmptyUserCardThroughServer() throws IOException {
		IssuingServerStub server = new IssuingServerStub();
		WriCard wri = wriCard(server.address());
		for (boolean purse : new boolean[] { true, false }) {
			CardReaderStub card = blankCard(0x22);
			card.purse = purse;
			// Code 3 is the credit command and code 4 the record update; withholding either ends
			// the write with 17, and the card still reads 0, so the next write is accepted.
			server.silentCode = purse ? 3 : 4;
			assertEquals(17, write(card, wri));
			server.silentCode = 0;
			assertEquals(0, write(card, wri));
			ReadCard read = read(card);
			assertEquals("300.00", read.remainAmount);
			assertEquals(5, read.buyCount);
		}
	}

	@Test
	public void refusesRechargeOfCardWithBalanceOrWithoutServer() throws IOException {
		CardReaderStub card = blankCard(0x22);
		// A balance of 0.01 is enough to make the write refuse with 7.
		card.file(2)[3] = 1;
		assertEquals(7, write(card, wriCard(new IssuingServerStub().address())));

		// Binding and closing a socket yields a port with no listener, which gives 8.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		assertEquals(8, write(blankCard(0x22), wriCard("127.0.0.1:" + closed.getLocalPort())));
	}

	@Test
	public void makesToolCardsFromToolCard() throws IOException {
		CardReaderStub card = blankCard(9);
		WriCard wri = wriCard(new IssuingServerStub().address());
		wri.cardType = 5;
		wri.dateTime = "20261216153000";
		assertEquals(0, write(card, wri));
		ReadCard read = read(card);
		assertEquals("时间设置卡", read.cardType);
		assertEquals("2026-12-16 15:30:00", read.dateParm);

		wri.cardType = 4;
		wri.parmSetParm = "1|2|3|4|1000|5|365|8|200|10|20";
		assertEquals(0, write(card, wri));
		read = read(card);
		assertEquals("参数设置卡", read.cardType);
		assertEquals("1$2$3$0$0", read.stateParm);
		assertEquals(1, read.IsCardChackBad);
		assertEquals("1000 5 365 8 200 10 20", checkFields(read));

		wri.cardType = 0x0b;
		// Fields become bytes: 1.5 as 0,0,1,50, 2.25 as 2,25, and 261216153000 as
		// 26,12,16,15,30,0; the German locale checks that a comma decimal separator does not
		// change them.
		wri.changeMeterParm = "1.5|2.25|3|261216153000|1|2|3";
		card.file(4)[9] = 0x5b;
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals(0, write(card, wri));
		} finally {
			Locale.setDefault(locale);
		}
		assertArrayEquals(new byte[] { 0, 0, 1, 50, 0, 0, 0, 0, 0, 0, 2, 25, 3, 0, 0, 26, 12, 16, 15, 30, 0, 0, 0, 0, 1, 2, 3 },
				Arrays.copyOfRange(card.file(3), 5, 32));

		wri.cardType = 0x0c;
		assertEquals(5, write(card, wri));
	}

	@Test
	public void clearsUserCardBalanceThroughServer() throws IOException {
		IssuingServerStub server = new IssuingServerStub();
		WriCard wri = wriCard(server.address());
		for (boolean purse : new boolean[] { true, false }) {
			CardReaderStub card = blankCard(0x22);
			card.purse = purse;
			put(card.file(2), 0, 0x00, 0x01, 0x2C, 0x32);
			// Codes 5 and 6 are the debit and the record clear; withholding either returns 12 and
			// leaves the balance at 300.50.
			server.silentCode = purse ? 5 : 6;
			assertEquals(12, clear(card, wri));
			assertEquals("300.50", read(card).remainAmount);
			server.silentCode = 0;
			assertEquals(0, clear(card, wri));
			assertEquals("0.00", read(card).remainAmount);
		}
		assertEquals(5, clear(blankCard(9), wri));
	}
}
