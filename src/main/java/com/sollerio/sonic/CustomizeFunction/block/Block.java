/*
 * Describes one block of a customizable layout: its type, position, size, width-to-height ratio,
 * and its neighbours on four sides plus a desktop link, kept both as object references and as int
 * ids. A boolean rules array, indexed by the BLOCK_Type constants, is seeded by the constructor
 * from the block's own type and then changed one entry at a time by the enable and disable
 * methods. ruleWidth and ruleHeight hold one size per rule index, with -1 meaning none was set.
 * The ratio depends on the order in which width and height are set.
 */
package com.sollerio.sonic.CustomizeFunction.block;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Serializable with default serialization, so writing a block also writes every block reachable
 * through its neighbour references.
 */
public class Block implements Serializable{

    /**
     * Type codes 0 to 6 double as indexes into rules, ruleWidth and ruleHeight.
     */
    public final static int BLOCK_Type_Up = 0;
    public final static int BLOCK_Type_Back = 1;
    public final static int BLOCK_Type_Down = 2;

    public final static int BLOCK_Type_Side = 3;
    public final static int BLOCK_Type_MovableDown = 4;
    public final static int BLOCK_Type_System = 5;
    public final static int BLOCK_Type_Desktop = 6;

    /**
     * Equals RULES_COUNT, so it works only as a block type and never as an index into the rule
     * arrays; used as one it would throw ArrayIndexOutOfBoundsException.
     */
    public final static int BLOCK_Type_Add = 7;

    /**
     * Length of rules, ruleWidth and ruleHeight, covering indexes 0 to 6.
     */
    public final static int RULES_COUNT = 7;

    protected int type;
    protected int x;
    protected int y;
    protected String title;
    protected String label;

    private int width;
    private int height;
    /**
     * Holds width divided by height; for example width 300 and height 600 give 0.5. It stays 0.0
     * until a setter computes it.
     */
    private double heightToWidthRate;


    /**
     * Neighbour links held as objects; the matching int id fields further down carry the same
     * relations as numbers, and nothing in this class keeps the two in step.
     */
    private Block leftBlock;
    private Block rightBlock;

    private Block topBlock;
    private Block downBlock;
    private Block desktopBlock;

    /**
     * Indexed by the BLOCK_Type constants; each entry is true when that rule index is enabled for
     * this block.
     */
    private boolean[] rules;
    /**
     * One size per rule index; the constructor fills every entry with -1, which marks a size no
     * setter has written.
     */
    private int[] ruleWidth;
    private int[] ruleHeight;

    private Long product_id;
    private int id;
    private String img_path;

    public void setProduct_id(Long product_id) {
        this.product_id = product_id;
    }

    public Long getProduct_id() {
        return product_id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public String getImg_path() {
        return img_path;
    }

    /**
     * Stores the given array itself, so the caller and this block share it; the enable, disable
     * and isEnable methods index into it directly and need a length of at least RULES_COUNT.
     */
    public void setRules(boolean[] rules) {
        this.rules = rules;
    }

    public boolean[] getRules() {
        return rules;
    }

    public void disableTopCabinet(){
        rules[BLOCK_Type_Up] = false;
    }

    public void disableWardrobe(){
        rules[BLOCK_Type_MovableDown] = false;
    }

    public void disableBackplane(){rules[BLOCK_Type_Side] = false;}

    public void disableDownCabinet(){
        rules[BLOCK_Type_Down] = false;
    }

    public void disableMovableCabinet(){
        rules[BLOCK_Type_Back] = false;
    }

    public void disableSystem(){rules[BLOCK_Type_System] = false;}

    public void disableDesktop(){
        rules[BLOCK_Type_Desktop] = false;
    }

    public void enableTopCabinet(){
        rules[BLOCK_Type_Up] = true;
    }

    public void enableWardrobe(){
        rules[BLOCK_Type_MovableDown] = true;
    }

    public void enableBackplane(){rules[BLOCK_Type_Side] = true;}

    public void enableDownCabinet(){
        rules[BLOCK_Type_Down] = true;
    }

    public void enableMovableCabinet(){
        rules[BLOCK_Type_Back] = true;
    }

    public void enableSystem(){rules[BLOCK_Type_System] = true;}

    public void enableDesktop(){
        rules[BLOCK_Type_Desktop] = true;
    }

    public void setRuleWidth(int[] ruleWidth) {
        this.ruleWidth = ruleWidth;
    }

    public void setTopCabinetRuleWidth(int width){
        ruleWidth[BLOCK_Type_Up] = width;
    }

    public void setBackplaneRuleWidth(int width){
        ruleWidth[BLOCK_Type_Down] = width;
    }

    public void setDownCabinetRuleWidth(int width){
        ruleWidth[BLOCK_Type_Side] = width;
    }

    public void setMovableCabinetRuleWidth(int width){
        ruleWidth[BLOCK_Type_MovableDown] = width;
    }

    public void setDesktopRuleWidth(int width){
        ruleWidth[BLOCK_Type_Desktop] = width;
    }

    public int[] getRuleWidth() {
        return ruleWidth;
    }

    public void setRuleHeight(int[] ruleHeight) {
        this.ruleHeight = ruleHeight;
    }

    public void setTopCabinetRuleHeight(int height){
        ruleHeight[BLOCK_Type_Up] = height;
    }

    public void setBackplaneRuleHeight(int height){
        ruleHeight[BLOCK_Type_Down] = height;
    }

    public void setDownCabinetRuleHeight(int height){
        ruleHeight[BLOCK_Type_Side] = height;
    }

    public void setMovableCabinetRuleHeight(int height){
        ruleHeight[BLOCK_Type_MovableDown] = height;
    }

    public int[] getRuleHeight() {
        return ruleHeight;
    }

    /**
     * Starts with every rule false and enables only the entries tied to this type. For example,
     * BLOCK_Type_Side (3) turns on indexes 4 and 5, and an unknown type leaves all seven false.
     */
    public Block(int type){
        this.type = type;

        rules = new boolean[RULES_COUNT];
        switch (type){
            case BLOCK_Type_Up:
                enableTopCabinet();
                break;
            case BLOCK_Type_Back:
                enableBackplane();
                break;
            case BLOCK_Type_Down:
                enableDownCabinet();
                break;
            case BLOCK_Type_Side:
                enableWardrobe();
                enableSystem();
                break;
            case BLOCK_Type_MovableDown:
                enableMovableCabinet();
                enableDownCabinet();
                break;
            case BLOCK_Type_System:
                enableWardrobe();
                enableSystem();
                break;
            case BLOCK_Type_Desktop:
                enableDesktop();
                break;
            case BLOCK_Type_Add:
                // An add block enables every rule and then switches the desktop entry back off,
                // leaving 6 of 7 true.
                Arrays.fill(rules,true);
                rules[BLOCK_Type_Desktop] = false;
                break;
                default:break;
        }
        // Both size arrays start at -1, so an entry no setter has written differs from a real size
        // of 0.
        ruleWidth = new int[RULES_COUNT];
        Arrays.fill(ruleWidth,-1);
        ruleHeight = new int[RULES_COUNT];
        Arrays.fill(ruleHeight,-1);


    }

    /**
     * Recomputes the ratio only when height is already nonzero. While height is 0 the ratio keeps
     * its earlier value until setHeight runs.
     */
    public void setWidth(int width){
        this.width = width;
        if(height!=0){
            heightToWidthRate = width/(double)height;
        }
    }

    public void setHeight(int height){
        this.height = height;
        // The ratio is refreshed only when the width and the height are nonzero; otherwise the
        // earlier value stays.
        if(width!=0 && height!=0){
            heightToWidthRate = width/(double)height;
        }
    }

    public void setX(int x){
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setLabel(String label){
        this.label = label;
    }

    public int getWidth(){
        return width;
    }

    public int getHeight(){
        return height;
    }

    /**
     * Returns width divided by height as last computed by setWidth or setHeight, not a live
     * calculation.
     */
    public double getHeightToWidthRate(){
        return heightToWidthRate;
    }

    public int getX(){
        return x;
    }

    public int getY() {
        return y;
    }

    public String getTitle(){
        return title;
    }

    public String getLabel(){
        return label;
    }

    public int getType(){
        return type;
    }

    public void setLeftBlock(Block leftBlock) {
        this.leftBlock = leftBlock;
    }

    public void setRightBlock(Block rightBlock) {
        this.rightBlock = rightBlock;
    }

    public void setTopBlock(Block topBlock) {
        this.topBlock = topBlock;
    }


    public void setDownBlock(Block downBlock) {
        this.downBlock = downBlock;
    }

    public void setDesktopBlock(Block desktopBlock) {
        this.desktopBlock = desktopBlock;
    }

    public Block getLeftBlock() {
        return leftBlock;
    }

    public Block getRightBlock() {
        return rightBlock;
    }

    public Block getTopBlock() {
        return topBlock;
    }

    public Block getDownBlock() {
        return downBlock;
    }

    public Block getDesktopBlock() {
        return desktopBlock;
    }

    /**
     * Neighbour ids stay 0 until a setter writes them and are independent of the object links
     * above.
     */
    private int leftBlock_id;
    private int rightBlock_id;

    private int topBlock_id;
    private int downBlock_id;
    private int desktopBlock_id;

    public void setLeftBlock_id(int leftBlock_id) {
        this.leftBlock_id = leftBlock_id;
    }

    public void setRightBlock_id(int rightBlock_id) {
        this.rightBlock_id = rightBlock_id;
    }

    public void setTopBlock_id(int topBlock_id) {
        this.topBlock_id = topBlock_id;
    }

    public void setDownBlock_id(int downBlock_id) {
        this.downBlock_id = downBlock_id;
    }

    public void setDesktopBlock_id(int desktopBlock_id) {
        this.desktopBlock_id = desktopBlock_id;
    }


    public int getLeftBlock_id() {
        return leftBlock_id;
    }

    public int getRightBlock_id() {
        return rightBlock_id;
    }

    public int getTopBlock_id() {
        return topBlock_id;
    }

    public int getDownBlock_id() {
        return downBlock_id;
    }

    public int getDesktopBlock_id() {
        return desktopBlock_id;
    }

    /**
     * Each call reads one rules entry directly. Right after construction, for example,
     * isEnableDesktop is true for a BLOCK_Type_Desktop block and false for BLOCK_Type_Add.
     */
    public boolean isEnableDesktop(){
        return rules[BLOCK_Type_Desktop];
    }

    public boolean isEnableTop(){
        return rules[BLOCK_Type_Up];
    }


    /**
     * Builds a fresh block of the same type and copies position, size and the rule arrays. Title,
     * label, product_id, id, img_path, the neighbour links and the neighbour ids are not carried
     * over.
     */
    @Override
    public Block clone(){
        // The constructor seeds fresh rule arrays from the type, but the setRules, setRuleWidth
        // and setRuleHeight calls below replace them.
        Block block = new Block(type);
        block.setX(x);
        block.setY(y);
        // Width is set before height, so setHeight finds a nonzero width and computes the ratio.
        // On the fresh block, setWidth alone skips the ratio because height is still 0.
        block.setWidth(width);
        block.setHeight(height);
        // The three rule arrays are passed as references, so the copy and the original share them
        // and an enable or disable on either shows in both.
        block.setRules(rules);
        block.setRuleWidth(ruleWidth);
        block.setRuleHeight(ruleHeight);
        return block;
    }

}
