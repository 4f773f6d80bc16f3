/*
 * Frames each LinkMessage on the socket as a four-byte length and then the Java-serialized bytes.
 * write builds the whole frame in memory before it sends anything. It then sends the length and
 * bytes under a lock on out. read takes no lock, so only one thread should read at a time.
 */
package COM.RalbeTo.Dbcp.Server;

import COM.RalbeTo.Dbcp.LinkMessage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * Carries LinkMessages over a socket, each as its length and its serialized bytes. A message
 * that cannot be serialized fails before anything is written, so the stream stays in step.
 */
public class SocketDriver
{
protected	Socket				socket;
protected	DataInputStream		in;
protected	DataOutputStream	out;

public						
SocketDriver(Socket socket)
throws	IOException
{
	this.socket	= socket;
	// Nagle's delay is turned off so that each small flushed frame goes out at once instead of
	// waiting to be combined with later data.
	socket.setTcpNoDelay(true);
	in	= new DataInputStream(new BufferedInputStream(socket.getInputStream()));
	out	= new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
}
/*=DbcMethod==================================================================*/
public LinkMessage			
read()
throws	IOException
{
	// The length prefix that write put first sizes the buffer; readFully then blocks until the
	// whole frame has arrived, or throws EOFException if the stream ends first.
	byte[]	data	= new byte[in.readInt()];

	in.readFully(data);
	try {
		return((LinkMessage)new ObjectInputStream(new ByteArrayInputStream(data)).readObject());
	} catch(ClassNotFoundException e) {
		// Wrapped so that callers only have to handle IOException.
		throw new IOException(e.toString());
	}
}
/*=DbcMethod==================================================================*/
public void					
write(LinkMessage message)
throws	IOException
{
	ByteArrayOutputStream	data	= new ByteArrayOutputStream();
	ObjectOutputStream		stream	= new ObjectOutputStream(data);

	stream.writeObject(message);
	stream.close();
	// Holding the lock on out keeps two writers' lengths and bytes from interleaving, which would
	// leave the reader out of step with the frames.
	synchronized(out)
	{
		out.writeInt(data.size());
		data.writeTo(out);
		// The BufferedOutputStream would otherwise keep the frame back.
		out.flush();
	}
}
/*=DbcMethod==================================================================*/
public void					
close()
{
	try {
		socket.close();
	} catch(IOException e) {
	}
}
}
