import COM.RalbeTo.DBSystem.CatalogHeader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copy database.
 */
class MaintCopyDatabase extends CatalogHeader {
   /**
    * Copy database header to target.
    * @param source input stream
    * @param target output stream
    * @param id new string for the fifth header string
    * @return header bytes written or -1
    * @throws IOException
    */
   public long copy (InputStream source, OutputStream target, String id) throws IOException {
      // Returns -1 if the header cannot be read or the prepared header is not written.
      if (read(source)) {
         // Only the last two of the five strings are supplied: the fourth as empty and the fifth
         // as id.
         byte[] hdr = prepare(startHeader, header, offsetEncrypt, offsetStrings,
                              new String[] { null, null, null, "", id }, countStrings);
         if (write(target, startHeader, hdr))
            return startHeader.length + header.length;
      }
      return -1;
   }
}
