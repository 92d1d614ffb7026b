/*
 * Adds operator customization to the setup guide hooks. isParseCustSuccess decides whether a
 * customized email list applies by checking a settings flag and then looking up an MCC-keyed
 * config file. When the protocol system property is on, addElement and addNullListItem build a
 * list holding one protocol string per parsed list entry. modfiyIntent later reads that list by
 * the entry's position and adds a protocol_type extra, so the add calls must follow the same order
 * as the entries the index refers to. The display getters only return what the setters last
 * stored.
 */
package com.hihonor.email.activity.setup;

import android.content.Intent;
import android.text.TextUtils;

import com.android.email.activity.setup.AccountSetupFinal;
import com.android.mail.utils.LogUtils;
import com.hihonor.android.cust.HwCfgFilePolicy;
import com.hihonor.emailcommon.utility.HnUtility;

import java.io.File;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class HnCustAccountSetupGuideImpl extends HnCustAccountSetupGuide {
    final private static String TAG = "HnCustAccountSetupGuideImpl";

    final private static String PREF_EMAIL_SIM_OP = "email_sim_operator";

    final private static String PREF_EMAIL_SIM_OP_MCCMNC = "email_sim_operator_mccmnc";

    final private static String XML_NAME_BY_MCC = "/xml/email_logo_list_mcc.xml";

    final private static String XML_ELEMENT_CUST = "cust";

    final private static String XML_ELEMENT_LOGO_LIST = "logo_list";

    final private static String XML_ELEMENT_LOGO_ITEM = "logo_item";

    final private static String XML_ATTRIBUTE_MCCMNC = "mccmnc";

    final private static String XML_ATTRIBUTE_MVNOMASK_BEGIN = "mvnomask_begin";

    final private static String XML_ATTRIBUTE_MVNOMASK_END = "mvnomask_end";

    final private static String XML_ATTRIBUTE_DISPLAY_NAME = "displayname";

    final private static String XML_ATTRIBUTE_CHECKMVNO = "checkmvno";

    final private static String XML_ATTRIBUTE_DISPLAY_IMAGE = "displayimage";

    final private static String XML_ATTRIBUTE_IMAGE = "image";

    final private static String XML_ATTRIBUTE_LAYOUT_TYPE = "layouttype";

    final private static String XML_ATTRIBUTE_PROTOCOL = "protocol";

    final private static String XML_ATTRIBUTE_VALUE = "value";

    private File mFileByMcc = null;

    private boolean mIsDisplayImageType;

    private String mImageName;

    private String mAttributeValue;

    private String mAttributeName;

    private String mLayoutType;

    private AccountSetupFinal mAccountSetupFinal;

    /**
     * Read once when the class loads, so the system property is not read again later. Only the
     * exact string "true" enables protocol matching.
     */
    final private static boolean IS_PROTOCOL_TYPE = "true".equals(HnUtility
            .invokeSystemProperties("ro.config.em_match_protocol", "false", "get"));

    /**
     * Holds one protocol per entry, indexed in step with the parsed list; an empty string marks an
     * entry that has no protocol.
     */
    private ArrayList<String> mListProtocol = null;

    public HnCustAccountSetupGuideImpl(AccountSetupFinal activity) {
        mAccountSetupFinal = activity;
        mListProtocol = new ArrayList<String>();
    }

    @Override
    public boolean getDispalyImage() {
        return mIsDisplayImageType;
    }

    @Override
    public String getImageName() {
        return mImageName;
    }

    @Override
    public String getLayoutType() {
        return mLayoutType;
    }

    @Override
    public String getAttributeValue() {
        return mAttributeValue;
    }

    @Override
    public String getAttributeName() {
        return mAttributeName;
    }

    public void setDispalyImage(boolean isDisplay) {
        mIsDisplayImageType = isDisplay;
    }

    public void setImageName(String imageName) {
        mImageName = imageName;
    }

    public void setAttributeValue(String value) {
        mAttributeValue = value;
    }

    public void setAttributeName(String name) {
        mAttributeName = name;
    }

    public void setLayoutType(String layouttype) {
        mLayoutType = layouttype;
    }


    @Override
    public boolean isParseCustSuccess() {
        // Any setting value other than "true", including a missing one, yields "false". The method
        // then reports failure before touching the config file.
        String supportEasyMode = "true".equals(HnUtility.getSettingString(mAccountSetupFinal
                .getApplicationContext(), "use_extra_emaillist")) ? "true" : "false";
        if ("false".equals(supportEasyMode)) {
            return false;
        }
        try {
            // Access cust file of mcc
            mFileByMcc = HwCfgFilePolicy.getCfgFile(XML_NAME_BY_MCC, 0);
        } catch (NoClassDefFoundError e) {
            // Raised when the config file policy class cannot be loaded. The field then keeps its
            // earlier value, which is null on a first call, and the method returns false in that
            // case.
            LogUtils.d(TAG, "caught exception:" + e.toString());
        }
        return mFileByMcc != null;

    }

    @Override
    public void addElement(XmlPullParser node) {
        String protocol = null;
        // A node's protocol attribute is stored even when it is absent, so a list entry may be
        // null. modfiyIntent treats null and empty alike through TextUtils.isEmpty.
        if (IS_PROTOCOL_TYPE && node != null) {
            protocol = node.getAttributeValue(null, XML_ATTRIBUTE_PROTOCOL);
            LogUtils.infoIfEnabled(TAG, "parse xml : protocol = " + protocol);
            mListProtocol.add(protocol);
        }
    }

    @Override
    public void addNullListItem() {
        if (IS_PROTOCOL_TYPE) {
            mListProtocol.add("");
        }
    }

    @Override
    public Intent modfiyIntent(Intent intent, int currentIndx) {
        // currentIndx must lie within the protocol list, so the add calls must already have
        // covered that entry; when the flag is off the list is never read. For example, entries A
        // (protocol "imap") and B (added through addNullListItem) give index 0 an imap extra and
        // index 1 none.
        if (IS_PROTOCOL_TYPE && !TextUtils.isEmpty(mListProtocol.get(currentIndx))) {
            LogUtils.infoIfEnabled(TAG, "Intent pass param : protocol = "
                    + mListProtocol.get(currentIndx));
            intent.putExtra("protocol_type", mListProtocol.get(currentIndx));
        }
        return intent;
    }
}
