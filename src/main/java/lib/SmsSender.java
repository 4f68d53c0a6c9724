/*
 * Sends text SMS messages on a background thread and keeps a count of sent messages persisted in a
 * record store. send sets busy and clears status. The thread then opens one connection, sends
 * count messages, raises the counter after each one, and finally clears busy. Any exception sets
 * status to 1, so callers poll isBusy and then getStatus.
 */
package lib;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender {
	
	public static int balance = 0;
	
	private static boolean busy = false;
	private static int status = 0;
	
	public void send(final int count, final String number, final String text) {
		busy = true;
		status = 0;
		new Thread() {
			public void run() {
				try {
					MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
					for (int i = 0; i < count; i++) {
						TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
						message.setPayloadText(text);
						connection.send(message);
						// Storing the counter after every message means a failure midway still
						// keeps the messages already sent.
						setBalance(balance + 1);
					}
					connection.close();
				} catch (Exception e) {
					status = 1;
				}
				busy = false;
			}
		}.start();
	}
	
	public static boolean isBusy() {
		return busy;
	}
	
	public static int getStatus() {
		return status;
	}
	
	public static int readBalance() {
		try {
			RecordStore rs = RecordStore.openRecordStore("smsbalance", true);
			if (rs.getNumRecords() > 0) {
				// Record 1 holds the counter as decimal text; if it is absent or unreadable, the
				// in-memory value is returned unchanged.
				balance = Integer.parseInt(new String(rs.getRecord(1)));
			}
			rs.closeRecordStore();
		} catch (Exception e) {}
		return balance;
	}
	
	public static void setBalance(int value) {
		balance = value;
		byte[] data = Integer.toString(value).getBytes();
		try {
			RecordStore rs = RecordStore.openRecordStore("smsbalance", true);
			if (rs.getNumRecords() > 0) {
				rs.setRecord(1, data, 0, data.length);
			}
			else {
				rs.addRecord(data, 0, data.length);
			}
			rs.closeRecordStore();
		} catch (Exception e) {}
	}
}
