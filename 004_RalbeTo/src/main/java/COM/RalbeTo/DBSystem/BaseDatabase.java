package COM.RalbeTo.DBSystem;

import java.io.File;
import java.util.Hashtable;

public abstract class BaseDatabase implements Catalog {

   protected ClassPath[] classPathTab = null;

   protected Hashtable dbClassTab = null;
   protected Hashtable sandboxTab = null;

   public abstract boolean getCatalogFlag(int mask);

   public int getCatalogId() { return -1; }

   public abstract String getCatalogList();

   public abstract int getCatalogMode();

   public abstract Object getCatalogMonitor();

   public abstract String getCatalogName();

   /**
    * Index 1 gives the monitor, 2 the sandbox table, 3 the class table and 4 the class path array;
    * any other index gives null.
    */
   public Object getCatalogObject(int index) {
      Object object;
      switch (index) {
         default:
            object = null;
            break;
         case 1:
            object = getCatalogMonitor();
            break;
         case 2:
            object = sandboxTab;
            break;
         case 3:
            object = dbClassTab;
            break;
         case 4:
            object = classPathTab;
            break;
      }
      return object;
   }

   public abstract String getCatalogOption(String option);

   public abstract long getCatalogProp(int prop);

   public abstract long getEncryptDecrypt(int random);

   public abstract short getLevel();

   public abstract int getMode();

   public abstract java.io.File getPath(int options);

   public abstract short getUpgrade();

   public abstract boolean isCatalog(String name);

   public abstract boolean setCatalogFlag(int mask, boolean on);

   /**
    * Only indexes 2 to 4 can be set, and only with the matching type. Null fails instanceof, so a
    * field cannot be cleared here and false is returned.
    */
   public boolean setCatalogObject(int index, Object object) {
      boolean set;
      switch (index) {
         default:
            set = false;
            break;
      case 2:
            if (set = object instanceof Hashtable) sandboxTab = (Hashtable)object;
            break;
      case 3:
            if (set = object instanceof Hashtable) dbClassTab = (Hashtable)object;
            break;
      case 4:
            if (set = object instanceof ClassPath[]) classPathTab = (ClassPath[])object;
            break;
      }
      return set;
   }

   public abstract void setUpgrade(short version);

   /**
    * Closes every class path and drops the table, so a second call does nothing; 0 is returned
    * either way.
    */
   public synchronized int unlock() {
      if (classPathTab != null) {
         for (int scan=0;scan<classPathTab.length;scan++) classPathTab[scan].close();
         classPathTab = null;
         return 0;
     }
     return 0;
   }

}
