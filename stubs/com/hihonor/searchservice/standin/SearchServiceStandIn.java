// Stand-in for Honor's system search service (the com.hihonor.searchservice package): the service that the
// client library binds with the action com.hihonor.nb.searchmanager.service.SearchService.START_APP. It answers
// the ISearchService calls of the client: it keeps each index's form and documents (an item's "identifier" is
// its key), answers searches and counts from the documents, deletes the documents that a query matches and
// counts the clicks on each document. Queries are evaluated from their JSON: bool, term, terms, contains,
// defaults (the query's words among a field's words), match_phrase and match_all; results are sorted and
// paged as the request asks. Sent files are not taken. document and clicks let the host's tests read what it holds.
package com.hihonor.searchservice.standin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.SharedMemory;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hihonor.searchservice.ISearchService;
import com.hihonor.searchservice.common.errorcode.ServerErrorCode;
import com.hihonor.searchservice.common.transport.SearchResponse;
import com.hihonor.searchservice.listener.ISearchResultCallback;
import com.hihonor.searchservice.tools.SharedMemoryTool;
import com.hihonor.smartsearch.dev.index.IndexData;
import com.hihonor.smartsearch.dev.response.DeleteResponse;
import com.hihonor.smartsearch.dev.response.SetFormResponse;
import com.hihonor.smartsearch.dev.response.UpdateResponse;
import com.hihonor.smartsearch.dev.util.json.GsonEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public class SearchServiceStandIn extends Service {
    /** An index: its form, the number sent with it, its documents by identifier and their clicks. */
    private static class Index {
        JsonElement form;
        int version;
        int nextDocId;
        final Map<String, Map<String, Object[]>> docs = new LinkedHashMap<>();
        final Map<String, Integer> docIds = new HashMap<>();
        final Map<String, Integer> clicks = new HashMap<>();
    }

    private final Map<String, Index> indexes = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The fields of the index's document with the identifier, or null when it holds none. */
    public synchronized Map<String, Object[]> document(String indexName, String identifier) {
        Index index = indexes.get(indexName);
        return index == null ? null : index.docs.get(identifier);
    }

    /** The clicks counted on the index's document with the identifier. */
    public synchronized int clicks(String indexName, String identifier) {
        Index index = indexes.get(indexName);
        return index == null ? 0 : index.clicks.getOrDefault(identifier, 0);
    }

    private static JsonObject answer(boolean successful, ServerErrorCode code, String message) {
        JsonObject json = new JsonObject();
        json.addProperty("successful", successful);
        json.addProperty("code", code.getCode());
        json.addProperty("message", message);
        return json;
    }

    private JsonObject noForm(String indexName) {
        return answer(false, ServerErrorCode.CONTEXT_CODE_0, "no form for index " + indexName);
    }

    /** Keeps the form; the number sent with it is what getIndexForm gives back as its version. */
    private synchronized JsonObject setForm(String indexName, String forms, int version) {
        Index index = indexes.computeIfAbsent(indexName, name -> new Index());
        index.form = JsonParser.parseString(forms);
        index.version = version;
        JsonObject json = answer(true, ServerErrorCode.SUCCESS, "form set");
        json.addProperty("index", indexName);
        json.addProperty("version", version);
        return json;
    }

    private synchronized JsonObject getForm(String indexName) {
        Index index = indexes.get(indexName);
        if (index == null || index.form == null) {
            return noForm(indexName);
        }
        JsonObject json = answer(true, ServerErrorCode.SUCCESS, "form");
        json.addProperty("index", indexName);
        json.add("indexForm", index.form);
        json.addProperty("version", index.version);
        return json;
    }

    /** Stores each document under its identifier, replacing an earlier one. */
    private synchronized JsonObject update(String indexName, List<Map<String, Object[]>> docs) {
        Index index = indexes.get(indexName);
        JsonArray ids = new JsonArray();
        JsonArray failed = new JsonArray();
        for (Map<String, Object[]> doc : docs) {
            Object[] identifier = doc.get("identifier");
            String id = identifier == null || identifier.length == 0 ? null : String.valueOf(identifier[0]);
            if (id != null && index != null && index.form != null) {
                index.docs.put(id, new HashMap<>(doc));
                index.docIds.computeIfAbsent(id, key -> index.nextDocId++);
                ids.add(id);
            } else if (id != null) {
                failed.add(id);
            }
        }
        JsonObject json = index == null || index.form == null ? noForm(indexName)
                : answer(true, ServerErrorCode.SUCCESS, "updated");
        json.addProperty("index", indexName);
        json.addProperty("result", "updated");
        json.add("ids", ids);
        json.add("successIds", ids);
        json.add("failedIds", failed);
        return json;
    }

    private synchronized JsonObject delete(String indexName, String query) {
        Index index = indexes.get(indexName);
        if (index == null || index.form == null) {
            return noForm(indexName);
        }
        JsonObject json;
        JsonArray ids = new JsonArray();
        try {
            Predicate<Map<String, Object[]>> matches = matcher(JsonParser.parseString(query).getAsJsonObject());
            for (String id : new ArrayList<>(index.docs.keySet())) {
                if (matches.test(index.docs.get(id))) {
                    index.docs.remove(id);
                    index.clicks.remove(id);
                    index.docIds.remove(id);
                    ids.add(id);
                }
            }
            json = answer(true, ServerErrorCode.SUCCESS, "deleted");
        } catch (IllegalArgumentException e) {
            json = answer(false, ServerErrorCode.CONTEXT_CODE_0, e.getMessage());
        }
        json.addProperty("index", indexName);
        json.addProperty("result", "deleted");
        json.add("ids", ids);
        json.add("successIds", ids);
        json.add("failedIds", new JsonArray());
        return json;
    }

    /**
     * The documents of the request's indexes (all without one) that its query matches, sorted, paged and
     * cut to its source.
     */
    private synchronized JsonObject search(String request) {
        JsonObject json = JsonParser.parseString(request).getAsJsonObject();
        List<String[]> found = new ArrayList<>();
        try {
            Predicate<Map<String, Object[]>> matches = json.has("query")
                    ? matcher(json.getAsJsonObject("query")) : doc -> true;
            List<String> names = new ArrayList<>(indexes.keySet());
            if (json.has("index")) {
                names.clear();
                json.getAsJsonArray("index").forEach(name -> names.add(name.getAsString()));
            }
            for (String name : names) {
                Index index = indexes.get(name);
                for (String id : index == null ? Collections.<String>emptySet() : index.docs.keySet()) {
                    if (matches.test(index.docs.get(id))) {
                        found.add(new String[] {name, id});
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            return answer(false, ServerErrorCode.CONTEXT_CODE_0, e.getMessage());
        }
        for (JsonElement sort : json.has("sort") ? json.getAsJsonArray("sort") : new JsonArray()) {
            JsonObject field = sort.getAsJsonObject().getAsJsonObject("field");
            Comparator<String[]> order = Comparator.comparing(hit -> first(hit, field.get("field").getAsString()),
                    SearchServiceStandIn::compare);
            found.sort("desc".equals(field.get("order").getAsString()) ? order.reversed() : order);
        }
        int from = json.has("from") ? json.get("from").getAsInt() : 0;
        int size = json.has("size") ? json.get("size").getAsInt() : 10;
        List<String> source = new ArrayList<>();
        for (JsonElement field : json.has("source") ? json.getAsJsonArray("source") : new JsonArray()) {
            source.add(field.getAsString());
        }
        JsonArray hits = new JsonArray();
        int to = (int) Math.min(from + (long) size, found.size());
        for (String[] hit : found.subList(Math.min(from, to), to)) {
            Index index = indexes.get(hit[0]);
            Map<String, Object[]> fields = new HashMap<>(index.docs.get(hit[1]));
            if (!source.isEmpty()) {
                fields.keySet().retainAll(source);
            }
            JsonObject doc = new JsonObject();
            doc.add("doc", GsonEx.getGson().toJsonTree(fields));
            doc.addProperty("docId", index.docIds.get(hit[1]));
            // Every hit gets the same fixed score of 1.0, unlike a search engine that ranks hits
            // by relevance, so hits stay in the order they were found unless the request sorts
            // them.
            doc.addProperty("score", 1.0f);
            hits.add(doc);
        }
        JsonObject result = answer(true, ServerErrorCode.SUCCESS, "searched");
        result.addProperty("total", found.size());
        result.addProperty("hitCount", hits.size());
        result.add("hits", hits);
        result.addProperty("from", from);
        result.addProperty("size", size);
        return result;
    }

    private String first(String[] hit, String field) {
        Object[] values = indexes.get(hit[0]).docs.get(hit[1]).get(field);
        return values == null || values.length == 0 ? "" : String.valueOf(values[0]);
    }

    private static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    private static List<String> words(Object text) {
        List<String> words = new ArrayList<>();
        for (String word : String.valueOf(text).toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    private static boolean any(Map<String, Object[]> doc, String field, Predicate<String> test) {
        for (Object value : doc.getOrDefault(field, new Object[0])) {
            if (value != null && test.test(String.valueOf(value))) {
                return true;
            }
        }
        return false;
    }

    private static boolean caseInsensitive(JsonObject query) {
        return query.has("isCaseInsensitive") && query.get("isCaseInsensitive").getAsBoolean();
    }

    private static boolean equal(String value, JsonElement term, boolean caseInsensitive) {
        return caseInsensitive ? value.equalsIgnoreCase(term.getAsString()) : value.equals(term.getAsString());
    }

    private static List<Predicate<Map<String, Object[]>>> matchers(JsonObject bool, String clause) {
        List<Predicate<Map<String, Object[]>>> matchers = new ArrayList<>();
        for (JsonElement query : bool.has(clause) ? bool.getAsJsonArray(clause) : new JsonArray()) {
            matchers.add(matcher(query.getAsJsonObject()));
        }
        return matchers;
    }

    /** The test of a document that the query's JSON ({"kind": {...}}) asks for. */
    private static Predicate<Map<String, Object[]>> matcher(JsonObject json) {
        String kind = json.keySet().iterator().next();
        JsonObject query = json.getAsJsonObject(kind);
        String field = query.has("field") ? query.get("field").getAsString() : null;
        switch (kind) {
            case "match_all":
                return doc -> true;
            case "bool": {
                List<Predicate<Map<String, Object[]>>> must = matchers(query, "must");
                must.addAll(matchers(query, "filter"));
                List<Predicate<Map<String, Object[]>>> mustNot = matchers(query, "mustNot");
                List<Predicate<Map<String, Object[]>>> should = matchers(query, "should");
                // As in a bool query of Lucene: the should clauses are optional beside must clauses.
                boolean shouldNeeded = must.isEmpty() && mustNot.isEmpty() && !should.isEmpty();
                return doc -> must.stream().allMatch(test -> test.test(doc))
                        && mustNot.stream().noneMatch(test -> test.test(doc))
                        && (!shouldNeeded || should.stream().anyMatch(test -> test.test(doc)));
            }
            case "term":
                return doc -> any(doc, field, value -> equal(value, query.get("value"), caseInsensitive(query)));
            case "terms":
                return doc -> any(doc, field, value -> {
                    for (JsonElement term : query.getAsJsonArray("terms")) {
                        if (equal(value, term, caseInsensitive(query))) {
                            return true;
                        }
                    }
                    return false;
                });
            case "contains": {
                String part = query.get("value").getAsString();
                boolean anyCase = caseInsensitive(query);
                return doc -> any(doc, field, value -> anyCase
                        ? value.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT))
                        : value.contains(part));
            }
            case "defaults": {
                List<String> wanted = words(query.get("query").getAsString());
                List<String> fields = new ArrayList<>();
                query.getAsJsonArray("fields").forEach(name -> fields.add(name.getAsString()));
                return doc -> !wanted.isEmpty() && fields.stream().anyMatch(name -> any(doc, name,
                        value -> words(value).containsAll(wanted)));
            }
            case "match_phrase": {
                List<String> phrase = words(query.get("query").getAsString());
                return doc -> !phrase.isEmpty() && any(doc, field,
                        value -> Collections.indexOfSubList(words(value), phrase) >= 0);
            }
            default:
                throw new IllegalArgumentException("query not supported: " + kind);
        }
    }

    /** The JSON of the answer, parsed into the response type the client reads, sent back in shared memory. */
    private static void reply(ISearchResultCallback callback, JsonObject json, Class<?> type) {
        try {
            callback.onSearchResult(SharedMemoryTool.writeObject(GsonEx.getGson().fromJson(json, type), "result"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The documents that the client wrote to shared memory; the region is released once read. */
    private static List<Map<String, Object[]>> read(SharedMemory data) {
        try {
            List<Map<String, Object[]>> docs = new ArrayList<>();
            for (Object item : (List<?>) SharedMemoryTool.readObject(data)) {
                docs.add(((IndexData) item).getValues());
            }
            return docs;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            SharedMemoryTool.release(data);
        }
    }

    /** The documents of a JSON list, each its field map or an item's {"values": map}. */
    private static List<Map<String, Object[]>> parse(String data) {
        List<Map<String, Object[]>> docs = new ArrayList<>();
        for (JsonElement item : JsonParser.parseString(data).getAsJsonArray()) {
            JsonObject fields = item.getAsJsonObject();
            fields = fields.has("values") && fields.size() == 1 ? fields.getAsJsonObject("values") : fields;
            docs.add(GsonEx.getGson().fromJson(fields, IndexData.class).getValues());
        }
        return docs;
    }

    private final ISearchService.Stub binder = new ISearchService.Stub() {
        @Override
        public void putList(String clientInfo, String indexName, List<String> ids) {
            // The files of a failed update would be dropped here; this stand-in takes no files.
        }

        @Override
        public int importData(String clientInfo, ParcelFileDescriptor file, String fileName, String indexName) {
            return ServerErrorCode.TRANSMIT_CODE_4.getCode();
        }

        @Override
        public void docClick(String indexName, String clickParam, int clickCount, String clickType) {
            synchronized (SearchServiceStandIn.this) {
                Index index = indexes.get(indexName);
                if (index != null && index.docs.containsKey(clickParam)) {
                    // Each call adds exactly one click, whatever clickCount and clickType say, and
                    // a click on an identifier the index does not hold is dropped.
                    index.clicks.merge(clickParam, 1, Integer::sum);
                }
            }
        }

        @Override
        public String getIndexForm(String clientInfo, String indexName) {
            return getForm(indexName).toString();
        }

        @Override
        public void search(String clientInfo, String request, ISearchResultCallback callback) {
            reply(callback, SearchServiceStandIn.this.search(request), SearchResponse.class);
        }

        @Override
        public SharedMemory searchBySharedMemory(String clientInfo, String request) {
            try {
                String result = SearchServiceStandIn.this.search(request).toString();
                SharedMemory memory = SharedMemory.create("search",
                        result.getBytes(java.nio.charset.StandardCharsets.UTF_8).length + 4);
                SharedMemoryTool.writeString(result, memory);
                return memory;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void setIndexForm(String clientInfo, String indexName, String forms, int version,
                                 ISearchResultCallback callback) {
            reply(callback, setForm(indexName, forms, version), SetFormResponse.class);
        }

        @Override
        public String setIndexFormSync(String clientInfo, String indexName, String forms, int version) {
            return setForm(indexName, forms, version).toString();
        }

        @Override
        public void update(String clientInfo, String indexName, SharedMemory data, ISearchResultCallback callback) {
            reply(callback, SearchServiceStandIn.this.update(indexName, read(data)), UpdateResponse.class);
        }

        @Override
        public String updateSync(String clientInfo, String indexName, String data, SharedMemory bigData) {
            String json = bigData == null ? data : readString(bigData);
            return SearchServiceStandIn.this.update(indexName, parse(json)).toString();
        }

        @Override
        public void deleteByQuery(String clientInfo, String indexName, String query, ISearchResultCallback callback) {
            reply(callback, delete(indexName, query), DeleteResponse.class);
        }

        @Override
        public String deleteByQuerySync(String clientInfo, String indexName, String query) {
            return delete(indexName, query).toString();
        }
    };

    private static String readString(SharedMemory data) {
        try {
            return SharedMemoryTool.readString(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
