/*
 * Gives maintenance a DBCtl over a MaintDatabaseDir by extending ProxyDatabase. Each callback but
 * setLogLock returns a fixed neutral answer: no break, no flags, no session, no debug output, no
 * logging. setLogLock alone does work, taking a session lock through DBLock.
 */
import COM.RalbeTo.DBSystem.DBCtl;
import COM.RalbeTo.DBSystem.DBLock;
import COM.RalbeTo.DBSystem.DBTransaction;
import COM.RalbeTo.Dbcp.ProxyDatabase;

import java.io.PrintWriter;

/**
 * Minimal DBCtl used by maintenance.
 */
class MaintDBCtl extends ProxyDatabase implements DBCtl {
   /**
    * DBCtl implementation.
    * @param d database
    */
   public MaintDBCtl(MaintDatabaseDir d) { super(d); }
   // Implementation of DBCtl ////////////////////////////////////////////////////
   public synchronized int checkBreak () { return 0; }
   public void dereference () {}
   public void fail (Object item) {}
   public Object getClientSession () { return null; }
   public PrintWriter getDebugOut (long contextId) { return null; }
   public int getFlag (int flag) { return 0; }
   public String getIdString () { return "Maint"; }
   public boolean isShutdown () { return false; }
   public void log (long contextId,int code,long info,Object message) {}
   /**
    * Returns -1 for every code and message.
    */
   public int response (long contextId,int code,long info,Object message)
      { return -1; }
   public int setBreak (Throwable error) { return 0; }
   public Object setLogLock (DBTransaction trans,long contextId) {
      // The lock is keyed by this object and the context id; trans is not passed on.
      return DBLock.lockSession(this, contextId, 0x20000, 0x10000);
   }
}
