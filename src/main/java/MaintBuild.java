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
    * progress, which forward to it. The request id and catalog mode keep their defaults unless the
    * target is a valid MaintReadDatabase.
    */
   public void build (File javaBuilder, MaintDatabase target, String[] arguments,
                      String params, boolean errors, MaintProgress progress) {
      this.progress = progress;
      int requestId = 13;
      short catalogMode = 2;
      if (target instanceof MaintReadDatabase && target.isValid()) {
         MaintReadDatabase catalog = (MaintReadDatabase) target;
         requestId = catalog.getSerial();
         catalogMode = catalog.getRawCatalogMode();
      }
      // A BuildException ends the build here and does not reach the caller.
      try { exec(javaBuilder, requestId, catalogMode, arguments, params, errors, this); }
      catch (BuildException e) {}
   }
   /*
    *************************************************************************
    * BuildProgress Interface
    *************************************************************************
    */
   public boolean override (int type, boolean write)
   { return progress.override(type, null, write); }
   /**
    * Only the type and name are forwarded; the numeric fields are zero and the flag is false.
    */
   public boolean progress (int type, String name)
   { return progress.progress(type, name, 0, 0L, 0L, false); }
}
