// Stands in for the Enterprise SDK and its server, which cannot be had here; not the real one.
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.PropertyBag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * The stand-in server's query language, for the forms the library writes:
 * SELECT [TOP n] props FROM tables [WHERE cond] [ORDER BY name [ASC|DESC], ...],
 * keywords in any case. Every property of a matching object is returned,
 * whatever the props and tables. cond: name op literal (= != <> < > <= >=),
 * name LIKE 'pattern' (% and _ wildcards, [c] is c), name IN (literals),
 * AND, OR, parentheses, and CHILDREN("relation cond", "cond"): the children
 * in a matching relation of the objects that cond matches. Literals are
 * integers and 'strings' ('' is a quote). A property an object lacks, or a
 * dotted name (bag.name) that does not resolve, matches nothing. Booleans
 * compare as 1 and 0, dates as "yyyy MM dd HH mm ss SSS" in GMT; WHERE and
 * ORDER BY share one ordering, with SI_ID last.
 */
class QueryEvaluator implements Comparator {

    private static final List OPERATORS = Arrays.asList(new String[] {"=", "!=", "<>", "<", ">", "<=", ">="});

    private InfoStore m_store;
    private List m_tokens;
    private int m_pos;
    private int m_top = Integer.MAX_VALUE;
    private Object[] m_where;
    private List m_order = new ArrayList();

    /**
     * @param query the query
     * @param store the store whose relations CHILDREN reads
     * @throws SDKException if the query is malformed
     */
    QueryEvaluator(String query, InfoStore store) throws SDKException {
        m_store = store;
        try {
            m_tokens = tokenize(query);
            expect("SELECT");
            if (accept("TOP")) {
                m_top = Integer.parseInt(next());
            }
            next();
            while (!accept("FROM")) {
                next();
            }
            next();
            while (m_pos < m_tokens.size() && !isNext("WHERE") && !isNext("ORDER")) {
                next();
            }
            if (accept("WHERE")) {
                m_where = parseOr();
            }
            if (accept("ORDER")) {
                expect("BY");
                do {
                    String name = next();
                    boolean descending = accept("DESC");
                    if (!descending) {
                        accept("ASC");
                    }
                    m_order.add(new Object[] {name, Boolean.valueOf(descending)});
                } while (accept(","));
            }
            if (m_pos != m_tokens.size()) {
                throw new IllegalArgumentException(next());
            }
        } catch (RuntimeException e) {
            throw new SDKException.InvalidArg();
        }
    }

    int getTop() {
        return m_top;
    }

    boolean matches(IProperties props) {
        return m_where == null || eval(m_where, props);
    }

    public int compare(Object a, Object b) {
        IProperties first = (IProperties) a;
        IProperties second = (IProperties) b;
        for (int i = 0; i < m_order.size(); i++) {
            Object[] order = (Object[]) m_order.get(i);
            int c = compareValues(first.get(order[0]), second.get(order[0]));
            if (c != 0) {
                return ((Boolean) order[1]).booleanValue() ? -c : c;
            }
        }
        return compareValues(first.get(CePropertyID.SI_ID), second.get(CePropertyID.SI_ID));
    }

    // a condition is {"AND"|"OR", left, right}, {"LIKE", name, Pattern}, {"IN", name, List} or {op, name, literal}
    private boolean eval(Object[] cond, IProperties props) {
        String op = (String) cond[0];
        if (op.equals("AND")) {
            return eval((Object[]) cond[1], props) && eval((Object[]) cond[2], props);
        }
        if (op.equals("OR")) {
            return eval((Object[]) cond[1], props) || eval((Object[]) cond[2], props);
        }
        Object value = props.get(cond[1]);
        if (value == null) {
            return false;
        }
        if (op.equals("LIKE")) {
            return ((Pattern) cond[2]).matcher(value.toString()).matches();
        }
        if (op.equals("IN")) {
            List literals = (List) cond[2];
            for (int i = 0; i < literals.size(); i++) {
                if (compareValues(value, literals.get(i)) == 0) {
                    return true;
                }
            }
            return false;
        }
        int c = compareValues(value, cond[2]);
        if (op.equals("=")) {
            return c == 0;
        } else if (op.equals("!=") || op.equals("<>")) {
            return c != 0;
        } else if (op.equals("<")) {
            return c < 0;
        } else if (op.equals(">")) {
            return c > 0;
        } else if (op.equals("<=")) {
            return c <= 0;
        }
        return c >= 0;
    }

    private Object[] parseOr() {
        Object[] cond = parseAnd();
        while (accept("OR")) {
            cond = new Object[] {"OR", cond, parseAnd()};
        }
        return cond;
    }

    private Object[] parseAnd() {
        Object[] cond = parseTerm();
        while (accept("AND")) {
            cond = new Object[] {"AND", cond, parseTerm()};
        }
        return cond;
    }

    private Object[] parseTerm() {
        if (accept("(")) {
            Object[] cond = parseOr();
            expect(")");
            return cond;
        }
        if (accept("CHILDREN")) {
            expect("(");
            String relation = quoted(next(), '"');
            expect(",");
            String parents = quoted(next(), '"');
            expect(")");
            return new Object[] {"IN", "SI_ID", children(relation, parents)};
        }
        String name = next();
        if (!Character.isLetter(name.charAt(0))) {
            throw new IllegalArgumentException(name);
        }
        if (accept("LIKE")) {
            return new Object[] {"LIKE", name, like(quoted(next(), '\''))};
        }
        if (accept("IN")) {
            expect("(");
            List literals = new ArrayList();
            do {
                literals.add(literal(next()));
            } while (accept(","));
            expect(")");
            return new Object[] {"IN", name, literals};
        }
        String op = next();
        if (!OPERATORS.contains(op)) {
            throw new IllegalArgumentException(op);
        }
        return new Object[] {op, name, literal(next())};
    }

    // the ids of the children, in a relation that relationCond matches, of the objects that parentCond matches
    private List children(String relationCond, String parentCond) {
        try {
            QueryEvaluator relations = new QueryEvaluator("SELECT SI_ID FROM R WHERE " + relationCond, m_store);
            QueryEvaluator parents = new QueryEvaluator("SELECT SI_ID FROM R WHERE " + parentCond, m_store);
            List ids = new ArrayList();
            List all = m_store.getRelations();
            for (int i = 0; i < all.size(); i++) {
                Object[] relation = (Object[]) all.get(i);
                PropertyBag relationProps = new PropertyBag();
                relationProps.setProperty(CePropertyID.SI_NAME, relation[0]);
                PropertyBag parent = m_store.stored(relation[1]);
                if (parent != null && relations.matches(relationProps) && parents.matches(parent)) {
                    ids.add(relation[2]);
                }
            }
            return ids;
        } catch (SDKException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Object literal(String token) {
        if (token.charAt(0) == '\'') {
            return token.substring(1);
        }
        return Long.valueOf(token);
    }

    private static String quoted(String token, char quote) {
        if (token.charAt(0) != quote) {
            throw new IllegalArgumentException(token);
        }
        return token.substring(1);
    }

    // % is any text, _ any one character, [c] the character c
    private static Pattern like(String pattern) {
        StringBuffer regex = new StringBuffer();
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else {
                if (c == '[') {
                    c = pattern.charAt(++i);
                    i++;
                }
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    private static int compareValues(Object a, Object b) {
        a = normalize(a);
        b = normalize(b);
        if (a == null || b == null) {
            return (a == null) ? ((b == null) ? 0 : -1) : 1;
        }
        if (a instanceof Number || b instanceof Number) {
            try {
                return Long.compare(Long.parseLong(a.toString()), Long.parseLong(b.toString()));
            } catch (NumberFormatException e) {
                // compared as text
            }
        }
        int c = a.toString().compareToIgnoreCase(b.toString());
        return (c != 0) ? c : a.toString().compareTo(b.toString());
    }

    private static Object normalize(Object value) {
        if (value instanceof Boolean) {
            return Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
        }
        if (value instanceof Date) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy MM dd HH mm ss SSS", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return format.format((Date) value);
        }
        return value;
    }

    // names, numbers, operators and punctuation; a quoted string keeps its opening quote
    private static List tokenize(String query) {
        List tokens = new ArrayList();
        int i = 0;
        while (i < query.length()) {
            char c = query.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
                continue;
            } else if (c == '\'' || c == '"') {
                StringBuffer text = new StringBuffer().append(c);
                for (i++; query.charAt(i) != c || (i + 1 < query.length() && query.charAt(i + 1) == c); i++) {
                    if (query.charAt(i) == c) {
                        i++;
                    }
                    text.append(query.charAt(i));
                }
                i++;
                tokens.add(text.toString());
                continue;
            } else if (Character.isLetterOrDigit(c) || c == '_' || c == '-') {
                for (i++; i < query.length() && (Character.isLetterOrDigit(query.charAt(i))
                        || query.charAt(i) == '_' || query.charAt(i) == '.'); i++) {
                }
            } else if ("<>!".indexOf(c) >= 0 && i + 1 < query.length() && "=>".indexOf(query.charAt(i + 1)) >= 0) {
                i += 2;
            } else if ("=<>(),".indexOf(c) >= 0) {
                i++;
            } else {
                throw new IllegalArgumentException(query.substring(i));
            }
            tokens.add(query.substring(start, i));
        }
        return tokens;
    }

    private boolean isNext(String keyword) {
        return m_pos < m_tokens.size() && keyword.equalsIgnoreCase((String) m_tokens.get(m_pos));
    }

    private boolean accept(String keyword) {
        if (isNext(keyword)) {
            m_pos++;
            return true;
        }
        return false;
    }

    private void expect(String keyword) {
        if (!accept(keyword)) {
            throw new IllegalArgumentException(keyword);
        }
    }

    private String next() {
        return (String) m_tokens.get(m_pos++);
    }
}
