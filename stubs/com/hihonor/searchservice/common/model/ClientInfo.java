// Stand-in for Honor's search service SDK: who calls the service, sent as JSON with each request.
package com.hihonor.searchservice.common.model;

public class ClientInfo {
    private final String deviceId;
    private final int userId;
    private final String packageName;
    private final String clientId;
    private final int uid;
    private final boolean isSystem;

    public ClientInfo(String deviceId, int userId, String packageName, String clientId, int uid,
                      boolean isSystem) {
        this.deviceId = deviceId;
        this.userId = userId;
        this.packageName = packageName;
        this.clientId = clientId;
        this.uid = uid;
        this.isSystem = isSystem;
    }
}
