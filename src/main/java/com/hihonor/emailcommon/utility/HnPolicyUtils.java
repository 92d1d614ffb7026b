/*
 * Carries a policy flag that forbids simple device passwords in three forms: a Parcel int, a
 * cursor column and a ContentValues entry. It does so only when a system property switches the
 * feature on. The switch is read once when the class loads; when it is off, each method returns
 * its input unchanged, returns false or does nothing. Writer and reader of the same Parcel must
 * see the same switch, since the flag takes an int slot only when it is on.
 */
package com.hihonor.emailcommon.utility;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;

/**
 * 邮箱策略支持不允许使用简单密码功能
 */
public class HnPolicyUtils {
    /**
     * 系统属性 ro.config.not_allow_simple_pwd 默认为false,true[设备支持不可设置简单密码功能],false[设备不支持不可设置简单密码功能]
     */
    private static boolean sEnablePolicy = "true".equals(
            HnUtility.invokeSystemProperties("ro.config.not_allow_simple_pwd", "false", "get"));

    /**
     * 服务端不允许设置简单密码
     */
    private static final String DONT_ALLOW_SIMPLE_DEVICE_PASSWORD = "dontAllowSimpleDevicePassword";

    public static void writePolicyFlag(Parcel dest, boolean dontAllowSimplePwd) {
        if (!sEnablePolicy || dest == null) {
            return;
        }
        // Written as 1 or 0; readPolicyFlag treats only 1 as true.
        dest.writeInt(dontAllowSimplePwd ? 1 : 0);
    }

    public static boolean readPolicyFlag(Parcel in) {
        if (!sEnablePolicy || in == null) {
            return false;
        }

        // Consumes one int, so this call must sit at the same position in the read sequence as
        // writePolicyFlag does in the write sequence.
        int flag = in.readInt();
        return flag == 1;
    }

    /**
     * cursor projection + dontAllowSimpleDevicePassword
     *
     * @param projection cursor need data column
     * @return new projection
     */
    public static String[] addProjectionColumn(String[] projection) {
        if (!sEnablePolicy || projection == null) {
            return projection;
        }

        // Copies into an array one element longer, e.g. {_id, name} becomes {_id, name,
        // dontAllowSimpleDevicePassword}; the caller's array is left unchanged.
        String[] newProjection = new String[projection.length + 1];
        System.arraycopy(projection, 0, newProjection, 0, projection.length);
        newProjection[projection.length] = DONT_ALLOW_SIMPLE_DEVICE_PASSWORD;
        return newProjection;
    }

    /**
     * Put DONT_ALLOW_SIMPLE_DEVICE_PASSWORD value.
     *
     * @param values ContentValues Object
     * @param value policy value
     */
    public static void putPolicyValue(ContentValues values, boolean value) {
        if (!sEnablePolicy || values == null) {
            return;
        }
        // Stored under the same column name that addProjectionColumn appends and readPolicyValue
        // reads.
        values.put(DONT_ALLOW_SIMPLE_DEVICE_PASSWORD, value);
    }

    /**
     * Read DONT_ALLOW_SIMPLE_DEVICE_PASSWORD value from cursor.
     *
     * @param cursor cursor
     * @return true, policy is set
     */
    public static boolean readPolicyValue(Cursor cursor) {
        if (!sEnablePolicy || cursor == null || cursor.isClosed()) {
            return false;
        }
        final int columnIndex = cursor.getColumnIndex(DONT_ALLOW_SIMPLE_DEVICE_PASSWORD);
        // A cursor built without the added column, for example from a projection not passed
        // through addProjectionColumn, reads as false instead of failing.
        if (columnIndex == -1) {
            return false;
        }
        // Only a stored 1 counts as set; 0 or any other value reads as false.
        return cursor.getInt(columnIndex) == 1;
    }
}
