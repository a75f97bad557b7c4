// Stand-in for Tink's LegacyProtoParameters: parameters of a key type no parser knows, kept as
// their serialization.
package serialization;

import params.KeyParameters;

public final class LegacyParameters extends KeyParameters {
    public final ProtoSerialization serialization;

    public LegacyParameters(ProtoSerialization serialization) {
        this.serialization = serialization;
    }
}
