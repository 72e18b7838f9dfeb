/*
 * Plain data holder for one stored translation, which TranslationEntryDao fills from and writes to
 * its table. The id stays null until the row is inserted, when the DAO's updateKeyAfterInsert sets
 * it.
 */
package com.googletranslationer.db.datas;

/**
 * One stored translation (greenDAO entity, table TRANSLATION_ENTRY): srcText translated into lang
 * reads translationText.
 */
public class TranslationEntry {
    /**
     * Null means the entry is not stored yet. The DAO then leaves column _id unbound so that
     * SQLite assigns the key.
     */
    private Long id;
    private String srcText;
    private String translationText;
    private String lang;

    public TranslationEntry() {
    }

    public TranslationEntry(Long id, String srcText, String translationText, String lang) {
        this.id = id;
        this.srcText = srcText;
        this.translationText = translationText;
        this.lang = lang;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getSrcText() { return srcText; }
    public void setSrcText(String srcText) { this.srcText = srcText; }
    public String getTranslationText() { return translationText; }
    public void setTranslationText(String translationText) { this.translationText = translationText; }
    public String getLang() { return lang; }
    public void setLang(String lang) { this.lang = lang; }

    @Override
    public String toString() {
        // Leaves out the id and shows only the text, its translation and the language.
        return "TranslationEntry{" + srcText + " -> " + translationText + " [" + lang + "]}";
    }
}
