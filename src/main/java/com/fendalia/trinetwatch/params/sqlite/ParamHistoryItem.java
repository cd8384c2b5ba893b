/*
 * Holds one unchangeable row of the param table: a data object, its timestamp and a numeric key.
 * toString prints the fields under the table's column names.
 */
package com.fendalia.trinetwatch.params.sqlite;

/**
 * ParamHistoryItem represents data saved in database
 *
 */
public class ParamHistoryItem implements ParamHistoryDbConst
{
    private final Object data;
    private final long key, timestamp;

    /**
     * @param data
     * @param timestamp
     * @param key
     */
    public ParamHistoryItem(Object data, long timestamp, long key)
    {
        super();
        // The argument order data, timestamp, key follows the table's column order, which is also
        // the order of prepared-statement indexes 1, 2 and 3.
        this.data = data;
        this.timestamp = timestamp;
        this.key = key;
    }

    /**
     * @return the data
     */
    public Object getData()
    {
        return data;
    }

    /**
     * @return the key
     */
    public long getKey()
    {
        return key;
    }

    /**
     * @return the timestamp
     */
    public long getTimestamp()
    {
        return timestamp;
    }
    
    @Override
    public String toString()
    {
        // For data "abc", timestamp 5 and key 7 this gives data=abc,timestamp=5,key=7, and null
        // data prints as "null".
        StringBuilder sb = new StringBuilder();
        sb.append(PARAM_NAME_DATA);
        sb.append('=');
        sb.append(data);
        sb.append(',');
        sb.append(PARAM_NAME_TIMESTAMP);
        sb.append('=');
        sb.append(timestamp);
        sb.append(',');
        sb.append(PARAM_NAME_KEY);
        sb.append('=');
        sb.append(key);
        return sb.toString();
    }
}
