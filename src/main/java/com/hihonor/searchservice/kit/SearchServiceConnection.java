/*
 * Keeps a binding to the search service and wraps every remote call so that it binds on demand,
 * runs under a shared read lock, and hands failures to a caller-supplied handler. connect resolves
 * the service through the package manager and binds it. It then waits for onServiceConnected to
 * signal the waiter, and schedules an automatic unbind 20 seconds later; ensureConnected restarts
 * that countdown on each call. unbind takes the write lock, so it waits for calls in progress.
 * Listener notifications run on a single-thread executor. Callback-style requests block on a
 * SyncSearchServiceCallback when the service version is new enough, and otherwise fall back to a
 * direct call.
 */
package com.hihonor.searchservice.kit;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.system.ErrnoException;

import androidx.annotation.RequiresApi;

import com.hihonor.searchservice.ISearchService;
import com.hihonor.searchservice.basic.kit.SearchServiceClientBase;
import com.hihonor.searchservice.common.errorcode.ClientErrorCode;
import com.hihonor.searchservice.common.errorcode.ServerErrorCode;
import com.hihonor.searchservice.common.exception.ConnectFailException;
import com.hihonor.searchservice.common.exception.FileSizeOverflowException;
import com.hihonor.searchservice.common.exception.PermissionException;
import com.hihonor.searchservice.common.exception.ReceiveFileException;
import com.hihonor.searchservice.common.model.ClientInfo;
import com.hihonor.searchservice.common.util.ConsumerEx;
import com.hihonor.searchservice.common.util.RunnableEx;
import com.hihonor.searchservice.common.util.SupplierEx;
import com.hihonor.searchservice.listener.ISearchResultCallback;
import com.hihonor.searchservice.listener.OnConnectListener;
import com.hihonor.searchservice.logger.DSLog;
import com.hihonor.searchservice.tool.SearchLockHolder;
import com.hihonor.searchservice.tools.AndroidLogAdapter;
import com.hihonor.searchservice.tools.DeviceUtil;
import com.hihonor.searchservice.tools.Waiter;
import com.hihonor.searchservice.transport.AndroidFile;
import com.hihonor.smartsearch.dev.index.IFile;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.response.Response;
import com.hihonor.smartsearch.dev.util.TimeTracker;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.BufferOverflowException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Function;

/**
 * connection环境
 *
 */
public abstract class SearchServiceConnection extends SearchServiceClientBase implements IBinder.DeathRecipient {
    /**
     * connect listener, 客户端能够通过此监听器动态感知连接状态，包括连接成功断开连接
     */
    protected OnConnectListener connectListener;
    /**
     * The caller's own package, used in the log tag and in the client info sent to the service.
     */
    final String packageName;
    protected final Context context;
    /**
     * -1 when the search service package is not installed; read at construction and again on every
     * connection.
     */
    protected long versionCode;
    /**
     * Rebuilt on each onServiceConnected; it stays null until the first connection, and
     * getClientInfoJson serializes it.
     */
    ClientInfo clientInfo;
    /**
     * A non-null value is what isConnected treats as connected; it is assigned and cleared under
     * connectLock.
     */
    protected ISearchService searchService;
    /**
     * One worker thread, so listener callbacks run off the binder and caller threads, in the order
     * they were dispatched.
     */
    private final ExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Remote calls and connect take the read lock, so they can overlap each other; unbind takes
     * the write lock and so excludes them all.
     */
    protected final ReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * Replaced on every connect attempt and signalled from onServiceConnected to end connect's
     * wait.
     */
    Waiter waiter;
    final Object connectLock = new Object();
    /**
     * Runs on its own "unBindHandler" thread and delivers the delayed message 1002 that triggers
     * the automatic unbind.
     */
    private final Handler handler;

    private void notifyListener(boolean connected) {
        // The listener is read once into a local, so a concurrent reassignment cannot slip a null
        // in between the check and the call.
        OnConnectListener lis = this.connectListener;
        if (connected) {
            if (lis != null) {
                lis.onConnected();
            }
        } else if (lis != null) {
            lis.onDisconnected();
        }
    }

    /**
     * client与service连接监听
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (connectLock) {
                searchService = ISearchService.Stub.asInterface(service);
                DSLog.infoTagged("SearchServiceClient", "searchservice on connected");
                clientInfo = new ClientInfo(DeviceUtil.getAndroidId(context), 0,
                        packageName, DeviceUtil.generateId(packageName), 0, false);

                try {
                    // Registers this object so that binderDied fires if the service process dies;
                    // a failure here is only logged, and the connection still counts as open.
                    searchService.asBinder().linkToDeath(SearchServiceConnection.this, 0);
                } catch (RemoteException e) {
                    DSLog.error("SearchServiceClient",
                            "client registerClientDeathBinder is exception message is :%s", e.getMessage());
                }
                // Refreshed here because the service package may have been installed or updated
                // since the constructor ran.
                versionCode = getServiceVersionCode();
                if (waiter != null) {
                    // Wakes connect, which is blocked in waiter.await for up to five seconds.
                    waiter.signal();
                }
                dispatchConnectState(true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (connectLock) {
                searchService = null;
                dispatchConnectState(false);
            }
        }
    };

    final void dispatchConnectState(boolean connected) {
        executor.execute(() -> notifyListener(connected));
    }

    /**
     * 客户端SDK与服务端进行交互的核心类，基于Android service+bind
     *
     * @param context 上下文，为空时抛出NullPointerException
     */
    public SearchServiceConnection(Context context) {
        if (context == null) {
            throw new NullPointerException("context not as empty");
        }
        this.context = context;
        this.packageName = context.getPackageName();

        DSLog.initWithAdapter("HnSearchService:kit-" + this.packageName, new AndroidLogAdapter());

        this.waiter = new Waiter();
        // Read early so that isSupportedVersion can work before the first connection.
        this.versionCode = getServiceVersionCode();
        HandlerThread handlerThread = new HandlerThread("unBindHandler");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper(), this::handleUnbindMessage);
    }

    /**
     * 处理解绑消息
     *
     * @param message message
     * @return 固定为true
     */
    private boolean handleUnbindMessage(Message message) {
        // 1002 is the auto-unbind message posted by connect and ensureConnected; other messages
        // are ignored but still reported as handled.
        if (message.what == 1002) {
            DSLog.infoTagged("SearchServiceClient", "auto unbind");
            unbind();
        }
        return true;
    }

    /**
     * 通过此方法，调用远程服务并进行缺省ConnectFailException处理,<b>此方法为阻塞</b>方法
     *
     * @param methodName 方法名
     * @param supplier   调用方
     * @param exHandler  异常处理方
     * @param <T>        泛型
     * @return 结果
     */
    private <T> T invokeWithConnect(String methodName, SupplierEx<T> supplier, Function<Exception, T> exHandler) {
        DSLog.infoTagged("SearchServiceClient", methodName + " start");
        // The read lock is held across both the connection check and the remote call, so an
        // auto-unbind cannot tear down the binding mid-call. connect takes the same read lock
        // again; a reentrant read lock allows that.
        try (SearchLockHolder ignored = new SearchLockHolder(lock.readLock())) {
            if (!ensureConnected()) {
                throw new ConnectFailException("connect fail!");
            }
            return supplier.get();
        } catch (final Exception e) {
            DSLog.error("SearchServiceClient", "invoke method %s %s: %s",
                    methodName, e.getClass().getName(), e.getMessage());
            // Every failure, including a connection that never came up, ends here, and the
            // handler's value becomes the method's result.
            return exHandler.apply(e);
        }
    }

    /**
     * Same flow as invokeWithConnect, but failures are only logged, so the caller cannot tell a
     * failed call from a successful one.
     */
    private void runWithConnect(String methodName, RunnableEx runnableEx) {
        DSLog.infoTagged("SearchServiceClient", methodName + " start");
        try (SearchLockHolder ignored = new SearchLockHolder(lock.readLock())) {
            if (!ensureConnected()) {
                throw new ConnectFailException("connect fail!");
            }
            runnableEx.run();
        } catch (final Exception e) {
            DSLog.error("SearchServiceClient", "invoke method %s %s: %s",
                    methodName, e.getClass().getName(), e.getMessage());
        }
    }

    private <T extends Response> T buildErrorResponse(Function<ClientErrorCode, T> errorResponseHandler,
                                                      String methodName, final Exception e) {
        ClientErrorCode code = toErrorCode(methodName, e);
        return errorResponseHandler.apply(code);
    }

    private <T extends Response> T callbackRequest(String methodName,
                                                   Function<ClientErrorCode, T> errorResponseHandler,
                                                   ConsumerEx<ISearchResultCallback> callManager,
                                                   SupplierEx<T> backup)
            throws PackageManager.NameNotFoundException, RemoteException, ErrnoException, IOException {
        // isSupportedVersion throws NameNotFoundException when the service is not installed;
        // executeSync's handler then maps that to COMMON_CODE_1.
        if (isSupportedVersion()) {
            SyncSearchServiceCallback<T> callback = new SyncSearchServiceCallback<T>(methodName) {
                @Override
                public T onError(Exception e) {
                    ClientErrorCode code = toErrorCode(methodName, e);
                    return errorResponseHandler.apply(code);
                }
            };
            // callManager is expected to issue the remote request with this callback; awaitResult
            // then blocks for up to two minutes.
            callManager.accept(callback);
            return callback.awaitResult();
        } else {
            return backup.get();
        }
    }

    private <T extends Response> T buildAsyncErrorResponse(Function<ClientErrorCode, T> errorResponseHandler,
                                                           String methodName, final Exception e) {
        ClientErrorCode code = toErrorCode(methodName, e);
        return errorResponseHandler.apply(code);
    }

    @RequiresApi
    final long getServiceVersionCode() {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getPackageInfo("com.hihonor.searchservice", 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * Returns null when there is no PackageManager or when no service answers the action;
     * otherwise it pins the intent to the resolved component.
     */
    private Intent createServiceIntent() {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return null;
        }
        Intent intent = new Intent("com.hihonor.nb.searchmanager.service.SearchService.START_APP");
        ResolveInfo resolve = pm.resolveService(intent, PackageManager.MATCH_ALL);
        if (resolve == null) {
            return null;
        }
        ServiceInfo serviceInfo1 = resolve.serviceInfo;
        intent.setComponent(new ComponentName(serviceInfo1.packageName, serviceInfo1.name));
        return intent;
    }

    /**
     * The checks run in order, so a subclass gets the code of the first type it matches. Anything
     * unlisted, such as a plain RemoteException or an InterruptedException, falls through to
     * TRANSMIT_CODE_7.
     */
    final ClientErrorCode toErrorCode(String methodName, final Exception e) {
        ClientErrorCode clientErrorCode;
        if (e instanceof ConnectFailException) {
            clientErrorCode = ClientErrorCode.TRANSMIT_CODE_0;
        } else if (e instanceof NullPointerException) {
            clientErrorCode = ClientErrorCode.TRANSMIT_CODE_1;
        } else if (e instanceof TimeoutException) {
            clientErrorCode = ClientErrorCode.SEARCH_CODE_2;
        } else if (e instanceof FileNotFoundException) {
            clientErrorCode = ClientErrorCode.TRANSMIT_CODE_4;
        } else if (e instanceof ReceiveFileException) {
            clientErrorCode = ClientErrorCode.TRANSMIT_CODE_6;
        } else if (e instanceof BufferOverflowException) {
            clientErrorCode = ClientErrorCode.TRANSMIT_CODE_5;
        } else if (e instanceof FileSizeOverflowException) {
            clientErrorCode = ClientErrorCode.TRANSMIT_CODE_8;
        } else if (e instanceof PackageManager.NameNotFoundException) {
            clientErrorCode = ClientErrorCode.COMMON_CODE_1;
        } else {
            clientErrorCode = ClientErrorCode.TRANSMIT_CODE_7;
        }
        return clientErrorCode;
    }

    /**
     * client and server is connect
     *
     * @return boolean 如果客户端和服务端已经连接，返回true<p>没有则返回false</p>
     */
    public boolean isConnected() {
        return searchService != null;
    }

    /**
     * 关闭与服务端的连接,保证资源释放
     */
    public void unbind() {
        // Waiting for the write lock means an automatic unbind is delayed until every call holding
        // the read lock has finished.
        try (SearchLockHolder ignored = new SearchLockHolder(lock.writeLock())) {
            synchronized (connectLock) {
                if (searchService != null) {
                    try {
                        searchService.asBinder().unlinkToDeath(this, 0);
                        context.unbindService(serviceConnection);
                        DSLog.infoTagged("SearchServiceClient", "succeed close search service connection.");
                    } catch (Exception e) {
                        DSLog.error("SearchServiceClient", e.getMessage());
                    } finally {
                        // In finally, so the field is cleared and the listener told of the
                        // disconnect even when unlinking or unbinding throws.
                        searchService = null;
                        dispatchConnectState(false);
                    }
                } else {
                    DSLog.infoTagged("SearchServiceClient", "search service connection has been closed already.");
                }
            }
        }
    }

    /**
     * 发送字符串列表，id或列表为空时不发送
     *
     * @param appName    app名字
     * @param id         id
     * @param businessId 业务唯一Id
     * @throws RemoteException 远程接口异常
     */
    protected void sendStringList(String appName, String id, List<String> businessId)
            throws RemoteException {
        // A null id or a null or empty list sends nothing. searchService is used directly, so this
        // must run inside a connected call such as an executeSync supplier.
        if (id == null || businessId == null || businessId.isEmpty()) {
            return;
        }
        searchService.putList(appName, id, businessId);
    }

    @SuppressLint("NewApi")
    protected <T> T executeSync(String methodName, SupplierEx<T> supplier, Function<Exception, T> exHandler) {
        // The timing covers the whole call, including any connect it triggers.
        return TimeTracker.timeSupplier(() -> {
            return invokeWithConnect(methodName, supplier, exHandler);
        }, "SearchServiceClient", methodName);
    }

    @SuppressLint("NewApi")
    protected void executeVoid(String methodName, RunnableEx runnableEx) {
        TimeTracker.timeTracker(() -> {
            runWithConnect(methodName, runnableEx);
        }, "SearchServiceClient", methodName);
    }

    @SuppressLint("NewApi")
    protected <T extends Response> T executeCallback(String methodName,
                                                     ConsumerEx<ISearchResultCallback> callManager,
                                                     SupplierEx<T> supplier,
                                                     Function<ClientErrorCode, T> errorResponseHandler) {
        // Exceptions thrown while issuing the request go to buildAsyncErrorResponse. Failures that
        // reach the callback, such as a timeout or a bad payload, go through its onError; both
        // paths use toErrorCode.
        return executeSync(methodName,
                () -> callbackRequest(methodName, errorResponseHandler, callManager, supplier),
                e -> buildAsyncErrorResponse(errorResponseHandler, methodName, e));
    }

    @SuppressLint("NewApi")
    protected <T extends Response> T executeWithError(String methodName,
                                                      SupplierEx<T> supplier,
                                                      Function<ClientErrorCode, T> errorResponseHandler) {
        return executeSync(methodName, supplier, e -> buildErrorResponse(errorResponseHandler, methodName, e));
    }

    /**
     * Walks every value of every IndexData and recurses into nested IndexData. It sends each
     * AndroidFile not flagged isAccess as a read-only file descriptor. The first rejected file
     * throws and stops the walk, and the names already added to list stay there.
     */
    protected void sendFiles(String appName, String id, List<IndexData> indexDataList, List<String> list)
            throws RemoteException, IOException {
        for (IndexData indexData : indexDataList) {
            for (Object[] fileArray : indexData.getValues().values()) {
                for (Object object : fileArray) {
                    if (object instanceof AndroidFile) {
                        IFile file = (AndroidFile) object;
                        if (file.isAccess()) {
                            continue;
                        }
                        // 单个文件上限200MB
                        if (new File(file.getFilePath()).length() > 209715200L) {
                            throw new FileSizeOverflowException("file: " + file.getFilePath() +
                                    " size over limit: 209715200");
                        }
                        ParcelFileDescriptor pipe = ParcelFileDescriptor.open(new File(file.getFilePath()),
                                ParcelFileDescriptor.MODE_READ_ONLY);
                        int server;
                        try {
                            server = searchService.importData(appName, pipe, file.getUniqueFileName(), id);
                        } finally {
                            pipe.close();
                        }
                        if (server == ServerErrorCode.AUTHORITY_CODE_0.getCode()) {
                            throw new PermissionException(ServerErrorCode.AUTHORITY_CODE_0.getMessage());
                        } else if (server != ServerErrorCode.SUCCESS.getCode()) {
                            throw new ReceiveFileException(file.getFilePath() + " server receive file write error");
                        }
                        // list may be null when the caller does not need the names of the files
                        // that were sent.
                        if (list != null) {
                            list.add(file.getUniqueFileName());
                        }
                    } else if (object instanceof IndexData) {
                        sendFiles(appName, id, Collections.singletonList((IndexData) object), list);
                    }
                }
            }
        }
    }

    protected boolean isSupportedVersion() throws PackageManager.NameNotFoundException {
        // -1 means the service package was not found when versionCode was last read.
        if (versionCode == -1) {
            throw new PackageManager.NameNotFoundException();
        }
        // For example, 1401000000 qualifies for the callback path, while 1400999999 uses the
        // backup supplier.
        return versionCode >= 1401000000L;
    }

    @Override
    public void binderDied() {
        // Only notifies the listener; searchService is not cleared, so isConnected stays true
        // until onServiceDisconnected or unbind.
        dispatchConnectState(false);
    }

    /**
     * 将service和client绑定
     *
     * @return boolean 成功或者失败
     */
    public synchronized boolean connect() {
        // synchronized serializes concurrent connects, and the read lock keeps connect from
        // overlapping unbind.
        try (SearchLockHolder ignored = new SearchLockHolder(lock.readLock())) {
            if (searchService != null) {
                return true;
            }
            Intent intent = createServiceIntent();
            int retryTime = 3;
            waiter = new Waiter();
            // retryTime starts at 3 and is tested before each decrement, so the loop makes three
            // bind attempts. At five seconds each, the waits total at most about 15 seconds.
            while (retryTime-- > 0) {
                try {
                    boolean bindResult = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    DSLog.infoTagged("SearchServiceClient", "bind result " + bindResult);
                    // Success needs both bindService to accept the request and onServiceConnected
                    // to signal within 5000 ms.
                    if (bindResult && waiter.await(5000L)) {
                        // 20秒内无调用则自动解绑
                        handler.removeMessages(1002);
                        handler.sendEmptyMessageDelayed(1002, 20000L);
                        return true;
                    }
                } catch (SecurityException e) {
                    DSLog.error("SearchServiceClient", "bind error " + e.getMessage());
                }
                DSLog.warn("SearchServiceClient", "retry open " + retryTime);
            }
        }
        return false;
    }

    /**
     * 保证一定已经连接
     *
     * @return true or false
     */
    public boolean ensureConnected() {
        if (!isConnected()) {
            DSLog.infoTagged("SearchServiceClient", "connect is not open, run open");
            connect();
        } else {
            DSLog.infoTagged("SearchServiceClient", "connect is already open");
        }
        // Re-checked after connect, because every bind attempt may have failed.
        if (isConnected()) {
            // Each successful check pushes the auto-unbind back to 20 seconds from now, so the
            // binding stays up while calls keep coming.
            handler.removeMessages(1002);
            handler.sendEmptyMessageDelayed(1002, 20000L);
        }
        return isConnected();
    }

    protected String getClientInfoJson() {
        // Before the first connection clientInfo is null, and Gson writes the JSON literal null.
        return GsonEx.getGson().toJson(clientInfo);
    }
}
