/*
 * Name, author and description of a sound theme. Null constructor arguments are stored as empty
 * strings, so readers need no null checks.
 */
package dk.galbemex.data;

public final class ThemeMetadata {
    public String author;
    public String description;
    public String name;

    /**
     * Arguments come in the order name, author, description.
     */
    public ThemeMetadata(String str, String str2, String str3) {
        String str4 = "";
        this.name = str == null ? str4 : str;
        this.author = str2 == null ? str4 : str2;
        this.description = str3 == null ? str4 : str3;
    }
}
