/*
 * Serializable holder for one bank card: bank name, card id, image URL, tail number and a
 * selection flag. Implementing Serializable means every field type must stay serializable under
 * Java object serialization; all five are String or boolean.
 */
package com.obroro.qfqbike.model;

import java.io.Serializable;

public class BankCard implements Serializable{
   private String bankname;
   private String cardId;
   private String imgurl;
   private String tailnum;
   /**
    * Selection flag, the only non-text field; it is read with isCheck() and written with
    * setCheck(), not by a getter named after the field.
    */
   private boolean isCheck;

    public BankCard(String bankname, String cardId, String imgurl, String tailnum, boolean isCheck) {
        this.bankname = bankname;
        this.cardId = cardId;
        this.imgurl = imgurl;
        this.tailnum = tailnum;
        this.isCheck = isCheck;
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getTailnum() {
        return tailnum;
    }

    public void setTailnum(String tailnum) {
        this.tailnum = tailnum;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
