/*
 * Plain holder for one row of TABLE__ACTION_RECORD, filled by Table_ActionRecordDao when reading
 * and read back by it when binding; every field is a nullable reference, so a null anywhere is
 * stored as SQL NULL.
 */
package com.sollerio.sonic.Database;

/**
 * One archive action (click or download) waiting to be reported. Coordinates are "-1" when the
 * location was unknown.
 */
public class Table_ActionRecord {

    /**
     * Stays null until the row is inserted; the DAO then writes the SQLite rowid back through
     * setId.
     */
    private Long id;
    private String file_id;
    private String action;
    private String longitude;
    private String latitude;
    /**
     * Kept as text exactly as given; this class neither parses nor checks its format.
     */
    private String date;

    public Table_ActionRecord(Long id, String file_id, String action, String longitude,
            String latitude, String date) {
        this.id = id;
        this.file_id = file_id;
        this.action = action;
        this.longitude = longitude;
        this.latitude = latitude;
        this.date = date;
    }

    /**
     * Leaves every field null.
     */
    public Table_ActionRecord() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFile_id() {
        return this.file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public String getAction() {
        return this.action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
