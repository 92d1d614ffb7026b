// Stand-in for Honor's system search service: the binder interface its service exports to apps, which the
// stand-in service (standin/SearchServiceStandIn) implements; Stub.asInterface answers for that in-process service.
package com.hihonor.searchservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.SharedMemory;

import com.hihonor.searchservice.listener.ISearchResultCallback;

import java.util.List;

/**
 * Unlike an AIDL-generated Stub, this Stub does not override onTransact, so calls sent over binder
 * from another process reach none of these methods.
 */
public interface ISearchService extends IInterface {
    void putList(String clientInfo, String indexName, List<String> ids) throws RemoteException;

    int importData(String clientInfo, ParcelFileDescriptor file, String fileName, String indexName)
            throws RemoteException;

    void docClick(String indexName, String clickParam, int clickCount, String clickType)
            throws RemoteException;

    String getIndexForm(String clientInfo, String indexName) throws RemoteException;

    void search(String clientInfo, String request, ISearchResultCallback callback) throws RemoteException;

    SharedMemory searchBySharedMemory(String clientInfo, String request) throws RemoteException;

    void setIndexForm(String clientInfo, String indexName, String forms, int engineType,
                      ISearchResultCallback callback) throws RemoteException;

    String setIndexFormSync(String clientInfo, String indexName, String forms, int engineType)
            throws RemoteException;

    void update(String clientInfo, String indexName, SharedMemory data, ISearchResultCallback callback)
            throws RemoteException;

    String updateSync(String clientInfo, String indexName, String data, SharedMemory bigData)
            throws RemoteException;

    void deleteByQuery(String clientInfo, String indexName, String query, ISearchResultCallback callback)
            throws RemoteException;

    String deleteByQuerySync(String clientInfo, String indexName, String query) throws RemoteException;

    abstract class Stub extends Binder implements ISearchService {
        static final String DESCRIPTOR = "com.hihonor.searchservice.ISearchService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A remote binder gives null here, where AIDL-generated code would wrap it in a proxy.
         */
        public static ISearchService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISearchService ? (ISearchService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
