/*
 * Runs a desktop performance monitor. It logs in through LoginDialog, reads display and plot
 * settings from a properties file, opens a DBCP Adm connection and charts server statistics in a
 * MonitorGraph driven by a TimerSource. The constructor works in a fixed order: login, property
 * parsing into a free color pool and a list of initial plots, window layout, the nested Adm
 * environment, dialog, session and connection chain, a first statistics fetch through store, and
 * finally the timers. store parses the server's name=value list into the static hashStatistics
 * table, which findStatistic searches by name. The colors Vector is shared state: plots take
 * colors out of it and releaseColor puts them back. shutdown closes the timers and Adm objects,
 * lets checkChange rewrite the settings file, then exits the process.
 */
package COM.RalbeTo.Dbcp.Adm.Win;

import COM.RalbeTo.Dbcp.Adm.AdmConnect;
import COM.RalbeTo.Dbcp.Adm.AdmDialog;
import COM.RalbeTo.Dbcp.Adm.AdmEnvironment;
import COM.RalbeTo.Dbcp.Adm.AdmManager;
import COM.RalbeTo.Dbcp.Adm.AdmSession;
import COM.RalbeTo.Dbcp.Adm.Administrator;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class Monitor extends Frame implements ActionListener {
 public static final int LINE_HEIGHT = 40;
 public static final String COLOR_PREFIX = "Color ";
 /**
  * Scale given to plots that name none of their own; the constructor overwrites it with the
  * "scale" property, raised to at least 1.
  */
 public int scale = 25;
 public int thickness = 1;
 public static final String ADM_DRIVER = "COM.RalbeTo.Dbcp.Adm.DbcpAdmDriver";
 public AdmEnvironment env = null;
 public AdmDialog dialog = null;
 public AdmSession sess = null;
 public AdmConnect connect = null;
 /**
  * Static, so every Monitor in the process shares one statistics table, which store fills.
  */
 public static Hashtable hashStatistics = new Hashtable();
 /**
  * Pool of colors not yet taken by a plot or by the plot background; plots remove their color from
  * it and releaseColor adds it back.
  */
 public Vector colors;
 public MonitorGraph graph;
 public int exitCode = 0;
 /**
  * Graph refresh period in milliseconds; the "tick" property holds seconds, so a value of 2
  * becomes 2000.
  */
 public int tick = 2000;
 public TimerSource timer = new TimerSource();
 /**
  * Counter behind generated names such as "Color 1" and "Color 2", given to colors written only as
  * a #rrggbb value.
  */
 private int colorNumber = 0;
 /**
  * Whether checkChange writes the current settings on exit; set from a "save.settings" value
  * starting with y.
  */
 public boolean saveSettings = false;
 /**
  * Whether checkChange touches the file at all; it starts equal to the file's own save.settings
  * flag.
  */
 public boolean changeSettings = false;
 /**
  * Settings file that exec reads and checkChange rewrites.
  */
 public File monFile;
 public MonitorStatisticsDialog statisticsDialog = null;

 public Monitor(Properties props, File path, File monFile) {
  // Remember monitor properties file for possible write later.
  this.monFile = monFile;

  // Use login dialog to prompt for DBCP Admin driver targeting.
  boolean ok = false;
  // The login file name comes from "login.properties", default "login.prop"; a relative name is
  // resolved against path.
  File loginFile = makeFile(path, props.getProperty("login.properties", "login.prop"));
  LoginDialog login = new LoginDialog(this, loginFile, "Performance Monitor Login");
  // The body either breaks on success or ends the process with exit code 0, so the dialog is shown
  // once.
  for (;;) {
   login.show();
   login.dispose();
   ok = login.getSuccess();
   if (ok)
    break;
   else
    System.exit(0);
  }

  // Setup login parameter locals.
  String host = login.getServer();
  String catalog = login.getCatalog();
  String user = login.getUser();
  String password = login.getPassword();

  // Start with default family of colors.
  Vector colors = new Vector(); // current color collection
  colors.addElement(new MonitorColor("red", Color.red));
  colors.addElement(new MonitorColor("orange", Color.orange));
  colors.addElement(new MonitorColor("yellow", Color.yellow));
  colors.addElement(new MonitorColor("green", Color.green));
  colors.addElement(new MonitorColor("cyan", Color.cyan));
  colors.addElement(new MonitorColor("blue", Color.blue));
  colors.addElement(new MonitorColor("magenta", Color.magenta));
  colors.addElement(new MonitorColor("pink", Color.pink));
  colors.addElement(new MonitorColor("black", Color.black));
  colors.addElement(new MonitorColor("darkGray", Color.darkGray));
  colors.addElement(new MonitorColor("gray", Color.gray));
  colors.addElement(new MonitorColor("lightGray", Color.lightGray));
  colors.addElement(new MonitorColor("white", Color.white));
  // Same Vector as colors; when a "colors" property exists, colors is replaced by a new Vector, so
  // this one keeps the thirteen built-ins for the fallback.
  Vector defaultColors = colors; // fallback if properties are invalid

  // Set other default values.
  MonitorColor bg = new MonitorColor("",
   new Color(90, 139, 165)); // background color of plot area
  MonitorColor div = new MonitorColor("", Color.red); // color of dividers in plot area
  int scale = 25; // number of divisions on plot area
  exitCode = 0;
  Rectangle rect = new Rectangle(50, 50, 700, 350); // display bounds

  // Convert default colors to lookup table.
  Hashtable namedColors = new Hashtable();
  MonitorColor cc;
  // Each color maps to itself, so collectColor can fetch the stored instance for a name.
  for (int i = 0; i < colors.size(); i++) {
   cc = (MonitorColor) colors.elementAt(i);
   namedColors.put(cc, cc);
  }

  // Collect properties using default colors.
  Vector plots = new Vector(); // Stores (String)statistic, (MonitorColor)color, (Integer)scale entries.
  try {
   // Check for new colors.
   String sColors = props.getProperty("colors");
   if (sColors != null) {
    colors = new Vector();
    int t;
    // Each pass takes the text from t up to the next ';', and the loop's i++ steps past it. For
    // "red;#00ff00": t=0, i=3 gives "red"; then t=4, no ';' is found, so i=11 gives "#00ff00".
    for (int i = 0; i < sColors.length(); i++) {
     i = sColors.indexOf(';', t = i);
     if (i < 0)
      i = sColors.length();
     cc = collectColor(namedColors, sColors.substring(t, i), "colors");
     if (colors.contains(cc) == false) // maintain unique set
      colors.addElement(cc);
    }
   }

   // Collect other properties.
   bg = collectColor(namedColors, props, bg, "background");
   div = collectColor(namedColors, props, div, "divider");
   scale = collectNumber(props, 1, 25, "scale");
   thickness = collectNumber(props, 1, 1, "thickness");
   // The value is seconds with a minimum of 1: "5" gives 5000 ms, and "0" is raised to 1, giving
   // 1000.
   tick = collectNumber(props, 1, 2, "tick") * 1000;
   String sb = props.getProperty("save.settings");
   // Only a value starting with y or Y, such as "yes", turns saving on.
   saveSettings = ((sb != null && sb.length() > 0) && sb.substring(0, 1).equalsIgnoreCase("y"));
   rect.x = collectNumber(props, 0, rect.x, "bounds.x");
   rect.y = collectNumber(props, 0, rect.y, "bounds.y");
   // Sizes under 100 are raised to 100, and positions under 0 to 0.
   rect.width = collectNumber(props, 100, rect.width, "bounds.width");
   rect.height = collectNumber(props, 100, rect.height, "bounds.height");

   // Collect plots.
   String plot;
   String sStat;
   int s;
   MonitorColor mc;
   String sColor;
   int t;
   String sScale;
   int free = 0; // plots without a color take the free colors in turn

   sStat = props.getProperty("plot");
   if (sStat != null) {
    // Each entry has the form statistic[,color[,scale]], e.g. "requests,red,50;hits". A missing
    // scale uses the global scale. A missing color takes the next free color.
    for (int u = 0; u < sStat.length(); u++) {
     // f marks the segment start; u moves to the next ';' and the loop's u++ skips it, as in the
     // colors loop.
     int f = u;
     u = sStat.indexOf(';', f);
     if (u < 0)
      u = sStat.length();
     plot = sStat.substring(f, u);

     // s starts as the global scale, so an entry without a third field uses it.
     s = scale;
     t = plot.indexOf(',');
     // For "requests,red,50": t=8, so sColor is "red,50" and plot is "requests"; the second comma
     // splits sColor into "red" and sScale "50", giving s=50.
     if (t >= 0) {
      sColor = plot.substring(t + 1);
      plot = plot.substring(0, t);
      t = sColor.indexOf(',');
      if (t >= 0) {
       sScale = sColor.substring(t + 1);
       sColor = sColor.substring(0, t);
       s = collectNumber(sScale, 1, "plot");
      }
      // The color field may be a name defined earlier, name:#rrggbb or a bare #rrggbb; a name that
      // was never defined makes collectColor throw Exception("plot").
      mc = collectColor(namedColors, sColor, "plot");
     } else {
      // free only advances for entries without a color; once every pool color is handed out, a
      // further colorless entry rejects the whole property set.
      if (colors.size() > free)
       mc = (MonitorColor) colors.elementAt(free++);
      else
       throw new Exception("plot");
     }
     // The statistic name is trimmed but not checked here; names the server does not report are
     // dropped later, when findStatistic returns null.
     plots.addElement(new Object[] {
      plot.trim(), mc, new Integer(s)
     });
    }
   }
  } catch (Exception ex) {
   // The message is the property id passed to the failing collect call, e.g. "plot". Accepting
   // resets colors, scale, tick and the save flag and drops all plots, while background, divider,
   // thickness and bounds keep whatever was collected before the failure; declining exits with
   // code 1.
   if (VerifyDialog.showDialog(this, "Property Invalid", "Invalid Property Value for '" + ex.getMessage() + "'. Use defaults?", true)) {
    // Use defaults.
    colors = defaultColors;
    scale = 25;
    tick = 2000;
    saveSettings = false;
    plots.removeAllElements(); // don't pre-set anything
   } else {
    // Exit.
    System.exit(1);
   }
  }

  // Reserve screen background so it is not offered for plots.
  colors.removeElement(bg);

  // Setup visual components.
  this.setLayout(new BorderLayout());
  this.setTitle("FirstSQL/J Performance Monitor 1.10");
  addWindowListener(new MonitorCloser(this));
  // One constraints object serves every cell, so each add sets the grid position first;
  // GridBagLayout copies the constraints when the component is added.
  GridBagConstraints gbc = new GridBagConstraints();
  gbc.insets.left = gbc.insets.right = 5;
  gbc.insets.top = gbc.insets.bottom = 5;
  gbc.weightx = gbc.weighty = 100;
  gbc.fill = GridBagConstraints.BOTH;
  gbc.anchor = GridBagConstraints.NORTHWEST;

  // Display graph.
  this.graph = new MonitorGraph(this);
  add(this.graph, BorderLayout.CENTER);

  // Display button bar.
  Container buttonBar = new Panel();
  add(buttonBar, BorderLayout.SOUTH);
  buttonBar.setLayout(new GridBagLayout());
  gbc.fill = GridBagConstraints.NONE;
  gbc.anchor = GridBagConstraints.CENTER;
  Button b1 = new Button("Exit");
  gbc.gridx = 0;
  gbc.gridy = 0;
  gbc.gridwidth = 1;
  gbc.gridheight = 1;
  buttonBar.add(b1, gbc);
  b1.addActionListener(this);
  Button b2 = new Button("Add Plot");
  gbc.gridx = 1;
  gbc.gridy = 0;
  gbc.gridwidth = 1;
  gbc.gridheight = 1;
  buttonBar.add(b2, gbc);
  b2.addActionListener(this);
  Button b3 = new Button("Legend");
  gbc.gridx = 2;
  gbc.gridy = 0;
  gbc.gridwidth = 1;
  gbc.gridheight = 1;
  buttonBar.add(b3, gbc);
  b3.addActionListener(this);

  // Display watch.
  ClockComponent clock = new ClockComponent();
  gbc.anchor = GridBagConstraints.WEST;
  gbc.gridx = 3;
  gbc.gridy = 0;
  gbc.gridwidth = 1;
  gbc.gridheight = 1;
  buttonBar.add(clock, gbc);
  // The clock ticks every 1000 ms on the same TimerSource as the graph, so timer.close in shutdown
  // stops both.
  timer.addTimerListener(clock, 1000, true);

  // Display menu bar.
  MenuBar mb = new MenuBar();
  Menu m = new Menu("Menu");
  MenuItem mi = new MenuItem("Legend...", new MenuShortcut('L'));
  m.add(mi);
  mi.addActionListener(this);
  mi = new MenuItem("Add Plot...", new MenuShortcut('A'));
  m.add(mi);
  mi.addActionListener(this);
  mi = new MenuItem("Statistics...", new MenuShortcut('S'));
  m.add(mi);
  mi.addActionListener(this);
  mi = new MenuItem("Options...", new MenuShortcut('O'));
  m.add(mi);
  mi.addActionListener(this);
  m.addSeparator();
  mi = new MenuItem("Exit", new MenuShortcut('X'));
  m.add(mi);
  mi.addActionListener(this);
  mb.add(m);
  setMenuBar(mb);

  // Set extended properties once graphics are established.
  Win.fixBounds(this, rect.x, rect.y, rect.width, rect.height);
  // The locals shadow the scale and colors fields during parsing, so the parsed values are copied
  // into the fields only here, once the graph exists.
  graph.bgColor = bg;
  graph.divColor = div;
  this.colors = colors;
  this.scale = scale;

  // Establish connection.
  int errSection = 0;
  // errSection names the stage that failed and becomes the exit code: 2 for loading the driver, 3
  // for environment, dialog or session, 4 for the connection. When a deeper level fails, each
  // level closes what it opened.
  String errMsg = "";
  try {
   // Load driver for Adm handling.
   Class.forName(ADM_DRIVER).newInstance();

   // Establish Adm environment.
   try {
    env = AdmManager.getEnvironment("dbcp://" + host, null);
    if (env != null) {
     // Establish Adm dialog from environment.
     dialog = env.getDialog("dbcp://" + host, null, Administrator.PROTOCOL);
     if (dialog != null) {
      // Establish Adm session from Adm dialog.
      sess = dialog.getSession("monitor");
      if (sess != null) {
       // Convert passed in connection criteria to property object.
       Properties aprops = new Properties();
       aprops.put("catalog", catalog);
       aprops.put("user", user);
       // The password key is left out when there is none, because a Hashtable rejects null values.
       if (password != null)
        aprops.put("password", password);

       // Get internal connection for communication.
       try {
        connect = sess.getConnect(aprops);
        if (connect == null) {
         errSection = 4;
         errMsg = "Unable to get Adm Connection for " + user + '@' + catalog;
        }
       } catch (SQLException sqle) {
        errSection = 4;
        errMsg = "Unable to get Adm Connection for " + user + '@' + catalog;
       }

       // Cleanup.
       if (errSection != 0)
        sess.close();
      } else {
       errSection = 3;
       errMsg = "Unable to get Adm Session";
      }

      // Cleanup.
      if (errSection != 0)
       dialog.close();
     } else {
      errSection = 3;
      errMsg = "Unable to get Adm Dialog";
     }

     // Cleanup.
     if (errSection != 0)
      env.close();
    } else {
     errSection = 3;
     errMsg = "Unable to get Adm Environment (" + host + ") - No Suitable Driver";
    }
   } catch (SQLException sqle) {
    errSection = 3;
    errMsg = "Unable to get Adm Environment (" + host + ")";
   }
  } catch (Exception e) {
   errSection = 2;
   errMsg = "Unable to Load JDBC Adm Driver (" + ADM_DRIVER + ")";
  }

  // Abort connect process as necessary.
  if (errSection != 0) {
   VerifyDialog.showDialog(this, "Login Failure", errMsg, false);
   // shutdown ends the process through System.exit, so the code below runs only with a live
   // connection.
   shutdown(null, errSection);
  }

  // Verify that the initial statistic collect was successful.
  if (!store(connect)) {
   VerifyDialog.showDialog(this, "Server Failure", "Server Communication Failure - " + connect.getErrorText(), false);
   shutdown(null, 999);
  }

  // Create initial plots.
  Object[] pv;
  MonitorStatistic st;
  // Plots whose statistic the server did not report are skipped; each matched plot's color leaves
  // the pool so later automatic picks do not reuse it.
  for (int i = 0; i < plots.size(); i++) {
   pv = (Object[]) plots.elementAt(i);
   st = findStatistic((String) pv[0]);
   if (st != null) {
    graph.addPlot(st, (MonitorColor) pv[1], ((Number) pv[2]).intValue());
    colors.removeElement(pv[1]); // reserve color for use by plot
   }
  }

  // Start refresh based on tick value.
  timer.addTimerListener(graph, tick, true);

  // Record initial save/replace status.
  changeSettings = saveSettings; // initialize with previous setting
 }

 /**
  * Handle menu and button actions.
  */
 public void actionPerformed(ActionEvent e) {
  String cmd = e.getActionCommand();
  Object o = e.getSource();
  // Menu items are told apart by label and buttons by action command, so "Add Plot..." and "Add
  // Plot" lead to the same dialog; Statistics and Options exist only in the menu.
  if (o instanceof MenuItem) {
   String l = ((MenuItem) o).getLabel();
   if (l.equals("Exit")) {
    shutdown(null, 0);
   } else if (l.equals("Add Plot...")) {
    MonitorPlotDialog.showDialog(this);
   } else if (l.equals("Legend...")) {
    MonitorLegendDialog.showDialog(this);
   } else if (l.equals("Statistics...")) {
    // The field holds the dialog only while it is open and is set back to null after it is
    // disposed.
    statisticsDialog = new MonitorStatisticsDialog(this);
    statisticsDialog.show();
    statisticsDialog.dispose();
    statisticsDialog = null;
   } else if (l.equals("Options...")) {
    MonitorOptionDialog.showDialog(this, null);
   }
  } else {
   if (cmd.equals("Exit")) {
    // Only the Exit button passes its component on; the menu Exit and the window close pass null.
    shutdown((Component) o, 0);
   } else if (cmd.equals("Add Plot")) {
    MonitorPlotDialog.showDialog(this);
   } else if (cmd.equals("Legend")) {
    MonitorLegendDialog.showDialog(this);
   }
  }
 }

 /**
  * Places cc in the given grid cell of this frame, not the button bar, and overwrites the four
  * grid fields of the passed gbc.
  */
 protected void add(Component cc, GridBagConstraints gbc, int x, int y, int w, int h) {
  gbc.gridx = x;
  gbc.gridy = y;
  gbc.gridwidth = w;
  gbc.gridheight = h;
  add(cc, gbc);
 }

 /**
  * Rewrites monFile only when changeSettings is set. The existing file is loaded first so that
  * keys not written here, such as "colors" or "login.properties", survive; a missing or unreadable
  * file starts from empty properties. The shown code returns true on every path, so shutdown
  * always exits afterwards.
  */
 protected boolean checkChange(Component c) {
  if (changeSettings) {
   Properties props = new Properties();

   // Read current settings.
   try {
    InputStream is = new FileInputStream(monFile);
    try {
     props.load(is);
    } catch (IOException ioe) {}
    is.close();
   } catch (IOException ioe) {}

   if (saveSettings) {
    // Save new settings.
    props.put("save.settings", "y");
    Rectangle rect = getBounds();
    props.put("bounds.x", String.valueOf(rect.x));
    props.put("bounds.y", String.valueOf(rect.y));
    props.put("bounds.width", String.valueOf(rect.width));
    props.put("bounds.height", String.valueOf(rect.height));
    props.put("scale", String.valueOf(scale));
    props.put("thickness", String.valueOf(thickness));
    // tick goes back in seconds, so 3000 is stored as "3".
    props.put("tick", String.valueOf(tick / 1000));
    props.put("background", outColor(graph.bgColor));
    props.put("divider", outColor(graph.divColor));
    // Builds the same format the constructor parses, e.g.
    // "requests,red:#ff0000,50;hits,#00ff00,25".
    StringBuffer sb = new StringBuffer();
    MonitorList list = graph.getList();
    while (list.next()) {
     if (sb.length() > 0)
      sb.append(';');
     sb.append(list.getStatistic());
     sb.append(',');
     sb.append(outColor(list.getColor()));
     sb.append(',');
     sb.append(list.getScale());
    }
    props.put("plot", sb.toString());
   } else {
    // Don't save.
    String prev = props.getProperty("save.settings");
    changeSettings = ((prev != null && prev.length() > 0) && prev.substring(0, 1).equalsIgnoreCase("y"));
    if (changeSettings)
     props.put("save.settings", "n");
   }

   // Write settings to file.
   if (changeSettings) {
    try {
     OutputStream os = new FileOutputStream(monFile);
     props.save(os, "FirstSQL/J Performance Monitor Properties");
     os.close();
    } catch (IOException ioe) {
     // On a write failure a dialog reports it, and shutdown still exits afterwards.
     VerifyDialog.showDialog(this, this.getLocation(), "Save Settings Failure", "Unable to save options to " + monFile + " - " + ioe, false);
    }
   }
  }
  return true;
 }

 /**
  * Accepts "name:#rrggbb", which defines or re-confirms a name, "name", which refers to a color
  * already in ht, and "#rrggbb", which defines a color under a generated "Color N" name; a blank
  * value returns null. It throws Exception(id) for a malformed value, an undefined name, or a name
  * given a different color.
  */
 protected MonitorColor collectColor(Hashtable ht, String prop, String id) throws Exception {
  int p = prop.indexOf(":");
  String n;
  String v;
  if (p >= 0) {
   // Use defined color.
   n = prop.substring(0, p).trim();
   v = prop.substring(p + 1).trim();
  } else {
   // See if reference to previously defined color or new value itself.
   v = prop.trim();
   if (v.length() == 0) {
    // Nothing to define.
    return null;
   } else if (v.charAt(0) != '#') {
    // Named color.
    n = v;
    v = null;
   } else {
    // Color value.
    n = null;
   }
  }

  // Use specified color.
  Color c;
  if (v != null) {
   // Verify input value.
   if (v.length() != 7 || v.charAt(0) != '#')
    throw new Exception(id);

   // Try to convert color value.
   try {
    // "#00ff00" parses to 0x00ff00, and the Color(int) constructor makes it fully opaque.
    c = new Color(Integer.parseInt(v.substring(1), 16));
   } catch (NumberFormatException e) {
    throw new Exception(id);
   }
  } else
   c = null;

  // Generate color name as necessary.
  if (n == null)
   n = COLOR_PREFIX + (++colorNumber);

  // Store/retrieve color.
  MonitorColor cc = new MonitorColor(n, c);
  // The key is built from the name alone, so finding the stored entry relies on MonitorNamed's
  // equality.
  MonitorColor ccc = (MonitorColor) ht.get(cc);
  if (ccc != null) {
   // Previous color found -- check if colors match.
   if (c == null || ccc.color.equals(c)) {
    // No conflict. Use color already in table.
    return ccc;
   } else {
    // Conflict with previously defined color.
    throw new Exception(id);
   }
  }

  // Store new color.
  if (c != null) {
   cc.color = c;
   ccc = cc;
   ht.put(cc, ccc);
  } else {
   // Couldn't generate color.
   throw new Exception(id);
  }
  return ccc;
 }

 protected MonitorColor collectColor(Hashtable ht, Properties props, MonitorColor mc, String id) throws Exception {
  String s = props.getProperty(id);
  // A missing property returns mc unchanged, while a blank one yields null from collectColor.
  return (s != null) ? collectColor(ht, s, id) : mc;
 }

 /**
  * Values below min are raised rather than rejected: " 0 " with min 1 gives 1; a non-integer
  * throws Exception(id).
  */
 protected int collectNumber(String prop, int min, String id) throws Exception {
  prop = prop.trim();
  try {
   int n = Integer.parseInt(prop);
   if (n < min)
    n = min;
   return n;
  } catch (NumberFormatException e) {
   throw new Exception(id);
  }
 }

 protected int collectNumber(Properties props, int min, int defaultval, String id) throws Exception {
  String value = props.getProperty(id);
  // The default is returned as given, without the min check.
  return (value == null) ? defaultval : collectNumber(value, min, id);
 }

 /**
  * Entry point: the settings file comes from the first argument, else "monitor.prop", and the
  * directory from the monitor.path system property, else user.home. A name without a dot gets
  * ".prop", so "perf" becomes "perf.prop" and "perf.cfg" stays as it is. A missing or unreadable
  * file leaves props empty, so the constructor defaults apply.
  */
 public static void exec(String a[]) {
  String sparm;
  File path;
  path = new File(System.getProperty("monitor.path", System.getProperty("user.home")));
  if (a != null && a.length > 0) {
   sparm = a[0];
   int p = sparm.indexOf('.');
   if (p < 0)
    sparm = sparm + ".prop";
  } else
   sparm = "monitor.prop";
  Properties props = new Properties();
  File monFile = makeFile(path, sparm);
  try {
   InputStream is = new FileInputStream(monFile);
   try {
    props.load(is);
   } catch (IOException ioe) {}
   is.close();
  } catch (IOException ioe) {}
  // The constructor runs login, parsing and connection before the window is shown.
  Monitor mt = new Monitor(props, path, monFile);
  mt.show();
 }

 /**
  * Scans every statistic and compares its toString with name; returns null when none matches.
  */
 public MonitorStatistic findStatistic(String name) {
  MonitorStatistic st = null;
  for (Enumeration e = hashStatistics.elements(); e.hasMoreElements();) {
   st = (MonitorStatistic) e.nextElement();
   if (st.toString().equals(name))
    break; // sufficient
   else
    st = null;
  }
  return st;
 }

 /**
  * Searches only the free pool, so colors held by plots or by the background are not found.
  */
 public MonitorColor getColor(String name) {
  MonitorColor mc;
  for (int i = 0; i < colors.size(); i++) {
   mc = (MonitorColor) colors.elementAt(i);
   if (mc.name.equals(name))
    return mc;
  }
  return null;
 }

 /**
  * Absolute names are kept. Relative names are resolved against dir.
  */
 protected static File makeFile(File dir, String name) {
  File file = new File(name);
  if (!file.isAbsolute())
   file = new File(dir, name);
  return file;
 }

 protected String outColor(MonitorColor mc) {
  String n = mc.name;
  // Names the user gave are written as "name:"; empty names and generated "Color N" names are
  // dropped, leaving a bare value that reads back as a new color.
  if (n.length() != 0 && !(n.length() > 6 && n.substring(0, 6).equals(COLOR_PREFIX)))
   n += ":";
  else
   n = "";
  // The 0x01000000 bit forces seven hex digits, so substring(1) keeps six with their leading
  // zeros: RGB 0,0,255 gives "10000ff" and then "#0000ff".
  return n + "#" + Integer.toHexString((mc.color.getRGB() & 0x00ffffff) | 0x01000000).substring(1);
 }

 public void releaseColor(MonitorColor color) {
  // The check keeps the pool free of duplicates when a color is released twice.
  if (!colors.contains(color))
   colors.addElement(color); // return color for reuse
 }

 /**
  * Stops the timers first, then releases the Adm objects in reverse order of creation: connection,
  * session, dialog, environment.
  */
 public void shutdown(Component c, int ec) {
  // Cleanup from timers.
  timer.close();

  if (env != null) {
   if (dialog != null) {
    if (sess != null) {
     // Release Adm connection from Adm session.
     if (connect != null)
      connect.close();

     // Release Adm session from Adm dialog.
     sess.close();
    }

    // Release Adm dialog from Adm environment.
    dialog.close();
   }

   // Release Adm environment from DriverManager.
   env.close();
  }

  // Save settings as needed, then exit with the given code.
  if (checkChange(c))
   System.exit(ec);
 }

 public static boolean store(AdmConnect ac) {
  // Request code 1 asks for "name=value;name=value" text; a null response means communication
  // failed.
  String resp = ac.request(1, "list statistics");
  if (resp == null)
   return false;
  // The added ';' lets the loop take the last pair like the others. For "hits=12;misses=3", hits
  // receives 12 and misses receives 3.
  resp += ';';
  int t;
  MonitorStatistic st;
  int s;
  String sName;
  String sValue;
  while ((t = resp.indexOf(';')) >= 0) {
   sName = resp.substring(0, t);
   resp = resp.substring(t + 1);
   s = sName.indexOf('=');
   // Segments without '=' are skipped; a non-numeric value still creates its statistic but records
   // nothing.
   if (s >= 0) {
    sValue = sName.substring(s + 1).trim();
    sName = sName.substring(0, s).trim();
    // When the lookup by name returns null, a new MonitorStatistic is created and stored keyed by
    // itself.
    st = (MonitorStatistic) hashStatistics.get(sName);
    if (st == null) {
     // Create a new statistic.
     st = new MonitorStatistic(sName);
     hashStatistics.put(st, st);
    }
    try {
     st.next(Long.parseLong(sValue));
    } catch (NumberFormatException e) {}
   }
  }
  return true;
 }
}
