package COM.RalbeTo.DTSystem;

import java.util.Hashtable;

/**
 * The components of the SQL text. lexicalTable maps each reserved word and each symbol to the
 * token the parser sees for it: itself, or the name of the node it makes (and, or and the
 * operators). "_|_" is the end of the text.
 */
public class BaseComponentTable {
	public static Hashtable lexicalTable = new Hashtable();

	static {
		String[] words = {"all","alter","as","asc","between","by","cascade","class","commit",
			"constraint","create","current_date","current_time","current_timestamp",
			"current_user","default","delete","desc","drop","escape","foreign","from","grant",
			"in","index","inner","insert","into","is","join","key","left","like","not","null",
			"on","order","outer","primary","references","restrict","revoke","rollback","select",
			"session_user","set","system_user","table","to","unique","update","user","values",
			"view","where","with"};
		for (int i = 0; i < words.length; i++)
			lexicalTable.put(words[i],words[i]);
		String[] tokens = {"and","andf", "or","orf", "=","eq", "<>","ne", "!=","ne", "<","lt",
			"<=","le", ">","gt", ">=","ge", "+","add", "-","sub", "*","mul", "/","div",
			"||","concat", "(","(", ")",")", ",",",", ".",".", ";",";", "?","?", "{","{", "}","}", "_|_","_|_"};
		for (int i = 0; i < tokens.length; i += 2)
			lexicalTable.put(tokens[i],tokens[i+1]);
	}
}
