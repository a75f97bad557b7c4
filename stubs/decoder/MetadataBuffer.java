package decoder;

import java.nio.ByteBuffer;

/** Stand-in for media3's MetadataInputBuffer: the sample data. */
public class MetadataBuffer {
    public ByteBuffer data;
}
