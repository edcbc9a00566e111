// Stand-in for protobuf-javame's net.jarlehansen.protobuf.javame.UninitializedMessageException:
// a plain stand-in with only the members the news SDK calls.
package net.jarlehansen.protobuf.javame;

public class UninitializedMessageException extends RuntimeException {

    public UninitializedMessageException(String message) {
        super(message);
    }
}
