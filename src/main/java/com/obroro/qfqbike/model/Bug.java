/*
 * A selectable fault option: the id and label are fixed at construction, and the check flag is the
 * one value callers can change later, through setCheck.
 */
package com.obroro.qfqbike.model;

/*
故障类型选择项
 */

public class Bug {

    private int id;
    private String bug;
    private boolean check;

    public Bug(int id, String bug, boolean check) {
        this.id = id;
        this.bug = bug;
        this.check = check;
    }

    public int getId() {
        return id;
    }

    public String getBug() {
        return bug;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
