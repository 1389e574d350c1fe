/*
 * Sends one SNTP client packet over UDP and uses the reply's timestamps to compute the current
 * time corrected for the local clock's offset. A successful requestTime stores that time in
 * milliseconds since 1970, and getNtpTime returns it; before any success it returns 0.
 */
package com.belritix.smartmansions.utils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * One SNTP (RFC 4330) time query over UDP.
 */
public class SntpClient {

    private static final String TAG = "SntpClient";
    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;
    private static final int ORIGINATE_TIME_OFFSET = 24;
    private static final int RECEIVE_TIME_OFFSET = 32;
    private static final int TRANSMIT_TIME_OFFSET = 40;
    private static final long OFFSET_1900_TO_1970 = 2208988800L;

    private long mNtpTime;

    public boolean requestTime(String host, int timeout) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeout);
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            // First byte is 3 | (3 << 3) = 27: mode 3 in the low three bits and version 3 in bits
            // 3 to 5.
            buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);
            long requestTime = System.currentTimeMillis();
            writeTimeStamp(buffer, TRANSMIT_TIME_OFFSET, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(host), NTP_PORT));
            socket.receive(new DatagramPacket(buffer, buffer.length));
            long responseTime = System.currentTimeMillis();
            long originateTime = readTimeStamp(buffer, ORIGINATE_TIME_OFFSET);
            long receiveTime = readTimeStamp(buffer, RECEIVE_TIME_OFFSET);
            long transmitTime = readTimeStamp(buffer, TRANSMIT_TIME_OFFSET);
            // The offset is the mean of the two one-way differences. Example: sent at 1000,
            // received by the server at 1600, sent back at 1610, reply at 1010 gives (600 + 600) /
            // 2 = 600, so mNtpTime = 1610.
            long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime)) / 2;
            mNtpTime = responseTime + clockOffset;
            return true;
        } catch (Exception e) {
            FileLog.d(TAG, "NTP request to " + host + " failed: " + e);
            return false;
        }
    }

    public long getNtpTime() {
        return mNtpTime;
    }

    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = readUnsigned32(buffer, offset);
        long fraction = readUnsigned32(buffer, offset + 4);
        // A timestamp is 32-bit seconds since 1900 plus a 32-bit binary fraction; fraction 2^31
        // becomes 500 ms, and fraction * 1000 stays within long range.
        return (seconds - OFFSET_1900_TO_1970) * 1000 + ((fraction * 1000) >>> 32);
    }

    private static long readUnsigned32(byte[] buffer, int offset) {
        long value = 0;
        for (int i = 0; i < 4; i++) {
            // Masking with 0xff stops bytes above 127 from sign-extending, giving an unsigned
            // value from 0 to 2^32-1.
            value = (value << 8) | (buffer[offset + i] & 0xff);
        }
        return value;
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000 + OFFSET_1900_TO_1970;
        // For 1500 ms the fraction is (500 << 32) / 1000 = 2^31. Bytes are written big-endian,
        // lowest byte first from index 3 down.
        long fraction = ((time % 1000) << 32) / 1000;
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) seconds;
            buffer[offset + 4 + i] = (byte) fraction;
            seconds >>>= 8;
            fraction >>>= 8;
        }
    }
}
