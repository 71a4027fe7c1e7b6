/*
 * Carries one vocabulary entry: its number, text, explanation, pronunciation word and
 * pronunciation file name, plus an icon flag that can change after construction.
 */
package com.solriren.b2b.Info;

public class VocaInfo {
    /**
     * The zero default is always overwritten by the constructor argument.
     */
    private int wordNo = 0;
    private String wordText;
    private String explainText;
    private boolean isShowIcon;
    private String pronunciationWord;
    private String pronunciationFile;

    public VocaInfo(int wordNo, String wordText, String explainText, String pronunciationWord, String pronunciationFile) {
        this.wordNo = wordNo;
        this.wordText = wordText;
        this.explainText = explainText;
        this.pronunciationWord = pronunciationWord;
        this.pronunciationFile = pronunciationFile;
        // The icon flag is not a constructor argument, so every new entry starts with it off until
        // setIsShowIcon turns it on.
        isShowIcon = false;
    }

    private boolean isNull(String text) {
        if (text == null) {
            return true;
        } else if (text.trim().equals("")) {
            return false;
        }

        return true;
    }

    /**
     * This is the only mutator, so the other fields keep their constructor values.
     */
    public void setIsShowIcon(boolean isShowIcon) {
        this.isShowIcon = isShowIcon;
    }

    public String getWordText() {
        return wordText;
    }

    public String getExplainText() {
        return explainText;
    }

    public boolean isShowIcon() {
        return isShowIcon;
    }

    public int getWordNo() {
        return wordNo;
    }

    public String getPronunciationWord() {
        return pronunciationWord;
    }

    public String getPronunciationFile() {
        return pronunciationFile;
    }
}
