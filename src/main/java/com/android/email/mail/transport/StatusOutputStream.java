/*
 * A FilterOutputStream subclass whose single-byte write passes the byte unchanged to the parent
 * filter, built by subclasses through the protected constructor.
 */
package com.android.email.mail.transport;

import java.io.FilterOutputStream;
import java.io.IOException;

public class StatusOutputStream extends FilterOutputStream {
    @Override
    public void write(int oneByte) throws IOException {
        super.write(oneByte);
    }

    protected StatusOutputStream() {
        super(null);
    }
}
