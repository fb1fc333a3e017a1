/*
 * Checks CodedWriter against hand-worked protobuf bytes, and ReflectiveSettingCheck against static
 * methods it finds by reflection. Each byte test writes through written() into a 512-byte buffer
 * and compares the part up to the writer's position. Most writes are paired with the matching
 * compute*Size call, so sizes and writes must agree. The other tests cover ProtoMessage size
 * caching, nested messages written in order, buffer-limit and surrogate errors, and how a setting
 * check maps a method's Boolean or exception onto zzbz values.
 */
package zalledex.djnamemixer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.internal.ads.zzbp$zza;
import com.google.android.gms.internal.ads.zzbz;
import com.google.android.gms.internal.ads.zzdrp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import unnamed.CodedWriter;
import unnamed.NestedMessage;
import unnamed.ProtoMessage;
import unnamed.ReflectiveSettingCheck;
import unnamed.SignalEnvironment;

/**
 * Expected bytes are worked out by hand from protobuf's wire format: a tag is (field << 3) | wire
 * type, varints carry 7 bits a byte, low first, with the high bit set on all but the last.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsSignalsTest {

    /**
     * Lets a lambda take a writer and throw IOException, which the java.util.function types don't
     * allow.
     */
    interface Write {
        void to(CodedWriter writer) throws IOException;
    }

    /**
     * Taking ints lets the tests write 0xFF and the like without casts. Each value is cut to its
     * low 8 bits, so 0x96 is stored as the byte -106.
     */
    static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /** What the write puts in a roomy buffer. */
    static byte[] written(Write write) throws IOException {
        // 512 bytes is far more than any write here needs; the largest, the 200-char string, takes
        // 203.
        byte[] buffer = new byte[512];
        CodedWriter writer = CodedWriter.newInstance(buffer, buffer.length);
        write.to(writer);
        // The buffer's position is how far writing got, so only the written prefix is compared.
        return Arrays.copyOf(buffer, writer.buffer.position());
    }

    /** A message of field 1 (int32) and field 2 (string), which counts how often it is sized. */
    static class Song extends ProtoMessage {
        /**
         * Counts computeSerializedSize calls, so the test can show that writeMessage sizes once
         * and then reuses cachedSize.
         */
        int sizings;

        @Override
        protected int computeSerializedSize() {
            sizings++;
            // The size is 7: tag 0x08, then 300 as two varint bytes (300 & 0x7F = 0x2C with the
            // continuation bit gives 0xAC, and 300 >> 7 = 2), then tag 0x12, length 2 and "DJ".
            return CodedWriter.computeInt32Size(1, 300) + CodedWriter.computeStringSize(2, "DJ");
        }

        @Override
        public void writeTo(CodedWriter output) throws IOException {
            output.writeInt32(1, 300);
            output.writeString(2, "DJ");
        }
    }

    @Test
    public void varintsTagsAndInt32MatchTheWireFormatAndTheirSizes() throws IOException {
        // 150 is 0b10010110. Its low seven bits 0x16 with the continuation bit give 0x96, then 150
        // >> 7 = 1. Tag (1 << 3) | 0 is 0x08.
        assertArrayEquals(bytes(0x08, 0x96, 0x01), written(w -> w.writeInt32(1, 150)));
        assertEquals(3, CodedWriter.computeInt32Size(1, 150));
        // A negative int32 is sign-extended to 64 bits, so -1 takes ten varint bytes; with the tag
        // that makes 11.
        assertArrayEquals(bytes(0x08, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0x01), written(w -> w.writeInt32(1, -1)));
        assertEquals(11, CodedWriter.computeInt32Size(1, -1));
        // Field 16 with wire type 2 gives tag 130, which is over 127 and so takes two bytes: 0x82
        // 0x01.
        assertArrayEquals(bytes(0x82, 0x01), written(w -> w.writeTag(16, 2)));
        assertEquals(2, CodedWriter.computeTagSize(16));
        // Long.MIN_VALUE has only bit 63 set. That gives nine zero groups with the continuation
        // bit and then 0x01; MAX_VALUE's 63 bits fit in nine bytes.
        assertArrayEquals(bytes(0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x01), written(w -> w.writeRawVarint64(Long.MIN_VALUE)));
        assertEquals(10, CodedWriter.computeRawVarint64Size(Long.MIN_VALUE));
        assertEquals(9, CodedWriter.computeRawVarint64Size(Long.MAX_VALUE));
        // The 32-bit varint size treats -1 as unsigned, which is five bytes, unlike writeInt32's
        // ten.
        assertEquals(5, CodedWriter.computeRawVarint32Size(-1));
        // Tag (3 << 3) | 2 = 0x1A, then length 3, then the raw bytes.
        assertArrayEquals(bytes(0x1A, 0x03, 1, 2, 3), written(w -> w.writeByteArray(3, bytes(1, 2, 3))));
        assertEquals(5, CodedWriter.computeByteArraySize(3, bytes(1, 2, 3)));
    }

    @Test
    public void stringsAreUtf8WithTheirLengthOnEitherPrefixBranch() throws IOException {
        // é, €, U+1F600: 2, 3 and 4 bytes; 4 chars reserve a 1-byte prefix, filled in after.
        String mixed = "\u00e9\u20ac\uD83D\uDE00";
        // After tag 0x12 comes length 9 (2 + 3 + 4), then each character's UTF-8 bytes, 11 bytes
        // in all.
        assertArrayEquals(bytes(0x12, 0x09, 0xC3, 0xA9, 0xE2, 0x82, 0xAC, 0xF0, 0x9F, 0x98, 0x80), written(w -> w.writeString(2, mixed)));
        assertEquals(11, CodedWriter.computeStringSize(2, mixed));

        // 50 chars could take 150 bytes, a 2-byte prefix: the exact length (51) is computed first.
        String fifty = "a".repeat(49) + "\u00e9";
        byte[] prefixed = written(w -> w.writeString(2, fifty));
        // Only the prefix and the first letter are checked: 49 one-byte letters plus a 2-byte é
        // make 51.
        assertArrayEquals(bytes(0x12, 51, 'a'), Arrays.copyOf(prefixed, 3));
        assertEquals(prefixed.length, CodedWriter.computeStringSize(2, fifty));

        // 200 chars: 2 bytes reserved for a prefix of 2 bytes (200 = 0xC8 0x01).
        String wide = "x".repeat(200);
        byte[] reserved = written(w -> w.writeString(2, wide));
        assertArrayEquals(bytes(0x12, 0xC8, 0x01, 'x'), Arrays.copyOf(reserved, 4));
        // 203 is one tag byte, two prefix bytes and 200 one-byte characters.
        assertEquals(203, reserved.length);
        assertEquals(203, CodedWriter.computeStringSize(2, wide));
    }

    @Test
    public void messagesAreSizedOnceAndNestedWritesKeepDirectWritesBetweenThem() throws IOException {
        Song song = new Song();
        byte[] field = bytes(0x08, 0xAC, 0x02, 0x12, 0x02, 'D', 'J');
        byte[] message = written(w -> w.writeMessage(4, song));
        // Writing the message sizes it exactly once and stores 7 in cachedSize.
        assertEquals(1, song.sizings);
        assertEquals(field.length, song.cachedSize);
        // Tag (4 << 3) | 2 = 0x22 and length 7 come first, then Song's own fields.
        assertArrayEquals(bytes(0x22, 0x07), Arrays.copyOf(message, 2));
        assertArrayEquals(field, Arrays.copyOfRange(message, 2, message.length));
        written(w -> w.writeMessage(4, song));
        // The second write reuses cachedSize, so the count stays at 1.
        assertEquals(1, song.sizings);
        // 1 tag byte + 1 length byte + 7 = 9, the same as the bytes written.
        assertEquals(message.length, CodedWriter.computeMessageSize(4, song));

        // The int32 written between the two nested fields must land between them in the output, so
        // nested writes go out in call order.
        byte[] nested = written(w -> {
            w.writeNestedMessage(5, new NestedMessage(bytes(0x08, 0x01)));
            w.writeInt32(1, 7);
            w.writeNestedMessage(6, new NestedMessage(bytes(0x10, 0x02)));
        });
        // 0x2A is field 5 and 0x32 is field 6, both wire type 2; 0x08 0x07 is field 1 with value
        // 7.
        assertArrayEquals(bytes(0x2A, 0x02, 0x08, 0x01, 0x08, 0x07, 0x32, 0x02, 0x10, 0x02), nested);
    }

    @Test
    public void writesPastTheLimitOrUnpairedSurrogatesAreRefused() {
        // Each write needs more than 4 bytes: -1 takes 11, 8 raw bytes take 10, "abcdefgh" takes
        // 10 and 60 letters take 62.
        Write[] tooLong = {w -> w.writeInt32(1, -1), w -> w.writeByteArray(1, new byte[8]), w -> w.writeString(1, "abcdefgh"),
                w -> w.writeString(1, "a".repeat(60))};
        for (Write write : tooLong) {
            CodedWriter writer = CodedWriter.newInstance(new byte[4], 4);
            zzdrp full = assertThrows(zzdrp.class, () -> write.to(writer));
            // The exception carries the writer's limit, 4, whichever write overflowed.
            assertEquals(4, full.limit);
        }
        zzdrp full = assertThrows(zzdrp.class, () -> CodedWriter.newInstance(new byte[1], 1).writeInt32(1, 1));
        // A 1-byte buffer takes the tag and then fails on the value, at position 1.
        assertEquals(1, full.position);

        // A high surrogate at the end with nothing after it, and a lone low surrogate inside a
        // longer string, both throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> written(w -> w.writeString(1, "a\uD800")));
        assertThrows(IllegalArgumentException.class, () -> written(w -> w.writeString(1, "a".repeat(60) + "\uDC00b")));
    }

    /**
     * Public static methods that take a Context, the shape the collector looks up. Two return a
     * Boolean, one throws SettingNotFoundException and one throws an unrelated runtime error.
     */
    public static class Signals {
        public static Boolean on(Context context) {
            // Robolectric's application context isn't null, so on returns true and off returns
            // false.
            return context != null;
        }

        public static Boolean off(Context context) {
            return context == null;
        }

        public static Boolean missing(Context context) throws Settings.SettingNotFoundException {
            throw new Settings.SettingNotFoundException("missing");
        }

        public static Boolean broken(Context context) {
            throw new IllegalStateException("broken");
        }
    }

    /**
     * Runs one setting check into a new builder with index and id 0 and returns the value it
     * stored.
     */
    static zzbz collected(String method) throws Exception {
        zzbp$zza.a builder = new zzbp$zza.a();
        new ReflectiveSettingCheck(new SignalEnvironment(RuntimeEnvironment.getApplication()), Signals.class.getName(), method, builder, 0, 0).collect();
        return builder.instance.value;
    }

    @Test
    public void settingCheckRecordsTrueFalseOrFailureAndPassesOtherErrorsOn() throws Exception {
        assertSame(zzbz.ENUM_TRUE, collected("on"));
        assertSame(zzbz.ENUM_FALSE, collected("off"));
        assertSame(zzbz.ENUM_FAILURE, collected("missing"));
        // Errors other than SettingNotFoundException reach the caller wrapped in
        // InvocationTargetException, with the original as its target.
        InvocationTargetException error = assertThrows(InvocationTargetException.class, () -> collected("broken"));
        assertEquals("broken", error.getTargetException().getMessage());
    }
}
