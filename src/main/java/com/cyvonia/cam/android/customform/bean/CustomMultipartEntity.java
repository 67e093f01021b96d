/*
 * Multipart HTTP entity that reports upload progress. writeTo wraps the target stream in a
 * CountingOutputStream, which forwards each write and then passes the running byte total to the
 * ProgressListener.
 */
package com.cyvonia.cam.android.customform.bean;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultipartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public CustomMultipartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	public CustomMultipartEntity(final HttpMultipartMode mode,
			final ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	public CustomMultipartEntity(HttpMultipartMode mode, String boundary,
			Charset charset, final ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outputStream) throws IOException {
		// A new counter is made on each call, so every writeTo reports from zero again.
		super.writeTo(new CountingOutputStream(outputStream, this.listener));
	}

	public static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(final OutputStream out,
				final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		/**
		 * FilterOutputStream's write(byte[]) routes to this method, so whole-array writes are
		 * counted too. Writes of 4096 and then 100 bytes report 4096, then 4196.
		 */
		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			this.transferred += len;
			// The listener is called after every write, so it must be non-null.
			this.listener.transferred(this.transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			this.transferred++;
			this.listener.transferred(this.transferred);
		}
	}
	
    public static interface ProgressListener {
        /**
         * Receives the cumulative number of bytes written so far, not the size of the latest
         * chunk.
         */
        void transferred(long num);
    }
}
