/*
 * Holds one quiz question and its four answer texts, set once in the constructor and read through
 * getters. Nothing here checks or changes them, so answerNumber is returned exactly as it was
 * passed in.
 */
package com.solriren.b2b.Info;

/**
 * One quiz question with four answers; answerNumber is the 1-based index of the correct one.
 */
public class QuizzeInfo {
    private String answer1;
    private String answer2;
    private String answer3;
    private String answer4;
    private String question;
    private int answerNumber;

    /**
     * All five text arguments are Strings, so passing them in another order still compiles. The
     * question comes fifth, after the four answers.
     */
    public QuizzeInfo(String answer1, String answer2, String answer3, String answer4, String question, int answerNumber) {
        this.answer1 = answer1;
        this.answer2 = answer2;
        this.answer3 = answer3;
        this.answer4 = answer4;
        this.question = question;
        this.answerNumber = answerNumber;
    }

    public String getAnswer1() {
        return answer1;
    }

    public String getAnswer2() {
        return answer2;
    }

    public String getAnswer3() {
        return answer3;
    }

    public String getAnswer4() {
        return answer4;
    }

    public String getQuestion() {
        return question;
    }

    public int getAnswerNumber() {
        return answerNumber;
    }
}
