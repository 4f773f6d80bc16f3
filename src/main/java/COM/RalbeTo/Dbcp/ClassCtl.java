package COM.RalbeTo.Dbcp;

import java.io.IOException;

/**
 * Turns Java objects into the bytes a column or parameter carries.
 */
public interface ClassCtl {

    byte[] serialize(Object obj) throws IOException;
}
