package com.hihonor.mail.ui.vip;

import android.content.ContentUris;
import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.hihonor.emailcommon.provider.VipMember;
import com.hihonor.work.email.BaseActionBarFragment;

/**
 * A list fragment from which VIP addresses can be added (through {@link VipEditDialog}) or
 * edited. The VIPs are saved for {@link #accountId}, all accounts unless a subclass sets it.
 */
public abstract class AddVipFragment extends BaseActionBarFragment implements VipEditDialog.Callback {
    private static final String TAG = "AddVipFragment";
    private static final String VIP_DIALOG_TAG = "vip_edit_dialog";

    /** The account whose VIPs are edited; all accounts by default. */
    public long accountId = VipMember.ALL_ACCOUNTS;

    /** Shows the dialog in which the user types or picks the address of a new VIP. */
    public void showAddDialog() {
        if (getActivity() == null || getFragmentManager() == null || getFragmentManager().isStateSaved()) {
            LogUtils.w(TAG, "showAddDialog-> not attached");
            return;
        }
        VipEditDialog.newInstance(null, this).show(getFragmentManager(), VIP_DIALOG_TAG);
    }

    /** Called on the main thread once an added VIP has been saved. */
    public void onVipAdded() {
    }

    /** Called on the main thread with the address of a VIP just saved. */
    protected void onAddressAdded(String email) {
    }

    @Override
    public void onVipAddressAdded(final Address address) {
        final Context context = getActivity() == null ? null : getActivity().getApplicationContext();
        if (context == null || address == null) {
            LogUtils.w(TAG, "onVipAddressAdded-> no context or address");
            return;
        }
        final long account = accountId;
        new EmailAsyncTask<Void, Void, Boolean>(null) {
            @Override
            protected Boolean doInBackground(Void... params) {
                return VipMember.saveWithName(context, account, address.getAddress(),
                        address.getPersonal()) != null;
            }

            @Override
            protected void onSuccess(Boolean saved) {
                if (Boolean.TRUE.equals(saved) && isAdded()) {
                    onVipAdded();
                    onAddressAdded(address.getAddress());
                }
            }
        }.execute();
    }

    @Override
    public void onVipEdited(final VipMember member, final long memberId) {
        final Context context = getActivity() == null ? null : getActivity().getApplicationContext();
        if (context == null || member == null) {
            LogUtils.w(TAG, "onVipEdited-> no context or member");
            return;
        }
        EmailAsyncTask.runAsyncParallel(() -> context.getContentResolver().update(
                ContentUris.withAppendedId(VipMember.CONTENT_URI, memberId),
                member.toContentValues(), null, null));
    }
}
