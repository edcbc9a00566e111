// Stand-in for protobuf-javame's net.jarlehansen.protobuf.javame.AbstractOutputWriter:
// a plain stand-in with only the members the news SDK calls; encodes through protobuf-java.
package net.jarlehansen.protobuf.javame;

import com.google.protobuf.CodedOutputStream;

import net.jarlehansen.protobuf.javame.output.OutputWriter;

public abstract class AbstractOutputWriter {

    /** The encoded length of the fields written by writeFields. */
    public abstract int computeSize();

    public abstract void writeFields(OutputWriter writer);

    /**
     * Encodes the message in protobuf wire format. Throws IllegalStateException when
     * computeSize() and writeFields() disagree.
     */
    public byte[] toByteArray() {
        byte[] buffer = new byte[computeSize()];
        CodedOutputStream out = CodedOutputStream.newInstance(buffer);
        writeFields(new OutputWriter(out));
        out.checkNoSpaceLeft();
        return buffer;
    }
}
