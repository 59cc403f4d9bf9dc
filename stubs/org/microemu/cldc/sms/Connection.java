/*
 * Stand-in for the operator's SMS message centre, which can't be had here.
 * MicroEmulator opens this class for the sms:// scheme (its own one has no
 * messages). send() delivers a text message to an outbox: a text file with
 * one line a message, the number then the text, at the path that the system
 * property kitty.outbox names (outbox.txt in the working folder by default).
 */
package org.microemu.cldc.sms;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {

	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		address = name;
		return this;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, String address) {
		if (!TEXT_MESSAGE.equals(type)) {
			throw new IllegalArgumentException("Only text messages are sent here: " + type);
		}
		Text message = new Text();
		message.setAddress(address);
		return message;
	}

	public void send(Message message) throws IOException {
		String number = message.getAddress().substring("sms://".length());
		Writer outbox = new FileWriter(System.getProperty("kitty.outbox", "outbox.txt"), true);
		try {
			outbox.write(number + " " + ((TextMessage) message).getPayloadText() + "\n");
		} finally {
			outbox.close();
		}
	}

	public int numberOfSegments(Message message) {
		return 1;
	}

	public Message receive() throws IOException {
		throw new IOException("This stand-in only sends");
	}

	public void setMessageListener(MessageListener listener) throws IOException {
		throw new IOException("This stand-in only sends");
	}

	public void close() {
	}

	private static class Text implements TextMessage {
		private String address;
		private String payload;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return null;
		}

		public String getPayloadText() {
			return payload;
		}

		public void setPayloadText(String text) {
			this.payload = text;
		}
	}
}
