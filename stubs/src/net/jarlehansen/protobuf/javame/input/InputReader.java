// Stand-in for protobuf-javame's net.jarlehansen.protobuf.javame.input.InputReader:
// a plain stand-in with only the members the news SDK calls, reading through protobuf-java.
package net.jarlehansen.protobuf.javame.input;

import java.io.IOException;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.WireFormat;

import net.jarlehansen.protobuf.javame.ByteString;
import net.jarlehansen.protobuf.javame.UnknownTagHandler;

public class InputReader {

    private final CodedInputStream in;
    /** Wire tag of the field last returned by getNextFieldNumber, 0 if none. */
    private int pendingTag;
    /** Whether the value of pendingTag has been read. */
    private boolean consumed = true;

    /** The handler is not used: unknown fields are skipped. */
    public InputReader(byte[] data, UnknownTagHandler handler) {
        this.in = CodedInputStream.newInstance(data == null ? new byte[0] : data);
    }

    /**
     * Skips the value of the previous field if the caller did not read it, then returns the next
     * field number, or 0 at the end of the data.
     */
    public int getNextFieldNumber() {
        try {
            if (!consumed) {
                in.skipField(pendingTag);
                consumed = true;
            }
            pendingTag = in.readTag();
            if (pendingTag == 0) {
                return 0;
            }
            consumed = false;
            return WireFormat.getTagFieldNumber(pendingTag);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Reads the current field's value as an int32 varint. */
    public int readInt(int fieldNumber) {
        try {
            int value = in.readInt32();
            consumed = true;
            return value;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Reads the current field's value as length-delimited bytes. */
    public ByteString readByteString(int fieldNumber) {
        try {
            byte[] value = in.readByteArray();
            consumed = true;
            return ByteString.copyFrom(value);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
