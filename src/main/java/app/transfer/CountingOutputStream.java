/*
 * Wraps another output stream and passes every write through unchanged. Only while counting is
 * switched on does it add the bytes written to its own running count and to the attached file
 * element's timestamp field. Array writes also call the task's publishCurrent after counting.
 */
package app.transfer;

import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends OutputStream {
    private final OutputStream out;
    private volatile long count = 0;
    private FileElement entry;
    private FileTransferTask listener;
    /**
     * Starts false, so nothing is counted until setCounting(true) is called.
     */
    private boolean counting=false;

    public CountingOutputStream(OutputStream out, FileElement entry, FileTransferTask listener) {
        this.out = out;
        this.entry = entry;
        this.listener = listener;
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    public void setCounting(boolean counting) {
        this.counting = counting;
    }

    @Override
    public void write(int oneByte) throws IOException {
        out.write(oneByte);
        // Single-byte writes update the totals but do not call publishCurrent.
        if(counting) {
            count += 1;
            if (entry != null)
                entry.timestamp +=1;
        }
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        out.write(buffer);
        if(counting) {
            count += buffer.length;
            if (entry != null)
                entry.timestamp +=buffer.length;
            listener.publishCurrent();
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        out.write(buffer, offset, length);
        if(counting) {
            count += length;
            if (entry != null)
                entry.timestamp +=length;
            listener.publishCurrent();
        }
    }
}
