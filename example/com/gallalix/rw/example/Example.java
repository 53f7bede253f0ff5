package com.gallalix.rw.example;

import com.gallalix.rw.BlueRW;
import com.gallalix.rw.ReadCard;
import com.gallalix.rw.WriCard;
import com.gallalix.rw.stubs.CardReaderStub;
import com.gallalix.rw.stubs.IssuingServerStub;

/**
 * Drives BlueRW as an app would, on the two stand-ins: reads a blank e-purse user card, recharges
 * it with the amount given as the first argument, reads it, clears it and reads it again.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		IssuingServerStub server = new IssuingServerStub();
		CardReaderStub reader = CardReaderStub.blankCard(0x22);
		reader.purse = true;
		BlueRW blueRW = new BlueRW();

		WriCard wriCard = new WriCard();
		wriCard.serverIP = server.address();
		wriCard.amount = Long.parseLong(args[0]);
		wriCard.buyCount = 1;

		read(blueRW, reader);
		System.out.println("writeRfCard: " + blueRW.writeRfCard(reader.in, reader.out, new ReadCard(), wriCard));
		read(blueRW, reader);
		System.out.println("clearRfCard: " + blueRW.clearRfCard(reader.in, reader.out, new ReadCard(), wriCard));
		read(blueRW, reader);
	}

	private static void read(BlueRW blueRW, CardReaderStub reader) {
		ReadCard readCard = new ReadCard();
		int status = blueRW.readRfCard(reader.in, reader.out, readCard);
		System.out.println("readRfCard: " + status + "  " + readCard.cardType + "  card " + readCard.cardNum + "  balance "
				+ readCard.remainAmount + "  buy count " + readCard.buyCount);
	}
}
