/*
 * Reads account, cloud-provider, policy and resource rows through the ASA persistence layer and
 * returns them as AsaAccount objects, id lists, JSON arrays or single ids. Most lookups filter the
 * AsaAccountConfiguration table on one column. The list readers share the private getAccounts,
 * which maps each row through AsaAccount.from. Account names and cloud type names are cached per
 * account id in two static Hashtables that fill on first lookup. The provider JSON array is built
 * when the class loads and can be rebuilt with setCloudProviders. Failures are handled differently
 * by different methods: some rethrow as RuntimeException, others log and return 0, null or an
 * empty or partial result.
 */
package com.adventnet.sym.adsm.asa.common;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.core.AsaAccount;
import com.adventnet.sym.adsm.asa.core.AsaCloudProvider;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ASAAccounts {

    private static final Logger LOGGER = LoggerFactory.getLogger(ASAAccounts.class);
    /**
     * Maps an account id to its ACCOUNT_NAME and is filled only by getAccountName; a cached entry
     * is returned without the row being read again.
     */
    private static Hashtable<Long, String> accountNames = new Hashtable<>();
    /**
     * Maps an account id to its provider's enum name and is filled only by
     * getCloudTypeFromAccountId; a lookup that finds no row is not cached, so it is queried again
     * next time.
     */
    private static Hashtable<Long, String> cloudTypes = new Hashtable<>();
    /**
     * Holds one {name, value} object per provider row, excluding the row named "all". The field is
     * volatile and replaced as a whole, so a reader sees either the old array or the complete new
     * one.
     */
    public static volatile JSONArray cloudProviders = new JSONArray();

    static {
        // Runs once on class load; a failure here is logged inside setCloudProviders and leaves
        // the empty array in place.
        setCloudProviders();
    }

    /**
     * Exactly one row must match. Zero or duplicate rows raise IllegalArgumentException carrying
     * the count, e.g. an unknown id 42 gives "0 accounts found with id 42".
     */
    public static AsaAccount getAccount(long accountId) {
        Criteria c = new Criteria(Column.getColumn("AsaAccountConfiguration", "ACCOUNT_ID"), accountId, QueryConstants.EQUAL);
        List<AsaAccount> accounts = getAccounts(c);
        if (accounts.size() != 1) {
            throw new IllegalArgumentException(String.format("%d accounts found with id %d", accounts.size(), accountId));
        }
        return accounts.get(0);
    }

    public static List<AsaAccount> getAllAccounts() {
        // A null criteria applies no filter, so every configured account is returned, licensed or
        // not, of any provider.
        return getAccounts(null);
    }

    public static List<AsaAccount> getAllAccounts(AsaCloudProvider cloudProvider) {
        // cloudProvider must not be null, because its id() is read to build the filter.
        Criteria criteria = new Criteria(Column.getColumn("AsaAccountConfiguration", "CLOUD_PROVIDER_ID"), cloudProvider.id(), QueryConstants.EQUAL);
        return getAccounts(criteria);
    }

    public static List<AsaAccount> getEnabledAccounts() {
        // "Enabled" here means IS_LICENSED is true; getDisabledAccounts is the same query with
        // false.
        Criteria criteria = new Criteria(Column.getColumn("AsaAccountConfiguration", "IS_LICENSED"), true, QueryConstants.EQUAL);
        return getAccounts(criteria);
    }


    /**
     * Shared reader behind the AsaAccount list methods. No matching rows gives an empty list.
     * DataAccessException is wrapped in an unchecked RuntimeException, so callers declare nothing
     * but still fail on a read error.
     */
    private static List<AsaAccount> getAccounts(Criteria c) {
        List<AsaAccount> accounts = new ArrayList<>();
        try {

            DataObject dataObject = CommonUtil.getAsaPersistence().get("AsaAccountConfiguration", c);
            Iterator itr = dataObject.getRows("AsaAccountConfiguration");
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                accounts.add(AsaAccount.from(row));
            }
        } catch (DataAccessException e) {
            throw new RuntimeException(e);
        }
        return accounts;
    }

    /**
     * Builds {value: ACCOUNT_ID, name: ACCOUNT_DISPLAY_NAME} for every account. Any exception is
     * logged, and the accounts added before it are still returned.
     */
    public static JSONArray getASAAccounts(){
        JSONArray accounts = new JSONArray();
        try {
            DataObject dataObject = CommonUtil.getAsaPersistence().get("AsaAccountConfiguration", (Criteria) null);
            Iterator itr = dataObject.getRows("AsaAccountConfiguration");
            while (itr.hasNext()) {
                JSONObject account = new JSONObject();
                Row row = (Row) itr.next();
                account.put("value",row.getLong("ACCOUNT_ID"));
                account.put("name",row.getString("ACCOUNT_DISPLAY_NAME"));
                accounts.put(account);
            }
        }catch (Exception e){
            LOGGER.error("Exception Occurred while getting asaaccounts",e);
        }
        return accounts;
    }

    /**
     * Takes the first row with IS_DEFAULT true. It returns 0 both when no row is flagged and when
     * the read fails, so callers cannot tell these cases apart.
     */
    public static Long getDefaultAccountId() {
        try {
            DataObject dataObject = AsaDOUtil.getDataObject("AsaAccountConfiguration","IS_DEFAULT",true,QueryConstants.EQUAL);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("AsaAccountConfiguration");
                return row.getLong("ACCOUNT_ID");
            }
        } catch (DataAccessException e) {
            LOGGER.error("Exception Occurred while getting default account id",e);
        }
        return 0L;
    }

    public static String getAccountName(Long accountId) {
        String accountName;
        try {
            // The cache is checked first; only a miss reaches the database.
            accountName = accountNames.get(accountId);
            if (accountName == null) {
                DataObject dataObject = AsaDOUtil.getDataObject("AsaAccountConfiguration", "ACCOUNT_ID", accountId, QueryConstants.EQUAL);
                Row row = dataObject.getFirstRow("AsaAccountConfiguration");
                // This is ACCOUNT_NAME, not the ACCOUNT_DISPLAY_NAME that getASAAccounts returns.
                accountName = row.getString("ACCOUNT_NAME");
                accountNames.put(accountId, accountName);
            }
            return accountName;
        }catch (Exception e){
            LOGGER.error("Exception while getting account name for ID {} ", accountId, e);
            return null;
        }
    }

    /**
     * Returns the enum name of the account's provider, resolved from CLOUD_PROVIDER_ID through
     * AsaCloudProvider.get. An empty result or an exception returns null without caching.
     */
    public static String getCloudTypeFromAccountId(Long accountId) {
        String cloudType = cloudTypes.get(accountId);
        try {
            if (cloudType != null) {
                return cloudType;
            }
            DataObject dataObject = AsaDOUtil.getDataObject("AsaAccountConfiguration", "ACCOUNT_ID", accountId, QueryConstants.EQUAL);
            if (dataObject.isEmpty()) {
                return cloudType;
            }
            Row row = dataObject.getFirstRow("AsaAccountConfiguration");
            Long cloudProviderId = row.getLong("CLOUD_PROVIDER_ID");
            cloudType = AsaCloudProvider.get(cloudProviderId).name();
            cloudTypes.put(accountId, cloudType);
            return cloudType;
        } catch (Exception exception) {
            LOGGER.error("There is no cloud type for the account id {}", accountId,exception);
        }
        return cloudType;
    }

    /**
     * Returns the account's CLOUD_PROVIDER_ID uncached. Any failure is logged and leaves the
     * initial 0.
     */
    public static Long getCloudProviderFromAccount(Long accountId) {
        Long cloudProviderId = 0L;
        try {
            DataObject dataObject = AsaDOUtil.getDataObject("AsaAccountConfiguration", "ACCOUNT_ID", accountId, QueryConstants.EQUAL);
            Row row = dataObject.getFirstRow("AsaAccountConfiguration");
            cloudProviderId = row.getLong("CLOUD_PROVIDER_ID");
        } catch (Exception exception) {
            LOGGER.error("There is no cloud for the account id {}", accountId,exception);
        }
        return cloudProviderId;
    }

    /**
     * Provider names are upper-cased. The field is assigned only after the whole loop succeeds, so
     * a failure keeps the previously published array.
     */
    public static void setCloudProviders(){
        JSONArray providers = new JSONArray();
        try{
            Criteria criteria = new Criteria(Column.getColumn("AsaCloudProvider", "CLOUD_PROVIDER_NAME"), "all", QueryConstants.NOT_EQUAL);
            DataObject dataObject = CommonUtil.getAsaPersistence().get("AsaCloudProvider", criteria);
            Iterator itr = dataObject.getRows("AsaCloudProvider");
            while (itr.hasNext()) {
                JSONObject cloudType = new JSONObject();
                Row row = (Row) itr.next();
                String cloudProviderName = row.getString("CLOUD_PROVIDER_NAME");
                Long cloudProviderId = row.getLong("CLOUD_PROVIDER_ID");
                cloudType.put("name",cloudProviderName.toUpperCase());
                cloudType.put("value",cloudProviderId);
                providers.put(cloudType);
            }
            cloudProviders = providers;
        }catch(Exception ex){
            LOGGER.error("Exception while collecting cloud providers",ex);
        }
    }

    /**
     * Unlike the AsaCloudProvider overload, this one returns ids only and logs DataAccessException
     * instead of throwing. On error it returns whatever ids were collected before the failure.
     */
    public static ArrayList<Long> getAllAccounts(Long cloudProviderId) {
        ArrayList<Long> accounts = new ArrayList<>();
        try {
            Criteria criteria = new Criteria(Column.getColumn("AsaAccountConfiguration", "CLOUD_PROVIDER_ID"), cloudProviderId, QueryConstants.EQUAL);
            DataObject dataObject = CommonUtil.getAsaPersistence().get("AsaAccountConfiguration", criteria);
            Iterator itr = dataObject.getRows("AsaAccountConfiguration");
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                accounts.add(row.getLong("ACCOUNT_ID"));
            }
        } catch (DataAccessException e) {
            LOGGER.error("Exception while getting accounts for cloud id {}", cloudProviderId, e);
        }
        return accounts;
    }


    /**
     * Returns the CLOUD_PROVIDER_ID stored on the AsaPolicy row, not a type name. It returns 0
     * when no policy matches or the read fails.
     */
    public static Long getCloudTypeFromPolicyId(Long policyId) {
        Long cloudProviderId = 0L;
        try {
            Criteria criteria = new Criteria(Column.getColumn("AsaPolicy", "POLICY_ID"), policyId, QueryConstants.EQUAL);
            DataObject dataObject = CommonUtil.getAsaPersistence().get("AsaPolicy", criteria);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("AsaPolicy");
                cloudProviderId = row.getLong("CLOUD_PROVIDER_ID");
            }
        } catch (DataAccessException e) {
            LOGGER.error("Exception while getting cloudtype from policy id {}", policyId, e);
        }
        return cloudProviderId;
    }

   public static Long getAccountIdFromResourceId(Long resourceId) {
        Long accountId = 0L;
        try {
            // A resource is matched on its UNIQUE_ID column. The resource's ACCOUNT_ID is
            // returned, with 0 when no row matches or an exception occurs.
            Criteria criteria = new Criteria(Column.getColumn("AsaResources", "UNIQUE_ID"), resourceId, QueryConstants.EQUAL);
            DataObject dataObject = CommonUtil.getAsaPersistence().get("AsaResources", criteria);
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("AsaResources");
                accountId = row.getLong("ACCOUNT_ID");
            }
        } catch (Exception exception) {
            LOGGER.error("Exception while getting accountId from resource id {}", resourceId, exception);
        }
        return accountId;
    }
    
    /**
     * Counts licensed accounts with an SQL COUNT(*) over the "asasource" connection instead of
     * loading rows. Unlike most readers here, it rethrows failures as RuntimeException.
     */
    public static int getEnabledAccountCount(){
    	int count = 0;
    	Connection conn = null;
    	DataSet dataSet = null;
    	try{
    		SelectQuery sq = new SelectQueryImpl(Table.getTable("AsaAccountConfiguration"));
    		// The alias lets the single value be read by name below, and the INTEGER type lets it
    		// be cast to int.
    		Column function = Column.createFunction("COUNT", new Object[] { "*" });
            function.setDataType("INTEGER");
            function.setColumnAlias("count_alias");
            sq.addSelectColumn(function);
    		sq.setCriteria(new Criteria(Column.getColumn("AsaAccountConfiguration", "IS_LICENSED"), true, QueryConstants.EQUAL));
    		RelationalAPI relApi = RelationalAPI.getInstance();
            conn = relApi.getConnection("asasource");
            dataSet = relApi.executeQuery(sq, conn);
            // COUNT(*) yields one row; if none comes back, count stays 0.
            if (dataSet.next()) {
                count = (int)dataSet.getValue("count_alias");
            }
    		return count;
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    		throw new RuntimeException("Failed to get enabled accounts",ex);
    	}
    	finally{
    		// The dataset and the connection are closed in separate try blocks, so a failure
    		// closing one still lets the other close.
    		try {
                if (dataSet != null) {
                    dataSet.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
    	}
    }

    public static List<AsaAccount> getDisabledAccounts() {
        Criteria criteria = new Criteria(Column.getColumn("AsaAccountConfiguration", "IS_LICENSED"), false, QueryConstants.EQUAL);
        return getAccounts(criteria);
    }

    /**
     * Reads the first matching row, sets IS_LICENSED and writes it back. DataAccessException from
     * the read or the update reaches the caller.
     */
    public static void enableDisableAccount(long accountId, boolean isEnable) throws DataAccessException {
        DataObject dataObject = AsaDOUtil.getDataObjectFromCriteria("AsaAccountConfiguration", new Criteria(new Column("AsaAccountConfiguration", "ACCOUNT_ID"), accountId, QueryConstants.EQUAL));
        Row row = dataObject.getFirstRow("AsaAccountConfiguration");
        row.set("IS_LICENSED", isEnable);
        dataObject.updateRow(row);
        CommonUtil.getAsaPersistence().update(dataObject);
    }
}
