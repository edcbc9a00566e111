// Stand-in for protobuf-javame's net.jarlehansen.protobuf.javame.UnknownTagHandler:
// only the type is used (the news SDK passes null); unknown fields are skipped by InputReader.
package net.jarlehansen.protobuf.javame;

public interface UnknownTagHandler {
}
