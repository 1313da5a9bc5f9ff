/*
 * Holds one catalogue product record as a mutable bean. The fourteen-argument constructor copies
 * every value in declaration order, and the no-argument constructor leaves the defaults. Each
 * field has a getter and setter with no checks.
 */
package com.sollerio.sonic.Database;

/**
 * Catalogue product (an element the designer can place). The field name witdh is spelled as the
 * column WITDH.
 */
public class Table_Product {

    private Long id;
    /**
     * Boxed Long, so a product can be held with no category, and nothing here checks that the id
     * names an existing category.
     */
    private Long category_id;
    private String label;
    private String tw_name;
    private String en_name;
    private String jp_name;
    /**
     * Primitive int, so it defaults to 0 and can't be null, unlike category_id.
     */
    private int type_id;
    /**
     * The accessors are getWitdh and setWitdh, so a search for "width" misses them.
     */
    private int witdh;
    private int height;
    private String des;
    private String thumbnail_url;
    private String thumbnail_path;
    private boolean isAlive;
    private int sort;

    /**
     * type_id, witdh and height are adjacent ints, and the three names are adjacent Strings. A
     * swapped argument therefore compiles and stores values in the wrong fields.
     */
    public Table_Product(Long id, Long category_id, String label, String tw_name, String en_name,
            String jp_name, int type_id, int witdh, int height, String des, String thumbnail_url,
            String thumbnail_path, boolean isAlive, int sort) {
        this.id = id;
        this.category_id = category_id;
        this.label = label;
        this.tw_name = tw_name;
        this.en_name = en_name;
        this.jp_name = jp_name;
        this.type_id = type_id;
        this.witdh = witdh;
        this.height = height;
        this.des = des;
        this.thumbnail_url = thumbnail_url;
        this.thumbnail_path = thumbnail_path;
        this.isAlive = isAlive;
        this.sort = sort;
    }

    /**
     * Leaves id, category_id and all strings null, the ints 0 and isAlive false.
     */
    public Table_Product() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCategory_id() {
        return this.category_id;
    }

    public void setCategory_id(Long category_id) {
        this.category_id = category_id;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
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

    public int getType_id() {
        return this.type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public int getWitdh() {
        return this.witdh;
    }

    public void setWitdh(int witdh) {
        this.witdh = witdh;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getDes() {
        return this.des;
    }

    public void setDes(String des) {
        this.des = des;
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
     * Accepts any int, including negatives and values already used by another product.
     */
    public void setSort(int sort) {
        this.sort = sort;
    }
}
