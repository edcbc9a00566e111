// Stand-in for protobuf-javame's net.jarlehansen.protobuf.javame.output.OutputWriter:
// a plain stand-in with only the members the news SDK calls, writing through protobuf-java.
package net.jarlehansen.protobuf.javame.output;

import java.io.IOException;

import com.google.protobuf.CodedOutputStream;

import net.jarlehansen.protobuf.javame.ByteString;

public class OutputWriter {

    private final CodedOutputStream out;

    /** Made by AbstractOutputWriter.toByteArray(). */
    public OutputWriter(CodedOutputStream out) {
        this.out = out;
    }

    public void writeInt(int fieldNumber, int value) {
        try {
            out.writeInt32(fieldNumber, value);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** null is written as "". */
    public void writeString(int fieldNumber, String value) {
        try {
            out.writeString(fieldNumber, value == null ? "" : value);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** null is written as empty bytes. */
    public void writeByteString(int fieldNumber, ByteString value) {
        try {
            out.writeByteArray(fieldNumber, value == null ? new byte[0] : value.toByteArray());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
