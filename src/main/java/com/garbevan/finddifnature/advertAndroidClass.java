/*
 * Holds one item of the advertAndroid DynamoDB table as a plain bean. The AWS mapper builds it
 * with the implicit no-argument constructor and fills each field through the setter paired with
 * its annotated getter.
 */
package com.garbevan.finddifnature;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;

/**
 * A cross-promotion advert of the "advertAndroid" table. The mapper pairs each getXxx with setXxx
 * (same case after "get"/"set"), and the attribute name is Xxx with its first letter lowercased.
 */
@DynamoDBTable(tableName = "advertAndroid")
public class advertAndroidClass {
    private String id;
    private String package_name;
    /**
     * An item that lacks the priority or lang attribute leaves these ints at Java's default 0,
     * since the mapper calls a setter only for attributes it reads.
     */
    private int priority;
    private int lang;
    private String text;
    private String image;
    private String link;

    /**
     * The table's only key is id, with no range key, so id alone picks out an item.
     */
    @DynamoDBHashKey(attributeName = "id")
    public String getid() {
        return id;
    }

    public void setid(String id) {
        this.id = id;
    }

    @DynamoDBAttribute(attributeName = "package_name")
    public String getpackage_name() {
        return package_name;
    }

    public void setpackage_name(String package_name) {
        this.package_name = package_name;
    }

    @DynamoDBAttribute(attributeName = "priority")
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @DynamoDBAttribute(attributeName = "lang")
    public int getLang() {
        return lang;
    }

    public void setLang(int lang) {
        this.lang = lang;
    }

    @DynamoDBAttribute(attributeName = "text")
    public String gettext() {
        return text;
    }

    public void settext(String text) {
        this.text = text;
    }

    @DynamoDBAttribute(attributeName = "image")
    public String getimage() {
        return image;
    }

    public void setimage(String image) {
        this.image = image;
    }

    @DynamoDBAttribute(attributeName = "link")
    public String getlink() {
        return link;
    }

    public void setlink(String link) {
        this.link = link;
    }
}
