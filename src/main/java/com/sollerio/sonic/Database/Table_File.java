/*
 * Holds one archive entry row as a mutable bean, with a 24-argument constructor, a no-argument
 * constructor and a getter and setter per field. Table_FileDao builds it through that constructor,
 * positionally, when reading a row, and fills it through the setters when refreshing one. It reads
 * the getters in the same order when binding an insert or update. The field order therefore
 * follows the DAO's column numbering, from id as column 0 to old_date as column 23. Among the id
 * fields only parent_id is a primitive; id, button_id and file_id are boxed Longs and may be null.
 */
package com.sollerio.sonic.Database;

/**
 * One archive entry (file or folder) of a button. The id is the server's id of the entry and
 * parent_id that of its folder, 0 at the top level.
 */
public class Table_File {

    /**
     * Null until a server id is set or an insert assigns one; Table_FileDao.hasKey tests exactly
     * this field.
     */
    private Long id;
    private Long button_id;
    /**
     * Primitive long, so it can't be null and defaults to 0, the top-level value. It maps to a NOT
     * NULL column in Table_FileDao.
     */
    private long parent_id;
    private Long file_id;
    private String type;
    private String name;
    private String description;
    private String date;
    /**
     * Being an int, it defaults to 0 and is always written to the database, never as NULL.
     */
    private int order;
    private String thumbnail_url;
    private String thumbnail_path;
    private String file_url;
    private String file_path;
    private String file_extension;
    private String mime_type;
    /**
     * Sizes are in bytes. currentSize is the part already on disk, from which a download resumes.
     */
    private int size;
    /**
     * Both size fields are ints, which caps them at 2,147,483,647 bytes. For example, size
     * 5,000,000 with currentSize 1,200,000 leaves 3,800,000 bytes still to be downloaded.
     */
    private int currentSize;
    /**
     * Table_FileDao stores these three booleans as 1 or 0 and reads any nonzero stored value back
     * as true.
     */
    private boolean file_needDownload;
    private boolean isLike;
    private boolean isAlive;
    /**
     * The values the list shows. They differ from the plain fields while a server update has not
     * been taken over.
     */
    private String old_name;
    private String old_description;
    private String old_thumbnail_url;
    private String old_date;

    /**
     * Parameter order must match the column order that Table_FileDao.readEntity passes. Several
     * neighbours share a type (name, description and date are Strings; size and currentSize are
     * ints), so a swap still compiles and only shows up as wrong data.
     */
    public Table_File(Long id, Long button_id, long parent_id, Long file_id, String type,
            String name, String description, String date, int order, String thumbnail_url,
            String thumbnail_path, String file_url, String file_path, String file_extension,
            String mime_type, int size, int currentSize, boolean file_needDownload, boolean isLike,
            boolean isAlive, String old_name, String old_description, String old_thumbnail_url,
            String old_date) {
        this.id = id;
        this.button_id = button_id;
        this.parent_id = parent_id;
        this.file_id = file_id;
        this.type = type;
        this.name = name;
        this.description = description;
        this.date = date;
        this.order = order;
        this.thumbnail_url = thumbnail_url;
        this.thumbnail_path = thumbnail_path;
        this.file_url = file_url;
        this.file_path = file_path;
        this.file_extension = file_extension;
        this.mime_type = mime_type;
        this.size = size;
        this.currentSize = currentSize;
        this.file_needDownload = file_needDownload;
        this.isLike = isLike;
        this.isAlive = isAlive;
        this.old_name = old_name;
        this.old_description = old_description;
        this.old_thumbnail_url = old_thumbnail_url;
        this.old_date = old_date;
    }

    /**
     * Leaves every reference null, the ints and parent_id 0 and the booleans false. The refreshing
     * readEntity in Table_FileDao then sets all 24 fields.
     */
    public Table_File() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getButton_id() {
        return this.button_id;
    }

    public void setButton_id(Long button_id) {
        this.button_id = button_id;
    }

    /**
     * Returns the primitive, so callers never see null here, unlike getButton_id and getFile_id.
     */
    public long getParent_id() {
        return this.parent_id;
    }

    public void setParent_id(long parent_id) {
        this.parent_id = parent_id;
    }

    public Long getFile_id() {
        return this.file_id;
    }

    public void setFile_id(Long file_id) {
        this.file_id = file_id;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getOrder() {
        return this.order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getThumbnail_url() {
        return this.thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getThumbnail_path() {
        return this.thumbnail_path;
    }

    public void setThumbnail_path(String thumbnail_path) {
        this.thumbnail_path = thumbnail_path;
    }

    public String getFile_url() {
        return this.file_url;
    }

    public void setFile_url(String file_url) {
        this.file_url = file_url;
    }

    public String getFile_path() {
        return this.file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getFile_extension() {
        return this.file_extension;
    }

    public void setFile_extension(String file_extension) {
        this.file_extension = file_extension;
    }

    public String getMime_type() {
        return this.mime_type;
    }

    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }

    public int getSize() {
        return this.size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getCurrentSize() {
        return this.currentSize;
    }

    public void setCurrentSize(int currentSize) {
        this.currentSize = currentSize;
    }

    public boolean getFile_needDownload() {
        return this.file_needDownload;
    }

    public void setFile_needDownload(boolean file_needDownload) {
        this.file_needDownload = file_needDownload;
    }

    public boolean getIsLike() {
        return this.isLike;
    }

    public void setIsLike(boolean isLike) {
        this.isLike = isLike;
    }

    public boolean getIsAlive() {
        return this.isAlive;
    }

    public void setIsAlive(boolean isAlive) {
        this.isAlive = isAlive;
    }

    public String getOld_name() {
        return this.old_name;
    }

    public void setOld_name(String old_name) {
        this.old_name = old_name;
    }

    public String getOld_description() {
        return this.old_description;
    }

    public void setOld_description(String old_description) {
        this.old_description = old_description;
    }

    public String getOld_thumbnail_url() {
        return this.old_thumbnail_url;
    }

    public void setOld_thumbnail_url(String old_thumbnail_url) {
        this.old_thumbnail_url = old_thumbnail_url;
    }

    public String getOld_date() {
        return this.old_date;
    }

    public void setOld_date(String old_date) {
        this.old_date = old_date;
    }
}
