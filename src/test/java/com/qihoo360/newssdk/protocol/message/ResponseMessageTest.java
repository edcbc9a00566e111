package com.qihoo360.newssdk.protocol.message;

import com.google.protobuf.CodedOutputStream;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ResponseMessageTest {

    @Test
    public void unknownFieldsOfANewerServerAreSkipped() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        out.writeString(2, "server-id");
        out.writeInt32(1, 0);
        out.writeFixed64(7, 99L);
        out.writeByteArray(117, "eyJzdHlsZSI6W119".getBytes("UTF-8"));
        out.writeInt32(300, 5);
        out.flush();

        ResponseMessage message = ResponseMessage.parseFrom(bytes.toByteArray());

        assertEquals(0, message.errorCode);
        assertTrue(message.hasField117);
        assertEquals("eyJzdHlsZSI6W119", new String(message.field117.toByteArray(), "UTF-8"));
    }
}
