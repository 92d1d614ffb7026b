// Stand-in for Honor's "brain" (on-device recommendation service) client interface
// com.hihonor.brain.ServiceConnectCallback: told when the connection to the service changes.
// No such service runs here.
package com.hihonor.brain;

public interface ServiceConnectCallback {
}
