/*
 * Wraps an output stream and, after each write reaches the underlying stream, reports the running
 * total of bytes written to the listener.
 */
package cn.callaren.jmt.single.stream;

import cn.callaren.jmt.single.listener.ProgressListner;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 统计已写出的字节数，并通过 ProgressListner 报告
 */
public class CountingOutputStream extends FilterOutputStream {

	private final ProgressListner listener;
	private long transferred = 0;

	public CountingOutputStream(OutputStream out, ProgressListner listener) {
		super(out);
		this.listener = listener;
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// Goes straight to the wrapped stream instead of FilterOutputStream's byte-by-byte loop;
		// write(byte[]) also ends up here, so each byte is counted once.
		out.write(b, off, len);
		transferred += len;
		listener.transferred(transferred);
	}

	@Override
	public void write(int b) throws IOException {
		out.write(b);
		transferred++;
		listener.transferred(transferred);
	}
}
