/*
 * Shared buffering and sizing for block-based byte encoders and decoders, with the per-byte work
 * left to subclasses through abstract encode, decode and isInAlphabet. Output builds up in the
 * byte buffer of a Context2 that the caller creates and passes to every call. ensureBufferSize and
 * resizeBuffer grow that buffer, available counts the unread bytes, and readResults drains them.
 * The one-shot decode(byte[]) shows the call order: feed the data, make a final call with length
 * -1, then read the results. getEncodedLength predicts output size from the block sizes and the
 * line chunking.
 */
package codec.base;

import java.util.Arrays;

public abstract class BaseNCodec {

    /**
     * Mutable state for one encode or decode run. The bytes in buffer from readPos up to pos are
     * produced but not yet read, so available is pos minus readPos. The other fields are kept here
     * for the implementing subclass between calls.
     */
    public static class Context2 {
        public byte[] buffer;
        public int currentLinePos;
        public boolean eof;
        public int ibitWorkArea;
        public long lbitWorkArea;
        public int modulus;
        public int pos;
        public int readPos;

        @Override
        public String toString() {
            // Prints every field by name. Arrays.toString renders a null buffer as "null", so this
            // is safe to call before any output exists.
            return String.format("%s[buffer=%s, currentLinePos=%s, eof=%s, ibitWorkArea=%s, lbitWorkArea=%s, modulus=%s, pos=%s, readPos=%s]", getClass().getSimpleName(), new Object[]{Arrays.toString(this.buffer), Integer.valueOf(this.currentLinePos), Boolean.valueOf(this.eof), Integer.valueOf(this.ibitWorkArea), Long.valueOf(this.lbitWorkArea), Integer.valueOf(this.modulus), Integer.valueOf(this.pos), Integer.valueOf(this.readPos)});
        }
    }

    public final int chunkSeparatorLength;
    public final int encodedBlockSize;
    /**
     * Zero when chunking is off, otherwise a whole multiple of encodedBlockSize.
     */
    public final int lineLength;
    /**
     * Checked by containsAlphabetOrPad alongside the subclass alphabet.
     */
    public final byte pad = (byte) 61;
    public final int unencodedBlockSize;

    public abstract void decode(byte[] input, int offset, int length, Context2 context);

    public abstract void encode(byte[] input, int offset, int length, Context2 context);

    public abstract boolean isInAlphabet(byte b);

    public BaseNCodec(int unencodedBlockSize, int encodedBlockSize, int lineLength, int chunkSeparatorLength) {
        this.unencodedBlockSize = unencodedBlockSize;
        this.encodedBlockSize = encodedBlockSize;
        // Chunking needs both lengths to be positive. With a separator length of 0, lineLength is
        // stored as 0 whatever was passed. With chunking on, a lineLength of 75 and a block size
        // of 4 become 72.
        boolean useChunking = lineLength > 0 && chunkSeparatorLength > 0;
        // Round the line length down to a whole number of encoded blocks
        this.lineLength = useChunking ? (lineLength / encodedBlockSize) * encodedBlockSize : 0;
        this.chunkSeparatorLength = chunkSeparatorLength;
    }

    /**
     * Returns 0 when no buffer exists, for example before any output or after readResults has
     * drained and dropped it.
     */
    public int available(Context2 context) {
        if (context.buffer != null) {
            return context.pos - context.readPos;
        }
        return 0;
    }

    /**
     * Stops at the first byte that is either the pad or in the subclass alphabet. A null or empty
     * array gives false.
     */
    public boolean containsAlphabetOrPad(byte[] arrayOctet) {
        if (arrayOctet == null) {
            return false;
        }
        byte[] octets = arrayOctet;
        int length = octets.length;
        for (int index = 0; index < length; index++) {
            byte element = octets[index];
            if (this.pad == element || isInAlphabet(element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null and empty input come back unchanged. Otherwise the data goes in with one call, then a
     * second call with length -1 on the same context gives the implementation a separate final
     * call before anything is read.
     */
    public byte[] decode(byte[] pArray) {
        if (pArray != null && pArray.length != 0) {
            Context2 context = new Context2();
            decode(pArray, 0, pArray.length, context);
            decode(pArray, 0, -1, context);
            // Sized to exactly the unread bytes, so the single readResults call copies everything.
            // If nothing was produced, the buffer is null and this is an empty array.
            byte[] buf = new byte[(context.pos - context.readPos)];
            readResults(buf, 0, buf.length, context);
            return buf;
        }
        return pArray;
    }

    /**
     * Grows through resizeBuffer when there is no buffer yet or when pos + size would pass its
     * end; otherwise returns the current buffer untouched.
     */
    public byte[] ensureBufferSize(int size, Context2 context) {
        if (context.buffer == null || context.buffer.length < context.pos + size) {
            return resizeBuffer(context);
        }
        return context.buffer;
    }

    public int getDefaultBufferSize() {
        return 8192;
    }

    /**
     * pArray must be non-null. Example: 10 input bytes, block sizes 3 and 4, line length 76,
     * separator length 2: ceil(10/3)=4 blocks gives 16 bytes, and (76+16-1)/76=1 separator adds 2,
     * giving 18.
     */
    public long getEncodedLength(byte[] pArray) {
        long len = (long) (((pArray.length + this.unencodedBlockSize) - 1) / this.unencodedBlockSize);
        len *= (long) this.encodedBlockSize;
        if (this.lineLength > 0) {
            return len + (((((long) this.lineLength) + len) - 1) / ((long) this.lineLength)) * ((long) this.chunkSeparatorLength);
        }
        return len;
    }

    /**
     * Copies at most bAvail unread bytes into b at bPos and advances readPos. It returns the count
     * copied, or -1 when there is no buffer and eof is set, or 0 when there is no buffer yet.
     */
    public int readResults(byte[] b, int bPos, int bAvail, Context2 context) {
        if (context.buffer != null) {
            int len = Math.min(available(context), bAvail);
            System.arraycopy(context.buffer, context.readPos, b, bPos, len);
            context.readPos += len;
            // Once everything is read, the buffer is dropped, so the next resizeBuffer starts a
            // fresh default-size buffer with pos and readPos reset to 0.
            if (context.readPos >= context.pos) {
                context.buffer = null;
            }
            return len;
        } else if (context.eof) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * A missing buffer gets getDefaultBufferSize() bytes and zeroed positions. An existing one is
     * doubled with its contents copied, and pos and readPos are kept.
     */
    public final byte[] resizeBuffer(Context2 context) {
        if (context.buffer == null) {
            context.buffer = new byte[getDefaultBufferSize()];
            context.pos = 0;
            context.readPos = 0;
        } else {
            byte[] b2 = new byte[(context.buffer.length * 2)];
            System.arraycopy(context.buffer, 0, b2, 0, context.buffer.length);
            context.buffer = b2;
        }
        return context.buffer;
    }
}
