/*
 * Holds one unit record as plain mutable fields with a full-argument constructor, a no-argument
 * constructor and a getter and setter per field, with no logic of its own. Apart from name and
 * language, names come in three language variants. A background and four tool files are each
 * described by a triple of URL, local path and need-download flag, stored as independent fields,
 * so nothing here keeps a triple consistent. With the no-argument constructor the boolean fields
 * start false and every object field starts null.
 */
package com.sollerio.sonic.Database;

/**
 * Unit entity.
 */
public class Table_Unit {

    /**
     * A nullable Long, so a Table_Unit built with the no-argument constructor has no id until
     * setId is called.
     */
    private Long id;
    private String name;
    private String language;
    /**
     * Constructor arguments are positional and tw_name, jp_name and en_name are all Strings, so
     * swapping two of them at a call site compiles without complaint.
     */
    private String tw_name;
    private String jp_name;
    private String en_name;
    private boolean isPublic;
    /**
     * background_url, background_path and background_need_download form one group of URL, local
     * path and flag; the same pattern repeats for each tool_ group below.
     */
    private String background_url;
    private String background_path;
    private boolean background_need_download;
    private String tool_update_file_url;
    private String tool_update_file_path;
    private boolean tool_update_file_need_download;
    private String tool_update_active_file_url;
    private String tool_update_active_file_path;
    /**
     * This flag lacks the _file_ part its url and path neighbours have, and its getter and setter
     * use this exact name, so a search for a matching _file_need_download accessor will not find
     * it.
     */
    private boolean tool_update_active_need_download;
    private String tool_member_logout_file_url;
    private String tool_member_logout_file_path;
    private boolean tool_member_logout_file_need_download;
    private String tool_member_file_url;
    private String tool_member_file_path;
    private boolean tool_member_file_need_download;
    private String tool_group_file_url;
    private String tool_group_file_path;
    private boolean tool_group_file_need_download;
    /**
     * Kept as a String, so this class does no date parsing or validation on it.
     */
    private String update_at;
    private boolean isAlive;
    /**
     * tag and tag2 are plain Strings with no rule attached here; both start null with the
     * no-argument constructor.
     */
    private String tag;
    private String tag2;

    /**
     * Assigns all 29 arguments straight to fields in declaration order, with no checks; null is
     * accepted for every object field, while the primitive booleans must be given explicitly.
     */
    public Table_Unit(Long id, String name, String language, String tw_name, String jp_name, String en_name, boolean isPublic, String background_url, String background_path, boolean background_need_download, String tool_update_file_url, String tool_update_file_path, boolean tool_update_file_need_download, String tool_update_active_file_url, String tool_update_active_file_path, boolean tool_update_active_need_download, String tool_member_logout_file_url, String tool_member_logout_file_path, boolean tool_member_logout_file_need_download, String tool_member_file_url, String tool_member_file_path, boolean tool_member_file_need_download, String tool_group_file_url, String tool_group_file_path, boolean tool_group_file_need_download, String update_at, boolean isAlive, String tag, String tag2) {
        this.id = id;
        this.name = name;
        this.language = language;
        this.tw_name = tw_name;
        this.jp_name = jp_name;
        this.en_name = en_name;
        this.isPublic = isPublic;
        this.background_url = background_url;
        this.background_path = background_path;
        this.background_need_download = background_need_download;
        this.tool_update_file_url = tool_update_file_url;
        this.tool_update_file_path = tool_update_file_path;
        this.tool_update_file_need_download = tool_update_file_need_download;
        this.tool_update_active_file_url = tool_update_active_file_url;
        this.tool_update_active_file_path = tool_update_active_file_path;
        this.tool_update_active_need_download = tool_update_active_need_download;
        this.tool_member_logout_file_url = tool_member_logout_file_url;
        this.tool_member_logout_file_path = tool_member_logout_file_path;
        this.tool_member_logout_file_need_download = tool_member_logout_file_need_download;
        this.tool_member_file_url = tool_member_file_url;
        this.tool_member_file_path = tool_member_file_path;
        this.tool_member_file_need_download = tool_member_file_need_download;
        this.tool_group_file_url = tool_group_file_url;
        this.tool_group_file_path = tool_group_file_path;
        this.tool_group_file_need_download = tool_group_file_need_download;
        this.update_at = update_at;
        this.isAlive = isAlive;
        this.tag = tag;
        this.tag2 = tag2;
    }

    /**
     * Leaves every field at its Java default, so a usable record needs setters afterwards.
     */
    public Table_Unit() {
    }

    /**
     * Returns the stored Long as is, which may be null.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Boolean accessors keep a get prefix, as in getIsPublic and setIsPublic, and the same naming
     * is used for every boolean field here.
     */
    public boolean getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public String getBackground_url() {
        return background_url;
    }

    public void setBackground_url(String background_url) {
        this.background_url = background_url;
    }

    public String getBackground_path() {
        return background_path;
    }

    public void setBackground_path(String background_path) {
        this.background_path = background_path;
    }

    public boolean getBackground_need_download() {
        return background_need_download;
    }

    /**
     * Changes only the flag; the matching URL and path are left as they were.
     */
    public void setBackground_need_download(boolean background_need_download) {
        this.background_need_download = background_need_download;
    }

    public String getTool_update_file_url() {
        return tool_update_file_url;
    }

    public void setTool_update_file_url(String tool_update_file_url) {
        this.tool_update_file_url = tool_update_file_url;
    }

    public String getTool_update_file_path() {
        return tool_update_file_path;
    }

    public void setTool_update_file_path(String tool_update_file_path) {
        this.tool_update_file_path = tool_update_file_path;
    }

    public boolean getTool_update_file_need_download() {
        return tool_update_file_need_download;
    }

    public void setTool_update_file_need_download(boolean tool_update_file_need_download) {
        this.tool_update_file_need_download = tool_update_file_need_download;
    }

    public String getTool_update_active_file_url() {
        return tool_update_active_file_url;
    }

    public void setTool_update_active_file_url(String tool_update_active_file_url) {
        this.tool_update_active_file_url = tool_update_active_file_url;
    }

    public String getTool_update_active_file_path() {
        return tool_update_active_file_path;
    }

    public void setTool_update_active_file_path(String tool_update_active_file_path) {
        this.tool_update_active_file_path = tool_update_active_file_path;
    }

    public boolean getTool_update_active_need_download() {
        return tool_update_active_need_download;
    }

    public void setTool_update_active_need_download(boolean tool_update_active_need_download) {
        this.tool_update_active_need_download = tool_update_active_need_download;
    }

    public String getTool_member_logout_file_url() {
        return tool_member_logout_file_url;
    }

    public void setTool_member_logout_file_url(String tool_member_logout_file_url) {
        this.tool_member_logout_file_url = tool_member_logout_file_url;
    }

    public String getTool_member_logout_file_path() {
        return tool_member_logout_file_path;
    }

    public void setTool_member_logout_file_path(String tool_member_logout_file_path) {
        this.tool_member_logout_file_path = tool_member_logout_file_path;
    }

    public boolean getTool_member_logout_file_need_download() {
        return tool_member_logout_file_need_download;
    }

    public void setTool_member_logout_file_need_download(boolean tool_member_logout_file_need_download) {
        this.tool_member_logout_file_need_download = tool_member_logout_file_need_download;
    }

    public String getTool_member_file_url() {
        return tool_member_file_url;
    }

    public void setTool_member_file_url(String tool_member_file_url) {
        this.tool_member_file_url = tool_member_file_url;
    }

    public String getTool_member_file_path() {
        return tool_member_file_path;
    }

    public void setTool_member_file_path(String tool_member_file_path) {
        this.tool_member_file_path = tool_member_file_path;
    }

    public boolean getTool_member_file_need_download() {
        return tool_member_file_need_download;
    }

    public void setTool_member_file_need_download(boolean tool_member_file_need_download) {
        this.tool_member_file_need_download = tool_member_file_need_download;
    }

    public String getTool_group_file_url() {
        return tool_group_file_url;
    }

    public void setTool_group_file_url(String tool_group_file_url) {
        this.tool_group_file_url = tool_group_file_url;
    }

    public String getTool_group_file_path() {
        return tool_group_file_path;
    }

    public void setTool_group_file_path(String tool_group_file_path) {
        this.tool_group_file_path = tool_group_file_path;
    }

    public boolean getTool_group_file_need_download() {
        return tool_group_file_need_download;
    }

    public void setTool_group_file_need_download(boolean tool_group_file_need_download) {
        this.tool_group_file_need_download = tool_group_file_need_download;
    }

    public String getUpdate_at() {
        return update_at;
    }

    /**
     * Stores the text as given, with no format check.
     */
    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    /**
     * Returns false on a Table_Unit built with the no-argument constructor until setIsAlive(true)
     * is called.
     */
    public boolean getIsAlive() {
        return isAlive;
    }

    public void setIsAlive(boolean isAlive) {
        this.isAlive = isAlive;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag2() {
        return tag2;
    }

    public void setTag2(String tag2) {
        this.tag2 = tag2;
    }

    /**
     * These three name accessors come after the tag accessors but read and write the same fields
     * the full constructor fills from its fourth, fifth and sixth arguments.
     */
    public String getTw_name() {
        return tw_name;
    }

    public void setTw_name(String tw_name) {
        this.tw_name = tw_name;
    }

    public String getJp_name() {
        return jp_name;
    }

    public void setJp_name(String jp_name) {
        this.jp_name = jp_name;
    }

    public String getEn_name() {
        return en_name;
    }

    public void setEn_name(String en_name) {
        this.en_name = en_name;
    }

}
