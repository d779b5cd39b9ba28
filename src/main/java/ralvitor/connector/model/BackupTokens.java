/*
 * Holds eight independent string values, each behind a plain getter and setter with no validation
 * or default. Each value stays null until its setter runs.
 */
package ralvitor.connector.model;

/**
 * No method reads more than one field. The class declares no constructor, so the implicit
 * no-argument one creates an instance with every field null, and setting one field never changes
 * another.
 */
public class BackupTokens {
    private String linkedBase;
    private String linkedMain;
    private String fbBase;
    private String fbMain;
    private String vk;
    private String twitterBase;
    private String twitterSecret;
    private String tutorial;

    public String getLinkedBase() {
        return linkedBase;
    }

    public void setLinkedBase(String linkedBase) {
        this.linkedBase = linkedBase;
    }

    public String getLinkedMain() {
        return linkedMain;
    }

    public void setLinkedMain(String linkedMain) {
        this.linkedMain = linkedMain;
    }

    public String getFbBase() {
        return fbBase;
    }

    public void setFbBase(String fbBase) {
        this.fbBase = fbBase;
    }

    public String getFbMain() {
        return fbMain;
    }

    public void setFbMain(String fbMain) {
        this.fbMain = fbMain;
    }

    public String getVk() {
        return vk;
    }

    public void setVk(String vk) {
        this.vk = vk;
    }

    public String getTwitterBase() {
        return twitterBase;
    }

    public void setTwitterBase(String twitterBase) {
        this.twitterBase = twitterBase;
    }

    public String getTwitterSecret() {
        return twitterSecret;
    }

    public void setTwitterSecret(String twitterSecret) {
        this.twitterSecret = twitterSecret;
    }

    public String getTutorial() {
        return tutorial;
    }

    public void setTutorial(String tutorial) {
        this.tutorial = tutorial;
    }
}
