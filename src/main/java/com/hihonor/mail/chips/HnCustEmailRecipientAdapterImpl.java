package com.hihonor.mail.chips;

/**
 * The recipient suggestions' customisation as shipped: the default hooks of
 * HnCustEmailRecipientAdapter (standard projection, nothing blacklisted).
 */
public class HnCustEmailRecipientAdapterImpl extends HnCustEmailRecipientAdapter {
    public HnCustEmailRecipientAdapterImpl(EmailRecipientAdapter adapter) {
        super(adapter);
    }
}
