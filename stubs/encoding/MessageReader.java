package encoding;

import descriptors.SerialDescriptorArray;

/** Stand-in for the descriptor an inline decoder reads from: elementAt is getElementDescriptor. */
public interface MessageReader {
    SerialDescriptorArray elementAt(int index);
}
