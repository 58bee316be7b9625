/*
 * Turns one SQL statement into a SqlStatement: TOKEN splits the text into tokens, then
 * recursive-descent methods walk them with the shared cursor pos and fill the single statement
 * object as they go. accept consumes a token only on a case-insensitive match, while next and
 * expect consume or fail. error builds its message from the token at pos, so methods step pos back
 * before throwing. Conditions nest as or over and over condition, which gives AND higher
 * precedence than OR.
 */
package SelviLia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import SelviLia.SqlStatement.Expr;

/**
 * Parses the SQL of the driver: SELECT (columns, *, COUNT(*), functions, WHERE, ORDER BY, LIMIT),
 * INSERT, UPDATE, DELETE and EXEC name name=value, ...; values are literals, ? or @name.
 */
public class QueryParser {

	/**
	 * Alternatives are tried in order: single-quoted text with '' inside, [bracketed] and "quoted"
	 * names, word runs (with @ # $) plus an optional .digits tail so 3.25 stays one token,
	 * two-character operators, then any single non-space character. An unclosed quote or bracket
	 * therefore becomes a lone ' " or [ token.
	 */
	private static final Pattern TOKEN = Pattern.compile(
			"'(?:[^']|'')*'|\\[[^\\]]*\\]|\"[^\"]*\"|[@\\w#$]+(?:\\.\\d+)?|<>|!=|>=|<=|\\S");
	/**
	 * Bracketed and quoted forms come first so a dot inside them does not split: cat.[my.schema].t
	 * gives cat, my.schema and t.
	 */
	private static final Pattern NAME_PART = Pattern.compile("\\[([^\\]]*)\\]|\"([^\"]*)\"|([^.]+)");

	private List<String> tokens = new ArrayList<String>();
	private int pos;
	private SqlStatement statement = new SqlStatement();

	/**
	 * After the statement only one optional semicolon may remain; any other leftover token is a
	 * syntax error naming it.
	 */
	public static QueryParser parse(String sql) throws RowException {
		QueryParser p = new QueryParser();
		Matcher m = TOKEN.matcher(sql);
		while (m.find())
			p.tokens.add(m.group());
		p.statement();
		p.accept(";");
		if (p.pos < p.tokens.size())
			throw p.error();
		return p;
	}

	public SqlStatement getStatement() {
		return statement;
	}

	/** Splits catalog.schema.table; a bracketed or double-quoted part loses its quotes. */
	public static TableName parseTableName(String name) {
		List<String> parts = new ArrayList<String>();
		Matcher m = NAME_PART.matcher(name);
		while (m.find())
			parts.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3).trim());
		TableName info = new TableName();
		int n = parts.size();
		info.table = n > 0 ? parts.get(n - 1) : "";
		info.schema = n > 1 ? parts.get(n - 2) : "";
		info.catalog = n > 2 ? parts.get(n - 3) : "";
		return info;
	}

	/**
	 * EXECUTE is stored as EXEC; the last branch tests s.type so both spellings reach it, while
	 * error texts show the word as written.
	 */
	private void statement() throws RowException {
		SqlStatement s = statement;
		String type = next().toUpperCase();
		s.type = type.equals("EXECUTE") ? "EXEC" : type;
		if (type.equals("SELECT")) {
			do {
				if (accept("*")) {
					s.names.add("*");
					s.values.add(new Expr('*', "*"));
					continue;
				}
				Expr e = expr();
				s.values.add(e);
				// An explicit AS, or any following name token other than FROM, becomes the alias;
				// otherwise the expression text is used, so SELECT a x FROM t names the column x
				// and SELECT COUNT(*) FROM t names it COUNT.
				s.names.add(accept("AS") || isName(peek()) && !peek().equalsIgnoreCase("FROM") ? name() : e.text);
			} while (accept(","));
			expect("FROM");
			s.tableName = tableName();
			if (accept("WHERE"))
				s.where = or();
			if (accept("ORDER")) {
				expect("BY");
				do {
					s.orderBy.add(name());
					boolean desc = accept("DESC");
					if (!desc)
						accept("ASC");
					s.descending.add(desc);
				} while (accept(","));
			}
			if (accept("LIMIT"))
				s.limit = value();
		} else if (type.equals("INSERT")) {
			expect("INTO");
			s.tableName = tableName();
			expect("(");
			do s.names.add(name()); while (accept(","));
			expect(")");
			expect("VALUES");
			expect("(");
			do s.values.add(value()); while (accept(","));
			expect(")");
			if (s.names.size() != s.values.size())
				throw new RowException("QueryParser", "INSERT names " + s.names.size() + " columns but gives " + s.values.size() + " values.");
		} else if (type.equals("UPDATE") || type.equals("DELETE")) {
			if (type.equals("DELETE"))
				expect("FROM");
			s.tableName = tableName();
			if (type.equals("UPDATE")) {
				expect("SET");
				assignments();
			}
			if (accept("WHERE"))
				s.where = or();
		} else if (s.type.equals("EXEC")) {
			// The procedure name goes in tableName, keeping only its last dotted part; arguments
			// may be left out when the input ends or a semicolon follows.
			s.tableName = name();
			if (pos < tokens.size() && !peek().equals(";"))
				assignments();
		} else {
			throw new RowException("QueryParser", "The statement " + type + " is not supported. Use SELECT, INSERT, UPDATE, DELETE or EXEC.");
		}
	}

	/** name = value, ... */
	private void assignments() throws RowException {
		do {
			statement.names.add(name());
			expect("=");
			statement.values.add(value());
		} while (accept(","));
	}

	private Expr or() throws RowException {
		Expr e = and();
		// Left-associative, and each operand is an and(), so a=1 OR b=2 AND c=3 becomes OR(a=1,
		// AND(b=2, c=3)).
		while (accept("OR"))
			e = operator("OR", e, and());
		return e;
	}

	private Expr and() throws RowException {
		Expr e = condition();
		while (accept("AND"))
			e = operator("AND", e, condition());
		return e;
	}

	/** column op value, or a condition in parentheses; op must be one of ConnectionMetadata.getOperators. */
	private Expr condition() throws RowException {
		if (accept("(")) {
			Expr e = or();
			expect(")");
			return e;
		}
		Expr left = expr();
		String op = next().toUpperCase();
		// The operator is a single token, upper-cased before the lookup; AND and OR are refused
		// here whatever getOperators returns.
		if (op.equals("AND") || op.equals("OR") || !Arrays.asList(ConnectionMetadata.getOperators()).contains(op))
			throw MailErrorMessages.newException("QueryParser", MailErrorMessages.operatorNotSupported, op, left.text);
		return operator(op, left, expr());
	}

	private Expr operator(String op, Expr left, Expr right) {
		Expr e = new Expr('o', op);
		e.args.add(left);
		e.args.add(right);
		return e;
	}

	/** A function call, a column or a value. */
	private Expr expr() throws RowException {
		// A name directly followed by ( is a function call; the lookahead at pos + 1 treats the
		// end of input as no parenthesis.
		if (isName(peek()) && "(".equals(pos + 1 < tokens.size() ? tokens.get(pos + 1) : null)) {
			Expr f = new Expr('f', next().toUpperCase());
			pos++;
			if (!accept(")")) {
				// A * argument, as in COUNT(*), becomes a '*' node; any other argument is a full
				// expr, so calls can nest.
				do f.args.add(accept("*") ? new Expr('*', "*") : expr()); while (accept(","));
				expect(")");
			}
			return f;
		}
		// NULL looks like a name but goes to value(), becoming a null literal rather than a
		// column.
		return isName(peek()) && !peek().equalsIgnoreCase("NULL") ? new Expr('c', name()) : value();
	}

	/** A string or number literal, NULL, ? or @name. */
	private Expr value() throws RowException {
		String t = next();
		// length > 1 keeps a lone quote out; the outer quotes are cut and '' turns back into ', so
		// 'it''s' gives it's.
		if (t.startsWith("'") && t.length() > 1)
			return new Expr('l', t.substring(1, t.length() - 1).replace("''", "'"));
		// A minus followed by a numeric token makes a negative literal, so - 5 and -5 both give
		// -5.
		if (t.equals("-") && pos < tokens.size() && Character.isDigit(peek().charAt(0)))
			return new Expr('l', "-" + next());
		if (Character.isDigit(t.charAt(0)))
			return new Expr('l', t);
		if (t.equalsIgnoreCase("NULL"))
			return new Expr('l', null);
		// index is the parameter count before adding, so parameters are numbered 0, 1, 2 in token
		// order across every clause.
		if (t.equals("?") || t.startsWith("@") && t.length() > 1) {
			Expr p = new Expr('p', t);
			p.index = statement.parameters.size();
			statement.parameters.add(t);
			return p;
		}
		pos--;
		throw error();
	}

	/** A column or argument name; of a qualified name the last part. */
	private String name() throws RowException {
		String t = next();
		if (!isName(t)) {
			pos--;
			throw error();
		}
		while (accept("."))
			t = next();
		return t.startsWith("[") || t.startsWith("\"") ? t.substring(1, t.length() - 1) : t;
	}

	private String tableName() throws RowException {
		String name = "";
		do {
			if (!isName(peek()))
				throw error();
			// Parts are joined with dots as written, brackets kept, so dbo.[My Table] stays whole
			// for parseTableName to split.
			name += (name.isEmpty() ? "" : ".") + next();
		} while (accept("."));
		return name;
	}

	private boolean isName(String t) {
		return t != null && (t.startsWith("[") && t.endsWith("]") || t.length() > 1 && t.startsWith("\"") && t.endsWith("\"")
				|| Character.isLetter(t.charAt(0)) || t.charAt(0) == '_' || t.charAt(0) == '#');
	}

	private String peek() {
		return pos < tokens.size() ? tokens.get(pos) : null;
	}

	private String next() throws RowException {
		if (pos >= tokens.size())
			throw new RowException("QueryParser", "The statement ends too soon.");
		return tokens.get(pos++);
	}

	private boolean accept(String word) {
		if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(word)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(String word) throws RowException {
		if (!accept(word))
			throw error();
	}

	private RowException error() {
		// An unclosed literal shows up here as a lone quote or bracket token, left behind by
		// TOKEN.
		if (pos >= tokens.size())
			return new RowException("QueryParser", "The statement ends too soon.");
		String t = tokens.get(pos);
		if (t.equals("'") || t.equals("\"") || t.equals("["))
			return new RowException("QueryParser", "A quoted text or name is not closed.");
		return new RowException("QueryParser", "Syntax error near '" + t + "'.");
	}
}
