/*
 * Holds one numbered list item of a text content: its title, example, translation, footer title
 * and text, an audio file path, and quiz variants of the example and translation. All ten values
 * are set once in the constructor and read through getters, with no setters.
 */
package com.solriren.b2b.Info;

public class ExpresstionInfo {
    /**
     * The defaults are replaced by the constructor, the only way to build the object, so null
     * arguments are stored as null.
     */
    private int textContentNo = 0;
    private int listNo = 0;
    private String listTitle = "";
    private String listExample = "";
    private String listFooterText = "";
    private String listTranslation = "";
    private String listFooterTitle = "";
    /**
     * A path string only; nothing here opens or checks the file.
     */
    private String listAudioFilePath = "";
    private String listExampleQuiz = "";
    private String listTranslationQuiz = "";

    /**
     * Parameter order differs from getter order: footer text comes before translation and footer
     * title, and the two quiz strings come last.
     */
    public ExpresstionInfo(int textContentNo, int listNo, String listTitle, String listExample,
                           String listFooterText, String listTranslation, String listFooterTitle, String listAudioFilePath, String listExampleQuiz, String listTranslationQuiz) {
        this.textContentNo = textContentNo;
        this.listNo = listNo;
        this.listTitle = listTitle;
        this.listExample = listExample;
        this.listFooterText = listFooterText;
        this.listTranslation = listTranslation;
        this.listFooterTitle = listFooterTitle;
        this.listAudioFilePath = listAudioFilePath;
        this.listExampleQuiz = listExampleQuiz;
        this.listTranslationQuiz = listTranslationQuiz;
    }

    public int getTextContentNo() {
        return textContentNo;
    }

    public int getListNo() {
        return listNo;
    }

    public String getListTitle() {
        return listTitle;
    }

    public String getListExample() {
        return listExample;
    }

    public String getListExampleQuiz() {
        return listExampleQuiz;
    }

    public String getListFooterText() {
        return listFooterText;
    }

    public String getListTranslation() {
        return listTranslation;
    }

    public String getListTranslationQuiz() {
        return listTranslationQuiz;
    }

    public String getListFooterTitle() {
        return listFooterTitle;
    }

    public String getListAudioFilePath() {
        return listAudioFilePath;
    }
}
