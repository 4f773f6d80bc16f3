/*
 * Holds shared helpers for executables that add, delete and update rows of a user table described
 * by DBUserCatalog.USERS_COLUMNS. Each helper pops its arguments from the ValueStack into slots of
 * dt.bind. On first use it builds a table, links it into dt.head and opens it. It then caches a
 * statement in dt.udti, dt.udtd or dt.udtu, so later calls only rebind values and run that
 * statement. Insert and delete run through ExecDDLx, while update runs through updateDB here.
 */
package COM.RalbeTo.DTSystem;

import COM.RalbeTo.DBSystem.DBException;
import COM.RalbeTo.DBSystem.DBMetaVariable;
import COM.RalbeTo.DBSystem.DBTable;
import COM.RalbeTo.DBSystem.DBUserCatalog;
import COM.RalbeTo.DBSystem.ExecBlock;
import COM.RalbeTo.DBSystem.ExecDelete;
import COM.RalbeTo.DBSystem.ExecInsert;
import COM.RalbeTo.DBSystem.ExecProd;
import COM.RalbeTo.DBSystem.ExecUpdate;
import COM.RalbeTo.DBSystem.Executable;
import COM.RalbeTo.DBSystem.Interpretable;
import COM.RalbeTo.DBSystem.StackBuffer;
import COM.RalbeTo.DBSystem.ValueStack;

public abstract class ExecDDLr implements Executable {

    public abstract int exec (ValueStack st, int mode) throws DBException;

    /**
     * When noDo is set, the statement first runs with mode 0; it then always runs with mode 1, and
     * the method returns true only if that second run yields 0.
     */
    static boolean updateDB (ValueStack st, Executable root, boolean noDo)
    throws DBException {
        if (noDo) root.exec (st, 0);
        return root.exec (st, 1) == 0;
    }

    protected boolean udtInsert (ExecDDLt p, DTSystem dt, ValueStack st)
    throws DBException {
        // Values leave the stack in reverse, so the caller pushes slot 0 first: pushing a, b, c,
        // d, e leaves e on top, which lands in slot 4, while a lands in slot 0.
        dt.bind.putValue (st.popValue(), 4, 0);
        dt.bind.putValue (st.popValue(), 3, 0);
        dt.bind.putValue (st.popValue(), 2, 0);
        dt.bind.putValue (st.popValue(), 1, 0);
        dt.bind.putValue (st.popValue(), 0, 0);
        // The insert statement is built once per DTSystem and reused, reading the fresh bind
        // values on each call.
        if (dt.udti == null) {
            DBTable ddt = new DBMetaVariable (dt.id, "", "t4.tab", 512,
                46, 4, 46,
                null, DBUserCatalog.USERS_COLUMNS, null,
                dt.session.catMeta).makeTable (dt, 0);
            // The new table is pushed onto the front of the dt.head list before it is opened.
            ddt.link = dt.head;
            dt.head = ddt;
            ddt.open (2);
            // Entries alternate a bind slot (mode 1) with a table column (mode 2), mapping slot 0
            // to column 2, slot 1 to column 0, slot 2 to column 3, slot 3 to column 4 and slot 4
            // to column 1.
            final Interpretable[] fa =
                {new StackBuffer (dt.bind, 0, 1),
                 new StackBuffer (ddt, DBUserCatalog.USERS_COLUMNS[2],
                    2),
                 new StackBuffer (dt.bind, 1, 1),
                 new StackBuffer (ddt, DBUserCatalog.USERS_COLUMNS[0],
                    2),
                 new StackBuffer (dt.bind, 2, 1),
                 new StackBuffer (ddt, DBUserCatalog.USERS_COLUMNS[3],
                    2),
                 new StackBuffer (dt.bind, 3, 1),
                 new StackBuffer (ddt, DBUserCatalog.USERS_COLUMNS[4],
                    2),
                 new StackBuffer (dt.bind, 4, 1),
                 new StackBuffer (ddt, DBUserCatalog.USERS_COLUMNS[1],
                    2)};
            dt.udti = new ExecInsert (ddt, fa, ExecDDLx.test, null, null);
        }
        return ExecDDLx.insertDB (st, dt.udti);
    }

    protected boolean udtPurge (ExecDDLt p, DTSystem dt, ValueStack st,
    boolean noDo) throws DBException {
        // Purge takes one argument, the key value, into slot 0.
        dt.bind.putValue (st.popValue(), 0, 0);
        if (dt.udtd == null) {
            DBTable ddt = new DBMetaVariable (dt.id, "", "t4.tab", 512,
                46, 4, 46,
                null, DBUserCatalog.USERS_COLUMNS, null,
                dt.session.catMeta).makeTable (dt, 0);
            ddt.link = dt.head;
            dt.head = ddt;
            ddt.open (2);
            // The row filter checks bind slot 0 against column 0 with the comparison built by
            // makeComp(2).
            final Interpretable[] fa =
                {new StackBuffer (dt.bind, 0, 1),
                 new StackBuffer (ddt, DBUserCatalog.USERS_COLUMNS[0],
                    1), DBUserCatalog.makeComp (2)};
            // The delete scans the table through ExecBlock and keeps only rows that pass the
            // filter.
            dt.udtd = new ExecDelete (ddt, new ExecProd (new Executable[]
                {new ExecBlock (ddt)}, fa, 0), null);
        }
        return ExecDDLx.purgeDB (st, dt.udtd, noDo);
    }

    protected boolean udtUpdate (ExecDDLt p, DTSystem dt, ValueStack st,
    boolean noDo) throws DBException {
        // The key is pushed first and popped last into slot 0, followed by the two new values in
        // slots 1 and 2.
        dt.bind.putValue (st.popValue(), 2, 0);
        dt.bind.putValue (st.popValue(), 1, 0);
        dt.bind.putValue (st.popValue(), 0, 0);
        if (dt.udtu == null) {
            DBTable ddt = new DBMetaVariable (dt.id, "", "t4.tab", 512,
                46, 4, 46,
                null, DBUserCatalog.USERS_COLUMNS, null,
                dt.session.catMeta).makeTable (dt, 0);
            ddt.link = dt.head;
            dt.head = ddt;
            ddt.open (2);
            // This filter selects rows the same way as the purge filter, by key in column 0.
            final Interpretable[] fd =
                {new StackBuffer (dt.bind, 0, 1),
                 new StackBuffer (ddt, DBUserCatalog.USERS_COLUMNS[0],
                    1), DBUserCatalog.makeComp (2)};
            // Matched rows get slot 1 written to column 4 and slot 2 written to column 1.
            final Interpretable[] fa =
                {new StackBuffer (dt.bind, 1, 1),
                 new StackBuffer (ddt, DBUserCatalog.USERS_COLUMNS[4],
                    2),
                 new StackBuffer (dt.bind, 2, 1),
                 new StackBuffer (ddt, DBUserCatalog.USERS_COLUMNS[1],
                    2)};
            dt.udtu = new ExecUpdate (ddt, fa, ExecDDLx.test, new ExecProd (
                new Executable[] {new ExecBlock (ddt)}, fd,
                0), null);
        }
        return updateDB (st, dt.udtu, noDo);
    }

}
