/*
 * Holds one case record as a plain mutable bean: two Long ids, a name, thumbnail and background
 * paths, an update_at string, five int measurements and a double scale rate. No logic runs here;
 * each getter returns its field unchanged and each setter replaces it.
 */
package com.sollerio.sonic.Database;

public class Table_Case {
    /**
     * Only the ids are boxed and can be null; the int and double fields hold 0 and 0.0 after the
     * no-argument constructor.
     */
    private Long id;
    private Long category_id;
    private String name;
    private String thumbnail_path;
    private String background_path;

    private int maxHeight;
    private int realMaxHeight;
    private double heightScaleRate;
    private int backplaneRuleHeight;
    private int downCabinetRuleHeight;
    private int topLine;
    private String update_at;


    /**
     * Argument order differs from field declaration order: update_at is the sixth argument, right
     * after background_path and before the ints, and heightScaleRate is the ninth. Callers must
     * follow this order, since swapping two int arguments still compiles.
     */
    public Table_Case(Long id, Long category_id, String name, String thumbnail_path,
            String background_path, String update_at, int maxHeight,
            int realMaxHeight, double heightScaleRate, int backplaneRuleHeight,
            int downCabinetRuleHeight, int topLine) {
        this.id = id;
        this.category_id = category_id;
        this.name = name;
        this.thumbnail_path = thumbnail_path;
        this.background_path = background_path;
        this.update_at = update_at;
        this.maxHeight = maxHeight;
        this.realMaxHeight = realMaxHeight;
        this.heightScaleRate = heightScaleRate;
        this.backplaneRuleHeight = backplaneRuleHeight;
        this.downCabinetRuleHeight = downCabinetRuleHeight;
        this.topLine = topLine;
    }

    /**
     * Leaves every String and Long field null and every numeric field zero, for code that fills
     * the bean through setters.
     */
    public Table_Case() {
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

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnail_path() {
        return this.thumbnail_path;
    }

    public void setThumbnail_path(String thumbnail_path) {
        this.thumbnail_path = thumbnail_path;
    }

    public String getBackground_path() {
        return this.background_path;
    }

    public void setBackground_path(String background_path) {
        this.background_path = background_path;
    }

    public String getUpdate_at() {
        return this.update_at;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    public int getMaxHeight() {
        return this.maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getRealMaxHeight() {
        return this.realMaxHeight;
    }

    public void setRealMaxHeight(int realMaxHeight) {
        this.realMaxHeight = realMaxHeight;
    }

    /**
     * Returned as stored; nothing here relates it to maxHeight or realMaxHeight.
     */
    public double getHeightScaleRate() {
        return this.heightScaleRate;
    }

    public void setHeightScaleRate(double heightScaleRate) {
        this.heightScaleRate = heightScaleRate;
    }

    public int getBackplaneRuleHeight() {
        return this.backplaneRuleHeight;
    }

    public void setBackplaneRuleHeight(int backplaneRuleHeight) {
        this.backplaneRuleHeight = backplaneRuleHeight;
    }

    public int getDownCabinetRuleHeight() {
        return this.downCabinetRuleHeight;
    }

    public void setDownCabinetRuleHeight(int downCabinetRuleHeight) {
        this.downCabinetRuleHeight = downCabinetRuleHeight;
    }

    public int getTopLine() {
        return this.topLine;
    }

    public void setTopLine(int topLine) {
        this.topLine = topLine;
    }
}
