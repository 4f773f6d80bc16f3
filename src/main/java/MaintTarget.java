/*
 * Output side of a maintenance transfer, handing out one stream per named entry.
 */
import java.io.IOException;
import java.io.OutputStream;

abstract class MaintTarget extends MaintTransfer
{
  abstract public OutputStream getOutputStream(String fileName)
                                                throws IOException;
}
