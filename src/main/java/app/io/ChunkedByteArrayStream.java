/*
 * Collects written bytes in memory as a list of chunks that grow, instead of one array that is
 * copied whenever it fills, and joins them into one array on demand. Writes fill the current
 * chunk, and addChunk appends a larger chunk when it is full. currentStart tracks where the
 * current chunk begins in the stream, so count minus currentStart is the write position inside
 * current. Every chunk before the current one is full, which lets joinChunks copy them front to
 * back.
 */
package app.io;

import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

public final class ChunkedByteArrayStream extends OutputStream {
    public int count;
    public byte[] current;
    /**
     * Stream position of current[0], which is the summed length of all earlier chunks.
     */
    public int currentStart;
    public final ArrayList chunks = new ArrayList<>();
    /**
     * Starts at -1 so that the constructor's first addChunk makes it 0.
     */
    public int currentIndex = -1;

    // The first chunk is there before the first write.
    public ChunkedByteArrayStream() {
        addChunk(1024);
    }

    // Moves to the next existing chunk, or appends a new one at least twice the size of the previous.
    public final void addChunk(int minimumCapacity) {
        int index = this.currentIndex;
        ArrayList chunkList = this.chunks;
        if (index < chunkList.size() - 1) {
            this.currentStart += this.current.length;
            this.currentIndex++;
            this.current = (byte[]) chunkList.get(index + 1);
            return;
        }
        byte[] previous = this.current;
        if (previous == null) {
            this.currentStart = 0;
            if (minimumCapacity <= 0) {
                minimumCapacity = 1024;
            }
        } else {
            // Doubles the previous size unless the request needs more, and currentStart here is
            // still the previous chunk's start. Example: writeByte at position 1024 passes 1025,
            // giving max(2048, 1025) = 2048 and currentStart 1024. A 5000-byte write at count 1000
            // passes 6000, giving max(2048, 6000) = 6000.
            minimumCapacity = Math.max(previous.length << 1, minimumCapacity - this.currentStart);
            this.currentStart += previous.length;
        }
        this.currentIndex++;
        byte[] buf = new byte[minimumCapacity];
        chunkList.add(buf);
        this.current = buf;
    }

    @Override // java.io.OutputStream, java.io.Closeable, java.lang.AutoCloseable
    public final void close() {
    }

    public final byte[] joinChunks() {
        int size = this.count;
        if (size == 0) {
            return IOUtils.EMPTY_BYTE_ARRAY;
        }
        byte[] joinedBuffer = new byte[size];
        int remainingCount = size;
        int bufferCount = 0;
        int chunkCount = this.chunks.size();
        for (int index = 0; index < chunkCount; index++) {
            byte[] currentBuffer = (byte[]) this.chunks.get(index);
            // Full chunks are copied whole and the last one only up to count, and the loop stops
            // once every byte is copied.
            int bytesToRead = Math.min(currentBuffer.length, remainingCount);
            System.arraycopy(currentBuffer, 0, joinedBuffer, bufferCount, bytesToRead);
            bufferCount += bytesToRead;
            remainingCount -= bytesToRead;
            if (remainingCount == 0) {
                break;
            }
        }
        return joinedBuffer;
    }

    public final void writeByte(int value) {
        int position = this.count;
        int offset = position - this.currentStart;
        // The current chunk is full, so this byte goes to offset 0 of a newly added chunk.
        if (offset == this.current.length) {
            addChunk(position + 1);
            offset = 0;
        }
        this.current[offset] = (byte) value;
        this.count++;
    }

    @Override // java.io.OutputStream
    public void write(int value) {
        writeByte(value);
    }

    public final byte[] toByteArray() {
        return joinChunks();
    }

    @Override
    public final String toString() {
        return new String(toByteArray(), Charset.defaultCharset());
    }

    @Override // java.io.OutputStream
    public final void write(byte[] b) {
        write(b, 0, b.length);
    }

    @Override // java.io.OutputStream
    public final void write(byte[] source, int sourceIndex, int length) {
        if (sourceIndex < 0 || sourceIndex > source.length || length < 0) {
            throw new IndexOutOfBoundsException(String.format("offset=%,d, length=%,d", Integer.valueOf(sourceIndex), Integer.valueOf(length)));
        }
        int end = sourceIndex + length;
        if (end <= source.length) {
            // A negative end means sourceIndex + length overflowed int, as with 1 +
            // Integer.MAX_VALUE, so it falls through to the exception.
            if (end >= 0) {
                if (length == 0) {
                    return;
                }
                int oldCount = this.count;
                int newCount = oldCount + length;
                int position = oldCount - this.currentStart;
                int remaining = length;
                while (remaining > 0) {
                    int bytesToCopy = Math.min(remaining, this.current.length - position);
                    // (sourceIndex + length) - remaining is the next unread source byte, so each
                    // pass continues where the previous copy stopped.
                    System.arraycopy(source, (sourceIndex + length) - remaining, this.current, position, bytesToCopy);
                    remaining -= bytesToCopy;
                    if (remaining > 0) {
                        addChunk(newCount);
                        position = 0;
                    }
                }
                // count changes only after every byte has been copied.
                this.count = newCount;
                return;
            }
        }
        throw new IndexOutOfBoundsException(String.format("offset=%,d, length=%,d", Integer.valueOf(sourceIndex), Integer.valueOf(length)));
    }
}
