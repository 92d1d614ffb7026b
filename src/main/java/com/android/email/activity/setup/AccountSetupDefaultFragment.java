/*
 * Shows a grid of email provider logos above a login form and records the chosen provider in the
 * shared SetupDataFragment. onCreateView resets the setup data's suffixes and type key, sets up
 * the LoginViewsProcessor, then builds the grid. Building the grid reads the display-name map,
 * fills entities from a custom logo XML file if one exists or otherwise from the bundled asset,
 * and collects supported suffixes. Those suffixes then become the login address hint. A grid tap
 * either starts an OAuth 2.0 login or sets the account type and notifies the hosting Callback. A
 * handoff notice dialog may also be shown, and it is dismissed when the view is destroyed.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.android.baseutils.LogUtils;
import com.android.email.activity.UiUtilities;
import com.android.email.oauth20.OAuth2Utils;
import com.android.mail.utils.HnMultiWindowHelper;
import com.android.mail.utils.Utils;
import com.hihonor.android.widget.HwGridView;
import com.hihonor.email.R;
import com.hihonor.email.entity.EmailTypeEntity;
import com.hihonor.email.handoff.HandOffManager;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailmdm.MdmPolicyManager;
import com.hihonor.mail.utils.CommonHelper;
import com.hihonor.mail.utils.DoubleClickUtil;
import com.hihonor.mail.utils.EmailOperatorCustomization;
import com.hihonor.uikit.hwimageview.widget.HwImageView;
import com.hihonor.uikit.hwtextview.widget.HwTextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AccountSetupDefaultFragment extends AccountSetupFragment {
    private AlertDialog alertDialog;
    /**
     * Set from the logo_list element's displayimage attribute. When false the adapter shows names
     * only and never binds icons.
     */
    boolean displayImage;
    /**
     * Grid position i maps straight to entities.get(i) in both the adapter and the click listener,
     * so list order is display order.
     */
    ArrayList<EmailTypeEntity> entities;
    private HwGridView gridView;
    private LoginViewsProcessor loginViewsProcessor;
    private LogoImageAdapter logoAdapter;
    private LinearLayout logoContainer;
    /**
     * Maps a logo's value (type key) to a display name. addEntry falls back to it when the XML
     * item has an empty displayname.
     */
    private Map<String, String> logoDisplayNames;
    private String otherSupportSuffixes = "";
    /**
     * Comma-joined suffixes of every shown logo, plus the Exchange suffixes and
     * otherSupportSuffixes. It is passed to the login form as its address hint.
     */
    private StringBuilder supportSuffixes;

    class LogoListOnItemClickListener implements AdapterView.OnItemClickListener {
        LogoListOnItemClickListener() {
        }

        @Override // android.widget.AdapterView.OnItemClickListener
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
            // Repeated taps reported by DoubleClickUtil for this grid are ignored, so one choice
            // does not start two logins.
            if (adapterView != null && DoubleClickUtil.isDoubleClick(adapterView.getId())) {
                return;
            }
            SetupDataFragment setupData = AccountSetupDefaultFragment.this.getSetupData();
            EmailTypeEntity emailTypeEntity = AccountSetupDefaultFragment.this.entities.get(i);
            if (setupData == null || emailTypeEntity == null) {
                LogUtils.w("AccountSetupDefaultFragment", "setupData or email type is null");
                return;
            }
            String typeKey = emailTypeEntity.getTypeKey();
            // The entity title holds the supportSuffixes string, so the setup data receives that
            // item's suffixes.
            setupData.setSupportSuffixes(emailTypeEntity.getTitle());
            setupData.setEmailTypeKey(typeKey);
            // OAuth-capable type keys start their own login flow and return before the account
            // type is set or the Callback runs. Only the gmail case also reports an analytics
            // event.
            if (OAuth2Utils.isOAuth20LoginSupported(typeKey)) {
                LogUtils.i("AccountSetupDefaultFragment", "appauth->onItemClick->login gmail account.");
                OAuth2Utils.startOauth2LoginByEmail(AccountSetupDefaultFragment.this.getActivity(), typeKey);
                if (OAuth2Utils.isGmailAccount(typeKey)) {
                    EmailBigDataReport.reportFormatted(1096, "{ITEM_TYPE:%s}", typeKey);
                    return;
                }
                return;
            }
            // A non-empty tip wins, as for the Exchange item whose tip is
            // "com.android.email.exchange". Otherwise a subtitle of exactly "Exchange" maps to the
            // Exchange package, and everything else, such as XML items with an empty tip, maps to
            // "com.android.email".
            setupData.setAccountType(!TextUtils.isEmpty(emailTypeEntity.getTip()) ? emailTypeEntity.getTip() : "Exchange".equals(emailTypeEntity.getSubtitle()) ? "com.android.email.exchange" : "com.android.email");
            if (AccountSetupDefaultFragment.this.getActivity() instanceof Callback) {
                ((Callback) AccountSetupDefaultFragment.this.getActivity()).onAccountTypeSelected();
            }
        }
    }

    private void loadLogoList() {
        // With a custom logo file present, the Exchange item is placed first, or last when the
        // customization asks for it. With only the bundled asset no Exchange item is added here.
        if (new File(getLogoFilePath()).exists()) {
            if (!EmailOperatorCustomization.isExchangePositionCustom(getActivity())) {
                addExchangeItem();
            }
            parseLogoList(false);
            if (EmailOperatorCustomization.isExchangePositionCustom(getActivity())) {
                addExchangeItem();
            }
        } else {
            parseLogoList(true);
        }
    }

    private void initLogoGrid(View view) {
        this.logoContainer = (LinearLayout) UiUtilities.findChildView(view, R.id.logo_item_container);
        this.logoAdapter = new LogoImageAdapter(getContext());
        // Must run before updateLogoItems, because addEntry reads logoDisplayNames without a null
        // check.
        buildLogoDisplayNames();
        updateLogoItems();
        this.gridView = (HwGridView) UiUtilities.findChildView(view, R.id.logo_grid_view);
        // Column count depends on entities.size(), so it is computed only after updateLogoItems
        // has filled the list.
        updateGridColumns();
        this.gridView.setAdapter(this.logoAdapter);
        this.gridView.setOnItemClickListener(new LogoListOnItemClickListener());
        // Mode 2 is View.OVER_SCROLL_NEVER.
        this.gridView.setOverScrollMode(2);
        this.gridView.setExtensible(true);
    }

    private View inflateLayout(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        int i;
        if (Utils.shouldUseLandscapeTwoPane(getActivity())) {
            i = R.layout.account_setup_default_land;
        } else {
            i = R.layout.account_setup_default;
        }
        return createView(layoutInflater, viewGroup, i, -1);
    }

    class LogoImageAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        @Override // android.widget.Adapter
        public long getItemId(int i) {
            return (long) i;
        }

        @Override // android.widget.Adapter
        public Object getItem(int i) {
            return Integer.valueOf(i);
        }

        LogoImageAdapter(Context context) {
            this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        }

        private void bindView(View convertView, HwTextView nameView, EmailTypeEntity entity) {
            HwImageView hwImageView = (HwImageView) convertView.findViewById(R.id.icon);
            if (hwImageView != null) {
                hwImageView.setImageBitmap(entity.getIcon());
                // The content description is the domain part of the type key, with "gmail.com"
                // written in a spaced form.
                String domainPart = CommonHelper.getDomainPart(entity.getTypeKey());
                if ("gmail.com".equalsIgnoreCase(domainPart)) {
                    domainPart = "g mail.com";
                }
                if (nameView != null && !TextUtils.isEmpty(nameView.getText())) {
                    // When the name label already shows text, the description is replaced with
                    // ".".
                    domainPart = ".";
                }
                hwImageView.setContentDescription(domainPart);
            }
        }

        @Override // android.widget.Adapter
        public int getCount() {
            return AccountSetupDefaultFragment.this.entities.size();
        }

        @Override // android.widget.Adapter
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Recycled views are reused, and both the label and icon are rebound each time because
            // the old content belongs to another position.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.grid_logo_item, viewGroup, false);
            }
            EmailTypeEntity emailTypeEntity = AccountSetupDefaultFragment.this.entities.get(i);
            if (emailTypeEntity != null) {
                HwTextView hwTextView = (HwTextView) convertView.findViewById(R.id.name);
                if (hwTextView != null) {
                    // The "@gmail.com" entry shows a sign-in label resource instead of its
                    // subtitle.
                    if ("@gmail.com".equals(emailTypeEntity.getTypeKey())) {
                        hwTextView.setText(R.string.sign_in_with_google);
                    } else {
                        hwTextView.setText(emailTypeEntity.getSubtitle());
                    }
                }
                if (AccountSetupDefaultFragment.this.displayImage) {
                    bindView(convertView, hwTextView, emailTypeEntity);
                }
            }
            return convertView;
        }
    }

    private void buildLogoDisplayNames() {
        if (this.logoDisplayNames == null) {
            this.logoDisplayNames = new HashMap();
        }
        String[] stringArray = getResources().getStringArray(R.array.logo_value_array);
        String[] stringArray2 = getResources().getStringArray(R.array.logo_display_name_array);
        // Values and names pair by index, so unequal lengths would mismatch them. The map is then
        // left unfilled, and addEntry falls back to an empty subtitle.
        if (stringArray.length != stringArray2.length) {
            LogUtils.w("AccountSetupDefaultFragment", "The logo value and display name array length is not equal, just return");
            return;
        }
        for (int i = 0; i < stringArray.length; i++) {
            this.logoDisplayNames.put(stringArray[i], stringArray2[i]);
        }
    }

    static AccountSetupDefaultFragment newInstance() {
        return new AccountSetupDefaultFragment();
    }

    private void updateGridColumns() {
        int i;
        // Up to 4 columns on phone layouts or when the activity is narrower than 600, otherwise up
        // to 8.
        if (Utils.isPhoneLayout(getResources()) || !Utils.fitsInActivityWidth(600, getActivity())) {
            i = 4;
        } else {
            i = 8;
        }
        int size = this.entities.size();
        // Spread the items evenly over the needed number of rows
        if (size > i) {
            // The rows needed at the maximum width are rounded up, then columns are spread evenly
            // over those rows. For example, 9 items with a maximum of 4 give (9+3)/4 = 3 rows,
            // then (9+2)/3 = 3 columns, so the grid is 3 by 3 rather than 4, 4, 1.
            int i2 = ((size + i) - 1) / i;
            if (i2 > 0) {
                i = ((size + i2) - 1) / i2;
            }
        } else {
            // Fewer items than the maximum get exactly one column each. An empty list yields 0
            // columns.
            i = size;
        }
        this.gridView.setNumColumns(i);
    }

    private void showEmptyAccountDialog() {
        // Closes any earlier dialog first so only one notice exists and its reference is not lost.
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.handoff_notice_title);
        builder.setMessage(R.string.handoff_notice_empty_account);
        builder.setPositiveButton(R.string.ok, null);
        this.alertDialog = builder.create();
        this.alertDialog.show();
    }

    private void appendSupportSuffixes() {
        // Appended after parseLogoList, whose item suffixes each end with a comma. With items
        // "@a.com" and "@b.com", for example, the result is "@a.com,@b.com," followed by the
        // Exchange suffixes and then ",others" if set.
        this.supportSuffixes.append(getString(R.string.account_setup_account_type_exchange_support_suffixes));
        if (!TextUtils.isEmpty(this.otherSupportSuffixes)) {
            this.supportSuffixes.append(",").append(this.otherSupportSuffixes);
        }
    }

    private void updateLogoItems() {
        if (this.entities == null) {
            this.entities = new ArrayList<>();
        }
        // Cleared so that a repeated call rebuilds the list instead of appending duplicates.
        this.entities.clear();
        loadLogoList();
        // When policy disallows POP3/IMAP, only the Exchange item remains. supportSuffixes keeps
        // the parsed suffixes, because it was built during parsing.
        if (!MdmPolicyManager.getInstance().isPop3ImapAllowed()) {
            LogUtils.i("AccountSetupDefaultFragment", "updateLogoItem->disallow imap/pop3.");
            this.entities.clear();
            addExchangeItem();
        }
        this.logoAdapter.notifyDataSetChanged();
        appendSupportSuffixes();
    }

    private void addExchangeItem() {
        // The Exchange item carries an empty type key and the Exchange package as its tip, which
        // onItemClick uses as the account type.
        addEntry(HnUtils.drawableToBitmap(getActivity().getDrawable(R.drawable.ic_exchange)), getString(R.string.account_setup_account_type_exchange_action), getString(R.string.account_setup_account_type_exchange_support_suffixes), "", "com.android.email.exchange");
    }

    private void addEntryWithoutPackage(Bitmap bitmap, String str, String str2, String str3) {
        addEntry(bitmap, str, str2, str3, "");
    }

    private void addEntry(Bitmap bitmap, String str, String str2, String str3, String str4) {
        // XmlPullParser returns null for a missing attribute, so an item without a displayname or
        // value attribute is silently dropped.
        if (str != null && str3 != null) {
            EmailTypeEntity emailTypeEntity = new EmailTypeEntity();
            emailTypeEntity.setIcon(bitmap);
            // An explicit display name is used as is. Only an empty name with a non-empty type key
            // is looked up in logoDisplayNames, and the subtitle becomes "" when the key is
            // absent.
            if (!TextUtils.isEmpty(str) || TextUtils.isEmpty(str3)) {
                emailTypeEntity.setSubtitle(str);
            } else {
                if (!this.logoDisplayNames.containsKey(str3)) {
                    emailTypeEntity.setSubtitle("");
                } else {
                    emailTypeEntity.setSubtitle(this.logoDisplayNames.get(str3));
                }
            }
            emailTypeEntity.setTitle(str2);
            emailTypeEntity.setTypeKey(str3);
            emailTypeEntity.setTip(str4);
            this.entities.add(emailTypeEntity);
        }
    }

    private void dismissDialog() {
        AlertDialog alertDialog2 = this.alertDialog;
        if (alertDialog2 != null) {
            if (alertDialog2.isShowing()) {
                this.alertDialog.dismiss();
            }
            // Cleared even when the dialog was not showing, so a later call never dismisses a
            // stale instance.
            this.alertDialog = null;
        }
    }

    private void parseLogoList(boolean isAssets) {
        // Rebuilt on each parse so suffixes from an earlier load are not carried over.
        this.supportSuffixes = new StringBuilder();
        InputStream inputStream = null;
        try {
            if (isAssets) {
                inputStream = getContext().getAssets().open("email_logo_list.xml");
            } else {
                inputStream = new FileInputStream(getLogoFilePath());
            }
            XmlPullParser newPullParser = Xml.newPullParser();
            newPullParser.setInput(inputStream, null);
            int next = newPullParser.next();
            // Event 1 is END_DOCUMENT, 2 is START_TAG and 3 is END_TAG.
            while (next != 1) {
                if (next == 2 && "logo_list".equals(newPullParser.getName())) {
                    // Images are shown unless the attribute is exactly "false". A missing
                    // attribute keeps them on.
                    this.displayImage = !"false".equals(newPullParser.getAttributeValue(null, "displayimage"));
                    // This becomes null when the attribute is missing. appendSupportSuffixes
                    // tolerates that through TextUtils.isEmpty.
                    this.otherSupportSuffixes = newPullParser.getAttributeValue(null, "otherSupportSuffixes");
                } else {
                    if (next == 2 && "logo_item".equals(newPullParser.getName())) {
                        String attributeValue = newPullParser.getAttributeValue(null, "image");
                        String attributeValue2 = newPullParser.getAttributeValue(null, "supportSuffixes");
                        String attributeValue3 = newPullParser.getAttributeValue(null, "value");
                        // Without a supportSuffixes attribute, the item's value serves as its
                        // suffix.
                        if (attributeValue2 == null) {
                            attributeValue2 = attributeValue3;
                        }
                        // The "@gmail.com" item always uses the ic_gmail.png image, whatever the
                        // XML says.
                        if (TextUtils.equals(attributeValue3, "@gmail.com")) {
                            attributeValue = "ic_gmail.png";
                        }
                        // A hidden domain contributes neither a grid entry nor a suffix to the
                        // hint.
                        if (!HnUtils.shouldHideEmailDomain(attributeValue3)) {
                            this.supportSuffixes.append(attributeValue2).append(",");
                            addEntryWithoutPackage(loadLogoBitmap(attributeValue, isAssets), newPullParser.getAttributeValue(null, "displayname"), attributeValue2, attributeValue3);
                        }
                    } else if (next != 3 || !"logo_list".equals(newPullParser.getName())) {
                        LogUtils.d("AccountSetupDefaultFragment", "findHelpItem-> do nothing");
                    } else {
                        // End of the logo list
                        break;
                    }
                }
                next = newPullParser.next();
            }
        } catch (IOException e) {
            LogUtils.e("AccountSetupDefaultFragment", "FileNotFoundException : could not find xml file");
        } catch (XmlPullParserException e) {
            LogUtils.e("AccountSetupDefaultFragment", "parse xml file failed");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LogUtils.e("AccountSetupDefaultFragment", "An error occurs attempting to close this stream!");
                }
            }
        }
    }

    private Bitmap loadLogoBitmap(String str, boolean z) {
        if (!z) {
            // This path under /data/cust/email is the fallback handed to getCfgFilePath, which
            // resolves where the customized image lives.
            String str2 = "/data/cust/email/" + str;
            String cfgFilePath = AccountSettingsUtils.getCfgFilePath("email/" + str, str2);
            if (new File(cfgFilePath).exists()) {
                return BitmapFactory.decodeFile(cfgFilePath);
            }
        }
        // Asset-based lists, and custom images that are not found, both come from drawable
        // resources.
        return loadDrawableBitmap(str);
    }

    private String getLogoFilePath() {
        return AccountSettingsUtils.getEmailLogoListPath();
    }

    private Bitmap loadDrawableBitmap(String str) {
        // The resource name is the file name without its extension. For example, "ic_gmail.png"
        // looks up drawable "ic_gmail". A null name or one with no dot gives a null icon.
        int lastIndexOf = str == null ? -1 : str.lastIndexOf(".");
        if (lastIndexOf < 0) {
            return null;
        }
        String substring = str.substring(0, lastIndexOf);
        int identifier = getContext().getResources().getIdentifier(substring, "drawable", getContext().getPackageName());
        // getIdentifier returns 0 when no such drawable exists, and the icon is then null.
        if (identifier != 0) {
            return BitmapFactory.decodeResource(getContext().getResources(), identifier);
        }
        return null;
    }

    public LoginViewsProcessor getLoginViewsProcessor() {
        return this.loginViewsProcessor;
    }

    public void setLogoContainerVisibility(int i) {
        // Only acts while setup data is not ready, the container exists, and the screen is neither
        // landscape two-pane nor a secondary split window. In those layouts the container's
        // visibility is left as it is.
        if (!isSetupDataReady() && this.logoContainer != null && !Utils.shouldUseLandscapeTwoPane(getActivity()) && !HnMultiWindowHelper.isInSecondarySplit(getActivity())) {
            this.logoContainer.setVisibility(i);
        }
    }

    public interface Callback {
        void onAccountTypeSelected();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflateLayout = inflateLayout(layoutInflater, viewGroup);
        View view = this.buttonGroup;
        if (view != null) {
            view.setVisibility(8);
        }
        SetupDataFragment setupData = getSetupData();
        if (setupData != null) {
            // Clears any earlier selection, so a stale provider choice does not carry into this
            // screen.
            setupData.setSupportSuffixes("");
            setupData.setEmailTypeKey("");
        }
        getActivity().setTitle(R.string.account_login_basics_title);
        this.loginViewsProcessor = new LoginViewsProcessor(getActivity());
        // Must run before initLogoGrid, whose supportSuffixes feeds setEmailAddress below. The
        // true argument differs from the basics fragment.
        this.loginViewsProcessor.setupLogin(isSetupDataReady(), inflateLayout, true, bundle, isCalendarHonor());
        initLogoGrid(inflateLayout);
        setPreviousVisibility(8);
        setNextVisibility(8);
        // When setup data is ready, the logos are hidden and only the Exchange suffixes are
        // offered.
        if (isSetupDataReady()) {
            this.logoContainer.setVisibility(8);
            this.loginViewsProcessor.setEmailAddress(getString(R.string.account_setup_account_type_exchange_support_suffixes));
        } else {
            this.loginViewsProcessor.setEmailAddress(this.supportSuffixes.toString());
        }
        HandOffManager instance = HandOffManager.getInstance();
        // The pending flag is cleared before init, so the notice appears only once per pending
        // request, and only when handoff is enabled.
        if (instance.isAccountSetupPending()) {
            instance.setAccountSetupPending(false);
            instance.init(getContext(), null, true, hashCode());
            if (instance.isEnabled()) {
                showEmptyAccountDialog();
            }
        }
        return inflateLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Prevents the dialog from outliving the view it was shown over.
        dismissDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // Screen capture is disabled only while this fragment is hosted by AccountSetupFinal.
        if (activity instanceof AccountSetupFinal) {
            ScreenShotUtils.setScreenCaptureDisabled(activity.getWindow(), true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        LoginViewsProcessor loginViewsProcessor2 = this.loginViewsProcessor;
        if (loginViewsProcessor2 != null) {
            // The null check covers state saved before any view was created.
            loginViewsProcessor2.saveInstanceState(bundle);
        }
    }

    @Override
    public void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
        LoginViewsProcessor loginViewsProcessor2 = this.loginViewsProcessor;
        if (loginViewsProcessor2 != null) {
            // Restored fields can change whether submit should be enabled, so it is recomputed
            // after the views regain their state.
            loginViewsProcessor2.updateSubmitState();
        }
    }
}
