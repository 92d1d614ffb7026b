/*
 * Collects certificate stores and signer info generators, then builds a Bouncy Castle CMS
 * signed-data stream generator from them.
 */
package com.android.smime;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.util.Store;

public class SmimeSignedGenerator {
    private final List<SignerInfoGenerator> signerInfoGenerators = new ArrayList<>();
    private final List<SignerInformation> signerInformations = new ArrayList<>();
    private final List<Store> certificateStores = new ArrayList<>();

    public void addCertificateStore(final Store certificates) {
        certificateStores.add(certificates);
    }

    public void addSignerInfoGenerator(final SignerInfoGenerator generator) {
        signerInfoGenerators.add(generator);
    }

    /**
     * Each call builds a new generator from everything registered so far, adding stores and signer
     * generators in the order they were added. Later registrations do not change a generator
     * already returned.
     */
    protected CMSSignedDataStreamGenerator createGenerator() throws CMSException {
        final CMSSignedDataStreamGenerator generator = new CMSSignedDataStreamGenerator();
        for (final Store store : certificateStores)
            generator.addCertificates(store);
        for (final SignerInfoGenerator generatorInfo : signerInfoGenerators)
            generator.addSignerInfoGenerator(generatorInfo);
        generator.addSigners(new SignerInformationStore(signerInformations));
        return generator;
    }
}
