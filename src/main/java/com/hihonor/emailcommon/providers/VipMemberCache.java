package com.hihonor.emailcommon.providers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/**
 * Vip emial address cache
 * To reduce the time spend on the vip feature, the cache design approach is used
 *
 */
public class VipMemberCache {
    private static final String TAG = "VipMemberCache";
    private static final Uri vipMemberUri = Uri.parse("content://com.android.email.provider/vipmember");
    private static final String EMAIL_ADDRESS = "emailAddress";
    private static final String[] emailAddressProjection = new String[]{ EMAIL_ADDRESS };
    private static final Object lock = new Object();
    private static HashSet<String> vipAddresses = new HashSet<String>();
    private static boolean needRefresh = true;

    /**
     * vip邮箱地址列表全局缓存，需要重新加载
     * @param context context
     * @return vipAddresses vIP 联系人地址列表
     */
    private static HashSet<String> loadVipAddresses(Context context) {
        vipAddresses.clear();
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver()
                    .query(vipMemberUri, emailAddressProjection, null, null, null);

            if (null == cursor || 0 == cursor.getCount()) {
                return vipAddresses;
            } else {
                LogUtils.d(TAG, "getAllVipAddresses context->has vip address");
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String emailAddress
                            = cursor.getString(cursor.getColumnIndex(EMAIL_ADDRESS)).toLowerCase(java.util.Locale.ENGLISH);
                    vipAddresses.add(emailAddress);
                    cursor.moveToNext();
                }
                return vipAddresses;
            }
        } catch (RuntimeException ex) {
            LogUtils.e(TAG, "getAllVipAddresses context->ex:", ex);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return vipAddresses;
    }

    /**
     * vip邮箱地址列表全局缓存，需要重新加载
     * @param sSQLiteDatabase 数据库
     * @return vipAddresses vIP 联系人地址列表
     */
    private static HashSet<String> loadVipAddressesFromDb(SQLiteDatabase sSQLiteDatabase) {
        vipAddresses.clear();
        Cursor cursor = null;
        try {
            String sql = " SELECT " + EMAIL_ADDRESS + " FROM VipMember";
            cursor = sSQLiteDatabase.rawQuery(sql,null);
            if (cursor == null || 0 == cursor.getCount()) {
                return vipAddresses;
            } else {
                LogUtils.d(TAG, "getAllVipAddresses db->has vip address");
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    LogUtils.d(TAG, "getAllVipAddresses sAddressList.add- " + "db>");
                    String emailAddress
                            = cursor.getString(cursor.getColumnIndex(EMAIL_ADDRESS)).toLowerCase(Locale.US);
                    vipAddresses.add(emailAddress);
                    cursor.moveToNext();
                }
                return vipAddresses;
            }
        } catch (RuntimeException ex) {
            LogUtils.e(TAG, "getAllVipAddresses db->ex:", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return vipAddresses;
    }

    /**
     * Builds an SQL clause matching messages whose sender is one of the cached vip addresses
     *
     * @return SQL clause for filtering vip email
     */
    private static String buildFilterSql() {
        StringBuilder finalClause = new StringBuilder(" AND ( ");

        Iterator<String> iterator = vipAddresses.iterator();
        while (iterator.hasNext()) {
            // Escape single quotes so the address stays inside the SQL string literal
            String addressFilter = iterator.next().replace("'", "''");
            String likeFilter = addressFilter.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
            finalClause.append("lower(fromList)");
            finalClause.append(" LIKE '");
            finalClause.append(likeFilter);
            finalClause.append("\u0002");
            finalClause.append("%' ESCAPE '\\' OR ");
            finalClause.append("lower(fromList)");
            finalClause.append(" = '");
            finalClause.append(addressFilter);
            finalClause.append("' OR ");
        }
        finalClause.append(" NULL )");
        return finalClause.toString();
    }

    /**
     * Query the vip address list from the vip member provider
     * @param context context
     * @return vipAddresses vIP 联系人地址列表
     */
    public static HashSet<String> queryVipAddresses(Context context) {
        HashSet<String> vipAddresses = new HashSet<>();
        if (null == context) {
            LogUtils.w(TAG, "getVipAddressesFromDB->context is null and return");
            return vipAddresses;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(vipMemberUri, emailAddressProjection, null, null, null);
            if (null == cursor || 0 == cursor.getCount()) {
                return vipAddresses;
            } else {
                LogUtils.d(TAG, "getVipAddressesFromDB->has vip address");
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String emailAddress
                            = cursor.getString(cursor.getColumnIndex(EMAIL_ADDRESS)).toLowerCase(java.util.Locale.US);
                    vipAddresses.add(emailAddress);
                    cursor.moveToNext();
                }
                return vipAddresses;
            }
        } catch (RuntimeException ex) {
            LogUtils.e(TAG, "getVipAddressesFromDB->ex:", ex);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return vipAddresses;
    }

    /**
     * Get vip email filter
     * @param context context
     * @return finalClause SQL string for filtering vip email
     */
    public static String getVipFilter(Context context) {
        String finalClause;
        synchronized (lock) {
            if (isNeedToRefresh()) {
                LogUtils.d(TAG, "getVipFilter->isNeedToRefresh");
                loadVipAddresses(context);
            }
            updateRefreshFlag(false);
            // Generate finalClause
            finalClause = buildFilterSql();
        }
        return finalClause;
    }

    /**
     * Get vip email filter
     * @param sSQLiteDatabase 数据库
     * @return finalClause SQL string for filtering vip email
     */
    public static String getVipFilterFromDb(SQLiteDatabase sSQLiteDatabase) {
        String finalClause;
        synchronized (lock) {
            if (isNeedToRefresh()) {
                LogUtils.d(TAG, "getVipFilter->isNeedToRefresh");
                loadVipAddressesFromDb(sSQLiteDatabase);
            }
            updateRefreshFlag(false);
            // Generate finalClause
            finalClause = buildFilterSql();
        }
        return finalClause;
    }

    /**
     * Judge a email address is vip address(included in vip email address list)
     *
     * @return 1 when it is vip address and 0 otherwise.
     */
    public static int isVipAddress(String fromEmailAddress) {
        if (TextUtils.isEmpty(fromEmailAddress)) {
            LogUtils.w(TAG, "isContainted-> error from");
            return 0;
        }
        synchronized (lock) {
            return vipAddresses.contains( fromEmailAddress.toLowerCase(Locale.US)) ? 1 : 0;
        }
    }

    /**
     * Provide current refresh flag
     *
     * @return whether the vip address cache needs to be reloaded
     */
    private static synchronized boolean isNeedToRefresh() {
        return needRefresh;
    }

    /**
     * Sets whether the vip address cache needs to be reloaded
     * @param needToRefresh
     */
    public static void setNeedToRefresh(boolean needToRefresh) {
        synchronized (lock) {
            updateRefreshFlag(needToRefresh);
        }
    }

    /**
     * Update current refresh flag
     *
     * @param needToRefresh
     */
    private static void updateRefreshFlag(boolean needToRefresh) {
        needRefresh = needToRefresh;
    }
}
