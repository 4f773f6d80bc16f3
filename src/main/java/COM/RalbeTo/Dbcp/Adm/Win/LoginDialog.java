package COM.RalbeTo.Dbcp.Adm.Win;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Modal login to a server: server (host:port), catalog, user and password, filled from the
 * properties server, catalog, user and password of the login file when it exists.
 */
public class LoginDialog extends Dialog implements ActionListener {
 protected TextField server, catalog, user, password;
 protected Button ok;
 protected boolean success = false;

 public LoginDialog(Frame frame, File loginFile, String title) {
  super(frame, title, true);
  Properties props = new Properties();
  try {
   InputStream is = new FileInputStream(loginFile);
   props.load(is);
   is.close();
  } catch (IOException e) {
  }
  addWindowListener(new DialogCloser(this));
  Panel p = new Panel(new GridLayout(4, 2, 5, 5));
  server = field(p, "Server:", props.getProperty("server", "localhost:8000"));
  catalog = field(p, "Catalog:", props.getProperty("catalog", ""));
  user = field(p, "User:", props.getProperty("user", "adm"));
  password = field(p, "Password:", props.getProperty("password", ""));
  password.setEchoChar('*');
  add(p, BorderLayout.CENTER);
  Panel b = new Panel();
  b.add(ok = new Button("Ok"));
  ok.addActionListener(this);
  Button cancel = new Button("Cancel");
  cancel.addActionListener(this);
  b.add(cancel);
  add(b, BorderLayout.SOUTH);
  Win.fixBounds(this, frame.getLocation(), 40, 40, 320, 200);
 }

 protected TextField field(Panel p, String label, String value) {
  TextField t = new TextField(value, 20);
  t.addActionListener(this);
  p.add(new Label(label));
  p.add(t);
  return t;
 }

 /**
  * Ok or Enter in a field logs in; Cancel or closing the window does not.
  */
 public void actionPerformed(ActionEvent e) {
  success = !"Cancel".equals(e.getActionCommand()) || e.getSource() instanceof TextField;
  setVisible(false);
 }

 public boolean getSuccess() {
  return success;
 }

 public String getServer() {
  return server.getText().trim();
 }

 public String getCatalog() {
  return catalog.getText().trim();
 }

 public String getUser() {
  return user.getText().trim();
 }

 /**
  * @return null when none was given
  */
 public String getPassword() {
  String s = password.getText();
  return s.length() > 0 ? s : null;
 }
}
