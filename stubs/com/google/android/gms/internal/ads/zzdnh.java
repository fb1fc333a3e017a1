package com.google.android.gms.internal.ads;

import java.io.IOException;
import java.nio.ByteBuffer;

import unnamed.NestedMessage;

/**
 * Stand-in for the ads SDK's message encoder over a ByteBuffer (ads are not rebuilt here). It
 * keeps its own position in the buffer's array: b writes raw bytes there, a(tag, message) writes
 * a length-delimited field, and a() moves the buffer's position to where the encoder stopped.
 */
public class zzdnh {
    private final ByteBuffer buffer;
    private int position;

    private zzdnh(ByteBuffer buffer) {
        this.buffer = buffer;
        this.position = buffer.position();
    }

    public static zzdnh a(ByteBuffer buffer) {
        return new zzdnh(buffer);
    }

    public void b(byte[] bytes, int offset, int length) throws IOException {
        if (buffer.limit() - position < length) {
            throw new zzdrp(position, buffer.limit());
        }
        System.arraycopy(bytes, offset, buffer.array(), buffer.arrayOffset() + position, length);
        position += length;
    }

    public void a(int tag, NestedMessage message) throws IOException {
        byte[] body = message.toByteArray();
        writeVarint((tag << 3) | 2);
        writeVarint(body.length);
        b(body, 0, body.length);
    }

    public void a() {
        buffer.position(position);
    }

    private void writeVarint(int value) throws IOException {
        while ((value & ~0x7F) != 0) {
            b(new byte[]{(byte) ((value & 0x7F) | 0x80)}, 0, 1);
            value >>>= 7;
        }
        b(new byte[]{(byte) value}, 0, 1);
    }
}
