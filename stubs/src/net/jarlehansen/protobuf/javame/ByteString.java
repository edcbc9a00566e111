// Stand-in for protobuf-javame's net.jarlehansen.protobuf.javame.ByteString:
// a plain stand-in with only the members the news SDK calls (an immutable byte holder).
package net.jarlehansen.protobuf.javame;

import java.nio.charset.Charset;

public final class ByteString {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final byte[] bytes;

    private ByteString(byte[] bytes) {
        this.bytes = bytes;
    }

    public static ByteString copyFromUtf8(String text) {
        return new ByteString(text == null ? new byte[0] : text.getBytes(UTF_8));
    }

    /** Used by InputReader; copies the given bytes. */
    public static ByteString copyFrom(byte[] bytes) {
        return new ByteString(bytes == null ? new byte[0] : bytes.clone());
    }

    /** A copy of the bytes. */
    public byte[] toByteArray() {
        return bytes.clone();
    }
}
