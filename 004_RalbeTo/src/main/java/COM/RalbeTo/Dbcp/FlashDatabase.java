package COM.RalbeTo.Dbcp;

import COM.RalbeTo.DBSystem.BaseDatabase;

import java.io.File;

/**
 * Simple Database subclass for internal Flash use.
 */
public class FlashDatabase extends BaseDatabase {
   /**
    * Returned by getEncryptDecrypt for selectors 2 and 3. Selectors 1 and 4 get CRYPT_KEY_B.
    */
   private static final int CRYPT_KEY_A = 1250101829;

   private static final int CRYPT_KEY_B = 1647337825;

   private static final short LEVEL = 0x0300;

   private static final int CATALOG_MODE = 2;

   /** Path */
   protected File path;

   /** Catalog Name */
   protected String catalogName;

   /**
    * Constructor for FlashDatabase.
    */
   public FlashDatabase() {
      super();
   }

   /**
    * Constructor for FlashDatabase.
    */
   public FlashDatabase(File path_, String catalogName_) {
      super();
      path = path_;
      catalogName = catalogName_;
   }

   public boolean getCatalogFlag(int flag) {
      return false;
   }

   public String getCatalogList() {
      return catalogName;
   }

   public int getCatalogMode() {
      return 0x1864;
   }

   public Object getCatalogMonitor() {
      return this;
   }

   public String getCatalogName() {
      return catalogName;
   }

   public String getCatalogOption(String option) {
      return null;
   }

   /**
    * Key 1 needs path to be set, which the no-argument constructor does not do. Its value is the
    * File hash code widened to long.
    */
   public long getCatalogProp(int key) {
      long prop;
      switch (key) {
         case 1 :
            prop = path.hashCode();
            break;
         case 2 :
            prop = 1;
            break;
         case 4 :
            prop = 1;
            break;
         default :
            // Keys 2 and 4 yield 1. Any other key yields -1.
            prop = -1;
      }
      return prop;
   }

   public long getEncryptDecrypt(int which) {
      // Selectors outside 1 to 4 return 0.
      long key = 0;
      switch (which) {
         case 1 :
            key = CRYPT_KEY_B;
            break;
         case 2 :
            key = CRYPT_KEY_A;
            break;
         case 3 :
            key = CRYPT_KEY_A;
            break;
         case 4 :
            key = CRYPT_KEY_B;
            break;
      }
      return key;
   }

   public short getLevel() {
      return LEVEL;
   }

   public int getMode() {
      return 0;
   }

   /**
    * The index is ignored, so every index yields the same single path.
    */
   public File getPath(int index) {
      return path;
   }

   /**
    * Returns a value indicating what needs to be upgraded in the catalog(s) currently open.
    * @return a BitMask indicating what needs to be upgraded.
    */
   public short getUpgrade() {
      // Always 2, because setUpgrade discards whatever it is given.
      return 2;
   }

   /**
    * Every name is accepted, whatever catalogName holds.
    */
   public boolean isCatalog(String catalogName) {
      return true;
   }

   public boolean setCatalogFlag(int which, boolean how) {
      return false;
   }

   public void setUpgrade(short upgrade) {
   }

}
