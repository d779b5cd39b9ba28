/*
 * Four preset answers, each with a key string, a display title and a string resource id for its
 * default text. The accessors return these fixed values.
 */
package ralvitor.connector.model;

import ralvitor.connector.R;

public enum PrefAnswer {
    /**
     * Keys and resource ids pair up by number; for example, ANSWER2 uses "ANSWER_2" and def_msg2.
     */
    ANSWER1("ANSWER_1", "Answer 1", R.string.def_msg1),
    ANSWER2("ANSWER_2", "Answer 2", R.string.def_msg2),
    ANSWER3("ANSWER_3", "Answer 3", R.string.def_msg3),
    ANSWER4("ANSWER_4", "Answer 4", R.string.def_msg4);

    private final String key;
    private final String title;
    private final int defaultId;

    PrefAnswer(String key, String title, int defaultId) {
        this.key = key;
        this.title = title;
        this.defaultId = defaultId;
    }

    public String title() {
        return title;
    }

    public String key() {
        return key;
    }

    public int defaultId() {
        return defaultId;
    }

}
