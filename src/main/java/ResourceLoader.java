import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the jar's resources and reads the little-endian values of the data files. A resource is
 * read whole into memory first, so reads and skips on the returned stream never come back short.
 */
public final class ResourceLoader {

    public static final InputStream open(String name) throws IOException {
        InputStream in = ResourceLoader.class.getResourceAsStream("/" + name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        int count;
        while ((count = in.read(chunk)) > 0) {
            out.write(chunk, 0, count);
        }
        in.close();
        return new ByteArrayInputStream(out.toByteArray());
    }

    public static final int readU8(InputStream in) throws IOException {
        // At the end of the stream read gives -1, which the mask turns into 255. End of data is
        // not signalled.
        return in.read() & 0xff;
    }

    public static final int readU16(InputStream in) throws IOException {
        // The low byte comes first: the bytes 0x34 0x12 read as 0x1234.
        return in.read() & 0xff | (in.read() & 0xff) << 8;
    }

    public static final int readInt(InputStream in) throws IOException {
        // The low half comes first. A set top bit gives a negative int, which is how ARGB colours
        // with high alpha come back.
        return readU16(in) | readU16(in) << 16;
    }

    /** Fills buffer, reading again where a read comes back short. */
    public static final void readBytes(InputStream in, byte[] buffer) throws IOException {
        int pos = 0;
        int count;
        // A stream that ends early leaves the rest of the buffer at zero.
        while (pos < buffer.length && (count = in.read(buffer, pos, buffer.length - pos)) > 0) {
            pos += count;
        }
    }
}
