package com.dranetor.client.logic;

public interface TraversalLogicConstants {
    /**
     * Number of Objects per page.
     */
    static final int OBJS_PER_PAGE = 20;
    /**
     * Number of pages per index.
     */
    static final int PAGES_PER_INDEX = 10;
}
