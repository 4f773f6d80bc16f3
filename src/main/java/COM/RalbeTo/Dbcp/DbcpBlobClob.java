/*
 * Builds read-only, in-memory BLOB and CLOB values: DbcpBlob wraps a byte array and DbcpClob a
 * string, and the ClassCtl they are made with is not used. Their reads go through from, which
 * turns a one-based JDBC position into an array index and checks it. Every write or truncate
 * throws the not-supported exception, and free does nothing. Both classes are Serializable and
 * hold only their data.
 */
package COM.RalbeTo.Dbcp;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Maker of the BLOB and CLOB values the driver binds and fetches: serializable values held in
 * memory, which travel as Java objects (OTHER).
 */
public class DbcpBlobClob {

    public Blob getBlob(ClassCtl classCtl, byte[] bytes) { return new DbcpBlob(bytes); }

    public Clob getClob(ClassCtl classCtl, String text) { return new DbcpClob(text); }

    static SQLException notSupported() { return new JdbcException(DbcpException.exception(6)); }

    /**
     * Checks a one-based position: pos must be at least 1 and at most length+1, and len must not
     * be negative; pos equal to length+1 is allowed and yields empty reads. Example: pos 1 gives
     * index 0, and pos 7 on length 5 throws code 8.
     */
    static int from(long pos, long len, long length) throws SQLException {
        if (pos < 1 || len < 0 || pos - 1 > length) {
            throw new JdbcException(DbcpException.exception(8, "Invalid position: " + pos));
        }
        return (int) pos - 1;
    }

    public static class DbcpBlob implements Blob, Serializable {
        protected byte[] data;

        public DbcpBlob(byte[] data) { this.data = data; }

        public long length() { return data.length; }

        public byte[] getBytes(long pos, int len) throws SQLException {
            int b = from(pos, len, data.length);
            // Clamps to the bytes that are left: with length 5, getBytes(4, 10) starts at index 3
            // and copies 2 bytes.
            byte[] r = new byte[Math.min(len, data.length - b)];
            System.arraycopy(data, b, r, 0, r.length);
            return r;
        }

        public InputStream getBinaryStream() { return new ByteArrayInputStream(data); }

        public InputStream getBinaryStream(long pos, long len) throws SQLException {
            return new ByteArrayInputStream(getBytes(pos, (int) len));
        }

        public long position(byte[] pattern, long start) throws SQLException {
            // Scans byte by byte from start and returns the one-based offset of the first match,
            // or -1. An empty pattern matches at start itself, so start 3 returns 3.
            for (int i = from(start, 0, data.length); i + pattern.length <= data.length; ++i) {
                int j = 0;
                while (j < pattern.length && data[i + j] == pattern[j]) { ++j; }
                if (j == pattern.length) { return i + 1; }
            }
            return -1;
        }

        public long position(Blob pattern, long start) throws SQLException {
            // Reads the whole pattern Blob into memory first, so its length must fit in an int.
            return position(pattern.getBytes(1, (int) pattern.length()), start);
        }

        public int setBytes(long pos, byte[] bytes) throws SQLException { throw notSupported(); }

        public int setBytes(long pos, byte[] bytes, int off, int len) throws SQLException { throw notSupported(); }

        public java.io.OutputStream setBinaryStream(long pos) throws SQLException { throw notSupported(); }

        public void truncate(long len) throws SQLException { throw notSupported(); }

        public void free() { }
    }

    public static class DbcpClob implements Clob, Serializable {
        protected String text;

        public DbcpClob(String text) { this.text = text; }

        public long length() { return text.length(); }

        public String getSubString(long pos, int len) throws SQLException {
            int b = from(pos, len, text.length());
            // Clamps like getBytes: on text "hello", getSubString(2, 10) gives "ello".
            return text.substring(b, Math.min(text.length(), b + len));
        }

        public Reader getCharacterStream() { return new StringReader(text); }

        public Reader getCharacterStream(long pos, long len) throws SQLException {
            return new StringReader(getSubString(pos, (int) len));
        }

        public InputStream getAsciiStream() {
            byte[] b = new byte[text.length()];
            // The deprecated String.getBytes(int,int,byte[],int) keeps only the low eight bits of
            // each char, with no charset encoding, so there is one byte per char.
            text.getBytes(0, b.length, b, 0);
            return new ByteArrayInputStream(b);
        }

        public long position(String pattern, long start) throws SQLException {
            // Converts between one-based positions and the zero-based result of indexOf:
            // "hello".position("l", 1) gives 3.
            int i = text.indexOf(pattern, from(start, 0, text.length()));
            return i < 0 ? -1 : i + 1;
        }

        public long position(Clob pattern, long start) throws SQLException {
            return position(pattern.getSubString(1, (int) pattern.length()), start);
        }

        public int setString(long pos, String str) throws SQLException { throw notSupported(); }

        public int setString(long pos, String str, int off, int len) throws SQLException { throw notSupported(); }

        public java.io.OutputStream setAsciiStream(long pos) throws SQLException { throw notSupported(); }

        public java.io.Writer setCharacterStream(long pos) throws SQLException { throw notSupported(); }

        public void truncate(long len) throws SQLException { throw notSupported(); }

        public void free() { }

        /**
         * Returns the text itself, so printing a DbcpClob shows its content.
         */
        public String toString() { return text; }
    }
}
