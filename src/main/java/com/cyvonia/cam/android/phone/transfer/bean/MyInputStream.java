/*
 * Wraps an input stream so that each chunk read through read(byte[],int,int) adds to a running
 * byte count and is reported to the FileListener as onProgress(count, totalSize). When a temp file
 * was given, each chunk is also written into that file at the matching position. Cancelling works
 * between reads: setCancel(true) takes effect on the next read, which closes the stream and throws
 * InterruptedIOException.
 */
package com.cyvonia.cam.android.phone.transfer.bean;

import com.cyvonia.cam.android.phone.transfer.inf.FileListener;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;

public class MyInputStream extends FilterInputStream {
    /**
     * Running total passed to the listener; it starts at 0, or at the offset passed in for a
     * resumed transfer.
     */
    private long byteRead;
    private FileListener ossCallback;
    private boolean cancel;
    private long totalSize;
    /**
     * When non-null, each chunk read is copied here.
     */
    private RandomAccessFile raf;
    private File file;
    public MyInputStream(InputStream in,
    		FileListener ossCallback,
                         int totalSize) {
        super(in);
        byteRead = 0;
        cancel = false;
        start = true;
        this.totalSize = 0;
        this.ossCallback = ossCallback;
        this.totalSize = totalSize;
    }
    
    public MyInputStream(InputStream in,
				    		FileListener ossCallback,
				    		long byteRead,
				            long totalSize) {
        super(in);
        cancel = false;
        start = true;
        this.ossCallback = ossCallback;
        this.totalSize = totalSize;
        this.byteRead = byteRead;
    }
    
    public MyInputStream(InputStream in,
    		FileListener ossCallback,
    		long byteRead,
            long totalSize,
            File tmpFile){
        super(in);
        cancel = false;
        start = true;
        this.ossCallback = ossCallback;
        this.totalSize = totalSize;
        this.byteRead = byteRead;
        this.file=tmpFile;
        try {
        	// Mode rwd writes file content synchronously. The seek puts copying right after the
        	// byteRead bytes already there, so resuming at 4096 writes the next chunk from byte
        	// 4096. If opening fails, raf stays null and reads go on without copying.
        	raf=new RandomAccessFile(file, "rwd");  
			raf.seek(byteRead);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

    /**
     * Goes through read(byte[],int,int) below, so single-byte reads are counted and copied like
     * any other chunk. The mask turns the signed
     * byte into 0-255, keeping -1 only for end of stream.
     */
    public int read() throws IOException {
        byte[] buffer = new byte[1];
        int length;
        int read = read(buffer, 0, 1);
        if (read != -1)
          length = buffer[0] & 0xFF;
        else {
          length = read;
        }
        return length;
    }

    /**
     * FilterInputStream.read(byte[]) calls read(b, 0, b.length), so this path is counted and
     * copied too.
     */
    public int read(byte[] b)
            throws IOException {
        return super.read(b);
    }

    
    private boolean start = true;
    public int read(byte[] b, int off, int len)
            throws IOException {
        // Checked before reading, so a cancelled transfer stops at its next chunk instead of
        // running on.
        if(cancel){
            super.close();
            throw new InterruptedIOException();
        }
        int c = super.read(b,off,len);
        if(c != -1){
            // Adds only the bytes actually returned, which may be fewer than len: resuming at 1000
            // and reading 512 reports 1512.
            byteRead += c;
            if(raf!=null){
            	raf.write(b, off, c);
            }
            ossCallback.onProgress(byteRead,totalSize);
        }else{//文件写完
        	if(raf!=null){
        		raf.close();
        	}
        }
        return c;
    }

    public long skip(long n) throws IOException {
        return super.skip(n);
    }
    
    public void stop(){
    	start = false;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
