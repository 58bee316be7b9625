/*
 * Caches column lists, table info and view info in three Hashtables keyed by upper-cased table
 * name, so lookups ignore case. Each value is stored with the time it was put. A getter returns
 * null when the entry is missing or isExpired(maxAge) is true for it. expire purges such entries
 * from all three maps, and describe reports their sizes.
 */
package SelviLia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * TableCache serves as a container of cached data, such as columns and tables.
 * <p>TableCache serves as a container of cached data, such as columns and tables.
 *
 */
class TableCache {
    private Hashtable<String, CacheEntry> columnCache = new Hashtable<String, CacheEntry>();
    private Hashtable<String, CacheEntry> tableInfoCache = new Hashtable<String, CacheEntry>();
    private Hashtable<String, CacheEntry> viewInfoCache = new Hashtable<String, CacheEntry>();

    /**
     * Removes every entry for which isExpired(maxAge) is true.
     */
    private void expireEntries(Hashtable<String, CacheEntry> hashtable, int maxAge){
        CacheEntry entry;
        Enumeration enumeration = hashtable.keys();
        String key;
        while( enumeration.hasMoreElements() ){
            key = (String) enumeration.nextElement();
            entry = hashtable.get(key);
            if(entry.isExpired(maxAge)){
                hashtable.remove(key);
            }
        }
    }

    public List<RequestParams> getColumns(String table, int maxAge){
        CacheEntry entry = columnCache.get(table.toUpperCase());
        // An expired entry is not removed here. It is only hidden until expire runs.
        if(entry == null|| entry.isExpired(maxAge)) return null;
        // The cast relies on putColumns being the only writer of columnCache.
        return (List<RequestParams>)entry.value;
    }

    public void putColumns(String table, List<RequestParams> columns){
        CacheEntry entry = new CacheEntry();
        entry.value = columns;
        // The timestamp is in milliseconds and taken at store time. Storing again for the same
        // table replaces the entry and restarts its age.
        entry.timestamp = System.currentTimeMillis();
        columnCache.put(table.toUpperCase(), entry);
    }

    public RequestParams getTableInfo(String table, int maxAge){
        CacheEntry entry = tableInfoCache.get(table.toUpperCase());
        if(entry == null || entry.isExpired(maxAge)) return null;
        return (RequestParams)entry.value;
    }

    public void putTableInfo(String table, RequestParams info){
        CacheEntry entry = new CacheEntry();
        entry.value = info;
        entry.timestamp = System.currentTimeMillis();
        tableInfoCache.put(table.toUpperCase(), entry);
    }

    public RequestParams getViewInfo(String table, int maxAge){
        CacheEntry entry = viewInfoCache.get(table.toUpperCase());
        if(entry == null || entry.isExpired(maxAge)) return null;
        return (RequestParams)entry.value;
    }

    public void putViewInfo(String table, RequestParams info){
        CacheEntry entry = new CacheEntry();
        entry.value = info;
        entry.timestamp = System.currentTimeMillis();
        viewInfoCache.put(table.toUpperCase(), entry);
    }

    // Expires any out of date cached data
    public void expire(int maxAge){
        expireEntries(columnCache, maxAge);
        expireEntries(tableInfoCache, maxAge);
        expireEntries(viewInfoCache, maxAge);
    }

    /**
     * Lists each cached column set with its key, column count and store time. For table info and
     * view info, only the entry counts are given.
     */
    public String describe(){
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n").
               append("Table Columns accumulated: " + columnCache.size() + ", Details: ");

        String key;
        CacheEntry entry;
        int cols;
        Enumeration enumeration = columnCache.keys();
        while( enumeration.hasMoreElements() ){
            key = (String) enumeration.nextElement();
            entry = columnCache.get(key);
            cols = ((List<RequestParams>) entry.value).size();
            buffer.append(" " + key +"(Columns:" + cols + ", Time:" + new FormattedDate(entry.timestamp) + ")");
        }

        buffer.append("\nTable Info accumulated: " + tableInfoCache.size() + " Items");
        buffer.append("\nView Info accumulated: " + viewInfoCache.size() + " Items").append("\n");

        return buffer.toString();
    }

}
