/*
 * Answers whether a search profile is enabled by reading its row from the search profile table,
 * through one shared stateless instance.
 */
package com.adventnet.sym.adsm.common.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

/**
 * The self-service search profiles (ADSMSearchProfile; profile 1 is the employee search).
 */
public class SearchProfileHandler
{
    private static final SearchProfileHandler INSTANCE = new SearchProfileHandler();

    public static SearchProfileHandler getInstance()
    {
        return INSTANCE;
    }

    /** Whether the admin turned the profile on (IS_ENABLED '1'). */
    public boolean isSearchProfileEnabled(Long searchProfileId) throws Exception
    {
        DataObject d = CommonUtil.getPersistence().get(SearchProfileConstants.ADSM_SEARCH_PROFILE_TABLE,
                new Criteria(Column.getColumn(SearchProfileConstants.ADSM_SEARCH_PROFILE_TABLE, SearchProfileConstants.SEARCH_PROFILE_ID), searchProfileId, QueryConstants.EQUAL));
        // String.valueOf lets a text "1" or a numeric 1 both count as enabled; a missing profile
        // gives false, and so does a null IS_ENABLED, which becomes "null".
        return !d.isEmpty() && "1".equals(String.valueOf(d.getFirstRow(SearchProfileConstants.ADSM_SEARCH_PROFILE_TABLE).get("IS_ENABLED")));
    }
}
