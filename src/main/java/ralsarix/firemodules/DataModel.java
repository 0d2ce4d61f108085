/*
 * Holds one incident record as nine strings, filled from one JSON object in list and read by
 * CustomAdapter, which displays address, comments and maplink and opens maplink as a URI.
 */
package ralsarix.firemodules;

public class DataModel {

    String id;
    String run;
    String calltype;
    String time;
    String address;
    String maplink;
    String map_displayed;
    String comments;
    String dbtime;

    /**
     * Arguments follow the field order, and list passes each one straight from the JSON key of the
     * same name, so swapping two arguments would put values in the wrong fields without any error.
     */
    public DataModel(String id, String run, String calltype, String time, String address, String maplink, String map_displayed, String comments, String dbtime) {
        this.id = id;
        this.run = run;
        this.calltype = calltype;
        this.time = time;
        this.address = address;
        this.maplink = maplink;
        this.map_displayed = map_displayed;
        this.comments = comments;
        this.dbtime = dbtime;
    }

    public String getId() {
        return id;
    }
    public String getRun() {
        return run;
    }
    public String getCalltype() {
        return calltype;
    }
    public String getTime() {
        return time;
    }
    public String getAddress() {
        return address;
    }
    public String getMaplink() {
        return maplink;
    }
    public String getMap_displayed() {
        return map_displayed;
    }
    public String getComments() {
        return comments;
    }
    public String getDbtime() {
        return dbtime;
    }
}
