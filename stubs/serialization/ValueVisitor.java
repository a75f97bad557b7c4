package serialization;

import kotlinx.serialization.descriptors.SerialDescriptor;

/** Stand-in for kotlinx.serialization's DeserializationStrategy as the merged decoder calls it. */
public interface ValueVisitor {
    SerialDescriptor descriptor();

    Object deserialize(Object decoder);
}
