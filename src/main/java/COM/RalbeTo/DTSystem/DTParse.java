package COM.RalbeTo.DTSystem;

import COM.RalbeTo.DBSystem.KeyedAccess;
import COM.RalbeTo.DBSystem.ValueDescr;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The SQL parser: the text becomes an Edge tree, or a DTException with the line and column of the
 * error (code 1).
 * <p>Edge ops: 1 a Value (strings type 66, integers 19 or 20 as Long, decimals 49 as BigDecimal,
 * floats 34 as Double, NULL type 0 marked 1), 2 a name (String[] of its dotted parts, unquoted
 * ones in lower case; a last part "*" stands for all columns), 3 a DTTable and 5 a DTAttr (both
 * made by the analyser), 4 a Node, 6 a parameter (Integer from 0), 12 a TypeDescr.
 * <p>Nodes, name: operands (x- may be null, [x] may be left out):
 * <br>select: seq items, seq tables, where-, seq order-. An item is an expression, as(exp, name) or
 * a name ending in "*"; a table is a name, as(name, alias) or join(left, right, cond, 0 inner or
 * 1 left outer); an order item is an expression or desc(exp).
 * <br>insert: table, seq columns-, values(seq row ...) or a select. update: table,
 * seq set(column, exp), where-. delete: table, where-.
 * <br>createtable: name, then column(name, type, default-, 2 NOT NULL or 0) and key(constraint-,
 * mode, seq columns, table-, seq columns-) in order; a type is op 12 or the name of a class;
 * mode holds the KeyedAccess bits (PRIMARY|UNIQUE, UNIQUE, or the foreign key's rules).
 * createindex: name, table, seq columns (desc(name) when descending), mode (1 unique, or 0).
 * createview: name, seq columns-, select, the select's text. createschema: name, user-.
 * createuser: name, password-, schema-, privilege-. alteruser: name, password-, privilege-.
 * createclass: name, java class name [, seq inherits][, 1 when the class bytes are not stored].
 * droptable, dropview, dropindex, dropschema, dropuser, dropclass: name [, 1 cascade or 0 restrict].
 * call: method(class.method, arguments ...), the result parameter- ("{? = call ...}"; braces are
 * optional); such a method call is also an expression.
 * grant: seq privileges (all, or select, insert, update, delete, references with their columns),
 * object, seq grantees, 1 with grant option or 0. revoke: the same with 1 for "grant option for",
 * then 1 cascade or 0. commit, rollback: none.
 * <br>Expressions: orf, andf, not, eq, ne, lt, le, gt, ge, like(exp, pattern, escape-),
 * isnull(exp), in(exp, select), add, sub, mul, div, concat, neg, and the functions by name:
 * position(a, b), substring(s, from, for-), trim(0 both 1 leading 2 trailing, char-, s),
 * extract(field, exp), the others with their arguments. BETWEEN and IN lists become andf and orf
 * of comparisons.
 */
public class DTParse {
	protected final static int WORD = 0, NAME = 1, QUOTED = 2, STRING = 3, NUMBER = 4;
	protected final static String[] types = {"int","int", "integer","int", "smallint","smallint",
		"tinyint","tinyint", "bigint","bigint", "real","float", "float","float",
		"double","double precision", "decimal","numeric", "dec","numeric", "numeric","numeric",
		"char","character", "character","character", "varchar","character varying",
		"date","date", "time","time", "timestamp","timestamp"};
	/** Function names with their argument count; -1 is one or more, -2 a form of its own. */
	protected static Hashtable functions = new Hashtable();

	static {
		String[] f = {"character_length","1", "char_length","1", "lower","1", "octet_length","1",
			"position","-2", "substring","-2", "trim","-2", "upper","1", "coalesce","-1",
			"current_user","0", "database","0", "session_user","0", "system_user","0", "user","0",
			"current_date","0", "current_time","0", "current_timestamp","0", "extract","-2"};
		for (int i = 0; i < f.length; i += 2)
			functions.put(f[i],Integer.valueOf(f[i+1]));
	}

	protected String sql;
	protected Vector tok = new Vector(), kind = new Vector(), pos = new Vector();
	protected int p = 0;
	protected int params = 0;

	public DTParse (String sql) throws DTException {
		this.sql = sql;
		scan();
	}

	/**
	 * @return the tree of the statement, or null for an empty text
	 */
	public static Edge parse (String sql) throws DTException {
		DTParse ps = new DTParse(sql);
		if (ps.at("_|_"))
			return null;
		Edge e = ps.statement();
		ps.accept(";");
		ps.expect("_|_");
		return e;
	}

	/**
	 * @return the tree of an expression alone (the default of a column)
	 */
	public static Edge expression (String sql) throws DTException {
		DTParse ps = new DTParse(sql);
		Edge e = ps.expr();
		ps.expect("_|_");
		return e;
	}

	protected void scan () throws DTException {
		int i = 0, len = sql.length();
		while (true) {
			while (i < len && Character.isWhitespace(sql.charAt(i)))
				i++;
			if (sql.startsWith("--",i)) {
				while (i < len && sql.charAt(i) != '\n')
					i++;
				continue;
			}
			int b = i;
			if (i >= len) {
				add(WORD,"_|_",b);
				return;
			}
			char c = sql.charAt(i);
			if (Character.isLetter(c) || c == '_') {
				while (i < len && (Character.isLetterOrDigit(sql.charAt(i)) || sql.charAt(i) == '_' || sql.charAt(i) == '$'))
					i++;
				String w = sql.substring(b,i).toLowerCase();
				Object t = BaseComponentTable.lexicalTable.get(w);
				add(t != null ? WORD : NAME,t != null ? t : w,b);
			}
			else if (c == '\'' || c == '"') {
				StringBuffer s = new StringBuffer();
				for (i++; ; i++) {
					if (i >= len)
						throw error(b,"unterminated " + (c == '"' ? "name" : "string"));
					if (sql.charAt(i) == c && (++i >= len || sql.charAt(i) != c))
						break;
					s.append(sql.charAt(i));
				}
				add(c == '"' ? QUOTED : STRING,s.toString(),b);
			}
			else if (Character.isDigit(c) || (c == '.' && i+1 < len && Character.isDigit(sql.charAt(i+1)))) {
				while (i < len && (Character.isDigit(sql.charAt(i)) || sql.charAt(i) == '.'))
					i++;
				if (i < len && (sql.charAt(i) == 'e' || sql.charAt(i) == 'E')) {
					if (++i < len && (sql.charAt(i) == '+' || sql.charAt(i) == '-'))
						i++;
					while (i < len && Character.isDigit(sql.charAt(i)))
						i++;
				}
				add(NUMBER,sql.substring(b,i),b);
			}
			else {
				Object t = i+2 <= len ? BaseComponentTable.lexicalTable.get(sql.substring(i,i+2)) : null;
				if (t != null)
					i += 2;
				else if ((t = BaseComponentTable.lexicalTable.get(sql.substring(i,i+1))) != null)
					i++;
				else
					throw error(b,"unexpected character '" + c + "'");
				add(WORD,t,b);
			}
		}
	}

	protected void add (int k, Object t, int at) {
		tok.addElement(t);
		kind.addElement(new Integer(k));
		pos.addElement(new Integer(at));
	}

	protected String tok () {
		return (String)tok.elementAt(p);
	}

	protected int kind () {
		return ((Integer)kind.elementAt(p)).intValue();
	}

	protected int pos () {
		return ((Integer)pos.elementAt(p)).intValue();
	}

	/**
	 * True when the next token is the word or symbol t, reserved or not.
	 */
	protected boolean at (String t) {
		return kind() <= NAME && tok().equals(t);
	}

	protected boolean accept (String t) {
		if (!at(t))
			return false;
		p++;
		return true;
	}

	protected void expect (String t) throws DTException {
		if (!accept(t))
			throw error(t.equals("_|_") ? "end of statement expected" : "'" + t + "' expected");
	}

	protected DTException error (String text) {
		return error(pos(),text);
	}

	protected DTException error (int at, String text) {
		int line = 1, col = 1;
		for (int i = 0; i < at; i++) {
			if (sql.charAt(i) == '\n') {
				line++;
				col = 1;
			}
			else
				col++;
		}
		String near = at >= sql.length() ? "end of statement" : "'" + sql.substring(at,Math.min(sql.length(),at+20)) + "'";
		return new DTException(1,line,col,"Syntax error at line " + line + ", column " + col + " near " + near + ": " + text);
	}

	protected static Edge node (String name, Edge[] e) {
		return new Edge(new Node(name,e));
	}

	protected static Edge node (String name, Vector v) {
		Edge[] e = new Edge[v.size()];
		v.copyInto(e);
		return node(name,e);
	}

	protected static Edge value (int v) {
		return new Edge(new ValueDescr((byte)19,new Long(v)));
	}

	protected boolean isName () {
		return kind() == NAME || kind() == QUOTED;
	}

	protected String ident () throws DTException {
		if (!isName())
			throw error("name expected");
		return (String)tok.elementAt(p++);
	}

	/**
	 * A name of up to four dotted parts; with star set its last part may be "*".
	 */
	protected Edge name (boolean star) throws DTException {
		Vector v = new Vector();
		v.addElement(ident());
		while (v.size() < 4 && accept(".")) {
			if (star && accept("mul")) {
				v.addElement("*");
				break;
			}
			v.addElement(ident());
		}
		String[] s = new String[v.size()];
		v.copyInto(s);
		return new Edge(2,s);
	}

	protected Edge names () throws DTException {
		Vector v = new Vector();
		expect("(");
		do
			v.addElement(name(false));
		while (accept(","));
		expect(")");
		return node("seq",v);
	}

	protected Edge restrict () {
		return accept("cascade") ? value(1) : accept("restrict") ? value(0) : null;
	}

	protected Edge statement () throws DTException {
		if (accept("{")) {
			Edge e = statement();
			expect("}");
			return e;
		}
		if (at("?") || at("call")) {
			Edge r = accept("?") ? new Edge(6,new Integer(params++)) : null;
			if (r != null)
				expect("eq");
			expect("call");
			return node("call",new Edge[] {method(name(false)),r});
		}
		if (at("select"))
			return select();
		if (accept("insert")) {
			expect("into");
			Edge t = name(false);
			Edge c = at("(") ? names() : null;
			if (!accept("values"))
				return node("insert",new Edge[] {t,c,select()});
			Vector rows = new Vector();
			do
				rows.addElement(list());
			while (accept(","));
			return node("insert",new Edge[] {t,c,node("values",rows)});
		}
		if (accept("update")) {
			Edge t = name(false);
			Vector v = new Vector();
			expect("set");
			do {
				Edge c = name(false);
				expect("eq");
				v.addElement(node("set",new Edge[] {c,expr()}));
			} while (accept(","));
			return node("update",new Edge[] {t,node("seq",v),accept("where") ? cond() : null});
		}
		if (accept("delete")) {
			expect("from");
			Edge t = name(false);
			return node("delete",new Edge[] {t,accept("where") ? cond() : null});
		}
		if (accept("commit") || accept("rollback")) {
			String w = (String)tok.elementAt(p-1);
			accept("work");
			return node(w,(Edge[])null);
		}
		if (accept("create"))
			return create();
		if (accept("alter")) {
			expect("user");
			Edge n = name(false);
			Edge[] o = userOptions();
			return node("alteruser",new Edge[] {n,o[0],o[2]});
		}
		if (accept("drop")) {
			String[] what = {"table","view","index","schema","user","class"};
			for (int i = 0; i < what.length; i++) {
				if (accept(what[i])) {
					Edge n = name(false);
					Edge r = restrict();
					return node("drop" + what[i],r == null ? new Edge[] {n} : new Edge[] {n,r});
				}
			}
			throw error("object kind expected");
		}
		if (accept("grant") || accept("revoke")) {
			boolean grant = tok.elementAt(p-1).equals("grant");
			int opt = 0;
			if (!grant && accept("grant")) {
				expect("option");
				expect("for");
				opt = 1;
			}
			Vector v = new Vector();
			if (accept("all")) {
				accept("privileges");
				v.addElement(node("all",(Edge[])null));
			}
			else {
				do {
					String w = kind() == WORD ? tok() : "";
					if (!(w.equals("select") || w.equals("insert") || w.equals("update") || w.equals("delete") || w.equals("references")))
						throw error("privilege expected");
					p++;
					v.addElement(at("(") ? node(w,((Node)names().obj).edge) : node(w,(Edge[])null));
				} while (accept(","));
			}
			expect("on");
			accept("table");
			Edge obj = name(false);
			expect(grant ? "to" : "from");
			Vector g = new Vector();
			do
				g.addElement(accept("public") ? new Edge(2,new String[] {"public"}) : name(false));
			while (accept(","));
			if (grant && accept("with")) {
				expect("grant");
				expect("option");
				opt = 1;
			}
			Edge r = grant ? null : restrict();
			return node(grant ? "grant" : "revoke",grant ? new Edge[] {node("seq",v),obj,node("seq",g),value(opt)}
				: new Edge[] {node("seq",v),obj,node("seq",g),value(opt),r != null ? r : value(0)});
		}
		throw error("statement expected");
	}

	protected Edge create () throws DTException {
		if (accept("table")) {
			Vector v = new Vector();
			v.addElement(name(false));
			expect("(");
			do {
				if (at("constraint") || at("primary") || at("unique") || at("foreign"))
					v.addElement(key(null));
				else
					column(v);
			} while (accept(","));
			expect(")");
			return node("createtable",v);
		}
		boolean unique = accept("unique");
		if (unique || at("index")) {
			expect("index");
			Edge n = name(false);
			expect("on");
			Edge t = name(false);
			Vector v = new Vector();
			expect("(");
			do {
				Edge c = name(false);
				if (accept("desc"))
					c = node("desc",new Edge[] {c});
				else
					accept("asc");
				v.addElement(c);
			} while (accept(","));
			expect(")");
			return node("createindex",new Edge[] {n,t,node("seq",v),value(unique ? 1 : 0)});
		}
		if (accept("view")) {
			Edge n = name(false);
			Edge c = at("(") ? names() : null;
			expect("as");
			int b = pos();
			Edge q = select();
			return node("createview",new Edge[] {n,c,q,new Edge(new ValueDescr((byte)66,sql.substring(b,pos()).trim()))});
		}
		if (accept("schema")) {
			Edge n = name(false);
			return node("createschema",new Edge[] {n,accept("authorization") ? name(false) : null});
		}
		if (accept("user")) {
			Edge n = name(false);
			Edge[] o = userOptions();
			return node("createuser",new Edge[] {n,o[0],o[1],o[2]});
		}
		if (accept("class")) {
			Vector v = new Vector();
			v.addElement(name(false));
			accept("as");
			if (kind() != STRING && kind() != QUOTED)
				throw error("java class name expected");
			v.addElement(new Edge(new ValueDescr((byte)66,tok.elementAt(p++))));
			if (accept("inherits"))
				v.addElement(names());
			if (accept("external"))
				v.addElement(value(1));
			return node("createclass",v);
		}
		throw error("object kind expected");
	}

	/**
	 * PASSWORD 'text', SCHEMA name and PRIVILEGE number, in any order.
	 */
	protected Edge[] userOptions () throws DTException {
		Edge[] o = new Edge[3];
		while (true) {
			if (accept("password")) {
				if (kind() != STRING)
					throw error("password expected");
				o[0] = primary();
			}
			else if (accept("schema"))
				o[1] = name(false);
			else if (accept("privilege")) {
				if (kind() != NUMBER)
					throw error("privilege expected");
				o[2] = primary();
			}
			else
				return o;
		}
	}

	/**
	 * A column definition; its PRIMARY KEY, UNIQUE and REFERENCES become keys after it.
	 */
	protected void column (Vector v) throws DTException {
		Edge n = name(false);
		Edge[] c = {n,type(),null,value(0)};
		v.addElement(node("column",c));
		while (true) {
			Edge cn = accept("constraint") ? name(false) : null;
			if (accept("default"))
				c[2] = expr();
			else if (accept("not")) {
				expect("null");
				c[3] = value(2);
			}
			else if (accept("null"))
				;
			else if (at("primary") || at("unique") || at("references")) {
				Edge k = key(cn);
				((Node)k.obj).edge[2] = node("seq",new Edge[] {new Edge(2,n.obj)});
				v.addElement(k);
			}
			else if (cn != null)
				throw error("constraint expected");
			else
				return;
		}
	}

	protected Edge type () throws DTException {
		String t = kind() == NAME ? tok() : "";
		int i;
		for (i = 0; i < types.length && !types[i].equals(t); i += 2)
			;
		if (i >= types.length)
			return name(false);
		p++;
		t = types[i+1];
		if (t.equals("character") && accept("varying"))
			t = "character varying";
		if (t.equals("double precision"))
			accept("precision");
		// A timestamp keeps its fraction of a second (9 digits, or as many as its precision says).
		int len = t.equals("character") ? 1 : 0, scale = t.equals("timestamp") ? 9 : 0;
		if (accept("(")) {
			len = number();
			if (accept(","))
				scale = number();
			else if (t.equals("timestamp"))
				scale = len;
			expect(")");
		}
		return new Edge(12,new TypeDescr(DTCatalog.typeLookup(t),0,len,scale,0,0L));
	}

	protected int number () throws DTException {
		if (kind() != NUMBER || tok().indexOf('.') >= 0 || tok().length() > 9)
			throw error("number expected");
		return Integer.parseInt((String)tok.elementAt(p++));
	}

	/**
	 * A key constraint; the columns of a column's own constraint are set by the caller.
	 */
	protected Edge key (Edge cn) throws DTException {
		if (cn == null && accept("constraint"))
			cn = name(false);
		Edge[] k = new Edge[5];
		k[0] = cn;
		int mode = 0;
		if (accept("primary")) {
			expect("key");
			mode = KeyedAccess.PRIMARY|KeyedAccess.UNIQUE;
		}
		else if (accept("unique"))
			mode = KeyedAccess.UNIQUE;
		else if (accept("foreign"))
			expect("key");
		else if (!at("references"))
			throw error("key expected");
		if (at("("))
			k[2] = names();
		if (accept("references")) {
			k[3] = name(false);
			if (at("("))
				k[4] = names();
			// MATCH FULL/PARTIAL, ON UPDATE/DELETE rules (KeyedAccess U*, D*) and deferral
			while (true) {
				if (accept("match"))
					mode |= accept("full") ? KeyedAccess.MFULL : accept("partial") ? KeyedAccess.MPARTIAL : 0;
				else if (accept("on")) {
					int shift = accept("update") ? 0 : accept("delete") ? 3 : -1;
					if (shift < 0)
						throw error("'update' or 'delete' expected");
					int r = accept("cascade") ? KeyedAccess.UCASCADE : accept("restrict") ? KeyedAccess.URESTRICT : 0;
					if (r == 0 && accept("set"))
						r = accept("null") ? KeyedAccess.UMARK : accept("default") ? KeyedAccess.UDEFAULT : 0;
					else if (r == 0 && accept("no"))
						r = accept("action") ? -1 : 0;
					if (r == 0)
						throw error("rule expected");
					if (r > 0)
						mode |= r << shift;
				}
				else if (accept("deferrable"))
					mode |= KeyedAccess.ADEFERRABLE;
				else if (accept("initially"))
					mode |= accept("deferred") ? KeyedAccess.ADEFERRED : accept("immediate") ? 0 : -1;
				else if (at("not") && ((String)tok.elementAt(p+1)).equals("deferrable"))
					p += 2;
				else
					break;
				if (mode < 0)
					throw error("rule expected");
			}
		}
		k[1] = value(mode);
		return node("key",k);
	}

	protected Edge select () throws DTException {
		expect("select");
		Vector items = new Vector();
		do {
			Edge e;
			if (accept("mul"))
				e = new Edge(2,new String[] {"*"});
			else {
				e = expr();
				if (accept("as") || isName())
					e = node("as",new Edge[] {e,new Edge(2,new String[] {ident()})});
			}
			items.addElement(e);
		} while (accept(","));
		expect("from");
		Vector from = new Vector();
		do {
			Edge t = table();
			while (at("join") || at("inner") || at("left")) {
				int k = accept("left") ? 1 : 0;
				if (k == 1)
					accept("outer");
				else
					accept("inner");
				expect("join");
				Edge r = table();
				expect("on");
				t = node("join",new Edge[] {t,r,cond(),value(k)});
			}
			from.addElement(t);
		} while (accept(","));
		Edge where = accept("where") ? cond() : null;
		Edge order = null;
		if (accept("order")) {
			expect("by");
			Vector v = new Vector();
			do {
				Edge e = expr();
				if (accept("desc"))
					e = node("desc",new Edge[] {e});
				else
					accept("asc");
				v.addElement(e);
			} while (accept(","));
			order = node("seq",v);
		}
		return node("select",new Edge[] {node("seq",items),node("seq",from),where,order});
	}

	protected Edge table () throws DTException {
		Edge t = name(false);
		if (accept("as") || isName())
			t = node("as",new Edge[] {t,new Edge(2,new String[] {ident()})});
		return t;
	}

	protected Edge list () throws DTException {
		Vector v = new Vector();
		expect("(");
		do
			v.addElement(expr());
		while (accept(","));
		expect(")");
		return node("seq",v);
	}

	protected Edge cond () throws DTException {
		Edge e = andCond();
		while (accept("orf"))
			e = node("orf",new Edge[] {e,andCond()});
		return e;
	}

	protected Edge andCond () throws DTException {
		Edge e = notCond();
		while (accept("andf"))
			e = node("andf",new Edge[] {e,notCond()});
		return e;
	}

	protected Edge notCond () throws DTException {
		if (accept("not"))
			return node("not",new Edge[] {notCond()});
		Edge e = expr();
		String[] comp = {"eq","ne","lt","le","gt","ge"};
		for (int i = 0; i < comp.length; i++) {
			if (accept(comp[i]))
				return node(comp[i],new Edge[] {e,expr()});
		}
		if (accept("is")) {
			boolean not = accept("not");
			expect("null");
			Edge r = node("isnull",new Edge[] {e});
			return not ? node("not",new Edge[] {r}) : r;
		}
		boolean not = accept("not");
		Edge r;
		if (accept("like")) {
			Edge pat = expr();
			r = node("like",accept("escape") ? new Edge[] {e,pat,expr()} : new Edge[] {e,pat});
		}
		else if (accept("between")) {
			Edge lo = expr();
			expect("andf");
			r = node("andf",new Edge[] {node("ge",new Edge[] {e,lo}),node("le",new Edge[] {copy(e),expr()})});
		}
		else if (accept("in")) {
			expect("(");
			if (at("select"))
				r = node("in",new Edge[] {e,select()});
			else {
				r = node("eq",new Edge[] {e,expr()});
				while (accept(","))
					r = node("orf",new Edge[] {r,node("eq",new Edge[] {copy(e),expr()})});
			}
			expect(")");
		}
		else if (not)
			throw error("'like', 'between' or 'in' expected");
		else
			return e;
		return not ? node("not",new Edge[] {r}) : r;
	}

	/**
	 * A copy of an expression, so that an operand used twice is analysed twice.
	 */
	protected static Edge copy (Edge e) {
		if (e == null || e.op != 4)
			return e == null ? null : new Edge(e.op,e.obj);
		Node n = (Node)e.obj;
		Edge[] c = null;
		if (n.edge != null) {
			c = new Edge[n.edge.length];
			for (int i = 0; i < c.length; i++)
				c[i] = copy(n.edge[i]);
		}
		return node(n.name,c);
	}

	protected Edge expr () throws DTException {
		Edge e = term();
		while (at("add") || at("sub") || at("concat")) {
			String op = (String)tok.elementAt(p++);
			e = node(op,new Edge[] {e,term()});
		}
		return e;
	}

	protected Edge term () throws DTException {
		Edge e = factor();
		while (at("mul") || at("div")) {
			String op = (String)tok.elementAt(p++);
			e = node(op,new Edge[] {e,factor()});
		}
		return e;
	}

	protected Edge factor () throws DTException {
		if (accept("sub"))
			return node("neg",new Edge[] {factor()});
		accept("add");
		return primary();
	}

	protected Edge primary () throws DTException {
		int k = kind();
		String t = tok();
		if (k == STRING) {
			p++;
			return new Edge(new ValueDescr((byte)66,t));
		}
		if (k == NUMBER) {
			p++;
			try {
				if (t.indexOf('e') >= 0 || t.indexOf('E') >= 0)
					return new Edge(new ValueDescr((byte)34,Double.valueOf(t)));
				BigDecimal d = new BigDecimal(t);
				if (t.indexOf('.') >= 0 || d.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) > 0)
					return new Edge(new ValueDescr((byte)49,d));
				long l = d.longValue();
				return new Edge(new ValueDescr(l == (int)l ? (byte)19 : (byte)20,new Long(l)));
			}
			catch (NumberFormatException ex) {
				p--;
				throw error("invalid number");
			}
		}
		if (accept("null"))
			return new Edge(new ValueDescr((byte)0,(byte)1));
		if (accept("?"))
			return new Edge(6,new Integer(params++));
		if (accept("(")) {
			Edge e = cond();
			expect(")");
			return e;
		}
		Integer f = k <= NAME ? (Integer)functions.get(t) : null;
		if (f != null && (k == WORD || ((String)tok.elementAt(p+1)).equals("("))) {
			p++;
			int n = f.intValue();
			if (t.equals("char_length"))
				t = "character_length";
			if (n == 0) {
				if (accept("(")) {
					Edge a = at(")") ? null : expr();
					expect(")");
					if (a != null)
						return node(t,new Edge[] {a});
				}
				return node(t,(Edge[])null);
			}
			expect("(");
			Vector v = new Vector();
			if (t.equals("trim")) {
				int m = accept("both") ? 0 : accept("leading") ? 1 : accept("trailing") ? 2 : -1;
				Edge c = m >= 0 && at("from") ? null : expr();
				if (m >= 0 || at("from")) {
					expect("from");
					v.addElement(value(m < 0 ? 0 : m));
					v.addElement(c);
					v.addElement(expr());
				}
				else {
					v.addElement(value(0));
					v.addElement(null);
					v.addElement(c);
				}
			}
			else if (t.equals("extract")) {
				v.addElement(new Edge(new ValueDescr((byte)66,ident())));
				expect("from");
				v.addElement(expr());
			}
			else {
				v.addElement(expr());
				if (t.equals("position")) {
					expect("in");
					v.addElement(expr());
				}
				else if (t.equals("substring") && accept("from")) {
					v.addElement(expr());
					if (accept("for"))
						v.addElement(expr());
				}
				else {
					while (accept(","))
						v.addElement(expr());
				}
				if (n > 0 ? v.size() != n : n == -2 && (v.size() < 2 || v.size() > 3 || t.equals("position") && v.size() != 2))
					throw error("wrong number of arguments to " + t);
			}
			expect(")");
			return node(t,v);
		}
		if (isName()) {
			Edge e = name(true);
			return at("(") ? method(e) : e;
		}
		throw error(k == WORD && t.equals("_|_") ? "unexpected end of statement" : "expression expected");
	}

	/**
	 * A call of a public static method of a database class: method(name, arguments ...).
	 */
	protected Edge method (Edge m) throws DTException {
		Vector v = new Vector();
		v.addElement(m);
		if (accept("(")) {
			if (!at(")")) {
				do
					v.addElement(expr());
				while (accept(","));
			}
			expect(")");
		}
		return node("method",v);
	}
}
