/*
 * Carries one exam question as seven String fields, with a getter and setter for each and no
 * validation or conversion.
 */
package com.telrevan.hongrujiaoyuedu.bean;

public class ExamQuestion {
    /**
     * Fields are package-private, so classes in this package can read and write them without the
     * accessors. Every field, including num and is_favorites, is a String that callers must parse
     * or compare as text, and each starts null.
     */
    String id;
    String num;
    String timu;
    String timu_type;
    String kx_answer;
    String answer;
    String is_favorites;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getTimu() {
        return timu;
    }

    public void setTimu(String timu) {
        this.timu = timu;
    }

    public String getTimu_type() {
        return timu_type;
    }

    public void setTimu_type(String timu_type) {
        this.timu_type = timu_type;
    }

    public String getKx_answer() {
        return kx_answer;
    }

    public void setKx_answer(String kx_answer) {
        this.kx_answer = kx_answer;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getIs_favorites() {
        return is_favorites;
    }

    public void setIs_favorites(String is_favorites) {
        this.is_favorites = is_favorites;
    }
}
