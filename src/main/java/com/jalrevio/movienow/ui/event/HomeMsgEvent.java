package com.jalrevio.movienow.ui.event;

/**
 * A shared rule or notice: one row of the Bmob "rule" table (objectId, title, author, desc, rule,
 * importCount, star), filled by fastjson through the setters. loved is local: it is set when the
 * user has liked the rule. An importCount below 0 is shown as "999+". Also posted sticky so the home
 * tab can show it.
 */
public class HomeMsgEvent {
    private String objectId;
    private String title;
    private String author;
    private String desc;
    private String rule;
    private int importCount;
    private int star;
    private boolean loved;

    public HomeMsgEvent() {

    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public int getImportCount() {
        return importCount;
    }

    public void setImportCount(int importCount) {
        this.importCount = importCount;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public boolean isLoved() {
        return loved;
    }

    public void setLoved(boolean loved) {
        this.loved = loved;
    }
}
