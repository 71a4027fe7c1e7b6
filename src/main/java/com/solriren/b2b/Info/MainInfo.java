/*
 * Holds one lesson card's data: id, name, title, progress against a total count, whether it is
 * unlocked, image and description texts and URLs, a study list and a friend profile string. Values
 * are set once in the constructor and only read through getters.
 */
package com.solriren.b2b.Info;

public class MainInfo {

    private String lessonId;
    private String lessonName;
    private String title;
    /**
     * finishProgress and totalCount are stored as given. No ratio is computed here, and nothing
     * checks one against the other.
     */
    private int finishProgress;
    private int totalCount;
    private boolean isUnLock;
    private String imgUrl;
    private String desc;
    private String descImgUrl;
    /**
     * studyList and friendProfile are single strings kept as given; nothing here splits or parses
     * them.
     */
    private String studyList;
    private String friendProfile;

    /**
     * Argument order matches field order, with isUnLock as the only boolean.
     */
    public MainInfo(String lessonId, String lessonName, String title, int finishProgress, int totalCount, boolean isUnLock, String imgUrl, String desc, String descImgUrl, String studyList, String friendProfile)
    {
        this.lessonId = lessonId;
        this.lessonName = lessonName;
        this.title = title;
        this.finishProgress = finishProgress;
        this.totalCount = totalCount;
        this.isUnLock = isUnLock;
        this.imgUrl = imgUrl;
        this.desc = desc;
        this.descImgUrl = descImgUrl;
        this.studyList = studyList;
        this.friendProfile = friendProfile;
    }

    public String getLessonId() {
        return lessonId;
    }

    public String getLessonName() {
        return lessonName;
    }

    public String getTitle() {
        return title;
    }

    public int getFinishProgress() {
        return finishProgress;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public boolean isUnLock() {
        return isUnLock;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getDesc() {
        return desc;
    }

    public String getDescImgUrl() {
        return descImgUrl;
    }

    public String getFriendProfile() {
        return friendProfile;
    }

    public String getStudyList() {
        return studyList;
    }
}
