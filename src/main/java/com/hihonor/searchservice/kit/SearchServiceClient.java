/*
 * Turns search-service operations into remote calls on the inherited searchService and decodes the
 * replies from JSON with Gson. Each public method checks its arguments, then hands the inherited
 * executeCallback an operation name, a variant that reports through an ISearchResultCallback, a
 * blocking variant that returns a decoded response, and a factory that builds a failed response
 * from a ClientErrorCode; getIndexForm and docClick use executeWithError and executeVoid instead.
 * Large requests and replies travel through SharedMemory regions, and the callback-driven update
 * first uploads data with sendFiles and removes the uploaded IDs again if a later step throws.
 */
package com.hihonor.searchservice.kit;

import android.content.Context;
import android.os.RemoteException;
import android.os.SharedMemory;
import android.system.ErrnoException;

import androidx.annotation.RequiresApi;

import com.hihonor.searchservice.common.errorcode.ClientErrorCode;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.searchservice.common.util.ConsumerEx;
import com.hihonor.searchservice.listener.ISearchResultCallback;
import com.hihonor.searchservice.tools.SharedMemoryTool;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.index.IndexForm;
import com.hihonor.smartsearch.dev.querydsl.Query;
import com.hihonor.smartsearch.dev.querydsl.SearchRequest;
import com.hihonor.smartsearch.dev.response.DeleteResponse;
import com.hihonor.smartsearch.dev.response.DeleteResponse$Builder;
import com.hihonor.smartsearch.dev.response.GetFormResponse;
import com.hihonor.smartsearch.dev.response.GetFormResponse$Builder;
import com.hihonor.smartsearch.dev.response.SetFormResponse;
import com.hihonor.smartsearch.dev.response.SetFormResponse$Builder;
import com.hihonor.smartsearch.dev.response.UpdateResponse;
import com.hihonor.smartsearch.dev.response.UpdateResponse$Builder;
import com.hihonor.smartsearch.dev.util.ObjectBuilder;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * SearchServiceClient系统检索客户端。
 */
public class SearchServiceClient extends SearchServiceConnection {

    public SearchServiceClient(Context context) {
        super(context);
    }

    /**
     * Error factory passed to executeCallback by deleteByQuery; the response is marked
     * unsuccessful and carries the code and message of the given error.
     */
    private static DeleteResponse deleteError(ClientErrorCode errorCode) {
        return DeleteResponse.create(e -> applyDeleteError(errorCode, e));
    }

    /**
     * Unlike the other remote calls, the click is sent without the client info JSON, and no
     * response comes back.
     */
    private void sendDocClick(String indexName, String clickParam, int clickCount, String clickType) throws RemoteException {
        searchService.docClick(indexName, clickParam, clickCount, clickType);
    }

    /**
     * The service answers with a JSON string, which Gson maps onto GetFormResponse; malformed JSON
     * makes fromJson throw instead of returning a response.
     */
    private GetFormResponse getIndexFormRemote(String indexName) throws RemoteException {
        String responseString = searchService.getIndexForm(getClientInfoJson(), indexName);
        return GsonEx.getGson().fromJson(responseString, GetFormResponse.class);
    }

    /**
     * Every apply...Error helper follows this pattern: successful is set to false, and code and
     * message are copied from the same ClientErrorCode, so a failed response always pairs a
     * matching code and text.
     */
    private static ObjectBuilder applyGetFormError(ClientErrorCode errorCode, GetFormResponse$Builder e) {
        return e.setMessage(errorCode.getMessage()).setSuccessful(Boolean.FALSE).setCode(errorCode.getCode());
    }

    private static GetFormResponse getFormError(ClientErrorCode errorCode) {
        return GetFormResponse.create(e -> applyGetFormError(errorCode, e));
    }

    /**
     * The results arrive through the callback, not as a return value, so this method returns as
     * soon as the request has been handed over.
     */
    private void searchRemote(SearchRequest request, ISearchResultCallback callback) throws RemoteException {
        searchService.search(getClientInfoJson(), request.toJson(), callback);
    }

    /**
     * The service returns a region holding the result JSON; it is read as one string and decoded,
     * and release runs in finally so the region is let go whether decoding succeeds or throws.
     */
    private SearchResponse searchWithSharedMemory(SearchRequest request) throws RemoteException, ErrnoException {
        SharedMemory sharedMemory = searchService.searchBySharedMemory(getClientInfoJson(), request.toJson());
        try {
            //读取共享内存
            if (sharedMemory != null) {
                String result = SharedMemoryTool.readString(sharedMemory);
                return GsonEx.getGson().fromJson(result, SearchResponse.class);
            }
            // Reached only when the service returned no region; the RuntimeException passes out to
            // whichever inherited helper invoked this blocking variant.
            throw new RuntimeException("share memory is null");
        } finally {
            SharedMemoryTool.release(sharedMemory);
        }
    }

    private static ObjectBuilder applySearchError(ClientErrorCode errorCode, SearchResponse.Builder e) {
        return e.setMessage(errorCode.getMessage()).setSuccessful(Boolean.FALSE).setCode(errorCode.getCode());
    }

    private static SearchResponse searchError(ClientErrorCode errorCode) {
        //错误响应
        return SearchResponse.create(e -> applySearchError(errorCode, e));
    }

    /**
     * Used when setIndexForm rejects its arguments, so the failure always carries SEARCH_CODE_1
     * rather than a code chosen by the caller.
     */
    private static ObjectBuilder applyDefaultSetFormError(SetFormResponse$Builder e) {
        return e.setSuccessful(Boolean.FALSE).setCode(ClientErrorCode.SEARCH_CODE_1.getCode()).setMessage(ClientErrorCode.SEARCH_CODE_1.getMessage());
    }

    /**
     * The form list crosses the binder as a single JSON string; the outcome is delivered later
     * through the callback.
     */
    private void setIndexFormRemote(List<IndexForm> formList, String indexName, int indexEngineType, ISearchResultCallback callback) throws RemoteException {
        String params = GsonEx.getGson().toJson(formList);
        searchService.setIndexForm(getClientInfoJson(), indexName, params, indexEngineType, callback);
    }

    /**
     * Blocking counterpart of setIndexFormRemote: it sends the same JSON parameters and waits for
     * a JSON reply decoded into SetFormResponse.
     */
    private SetFormResponse setIndexFormSync(List<IndexForm> formList, String indexName, int indexEngineType) throws RemoteException {
        String params = GsonEx.getGson().toJson(formList);
        String response = searchService.setIndexFormSync(getClientInfoJson(), indexName, params, indexEngineType);
        return GsonEx.getGson().fromJson(response, SetFormResponse.class);
    }

    private static ObjectBuilder applySetFormError(ClientErrorCode errorCode, SetFormResponse$Builder e) {
        return e.setSuccessful(Boolean.FALSE).setCode(errorCode.getCode()).setMessage(errorCode.getMessage());
    }

    private static SetFormResponse setFormError(ClientErrorCode errorCode) {
        return SetFormResponse.create(e -> applySetFormError(errorCode, e));
    }

    private static ObjectBuilder applyDefaultUpdateError(UpdateResponse$Builder e) {
        return e.setSuccessful(Boolean.FALSE).setCode(ClientErrorCode.SEARCH_CODE_1.getCode()).setMessage(ClientErrorCode.SEARCH_CODE_1.getMessage());
    }

    /**
     * The region written here is handed to the service, which unmaps it once read; this side
     * closes its descriptor in finally once the call returns.
     */
    private void updateWithMemory(String indexName, List<IndexData> indexDataList, ISearchResultCallback callback, String clientInfoJson) throws RemoteException, ErrnoException, IOException {
        // The list is serialized into a new region named update before the remote call, so a
        // serialization failure throws before the service is reached.
        SharedMemory sharedMemory = SharedMemoryTool.writeObject(indexDataList, "update");
        try {
            //更新索引
            searchService.update(clientInfoJson, indexName, sharedMemory, callback);
        } finally {
            sharedMemory.close();
        }
    }

    /**
     * Wrapping the call in executeWithRollback makes sendFiles run first with the same client info
     * JSON that updateWithMemory then uses, and undoes those uploads if either step throws.
     */
    private void updateAsync(String indexName, List<IndexData> indexDataList, ISearchResultCallback callback) throws RemoteException, ErrnoException, IOException {
        executeWithRollback(indexName, indexDataList, clientInfoJson -> updateWithMemory(indexName, indexDataList, callback, clientInfoJson));
    }

    private UpdateResponse updateSync(List<IndexData> indexDataList, String indexName) throws RemoteException, ErrnoException {
        SharedMemory sharedMemory = null;
        try {
            // The region is always 20 MiB, 20 * 1024 * 1024 = 20,971,520 bytes, whatever the size
            // of the payload.
            sharedMemory = SharedMemory.create("update", 20 * 1024 * 1024);
            String data = GsonEx.getGson().toJson(indexDataList);
            long bytesSize = SharedMemoryTool.writeString(data, sharedMemory);
            // The count returned by writeString picks the transport, with a limit of 150 * 1024 =
            // 153,600: a 200,000 payload goes through the region with an empty string argument,
            // while a 100,000 payload goes inline as the data string with a null region.
            if (bytesSize > 150 * 1024) {
                String response = searchService.updateSync(getClientInfoJson(), indexName, "", sharedMemory);
                return GsonEx.getGson().fromJson(response, UpdateResponse.class);
            } else {
                String response = searchService.updateSync(getClientInfoJson(), indexName, data, null);
                return GsonEx.getGson().fromJson(response, UpdateResponse.class);
            }
        } finally {
            // Runs for both branches, so the region is released even when the data was sent inline
            // and the region went unused.
            SharedMemoryTool.release(sharedMemory);
        }
    }

    private static ObjectBuilder applyUpdateError(ClientErrorCode errorCode, UpdateResponse$Builder e) {
        return e.setSuccessful(Boolean.FALSE).setCode(errorCode.getCode()).setMessage(errorCode.getMessage());
    }

    private static UpdateResponse updateError(ClientErrorCode errorCode) {
        return UpdateResponse.create(e -> applyUpdateError(errorCode, e));
    }

    /**
     * indexIdList starts empty and is filled by sendFiles, and the client info JSON is fetched
     * once so the upload, the action and any cleanup all send the same value. On any exception,
     * sendStringList receives the IDs collected so far, possibly none, and the original exception
     * is then rethrown; if sendStringList itself throws, that exception propagates instead.
     */
    private void executeWithRollback(String indexName, List<IndexData> indexDataList, ConsumerEx<String> action) throws RemoteException, ErrnoException, IOException {
        ArrayList<String> indexIdList = new ArrayList<>();//存放上传成功的索引ID
        String clientInfoData = getClientInfoJson();
        try {
            sendFiles(clientInfoData, indexName, indexDataList, indexIdList);
            // 执行特定的操作
            action.accept(clientInfoData);
        } catch (Exception e) {
            // 如果异常,删除已经上传的数据
            sendStringList(clientInfoData, indexName, indexIdList);
            // Rethrowing the caught Exception compiles because the try block can only throw the
            // checked types declared on this method.
            throw e;
        }
    }

    /**
     * Used when deleteByQuery rejects its arguments; the failure always carries SEARCH_CODE_1.
     */
    private static ObjectBuilder applyDefaultDeleteError(DeleteResponse$Builder e) {
        return e.setSuccessful(Boolean.FALSE).setCode(ClientErrorCode.SEARCH_CODE_1.getCode()).setMessage(ClientErrorCode.SEARCH_CODE_1.getMessage());
    }

    /**
     * The query is sent as JSON, and matching documents are reported through the callback instead
     * of being returned.
     */
    private void deleteByQueryAsync(String indexName, Query query, ISearchResultCallback callback) throws RemoteException {
        searchService.deleteByQuery(getClientInfoJson(), indexName, query.toJson(), callback);
    }

    /**
     * Blocking counterpart of deleteByQueryAsync: the JSON reply is decoded into DeleteResponse.
     */
    private DeleteResponse deleteByQuerySync(String indexName, Query query) throws RemoteException {
        String response = searchService.deleteByQuerySync(getClientInfoJson(), indexName, query.toJson());
        return GsonEx.getGson().fromJson(response, DeleteResponse.class);
    }

    private static ObjectBuilder applyDeleteError(ClientErrorCode errorCode, DeleteResponse$Builder e) {
        return e.setSuccessful(Boolean.FALSE).setCode(errorCode.getCode()).setMessage(errorCode.getMessage());
    }

    /**
     * 创建/更新索引格式
     *
     * @param indexName      索引名，以功能分类，如图片索引等
     * @param formList       索引单元描述
     * @param indexEngineType 引擎类型
     * @return 索引格式设置结果
     */
    public SetFormResponse setIndexForm(String indexName, List<IndexForm> formList, int indexEngineType) {
        // A null name, a null list or an empty list ends here with a SEARCH_CODE_1 failure, and
        // the service is not contacted.
        if (indexName == null || formList == null || formList.isEmpty()) {
            return SetFormResponse.create(SearchServiceClient::applyDefaultSetFormError);
        }
        //callback回调
        return executeCallback("setIndexForm", callback -> setIndexFormRemote(formList, indexName, indexEngineType, callback), () -> setIndexFormSync(formList, indexName, indexEngineType), SearchServiceClient::setFormError);
    }

    /**
     * 更新索引数据
     *
     * @param indexName 索引名
     * @param fileList  要更新的索引数据列表
     * @return 索引更新结果
     */
    @RequiresApi
    public UpdateResponse update(String indexName, List<IndexData> fileList) {
        // The same checks as setIndexForm: a null name or a null or empty list gives a
        // SEARCH_CODE_1 failure without any upload.
        if (indexName == null || fileList == null || fileList.isEmpty()) {
            return UpdateResponse.create(SearchServiceClient::applyDefaultUpdateError);
        }
        // The callback variant uploads through executeWithRollback and shared memory, while the
        // blocking variant serializes the list itself and picks inline or shared-memory transport
        // by size.
        return executeCallback("update", callback -> updateAsync(indexName, fileList, callback), () -> updateSync(fileList, indexName), SearchServiceClient::updateError);

    }

    /**
     * 检索
     *
     * @param request 检索请求对象
     * @return 检索结果
     */
    @Override
    public SearchResponse execute(SearchRequest request) {
        // The request is not checked here, and both variants call request.toJson(), so a null
        // request throws inside whichever variant runs.
        return this.executeCallback("search", callback -> searchRemote(request, callback), () -> searchWithSharedMemory(request), SearchServiceClient::searchError);
    }

    /**
     * 删除
     *
     * @param indexName 索引名
     * @param query 删除条件
     * @return 删除结果
     */
    public DeleteResponse deleteByQuery(String indexName, Query query) {
        // Only null is rejected here; any non-null Query is passed on unchanged and serialized
        // inside the chosen variant.
        if (indexName == null || query == null) {
            return DeleteResponse.create(SearchServiceClient::applyDefaultDeleteError);
        }
        return this.executeCallback("deleteByQuery", callback -> deleteByQueryAsync(indexName, query, callback), () -> deleteByQuerySync(indexName, query), SearchServiceClient::deleteError);
    }

    /**
     * 点击文档
     *
     * @param indexName         索引名
     * @param clickParam       docId
     * @param clickCount          index
     * @param clickType         场景
     */
    public void docClick(String indexName, String clickParam, int clickCount, String clickType) {
        // executeVoid is used because a click produces no response, so the caller gets no success
        // or failure result.
        executeVoid("docClick", () -> sendDocClick(indexName, clickParam, clickCount, clickType));
    }

    /**
     * 获取索引的schema
     *
     * @param indexName 索引库名称，以功能分类，如图片索引等
     * @return 指定索引的全部schema
     */
    public GetFormResponse getIndexForm(String indexName) {
        // Only a blocking call is offered here: there is no callback variant, and any failure is
        // turned into a response by getFormError.
        return this.executeWithError("getIndexForm", () -> getIndexFormRemote(indexName), SearchServiceClient::getFormError);
    }
}
