package app.units;

/**
 * Reply language of the weather service; code is the value of its "lang" parameter.
 */
public enum Language {
    ZH_HANS("zh"),
    ZH_HANT("zh-hant");
    public final String code;
    Language(String code) {
        this.code = code;
    }
}
