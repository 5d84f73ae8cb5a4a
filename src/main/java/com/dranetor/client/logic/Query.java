package com.dranetor.client.logic;

import com.dranetor.sdk.exception.SDKException;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * This class wraps a select statment in order to expose it's parts.  it is
 * a dumb structure that gives no semantic validation on the input strings
 * that are passed to it.
 */
public class Query implements Serializable {

    private String m_selectProps = "";
    private String m_table = "";
    private String m_whereClause = "";
    private String m_orderClause = "";
    private String m_indexOrderClause = "";
    private OrderByInfo[] m_orderByInfos = null;

    /**
     * Default Constructor.
     */
    private Query() {
    }

    /**
     * Constructor.
     *
     * @param selectProps select properties string (could be comma delimited).
     * @param table       table strings to query from.
     * @param whereClause where clause for the query string.
     * @param orderClause order by clause for the query string.
     */
    public Query(
            String selectProps,
            String table,
            String whereClause,
            String orderClause) {

        // Nulls become "" so that equals, hashCode and generateOrderByInfos never see null.
        m_selectProps = selectProps == null ? "" : selectProps;
        m_table = table == null ? "" : table;
        m_whereClause = whereClause == null ? "" : whereClause;
        m_orderClause = orderClause == null ? "" : orderClause;

        generateOrderByInfos();
        generateIndexOrderClause();
    }

    /**
     * Constructor.
     *
     * @param queryString query string to generate query from
     *
     * @throws SDKException if queryString is malformed
     */
    public Query(String queryString)
            throws SDKException {
        try {
            String selectProps = "";
            String table = "";
            String whereClause = "";
            String orderClause = "";

            // Keywords are searched for in an upper-cased copy so that they
            // match in any case; the parts are taken from the original string.
            String upcapQuery = queryString.toUpperCase();

            int selectIndex = upcapQuery.indexOf("SELECT");
            int fromIndex = upcapQuery.indexOf("FROM");
            int whereIndex = upcapQuery.indexOf("WHERE");
            // WHERE and FROM use their first occurrence but ORDER BY uses its last. Keywords are
            // matched as plain substrings, not as whole words.
            int orderIndex = upcapQuery.lastIndexOf("ORDER BY");

            // Now pull out the substrings that make up the query.
            int selPropsStart = selectIndex + "SELECT".length();
            // Ending one character before FROM drops the separator in front of it. For "SELECT
            // SI_ID FROM T", FROM is at 13, so characters 6 to 12 give " SI_ID", trimmed to
            // "SI_ID". With no FROM the end is -2, substring throws, and the catch turns that into
            // InvalidArg.
            int selPropsEnd = fromIndex - 1;
            selectProps = queryString.substring (selPropsStart, selPropsEnd).trim();

            int tblStart = fromIndex + "FROM".length();
            int tblEnd = whereIndex - 1;
            // If there is no where clause, then tblEnd will be negative.
            if (tblEnd <= 0) {
                // A missing WHERE gives tblEnd of -2, so the table falls back to ending before
                // ORDER BY.
                tblEnd = orderIndex - 1;
            }
            // If there is no order clause either, the table runs to the end.
            if (tblEnd <= 0) {
                tblEnd = queryString.length();
            }
            table = queryString.substring(tblStart, tblEnd).trim();

            // WHERE is taken only at an index above 0, so a WHERE at the very start is ignored.
            if (whereIndex > 0) {
                int whereStart = whereIndex + "WHERE".length();
                int whereEnd = orderIndex - 1;
                // If there is not order clause, then set whereEnd to the end
                // of the query string.
                if (whereEnd <= 0) {
                    whereEnd = queryString.length();
                }
                whereClause = queryString.substring(whereStart, whereEnd).trim();
            }

            if (orderIndex > 0) {
                int orderStart = orderIndex + "ORDER BY".length();
                int orderEnd = queryString.length();
                orderClause = queryString.substring(orderStart, orderEnd).trim();
            }

            m_selectProps = selectProps;
            m_table = table;
            m_whereClause = whereClause;
            m_orderClause = orderClause;

            generateOrderByInfos();
            generateIndexOrderClause();

        } catch (Exception e) {
            // Every failure, including a null queryString, is reported as InvalidArg, and the
            // original exception is not kept.
            throw new SDKException.InvalidArg();
        }
    }

    /**
     * creates OrderByInfo structures from m_orderClause.
     * If the order clause does not mention SI_ID, "SI_ID ASC" is added as
     * the last column so that there is at least one column providing
     * absolute ordering.  If SI_ID appears before the last column, the
     * columns after it are dropped.
     */
    protected void generateOrderByInfos() {

        // Upper-casing makes the SI_ID test case-insensitive, and the stored property names come
        // out upper-cased too.
        String orderClause = m_orderClause.toUpperCase();

        StringTokenizer strTknr =
                new StringTokenizer(
                        orderClause,
                        ",");
        int arraySize = strTknr.countTokens();
        boolean addId = false;

        // If users didn't specify SI_ID, then add it to the list.
        if (orderClause.indexOf("SI_ID") == -1) {
            arraySize++;
            addId = true;
        }

        // The extra slot from addId stays last and is filled after the loop. An empty clause gives
        // a single entry, "SI_ID ASC". "SI_NAME DESC" gives [SI_NAME DESC, SI_ID ASC].
        OrderByInfo[] tmpOrderByInfos = new OrderByInfo[arraySize];
        int i = 0;
        while (strTknr.hasMoreTokens()) {
            String token = strTknr.nextToken().trim();
            tmpOrderByInfos[i] = new OrderByInfo(token);

            // If we found SI_ID, make it the last ordering condition.
            if ((token.indexOf("SI_ID") != -1) &&
                    (strTknr.hasMoreTokens())) {
                // This sets m_orderByInfos;
                m_orderByInfos = new OrderByInfo[i + 1];
                System.arraycopy(
                        tmpOrderByInfos,
                        0,
                        m_orderByInfos,
                        0,
                        i + 1);
                return;
            }
            i++;
        }

        // This sets m_orderByInfos;
        m_orderByInfos = tmpOrderByInfos;
        if (addId) {
            m_orderByInfos[m_orderByInfos.length - 1] =
                    new OrderByInfo("SI_ID ASC");
        }
    }

    /**
     * Convert m_orderByInfos to an order clause string used to query the
     * TOP N records for an index.
     */
    protected void generateIndexOrderClause() {
        // This appends to m_indexOrderClause, so that field must be empty beforehand. It must also
        // run after generateOrderByInfos, because it reads m_orderByInfos. setOrderClause clears
        // the field before calling it.
        for (int i = 0; i < m_orderByInfos.length; i++) {
            if (i != 0) {
                m_indexOrderClause = m_indexOrderClause + " , ";
            }
            m_indexOrderClause =
                    m_indexOrderClause + m_orderByInfos[i].m_propertyName;

            // An entry with ">" is ascending and is written with no keyword. Any other operator,
            // including the empty one left by a blank segment, adds DESC. "name desc" becomes
            // "NAME DESC , SI_ID".
            if (!m_orderByInfos[i].m_compOp.equals(">")) {
                m_indexOrderClause = m_indexOrderClause + " DESC";
            }
        }
    }

    /**
     * The where clause has no part in the derived order fields, so nothing needs to be regenerated
     * here.
     */
    void setWhereClause(String whereClause) {
        m_whereClause = whereClause;
    }

    void setOrderClause(String orderClause) {
        m_orderClause = orderClause;
        m_indexOrderClause = "";
        generateOrderByInfos();
        generateIndexOrderClause();
    }

    public String getSelectProps() {
        return m_selectProps;
    }

    public String getTable() {
        return m_table;
    }

    public String getWhereClause() {
        return m_whereClause;
    }

    public String getOrderClause() {
        return m_orderClause;
    }

    public OrderByInfo[] getOrderByInfos() {
        return m_orderByInfos;
    }

    public boolean equals(Object obj) {
        if (obj instanceof Query) {
            Query query = (Query) obj;
            // Only the four clauses are compared, ignoring case. The order infos and index clause
            // derive from the order clause, so they are left out.
            return (m_selectProps.equalsIgnoreCase(query.getSelectProps()) &&
                    m_table.equalsIgnoreCase(query.getTable()) &&
                    m_whereClause.equalsIgnoreCase(query.getWhereClause()) &&
                    m_orderClause.equalsIgnoreCase(query.getOrderClause()));
        } else {
            return false;
        }
    }

    /**
     * @return a hash code that equal queries share, whatever their case
     */
    public int hashCode() {
        return (m_selectProps + m_table + m_whereClause + m_orderClause).toUpperCase().hashCode();
    }

    public String getIndexOrderClause() {
        return m_indexOrderClause;
    }

    /**
     * Class that specifies information for order by query strings. 
     */
    public static class OrderByInfo implements Serializable {

        private String m_propertyName = "";
        private String m_compOp = "";
        private String m_oppositeCompOp = "";
        private boolean m_isByDate = false;

        /**
         * Constructor.
         *
         * @param orderBySegment order by segment of a query string to generate a comparison
         *                       and operator for the OrderByInfo from.
         */
        public OrderByInfo(String orderBySegment) {
            StringTokenizer strTknr =
                    new StringTokenizer(orderBySegment, " ");

            // A blank segment leaves every field at its default, with an empty name and operator.
            if (strTknr.countTokens() > 0) {
                m_propertyName = strTknr.nextToken().trim();
                // Ascending is the default when no direction follows the name.
                m_compOp = ">";
                m_oppositeCompOp = "<";

                // countTokens now counts only the tokens left after the name.
                if (strTknr.countTokens() > 0) {
                    String operator = strTknr.nextToken().trim();
                    if (operator.trim().equalsIgnoreCase("ASC")) {
                        m_compOp = ">";
                        m_oppositeCompOp = "<";
                    } else {
                        // Any word other than ASC, not just DESC, is treated as descending.
                        m_compOp = "<";
                        m_oppositeCompOp = ">";
                    }
                }
                m_isByDate = isDateField(m_propertyName);
            }
        }

        /** 
         * Simple test to detect certain well known system date properties.
         * <p>It does a simple case-insensitive comparison.</p>
         *
         * @param propertyName
         *  the progID of the property
         * @return <code>true</code> if and only if it is one of the well-known date properties,
         *  otherwise <code>false</code>
         */
        protected boolean isDateField(String propertyName) {
            return ("SI_UPDATE_TS".equalsIgnoreCase(propertyName) ||
                    "SI_CREATION_TIME".equalsIgnoreCase(propertyName) ||
                    "SI_LAST_RUN_TIME".equalsIgnoreCase(propertyName) ||
                    "SI_STARTTIME".equalsIgnoreCase(propertyName));
        }

        /**
         * get the property name used in the query string.
         * 
         * @return The property name from this order by query.
         */
        public String getPropertyName() {
            return m_propertyName;
        }

        /**
         * get the comparison operator for this query.
         * 
         * @return The comparison operator desired from this order by query.
         */
        public String getCompOp() {
            return m_compOp;
        }

        /**
         * get the opposite comparison operator for this query.
         * 
         * @return The opposite comparison operator desired from this order by query.
         */
        public String getOppositeCompOp() {
            return m_oppositeCompOp;
        }

        /**
         * get whether this sort sequence is on a date field.
         * 
         * @return The boolean for whether this is a date sort
         */
        public boolean isByDate() {
            return m_isByDate;
        }
    }
}
