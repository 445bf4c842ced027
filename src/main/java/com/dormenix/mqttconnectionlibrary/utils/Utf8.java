/*
 * Converts between strings and UTF-8 bytes with a fresh encoder or decoder on each call. A new
 * encoder or decoder reports malformed or unmappable input instead of replacing it, so any coding
 * error surfaces as an IllegalArgumentException.
 */
package com.dormenix.mqttconnectionlibrary.utils;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

/**
 * 字符集编码解码
 */
public class Utf8 {
    private static final Charset CHARSET = Charset.forName("UTF-8");

    public static byte[] encode(CharSequence data) {
        try {
            ByteBuffer buffer = CHARSET.newEncoder().encode(CharBuffer.wrap(data));
            // The encoder's backing array can be longer than the encoded data, so only the first
            // limit() bytes are copied; for example, "é" yields a 2-byte array.
            byte[] bytes = new byte[buffer.limit()];
            System.arraycopy(buffer.array(),0,bytes,0,buffer.limit());
            return bytes;
        } catch (CharacterCodingException e) {
            throw new IllegalArgumentException("Encoding failed", e);
        }
    }

    public static String decode(byte[] bytes) {
        try {
            return CHARSET.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            throw new IllegalArgumentException("Decoding failed", e);
        }
    }
}
