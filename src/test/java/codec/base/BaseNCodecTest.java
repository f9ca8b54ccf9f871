package codec.base;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class BaseNCodecTest {

    /** A codec that adds one to each byte when encoding and takes it away when decoding. */
    private static final BaseNCodec SHIFT = new BaseNCodec(1, 1, 0, 0) {
        @Override
        public void encode(byte[] input, int offset, int length, Context2 context) {
            shift(input, offset, length, context, 1);
        }

        public void decode(byte[] input, int offset, int length, Context2 context) {
            shift(input, offset, length, context, -1);
        }

        @Override
        public boolean isInAlphabet(byte b) {
            return true;
        }

        private void shift(byte[] input, int offset, int length, Context2 context, int by) {
            if (length < 0) {
                context.eof = true;
                return;
            }
            byte[] buffer = ensureBufferSize(length, context);
            for (int i = 0; i < length; i++) {
                buffer[context.pos++] = (byte) (input[offset + i] + by);
            }
        }
    };

    /** Decoding gives back the bytes that were encoded. */
    @Test
    public void decodeUndoesEncode() {
        assertArrayEquals("abc".getBytes(), SHIFT.decode("bcd".getBytes()));
    }
}
