/*
 * Defines an immutable protobuf request message and its builder. Callers set values on
 * RequestMessageBuilder, and build() copies them into final fields after checking that field
 * numbers 1, 2 and 9 were set; the message then serializes itself through AbstractOutputWriter.
 * Each optional field travels with a has-flag copied from the builder, and both computeSize and
 * writeFields consult those flags, so an unset field contributes neither a tag nor bytes. The two
 * methods walk the same fields in the same ascending field-number order and must be changed
 * together, since the computed size is meant to match what writeFields emits.
 */
package com.qihoo360.newssdk.protocol.message;

import net.jarlehansen.protobuf.javame.AbstractOutputWriter;
import net.jarlehansen.protobuf.javame.ByteString;
import net.jarlehansen.protobuf.javame.ComputeSizeUtil;
import net.jarlehansen.protobuf.javame.UninitializedMessageException;
import net.jarlehansen.protobuf.javame.output.OutputWriter;

public final class RequestMessage extends AbstractOutputWriter {

    /**
     * Field 1 is required, so it is always serialized and keeps no has-flag on the message.
     */
    public final int requestId;
    public final String mid;
    /**
     * Each hasFieldN flag records whether the matching setter was called. The flag, not the value,
     * decides whether fieldN is sized and written, so a set value of 0 or an empty string is still
     * emitted.
     */
    public final boolean hasField3;
    public final String field3;
    public final boolean hasField4;
    public final String field4;
    public final boolean hasField5;
    public final int field5;
    public final boolean hasField6;
    public final String field6;
    public final boolean hasField7;
    public final String field7;
    /**
     * Field 9 is required like fields 1 and 2, since build() fails without setFlag, so it is
     * written unconditionally.
     */
    public final int field9;
    public final boolean hasField16;
    public final String field16;
    public final boolean hasField117;
    public final ByteString field117;
    public final boolean hasField118;
    public final ByteString field118;
    public final boolean hasField119;
    public final ByteString field119;
    public final boolean hasField120;
    public final ByteString field120;
    public final boolean hasField121;
    public final ByteString field121;
    public final boolean hasField124;
    public final ByteString field124;

    public static RequestMessageBuilder builder() {
        return new RequestMessageBuilder();
    }

    /**
     * Reached only through build(). The required-field check runs before any copy, so a partly
     * filled builder never yields an instance. The exception text prints each flag, for example
     * req_id:true mid:false uv:true when setMid was skipped.
     */
    private RequestMessage(RequestMessageBuilder builder) {
        if (!(builder.hasRequestId && builder.hasMid && builder.hasField9)) {
            throw new UninitializedMessageException("Not all required fields were included (false = not included in message),  req_id:" + builder.hasRequestId + " mid:" + builder.hasMid + " uv:" + builder.hasField9 + "");
        }
        this.requestId = builder.requestId;
        this.mid = builder.mid;
        this.field3 = builder.field3;
        this.hasField3 = builder.hasField3;
        this.field4 = builder.field4;
        this.hasField4 = builder.hasField4;
        this.field5 = builder.field5;
        this.hasField5 = builder.hasField5;
        this.field6 = builder.field6;
        this.hasField6 = builder.hasField6;
        this.field7 = builder.field7;
        this.hasField7 = builder.hasField7;
        this.field9 = builder.field9;
        this.field16 = builder.field16;
        this.hasField16 = builder.hasField16;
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
     * Sums the encoded size of each field, which is the field's tag plus its value; optional
     * fields are counted only when their flag is set.
     */
    public int computeSize() {
        int ___size = 0;
        // For example, requestId 5 under field number 1 takes one tag byte plus one value byte, so
        // it adds 2.
        ___size += ComputeSizeUtil.computeIntSize(1, requestId);
        ___size += ComputeSizeUtil.computeStringSize(2, mid);
        if (hasField3) {
            ___size += ComputeSizeUtil.computeStringSize(3, field3);
        }
        if (hasField4) {
            ___size += ComputeSizeUtil.computeStringSize(4, field4);
        }
        if (hasField5) {
            ___size += ComputeSizeUtil.computeIntSize(5, field5);
        }
        if (hasField6) {
            ___size += ComputeSizeUtil.computeStringSize(6, field6);
        }
        if (hasField7) {
            ___size += ComputeSizeUtil.computeStringSize(7, field7);
        }
        ___size += ComputeSizeUtil.computeIntSize(9, field9);
        // Field numbers from 16 up need a two-byte tag, so this entry's tag share is larger than
        // for fields 1 to 15.
        if (hasField16) {
            ___size += ComputeSizeUtil.computeStringSize(16, field16);
        }
        // A length-delimited entry is a tag, a length prefix and the bytes: a 3-byte ByteString
        // under field 117 sizes to 2 + 1 + 3 = 6 bytes.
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
        // computeUnknownSize contributes 0, so the total is exactly the sum of the known fields
        // above.
        ___size += computeUnknownSize();

        return ___size;
    }

    private int computeUnknownSize() {
        return 0;
    }

    /**
     * Emits fields in the same order and under the same flags as computeSize; required fields 1, 2
     * and 9 are written unconditionally.
     */
    public void writeFields(OutputWriter output) {
        output.writeInt(1, requestId);
        output.writeString(2, mid);
        if (hasField3) {
            output.writeString(3, field3);
        }
        if (hasField4) {
            output.writeString(4, field4);
        }
        if (hasField5) {
            output.writeInt(5, field5);
        }
        if (hasField6) {
            output.writeString(6, field6);
        }
        if (hasField7) {
            output.writeString(7, field7);
        }
        output.writeInt(9, field9);
        if (hasField16) {
            output.writeString(16, field16);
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
     * Mutable accumulator for one message: setters record a value and mark it present, and build()
     * hands the builder to the private constructor, which validates and copies.
     */
    public static class RequestMessageBuilder {
        private boolean hasRequestId = false;
        private int requestId;
        private boolean hasMid = false;
        private String mid;
        private boolean hasField3 = false;
        private String field3;
        private boolean hasField4 = false;
        private String field4;
        private boolean hasField5 = false;
        private int field5;
        private boolean hasField6 = false;
        private String field6;
        private boolean hasField7 = false;
        private String field7;
        private boolean hasField9 = false;
        private int field9;
        private boolean hasField16 = false;
        private String field16;
        private boolean hasField117 = false;
        private ByteString field117;
        private boolean hasField118 = false;
        private ByteString field118;
        private boolean hasField119 = false;
        private ByteString field119;
        private boolean hasField120 = false;
        private ByteString field120;
        private boolean hasField121 = false;
        private ByteString field121;
        private boolean hasField124 = false;
        private ByteString field124;

        /**
         * Private, so builders come only from RequestMessage.builder().
         */
        private RequestMessageBuilder() {
        }

        /**
         * Like every setter here, a second call replaces the first value, and the method returns
         * this so calls can be chained.
         */
        public RequestMessageBuilder setRequestId(int requestId) {
            this.requestId = requestId;
            this.hasRequestId = true;
            return this;
        }

        /**
         * Passing null still sets hasMid, which satisfies the required-field check in build().
         */
        public RequestMessageBuilder setMid(String mid) {
            this.mid = mid;
            this.hasMid = true;
            return this;
        }

        public RequestMessageBuilder setImei(String field3) {
            this.field3 = field3;
            this.hasField3 = true;
            return this;
        }

        public RequestMessageBuilder setImsi(String field4) {
            this.field4 = field4;
            this.hasField4 = true;
            return this;
        }

        public RequestMessageBuilder setType(int field5) {
            this.field5 = field5;
            this.hasField5 = true;
            return this;
        }

        public RequestMessageBuilder setProduct(String field6) {
            this.field6 = field6;
            this.hasField6 = true;
            return this;
        }

        public RequestMessageBuilder setCombo(String field7) {
            this.field7 = field7;
            this.hasField7 = true;
            return this;
        }

        /**
         * setFlag fills field 9, one of the three required fields checked when building.
         */
        public RequestMessageBuilder setFlag(int field9) {
            this.field9 = field9;
            this.hasField9 = true;
            return this;
        }

        public RequestMessageBuilder setVersion(String field16) {
            this.field16 = field16;
            this.hasField16 = true;
            return this;
        }

        /**
         * setPayload fills field 117, which is written as a length-delimited byte string.
         */
        public RequestMessageBuilder setPayload(ByteString field117) {
            this.field117 = field117;
            this.hasField117 = true;
            return this;
        }

        public RequestMessageBuilder setField118(ByteString field118) {
            this.field118 = field118;
            this.hasField118 = true;
            return this;
        }

        /**
         * Throws UninitializedMessageException when any of setRequestId, setMid or setFlag was
         * skipped.
         */
        public RequestMessage build() {
            return new RequestMessage(this);
        }

    }
}
