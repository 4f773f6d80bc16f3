package COM.RalbeTo.DTSystem;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** A class that ClassDDLTest stores in the database. */
public class Shape implements java.io.Serializable {
    public int sides;

    public Shape(int sides) {
        this.sides = sides;
    }

    public static Shape make(int n) {
        return new Shape(n);
    }

    public static int twice(int n) {
        return 2 * n;
    }

    /** Joins with string +, which javac links through StringConcatFactory. */
    public static String name() {
        return "shape of " + make(3).sides + " sides";
    }

    /** Adds a row to shapes through the server-side connection. */
    public static void add(int id) throws SQLException {
        PreparedStatement p = COM.RalbeTo.Dbcp.Database.getSession().getConnection().prepareStatement("insert into shapes values (?, null)");
        p.setInt(1, id);
        p.executeUpdate();
    }

    /** Counts the rows of shapes through the server-side connection. */
    public static int rows() throws SQLException {
        ResultSet r = COM.RalbeTo.Dbcp.Database.getSession().getConnection().createStatement().executeQuery("select id from shapes");
        int n = 0;
        while (r.next())
            n++;
        return n;
    }

    /** Uses a class outside the sandbox. */
    public static boolean file() {
        return new File("x").exists();
    }
}
