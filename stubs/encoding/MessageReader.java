package encoding;

import kotlinx.serialization.descriptors.SerialDescriptor;

/** Stand-in for the descriptor an inline decoder reads from: elementAt is getElementDescriptor. */
public interface MessageReader {
    SerialDescriptor elementAt(int index);
}
