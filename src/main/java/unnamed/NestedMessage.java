package unnamed;

/**
 * A message already encoded, which CodedWriter.writeNestedMessage hands to the nested encoder to
 * write as a length-delimited field.
 */
public class NestedMessage {
    public final byte[] bytes;

    public NestedMessage(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }
}
