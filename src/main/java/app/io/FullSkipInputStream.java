/*
 * Filter stream whose skip keeps going until the requested count is reached or the stream ends.
 */
package app.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream#skip 可能只跳过0个字节；此类会尽量完整跳过指定字节数，遇到流末尾时停止。
 */
public class FullSkipInputStream extends FilterInputStream {

	public FullSkipInputStream(InputStream in) {
		super(in);
	}

	@Override
	public long skip(long byteCount) throws IOException {
		long skipped = 0;
		while (skipped < byteCount) {
			long _skipped = in.skip(byteCount - skipped);
			// When the inner skip makes no progress, a single read() tells a stalled skip apart
			// from end of stream, and one byte read counts as one skipped.
			if (_skipped == 0) {
				if (read() >= 0) {
					_skipped = 1;
				} else {
					break;
				}
			}
			skipped += _skipped;
		}
		return skipped;
	}

}
