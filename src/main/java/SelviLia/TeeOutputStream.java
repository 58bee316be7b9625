/*
 * Copies every write both to an output stream and to a DataListener, and either of them may be
 * null. Single bytes collect in a 1000-byte buffer. The buffer is drained when full, and also
 * before the next block write, on flush and on close. The wrapped stream is closed only after
 * setCloseOnClose(true).
 */
package SelviLia;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A {@link TeeOutputStream} writes data to an output stream and passes the same
 * data to a {@link DataListener}. Bytes written one at a time are buffered until
 * the buffer is full or the stream is written, flushed or closed.
 *
 */
public class TeeOutputStream implements OutputSink {

    Vector sentBuffers = new Vector();
    Vector pendingBuffers = new Vector();
    long byteCount = 0;
    private DataListener listener;
    byte[] buffer = new byte[1000];
    private OutputStream out;
    int bufferedCount = 0;

    private boolean closeOnClose = false;

    public void setCloseOnClose(boolean closeOnClose){
        this.closeOnClose = closeOnClose;
    }


    public TeeOutputStream(OutputStream out, DataListener listener) {
        this.out = out;
        this.listener = listener;
    }


    public void write(byte[] buf, int off, int len) throws IOException {
        // Bytes buffered by writeByte are written first, so both targets receive the bytes in the
        // order they were written.
        if (bufferedCount != 0) { // flush any buffered data
            if (out != null) {
                out.write(buffer, 0, bufferedCount);
            }
            if (listener != null) {
                listener.onData(buffer, 0, bufferedCount);
            }
            bufferedCount = 0;
        }
        // A zero length only drains the buffer; flush and close rely on this.
        if (len != 0) {
            if (out != null) {
                out.write(buf, off, len);
            }
            if (listener != null) {
                listener.onData(buf, off, len);
            }
        }
    }

    public void writeByte(int b) throws IOException {
        // The buffer is drained only when full, just before the next byte is stored. So it always
        // holds at most 1000 bytes.
        if (bufferedCount == buffer.length) {// flush buffer
            if (out != null) {
                out.write(buffer, 0, buffer.length);
            }
            if (listener != null) {
                listener.onData(buffer, 0, buffer.length);
            }
            bufferedCount = 0;
        }
        buffer[bufferedCount++] = (byte) b;
    }

    public void flush() throws IOException {
        write(null, 0, 0);
        if (out != null) {
            out.flush();
        }
    }

    public void close() throws IOException {
        write(null, 0, 0);
        if (out != null) {
            // Without closeOnClose, close only drains the buffer and leaves the wrapped stream
            // open.
            if ( closeOnClose ){
                out.close();
            }
        }
    }

    public void ignoreComment(String commentID) {

    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isSupported(String commentID) {
        return false;
    }

    public void reset() {

    }
}
