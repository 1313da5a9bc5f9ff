package com.sollerio.sonic.Database;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.NotNull;

@Entity(nameInDb = "TABLE__ELEMENT")
public class Table_Element {
    @Id(autoincrement = true)
    private Long id;
    @NotNull
    private int incase_id;
    private Long case_id;
    private Long product_id;
    private String img_path;
    @NotNull
    private int type;
    @NotNull
    private int x;
    @NotNull
    private int y;
    @NotNull
    private int width;
    @NotNull
    private int height;
    @NotNull
    private double heightToWidthRate;
    private String ruleWidth;
    private String ruleHeight;
    private String rules;
    @NotNull
    private int leftBlock_id;
    @NotNull
    private int rightBlock_id;
    @NotNull
    private int topBlock_id;
    @NotNull
    private int downBlock_id;

    @NotNull
    private int desktop_id;

    @Generated(hash = 391728626)
    public Table_Element(Long id, int incase_id, Long case_id, Long product_id,
            String img_path, int type, int x, int y, int width, int height,
            double heightToWidthRate, String ruleWidth, String ruleHeight,
            String rules, int leftBlock_id, int rightBlock_id, int topBlock_id,
            int downBlock_id, int desktop_id) {
        this.id = id;
        this.incase_id = incase_id;
        this.case_id = case_id;
        this.product_id = product_id;
        this.img_path = img_path;
        this.type = type;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.heightToWidthRate = heightToWidthRate;
        this.ruleWidth = ruleWidth;
        this.ruleHeight = ruleHeight;
        this.rules = rules;
        this.leftBlock_id = leftBlock_id;
        this.rightBlock_id = rightBlock_id;
        this.topBlock_id = topBlock_id;
        this.downBlock_id = downBlock_id;
        this.desktop_id = desktop_id;
    }

    @Generated(hash = 762597656)
    public Table_Element() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getIncase_id() {
        return this.incase_id;
    }

    public void setIncase_id(int incase_id) {
        this.incase_id = incase_id;
    }

    public Long getCase_id() {
        return this.case_id;
    }

    public void setCase_id(Long case_id) {
        this.case_id = case_id;
    }

    public String getImg_path() {
        return this.img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getX() {
        return this.x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return this.y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return this.width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public double getHeightToWidthRate() {
        return this.heightToWidthRate;
    }

    public void setHeightToWidthRate(double heightToWidthRate) {
        this.heightToWidthRate = heightToWidthRate;
    }

    public String getRuleWidth() {
        return this.ruleWidth;
    }

    public void setRuleWidth(String ruleWidth) {
        this.ruleWidth = ruleWidth;
    }

    public String getRuleHeight() {
        return this.ruleHeight;
    }

    public void setRuleHeight(String ruleHeight) {
        this.ruleHeight = ruleHeight;
    }

    public String getRules() {
        return this.rules;
    }

    public void setRules(String rules) {
        this.rules = rules;
    }

    public int getLeftBlock_id() {
        return this.leftBlock_id;
    }

    public void setLeftBlock_id(int leftBlock_id) {
        this.leftBlock_id = leftBlock_id;
    }

    public int getRightBlock_id() {
        return this.rightBlock_id;
    }

    public void setRightBlock_id(int rightBlock_id) {
        this.rightBlock_id = rightBlock_id;
    }

    public int getTopBlock_id() {
        return this.topBlock_id;
    }

    public void setTopBlock_id(int topBlock_id) {
        this.topBlock_id = topBlock_id;
    }

    public int getDownBlock_id() {
        return this.downBlock_id;
    }

    public void setDownBlock_id(int downBlock_id) {
        this.downBlock_id = downBlock_id;
    }

    public Long getProduct_id() {
        return this.product_id;
    }

    public void setProduct_id(Long product_id) {
        this.product_id = product_id;
    }

    public int getDesktop_id() {
        return this.desktop_id;
    }

    public void setDesktop_id(int desktop_id) {
        this.desktop_id = desktop_id;
    }
}
