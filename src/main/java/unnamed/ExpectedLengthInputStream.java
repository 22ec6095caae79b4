/*
 * Wraps a stream and counts the bytes read through it, so that reaching end of stream before an
 * expected length raises an IOException instead of returning a silent short read. Both read
 * overloads report to countBytes, which adds counts that are zero or more and checks the shortfall
 * only on a negative, end-of-stream result.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ExpectedLengthInputStream extends FilterInputStream {

    public final long expectedLength;
    public int bytesRead;

    public ExpectedLengthInputStream(InputStream in,long expectedLength) {
        super(in);
        this.expectedLength = expectedLength;
    }

    /**
     * 累加已读取的字节数，流结束时若未读满预期长度则抛出异常
     * @param bytesRead 本次读取的字节数，小于0表示流结束
     * @return 本次读取的字节数
     * @throws IOException 流结束但数据未读满
     */
    public final int countBytes(int bytesRead) throws IOException {
        if(bytesRead >= 0) {
            this.bytesRead += bytesRead;
        } else {
            // Checked only at end of stream: with 100 expected and 60 read this throws, while
            // reading more than expected never throws.
            if(expectedLength - this.bytesRead > 0) {
                throw new IOException("Failed to read all expected data, expected: " + expectedLength + ", but read: " + this.bytesRead);
            }
        }
        return bytesRead;
    }

    @Override
    public synchronized int read() throws IOException {
        int result = super.read();
        // A single-byte read returns the byte value from 0 to 255 rather than a count, so it is
        // mapped to 1 for data and to -1 at end of stream.
        countBytes(result >= 0?1:-1);
        return result;
    }

    @Override
    public int read(byte[] b) throws IOException {
        // Routes through the three-argument read so the bytes are counted there, and only once.
        return read(b,0,b.length);
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) throws IOException {
        int result = super.read(b,off,len);
        return countBytes(result);
    }

    /**
     * 包装输入流，读取时校验预期长度
     * @param in
     * @param expectedLength
     * @return
     */
    public static InputStream wrap(InputStream in,long expectedLength) {
        return new ExpectedLengthInputStream(in,expectedLength);
    }

    @Override
    public synchronized int available() throws IOException {
        // Reports the larger of the bytes still expected and what the wrapped stream reports; for
        // example, 100 expected, 40 read and 10 available underneath gives 60.
        return (int) Math.max(expectedLength - bytesRead,in.available());
    }
}
