package proto;

import com.google.crypto.tink.proto.KeyTemplate;
import com.google.protobuf.ExtensionRegistryLite;

import java.io.IOException;

/** Tink's KeyTemplate proto under the name the first commit uses: parsed and written by Tink's own KeyTemplate. */
public final class KeyTemplateProto {
    private final KeyTemplate template;

    private KeyTemplateProto(KeyTemplate template) {
        this.template = template;
    }

    public static KeyTemplateProto parseFrom(byte[] data, ExtensionRegistryLite registry) throws IOException {
        return new KeyTemplateProto(KeyTemplate.parseFrom(data, registry));
    }

    public String getTypeUrl() {
        return template.getTypeUrl();
    }

    public byte[] toByteArray() {
        return template.toByteArray();
    }
}
