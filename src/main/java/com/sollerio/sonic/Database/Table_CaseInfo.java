/*
 * Plain holder for one row of case contact details, read and written by Table_CaseInfoDao; all
 * fields are nullable references.
 */
package com.sollerio.sonic.Database;

/**
 * Contact details of a case. The key is the case's own id, so there is at most one row per case.
 */
public class Table_CaseInfo {

    /**
     * Must be set to the owning case's id before the first insert; if left null, SQLite picks a
     * rowid that need not match any case and the DAO writes it back here.
     */
    private Long case_id;
    private String project_name;
    private String person_name;
    /**
     * Kept as a String, so leading zeros and symbols such as + survive; no format is checked.
     */
    private String tel;
    /**
     * No validation happens here; any string, including an empty one, is stored as given.
     */
    private String email;
    private String address;
    private String remark;

    public Table_CaseInfo(Long case_id, String project_name, String person_name, String tel,
            String email, String address, String remark) {
        this.case_id = case_id;
        this.project_name = project_name;
        this.person_name = person_name;
        this.tel = tel;
        this.email = email;
        this.address = address;
        this.remark = remark;
    }

    /**
     * Leaves every field null.
     */
    public Table_CaseInfo() {
    }

    public Long getCase_id() {
        return this.case_id;
    }

    public void setCase_id(Long case_id) {
        this.case_id = case_id;
    }

    public String getProject_name() {
        return this.project_name;
    }

    public void setProject_name(String project_name) {
        this.project_name = project_name;
    }

    public String getPerson_name() {
        return this.person_name;
    }

    public void setPerson_name(String person_name) {
        this.person_name = person_name;
    }

    public String getTel() {
        return this.tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
