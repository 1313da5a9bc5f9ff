/*
 * Holds one category record as a mutable bean. The fourteen-argument constructor copies every
 * value in declaration order, and the no-argument constructor leaves the defaults in place. Each
 * field has a plain getter and setter with no checks or conversions. Nothing is validated, so
 * heights may be zero or negative and names may be null.
 */
package com.sollerio.sonic.Database;

/**
 * Product category of the designer catalogue. The heights are the category's layout rules, and
 * thumbnail_path is the local copy of thumbnail_url.
 */
public class Table_Category {

    /**
     * Boxed Long, so a record can exist without an id. The other numeric fields and isAlive are
     * primitives and can't be null.
     */
    private Long id;
    private String tw_name;
    private String en_name;
    private String jp_name;
    /**
     * The six height fields are plain ints with no unit or range enforced here. Each one is 0 when
     * the bean comes from the no-argument constructor.
     */
    private int wardrobe_height;
    private int onbox_height;
    private int backplane_height;
    private int desktop_height;
    private int cabinet_height;
    private int system_height;
    private String thumbnail_url;
    private String thumbnail_path;
    private boolean isAlive;
    private int sort;

    /**
     * Arguments are positional and the six heights are adjacent ints. Passing desktop_height where
     * cabinet_height belongs therefore compiles and silently stores the values in the wrong
     * fields.
     */
    public Table_Category(Long id, String tw_name, String en_name, String jp_name,
            int wardrobe_height, int onbox_height, int backplane_height, int desktop_height,
            int cabinet_height, int system_height, String thumbnail_url, String thumbnail_path,
            boolean isAlive, int sort) {
        this.id = id;
        this.tw_name = tw_name;
        this.en_name = en_name;
        this.jp_name = jp_name;
        this.wardrobe_height = wardrobe_height;
        this.onbox_height = onbox_height;
        this.backplane_height = backplane_height;
        this.desktop_height = desktop_height;
        this.cabinet_height = cabinet_height;
        this.system_height = system_height;
        this.thumbnail_url = thumbnail_url;
        this.thumbnail_path = thumbnail_path;
        this.isAlive = isAlive;
        this.sort = sort;
    }

    /**
     * Leaves id and all strings null, every int 0 and isAlive false, for callers that fill the
     * bean through the setters.
     */
    public Table_Category() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTw_name() {
        return this.tw_name;
    }

    public void setTw_name(String tw_name) {
        this.tw_name = tw_name;
    }

    public String getEn_name() {
        return this.en_name;
    }

    public void setEn_name(String en_name) {
        this.en_name = en_name;
    }

    public String getJp_name() {
        return this.jp_name;
    }

    public void setJp_name(String jp_name) {
        this.jp_name = jp_name;
    }

    public int getWardrobe_height() {
        return this.wardrobe_height;
    }

    public void setWardrobe_height(int wardrobe_height) {
        this.wardrobe_height = wardrobe_height;
    }

    public int getOnbox_height() {
        return this.onbox_height;
    }

    public void setOnbox_height(int onbox_height) {
        this.onbox_height = onbox_height;
    }

    public int getBackplane_height() {
        return this.backplane_height;
    }

    public void setBackplane_height(int backplane_height) {
        this.backplane_height = backplane_height;
    }

    public int getDesktop_height() {
        return this.desktop_height;
    }

    public void setDesktop_height(int desktop_height) {
        this.desktop_height = desktop_height;
    }

    public int getCabinet_height() {
        return this.cabinet_height;
    }

    public void setCabinet_height(int cabinet_height) {
        this.cabinet_height = cabinet_height;
    }

    public int getSystem_height() {
        return this.system_height;
    }

    public void setSystem_height(int system_height) {
        this.system_height = system_height;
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

    /**
     * The boolean getter is named getIsAlive rather than isAlive, matching setIsAlive below.
     */
    public boolean getIsAlive() {
        return this.isAlive;
    }

    public void setIsAlive(boolean isAlive) {
        this.isAlive = isAlive;
    }

    public int getSort() {
        return this.sort;
    }

    /**
     * Accepts any int, including negatives and values already used by another category.
     */
    public void setSort(int sort) {
        this.sort = sort;
    }
}
