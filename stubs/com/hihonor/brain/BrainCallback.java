// Stand-in for Honor's "brain" (on-device recommendation service) client class
// com.hihonor.brain.BrainCallback: receives the service's answers. No such service runs here.
package com.hihonor.brain;

public abstract class BrainCallback {
    public BrainCallback() {
    }
}
