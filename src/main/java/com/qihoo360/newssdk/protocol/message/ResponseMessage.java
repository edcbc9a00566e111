/*
 * Holds a decoded response. parseFrom(byte[]) wraps the bytes in an InputReader and reads field
 * numbers one at a time. Each number goes to parseField, which reads the value with the matching
 * type and stores it through the builder, and build() runs at the end. Construction requires field
 * 1, the error code; every other field is optional and carries a has-flag. The message can also be
 * serialized back with computeSize and writeFields, which visit fields in ascending number order
 * under their flags.
 */
package com.qihoo360.newssdk.protocol.message;

import net.jarlehansen.protobuf.javame.AbstractOutputWriter;
import net.jarlehansen.protobuf.javame.ByteString;
import net.jarlehansen.protobuf.javame.ComputeSizeUtil;
import net.jarlehansen.protobuf.javame.UninitializedMessageException;
import net.jarlehansen.protobuf.javame.input.InputReader;
import net.jarlehansen.protobuf.javame.output.OutputWriter;

public final class ResponseMessage extends AbstractOutputWriter {

    /**
     * Field 1 is the only required field; parsing input that lacks it makes build() throw.
     */
    public final int errorCode;
    public final int field4;
    public final boolean hasField4;
    public final ByteString field117;
    public final boolean hasField117;
    public final ByteString field118;
    public final boolean hasField118;
    public final ByteString field119;
    public final boolean hasField119;
    public final ByteString field120;
    public final boolean hasField120;
    public final ByteString field121;
    public final boolean hasField121;
    public final ByteString field124;
    public final boolean hasField124;

    public static ResponseMessageBuilder builder() {
        return new ResponseMessageBuilder();
    }

    /**
     * Throws UninitializedMessageException before copying anything when setErrorCode was never
     * called, for example on input that carries only field 4.
     */
    private ResponseMessage(ResponseMessageBuilder builder) {
        if (!(builder.hasErrorCode)) {
            throw new UninitializedMessageException("Not all required fields were included (false = not included in message),  error_code:" + builder.hasErrorCode + "");
        }
        this.errorCode = builder.errorCode;
        this.field4 = builder.field4;
        this.hasField4 = builder.hasField4;
        this.field117 = builder.field117;
        this.hasField117 = builder.hasField117;
        this.field118 = builder.field118;
        this.hasField118 = builder.hasField118;
        this.field119 = builder.field119;
        this.hasField119 = builder.hasField119;
        this.field120 = builder.field120;
        this.hasField120 = builder.hasField120;
        this.field121 = builder.field121;
        this.hasField121 = builder.hasField121;
        this.field124 = builder.field124;
        this.hasField124 = builder.hasField124;
    }

    /**
     * Uses the same scheme as writeFields below: field 1 always, every other field only under its
     * flag, so the two must change together.
     */
    public int computeSize() {
        int ___size = 0;
        ___size += ComputeSizeUtil.computeIntSize(1, errorCode);
        if (hasField4) {
            ___size += ComputeSizeUtil.computeIntSize(4, field4);
        }
        if (hasField117) {
            ___size += ComputeSizeUtil.computeByteStringSize(117, field117);
        }
        if (hasField118) {
            ___size += ComputeSizeUtil.computeByteStringSize(118, field118);
        }
        if (hasField119) {
            ___size += ComputeSizeUtil.computeByteStringSize(119, field119);
        }
        if (hasField120) {
            ___size += ComputeSizeUtil.computeByteStringSize(120, field120);
        }
        if (hasField121) {
            ___size += ComputeSizeUtil.computeByteStringSize(121, field121);
        }
        if (hasField124) {
            ___size += ComputeSizeUtil.computeByteStringSize(124, field124);
        }
        ___size += computeUnknownSize();

        return ___size;
    }

    /**
     * Always 0, so the size covers only the known fields listed above.
     */
    private int computeUnknownSize() {
        return 0;
    }

    public void writeFields(OutputWriter output) {
        output.writeInt(1, errorCode);
        if (hasField4) {
            output.writeInt(4, field4);
        }
        if (hasField117) {
            output.writeByteString(117, field117);
        }
        if (hasField118) {
            output.writeByteString(118, field118);
        }
        if (hasField119) {
            output.writeByteString(119, field119);
        }
        if (hasField120) {
            output.writeByteString(120, field120);
        }
        if (hasField121) {
            output.writeByteString(121, field121);
        }
        if (hasField124) {
            output.writeByteString(124, field124);
        }
    }

    /**
     * Loops while the next field number is positive, treating 0 or less as the end of input, and
     * parseField handles one field per round. If a field number appears twice, the later setter
     * call overwrites the earlier value, so the last occurrence wins.
     */
    static ResponseMessage parseFrom(InputReader input) {
        int tag = readNextFieldNumber(input);
        ResponseMessageBuilder builder = builder();
        while (tag > 0) {
            parseField(input, builder, tag);
            tag = readNextFieldNumber(input);
        }
        return builder.build();
    }

    /**
     * Delegates to InputReader.getNextFieldNumber; parseFrom stops on a result of 0 or less.
     */
    static int readNextFieldNumber(InputReader input) {
        return input.getNextFieldNumber();
    }

    /**
     * Switches on the field number. It reads an int for fields 1 and 4 and a byte string for
     * fields 117 to 121 and 124, and returns false for any other number without reading from
     * input.
     */
    static boolean parseField(InputReader input, ResponseMessageBuilder builder, int tag) {
        boolean consumed = true;
        switch (tag) {
            case 1:
                builder.setErrorCode(input.readInt(tag));
                break;
            case 4:
                builder.setField4(input.readInt(tag));
                break;
            case 117:
                // Byte-string fields are stored as the ByteString the reader returns, with no
                // further decoding here.
                builder.setField117(input.readByteString(tag));
                break;
            case 118:
                builder.setField118(input.readByteString(tag));
                break;
            case 119:
                builder.setField119(input.readByteString(tag));
                break;
            case 120:
                builder.setField120(input.readByteString(tag));
                break;
            case 121:
                builder.setField121(input.readByteString(tag));
                break;
            case 124:
                builder.setField124(input.readByteString(tag));
                break;
            default:
                consumed = false;
                break;
        }
        return consumed;
    }

    /**
     * Entry point for raw bytes; a byte array with no field 1 ends in
     * UninitializedMessageException from build().
     */
    public static ResponseMessage parseFrom(byte[] data) {
        final InputReader input = new InputReader(data, null);
        return parseFrom(input);
    }

    /**
     * Collects parsed values. Each setter overwrites the previous value and sets the field's flag,
     * and build() passes the builder to the private constructor for validation.
     */
    public static class ResponseMessageBuilder {
        private int errorCode;
        private boolean hasErrorCode = false;
        private int field4;
        private boolean hasField4 = false;
        private ByteString field117;
        private boolean hasField117 = false;
        private ByteString field118;
        private boolean hasField118 = false;
        private ByteString field119;
        private boolean hasField119 = false;
        private ByteString field120;
        private boolean hasField120 = false;
        private ByteString field121;
        private boolean hasField121 = false;
        private ByteString field124;
        private boolean hasField124 = false;

        private ResponseMessageBuilder() {
        }

        /**
         * This is the only setter that build() depends on; without it, construction fails.
         */
        public ResponseMessageBuilder setErrorCode(int errorCode) {
            this.errorCode = errorCode;
            this.hasErrorCode = true;
            return this;
        }

        public ResponseMessageBuilder setField4(int field4) {
            this.field4 = field4;
            this.hasField4 = true;
            return this;
        }

        public ResponseMessageBuilder setField117(ByteString field117) {
            this.field117 = field117;
            this.hasField117 = true;
            return this;
        }

        public ResponseMessageBuilder setField118(ByteString field118) {
            this.field118 = field118;
            this.hasField118 = true;
            return this;
        }

        public ResponseMessageBuilder setField119(ByteString field119) {
            this.field119 = field119;
            this.hasField119 = true;
            return this;
        }

        public ResponseMessageBuilder setField120(ByteString field120) {
            this.field120 = field120;
            this.hasField120 = true;
            return this;
        }

        public ResponseMessageBuilder setField121(ByteString field121) {
            this.field121 = field121;
            this.hasField121 = true;
            return this;
        }

        public ResponseMessageBuilder setField124(ByteString field124) {
            this.field124 = field124;
            this.hasField124 = true;
            return this;
        }

        public ResponseMessage build() {
            return new ResponseMessage(this);
        }

    }
}
