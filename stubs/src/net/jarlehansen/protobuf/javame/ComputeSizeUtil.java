// Stand-in for protobuf-javame's net.jarlehansen.protobuf.javame.ComputeSizeUtil:
// a plain stand-in with only the members the news SDK calls, sizing the real protobuf wire format.
package net.jarlehansen.protobuf.javame;

import com.google.protobuf.CodedOutputStream;

public final class ComputeSizeUtil {

    private ComputeSizeUtil() {
    }

    /** Tag plus int32 varint (negative values take 10 bytes). */
    public static int computeIntSize(int fieldNumber, int value) {
        return CodedOutputStream.computeInt32Size(fieldNumber, value);
    }

    /** Tag, length and UTF-8 bytes; null counts as "". */
    public static int computeStringSize(int fieldNumber, String value) {
        return CodedOutputStream.computeStringSize(fieldNumber, value == null ? "" : value);
    }

    /** Tag, length and bytes; null counts as empty. */
    public static int computeByteStringSize(int fieldNumber, ByteString value) {
        return CodedOutputStream.computeByteArraySize(fieldNumber, value == null ? new byte[0] : value.toByteArray());
    }
}
