/*
 * Holds one feedback record: seven question answers, an upload flag, the sender's email, the app
 * version, a timestamp and the row id. FeedbackDBHelper copies these values to and from the
 * Feedback table. Every value except the id is a string.
 */
package com.belritix.smartmansions.database.feedback;

public class Feedback {
    /**
     * Row id set by the database. The read methods fill it in, and updateFeedback and
     * deleteFeedback find their row by it. insertFeedback leaves it out and does not write the new
     * id back.
     */
    int id;

    //Question related
    String Qestion1;
    String Qestion2;
    String Qestion3;
    String Qestion4;
    String Qestion5;
    String Qestion6;
    String Question7;
    /**
     * getAllFeedbacks returns only rows whose value is exactly NO, and updateFeedback writes YES,
     * so this value decides whether a record is still waiting.
     */
    String isUpload;
    String emailId;
    String appVersion;
    /**
     * Stored as TEXT with no format checked here, so any string a caller sets is kept as is.
     */
    String timestamp;

    public String getAppVersion() {
        return appVersion;
    }

    public String getEmailId() {
        return emailId;
    }

    public int getId() {
        return id;
    }

    public String getIsUpload() {
        return isUpload;
    }

    public String getQestion1() {
        return Qestion1;
    }

    public String getQestion2() {
        return Qestion2;
    }

    public String getQestion3() {
        return Qestion3;
    }

    public String getQestion4() {
        return Qestion4;
    }

    public String getQestion5() {
        return Qestion5;
    }

    public String getQestion6() {
        return Qestion6;
    }

    public String getQuestion7() {
        return Question7;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsUpload(String isUpload) {
        this.isUpload = isUpload;
    }

    public void setQestion1(String qestion1) {
        Qestion1 = qestion1;
    }

    public void setQestion2(String qestion2) {
        Qestion2 = qestion2;
    }

    public void setQestion3(String qestion3) {
        Qestion3 = qestion3;
    }

    public void setQestion4(String qestion4) {
        Qestion4 = qestion4;
    }

    public void setQestion5(String qestion5) {
        Qestion5 = qestion5;
    }

    public void setQestion6(String qestion6) {
        Qestion6 = qestion6;
    }

    public void setQuestion7(String question7) {
        Question7 = question7;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
