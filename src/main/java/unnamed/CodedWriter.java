package unnamed;

import com.google.android.gms.internal.ads.zzdnh;
import com.google.android.gms.internal.ads.zzdrp;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ReadOnlyBufferException;

import static java.lang.Character.MAX_SURROGATE;
import static java.lang.Character.MIN_SURROGATE;

/**
 * Protobuf-style field writer over a fixed, non-growing byte array; every write that runs past the
 * limit throws zzdrp carrying the position and limit.
 */
public final class CodedWriter
{
	public final ByteBuffer buffer;
	public int lastFlushed;
	public zzdnh nestedEncoder;

	public static CodedWriter newInstance(byte[] data, int length)
	{
		return new CodedWriter(data, 0, length);
	}

	public CodedWriter(byte[] buffer, int offset, int length)
	{
		this.buffer = ByteBuffer.wrap(buffer, offset, length);
		// Varints are written one byte at a time, so this byte order only matters for multi-byte
		// puts.
		this.buffer.order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * The wire type takes the low three bits, which never changes the varint size, so the tag is
	 * sized with those bits left as zero.
	 */
	public static int computeTagSize(int tag) {
		return computeRawVarint32Size(tag << 3);
	}

	public void writeRawByte(int value) throws IOException {
		byte byteValue = (byte) value;
		if (buffer.hasRemaining()) {
			buffer.put(byteValue);
		} else {
			throw new zzdrp(buffer.position(), buffer.limit());
		}
	}

	/**
	 * Wire type 2 is length-delimited, so the length prefix has to match exactly the bytes that
	 * writeTo emits.
	 */
	public void writeMessage(int tag, ProtoMessage message) throws IOException {
		writeRawVarint32((tag << 3) | 2);
		// Compute the size first if it is not cached yet.
		if (message.cachedSize < 0) {
			message.getSerializedSize();
		}
		writeRawVarint32(message.cachedSize);
		message.writeTo(this);
	}

	public static int computeMessageSize(int tag, ProtoMessage message) {
		int size = computeTagSize(tag);
		int messageSize = message.getSerializedSize();
		size += computeRawVarint32Size(messageSize) + messageSize;
		return size;
	}

	/**
	 * The unsigned shift makes a negative value stop after five bytes instead of looping forever.
	 */
	public void writeRawVarint32(int value) throws IOException {
		while (true) {
			if ((value & ~0x7F) == 0) {
				writeRawByte(value);
				return;
			} else {
				writeRawByte((value & 0x7F) | 0x80);
				value >>>= 7;
			}
		}
	}

	/**
	 * A negative int32 is written as its 64-bit sign extension and always takes 10 bytes, which
	 * computeInt32Size matches.
	 */
	public void writeInt32(int tag, int value) throws IOException {
		writeRawVarint32((tag << 3) | 0);
		if (value >= 0) {
			writeRawVarint32(value);
		} else {
			// Must sign-extend.
			writeRawVarint64(value);
		}
	}

	public void writeRawVarint64(long value) throws IOException {
		while (true) {
			if ((value & ~0x7FL) == 0) {
				writeRawByte((int) value);
				return;
			} else {
				writeRawByte(((int) value & 0x7F) | 0x80);
				value >>>= 7;
			}
		}
	}

	/**
	 * lastFlushed must be set to the buffer position after every step, so the next call can tell
	 * whether bytes were written through this writer in between.
	 */
	public void writeNestedMessage(int tag, NestedMessage message) throws IOException {
		if (nestedEncoder == null) {
			nestedEncoder = zzdnh.a(buffer);
			lastFlushed = buffer.position();
		} else if (lastFlushed != buffer.position()) {
			// Hand over the bytes written directly to the buffer since the last nested write.
			nestedEncoder.b(buffer.array(), lastFlushed,
					buffer.position() - lastFlushed);
			lastFlushed = buffer.position();
		}
		nestedEncoder.a(tag, message);
		nestedEncoder.a();
		lastFlushed = buffer.position();
	}

	public static int computeInt32Size(int tag, int value) {
		int size = computeTagSize(tag);
		if (value >= 0) {
			size += computeRawVarint32Size(value);
		} else {
			// Must sign-extend.
			size += 10;
		}
		return size;
	}

	public static int computeRawVarint64Size(long value) {
		if ((value & (0xffffffffffffffffL << 7)) == 0) {
			return 1;
		}
		if ((value & (0xffffffffffffffffL << 14)) == 0) {
			return 2;
		}
		if ((value & (0xffffffffffffffffL << 21)) == 0) {
			return 3;
		}
		if ((value & (0xffffffffffffffffL << 28)) == 0) {
			return 4;
		}
		if ((value & (0xffffffffffffffffL << 35)) == 0) {
			return 5;
		}
		if ((value & (0xffffffffffffffffL << 42)) == 0) {
			return 6;
		}
		if ((value & (0xffffffffffffffffL << 49)) == 0) {
			return 7;
		}
		if ((value & (0xffffffffffffffffL << 56)) == 0) {
			return 8;
		}
		if ((value & (0xffffffffffffffffL << 63)) == 0) {
			return 9;
		}
		return 10;
	}

	/**
	 * Negative values always take 5 bytes. Example: 300 has bits above bit 6 but none above bit
	 * 13, so it takes 2 bytes.
	 */
	public static int computeRawVarint32Size(int value) {
		if ((value & (0xffffffff << 7)) == 0) {
			return 1;
		}
		if ((value & (0xffffffff << 14)) == 0) {
			return 2;
		}
		if ((value & (0xffffffff << 21)) == 0) {
			return 3;
		}
		if ((value & (0xffffffff << 28)) == 0) {
			return 4;
		}
		return 5;
	}

	public void writeByteArray(int tag, byte[] value) throws IOException {
		writeRawVarint32((tag << 3) | 2);
		writeRawVarint32(value.length);
		int length = value.length;
		// Checked before the put so that a short buffer raises zzdrp rather than
		// BufferOverflowException.
		if (buffer.remaining() < length) {
			throw new zzdrp(
					buffer.position(), buffer.limit());
		}
		buffer.put(value, 0, length);
	}

	public static int computeByteArraySize(int tag, byte[] value) {
		return computeTagSize(tag)
				+ computeRawVarint32Size(value.length) + value.length;
	}

	public void writeString(int tag, String value) throws IOException {
		writeRawVarint32((tag << 3) | 2);
		try {
			// UTF-8 uses at most 3 bytes per UTF-16 unit. Example: 40 chars give at most 120
			// bytes, and both 40 and 120 fit a 1-byte varint, so one byte is reserved for the
			// prefix and filled in after encoding.
			int maxLength = value.length() * 3;
			int maxSize = computeRawVarint32Size(maxLength);
			if (maxSize == computeRawVarint32Size(value.length())) {
				int oldPosition = buffer.position();
				// This is writeRawVarint32, but caching the position so that it
				// can be called just once when the true length is known.
				if (buffer.remaining() < maxSize) {
					throw new zzdrp(
							oldPosition + maxSize, buffer.limit());
				}
				// Skip the reserved prefix bytes, encode, then go back and write the real length
				// into them.
				buffer.position(oldPosition + maxSize);
				encodeUtf8(value, buffer);
				int length = buffer.position() - oldPosition - maxSize;
				buffer.position(oldPosition);
				writeRawVarint32(length);
				buffer.position(oldPosition + maxSize + length);
			} else {
				// The size of the length prefix is not known in advance, so compute
				// the exact encoded length first.
				writeRawVarint32(utf8Length(value));
				encodeUtf8(value, buffer);
			}
		} catch (BufferOverflowException e) {
			zzdrp outOfSpaceException = new zzdrp(
					buffer.position(), buffer.limit());
			outOfSpaceException.initCause(e);
			throw outOfSpaceException;
		}
	}

	public static int computeStringSizeNoTag(String value) {
		int length = utf8Length(value);
		return computeRawVarint32Size(length) + length;
	}

	public static int computeStringSize(int tag, String value) {
		return computeTagSize(tag) + computeStringSizeNoTag(value);
	}

	public void writeTag(int fieldNumber, int wireFormat) throws IOException {
		writeRawVarint32((fieldNumber << 3) | wireFormat);
	}

	/**
	 * Starts by counting one byte per UTF-16 unit and adds the extra bytes. (0x7f - c) >>> 31 is 1
	 * exactly when c >= 0x80.
	 */
	public static int utf8Length(CharSequence sequence) {
		int utf16Length = sequence.length();
		int utf8Length = utf16Length;
		int i = 0;

		// This loop optimizes for pure ASCII.
		while (i < utf16Length && sequence.charAt(i) < 0x80) {
			i++;
		}

		// This loop optimizes for chars less than 0x800.
		for (; i < utf16Length; i++) {
			char c = sequence.charAt(i);
			if (c < 0x800) {
				utf8Length += ((0x7f - c) >>> 31); // branch free!
			} else {
				utf8Length += encodedLengthGeneral(sequence, i);
				break;
			}
		}

		// The total is at most three times the char count, so a wrapped int always ends up below
		// utf16Length.
		if (utf8Length < utf16Length) {
			// Necessary and sufficient condition for overflow because of maximum 3x
			// expansion
			throw new IllegalArgumentException("UTF-8 length does not fit in int: "
					+ (utf8Length + (1L << 32)));
		}
		return utf8Length;
	}

	private static int encodedLengthGeneral(CharSequence sequence, int start) {
		int utf16Length = sequence.length();
		int utf8Length = 0;
		for (int i = start; i < utf16Length; i++) {
			char c = sequence.charAt(i);
			if (c < 0x800) {
				utf8Length += (0x7f - c) >>> 31; // branch free!
			} else {
				// Together with the one byte per unit already counted, this gives 3 bytes for a
				// BMP char. A surrogate pair gives 2 + 2 = 4, and i++ skips its low half.
				utf8Length += 2;
				if (Character.MIN_SURROGATE <= c && c <= Character.MAX_SURROGATE) {
					// Check that we have a well-formed surrogate pair.
					int cp = Character.codePointAt(sequence, i);
					if (cp < 0x10000) { // An unpaired surrogate yields a code point below U+10000.
						throw new IllegalArgumentException("Unpaired surrogate at index " + i);
					}
					i++;
				}
			}
		}
		return utf8Length;
	}

	public static void encodeUtf8(CharSequence in, ByteBuffer out) {
		if (out.isReadOnly()) {
			throw new ReadOnlyBufferException();
		} else if (out.hasArray()) {
			try {
				int baseOffset = out.arrayOffset();
				// The array index is the buffer position plus arrayOffset, and the returned index
				// is turned back into a position.
				int newPosition = encodeUtf8Array(in, out.array(), baseOffset + out.position(), out.remaining());
				out.position(newPosition - baseOffset);
			} catch (ArrayIndexOutOfBoundsException e) {
				// Turn it into a BufferOverflowException
				BufferOverflowException boe = new BufferOverflowException();
				boe.initCause(e);
				throw boe;
			}
		} else {
			encodeUtf8Buffer(in, out);
		}
	}

	/**
	 * Encodes the given characters to the target {@link ByteBuffer} using proper UTF-8
	 * encoding. Preconditions: {@code !out.isReadOnly()} and {@code out.hasArray()}
	 */
	private static int encodeUtf8Array(CharSequence in, byte[] out, int offset, int length) {
		int utf16Length = in.length();
		int j = offset;
		int i = 0;
		int limit = offset + length;
		// The ASCII fast path also stops when the output is full, and then falls through to the
		// checked loop.
		for (char c; i < utf16Length && i + j < limit && (c = in.charAt(i)) < 0x80; i++) {
			out[j + i] = (byte) c;
		}
		if (i == utf16Length) {
			// Returns an absolute array index, not a count.
			return j + utf16Length;
		}
		j += i;
		for (char c; i < utf16Length; i++) {
			c = in.charAt(i);
			if (c < 0x80 && j < limit) {
				out[j++] = (byte) c;
			} else if (c < 0x800 && j <= limit - 2) { // 11 bits, two UTF-8 bytes
				out[j++] = (byte) ((0xF << 6) | (c >>> 6));
				out[j++] = (byte) (0x80 | (0x3F & c));
			} else if ((c < MIN_SURROGATE || MAX_SURROGATE < c) && j <= limit - 3) {
				// Maximum single-char code point is 0xFFFF, 16 bits, three UTF-8 bytes
				out[j++] = (byte) ((0xF << 5) | (c >>> 12));
				out[j++] = (byte) (0x80 | (0x3F & (c >>> 6)));
				out[j++] = (byte) (0x80 | (0x3F & c));
			} else if (j <= limit - 4) {
				// Minimum code point represented by a surrogate pair is 0x10000, 17 bits,
				// four UTF-8 bytes
				final char low;
				if (i + 1 == in.length() || !Character.isSurrogatePair(c, (low = in.charAt(++i)))) {
					throw new IllegalArgumentException("Unpaired surrogate at index " + (i - 1));
				}
				int codePoint = Character.toCodePoint(c, low);
				out[j++] = (byte) ((0xF << 4) | (codePoint >>> 18));
				out[j++] = (byte) (0x80 | (0x3F & (codePoint >>> 12)));
				out[j++] = (byte) (0x80 | (0x3F & (codePoint >>> 6)));
				out[j++] = (byte) (0x80 | (0x3F & codePoint));
			} else {
				// Thrown when no encoding of c fits the remaining space; encodeUtf8 converts it to
				// BufferOverflowException.
				throw new ArrayIndexOutOfBoundsException("Failed writing " + c + " at index " + j);
			}
		}
		return j;
	}

	/**
	 * Encodes the given characters to the target {@link ByteBuffer} using proper UTF-8
	 * encoding.
	 */
	private static void encodeUtf8Buffer(CharSequence in, ByteBuffer out) {
		int inIx = 0;
		for (char c; inIx < in.length() && (c = in.charAt(inIx)) < 0x80; ++inIx) {
			out.put((byte) c);
		}
		if (inIx == in.length()) {
			return;
		}

		for (char c; inIx < in.length(); ++inIx) {
			c = in.charAt(inIx);
			if (c < 0x80) {
				// One byte (0xxx xxxx)
				out.put((byte) c);
			} else if (c < 0x800) {
				// Two bytes (110x xxxx 10xx xxxx)
				out.put((byte) ((0xF << 6) | (c >>> 6)));
				out.put((byte) (0x80 | (0x3F & c)));
			} else if (c < MIN_SURROGATE || MAX_SURROGATE < c) {
				// Three bytes (1110 xxxx 10xx xxxx 10xx xxxx)
				// Maximum single-char code point is 0xFFFF, 16 bits.
				out.put((byte) ((0xF << 5) | (c >>> 12)));
				out.put((byte) (0x80 | (0x3F & (c >>> 6))));
				out.put((byte) (0x80 | (0x3F & c)));
			} else {
				// Four bytes (1111 xxxx 10xx xxxx 10xx xxxx 10xx xxxx)

				// Minimum code point represented by a surrogate pair is 0x10000, 17 bits,
				// four UTF-8 bytes
				final char low;
				if (inIx + 1 == in.length() || !Character.isSurrogatePair(c, (low = in.charAt(++inIx)))) {
					throw new IllegalArgumentException("Unpaired surrogate at index " + (inIx - 1));
				}
				int codePoint = Character.toCodePoint(c, low);
				out.put((byte) ((0xF << 4) | (codePoint >>> 18)));
				out.put((byte) (0x80 | (0x3F & (codePoint >>> 12))));
				out.put((byte) (0x80 | (0x3F & (codePoint >>> 6))));
				out.put((byte) (0x80 | (0x3F & codePoint)));
			}
		}
	}
}
