package org.microemu.cldc.sms;

import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Test code only: stands before MicroEmulator's sms:// connection on the test class path. Like
 * the emulator's it answers nothing (unpaid), unless a test sets paid; then it keeps what is sent.
 */
public class Connection implements MessageConnection, ClosedConnection {
    public static boolean paid;
    public static final Vector sent = new Vector();
    private String address;

    public javax.microedition.io.Connection open(String name) {
        this.address = name;
        return paid ? this : null;
    }

    public Message newMessage(String type) {
        return this.newMessage(type, this.address);
    }

    public Message newMessage(String type, final String address) {
        return new TextMessage() {
            private String text;

            public String getPayloadText() {
                return this.text;
            }

            public void setPayloadText(String text) {
                this.text = text;
            }

            public String getAddress() {
                return address;
            }

            public void setAddress(String to) {
            }

            public Date getTimestamp() {
                return null;
            }
        };
    }

    public void send(Message message) {
        sent.addElement(message.getAddress() + " " + ((TextMessage)message).getPayloadText());
    }

    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() {
        return null;
    }

    public void setMessageListener(MessageListener listener) {
    }

    public void close() {
    }
}
