/*
 * One levels table row, filled column by column by DbAdapter.ReadQuestion.
 */
package com.garbevan.finddifnature;

public class Question {
    public long level_id;
    public String img1;
    public String img2;
    public String link;
    public String info;
    public int licence_type;
    public Boolean isLocked;
    public int finded_count;
}
