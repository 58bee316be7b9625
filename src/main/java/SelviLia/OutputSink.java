/*
 * Declares a destination for bytes: block and single-byte writes, flush and close, plus comment-id
 * checks, an enabled flag and reset.
 */
package SelviLia;

import java.io.IOException;

/**
 * A destination for written bytes.
 */
public interface OutputSink {

    void write(byte[] buf, int off, int len) throws IOException;

    void writeByte(int b) throws IOException;

    void flush() throws IOException;

    void close() throws IOException;

    void ignoreComment(String commentID);

    boolean isEnabled();

    boolean isSupported(String commentID);

    void reset();
}
