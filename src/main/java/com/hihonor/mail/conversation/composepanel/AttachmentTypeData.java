/*
 * Builds the attachment choices for the compose panel and launches the chosen one. The constructor
 * fills the item list with installed apps that match fixed type codes, then appends a documents
 * entry. checkPermissionsAndDispatch records the chosen type in pendingType and requests storage
 * or location permission when the type needs it and it is missing; otherwise it dispatches at
 * once. After a request, onPermissionGranted resumes from pendingType. Dispatch starts pick
 * intents, a camera capture, a file screen or the location callback through the panel's fragment.
 */
package com.hihonor.mail.conversation.composepanel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.mail.utils.PermissionUtils;
import com.android.mail.utils.PermissionUtils.InterPermissionGrantedHandler;
import com.android.mail.utils.PermissionUtils.InterPermissionHandlerSetGet;
import com.android.mail.utils.Utils;
import com.hihonor.email.R;
import com.hihonor.email.activity.CaptureImage;
import com.hihonor.email.activity.HnAttachmentTypeEx;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.mail.conversation.AttachmentHelper;
import com.hihonor.mail.ui.FilesActivity;
import com.hihonor.mail.utils.AttachmentAreaUtils;

import java.util.ArrayList;

public class AttachmentTypeData implements InterPermissionGrantedHandler {

    /**
     * Its only entry is used by launchPicker and by launchDocumentsUi, so every pick intent built
     * here asks for any MIME type.
     */
    static final String[] allMimeTypes = {
            "*/*"
    };

    private ArrayList<AttachmentType> items = new ArrayList<>();

    /**
     * Holds the type last passed to checkPermissionsAndDispatch. onPermissionGranted reads it
     * after the asynchronous permission request, so a newer selection made before the grant
     * replaces it.
     */
    private int pendingType = 0;
    /**
     * These are set in initItems before any item is created, because every icon bitmap is scaled
     * to this size.
     */
    private int iconWidth;
    private int iconHeight;

    private final ChatListComposePanel.Callback panelCallback;
    private HnAttachmentTypeEx attachmentTypeEx;

    public AttachmentTypeData(ChatListComposePanel.Callback panelCallback) {
        attachmentTypeEx = HnAttachmentTypeEx.getInstance();
        this.panelCallback = panelCallback;
        this.initItems();
    }

    private void launchPicker(int type) {
        String mimeType = allMimeTypes[0];
        startAttachmentIntent(type, mimeType);
    }

    /**
     * The type code doubles as the request code, so the fragment's result handler can tell which
     * picker answered.
     */
    private void startAttachmentIntent(int type, String mimeType) {
        String packageName = resolvePackageName(type);

        final Intent intent = AttachmentHelper.createMultiPickIntent(packageName, mimeType);
        try {
            LogUtils.i("AttachmentTypeData", "addAttachment");
            // If no activity handles the app-specific intent, or starting it is refused, the code
            // falls back to the system get-content picker.
            this.panelCallback.getFragment().startActivityForResult(intent, type);
        } catch (ActivityNotFoundException | SecurityException anf) {
            this.launchDocumentsUi();
        }
    }

    private void launchDocumentsUi() {
        String mimeType = allMimeTypes[0];
        final Intent intent = AttachmentHelper.createGetContentIntent(mimeType);
        try {
            // This fallback reports its result under 1010, whatever type was chosen.
            this.panelCallback.getFragment().startActivityForResult(intent, 1010);
        } catch (ActivityNotFoundException | SecurityException exception) {
            String message = "addAttachmentViaDocumentsUI->add attachment fail" + exception;
            LogUtils.e("AttachmentTypeData", message);
        }
    }

    private void addAppItem(PackageManager manager, int type) {
        String packageName = this.resolvePackageName(type);
        if (manager != null) {
            try {
                // A package that is not installed throws NameNotFoundException. The exception is
                // logged and the type is left out of the list.
                PackageItemInfo info = manager.getApplicationInfo(packageName, 8192);
                if (info != null) {
                    Bitmap icon = Utils.drawableToBitmap(HnUtils.getAppContext(), info.loadIcon(manager),
                            this.iconWidth, this.iconHeight);
                    this.items.add(new AttachmentType(type, true, info.loadLabel(manager).toString(), icon));
                }
            } catch (PackageManager.NameNotFoundException e) {
                String message = "addItem -> e" + e;
                LogUtils.w("AttachmentTypeData", message);
            }

        }
    }

    /**
     * Maps a type code to the package that serves it. Codes not listed, including 1013 and 1016,
     * give an empty string.
     */
    private String resolvePackageName(int type) {
        String packageName = "";
        switch (type) {
            case 1010:
                return HnUtils.getGalleryPackage();
            case 1011:
                packageName = "com.hihonor.camera";
                break;
            case 1012:
                packageName = HnUtils.getFileManagerPackage();
                break;
            case 1014:
                packageName = HnUtils.getSoundRecorderPackage();
                break;
            case 1015:
                packageName = attachmentTypeEx.getMusicPackageName();
        }

        return packageName;
    }

    private long getUsedSize() {
        return this.panelCallback.getAttachmentsSize();
    }

    /**
     * Items are added in a fixed order: 1010, 1011, 1012, 1014, then 1015 only when a music
     * package name is known, and 1013 last. The documents entry depends on no installed package,
     * so it is always present.
     */
    private void initItems() {
        // The panel fragment must be attached to an activity when this object is constructed.
        PackageManager manager = this.panelCallback.getFragment().getActivity().getPackageManager();
        int[] size = AttachmentAreaUtils.getAttachmentIconSize();
        this.iconWidth = size[0];
        this.iconHeight = size[1];
        this.addAppItem(manager, 1010);
        this.addAppItem(manager, 1011);
        this.addAppItem(manager, 1012);
        this.addAppItem(manager, 1014);
        if (!TextUtils.isEmpty(attachmentTypeEx.getMusicPackageName())) {
            this.addAppItem(manager, 1015);
        }
        Context context = this.panelCallback.getFragment().getContext();
        Bitmap bitmap = Utils.drawableToBitmap(context, context.getDrawable(R.drawable.ic_compose_document), this.iconWidth, this.iconHeight);
        this.items.add(new AttachmentType(1013, true, context.getResources().getString(R.string.documents), bitmap));
    }

    private void dispatchAttachmentType(int type) {
        switch (type) {
            case 1011:
                // 50 MB limit, minus what is already attached and a 100 KB reserve
                long maxAttachmentSize = 52428800L;
                long usedSize = getUsedSize();
                // For example, with 10,000,000 bytes already attached, left is 52,428,800 -
                // 10,000,000 - 102,400 = 42,326,400 bytes. Once attachments reach the limit minus
                // the reserve, left is zero or negative and no camera is started.
                long left = maxAttachmentSize - usedSize - 102400L;
                launchCamera(left);
                break;
            case 1013:
                Context context = this.panelCallback.getFragment().getContext();
                Intent intent = new Intent(context, FilesActivity.class);
                intent.putExtra("extra_enter_from_compose", true);
                intent.putExtra("max-select-count", 20);
                // Its result comes back under request code 1013.
                Utils.safeStartFragmentForResult(this.panelCallback.getFragment(), intent, 1013);
                break;
            case 1010:
            case 1012:
            case 1014:
            case 1015:
                launchPicker(type);
                break;
            case 1016:
                this.panelCallback.onLocationSelected();
                break;
            default:
                break;
        }

    }


    private void launchCamera(long limitSize) {
        // Capture state is cleared even when no capture starts because no size is left.
        CaptureImage.clearCaptureState();
        if (limitSize <= 0) {
            return;
        }
        CaptureImage.startCaptureFragment(this.panelCallback.getFragment(), 1011, limitSize);
    }



    @Override
    public void onPermissionGranted() {
        // For the gallery type, when permission to read videos is missing, the picker is limited
        // to images instead of the usual dispatch.
        if (pendingType == 1010 && !PermissionUtils.hasPermission("android.permission.READ_MEDIA_VIDEO", panelCallback.getFragment().getContext())) {
            startAttachmentIntent(pendingType, "image/*");
        } else {
            dispatchAttachmentType(pendingType);
        }
    }

    public ArrayList<AttachmentType> getItems() {
        return this.items;
    }

    void checkPermissionsAndDispatch(Activity activity, int type) {
        String[] neededPermissions;
        int requestCode;
        // Stored before the check so that a later onPermissionGranted dispatches this type.
        pendingType = type;
        switch (type) {
            case 1015:
                neededPermissions = PermissionUtils.getStoragePermissions();
                requestCode = 200;
                break;
            case 1016:
                neededPermissions = PermissionUtils.getLocationPermissions();
                requestCode = 212;
                break;
            default:
                // Types other than 1015 and 1016 need no permission and go straight to dispatch.
                neededPermissions = new String[0];
                requestCode = 0;
                break;
        }

        if (neededPermissions.length != 0 && !PermissionUtils.hasPermissions(neededPermissions, activity)) {
            // When permissions are missing but the activity cannot hold a grant handler, nothing
            // is requested and nothing is dispatched.
            if (activity instanceof InterPermissionHandlerSetGet) {
                ((InterPermissionHandlerSetGet) activity).setGrantedHandler(this);
                PermissionUtils.requestPermissions(activity, neededPermissions, requestCode);
            }
            return;
        }
        dispatchAttachmentType(pendingType);
    }

    /**
     * One entry shown in the panel grid, holding a type code, an enabled flag, a label and an
     * icon. It has no setters, and every instance created in this class is enabled.
     */
    static class AttachmentType {

        private int type;

        private boolean enabled;

        private String label;

        private Bitmap icon;

        AttachmentType(int type, boolean enabled, String label, Bitmap icon) {
            this.type = type;
            this.enabled = enabled;
            this.label = label;
            this.icon = icon;
        }

        public Bitmap getIcon() {
            return this.icon;
        }

        public String getLabel() {
            return this.label;
        }

        public int getType() {
            return this.type;
        }

        public boolean isEnabled() {
            return this.enabled;
        }
    }
}
