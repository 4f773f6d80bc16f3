/*
 * Checks the parser by turning each parsed statement into text and comparing it with the expected
 * tree. show walks the tree that DTParse.parse returns. Leaf edges print by their op: values,
 * dotted names, parameter markers and type descriptors. Any other edge holds a Node, which prints
 * as its name followed by its operands in parentheses. parse chains the two calls, so each test is
 * one string comparison per statement, and a difference shows at once where the trees part.
 */
package COM.RalbeTo.DTSystem;

import static org.junit.jupiter.api.Assertions.*;

import COM.RalbeTo.DBSystem.Value;
import org.junit.jupiter.api.Test;

/** The trees DTParse makes for each kind of statement, written as name(operands). */
class DTParseTest {

    /**
     * Recurses over an Edge, so nested expressions come out as nested name(...) text; a null edge
     * prints as "-", which is how absent operands such as a missing default or WHERE clause
     * appear.
     */
    static String show(Edge e) {
        if (e == null) return "-";
        switch (e.op) {
            // A Value of type 66 is printed in quotes and a Value with a nonzero mark prints as
            // null, so 'it''s' shows as 'it's' and NULL as null.
            case 1: Value v = (Value) e.obj; return v.getType() == 66 ? "'" + v + "'" : v.getMark() != 0 ? "null" : v.toString();
            // The name parts are joined with dots, so S.T shows as s.t; the expected trees show
            // the parser folding unquoted names to lower case.
            case 2: return String.join(".", (String[]) e.obj);
            // A parameter marker prints as ? plus its obj; the first ? in an insert shows as ?0.
            case 6: return "?" + e.obj;
            // Prints type, length and scale, so varchar(20) appears as t69/20/0.
            case 12: TypeDescr t = (TypeDescr) e.obj; return "t" + t.type + "/" + t.len + "/" + t.scale;
        }
        // Every op not handled above is cast to Node, so a new leaf op would fail here with a
        // ClassCastException until it gets its own case.
        Node n = (Node) e.obj;
        StringBuilder b = new StringBuilder(n.name).append('(');
        // A node with a null edge array prints with empty parentheses, as in commit().
        for (int i = 0; n.edge != null && i < n.edge.length; i++) b.append(i > 0 ? "," : "").append(show(n.edge[i]));
        return b.append(')').toString();
    }

    static String parse(String sql) throws DTException { return show(DTParse.parse(sql)); }

    @Test
    void tables() throws DTException {
        // Column-level constraints come out as separate key nodes right after their column, in the
        // order written; the quoted class name in createclass below keeps its case, unlike names.
        assertEquals("createtable(s.t,column(id,t19/0/0,-,2),key(-,129,seq(id),-,-),column(name,t69/20/0,'x',0),"
                + "key(-,1,seq(name),-,-),column(p,geo.point,-,0),key(fk,49190,seq(id,name),u,seq(a,b)))",
            parse("create table S.T (id integer not null primary key, name varchar(20) default 'x' unique, p geo.Point,"
                + " constraint fk foreign key (id, name) references u (a, b) on delete cascade on update set null"
                + " match full)"));
        assertEquals("droptable(t,1)", parse("DROP TABLE t CASCADE;"));
        // asc leaves the bare column while desc wraps it, so the default and asc give the same
        // tree.
        assertEquals("createindex(i,t,seq(a,desc(b)),1)", parse("create unique index i on t (a asc, b desc)"));
        assertEquals("dropindex(i)", parse("drop index i"));
    }

    @Test
    void rows() throws DTException {
        assertEquals("insert(t,seq(a,b),values(seq(1,'it's'),seq(?0,null)))",
            parse("insert into t (a, b) values (1, 'it''s'), (?, NULL)"));
        assertEquals("insert(t,-,select(seq(*),seq(u),-,-))", parse("insert into t select * from u"));
        // The tree shows AND binding tighter than OR, and unary minus on a literal kept as
        // neg(2.5).
        assertEquals("update(t,seq(set(a,add(a,1)),set(b,neg(2.5))),orf(eq(a,3),andf(gt(b,c),ne(b,1))))",
            parse("update t set a = a + 1, b = -2.5 where a = 3 or b > c and b <> 1"));
        assertEquals("delete(t,not(isnull(a)))", parse("delete from t where a is not null"));
        assertEquals("commit()", parse("commit work"));
        assertEquals("rollback()", parse("rollback"));
    }

    @Test
    void queries() throws DTException {
        // between becomes andf(ge,le), and the chain of ANDs nests to the left.
        assertEquals("select(seq(x.*,as(concat(upper(a),'!'),u),current_date()),"
                + "seq(as(t,x),join(as(u,y),v,eq(y.k,v.k),1)),"
                + "andf(andf(andf(like(a,'a%','\\'),andf(ge(b,1),le(b,9))),orf(eq(c,1),eq(c,2))),not(in(d,select(seq(e),seq(w),-,-)))),"
                + "seq(a,desc(2)))",
            parse("select x.*, upper(a) || '!' as u, current_date from t x, u y left outer join v on y.k = v.k"
                + " where a like 'a%' escape '\\' and b between 1 and 9 and c in (1, 2) and d not in (select e from w)"
                + " order by a, 2 desc"));
        assertEquals("select(seq(substring(a,2,3),trim(1,-,b),position('x',c),extract('year',d),coalesce(a,b)),seq(t),-,-)",
            parse("select substring(a from 2 for 3), trim(leading from b), position('x' in c), extract(year from d),"
                + " coalesce(a, b) from t"));
    }

    @Test
    void catalog() throws DTException {
        assertEquals("createschema(s,adm)", parse("create schema s authorization adm"));
        assertEquals("createview(v,seq(a),select(seq(b),seq(t),-,-),'select b from t')",
            parse("create view v (a) as select b from t"));
        assertEquals("createuser(joe,'pw',-,7)", parse("create user joe password 'pw' privilege 7"));
        assertEquals("alteruser(joe,'new',-)", parse("alter user joe password 'new'"));
        assertEquals("grant(seq(select(),update(a,b)),t,seq(public,joe),1)",
            parse("grant select, update (a, b) on table t to public, joe with grant option"));
        assertEquals("revoke(seq(all()),t,seq(joe),0,1)", parse("revoke all privileges on t from joe cascade"));
        assertEquals("createclass(point,'geo.Point',seq(shape),1)",
            parse("create class Point as 'geo.Point' inherits (Shape) external"));
        assertEquals("dropclass(point,0)", parse("drop class point restrict"));
    }

    @Test
    void syntaxErrorHasItsPosition() {
        DTException e = assertThrows(DTException.class, () -> DTParse.parse("select a\nfrom t wher a = 1"));
        // On the second line 'from t wher ' is 12 characters, so the parse stops at the a in
        // column 13.
        assertArrayEquals(new int[] {1, 2, 13}, e.flags());
        assertTrue(e.strings()[0].startsWith("Syntax error at line 2, column 13 near 'a = 1'"), e.strings()[0]);
    }
}
