/*
 * Serializes any object with a fresh ObjectOutputStream, so each result carries its own stream
 * header and can be read back on its own.
 */
package COM.RalbeTo.Dbcp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Class control of a client connection: plain Java serialization.
 */
public class ClientClassCtl implements ClassCtl {

    public byte[] serialize(Object obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        out.close();
        return bytes.toByteArray();
    }
}
