package unnamed;

import java.io.IOException;

/**
 * A message that CodedWriter.writeMessage writes. Its size is computed by getSerializedSize and
 * kept in cachedSize (-1 until then). This base is the empty message; a message with fields
 * overrides computeSerializedSize and writeTo.
 */
public class ProtoMessage {
    public int cachedSize = -1;

    public int getSerializedSize() {
        cachedSize = computeSerializedSize();
        return cachedSize;
    }

    protected int computeSerializedSize() {
        return 0;
    }

    public void writeTo(CodedWriter output) throws IOException {
    }
}
