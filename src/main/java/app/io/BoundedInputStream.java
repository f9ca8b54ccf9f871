/*
 * Gives any code that sizes buffers or loops from available() a fixed figure, whatever the wrapped
 * stream actually has ready.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * 包装 InputStream：available() 固定返回构造时给定的字节数，其余操作都委托给被包装的流
 */
public class BoundedInputStream extends InputStream {
	public final InputStream wrapped;
	public final int limit;

	public BoundedInputStream(InputStream in, int limit) {
		this.wrapped = in;
		this.limit = limit;
	}

	@Override
	public int available() {
		// Returns the limit unchanged on every call and never counts down as bytes are consumed.
		// With a limit of 100 and 60 bytes already read, it still reports 100.
		return this.limit;
	}

	@Override
	public void close() throws IOException {
		this.wrapped.close();
	}

	@Override
	public void mark(int readlimit) {
		this.wrapped.mark(readlimit);
	}

	@Override
	public boolean markSupported() {
		return this.wrapped.markSupported();
	}

	@Override
	public int read() throws IOException {
		return this.wrapped.read();
	}

	@Override
	public void reset() throws IOException {
		this.wrapped.reset();
	}

	@Override
	public long skip(long byteCount) throws IOException {
		return this.wrapped.skip(byteCount);
	}

	/**
	 * Forwarded as is rather than routed through the three-argument read, so the wrapped stream's
	 * own overload is the one used.
	 */
	@Override
	public int read(byte[] buffer) throws IOException {
		return this.wrapped.read(buffer);
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		return this.wrapped.read(buffer, offset, length);
	}

}
