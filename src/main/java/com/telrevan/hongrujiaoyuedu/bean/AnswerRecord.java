/*
 * Tracks one question's answering state: its number, its answer text and a status from the three
 * constants. A new record starts as not done, with an empty answer.
 */
package com.telrevan.hongrujiaoyuedu.bean;

public class AnswerRecord {
    public static final int NOT_TO_DO = 0;
    public static final int HAVE_TO_DO = 1;
    public static final int DO_ERROR = 2;

    int doStatus = NOT_TO_DO;
    int questionNum;
    String answer = "";

    public AnswerRecord(int questionNum) {
        this.questionNum = questionNum;
    }

    public int getQuestionNum() {
        return questionNum;
    }

    public void setQuestionNum(int questionNum) {
        this.questionNum = questionNum;
    }

    public int getDoStatus() {
        return doStatus;
    }

    /**
     * Stores any int without checking it; only 0, 1 and 2 are given names above.
     */
    public void setDoStatus(int doStatus) {
        this.doStatus = doStatus;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

}
