package com.google.crypto.tink.shaded.protobuf;

/** Stand-in for protobuf's ByteString: size and b (byteAt). */
public abstract class i_2 {
    public abstract int size();

    public abstract byte b(int index);
}
