package descriptors;

import kotlinx.serialization.descriptors.SerialDescriptor;

/** kotlinx.serialization's SerialDescriptor under the name the merged decoder code uses. */
public interface SerialDescriptorArray extends SerialDescriptor {
}
