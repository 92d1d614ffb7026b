/*
 * Lets the user edit an account's signature as HTML in an editable web view, add pictures from the
 * gallery or the camera, and return the saved signature as the activity result. onCreate reads the
 * account extra and loads the stored signature into editor HTML. Menu items set pendingAction and
 * start the picker or camera, and onActivityResult handles the result: gallery images pass through
 * LoadRotatedImageTask under a progress dialog and reach onImagesRotated, while camera images are
 * inserted directly. Saving, from the save icon or back, sends cleanup calls to the page and then
 * reads, normalizes and stores the HTML on a background thread. The userOperatingImage flag
 * coordinates the scroll view's and the web view's touch handling.
 */
package com.hihonor.email.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.baseutils.LogUtils;
import com.android.email.activity.UiUtilities;
import com.android.emailcommon.provider.Account;
import com.android.mail.ui.BaseToolbarActivity;
import com.android.mail.utils.NotchAdapterUtils;
import com.hihonor.android.widget.ScrollView;
import com.hihonor.email.HnCustConstants;
import com.hihonor.email.R;
import com.hihonor.email.richeditor.EditorUtils;
import com.hihonor.email.utils.ImageUtil;
import com.hihonor.email.utils.RichSignatureHelper;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnActionBarExHelper;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.compose.ContentListener;
import com.hihonor.mail.compose.EditableWebView;
import com.hihonor.mail.compose.EditableWebViewUtils;
import com.hihonor.mail.utils.ListViewHelper;
import com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import java.io.File;
import java.util.ArrayList;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Class for signature manager
 */
public class AccountSettingsSignature extends BaseToolbarActivity
        implements ContentListener, ImageUtil.LoadRotatedImageTaskCallback {
    private static final String TAG = "AccountSettingsSignature";

    /**
     * Comes from the "account" extra; onCreate finishes the activity when it is missing, so later
     * code assumes it is non-null.
     */
    private Account account;

    /**
     * Set to null in onDestroy after destroy(), which is why the save and back paths check it for
     * null first.
     */
    EditableWebView signatureWebView;

    private RelativeLayout rootLayout;

    private LinearLayout webviewContainer;

    /**
     * Temporary file that takePhoto hands to the camera; onActivityResult for request 2 inserts it
     * only when it exists and has content.
     */
    private File cameraFile;

    /**
     * Holds 2 for camera or 6 for gallery, the same values onActivityResult switches on;
     * launchImageSource treats any value other than 2 as gallery.
     */
    private int pendingAction;

    /**
     * Disabled in initActionBar and enabled by onContentChanged once the editor content first
     * changes.
     */
    private View homeIcon;

    View splitActionBar;

    /**
     * Non-null only while a picked image is being rotated; dismissProgressDialog resets it to null
     * so later dismiss calls and the timeout do nothing.
     */
    ProgressDialog progressDialog;

    ScrollView scrollView;

    View blankView;

    /**
     * Set through setUserOperatingImage; both touch listeners read it to decide whether a gesture
     * belongs to the image or to scrolling.
     */
    boolean userOperatingImage;

    /**
     * Given to ImageUtil.showProgressDialog as the timeout action; both task callbacks remove it
     * from the main handler, and if it still runs it closes only a dialog that is still open.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null) {
                LogUtils.w(TAG, "add rotated image attachments timeout.");
                dismissProgressDialog();
            }
        }
    };

    /**
     * Puts the account under the "account" key, which onCreate reads back with getParcelableExtra.
     */
    public static Intent createIntent(Context context, Account account) {
        Intent intent = new Intent(context, AccountSettingsSignature.class);
        intent.putExtra("account", account);
        return intent;
    }

    private void dismissProgressDialog() {
        // Dismisses only a showing dialog, but always clears the reference so a dialog that was
        // never shown is still dropped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    private void deselectImage() {
        // Runs the page's deselectImage function, so the editor HTML must define it.
        signatureWebView.loadUrl("javascript:deselectImage()");
    }

    /**
     * Called right after onOptionsItemSelected sets pendingAction, so the order of those two steps
     * decides whether the camera or the gallery opens.
     */
    private void launchImageSource() {
        if (pendingAction == 2) {
            takePhoto();
        } else {
            EditorUtils.pickPictureFromGallery(this);
        }
    }

    /**
     * Handles the gallery result: it returns quietly when there is no intent or data and shows a
     * toast for unsupported types. Otherwise it rotates the single chosen image with task number
     * 1, which onImagesRotated matches before inserting the picture.
     */
    private void handlePickedImage(Intent intent) {
        if (null == intent || null == intent.getData()) {
            return;
        }
        Uri resultUri = intent.getData();
        if (!EditableWebViewUtils.isSupportedImage(this, resultUri)) {
            HnUtils.showShortToastFromRes(this, R.string.file_not_support);
            return;
        }
        // The dialog is assigned before the task starts, so the task's callbacks and the timeout
        // can dismiss it.
        progressDialog = ImageUtil.showProgressDialog(this, timeoutTask, R.string.loading_conversation);

        ArrayList<Uri> fileList = new ArrayList<>();
        fileList.add(resultUri);
        ImageUtil.LoadRotatedImageTask task =
                new ImageUtil.LoadRotatedImageTask(this, 1, account.getId(), fileList, this);
        task.execute();
    }

    /**
     * The scroll view listener treats a short tap as "leave the image and type": it deselects any
     * image, focuses the web view and opens the keyboard.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initScrollView() {
        scrollView = (ScrollView) UiUtilities.findActivityView(this, R.id.scroll_view);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            /**
             * Y position of the last touch down
             */
            private float touchDownY = 0.0f;

            private float touchUpY = 0.0f;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While an image is being dragged or resized, the tap logic is skipped so the
                // image stays selected.
                if (userOperatingImage) {
                    LogUtils.w(TAG, "onTouch->user is operating image, return.");
                    return false;
                }
                ViewParent viewParent = v.getParent();
                if (null == viewParent) {
                    LogUtils.w(TAG, "onTouch->view.getParent() == null, return.");
                    return false;
                }
                // Stops the scroll view's ancestors from taking over its touch stream.
                viewParent.requestDisallowInterceptTouchEvent(true);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        touchUpY = event.getY();
                        float offsetY = Math.abs(touchUpY - touchDownY);
                        // A release within 25 pixels of the press counts as a tap. For example,
                        // down at y=100 and up at y=120 gives 20, so the editor gets focus and the
                        // keyboard opens; up at y=130 gives 30 and is treated as a scroll.
                        if (offsetY <= 25.0f) {
                            deselectImage();
                            signatureWebView.requestFocus();
                            HnUtils.showSoftInput(signatureWebView.getContext(), signatureWebView);
                        }
                        break;
                    default:
                        break;
                }

                // Returns false so the scroll view still handles the event and keeps scrolling.
                return false;
            }
        });
    }

    private void initViews() {
        rootLayout = (RelativeLayout) UiUtilities.findActivityView(this, R.id.account_signature_root);
        initScrollView();
        webviewContainer = (LinearLayout) UiUtilities.findActivityView(this, R.id.webview_container);
        signatureWebView = (EditableWebView) UiUtilities.findActivityView(this, R.id.signature_content);
        // The web view's own scrolling and scrollbars are turned off so the outer scroll view
        // scrolls the whole signature.
        signatureWebView.setScrollContainer(false);
        signatureWebView.setVerticalScrollBarEnabled(false);
        signatureWebView.setHorizontalScrollBarEnabled(false);
        signatureWebView.getSettings().setDefaultFontSize(16);
        signatureWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While an image is being operated, the scroll view may not intercept, so the
                // gesture reaches the web view; otherwise the scroll view may claim it for
                // scrolling.
                if (userOperatingImage) {
                    scrollView.requestDisallowInterceptTouchEvent(true);
                } else {
                    scrollView.requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        blankView = UiUtilities.findActivityView(this, R.id.menu_blank_view);
        adjustBlankViewHeight();

        HwScrollbarView scrollbarView = (HwScrollbarView) UiUtilities.findActivityView(this, R.id.sign_scrollbar);
        ListViewHelper.bindScrollbar(this, scrollView, scrollbarView);
    }

    private void initActionBar() {
        ActionBar actionBar = getActionBar();
        final int displayOptions = ActionBar.DISPLAY_HOME_AS_UP;
        actionBar.setDisplayOptions(displayOptions, displayOptions);
        actionBar.setTitle(R.string.preferences_signature_title);
        actionBar.setHomeButtonEnabled(true);

        // set action bar buttons
        initActionBarButtons(actionBar, true);

        // Looks up the platform's "icon2" view in the toolbar and disables it until the content
        // first changes.
        int homeViewId = getResources().getIdentifier("icon2", "id", "android");
        homeIcon = getToolbar().findViewById(homeViewId);
        homeIcon.setEnabled(false);
    }

    /**
     * Inserts a picture into the editor. The img tag gets an id of "Hw" plus the current time in
     * milliseconds and a max-width from getImageMaxWidth, with a line break on each side. The
     * markup is escaped for JavaScript, passed to the page's insertPicture function, and then the
     * keyboard is reopened.
     */
    private void insertPicture(Uri picUri) {
        if (!EditableWebViewUtils.isSupportedImage(this, picUri)) {
            HnUtils.showShortToastFromRes(this, R.string.file_not_support);
            return;
        }
        LogUtils.authAccessPicture("insertPicture");
        String id = "Hw" + System.currentTimeMillis();
        float maxImageWidth = getImageMaxWidth();
        String mimeHtml = HnCustConstants.NEWLINE_HTML + "<img id=\"" + id + "\" style=\""
                + "max-width:" + maxImageWidth + ";" + "height:auto" + "\" src=\"" + picUri + "\"/>"
                + HnCustConstants.NEWLINE_HTML;
        signatureWebView.evaluateJavascript(
                "javascript:insertPicture('" + signatureWebView.escapeForJs(mimeHtml) + "');", null);
        signatureWebView.requestFocus();
        HnUtils.showSoftInput(this, signatureWebView);
    }

    /**
     * Runs on the single executor thread started by saveSignature.
     */
    private void saveSignatureInBackground() {
        updateSignature();
    }

    /**
     * The start icon closes the editor without setting a result, so nothing is saved.
     */
    private void onCancelClick(View view) {
        finish();
    }

    private void onSaveClick(View view) {
        // The web view is null after onDestroy, so a late click only logs.
        if (null == signatureWebView) {
            LogUtils.w(TAG, "save->webview is null");
            return;
        }
        saveSignature();
    }

    /**
     * The deselect, size update and HTML request go to the page first, and only then does
     * updateSignature read getHtml on a new single-thread executor. shutdown lets the already
     * submitted task finish and stops the thread afterwards.
     */
    private void saveSignature() {
        deselectImage();
        updateImageSize();
        signatureWebView.requestHtmlFromJs();

        ExecutorService executors = Executors.newSingleThreadExecutor();
        executors.submit(() -> saveSignatureInBackground());
        executors.shutdown();
    }

    private void initActionBarButtons(ActionBar actionBar, boolean isPortrait) {
        // Both icons are set with the portrait flag fixed to true here.
        HnActionBarExHelper.setStartIcon(actionBar, getToolbar(), isPortrait,
                null, this::onCancelClick);

        HnActionBarExHelper.setEndIcon(actionBar, getToolbar(), isPortrait,
                null, this::onSaveClick);
    }

    /**
     * Runs 200 ms later so the split action bar has been laid out. It looks up the bar's id in
     * com.android.internal and then in android. In portrait with the bar found, the blank view
     * takes the bar's height minus its bottom padding, for example 168 - 48 = 120 px; otherwise
     * its height is 0.
     */
    private void adjustBlankViewHeight() {
        blankView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int splitActionBarId = getResources().getIdentifier("split_action_bar", "id",
                        "com.android.internal");
                if (splitActionBarId <= 0) {
                    splitActionBarId = getResources().getIdentifier("split_action_bar", "id",
                            "android");
                }
                splitActionBar = findViewById(splitActionBarId);

                int orientation = getResources().getConfiguration().orientation;
                ViewGroup.LayoutParams params = blankView.getLayoutParams();
                int newHeight = 0;
                if (null != splitActionBar && orientation == Configuration.ORIENTATION_PORTRAIT) {
                    newHeight = splitActionBar.getHeight() - splitActionBar.getPaddingBottom();
                }
                params.height = newHeight;
                blankView.setLayoutParams(params);
            }
        }, 200L);
    }

    /**
     * Without a temporary file the camera is not started; otherwise the file is kept in cameraFile
     * and the capture starts with request code 2.
     */
    private void takePhoto() {
        Optional<File> futo = RichSignatureHelper.createTempSignatureFile(this, account);
        if (!futo.isPresent()) {
            LogUtils.w(TAG, "takePhoto get no cache file");
            return;
        }
        cameraFile = futo.get();
        CaptureImage.startCaptureWithFile(this, 2, cameraFile);
    }

    private void updateImageSize() {
        signatureWebView.loadUrl("javascript:updateImageSize()");
    }

    /**
     * Reads the current HTML, normalizes it, stores it as the account's signature template,
     * returns the stored result under the "signature" extra with RESULT_OK, and closes the
     * activity.
     */
    private void updateSignature() {
        if (null == this.signatureWebView) {
            LogUtils.w(TAG, "updateSignature->webview is null");
            return;
        }
        String signatureContent = this.signatureWebView.getHtml();
        LogUtils.d(TAG, "updateSignature->mSignatureContent = " + signatureContent);
        String textContent = RichSignatureHelper.normalizeSignatureHtml(signatureContent);
        String result = RichSignatureHelper.saveSignatureTemplate(this, account, textContent);
        Intent intent = new Intent();
        intent.putExtra("signature", result);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Called when the rotation task is cancelled; it cancels the timeout and closes the dialog.
     */
    @Override
    public void onCancelled() {
        HnUtils.getMainHandler().removeCallbacks(timeoutTask);
        dismissProgressDialog();
    }

    @Override
    public void onImagesRotated(ArrayList<Uri> rotatedFileList, int taskNum) {
        // The timeout and dialog are cleared before the finishing check, so the dialog is closed
        // even when the activity is going away.
        HnUtils.getMainHandler().removeCallbacks(timeoutTask);
        dismissProgressDialog();
        if (this.isFinishing() || this.isDestroyed()) {
            LogUtils.w(TAG, "onRotatedImageCompleted activity is invalid");
            return;
        }
        switch (taskNum) {
            case 1:
                // Task 1 inserts only the first rotated image; a null or empty list just logs.
                if (rotatedFileList != null && rotatedFileList.size() > 0) {
                    insertPicture(rotatedFileList.get(0));
                } else {
                    LogUtils.w(TAG, "onRotatedImageCompleted insert picture failed");
                }
                break;
            default:
                break;
        }
    }

    /**
     * get the max width of image src,
     * minus the start and end margins
     *
     * @return max-width of image src in dp
     */
    public float getImageMaxWidth() {
        // Converts the usable width from pixels to dp. In landscape outside multi-window the root
        // layout's height is used as the width. For example, 1080 px with a 48 px start margin at
        // density 3 gives (1080 - 96) / 3 = 328.
        float scale = this.getResources().getDisplayMetrics().density;
        float webViewWidth = signatureWebView.getWidth();
        int orientation = getResources().getConfiguration().orientation;
        if (orientation != Configuration.ORIENTATION_PORTRAIT && !isInMultiWindowMode()) {
            webViewWidth = rootLayout.getHeight();
        }
        return (webViewWidth - this.getResources().getDimension(R.dimen.magic_dimens_max_start) * 2) / scale;
    }

    /**
     * The result code is not checked. The gallery path copes with null data, and the camera path
     * inserts only a non-empty file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 6:
                handlePickedImage(data);
                break;
            case 2:
                if (this.cameraFile != null && this.cameraFile.length() > 0) {
                    Uri uri = HnUtils.getFileUri(this, this.cameraFile);
                    insertPicture(uri);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Back saves the signature instead of discarding it; the default back handling runs only once
     * the web view is gone.
     */
    @Override
    public void onBackPressed() {
        if (null != this.signatureWebView) {
            saveSignature();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Orientation decides whether the blank view matches the split action bar, so its height is
     * computed again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustBlankViewHeight();
    }

    /**
     * Sets up the keyboard workaround, toolbar, action bar and views before reading the account,
     * and finishes early without an intent or account. The stored signature, with its images
     * pointing at local paths, is wrapped into editor HTML and loaded with no base URL. The
     * content listener makes onContentChanged enable the home icon.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_settings_signature);
        AndroidBug5497Workaround.attach(this);
        initToolbar();
        initActionBar();
        initViews();
        NotchAdapterUtils.adaptNotchScreen(this, webviewContainer);
        // get account
        Intent intent = getIntent();
        if (null == intent) {
            finish();
            return;
        }
        account = intent.getParcelableExtra("account");
        if (null == account) {
            finish();
            return;
        }
        String signature = RichSignatureHelper.getImageSignatureWithLocalPath(this, account);
        signatureWebView.setFocusable(true);

        // Request focus 200 ms later, once the webview is shown
        signatureWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != signatureWebView) {
                    signatureWebView.requestFocus();
                }
            }
        }, 200);

        String html = EditableWebViewUtils.buildEditorHtml(this, signature);
        signatureWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        signatureWebView.addContentListener(this);
    }

    /**
     * The gallery and camera items are hidden when their apps are disabled, so only usable sources
     * are offered.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.account_setting_signature_menu, menu);
        MenuItem item = menu.findItem(R.id.gallery);
        if (!HnUtils.isPackageEnabled(HnUtils.getGalleryPackage())) {
            item.setVisible(false);
        }
        MenuItem item1 = menu.findItem(R.id.take_picture);
        if (!HnUtils.isPackageEnabled("com.hihonor.camera")) {
            item1.setVisible(false);
        }
        return true;
    }

    /**
     * Clears the account's temporary signature files, such as camera captures. It then detaches
     * and destroys the web view and sets it to null, so later null checks skip it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, "onDestroy");
        RichSignatureHelper.clearTempSignatureDir(this, this.account);
        if (null != this.signatureWebView) {
            this.signatureWebView.removeContentListener(this);
            signatureWebView.destroy();
            this.signatureWebView = null;
        }
        dismissProgressDialog();
    }

    /**
     * pendingAction is set before launchImageSource reads it, and each choice reports a usage
     * event; any open image selection is cleared first.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItems) {
        deselectImage();
        switch (menuItems.getItemId()) {
            case R.id.gallery:
                this.pendingAction = 6;
                launchImageSource();
                EmailBigDataReport.reportFormatted(1157, "{MENU_TITLE:%d}", 9);
                return true;
            case R.id.take_picture:
                this.pendingAction = 2;
                launchImageSource();
                EmailBigDataReport.reportFormatted(1156, "{MENU_TITLE:%d}", 9);
                return true;
            default:
                return super.onOptionsItemSelected(menuItems);
        }
    }

    @Override
    public void onContentChanged() {
        // Enables the home icon once, on the first content change. The platform also calls this
        // from setContentView, before initActionBar has found the icon.
        if (homeIcon != null && !homeIcon.isEnabled()) {
            homeIcon.setEnabled(true);
        }
    }

    /**
     * Marks if user holding image
     *
     * @param isUserOperatingImage whether user holding image
     */
    public void setUserOperatingImage(boolean isUserOperatingImage) {
        // Read by both touch listeners: true stops the tap-to-deselect and stops the scroll view
        // from intercepting web view touches.
        this.userOperatingImage = isUserOperatingImage;
    }
}
