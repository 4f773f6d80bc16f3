/*
 * Builds a new database directory holding the system catalog tables for one or more catalogs,
 * after checking catalog names and build options. The public build methods reach the five-argument
 * exec, which takes serial, catalog mode and options from a previously read parent database or
 * from the caller, then calls the seven-argument exec. That method clears or creates the
 * directory, describes each system table with BuildTable, BuildColumn, BuildIndex and related
 * objects, inserts the system rows per catalog and writes the database description. The row
 * helpers col, ind, key, priv and tab read the protected sys* fields, so those fields must be
 * assigned before the helpers run.
 */
package COM.RalbeTo.tools;

import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.DBStatistics;
import COM.RalbeTo.DBSystem.DBStnt;
import COM.RalbeTo.DBSystem.DBSystem;
import COM.RalbeTo.DBSystem.Value;
import COM.RalbeTo.DBSystem.ValueDescr;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * An instance keeps state between calls: setParent loads a parent database into buildDatabase and
 * sets parent, which later changes how exec picks serial, mode and options, and each build
 * reassigns the sys* table fields.
 */
public class BuildCtlImplementation implements BuildCtl {

    // ==========================================================

    protected int abort( BuildProgress buildProgress, int status, Throwable e ) throws BuildException {

        // Abort.

        if ( buildProgress != null )
            buildProgress.abort ( status, e );
        else if ( e != null )
            throw new BuildException ( e );

       // Reached when a listener took the report, or when there is no listener and no exception;
       // either way the caller just gets the status back. So without a listener, validation aborts
       // (null exception) come back as a nonzero code, while caught build failures throw
       // BuildException.
       return status;

    }

    // ==========================================================

    public int build ( File dir, String[] catalogs, Properties options ) throws BuildException {

        // Defaults overwrite to false; with no listener, a non-empty target directory makes
        // override return OVERRIDE_BUILD_EXISTS, so the build stops before any file is deleted.
        return build ( dir, catalogs, options, false );

    }
        
    /**
     * Runs without a listener, so the result is the status code: 0 on success, an abort or
     * override code otherwise, while exceptions caught during the build come back wrapped in
     * BuildException by abort.
     */
    public int build ( File dir, String[] catalogs, Properties options, boolean overwrite ) throws BuildException {

        return exec ( dir, catalogs, options, overwrite, null );

    }

    /**
     * Listener variant. With a listener present abort never throws, so failures handled by abort
     * and override are reported through buildProgress; the returned status is dropped and the
     * catch only satisfies the declared exception.
     */
    public void build ( File dir, String[] catalogs, Properties options, boolean overwrite, BuildProgress buildProgress ) {

       // Execute; errors are reported through the progress listener.

       try { exec ( dir, catalogs, options, overwrite, buildProgress ); }
       catch ( BuildException e ) {}

    }

    // ==========================================================
    
    public boolean checkCatalog( String catalog ) {

        // Check the catalog name.

        return    catalog.length()        > 0
               && catalog.indexOf ( ';' ) < 0
               && catalog.indexOf ( '@' ) < 0
               && catalog.indexOf ( '\'' ) < 0
               && catalog.indexOf ( '=' ) < 0;

    }

    /**
     * Returns the first catalog that checkCatalog rejects, or null when all pass. A name is
     * rejected when it is empty or contains ';', '@', a single quote or '='; {"sales", "a;b"}
     * returns "a;b". Rejecting ';' keeps the ';'-joined form built by stringCatalogs splittable
     * again by extractCatalogs.
     */
    public String checkCatalogs ( String[] catalogs ) {

       // Check catalog names.

       int i;

       // For each catalog ...
       //   Check the catalog name.

       for ( i = 0; i < catalogs.length; i++ )
          if ( ! checkCatalog ( catalogs[i] ) )
             return catalogs[i];

       // All names passed, which includes an empty array.
       return null;

    }

    /**
     * Compares each pair once with case-sensitive equals and returns the name at the lower index
     * of the first equal pair found: {"a","b","a"} returns "a", while "A" and "a" count as
     * different. Null means all names differ.
     */
    public String checkDuplicateCatalog ( String[] catalogs ) {

       // Check for duplicate catalog names.

       int i, j;

       // For each catalog ...
       //   Compare it with every later catalog.

       for ( i = 0; i < catalogs.length; i++ )
          for ( j = i + 1; j < catalogs.length; j++ )
             if ( catalogs[i].equals ( catalogs[j] ) )
                return catalogs[i];

       return null;

    }

    // ==========================================================
    
    protected static Hashtable optionsTab;
       static {
          // Maps each accepted option name to the kind of value check that checkOptionValue
          // applies; names absent from this table are not valid options at all. The table is
          // static, shared by all instances and filled once when the class loads.
          optionsTab = new Hashtable();
          // One Integer per kind is shared by the options that use it; only its intValue is read
          // later, so sharing does not affect lookups.
          Integer ONLY_CHARS = new Integer ( BuildCtlImplementation.OTHER );
          Integer ONLY_DIGITS = new Integer ( BuildCtlImplementation.NUMERIC );
          // The sandbox value is checked by checkSandboxString as a list of packages with optional
          // class lists.
          optionsTab.put ( "sandbox", new Integer ( BuildCtlImplementation.SANDBOX ) );
          // Pool sizes must parse as non-negative ints.
          optionsTab.put ( "pool.thread", ONLY_DIGITS );
          optionsTab.put ( "pool.xa", ONLY_DIGITS );
          // Class and library settings accept any text without a ';', because ';' separates
          // options in the string built by stringOptions.
          optionsTab.put ( "database.classes", ONLY_CHARS );
          optionsTab.put ( "database.lib", ONLY_CHARS );
          // Accepts only the exact lowercase words on and off.
          optionsTab.put ( "auto.commit", new Integer ( BuildCtlImplementation.ON_OFF ) );
       }

    /**
     * True only for names listed in optionsTab; the lookup is case-sensitive, so "Sandbox" fails.
     */
    public boolean checkOptionName ( String name )
       {
       // Check the option name.

       return    optionsTab.get ( name ) != null;
       }


    /**
     * Looks up the check kind for the name and applies it to the value. An unknown name or a null
     * value gives false without any switch case running.
     */
    public boolean checkOptionValue ( String name, String value ) {

        // Check the option value.

        Integer i = (Integer) optionsTab.get ( name );
        // b doubles as the precondition and the result: each case below overwrites it with that
        // kind's verdict.
        boolean b = i != null && value != null;
        if ( b )
           switch ( i.intValue() )
              {
              // Valid when checkSandboxString finds no error, that is, returns null rather than a
              // message.
              case SANDBOX : b = checkSandboxString ( value ) == null;
                             break;
              // Integer.parseInt accepts a leading sign, so "-3" parses but fails the >= 0 test;
              // "12" passes, while "12a" or a value beyond int range throws and yields false.
              case NUMERIC : try { b = Integer.parseInt ( value ) >= 0; }
                             catch ( NumberFormatException e ) { b = false; }
                             break;
              // Exact match only: "ON" or " on" are rejected.
              case ON_OFF  : b =    value.equals ( "on" ) || value.equals ( "off" );
                             break;
              // OTHER, and any kind without its own case: only a ';' is forbidden, so even an
              // empty value is accepted.
              default      : b = value.indexOf ( ';' ) < 0;
                             break;
              }
        return b;

    }

    /**
     * Returns the name of the first option whose value checkOptionValue rejects, or null when all
     * pass. Names missing from optionsTab are returned too, because their check fails. The order
     * comes from Properties.propertyNames, which is not defined, so with several bad options any
     * one of them may be named. The caller must not pass null; exec guards that.
     */
    public String checkOptions ( Properties options ) {

       // Check options.

       String name;
       Enumeration options_enu;

       // propertyNames also lists the defaults of the Properties object, and getProperty resolves
       // them the same way, so defaults are checked as well.
       for ( options_enu = options.propertyNames(); options_enu.hasMoreElements(); )
          if ( ! checkOptionValue ( name = (String) options_enu.nextElement(), options.getProperty ( name ) ) )
             return name;

       return null;

    }

    /**
     * Validates a sandbox list and returns an error message or null. Elements are separated by ','
     * and each is a dotted package spec, optionally followed by a parenthesized ','-separated list
     * of class identifiers. For "java.util(List,Map),javax.swing" the first pass reads package
     * "java.util" and list "List,Map" and skips the comma after ')', so the second pass starts at
     * "javax.swing". An empty string returns null because the loop never runs.
     */
    public String checkSandboxString ( String sandbox_s )
       {

       // Check the sandbox: comma separated package specs,
       // each optionally followed by a parenthesized class list.

       int start;
       int end;
       int open;
       int close;
       int i, k;

       // start moves past each element and may land one past the end (start = end + 1), which
       // simply ends the loop.
       for ( start = 0; start < sandbox_s.length(); )
          {

          // Both searches begin at the current element; the ',' found may lie inside this
          // element's class list, so the next lines decide which delimiter ends the package name.
          open = sandbox_s.indexOf ( '(', start );
          end = sandbox_s.indexOf ( ',', start );

          if ( end < 0 )
             end = sandbox_s.length();

          // If a comma comes before '(' or there is no '(', the parenthesis belongs to a later
          // element and this element ends at the comma. Otherwise the package name ends at '('
          // even when the list holds commas: in "a(B,C)" the comma at 3 is after '(' at 1, so end
          // becomes 1.
          if ( open < 0 || end < open )
             open = -1;
          else
             end = open;

          // An empty piece, as from ",x" or "a,,b", fails isPackageSpec and is reported.
          String packageName_s = sandbox_s.substring ( start, end );

          if ( ! isPackageSpec ( packageName_s ) )
             return "Invalid package name: " + packageName_s;

          // Plain package element: skip its comma. For "a," start becomes 2, equal to the length,
          // so a trailing comma ends the loop without another element.
          if ( open < 0 )
             {
             start = end + 1;
             continue;
             }

          // The first ')' after '(' closes the list; a '(' inside the list stays in a class name
          // and fails isJavaIdentifier. A missing ')' is reported with the rest of the string from
          // '('.
          if ( ( close = sandbox_s.indexOf ( ')', open + 1 ) ) < 0 )
             return "Missing right parenthesis: " + sandbox_s.substring ( open );

          // After ')' only the end of the string or a ',' may follow; "a(B)x" is rejected with the
          // text from ')'.
          if ( close + 1 < sandbox_s.length() && sandbox_s.charAt ( close + 1 ) != ',' )
             return "Invalid construct: " + sandbox_s.substring ( close );

          // Text between the parentheses; "a()" gives an empty list, whose loop below does not
          // run, so it is accepted.
          String list_s = sandbox_s.substring ( open + 1, close );

          // Moves past ')' and the comma after it so the next element starts on its first
          // character.
          if ( ( start = close + 1) < sandbox_s.length() && sandbox_s.charAt ( start ) == ',' )
             start++;

          // Walks the class list comma by comma; k = i + 1 steps over each comma, and after the
          // last name i equals the length, which ends the loop.
          for ( k = 0; k < list_s.length(); k = i + 1 )
             {
             if ( ( i = list_s.indexOf ( ',', k ) ) < 0 )
                i = list_s.length();
             String name_s = list_s.substring ( k, i );
             // Each name must be a single Java identifier with no dots; "B,,C" yields an empty
             // name and fails.
             if ( ! isJavaIdentifier ( name_s ) )
                return "Invalid class name: " + name_s;
             }

          }

       return null;

        
    }

    // ==========================================================
    
    protected BuildColumn col ( Value tableName
                              , String name_s
                              , int position
                              , int disp
                              , String dataType_s
                              , int precision
                              , int width
                              , Value isDefault ) {
       // Shorthand for col with flags 0, which every typed helper uses except the colCharv variant
       // that takes flags.
       return col ( tableName, name_s, position, disp, dataType_s, precision, width, isDefault, 0 );
    }

    /**
     * Builds one BuildColumn carrying two rows: the syscolumns row for the column and its
     * sysdatatypes row. It reads the sysColumns and sysDatatypes fields, so exec must assign those
     * before the first col call. The first slot of each row, the catalog column, is left null; the
     * catalog value is passed separately to insert in exec.
     */
    protected BuildColumn col ( Value tableName
                              , String name_s
                              , int position
                              , int disp
                              , String dataType_s
                              , int precision
                              , int width
                              , Value isDefault
                              , int flags ) {
       // The syscolumns row follows the syscolumns layout in exec: catalog, schema, table, column
       // name, ordinal position, three domain slots and column_default as markedString, then
       // isDefault in the is_nullable slot and disp last. The sysdatatypes row holds data type,
       // flags, precision, value0 in the data_scale slot, width and three collation slots as
       // markedString.
       return new BuildColumn ( sysColumns
                              , new Value [] { null, valueSchema, tableName
                                             , new ValueDescr ( (byte) 69, name_s )
                                             , new ValueDescr ( (byte) 19, new Long ( position ) )
                                             , markedString, markedString, markedString, markedString
                                             , isDefault
                                             , new ValueDescr ( (byte) 19, new Long ( disp ) )
                                             }
                              , sysDatatypes
                              , new Value [] { null, valueSchema, tableName
                                             , new ValueDescr ( (byte) 69, name_s )
                                             , new ValueDescr ( (byte) 69, dataType_s )
                                             , new ValueDescr ( (byte) 19, new Long ( flags ) )
                                             , new ValueDescr ( (byte) 19, new Long ( precision ) )
                                             , value0
                                             , new ValueDescr ( (byte) 19, new Long ( width ) )
                                             , markedString, markedString, markedString
                                             }
                              );
       }

    /**
     * Byte column with valueFalse in the is_nullable slot.
     */
    protected BuildColumn colByte ( Value tableName
                                  , String name_s
                                  , int position
                                  , int disp
                                  ) {
       return colByte ( tableName, name_s, position, disp, valueFalse );
    }

    protected BuildColumn colByte ( Value tableName
                                  , String name_s
                                  , int position
                                  , int disp
                                  , Value isDefault
                                  ) {
       // tinyint with precision 3 and width 2; in the exec layouts a byte column's disp is
       // followed by one 2 higher.
       return col ( tableName, name_s, position, disp, "tinyint", 3, 2, isDefault );
    }

    /**
     * Character varying column with valueFalse in the is_nullable slot.
     */
    protected BuildColumn colCharv ( Value tableName
                                   , String name_s
                                   , int position
                                   , int disp
                                   , int precision
                                  ) {
       return colCharv ( tableName, name_s, position, disp, precision, valueFalse );
    }

    protected BuildColumn colCharv ( Value tableName
                                   , String name_s
                                   , int position
                                   , int disp
                                   , int precision
                                   , Value isDefault
                                  ) {
       // Flags default to 0.
       return colCharv ( tableName, name_s, position, disp, precision, isDefault, 0 );
    }

    protected BuildColumn colCharv ( Value tableName
                                   , String name_s
                                   , int position
                                   , int disp
                                   , int precision
                                   , Value isDefault
                                   , int flags
                                  ) {
       // Width is 10 whatever the precision, so a 65536-precision column takes the same 10
       // positions in the disp layout as a name column.
       return col ( tableName, name_s, position, disp, "character varying", precision, 10, isDefault, flags );
    }

    /**
     * int column with valueFalse in the is_nullable slot.
     */
    protected BuildColumn colLong ( Value tableName
                                  , String name_s
                                  , int position
                                  , int disp
                                  ) {
       return colLong ( tableName, name_s, position, disp, valueFalse );
    }

    protected BuildColumn colLong ( Value tableName
                                  , String name_s
                                  , int position
                                  , int disp
                                  , Value isDefault
                                  ) {
       // int uses precision 10 and width 5, so the next disp in the exec layouts is 5 higher.
       return col ( tableName, name_s, position, disp, "int", 10, 5, isDefault );
    }

    /**
     * Name column with valueFalse in the is_nullable slot.
     */
    protected BuildColumn colName ( Value tableName
                                  , String name_s
                                  , int position
                                  , int disp
                                  ) {
       return colName ( tableName, name_s, position, disp, valueFalse );
    }

    protected BuildColumn colName ( Value tableName
                                  , String name_s
                                  , int position
                                  , int disp
                                  , Value isDefault
                                  ) {
       // Names are character varying of precision 128 and width 10, giving the 1, 11, 21, ...
       // spacing of most disp values in exec.
       return col ( tableName, name_s, position, disp, "character varying", 128, 10, isDefault );
    }

    // ==========================================================
    
    protected int exec( File dir
                      , int serial
                      , int catalogMode
                      , String[] catalogs
                      , String options
                      , boolean overwrite
                      , BuildProgress buildProgress ) throws BuildException {

    // Joined catalog list written into the database description; set to the default name directly
    // when no catalogs were given.
    String catalogsString = null;
    // Stays 0 unless a build failure is caught below; early aborts return their own code directly.
    int status = 0;

    // Execute.

    if ( catalogs == null )
    {
        // With no catalog list a single default catalog is built.
        catalogs = new String [] { "firstsql" };
        catalogsString = "firstsql";
    }
    else
    if ( checkCatalogs ( catalogs ) != null )
        return abort ( buildProgress, BuildProgress.ABORT_INVALID_CATALOG, null );
    else
    if ( checkDuplicateCatalog ( catalogs ) != null )
        return abort ( buildProgress, BuildProgress.ABORT_DUPLICATE_CATALOG, null );
    else
        catalogsString = stringCatalogs ( catalogs );
    
    // A non-empty existing directory needs consent before its entries are deleted; an empty one is
    // reused as it is.
    if ( dir.isDirectory() )
    {
        // File.list returns null on an I/O error, which is treated here like an empty directory.
        String[] files = dir.list ( null );
        if ( files != null && files.length > 0 )
        {
           // override returns 0 to proceed, or OVERRIDE_BUILD_EXISTS, which becomes the result of
           // exec with nothing deleted.
           if ( ( status = override ( buildProgress, BuildProgress.OVERRIDE_BUILD_EXISTS, overwrite ) ) != 0 )
               return status;
            
            int totalFiles = files.length;
            // Deletes each entry once and ignores the results; File.delete does not remove a
            // non-empty subdirectory, so such an entry stays in place.
            for ( int i = 0; i < totalFiles; i++ )
               ( new File ( dir, files [ i ] ) ).delete();
        }
    }
    else if ( ! dir.mkdirs() )
        return abort ( buildProgress, BuildProgress.ABORT_BUILD_DIRECTORY, null );

    // Table-name values used both in the table rows and in the column rows; one object is shared
    // by the column rows of its table.
    ValueDescr systables_v = new ValueDescr ( (byte) 69, "systables" );
    ValueDescr syscolumns_v = new ValueDescr ( (byte) 69, "syscolumns" );
    ValueDescr sysdatatypes_v = new ValueDescr ( (byte) 69, "sysdatatypes" );
    ValueDescr sysindexes_v = new ValueDescr ( (byte) 69, "sysindexes" );
    ValueDescr sysindkeys_v = new ValueDescr ( (byte) 69, "sysindkeys" );

    // sysTables owns every table row, its own included, so it is created empty and then given
    // itself as owner through setTable; tab cannot build it because tab reads sysTables before the
    // field is set.
    sysTables
        = new BuildTable ( null, null, null, null, null );
    // Record length 97 is the last disp 95 plus byte width 2, and varCount 7 counts the character
    // varying columns of systables; no data file is named, so tabRow puts marker values in the
    // object file slots.
    sysTables.setTable
        ( sysTables
        , tabRow
             ( systables_v
             , 2048
             , 97
             , 7
             , 97
             , "t1.tab"
             , null
            ) );

    // sysColumns and sysDatatypes must exist before any col call, because col hangs every column's
    // rows on these two fields; their own columns are therefore set afterwards.
    sysColumns
        = tab ( syscolumns_v, 2048, 93, 8, 93, "t2.tab", "t2.dat", null, null, null );
    // 101 is the last disp 96 plus int width 5; varCount 8 counts four names, data_type and three
    // collation names.
    sysDatatypes
        = tab ( sysdatatypes_v, 2048, 101, 8, 101, "t3.tab", null, null, null, null );

    // Positions give column order and disp values the layout: sorted by disp, each one is the
    // previous plus that column's width (name 10, int 5, byte 2). Here names take 1 to 61,
    // table_type 71, the four ints 73 to 88, then bytes at 93 and 95. Disp order need not follow
    // position: table_data_space at position 9 has disp 31.
    sysTables.setColumns (
          new BuildColumn [] {        
               colName  ( systables_v, "table_catalog"      , 1, 1 ),
               colName  ( systables_v, "table_schema"       , 2, 11 ),
               colName  ( systables_v, "table_name"         , 3, 21 ),
               colByte  ( systables_v, "table_type"         , 4, 71 ),
               colLong  ( systables_v, "table_blkl"         , 5, 73, valueTrue ),
               colLong  ( systables_v, "table_recl"         , 6, 78, valueTrue ),
               colLong  ( systables_v, "table_var_count"    , 7, 83, valueTrue ),
               colLong  ( systables_v, "table_rec_alloc"    , 8, 88, valueTrue ),
               colName  ( systables_v, "table_data_space"   , 9, 31, valueTrue ),
               colCharv ( systables_v, "table_file_name"    , 10, 41, 132, valueTrue ),
               colByte  ( systables_v, "table_file_type"    , 11, 93, valueTrue ),
               colName  ( systables_v, "obj_data_space"     , 12, 51, valueTrue ),
               colCharv ( systables_v, "obj_file_name"      , 13, 61, 132, valueTrue ),
               colByte  ( systables_v, "obj_file_type"      , 14, 95, valueTrue )
             }
        );
    // Same rule: names and column_default (width 10 despite precision 65536) fill 1 to 71,
    // ordinal_position 81, is_nullable 86 and column_disp 88, giving record length 88 + 5 = 93.
    // valueTrue makes the domain and default columns nullable.
    sysColumns.setColumns (
          new BuildColumn [] {
               colName  ( syscolumns_v, "table_catalog"         , 1, 1 ),
               colName  ( syscolumns_v, "table_schema"          , 2, 11 ),
               colName  ( syscolumns_v, "table_name"            , 3, 21 ),
               colName  ( syscolumns_v, "column_name"           , 4, 31 ),
               colLong  ( syscolumns_v, "ordinal_position"      , 5, 81 ),
               colName  ( syscolumns_v, "domain_catalog"        , 6, 41, valueTrue ),
               colName  ( syscolumns_v, "domain_schema"         , 7, 51, valueTrue ),
               colName  ( syscolumns_v, "domain_name"           , 8, 61, valueTrue ),
               colCharv ( syscolumns_v, "column_default"        , 9, 71, 65536, valueTrue ),
               colByte  ( syscolumns_v, "is_nullable"           , 10, 86, valueTrue ),
               colLong  ( syscolumns_v, "column_disp"           , 11, 88, valueTrue )
             }
        );
    // Names at 1 to 71, then four ints at 81 to 96, so the record length passed to tab is 96 + 5 =
    // 101.
    sysDatatypes.setColumns (
          new BuildColumn [] {        
               colName  ( sysdatatypes_v, "table_or_domain_catalog"  , 1, 1 ),
               colName  ( sysdatatypes_v, "table_or_domain_schema"   , 2, 11 ),
               colName  ( sysdatatypes_v, "table_or_domain_name"     , 3, 21 ),
               colName  ( sysdatatypes_v, "column_name"              , 4, 31 ),
               colName  ( sysdatatypes_v, "data_type"                , 5, 41 ),
               colLong  ( sysdatatypes_v, "data_flags"               , 6, 81 ),
               colLong  ( sysdatatypes_v, "data_precision"           , 7, 86 ),
               colLong  ( sysdatatypes_v, "data_scale"               , 8, 91 ),
               colLong  ( sysdatatypes_v, "data_width"               , 9, 96, valueTrue ),
               colName  ( sysdatatypes_v, "collation_catalog"        ,10, 51, valueTrue ),
               colName  ( sysdatatypes_v, "collation_schema"         ,11, 61, valueTrue ),
               colName  ( sysdatatypes_v, "collation_name"           ,12, 71, valueTrue )
             }
        );

    // sysIndkeys is assigned before sysIndexes and before any key or ind call, since key hangs
    // each key row on this field; its own index is added later with setIndexes.
    sysIndkeys
        = tab ( sysindkeys_v
              , INDKEYS_BLKL
              , INDKEYS_RECL
              , INDKEYS_VARCOUNT
              , INDKEYS_RECALLOC
              , INDKEYS_TABLE
              , null
              , new BuildColumn [] {
                   colName ( sysindkeys_v, "index_catalog"      , 1, 1 ),
                   colName ( sysindkeys_v, "index_schema"       , 2, 11 ),
                   colName ( sysindkeys_v, "index_name"         , 3, 21 ),
                   colName ( sysindkeys_v, "key_name"           , 4, 31 ),
                   colLong ( sysindkeys_v, "ordinal_position"   , 5, 41 ),
                   colByte ( sysindkeys_v, "key_flag"           , 6, 46 )
                 }
              , null
              , null
              );

    // sysIndexes must exist before the first ind call, which hangs every index row on it; like
    // sysIndkeys it gets a null privilege because sysTablePrivileges does not exist yet.
    sysIndexes
        = tab ( sysindexes_v
              , INDEXES_BLKL
              , INDEXES_RECL
              , INDEXES_VARCOUNT
              , INDEXES_RECALLOC
              , INDEXES_TABLE
              , null
              , new BuildColumn [] {        
                   colName  ( sysindexes_v, "index_catalog"            ,  1, 1 ),
                   colName  ( sysindexes_v, "index_schema"             ,  2, 11 ),
                   colName  ( sysindexes_v, "index_name"               ,  3, 21 ),
                   colName  ( sysindexes_v, "table_catalog"            ,  4, 71 ),
                   colName  ( sysindexes_v, "table_schema"             ,  5, 81 ),
                   colName  ( sysindexes_v, "table_name"               ,  6, 91 ),
                   colName  ( sysindexes_v, "parent_catalog"           ,  7, 101, valueTrue ),
                   colName  ( sysindexes_v, "parent_schema"            ,  8, 111, valueTrue ),
                   colName  ( sysindexes_v, "parent_name"              ,  9, 121, valueTrue ),
                   colLong  ( sysindexes_v, "index_mode"               , 10, 131 ),
                   colLong  ( sysindexes_v, "index_type"               , 11, 136 ),
                   colLong  ( sysindexes_v, "index_blkl"               , 12, 141 ),
                   colLong  ( sysindexes_v, "index_recl"               , 13, 146 ),
                   colName  ( sysindexes_v, "index_data_space"         , 14, 31 ),
                   colCharv ( sysindexes_v, "index_file_name"          , 15, 41, 132 ),
                   colByte  ( sysindexes_v, "index_file_type"          , 16, 151 ),
                   colName  ( sysindexes_v, "obj_data_space"           , 17, 51, valueTrue ),
                   colCharv ( sysindexes_v, "obj_file_name"            , 18, 61, 132, valueTrue ),
                   colByte  ( sysindexes_v, "obj_file_type"            , 19, 153, valueTrue )
                 }
              , null
              , null
              );
    
    // Index record lengths track the key widths plus 9: three name keys give 3 × 10 + 9 = 39, four
    // give 49, seven give 79.
    sysTables.setIndexes ( new BuildIndex [] {
        ind ( new ValueDescr ( (byte) 69, "systables" ), systables_v, 1, 512, 39, "n2048.ndx"
            , new BuildKey [] {                              
                 key ( new ValueDescr ( (byte) 69, "systables" ), "table_catalog"    , 1 ),
                 key ( new ValueDescr ( (byte) 69, "systables" ), "table_schema"     , 2 ),
                 key ( new ValueDescr ( (byte) 69, "systables" ), "table_name"       , 3 )
            })
    } );
    
    // syscolumns gets a second index keyed by the three domain columns first and the four table
    // and column keys after them; both pass 1 in the unique slot.
    sysColumns.setIndexes ( new BuildIndex [] {
        ind ( new ValueDescr ( (byte) 69, "syscolumns" ), syscolumns_v, 1, 512, 49, "n2049.ndx"
            , new BuildKey [] {                              
                 key ( new ValueDescr ( (byte) 69, "syscolumns" ), "table_catalog"    , 1 ),
                 key ( new ValueDescr ( (byte) 69, "syscolumns" ), "table_schema"     , 2 ),
                 key ( new ValueDescr ( (byte) 69, "syscolumns" ), "table_name"       , 3 ),
                 key ( new ValueDescr ( (byte) 69, "syscolumns" ), "column_name"      , 4 )
            }),
        ind ( new ValueDescr ( (byte) 69, "syscolumndomains" ), syscolumns_v, 1, 512, 79, "n1003.ndx"
            , new BuildKey [] {                              
                 key ( new ValueDescr ( (byte) 69, "syscolumndomains" ), "domain_catalog"    , 1 ),
                 key ( new ValueDescr ( (byte) 69, "syscolumndomains" ), "domain_schema"     , 2 ),
                 key ( new ValueDescr ( (byte) 69, "syscolumndomains" ), "domain_name"       , 3 ),
                 key ( new ValueDescr ( (byte) 69, "syscolumndomains" ), "table_catalog"     , 4 ),
                 key ( new ValueDescr ( (byte) 69, "syscolumndomains" ), "table_schema"      , 5 ),
                 key ( new ValueDescr ( (byte) 69, "syscolumndomains" ), "table_name"        , 6 ),
                 key ( new ValueDescr ( (byte) 69, "syscolumndomains" ), "column_name"       , 7 )
            })
    } );
    
    // One index on four name keys, record length 4 × 10 + 9 = 49.
    sysDatatypes.setIndexes ( new BuildIndex [] {
        ind ( new ValueDescr ( (byte) 69, "sysdatatypes" ), sysdatatypes_v, 1, 512, 49, "n2050.ndx"
            , new BuildKey [] {                              
                 key ( new ValueDescr ( (byte) 69, "sysdatatypes" ), "table_or_domain_catalog"    , 1 ),
                 key ( new ValueDescr ( (byte) 69, "sysdatatypes" ), "table_or_domain_schema"     , 2 ),
                 key ( new ValueDescr ( (byte) 69, "sysdatatypes" ), "table_or_domain_name"       , 3 ),
                 key ( new ValueDescr ( (byte) 69, "sysdatatypes" ), "column_name"      , 4 )
            })
    } );
    
    // The two secondary indexes pass 0 in the unique slot, unlike every other index built here;
    // several indexes share a table, as the two on syscolumns above show, so a key of table names
    // alone repeats.
    sysIndexes.setIndexes ( new BuildIndex [] {
        ind ( new ValueDescr ( (byte) 69, "sysindexes" ), sysindexes_v, 1, INDEXES_INDEX_BLKL, INDEXES_INDEX_RECL, INDEXES_INDEX
            , new BuildKey [] {                              
                 key ( new ValueDescr ( (byte) 69, "sysindexes" ), "index_catalog"    , 1 ),
                 key ( new ValueDescr ( (byte) 69, "sysindexes" ), "index_schema"     , 2 ),
                 key ( new ValueDescr ( (byte) 69, "sysindexes" ), "index_name"       , 3 )
            }),
        ind ( new ValueDescr ( (byte) 69, "sysindextables" ), sysindexes_v, 0, INDEX_TABLES_BLKL, INDEX_TABLES_RECL, INDEX_TABLES_INDEX
            , new BuildKey [] {                              
                 key ( new ValueDescr ( (byte) 69, "sysindextables" ), "table_catalog"    , 1 ),
                 key ( new ValueDescr ( (byte) 69, "sysindextables" ), "table_schema"     , 2 ),
                 key ( new ValueDescr ( (byte) 69, "sysindextables" ), "table_name"       , 3 )
            }),
        ind ( new ValueDescr ( (byte) 69, "sysindexparents" ), sysindexes_v, 0, INDEX_PARENTS_BLKL, INDEX_PARENTS_RECL, INDEX_PARENTS_INDEX
            , new BuildKey [] {                              
                 key ( new ValueDescr ( (byte) 69, "sysindexparents" ), "parent_catalog"    , 1 ),
                 key ( new ValueDescr ( (byte) 69, "sysindexparents" ), "parent_schema"     , 2 ),
                 key ( new ValueDescr ( (byte) 69, "sysindexparents" ), "parent_name"       , 3 )
            })
    } );
        
    // Keys are the index name plus ordinal_position: 3 × 10 + 5 + 9 = 44, the value of
    // INDKEYS_INDEX_RECL.
    sysIndkeys.setIndexes ( new BuildIndex [] {
        ind ( new ValueDescr ( (byte) 69, "sysindkeys" ), sysindkeys_v, 1, INDKEYS_INDEX_BLKL, INDKEYS_INDEX_RECL, INDKEYS_INDEX
            , new BuildKey [] {                              
                 key ( new ValueDescr ( (byte) 69, "sysindkeys" ), "index_catalog"    , 1 ),
                 key ( new ValueDescr ( (byte) 69, "sysindkeys" ), "index_schema"     , 2 ),
                 key ( new ValueDescr ( (byte) 69, "sysindkeys" ), "index_name"       , 3 ),
                 key ( new ValueDescr ( (byte) 69, "sysindkeys" ), "ordinal_position" , 4 )
            })
    } );

    ValueDescr systableprivileges_v = new ValueDescr ( (byte) 69, "systableprivileges" );

    // Built with a null privilege because priv hangs privilege rows on this very field, which is
    // unassigned until tab returns. Record length 63 is is_grantable disp 61 plus 2.
    sysTablePrivileges
        = tab ( systableprivileges_v
              , 512
              , 63
              , 6
              , 63
              , "t10.tab"
              , null
              , new BuildColumn [] {
                   colName  ( systableprivileges_v, "grantor"                    , 1, 1 ),
                   colName  ( systableprivileges_v, "grantee"                    , 2, 11 ),
                   colName  ( systableprivileges_v, "table_catalog"              , 3, 21 ),
                   colName  ( systableprivileges_v, "table_schema"               , 4, 31 ),
                   colName  ( systableprivileges_v, "table_name"                 , 5, 41 ),
                   colName  ( systableprivileges_v, "privilege_type"             , 6, 51 ),
                   colByte  ( systableprivileges_v, "is_grantable"               , 7, 61 )
                 }
              , new BuildIndex [] {
                     ind ( systableprivileges_v, systableprivileges_v, 1, 512, 69, "n4100.ndx"
                         , new BuildKey [] {
                              key ( systableprivileges_v, "table_catalog" , 1 ),
                              key ( systableprivileges_v, "table_schema"  , 2 ),
                              key ( systableprivileges_v, "table_name"    , 3 ),
                              key ( systableprivileges_v, "grantor"       , 4 ),
                              key ( systableprivileges_v, "privilege_type", 5 ),
                              key ( systableprivileges_v, "grantee"       , 6 )
                         }),
                     ind ( new ValueDescr ( (byte) 69, "systableprivilegesgrantee" ), systableprivileges_v
                         , 1, 512, 69, "n4101.ndx"
                         , new BuildKey [] { 
                              key ( new ValueDescr ( (byte) 69, "systableprivilegesgrantee" ), "table_catalog" , 1 ),
                              key ( new ValueDescr ( (byte) 69, "systableprivilegesgrantee" ), "table_schema"  , 2 ),
                              key ( new ValueDescr ( (byte) 69, "systableprivilegesgrantee" ), "table_name"    , 3 ),
                              key ( new ValueDescr ( (byte) 69, "systableprivilegesgrantee" ), "grantee"       , 4 ),
                              key ( new ValueDescr ( (byte) 69, "systableprivilegesgrantee" ), "privilege_type", 5 ),
                              key ( new ValueDescr ( (byte) 69, "systableprivilegesgrantee" ), "grantor"       , 6 )
                         })
                 }
              , null
              );

    // The select privilege for the six tables built so far is set only now that sysTablePrivileges
    // exists; later tables get theirs from the nine-argument tab.
    sysTables.setPrivilege ( priv ( systables_v ) );
    sysColumns.setPrivilege ( priv ( syscolumns_v ) );
    sysDatatypes.setPrivilege ( priv ( sysdatatypes_v ) );
    sysIndexes.setPrivilege ( priv ( sysindexes_v ) );
    sysIndkeys.setPrivilege ( priv ( sysindkeys_v ) );
    sysTablePrivileges.setPrivilege ( priv ( systableprivileges_v ) );

    ValueDescr syscolumnprivileges_v = new ValueDescr ( (byte) 69, "syscolumnprivileges" );

    // From here on the nine-argument tab adds the privilege row itself; these tables are locals
    // because no helper reads them. Record length 73 = 71 + 2, with seven name columns.
    BuildTable sysColumnPrivileges
        = tab ( syscolumnprivileges_v
              , 512
              , 73
              , 7
              , 73
              , "t11.tab"
              , null
              , new BuildColumn [] {
                   colName  ( syscolumnprivileges_v, "grantor"                    , 1, 1 ),
                   colName  ( syscolumnprivileges_v, "grantee"                    , 2, 11 ),
                   colName  ( syscolumnprivileges_v, "table_catalog"              , 3, 21 ),
                   colName  ( syscolumnprivileges_v, "table_schema"               , 4, 31 ),
                   colName  ( syscolumnprivileges_v, "table_name"                 , 5, 41 ),
                   colName  ( syscolumnprivileges_v, "column_name"                , 6, 51 ),
                   colName  ( syscolumnprivileges_v, "privilege_type"             , 7, 61 ),
                   colByte  ( syscolumnprivileges_v, "is_grantable"               , 8, 71 )
                 }
              , new BuildIndex [] {
                     ind ( syscolumnprivileges_v, syscolumnprivileges_v, 1, 512, 79, "n4102.ndx"
                         , new BuildKey [] {
                              key ( syscolumnprivileges_v, "table_catalog" , 1 ),
                              key ( syscolumnprivileges_v, "table_schema"  , 2 ),
                              key ( syscolumnprivileges_v, "table_name"    , 3 ),
                              key ( syscolumnprivileges_v, "grantor"       , 4 ),
                              key ( syscolumnprivileges_v, "privilege_type", 5 ),
                              key ( syscolumnprivileges_v, "grantee"       , 6 ),
                              key ( syscolumnprivileges_v, "column_name"   , 7 )
                         })
                }
              );

    ValueDescr sysdomains_v = new ValueDescr ( (byte) 69, "sysdomains" );

    // Names a data file, so tabRow fills the object file slots. Record length 105 =
    // class_evaluation disp 103 + 2, and ten character varying columns give varCount 10;
    // class_code passes flags 4.
    BuildTable sysDomains
        = tab ( sysdomains_v
              , 2048
              , 105
              , 10
              , 105
              , "t12.tab"
              , "t12.dat"
              , new BuildColumn [] {
                   colName  ( sysdomains_v, "domain_catalog"       , 1, 1 ),
                   colName  ( sysdomains_v, "domain_schema"        , 2, 11 ),
                   colName  ( sysdomains_v, "domain_name"          , 3, 21 ),
                   colCharv ( sysdomains_v, "domain_type"          , 4, 31, 32 ),
                   colCharv ( sysdomains_v, "domain_default"       , 5, 41, 65536, valueTrue ),
                   colName  ( sysdomains_v, "super_catalog"        , 6, 51, valueTrue ),
                   colName  ( sysdomains_v, "super_schema"         , 7, 61, valueTrue ),
                   colName  ( sysdomains_v, "super_name"           , 8, 71, valueTrue ),
                   colCharv ( sysdomains_v, "class_name"           , 9, 81, 256, valueTrue ),
                   colCharv ( sysdomains_v, "class_code"           , 10, 91, 65536, valueTrue, 4 ),
                   colByte  ( sysdomains_v, "class_mode"           , 11, 101, valueTrue ),
                   colByte  ( sysdomains_v, "class_evaluation"     , 12, 103, valueTrue )
                 }
              , new BuildIndex [] {
                     ind ( sysdomains_v, sysdomains_v, 1, 512, 39, "n6144.ndx"
                         , new BuildKey [] { 
                              key ( sysdomains_v, "domain_catalog"  , 1 ),
                              key ( sysdomains_v, "domain_schema"   , 2 ),
                              key ( sysdomains_v, "domain_name"     , 3 )
                         }),
                     ind ( new ValueDescr ( (byte) 69, "sysdomainsjava" ), sysdomains_v, 1, 512, 19, "n6146.ndx"
                         , new BuildKey [] { 
                              key ( new ValueDescr ( (byte) 69, "sysdomainsjava" ), "class_name", 1 )
                         }),
                     ind ( new ValueDescr ( (byte) 69, "sysdomainssuper" ), sysdomains_v, 1, 512, 69, "n6145.ndx"
                         , new BuildKey [] {
                              key ( new ValueDescr ( (byte) 69, "sysdomainssuper" ), "super_catalog" , 1 ),
                              key ( new ValueDescr ( (byte) 69, "sysdomainssuper" ), "super_schema"  , 2 ),
                              key ( new ValueDescr ( (byte) 69, "sysdomainssuper" ), "super_name"    , 3 ),
                              key ( new ValueDescr ( (byte) 69, "sysdomainssuper" ), "domain_catalog", 4 ),
                              key ( new ValueDescr ( (byte) 69, "sysdomainssuper" ), "domain_schema" , 5 ),
                              key ( new ValueDescr ( (byte) 69, "sysdomainssuper" ), "domain_name"   , 6 )
                         })
                 }
              );

    ValueDescr sysviews_v = new ValueDescr ( (byte) 69, "sysviews" );
    
    // view_definition passes flags 2; record length VIEWS_RECL is is_updateable disp 51 + 2.
    BuildTable sysViews
        = tab ( sysviews_v
              , VIEWS_BLKL
              , VIEWS_RECL
              , VIEWS_VARCOUNT
              , VIEWS_RECALLOC
              , VIEWS_TABLE
              , VIEWS_DATA
              , new BuildColumn [] {
                   colName  ( sysviews_v, "table_catalog"      , 1, 1 ),
                   colName  ( sysviews_v, "table_schema"       , 2, 11 ),
                   colName  ( sysviews_v, "table_name"         , 3, 21 ),
                   colCharv ( sysviews_v, "view_definition"    , 4, 31, 65536, valueFalse, 2 ),
                   colName  ( sysviews_v, "check_option"       , 5, 41 ),
                   colByte  ( sysviews_v, "is_updateable"      , 6, 51 )
                 }
              , new BuildIndex [] {
                     ind ( sysviews_v, sysviews_v, 1, VIEWS_INDEX_BLKL, VIEWS_INDEX_RECL, VIEWS_INDEX
                         , new BuildKey [] {
                              key ( sysviews_v, "table_catalog" , 1 ),
                              key ( sysviews_v, "table_schema"  , 2 ),
                              key ( sysviews_v, "table_name"    , 3 )
                         })
                 }
              );

    ValueDescr sysviewtables_v = new ValueDescr ( (byte) 69, "sysviewtables" );

    // Two indexes over the same six names in opposite halves: view keys then table keys, and table
    // keys then view keys in the foreign index.
    BuildTable sysViewTables
        = tab ( sysviewtables_v
              , VIEW_TABLES_BLKL
              , VIEW_TABLES_RECL
              , VIEW_TABLES_VARCOUNT
              , VIEW_TABLES_RECALLOC
              , VIEW_TABLES_TABLE
              , null
              , new BuildColumn [] {
                   colName  ( sysviewtables_v, "view_catalog"                , 1, 1 ),
                   colName  ( sysviewtables_v, "view_schema"                 , 2, 11 ),
                   colName  ( sysviewtables_v, "view_name"                   , 3, 21 ),
                   colName  ( sysviewtables_v, "table_catalog"               , 4, 31 ),
                   colName  ( sysviewtables_v, "table_schema"                , 5, 41 ),
                   colName  ( sysviewtables_v, "table_name"                  , 6, 51 ),
                   colByte  ( sysviewtables_v, "is_updateable"               , 7, 61 )
                 }
              , new BuildIndex [] {
                     ind ( new ValueDescr ( (byte) 69, "sysviewtables" ), sysviewtables_v, 1, VIEW_TABLES_INDEX_BLKL, VIEW_TABLES_INDEX_RECL, VIEW_TABLES_INDEX
                         , new BuildKey [] { 
                              key ( new ValueDescr ( (byte) 69, "sysviewtables" ), "view_catalog" , 1 ),
                              key ( new ValueDescr ( (byte) 69, "sysviewtables" ), "view_schema"  , 2 ),
                              key ( new ValueDescr ( (byte) 69, "sysviewtables" ), "view_name"    , 3 ),
                              key ( new ValueDescr ( (byte) 69, "sysviewtables" ), "table_catalog", 4 ),
                              key ( new ValueDescr ( (byte) 69, "sysviewtables" ), "table_schema" , 5 ),
                              key ( new ValueDescr ( (byte) 69, "sysviewtables" ), "table_name"   , 6 )
                         }),
                     ind ( new ValueDescr ( (byte) 69, "sysviewtablesforeign" ), sysviewtables_v, 1, VIEW_TABLES_FOREIGN_BLKL, VIEW_TABLES_FOREIGN_RECL, VIEW_TABLES_FOREIGN_INDEX
                         , new BuildKey [] { 
                              key ( new ValueDescr ( (byte) 69, "sysviewtablesforeign" ), "table_catalog"  , 1 ),
                              key ( new ValueDescr ( (byte) 69, "sysviewtablesforeign" ), "table_schema"   , 2 ),
                              key ( new ValueDescr ( (byte) 69, "sysviewtablesforeign" ), "table_name"     , 3 ),
                              key ( new ValueDescr ( (byte) 69, "sysviewtablesforeign" ), "view_catalog" , 4 ),
                              key ( new ValueDescr ( (byte) 69, "sysviewtablesforeign" ), "view_schema"  , 5 ),
                              key ( new ValueDescr ( (byte) 69, "sysviewtablesforeign" ), "view_name"    , 6 )
                         })
                 }
              );

    ValueDescr sysviewcolumns_v = new ValueDescr ( (byte) 69, "sysviewcolumns" );

    // Eight name columns; the index on seven name keys gives 79.
    BuildTable sysViewColumns
        = tab ( sysviewcolumns_v
              , VIEW_COLUMNS_BLKL
              , VIEW_COLUMNS_RECL
              , VIEW_COLUMNS_VARCOUNT
              , VIEW_COLUMNS_RECALLOC
              , VIEW_COLUMNS_TABLE
              , null
              , new BuildColumn [] {
                   colName  ( sysviewcolumns_v, "view_catalog"                 , 1, 1 ),
                   colName  ( sysviewcolumns_v, "view_schema"                  , 2, 11 ),
                   colName  ( sysviewcolumns_v, "view_name"                    , 3, 21 ),
                   colName  ( sysviewcolumns_v, "table_catalog"                , 4, 31 ),
                   colName  ( sysviewcolumns_v, "table_schema"                 , 5, 41 ),
                   colName  ( sysviewcolumns_v, "table_name"                   , 6, 51 ),
                   colName  ( sysviewcolumns_v, "column_name"                  , 7, 61 ),
                   colName  ( sysviewcolumns_v, "view_column"                  , 8, 71, valueTrue )
                 }
              , new BuildIndex [] {
                     ind ( new ValueDescr ( (byte) 69, "sysviewcolumns" ), sysviewcolumns_v, 1, VIEW_COLUMNS_INDEX_BLKL, VIEW_COLUMNS_INDEX_RECL, VIEW_COLUMNS_INDEX
                         , new BuildKey [] { 
                              key ( new ValueDescr ( (byte) 69, "sysviewcolumns" ), "view_catalog"     , 1 ),
                              key ( new ValueDescr ( (byte) 69, "sysviewcolumns" ), "view_schema"      , 2 ),
                              key ( new ValueDescr ( (byte) 69, "sysviewcolumns" ), "view_name"        , 3 ),
                              key ( new ValueDescr ( (byte) 69, "sysviewcolumns" ), "table_catalog"    , 4 ),
                              key ( new ValueDescr ( (byte) 69, "sysviewcolumns" ), "table_schema"     , 5 ),
                              key ( new ValueDescr ( (byte) 69, "sysviewcolumns" ), "table_name"       , 6 ),
                              key ( new ValueDescr ( (byte) 69, "sysviewcolumns" ), "column_name"      , 7 )
                         })
                 }
              );

    ValueDescr sysviewdomains_v = new ValueDescr ( (byte) 69, "sysviewdomains" );

    // Record length 71 = view_column... last name disp 61 + 10; two indexes, view-first and
    // domain-first, each on six names (69).
    BuildTable sysViewDomains
        = tab ( sysviewdomains_v
              , 512
              , 71
              , 7
              , 71
              , "t13.tab"
              , null
              , new BuildColumn [] {
                   colName  ( sysviewdomains_v, "view_catalog"                 , 1, 1 ),
                   colName  ( sysviewdomains_v, "view_schema"                  , 2, 11 ),
                   colName  ( sysviewdomains_v, "view_name"                    , 3, 21 ),
                   colName  ( sysviewdomains_v, "domain_catalog"               , 4, 31 ),
                   colName  ( sysviewdomains_v, "domain_schema"                , 5, 41 ),
                   colName  ( sysviewdomains_v, "domain_name"                  , 6, 51 ),
                   colName  ( sysviewdomains_v, "domain_reference"             , 7, 61 )
                 }
              , new BuildIndex [] {
                     ind ( new ValueDescr ( (byte) 69, "sysviewdomains" ), sysviewdomains_v, 1, 512, 69, "n1001.ndx"
                         , new BuildKey [] { 
                              key ( new ValueDescr ( (byte) 69, "sysviewdomains" ), "view_catalog"     , 1 ),
                              key ( new ValueDescr ( (byte) 69, "sysviewdomains" ), "view_schema"      , 2 ),
                              key ( new ValueDescr ( (byte) 69, "sysviewdomains" ), "view_name"      , 3 ),
                              key ( new ValueDescr ( (byte) 69, "sysviewdomains" ), "domain_catalog"    , 4 ),
                              key ( new ValueDescr ( (byte) 69, "sysviewdomains" ), "domain_schema"     , 5 ),
                              key ( new ValueDescr ( (byte) 69, "sysviewdomains" ), "domain_name"       , 6 )
                         }),
                     ind ( new ValueDescr ( (byte) 69, "sysviewdomainsforeign" ), sysviewdomains_v, 1, 512, 69, "n1002.ndx"
                         , new BuildKey [] { 
                              key ( new ValueDescr ( (byte) 69, "sysviewdomainsforeign" ), "domain_catalog"  , 1 ),
                              key ( new ValueDescr ( (byte) 69, "sysviewdomainsforeign" ), "domain_schema"   , 2 ),
                              key ( new ValueDescr ( (byte) 69, "sysviewdomainsforeign" ), "domain_name"     , 3 ),
                              key ( new ValueDescr ( (byte) 69, "sysviewdomainsforeign" ), "view_catalog" , 4 ),
                              key ( new ValueDescr ( (byte) 69, "sysviewdomainsforeign" ), "view_schema"  , 5 ),
                              key ( new ValueDescr ( (byte) 69, "sysviewdomainsforeign" ), "view_name"    , 6 )
                         })
                 }
              );

    ValueDescr sysusers_v = new ValueDescr ( (byte) 69, "sysusers" );

    // Record length 46 = privilege disp 41 + 5 with four character varying columns; no indexes are
    // given.
    BuildTable sysUsers
        = tab ( sysusers_v
              , 512
              , 46
              , 4
              , 46
              , "t4.tab"
              , null
              , new BuildColumn [] {
                   colName   ( sysusers_v, "user_name"               , 1, 1 ),
                   colCharv  ( sysusers_v, "user_password"           , 2, 11, 32, valueTrue ),
                   colName   ( sysusers_v, "user_catalog"            , 3, 21, valueTrue ),
                   colName   ( sysusers_v, "user_schema"             , 4, 31, valueTrue ),
                   colLong   ( sysusers_v, "privilege"               , 5, 41 )
                 }
              , null
              );
       
    // Tables are opened, inserted per catalog and closed in this array order; sysUsers is listed
    // so its own table rows are inserted, while its user row goes through buildUser.
    BuildTable[] buildTables
        = new BuildTable [] { 
                sysTables, sysColumns, sysDatatypes, sysIndexes, sysIndkeys, sysTablePrivileges, sysColumnPrivileges
              , sysDomains, sysViews, sysViewTables, sysViewColumns, sysViewDomains, sysUsers
           };

    // One initial user row, inserted only for the first catalog in the loop below; its catalog
    // slot is left null like the other rows.
    BuildUser buildUser
        = new BuildUser 
             ( sysUsers
             , new Value [] { new ValueDescr ( (byte) 69, "adm" ) 
                            , new ValueDescr ( (byte) 69, "" ) 
                            , null 
                            , new ValueDescr ( (byte) 69, "adm" )
                            , new ValueDescr ( (byte) 19, new Long ( 4194048L ) )
                            }
             );
        
    // Initialization.

    DBSystem.statistics = new DBStatistics();
    // The session gets the buildDatabase field, the parent read by setParent or an unread
    // instance, not the local BuildDatabase declared inside the try below.
    BuildSession buildSession = new BuildSession ( dir, buildDatabase );
    DBStnt stnt = new DBStnt ( null );
    // open receives this statement with the build session attached.
    stnt.session = buildSession;
    // Cleared when the listener declines a catalog; it guards both the catalog loop and the final
    // write.
    boolean ok = true;
            
    // If the listener declines the start, nothing is opened or written and status 0 is returned,
    // although the directory has already been cleared or created above.
    if ( progress ( buildProgress, BuildProgress.MAIN_START, dir.toString() ) )
        {
            try
            {
               try
               {
                  // All tables are opened before any insert; an exception from any open goes to
                  // the failure handler, and the finally still calls close on every table.
                  for ( int i = 0; i < buildTables.length; i++ )
                     buildTables [ i ].open ( stnt, 3 );

                  // Each catalog gets the full set of system rows. The loop stops at the first
                  // declined step 3, which leaves ok false, so the database description is not
                  // written and status is not changed. A nonzero insert status is thrown as a
                  // DBException and reported as a build failure below.
                  for ( int i = 0; ok && i < catalogs.length; i++ )
                  if ( ok = progress ( buildProgress, BuildProgress.ITEM_START, catalogs[i] ) )
                  {
                     // The only per-catalog input to the inserts; the row arrays themselves are
                     // shared by all catalogs.
                     ValueDescr catalog_v = new ValueDescr ( (byte) 69, catalogs[i] );
                     int insertStatus = 0;
                     // Stops at the first nonzero insert status, so the remaining tables of that
                     // catalog are skipped.
                     for ( int j = 0; insertStatus == 0 && j < buildTables.length; j++ )
                        insertStatus = buildTables [ j ].insert ( catalog_v );
                     // Only the first catalog gets the user row: for catalogs {"a","b"} only "a"
                     // receives it.
                     if ( insertStatus == 0 && i == 0 )
                        insertStatus = buildUser.insert ( catalog_v );
                   
                     if ( insertStatus != 0 )
                        throw new DBException ( insertStatus, "Unable to insert the system rows of catalog " + catalogs[i] );
                  }

                  if ( ok )
                  {
                     // A fresh BuildDatabase writes serial, catalog mode, the joined catalog list
                     // and the option string into dir.
                     BuildDatabase buildDatabase = new BuildDatabase();
                     buildDatabase.write ( dir, serial, catalogMode, catalogsString, options );
                     // The MAIN_STOP answer is ignored, since the build is complete.
                     progress ( buildProgress, BuildProgress.MAIN_STOP, dir.toString() );
                  }

               }
               catch ( Throwable e )
               {                   
                  // Any Throwable, including the DBException above and failures from open or
                  // write, becomes ABORT_BUILD_FAILURE. With a listener it is reported and the
                  // status kept; without one abort throws BuildException, and the finally still
                  // runs.
                  status = abort ( buildProgress, BuildProgress.ABORT_BUILD_FAILURE, e );
               }
            }
            finally
            {
               // Runs on success and failure alike; each close is attempted even if an earlier one
               // failed, because DBException is swallowed per table.
               for ( int i = 0; i < buildTables.length; i++ )
               {
                  try { buildTables [ i ].close(); }
                  catch ( DBException e ) {}
               }
            }

            // 0 on success or when a catalog was declined, ABORT_BUILD_FAILURE after a reported
            // failure.
            return status;
        }

        // The listener declined MAIN_START; status is still 0.
        return status;

    }

    /**
     * Chooses serial, catalog mode and option string, then runs the build. With a parent, the
     * options argument is ignored and only the parent's sandbox and auto.commit options carry
     * over; without one, the options are validated and the default serial and mode are used.
     */
    protected int exec( File dir
                      , String[] catalogs
                      , Properties options
                      , boolean overwrite
                      , BuildProgress buildProgress ) throws BuildException {

    int serial;
    short catalogMode;
    String optionString;

    // Get database parent options.

    if ( parent ) {

       // Take serial, mode and options from the parent.

       serial = buildDatabase.getSerial();
       catalogMode = buildDatabase.getRawCatalogMode();
       String sandboxOption = buildDatabase.getCatalogOption ( "sandbox" );
       // For sandbox "java.util" and auto.commit "on" the result is
       // "sandbox=java.util;auto.commit=on"; with only auto.commit it is "auto.commit=on", and
       // with neither it stays null.
       optionString = sandboxOption != null ? "sandbox=" + sandboxOption : null;
       String autoCommitOption = buildDatabase.getCatalogOption ( "auto.commit" );
       if ( autoCommitOption != null )
           optionString = ( optionString != null ? optionString + ";" : "" ) + "auto.commit=" + autoCommitOption;
    }
    else {
    // New options.

       if ( options != null && checkOptions ( options ) != null )
           return abort ( buildProgress, BuildProgress.ABORT_INVALID_OPTION, null );
       // Null options skip validation and yield a null option string from stringOptions.
       serial = DEFAULT_SERIAL;
       catalogMode = DEFAULT_MODE;
       optionString = stringOptions ( options );
    }

    // Execute.

    return exec ( dir, serial, catalogMode, catalogs, optionString, overwrite, buildProgress );

    }

    /**
     * Joins names with ';' in array order: {"a","b"} gives "a;b" and an empty array gives an empty
     * string. Names accepted by checkCatalog contain no ';', so extractCatalogs recovers the same
     * array.
     */
    public String stringCatalogs ( String[] catalogs )
       {

       // Get a string from catalogs.

       StringBuffer buf = new StringBuffer();
       for ( int i = 0; i < catalogs.length; i++ )
          {
          if ( i > 0 )
             buf.append ( ';' );
          buf.append ( catalogs[i] );
          }

       return buf.toString();

        
    }

    /**
     * Joins options as name=value pairs separated by ';' in propertyNames order, for example
     * {pool.thread=4} gives "pool.thread=4". Values accepted by checkOptionValue contain no ';',
     * since sandbox names must be identifiers, so the separator stays unambiguous.
     */
    protected String stringOptions ( Properties options )
       {

       // Get Properties as String.

       Enumeration options_enu;
       StringBuffer buf = new StringBuffer();

       if ( options != null )
          {
          options_enu = options.propertyNames();
          while ( options_enu.hasMoreElements() )
             {
             String name = (String) options_enu.nextElement();
             // getProperty returns null for a key whose value is not a String; such a key is
             // skipped.
             if ( options.getProperty ( name ) != null )
                buf.append (   ( buf.length() > 0 ? ";" : "" )
                             + name
                             + "="
                             + options.getProperty ( name )
                           );
             }
          }

       // Null rather than an empty string when no option was written.
       return buf.length() > 0 ? buf.toString() : null;

        
    }

    // ========================================================
    
    public String[] extractCatalogs ( String catalogs )
       {

       // Splits a ';'-joined list back into names, the inverse of stringCatalogs. Each separator
       // produces a split, so "a;b" gives {"a","b"}, "a;" gives {"a",""} and "" gives a single
       // empty name; the names are not checked here.
       String catalog;
       int i;

       Vector catalogs_v = new Vector();
       do {
          // Each pass cuts off the part before the first ';' and keeps the rest; the loop ends
          // after the part without a ';' has been added.
          i = catalogs.indexOf ( ';' );
          if ( i < 0 )
             catalog = catalogs;
          else
             {
             catalog = catalogs.substring ( 0, i );
             catalogs = catalogs.substring ( i + 1 );
             }
          catalogs_v.addElement ( catalog );
          }
       while ( i >= 0 );

       // Copies the parts into an array in split order.
       String[] catalogsArray = new String [ catalogs_v.size() ];
       catalogs_v.copyInto ( catalogsArray );

       return catalogsArray;

        
    }

    /**
     * Without a listener every step proceeds; with one, its answer decides whether exec continues.
     */
    protected boolean progress ( BuildProgress buildProgress, int step, String info ) {

        // Report progress; go on unless the listener declines.

        return buildProgress == null || buildProgress.progress ( step, info );
    }

    // ========================================================
    
    protected int override ( BuildProgress buildProgress, int status, boolean overwrite ) {

        // Ask whether existing files may be overwritten.

        if      ( buildProgress != null )
            overwrite = buildProgress.override ( status, overwrite );
        
        // A listener may change the decision either way; the result is 0 to go on, or the given
        // status to stop, which exec returns unchanged.
        return overwrite ? 0 : status;
    }

    /**
     * Builds a BuildIndex whose sysindexes row follows the sysindexes column order: null catalog,
     * schema, index name, null table catalog, schema, table name, three parent slots as
     * markedString, unique in the index_mode slot, value0 as index_type, block and record length,
     * empty data space, file name, file type and three object slots as markers. It reads
     * sysIndexes, so that field must be set first.
     */
    protected BuildIndex ind ( Value indexName
                             , Value tableName
                             , int unique
                             , int blockLength
                             , int recordLength
                             , String file_s
                             , BuildKey[] keys ) {
       return new BuildIndex ( sysIndexes
                             , new Value [] { 
                                   null, valueSchema, indexName, null
                                 , valueSchema, tableName
                                 , markedString, markedString, markedString
                                 , new ValueDescr ( (byte) 19, new Long ( unique ) )
                                 , value0
                                 , new ValueDescr ( (byte) 19, new Long ( blockLength ) )
                                 , new ValueDescr ( (byte) 19, new Long ( recordLength ) )
                                 , valueEmpty
                                 , new ValueDescr ( (byte) 69, file_s )
                                 , valueVarIndex
                                 , markedString, markedString, markedByte
                                 }
                             , keys
                             );
    }

    // ===============================================================================

    public boolean isJavaIdentifier ( String javaid )
       {

       // Check the java id.

       boolean b = javaid.length() > 0
                   &&
                   Character.isJavaIdentifierStart ( javaid.charAt ( 0 ) );
                   
       // True when the first character can start a Java identifier and each later one can continue
       // it: "List" and "$x" pass, while "2a", "a.b" and "" fail.
       for ( int i = 1; b && i < javaid.length(); i++ )
          b = Character.isJavaIdentifierPart ( javaid.charAt ( i ) );

       return b;

        
    }

    /**
     * A spec is one or more dot-separated elements, each a Java identifier without '$':
     * "java.util" passes, "java..util" fails on the empty element and "a$b" fails on '$'. The
     * empty string fails at once.
     */
    public boolean isPackageSpec ( String javaid )
       {

       // Check the package spec.

       boolean b = javaid.length() > 0;

       String packageElement_s;
       int j;
       // Each pass takes the text up to the next '.' or the end; i = j + 1 skips the dot, so a dot
       // as the last character leaves i at the length and ends the loop.
       for ( int i = 0; b && i < javaid.length(); i = j + 1 )
          {
          if ( ( j = javaid.indexOf ( '.', i ) ) < 0 )
             j = javaid.length();
          b =   isJavaIdentifier ( packageElement_s = javaid.substring ( i, j ) )
                && packageElement_s.indexOf ( '$' ) < 0;
          }

       return b;

       }

    // ==========================================================
    
    protected BuildKey key ( Value indexName, String columnName, int position ) {

        // Make index key row.
        
        return new BuildKey ( sysIndkeys
                            , new Value[] {
                               null, valueSchema, indexName, new ValueDescr ( (byte) 69, columnName )
                             , new ValueDescr ( (byte) 19, new Long ( position ) )
                             , valueTrue }
                            );
    
    }

    // ==========================================================
    
    public Properties getParentOptions ()
       {

       // Get parent options.

       return parent ? buildDatabase.getCatalogOptions() : null;

        
    }

    // ==========================================================
    
    protected BuildPrivilege priv ( Value tableName ) {

        // Make privilege row.
        
        return new BuildPrivilege ( sysTablePrivileges
                                  , new Value[] {
                                       new ValueDescr ( (byte) 69, "_system" ), new ValueDescr ( (byte) 69, "public" ), null
                                     , valueSchema
                                     , tableName
                                     , new ValueDescr ( (byte) 69, "select" )
                                     , valueFalse }
                                  );
    
    }

    /**
     * Builds the systables row for one table, 14 values in systables column order: null catalog,
     * schema, name, table type, block length, record length, varchar count, record allocation,
     * empty data space, index file and its file type, then the object data space, file name and
     * file type. With a data file these last three name it; without one they hold marker values.
     */
    protected Value[] tabRow( Value tableName
                            , int blockLength
                            , int recordLength
                            , int varCount
                            , int recordAllocation
                            , String indexFile_s
                            , String dataFile_s )
    {
        return new Value []
            { null, valueSchema, tableName
            , valueId
            , new ValueDescr ( (byte) 19, new Long ( blockLength ) )
            , new ValueDescr ( (byte) 19, new Long ( recordLength ) )
            , new ValueDescr ( (byte) 19, new Long ( varCount ) )
            , new ValueDescr ( (byte) 19, new Long ( recordAllocation ) )
            , valueEmpty, new ValueDescr ( (byte) 69, indexFile_s ), valueVarTable
            ,   ( dataFile_s != null ? valueEmpty : markedString ), dataFile_s != null ? new ValueDescr ( (byte) 69, dataFile_s ) : markedString, dataFile_s != null ? valueVarTable : markedByte
            }
        ;
    }

    // ==========================================================
    
    protected BuildTable tab( Value tableName
                            , int blockLength
                            , int recordLength
                            , int varCount
                            , int recordAllocation
                            , String indexFile_s
                            , String dataFile_s
                            , BuildColumn[] columns
                            , BuildIndex[] indexes
                            , BuildPrivilege privilege )
    {
        // The row goes under sysTables, so that field must already hold the self-owning table;
        // privilege may be null, which exec passes for tables built before sysTablePrivileges
        // exists.
        return new BuildTable ( sysTables
                              , tabRow
                                    ( tableName
                                    , blockLength
                                    , recordLength
                                    , varCount
                                    , recordAllocation
                                    , indexFile_s
                                    , dataFile_s
                                   )
                              , columns
                              , indexes
                              , privilege
                              );
    }

    /**
     * Adds the standard select privilege row through priv, so it may be called only after
     * sysTablePrivileges is assigned.
     */
    protected BuildTable tab( Value tableName
                            , int blockLength
                            , int recordLength
                            , int varCount
                            , int recordAllocation
                            , String indexFile_s
                            , String dataFile_s
                            , BuildColumn[] columns
                            , BuildIndex[] indexes ) {

        return tab ( tableName, blockLength, recordLength, varCount, recordAllocation, indexFile_s, dataFile_s, columns, indexes
                   , priv ( tableName )
                   );

    }

    // ==========================================================
    
    public boolean setParent ( File dir ) {

        // Read the parent database.

        return parent = read ( dir );
    }

    /**
     * True only when dir exists as a directory and buildDatabase.read succeeds; a null dir gives
     * false without touching buildDatabase.
     */
    protected boolean read ( File dir ) {

        // Read database parents.

        return    dir != null
               && dir.isDirectory()
               && buildDatabase.read ( dir );        
    }

    // ==========================================================
    
    public static final int SANDBOX = 1;
    /**
     * Check kinds stored in optionsTab and switched on by checkOptionValue, together with SANDBOX;
     * a kind with no case of its own gets the OTHER rule.
     */
    public static final int NUMERIC = 2;
    public static final int ON_OFF =  3;
    public static final int OTHER =   4;
    
    /**
     * Serial and catalog mode written for builds without a parent; with a parent its values are
     * used instead.
     */
    public static final int DEFAULT_SERIAL = 13;
    public static final int DEFAULT_MODE = 2;

    // ---------------------------------------------------------------------------------------------------

    public final static int BUILD_DB_CATALOG = 99;
        
    // ---------------------------------------------------------------------------------------------------

    // PREDEFINED VALUES

    public final static Value valueSchema = new ValueDescr ( (byte) 69, "definition_schema" );
    /**
     * Marker values fill the row slots that col, ind and tabRow do not set from arguments, such as
     * domain, collation, parent and object file slots; markedByte goes into the byte-typed slots.
     */
    public final static Value markedString = new ValueDescr ( (byte) 69, (byte) 2 );
    /**
     * Used for data_scale in col and index_type in ind.
     */
    public final static Value value0 = new ValueDescr ( (byte) 19, new Long ( 0L ) );
    /**
     * valueFalse and valueTrue fill the is_nullable slot of column rows through the isDefault
     * argument; priv puts valueFalse in is_grantable and key puts valueTrue in key_flag.
     */
    public final static Value valueFalse = new ValueDescr ( (byte) 17, new Long ( 0L ) );
    public final static Value valueTrue = new ValueDescr ( (byte) 17, new Long ( 1L ) );
    /**
     * Placed in the table_type slot of each systables row by tabRow.
     */
    public final static Value valueId = new ValueDescr ( (byte) 17, new Long ( 1L ) );
    public final static Value valueIdo = new ValueDescr ( (byte) 17, new Long ( 5L ) );
    public final static Value valueIdx = new ValueDescr ( (byte) 17, new Long ( 2L ) );
    /**
     * Fills the data-space slots in tabRow and ind.
     */
    public final static Value valueEmpty = new ValueDescr ( (byte) 69, "" );
    /**
     * File type slots: valueVarTable for table and data files in tabRow, valueVarIndex for index
     * files in ind.
     */
    public final static Value valueVarTable = new ValueDescr ( (byte) 17, new Long ( 3L ) );
    public final static Value valueVarIndex = new ValueDescr ( (byte) 17, new Long ( 4L ) );
    public final static Value markedByte = new ValueDescr ( (byte) 17, (byte) 2 );

    // ---------------------------------------------------------------------------------------------------

    public static final int INDEXES_BLKL = 2048;
    /**
     * Record length 155 is the last disp 153 plus byte width 2, and 13 counts the character
     * varying columns of sysindexes.
     */
    public static final int INDEXES_RECL = 155;
    public static final int INDEXES_VARCOUNT = 13;
    /**
     * Record allocation equals record length for each table built here.
     */
    public static final int INDEXES_RECALLOC = INDEXES_RECL;
    public static final String INDEXES_TABLE = "t5.tab";

    /**
     * The three index files for sysindexes; each indexes three name keys, so its record length is
     * 3 × 10 + 9 = 39.
     */
    public static final String INDEXES_INDEX = "n2051.ndx";

    public static final int INDEXES_INDEX_BLKL = 512;
    public static final int INDEXES_INDEX_RECL = 39;

    public static final String INDEX_TABLES_INDEX = "n2052.ndx";
    
    public static final int INDEX_TABLES_BLKL = 512;
    public static final int INDEX_TABLES_RECL = 39;

    public static final String INDEX_PARENTS_INDEX = "n2053.ndx";
    
    public static final int INDEX_PARENTS_BLKL = 512;
    public static final int INDEX_PARENTS_RECL = 39;

    // ---------------------------------------------------------------------------------------------------

    public static final int INDKEYS_BLKL = 512;
    /**
     * 48 = key_flag disp 46 + 2; the four name columns give varCount 4.
     */
    public static final int INDKEYS_RECL = 48;
    public static final int INDKEYS_VARCOUNT = 4;
    public static final int INDKEYS_RECALLOC = INDKEYS_RECL;
    public static final String INDKEYS_TABLE = "t6.tab";

    public static final String INDKEYS_INDEX = "n2054.ndx";

    public static final int INDKEYS_INDEX_BLKL = 512;
    /**
     * 44 covers three name keys and the int ordinal_position.
     */
    public static final int INDKEYS_INDEX_RECL = 44;

    // ---------------------------------------------------------------------------------------------------

    public static final int VIEWS_BLKL = 512;
    /**
     * 53 = is_updateable disp 51 + 2; five character varying columns, view_definition included.
     */
    public static final int VIEWS_RECL = 53;
    public static final int VIEWS_VARCOUNT = 5;
    public static final int VIEWS_RECALLOC = VIEWS_RECL;
    public static final String VIEWS_TABLE = "t7.tab";
    /**
     * Besides syscolumns and sysdomains, sysviews is the only table here that names a data file.
     */
    public static final String VIEWS_DATA = "t7.dat";

    public static final String VIEWS_INDEX = "n4096.ndx";      
    public static final int VIEWS_INDEX_BLKL = 512;
    public static final int VIEWS_INDEX_RECL = 39;

    // ---------------------------------------------------------------------------------------------------

    public static final int VIEW_TABLES_BLKL = 512;
    /**
     * 63 = is_updateable disp 61 + 2 with six name columns.
     */
    public static final int VIEW_TABLES_RECL = 63;
    public static final int VIEW_TABLES_VARCOUNT = 6;
    public static final int VIEW_TABLES_RECALLOC = VIEW_TABLES_RECL;
    public static final String VIEW_TABLES_TABLE = "t8.tab";

    public static final String VIEW_TABLES_INDEX = "n4097.ndx"; 
    public static final int VIEW_TABLES_INDEX_BLKL = 512;
    /**
     * Six name keys give 6 × 10 + 9 = 69, the same as the foreign index.
     */
    public static final int VIEW_TABLES_INDEX_RECL = 69;

    public static final String VIEW_TABLES_FOREIGN_INDEX = "n4098.ndx"; 
    public static final int VIEW_TABLES_FOREIGN_BLKL = 512;
    public static final int VIEW_TABLES_FOREIGN_RECL = 69;

    // ---------------------------------------------------------------------------------------------------

    public static final int VIEW_COLUMNS_BLKL = 512;
    /**
     * 81 = last name disp 71 + 10 with eight name columns.
     */
    public static final int VIEW_COLUMNS_RECL = 81;
    public static final int VIEW_COLUMNS_VARCOUNT = 8;
    public static final int VIEW_COLUMNS_RECALLOC = VIEW_COLUMNS_RECL;
    public static final String VIEW_COLUMNS_TABLE = "t9.tab";

    public static final String VIEW_COLUMNS_INDEX = "n4099.ndx"; 
    public static final int VIEW_COLUMNS_INDEX_BLKL = 512;
    /**
     * Seven name keys give 79.
     */
    public static final int VIEW_COLUMNS_INDEX_RECL = 79;

    // ---------------------------------------------------------------------------------------------------

    protected BuildTable sysTables;
    /**
     * The sys* fields are reassigned by each exec call and read by col, ind, key, priv and tab;
     * the order of assignment in exec follows those reads.
     */
    protected BuildTable sysColumns;
    protected BuildTable sysDatatypes;
    protected BuildTable sysIndexes;
    protected BuildTable sysIndkeys;
    protected BuildTable sysTablePrivileges;
    
    
    /**
     * Holds the parent database read by setParent; exec takes serial, mode and catalog options
     * from it when parent is true, and the build session is given it in every build.
     */
    protected BuildDatabase buildDatabase = new BuildDatabase();

    /**
     * Set by setParent from the read result and false until then, so a fresh instance builds with
     * the default serial and mode.
     */
    protected boolean parent;

}
