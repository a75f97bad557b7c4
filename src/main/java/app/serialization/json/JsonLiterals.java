/*
 * Holds a shared descriptor for an inline primitive named
 * kotlinx.serialization.json.JsonUnquotedLiteral, backed by String serialization.
 */
package app.serialization.json;

import kotlinx.serialization.internal.InlineClassDescriptorKt;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;

public abstract class JsonLiterals{
  public static final SerialDescriptor unquotedLiteralDescriptor=InlineClassDescriptorKt.InlinePrimitiveDescriptor("kotlinx.serialization.json.JsonUnquotedLiteral", StringSerializer.INSTANCE);
}
