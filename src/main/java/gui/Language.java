package gui;

/**
 * Translates interface text. English is the only language shipped, so the text is returned as it is.
 */
public class Language {
	public static String translate(String text, boolean isInterface) {
		return text;
	}
}
