import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/** 
 * command interpreter for user command input
 */
public class Maint implements MaintProgress
  {
  /**
   * Autoflush applies only to println, which is why prompts written with print are flushed by
   * hand.
   */
  public static PrintWriter outx = new PrintWriter(System.out, true);

  public PrintWriter out;
  protected MaintCtl ctl;
  protected Hashtable commandHash;
  protected boolean batch;
  protected BufferedReader in;
  protected boolean copy;

  public static final int CMD_EXIT = 1;
  public static final int CMD_HELP = 2;
  public static final int CMD_LIST = 3;
  public static final int CMD_VIEW = 4;
  public static final int CMD_PICK = 5;
  public static final int CMD_ADD = 6;
  public static final int CMD_DROP = 7;
  public static final int CMD_SET = 8;
  public static final int CMD_COPY = 9;
  public static final int CMD_REFRESH = 10;
  public static final int CMD_QUIT = 11;
  public static final int CMD_LOG = 12;
  public static final int CMD_UNLOCK = 13;
  public static final int CMD_BUILD = 14;
  public static final int CMD_OPTIONS = 15;
  
  
  /**
   * constructor
   * @param ctl MaintControl
   * @param out PrintWriter
   * @param args command line arguments (optional batch file)
   */
  public Maint(MaintCtl ctl, PrintWriter out, String[] args)
     {
     this.ctl = ctl;
     this.out = out;
     // Lookups are exact and case-sensitive, so EXIT is unrecognized. Code 0 is not registered.
     commandHash = new Hashtable();
     
     commandHash.put("exit", new Integer(CMD_EXIT));
     commandHash.put("quit", new Integer(CMD_QUIT));
     commandHash.put("help", new Integer(CMD_HELP));
     commandHash.put("list", new Integer(CMD_LIST));
     commandHash.put("view", new Integer(CMD_VIEW));
     commandHash.put("pick", new Integer(CMD_PICK));
     commandHash.put("add", new Integer(CMD_ADD));
     commandHash.put("drop", new Integer(CMD_DROP));
     commandHash.put("set", new Integer(CMD_SET));
     commandHash.put("copy", new Integer(CMD_COPY));
     commandHash.put("refresh", new Integer(CMD_REFRESH));
     commandHash.put("log", new Integer(CMD_LOG));
     commandHash.put("unlock", new Integer(CMD_UNLOCK));
     commandHash.put("build", new Integer(CMD_BUILD));
     commandHash.put("options", new Integer(CMD_OPTIONS));

     InputStream input = System.in;
     // Any argument selects batch mode. Only args[0] is read as the script path.
     batch = args.length > 0;
     if (batch)
        {
        String name = args[0];
        try
           { input = new FileInputStream(name); }
        catch (IOException exc)
           { this.out.println("Unable to open batch file " + exc.getMessage());
             // The controller is closed before the process exits with status 0.
             this.ctl.close();
             System.exit(0);
           };
        };
     in = new BufferedReader(new InputStreamReader(input));
     }
  
  
  /**
   * Callback used during build/copy to report a failure which terminates
   * the operation.
   * @param step int - the step which failed
   * @param cause Throwable - the puzzle the copy is run into
   */
  public void abort(int step, Throwable cause)
     {
     String message = ctl.progressMessage(step, cause);
     out.println("****" + message);
     // The Copy/Build label comes from the flag set by the most recent copy or build.
     ctl.log((copy ? "Copy" : "Build") + " Failed: " + message, true);
     }
  
  
  /**
   * "add" command
   * @param line - remainder of command
   */
  protected void add(String line)
     {
     StringBuffer token = new StringBuffer();
     tokenizerRemaining(line, token);
     
     try
        {
        // A null result means the URL is already in the list or does not read.
        MaintDatabase db = ctl.add(token.toString());
        if (db == null)
           out.println(ctl.exists(token.toString()) ? "****Physical Database already in list"
              : "****Can't find database: " + token.toString());
        else
           {
           // In batch mode collectName would read the next script line as the name, so no prompt
           // is made.
           if (!batch)
              db.setName(collectName());
           ctl.setCurrent(db);
           };
        }
     catch (MalformedURLException url)
        { out.println("****Invalid URL: " + url.getMessage()); }
     }
  
  
  /**
   * Builds a new physical database
   * @param line remaining input parameters
   */
  protected void build(String line)
     {
     StringBuffer token = new StringBuffer();
     
     /* check for override */
     String next = tokenizer(line, token);
     boolean override = false;
     String path = token.toString();
     // "override" must come first, and the path is the next token. Because the comparison is on
     // the unquoted token, a directory named override has to be given as ./override.
     if (path.equals("override"))
        {
        override = true;
        next = tokenizer(next, token);
        path = token.toString();
        };
     
     /* get path */
     path = path.trim();
     
     if (path.length() > 0)
        {
        /* get catalog list */
        tokenizerRemaining(next, token);
        String catList = token.toString().trim();
        // With no catalog list, a single catalog named firstsql is built.
        String[] catalogs = new String[] {"firstsql"};
        if (catList.length() != 0)
           {
           // Names are checked for validity, then for duplicates. Either failure prints the
           // offending name and skips the build.
           catalogs = ctl.extractCatalogs(catList);
           
           /* verify it */
           String cat;
           if ((cat = ctl.checkCatalogs(catalogs)) != null)
              {
              out.println("****Invalid catalog name: " + cat);
              catalogs = null;
              }
           else if ((cat = ctl.checkDuplicateCatalog(catalogs)) != null)
              {
              out.println("****Duplicate catalog name: " + cat);
              catalogs = null;
              };
           };
        if (catalogs != null)
           {
           // Set before ctl.build so failures are labelled Build.
           copy = false;
           
           /* build the new physical database */
           ctl.build(new File(path), ctl.getCurrent(), catalogs,
              "auto.commit=on", override, this);
           // The list is refreshed after every build attempt.
           ctl.refresh();
           }
        }
     else
        out.println("****Empty path specified");
     }
  
  
  /**
   * check database name
   * @param name - name to check
   * @return true name is okay
   */
  protected boolean checkName(String name)
     {
     /* check the name */
     int rc = ctl.checkName(name);
     // Return codes: positive means the name clashes with a modifier, negative means it contains
     // '/' or ':', and 0 means the name is accepted.
     if (rc > 0)
        {
        out.println("****Database name must not be a modifier or start with modifier and space");
        out.println("    Modifiers: " + ctl.modifierList());
        }
     else if (rc < 0)
        out.println("****Database name must not contain '/' or ':'");
     
     /* return result */
     return rc == 0;
     }
  
  
  /**
   * ask for reference and return database handle opened if valid
   * @param ref reference
   * @return database descriptor or null if not found
   */
  protected MaintDatabase collectDatabase(StringBuffer ref)
     {
     /* get the reference */
     MaintDatabase db = collectReference(ref.toString());
     // Only descriptors with a positive number are accepted, so pick and drop do not take a
     // descriptor made on the fly for an unlisted URL whose number is not positive.
     if (db != null && db.getNumber() > 0)
        return db;
     return null;
     }
  
  
  /**
   * get name from user
   * @return name for new physical database
   */
  protected String collectName()
     {
     /* prompt for database name */
     out.print("Enter name for physical database:");
     out.flush();
     
     /* read name, null if empty or invalid */
     String name = null;
     try
        {
        // Returns null at end of input, on a blank or rejected name, or on a read error. checkName
        // has already printed why a name was rejected.
        name = in.readLine();
        if (name != null)
           {
           name = name.trim();
           if (name.length() == 0 || !checkName(name))
              name = null;
           };
        }
     catch (IOException exc)
        { name = null; };
     
     /* return result */
     return name;
     }
  
  
  /**
   * get reference from user
   * @param ref - reference (name, id, url)
   * @return database descriptor or null
   */
  protected MaintDatabase collectReference(String ref)
     {
     /* look for reference as a number (id) */
     MaintDatabase db = null;
     try
        {
        // All-digit refs, including signed ones like -3, are always taken as list numbers and
        // never as names. The first matching number wins.
        long key = Long.parseLong(ref);
        
        /* scan all databases */
        Enumeration dbs = ctl.databases();
        while (dbs.hasMoreElements() && db == null)
           {
           MaintDatabase cand = (MaintDatabase) dbs.nextElement();
           if (cand.getNumber() == key)
              db = cand;
           };
        }
     
     /* must be name or url */
     catch (NumberFormatException exc)
        {
        // Anything containing '/' or ':' is a URL. This is why checkName rejects those characters
        // in names.
        if (ref.indexOf('/') >= 0 || ref.indexOf(':') >= 0)
           {
           /* scan for given url */
           Enumeration dbs = ctl.databases();
           // An exact string match with a listed URL is used first. Otherwise a descriptor is made
           // for the URL. A malformed URL leaves null.
           while (db == null && dbs.hasMoreElements())
              {
              MaintDatabase cand = (MaintDatabase) dbs.nextElement();
              if (ref.equals(cand.getURL()))
                 db = cand;
              };
           
           /* not in list, make a descriptor for the url */
           if (db == null)
              try { db = ctl.make(ref); }
              catch (MalformedURLException url) {};
           }
        
        /* just the name */
        else
           db = ctl.get(ref);
        };
     
     /* return database descriptor */
     return db;
     }
  
  
  /**
   * copy physical database to/from
   * @param line - remainder of command line
   */
  protected void copy(String line)
     {
     MaintDatabase src, tgt;
     
     StringBuffer token = new StringBuffer();
     
     /* check for override */
     String next = tokenizer(line, token);
     // The keyword check runs on the unquoted token, so a quoted "override" still counts as the
     // keyword.
     String kwd = token.toString();
     boolean override = kwd.equals("override");
     if (override)
        {
        line = next;
        next = tokenizer(line, token);
        kwd = token.toString();
        };
     
     // src is always the database named before to/from, or the current one. database is the one
     // named after. toTarget says which of them is the source.
     boolean toTarget = kwd.equals("to");
     MaintDatabase database = null;
     MaintDatabase db;
     
     /* copy the current database */
     if (toTarget || kwd.equals("from"))
        {
        database = null;
        line = next;
        if ((src = ctl.getCurrent()) == null)
           {
           out.println("****Pick a database");
           return;
           };
        }
     
     /* copy source to target, or current to/from another database */
     else
        {
        /* look for source */
        src = collectReference(kwd);
        
        next = tokenizer(next, token);
        kwd = token.toString();
        
        /* copy current */
        toTarget = kwd.equals("to");
        if (toTarget || kwd.equals("from"))
           {
           line = next;
           if (src == null)
              {
              out.println("****" + (toTarget ? "Source" : "Target") +
                 " Database not found1: " + kwd);
              return;
              };
           }
        
        /* other side given, but is it here? */
        else
           {
           database = null;
           toTarget = true;
           if ((src = ctl.getCurrent()) == null)
              {
              out.println("****Pick a database");
              return;
              };
           
           /* if found is target, copy source to it */
           if (kwd.length() > 0)
              {
              /* get reference */
              tokenizerRemaining(line, token);
              line = "";
              db = collectReference(token.toString());
              
              /* verify it */
              if (db == null)
                 {
                 out.println("****" + (toTarget ? "Target" : "Source") +
                    " Database not found2: " + token.toString());
                 return;
                 }
              else
                 database = db;
              };
           };
        };
     
     /* build maintenance stage */
     boolean online = false;
     // -1 means no modifier.
     int modifier = -1;
     
     /* find target for copy */
     if (database == null)
        {
        /* check for online */
        next = tokenizer(line, token);
        // The order is fixed: online first, then an optional modifier, then the reference.
        online = token.toString().equals("online");
        if (online)
           {
           line = next;
           next = tokenizer(next, token);
           };
        
        kwd = token.toString();
        // A word that findModifier rejects (negative result) is kept as the start of the
        // reference.
        modifier = ctl.findModifier(kwd);
        
        /* include modifier */
        if (modifier >= 0)
           line = next;
        
        /* look up location */
        tokenizerRemaining(line, token);
        db = collectReference(token.toString());
        if (db == null)
           {
           out.println("****" + (toTarget ? "Target" : "Source") +
              " Database not found3: " + token.toString());
           return;
           }
        else
           database = db;
        };
     
     /* establish for copy procedures below */
     MaintDatabase source = toTarget ? src : database;
     tgt      = toTarget ? database : src;
     
     // Set before ctl.copy so abort and override label failures as Copy.
     copy = true;
     out.println("Copy " + (override ? "override " : "") +
        src.getURL() + (toTarget ? " To " : " From ") +
        database.getURL());
     ctl.copy(source, tgt, modifier, toTarget, override, this, online);
     }
  
  
  /**
   * "drop" command
   * @param line - remainder of command
   */
  protected void drop(String line)
     {
     MaintDatabase db;
     StringBuffer token = new StringBuffer();
     tokenizerRemaining(line, token);
     if (token.length() > 0)
        {
        db = collectDatabase(token);
        
        /* error */
        if (db == null)
           out.println("****Can't find database: " + token.toString());
        }
     
     /* use current */
     else if ((db = ctl.getCurrent()) == null)
        out.println("****Pick a database");
     
     /* drop it */
     if (db != null)
        ctl.drop(db);
     }
  
  
  /**
   * find database by reference
   * @param ref reference
   * @return database handle
   */
  protected MaintDatabase findDatabase(String ref)
     {
     return ctl.get(ref);
     }
  
  
  /**
   * displays list of commands or describes command
   * @param line - command to describe
   */
  protected void help(String line)
     {
     // -1 marks an unknown name so the default branch reports it.
     int com = -1;
     StringBuffer contd = new StringBuffer();
     tokenizerRemaining(line, contd);
     if (contd.length() == 0)
        {
        out.println("  Commands:");
        out.println("    list                           // list physical databases");
        out.println("    view [#|db-name|url]           // view physical database");
        out.println("    pick #|db-name                 // pick a current database");
        out.println("    log                            // show journal log for current database");
        out.println("    options                        // show options for current database");
        out.println("    add  url                       // add new physical database to list");
        out.println("    drop #|db-name                 // drop database from list");
        out.println("    set  ...                       // set database name, id, options or active");
        out.println("    copy ... to|from ...           // copy physical database to/from url");
        out.println("    refresh                        // refresh physical database list");
        out.println("    unlock [#|db-name|url]         // unlock physical database(locked by Maint)");
        out.println("    build path [catalog-list]      // build new physical database");
        out.println("    exit                           // exit Maint");
        out.println("    quit                           // exit Maint");
        out.println("    help [command-name]            // command list or command usage");
        out.println("  // urls must contain '/' or ':'");
        out.println("  // names or urls with embedded spaces must be");
        out.println("  // enclosed in quotes (\") or the last argument");
        out.println("  // ... within quotes use \"\" for embedded \"");
        }
     
     else
        {
        /* validate command */
        Integer cval = (Integer) commandHash.get(contd.toString());
        if (cval != null)
           com = cval.intValue();
     
        switch (com)
           {
           case CMD_EXIT:
              /* exit command */
              out.println("    exit                          // exit Maint");
              break;
        
           case CMD_HELP:
              /* help [command-name] */
              out.println("    help [command-name]           // command list or command usage");
              break;
        
           case CMD_LIST:
              /* list command */
              out.println("    list                          // list physical databases");
              break;
        
           case CMD_VIEW:
              /* view command */
              out.println("    view [#|db-name|url]          // view physical database");
              break;
        
           case CMD_PICK:
              out.println("    pick #|db-name                // pick a current database");
              break;
        
           case CMD_ADD:
              /* add physical database */
              out.println("    add  url                      // add new physical database to list");
              break;
              
           case CMD_DROP:
              /* drop physical database */
              out.println("    drop #|db-name                // drop database from list");
              break;
              
           case CMD_SET:
              /* set command */
              out.println("    set  name  [db-name]          // give current database a name");
              out.println("    set  id                       // set physical id for current database");
              out.println("    set  active                   // force physical database to active");
              out.println("    set  options prop-file        // set database options from property file");
              out.println("    set  journal [path] dir-path  // set directory on online backup journal");
              break;
              
           case CMD_COPY:
              out.println("  copy [override] [source-url] to [online] [modifier] target-url");
              out.println("    copy to [modifier] target     // copy current physical database to url");
              out.println("  copy [override] [target-url] from [online] [modifier] source-url");
              out.println("    copy from [modifier] source   // copy current physical database from url");
              out.println("  // modifier: standby replica backup image readonly");
              out.println("  // override: specify to override warnings");
              out.println("  // online: specify for online backup/restore");
              break;
              
           case CMD_REFRESH:
              /* refresh command */
              out.println("    refresh                       // refresh physical database list");
              break;
              
           case CMD_QUIT:
              /* quit command */
              out.println("    quit                          // exit Maint");
              break;
              
           case CMD_LOG:
              /* list journal log */
              out.println("    log                           // show journal log for current database");
              break;
           
           case CMD_UNLOCK:
              /* unlock a database locked by Maint */
              out.println("    unlock [#|db-name|url]        // unlock physical database (locked by Maint)");
              break;
        
           case CMD_BUILD:
              /* build new database */
              out.println("    build [override] path [catalog-list]");
              out.println("  // path: file system path to directory for new physical database");
              out.println("  // catalog-list: semicolon separated list of logical catalog names");
              out.println("  // override: specify to override warnings when directory is not empty");
              break;

           case CMD_OPTIONS:
              out.println("    options                       // show options for current database");
              break;
        
           default:
              /* not a valid command */
              out.println("****Unrecognized command - " + contd.toString());
              };
        };
     }
  
  
  /**
   * "list" command
   * @param line - remainder of command (ignored)
   */
  protected void list(String line)
     {
     /* list of databases */
     out.println(ctl.toHeading());
     out.println(ctl.toMarker());
     Enumeration dbs = ctl.databases();
     while (dbs.hasMoreElements())
        out.println(dbs.nextElement());
     }
  
  
  /**
   * "log" command
   * @param line - remainder of command line
   */
  protected void log(String line)
     {
     MaintDatabase db;
     Enumeration sets;
     
     // The lock is taken before reading log sets and released only when it was acquired, whether
     // or not the log could be read.
     if ((db = ctl.getCurrent()) == null)
        out.println("****Pick a database");
     else if (ctl.lockSourceDatabase(db))
        {
        if ((sets = db.logSets()) != null)
           {
           out.println(ctl.toLogHeading());
           while (sets.hasMoreElements())
              out.println(sets.nextElement());
           }
        else
           out.println("****Unable to access log file for " + db.getURL());
        ctl.unlockSourceDatabase();
        }
     else
        out.println("****Unable to lock database");
     }
  
  
  /** 
   * main entry point
   * inputs: (optional) batch command script
   * returns: nothing
   */
  public static void main(String[] args) throws ClassNotFoundException, IllegalAccessException, InstantiationException
    {
    /* banner */
    outx.println("FirstSQL/J Maint Utility  2.70  Copyright 2002-2004, Example Corp.");
    
    /* establish link with engine */
    MaintCtl ctl = MaintInit.init();
    // Null means the engine classes could not be loaded.
    if (ctl!= null)
       {
       /* start up main interface class */
       ctl.init("Maint 2.70");
       ctl.setOut(outx);
       // ctl is initialized and given its output before the constructor, which may call ctl.close
       // if the batch file fails to open.
       Maint main = new Maint(ctl, outx, args);
       
       /* trigger main loop */
       main.processCommands();
       
       /* clean up */
       main.shutdown();
       }
    
    /* not found */
    else
       outx.println("****Fatal: unable to access FirstSQL/J Engine classes (could be wrong version)");
    }
  
  
  /**
   * list options associated with current database
   * @param line - remainder of command line
   */
  protected void options(String line)
     {
     MaintDatabase db;
     if ((db = ctl.getCurrent()) == null)
        out.println("****Pick a database");
     else if (db.isValid())
        {
        // Each option is printed as name=value.
        Enumeration names = db.getOptions().keys();
        while (names.hasMoreElements())
           {
           String name = (String) names.nextElement();
           out.println(name + "=" + db.getOption(name));
           };
        };
     }
  
  
  /**
   * Callback used during build/copy to notify the user of an issue which
   * normally terminates the copy.  An override will attempt to override the
   * cause (if it's the result of the cited path being in use, for example).
   * @param step int - the step which failed
   * @param cause Throwable - the puzzle the copy is run into
   * @param tryThru boolean - true okay to try thru this barrier
   * @return boolean response on overridability
   */
  public boolean override(int step, Throwable cause, boolean tryThru)
     {
     String desc = ctl.progressMessage(step, cause);
     if (tryThru)
        {
        out.println("----Overriding: " + desc);
        ctl.log("----Overriding: " + desc, true);
        }
     else
        {
        out.println("****" + desc + " (and no override)");
        ctl.log((copy ? "Copy" : "Build") + " Failed: " + desc +
           " (and no override)", true);
        };
     // The caller decides; this only reports and logs either outcome and echoes tryThru back.
     return tryThru;
     }
  
  
  /**
   * "pick" command
   * @param line - remainder of command line
   */
  protected void pick(String line)
     {
     MaintDatabase db;
     StringBuffer ref = new StringBuffer();
     tokenizerRemaining(line, ref);
     if ((db = collectDatabase(ref)) != null)
        {
        // A false result from setCurrent is reported as not found.
        if (ctl.setCurrent(db))
           view(db);
        else
           out.println("****Can't find database: " + ref.toString());
        }
     else
        if (ref.length() > 0)
           out.println("****Can't find database: " + ref.toString());
        else
           out.println("****Please specify a database number or name");
     }
  
  
  /**
   * main command line processing logic (interactive)
   */
  public void processCommands()
     {
     String command;
     StringBuffer contd = new StringBuffer();
     Integer cval;
     int com;
     
     /* initialize */
     if (!batch)
        {
        out.println("Physical Database Maintenance (type help for usage information)");
        out.println("-----------------------------  Current Databases  -----------------------------");
        list("");
        };
     
     /* loop until stopped */
     try
        {
        do
           {
           // 0 means no command was run on this line.
           com = 0;
           if (!batch)
              {
              // No prompt in batch mode. The command is echoed after reading instead.
              out.print(">>");
              out.flush();
              };
           
           /* get input, this best be line-oriented terminal input */
           command = in.readLine();
           // End of input (null) ends the loop just like exit, and main still calls shutdown.
           if (command != null)
              {
              if (batch)
                 out.println(">>" + command);
              
              /* get leading token */
              command = tokenizer(command, contd);
              // Blank lines and lines whose first token starts with # are ignored, which lets
              // batch scripts carry comments.
              if (contd.length() != 0 && !contd.toString().startsWith("#"))
                 {
                 /* validate command */
                 cval = (Integer) commandHash.get(contd.toString());
                 if (cval == null)
                    out.println("****Unrecognized command - " + contd.toString());
                 else
                    {
                    com = cval.intValue();
                    switch (com)
                       {
                       case CMD_EXIT:
                       case CMD_QUIT:
                          /* quit command */
                          return;
                       
                       case CMD_HELP:
                          /* help [command-name] */
                          help(command);
                          break;
                       
                       case CMD_LIST:
                          /* list command */
                          list(command);
                          break;
                       
                       case CMD_VIEW:
                          /* view command */
                          view(command);
                          break;
                       
                       case CMD_PICK:
                          pick(command);
                          break;
                       
                       case CMD_ADD:
                          /* add physical database */
                          add(command);
                          break;
                          
                       case CMD_DROP:
                          /* drop physical database */
                          drop(command);
                          break;
                          
                       case CMD_SET:
                          /* set command */
                          set(command);
                          break;
                          
                       case CMD_COPY:
                          /* copy physical databases */
                          copy(command);
                          break;
                          
                       case CMD_REFRESH:
                          /* refresh command */
                          refresh(command);
                          break;
                          
                       case CMD_LOG:
                          /* list journal log */
                          log(command);
                          break;
                       
                       case CMD_UNLOCK:
                          /* unlock a database locked by Maint */
                          unlock(command);
                          break;

                       case CMD_BUILD:
                          /* build command */
                          build(command);
                          break;

                       case CMD_OPTIONS:
                          /* options command */
                          options(command);
                          break;
                       
                       default:
                          break;
                       };
                    };
                 };
              }
           else
              break;
           }
        while (true);
        }
     catch (IOException exc)
        { out.println("**Console Failure - " + exc); }
     }
  
  
  /**
   * Callback used during build/copy to notify the user of the progress of the
   * current operation.
   * @param topic int - type of message
   * @param item String - main subject of message topic
   * @param total int - total number of items to process, of unknown
   * @param detail long - initial detail
   * @param info long - supporting information
   * @param isCopy boolean - true for a copy, false for a build
   */
  public boolean progress(int topic, String item, int total, long detail, long info, boolean isCopy)
     {
     // Topics: 1 start, 2 end, 3 adding a database, 6 restoring a generation. Other topics print
     // nothing. isCopy is true for a copy, and the method always returns true.
     switch (topic)
        {
        case MAIN_START:
           /* start */
           out.println((isCopy ? "Copying" : "Building") + 
              (item != null ? (" " + item) : "") + "...");
           break;
        
        case MAIN_STOP:
           /* end */
           out.println(isCopy ? ("Done.  " + detail + " bytes copied") :
              ("Physical Database Built" + (item != null ? (" @ " + item) : "") + "."));
           if (!isCopy)
              ctl.log("Physical Database Built", true);
           break;
        
        case RESTORE_GEN:
           /* restore */
           out.println("  Restoring generation " + detail);
           break;
        
        case ITEM_START:
           /* adding database */
           if (!isCopy)
              out.println("Adding Database " +
                 (item != null ? (" " + item) : "") + "...");
        };
     return true;
     }
  
  
  /**
   * "refresh" command
   * @param line - remainder of command line
   */
  protected void refresh(String line)
     {
     // Reload the database list from the controller, then print it.
     ctl.refresh();
     list("");
     }
  
  
  /**
   * "set" command
   * @param line - remainder of command line
   */
  protected void set(String line)
     {
     MaintDatabase db;
     StringBuffer token = new StringBuffer();
     String mod;
     String name;
     
     if (ctl.getCurrent() == null)
        {
        out.println("****Pick a database");
        return;
        };
     
     /* want current for these operations */
     db = ctl.getCurrent();
     
     /* check "set"-ability of database */
     boolean okay = db.isSettable() && db.getLocked().equals("") &&
        (db.getState() & 0xf) != 5;
     
     /* name or id or active */
     String rest = tokenizer(line, token);
     mod = token.toString();
        
     /* set name, check it out */
     if (mod.equals("name"))
        {
        /* next token should be name and check */
        tokenizerRemaining(rest, token);
        name = token.toString();
        
        /* ask for it (not in batch mode, where the next script line is not a name) */
        if (name.length() == 0)
           {
           if (!batch)
              db.setName(collectName());
           }
        
        /* use it */
        else if (checkName(name))
           db.setName(name);
        }
        
     /* set id */
     else if (mod.equals("id"))
        {
        /* check for suspicious case */
        if (db.getId() > 0)
           out.println("****Database already initialized");
        else if (!okay)
           out.println("****Database cannot be set");
        
        /* not initialized, go for it */
        else
           {
           /* update state */
           name = ctl.makeStateString(
              System.currentTimeMillis() * 1000 +
              db.getURL().hashCode() % 1000,
              1, 1, 1, "");
           if (!db.writeGen(name))
              out.println("****Unable to update physical database");
           }
        }
        
     /* set active */
     else if (mod.equals("active"))
        {
        long id;
        long gen;
        String fwdJournal;
        int state;
        
        /* not currently active */
        boolean notActive = (db.getState() & 0xf) != 1;
        
        /* only when not active or option bits are set */
        if (okay && (notActive ||
           (db.getState() & 0xf0) != 0))
           {
           /* rebuild state string */
           id = db.getId();
           // The id is replaced only when the database is not active. Otherwise the existing id is
           // kept.
           if (notActive)
              id = System.currentTimeMillis() * 1000 +
                 db.getURL().hashCode() % 1000;
           // Example: generation 7 becomes 8. The forward journal is carried over and copy is
           // written as 1.
           gen = db.getGen() + 1;  /* ensure higher */
           fwdJournal = db.getJournalForward();
           state = 1;
           if (!db.writeGen(ctl.makeStateString(id, state, gen, 1, fwdJournal)))
              out.println("****Unable to Force Active for Database");
           }
        else
           out.println("****Database cannot be set");
        }
     
     /* set forwarding journal path */
     else if (mod.equals("journal"))
        {
        String path;
        
        /* skip optional "path" keyword */
        String after = tokenizer(rest, token);
        // The "path" keyword is optional. "set journal path" with nothing after it gives an empty
        // path, which clears the journal.
        if (token.toString().equals("path"))
           rest = after;
        
        /* get the journal directory */
        tokenizerRemaining(rest, token);
        path = token.toString();
        
        /* must be okay to change it */
        if (!okay)
           out.println("****Database cannot be set");
        
        /* okay to change the path */
        else
           {
           /* canonicalize */
           if (path.length() > 0)
              {
              // If canonicalizing fails, the path is kept as typed. Comparing the canonical form
              // against the stored one stops other spellings of the same directory from causing a
              // rewrite.
              try { path = new File(path).getCanonicalPath(); }
              catch (IOException exc) {};
              };
           
           /* something but not a directory, shows error */
           if (path.length() > 0 && !(new File(path)).isDirectory())
              out.println("****Backup Journal Path is not a valid directory");
           
           /* write only if changed */
           else if (!path.equals(db.getJournalForward()) &&
              !db.writeGen(ctl.makeStateString(db.getId(), db.getState(), db.getGen(), db.getCopy(), path)))
              out.println("****Unable to update physical database");
           };
        }
     
     else if (mod.equals("options"))
        setOptions(rest, token, db, okay);
        
     /* modifier in not one of our permissible list */
     else
        out.println("****Unrecognized modifier for set command");
     }
  
  
  /**
   * Sets the database options from a properties file
   * @param rest remaining command line
   * @param token tokenizer
   * @param db database descriptor
   * @param okay indicates acceptability for modification
   */
  protected void setOptions(String rest, StringBuffer token,
     MaintDatabase db, boolean okay)
     {
     /* get the properties file path */
     tokenizerRemaining(rest, token);
     String path = token.toString();
     
     /* must be okay to change it */
     if (!okay)
        out.println("****Database cannot be set");
     else
        {
        /* try to get from properties file */
        Properties props = new Properties();
        try
           {
           // The finally block closes the file on every path, including the early returns above.
           // An empty or unreadable path ends in the IOException message.
           InputStream pin = new FileInputStream(path);
           try
              {
              /* read properties */
              props.load(pin);
              
              /* scan for whether they're all valid or not */
              boolean found = false;
              Vector sandbox = null;
              Enumeration pkeys = props.keys();
              // First pass: validate every recognized key before any is set. The first invalid
              // value returns with nothing changed. Unrecognized keys are skipped silently. Keys
              // come in Hashtable order, so which of several bad values gets reported is not
              // fixed.
              while (pkeys.hasMoreElements())
                 {
                 String key = (String) pkeys.nextElement();
                 if (ctl.checkOptionName(key))
                    if (!ctl.checkOptionValue(key, props.getProperty(key)))
                       {
                       /* explicit error with sandbox */
                       String detail;
                       if (key.equals("sandbox") &&
                          (detail = ctl.checkSandboxString(props.getProperty(key))) != null)
                          out.println("****Invalid value for sandbox option: " + detail);
                       else
                          out.println("****Invalid value for " + key + "=");
                       
                       return;
                       }
                    else
                       {
                       // found is true only if at least one recognized key is valid. A file of
                       // only unknown keys reports that no settable properties were found.
                       found = true;
                       
                       /* sandbox base */
                       if (key.equals("sandbox"))
                          {
                          sandbox = ctl.parseSandboxString(sandbox, null);
                          if (sandbox == null)
                             {
                             out.println("****Unable to Set sandbox option for Database");
                             return;
                             }
                          };
                       };
                 };
              
              /* possible to assign options */
              if (found)
                 {
                 /* all valid, set new options */
                 pkeys = props.keys();
                 // Second pass: apply only the recognized keys. Options are written once, after
                 // all of them are set.
                 while (pkeys.hasMoreElements())
                    {
                    String key = (String) pkeys.nextElement();
                    if (ctl.checkOptionName(key))
                       {
                       String value = props.getProperty(key);
                       
                       /* translate sandbox ids */
                       if (key.equals("sandbox"))
                          {
                          // The new sandbox value is merged onto the database's current sandbox
                          // option, starting from the base built in the first pass, rather than
                          // replacing it.
                          Vector merged = ctl.parseSandboxString(sandbox, db.getOption("sandbox"));
                          merged = ctl.parseSandboxString(merged, value);
                          value = ctl.makeSandboxString(merged, sandbox);
                          };
                       
                       db.setOption(key, value);
                       }
                    };
                 
                 /* write the options */
                 if (!db.writeOptions())
                    out.println("****Unable to Set Options for Database");
                 }
              
              /* no dice */
              else
                 out.println("****No settable properties found");
              }
           finally
              { pin.close(); }
           }
        catch (IOException exc)
           { out.println("****Unable to read properties files " + path); }
        };
     }
  
  
  /**
   * shuts down interface.  Called after exit command
   */
  protected void shutdown()
     {
     // Only a batch file is closed. System.in is left open.
     ctl.close();
     if (batch)
        try { in.close(); }
        catch (IOException exc)
           { };
     }
  
  
  /**
   * skips whitespace
   * @param line - input
   * @param start - starting position
   */
  public int skipWhitespace(String line, int start)
     {
     // A start at or past the end returns start unchanged, and the result is never below start.
     int pos = start;
     while (pos < line.length() && Character.isWhitespace(line.charAt(pos)))
        pos++;
     return pos;
     }
  
  
  /**
   * gets next token as whitespace-delimited string or quoted string
   * (within quotes, "" stands for an embedded quote)
   * @param line - input
   * @param token - next token out
   * @return remaining part of input line
   */
  public String tokenizer(String line, StringBuffer token)
     {
     /* skip leading whitespace & remove content */
     token.setLength(0);
     // The token is always cleared first. An empty or all-blank line gives an empty token and
     // returns "".
     int pos = skipWhitespace(line, 0);
     int save;
     
     /* check for open quote */
     if (pos < line.length() && line.charAt(pos)  == '"')
        {
        /* point at content */
        save = pos + 1;
        // The opening quote is never copied. An unterminated quote runs to the end of the line, so
        // "abc gives abc and leaves nothing.
        pos = save;
        
        /* find terminator */
        while (pos < line.length())
           if (line.charAt(pos)  == '"')
              {
              /* add to token */
              token.append(line.substring(save, pos));
              // Step past the closing quote. If the next char is also a quote, save stays on it,
              // so that quote starts the next slice and "" yields one literal quote. Example:
              // "a""b" rest gives the token a"b and returns rest.
              pos++;
              save = pos;
              
              /* look for terminator or embedded quote */
              if (pos >= line.length() || line.charAt(pos) != '"')
                 break;
              
              /* embedded quote, keep it in the next part */
              pos++;
              }
           
           /* skip to next char */
           else
              pos++;
        
        /* add last part */
        token.append(line.substring(save, pos));
        }
     
     /* simple, gather until whitespace */
     else
        {
        /* point at content */
        save = pos;
        // Unquoted tokens end at the first whitespace. Quotes inside them are kept literally, so
        // ab"c stays ab"c.
        pos = save;
        
        /* skip until whitespace */
        while (pos < line.length())
           if (Character.isWhitespace(line.charAt(pos)))
              break;
           else
              pos++;
        
        /* save off the token */
        token.append(line.substring(save, pos));
        };
     
     /* return rest of line to user */
     return line.substring(skipWhitespace(line, pos));
     }
  
  
  /**
   * gets the remainder of the line as a token.
   * If line starts with a quote, gets the quoted string, removing the
   * quotes and handling embedded quotes.  If not, gets the rest of the
   * line trimmed.
   * @param line - input
   * @param token - entire line
   */
  public void tokenizerRemaining(String line, StringBuffer token)
     {
     /* skip leading whitespace & remove content */
     token.setLength(0);
     // Unlike tokenizer, the unquoted case keeps inner spaces, so an unquoted name with spaces
     // works only as the last argument. A quoted remainder yields only the first quoted token; any
     // text after its closing quote is dropped.
     int pos = skipWhitespace(line, 0);
     
     /* check for open quote */
     if (pos < line.length())
        if (line.charAt(pos)  == '"')
           tokenizer(line, token);
        
        /* simple, gather remainder of line */
        else
           token.append(line.substring(pos).trim());
     }
  
  
  /**
   * unlock database locked by maintenance
   * @param line remaining input line
   */
  protected void unlock(String line)
     {
     MaintDatabase db;
     StringBuffer token = new StringBuffer();
     // Like view, this accepts an unlisted URL. The lock is cleared only if it was set by Maint.
     tokenizerRemaining(line, token);
     if (token.length() > 0)
        {
        db = collectReference(token.toString());
        
        /* error */
        if (db == null || !db.read())
           out.println("****Can't find database: " + token.toString());
        }
     
     /* use current */
     else if ((db = ctl.getCurrent()) == null)
        out.println("****Pick a database");
     
     /* unlock it */
     if (db != null)
        {
        if (db.clearLock())
           out.println("Database: " + db.getURL() + "  unlocked");
        else
           out.println("****" + db.getURL() + "  not locked by Maint");
        };
     }
  
  
  /**
   * displays database
   * @param db - database to show
   */
  protected void view(MaintDatabase db)
     {
     out.println("----Physical Database           Number: " +
        ctl.format(String.valueOf(db.getNumber()), 5) +
        (db.getName() != null ? "        Name: " + ctl.format(db.getName(), 19) : ""));
     out.println("URL=" + ctl.formatURL(db.getURL(), 74));
     // Identity, state and journal fields are shown only for a valid database.
     if (db.isValid())
        {
        out.println("Physical Id=" + ctl.format(String.valueOf(db.getId()), 17) +
           "  Generation=" + ctl.format(String.valueOf(db.getGen()), 8) +
           "  Copy=" + ctl.format(String.valueOf(db.getCopy()), 20));
        out.println("State=" + ctl.format(db.getStateString(), 45) + " " +
           ((db.getLocked().equals("")) ? ("Timestamp=" + ctl.format(new Date(db.getTimestamp()), 17)) :
           ("Locked By=" + ctl.format(db.getLocked(), 17))));
        if (!db.getJournalForward().equals(""))
           out.println("ForwardJournalPath=" + ctl.formatURL(db.getJournalForward(), 60));
        String catList = db.getCatalogList();
        if (catList != null)
           out.println("Logical Catalogs=" + ctl.format(catList, 62));
        }
     else
        out.println("++++Database not available++++");
     }
  
  
  /**
   * "view" command
   * @param line - remainder of command
   */
  protected void view(String line)
     {
     MaintDatabase db;
     StringBuffer token = new StringBuffer();
     tokenizerRemaining(line, token);
     // An argument may be a number, a name or a URL, including one not in the list, and it must
     // read successfully. With no argument, the current database is used.
     if (token.length() > 0)
        {
        db = collectReference(token.toString());
        
        /* error */
        if (db == null || !db.read())
           out.println("****Can't find database: " + token.toString());
        }
     
     /* use current */
     else if ((db = ctl.getCurrent()) == null)
        out.println("****Pick a database");
     
     /* view it */
     if (db != null)
        view(db);
     }
  }
