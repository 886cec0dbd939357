/*
 * Serializable record of a booking: start place, time text, bike number, and an end timestamp in
 * seconds used to compute the time left.
 */
package com.obroro.qfqbike.model;

import java.io.Serializable;

public class BookModel implements Serializable {

    String startPosition;//起始地点
    String time;
    String bike_num;
    long timestamp;//保留时间结束点（秒）

    private String logPath = "  BookModel   ";

    public BookModel(String startPosition, String time, String bike_num,long timestamp) {
        // If any text argument is null the constructor returns early, leaving all fields null and
        // timestamp 0.
        if( startPosition == null || time == null || bike_num == null ){
            return;
        }
        this.startPosition = startPosition;
        this.time = time;
        this.bike_num = bike_num;
        this.timestamp = timestamp;
    }


    public String getStartPosition() {
        return startPosition;
    }

    public String getTime() {
        return time;
    }

    public String getBike_num() {
        return bike_num;
    }
    /**
     * timestamp is scaled by 1000, so cururentTime must be in milliseconds; e.g. 1000 and 400000
     * give 1000000 - 400000 = 600000, negative once the end has passed.
     */
    public long getRemaintime(long cururentTime){
        return timestamp*1000L - cururentTime ;
    }
}
