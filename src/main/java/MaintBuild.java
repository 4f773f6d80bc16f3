import COM.RalbeTo.tools.BuildCtlImplementation;
import COM.RalbeTo.tools.BuildException;
import COM.RalbeTo.tools.BuildProgress;

import java.io.File;

/**
 * Maintenance Build proxy.
 */
public class MaintBuild extends BuildCtlImplementation implements BuildProgress {
   /*
    * Set when build is called.
    */
   protected MaintProgress progress;
   /*
    *************************************************************************
    * Script Build Methods
    *************************************************************************
    */
   public void abort (int err, Throwable throwable) { progress.abort(err, throwable); }
   /**
    * Stores the progress first, because exec calls back through this object's override and
    * progress, which forward to it. The serial and catalog mode keep their defaults unless the
    * parent is a valid MaintReadDatabase.
    */
   public void build (File dir, MaintDatabase parent, String[] catalogs,
                      String options, boolean override, MaintProgress progress) {
      this.progress = progress;
      int serial = DEFAULT_SERIAL;
      short catalogMode = DEFAULT_MODE;
      if (parent instanceof MaintReadDatabase && parent.isValid()) {
         MaintReadDatabase parentDatabase = (MaintReadDatabase) parent;
         serial = parentDatabase.getSerial();
         catalogMode = parentDatabase.getRawCatalogMode();
      }
      // A BuildException ends the build here and does not reach the caller.
      try { exec(dir, serial, catalogMode, catalogs, options, override, this); }
      catch (BuildException e) {}
   }
   /*
    *************************************************************************
    * BuildProgress Interface
    *************************************************************************
    */
   public boolean override (int status, boolean replace)
   { return progress.override(status, null, replace); }
   /**
    * Only the type and name are forwarded; the numeric fields are zero and the flag is false.
    */
   public boolean progress (int type, String name)
   { return progress.progress(type, name, 0, 0L, 0L, false); }
}
