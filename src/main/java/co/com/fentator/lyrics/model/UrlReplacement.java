/*
 * One placeholder substitution for a URL template: every regex match of text is replaced by the
 * song value that songField names, after that value passes through transformers in order.
 */
package co.com.fentator.lyrics.model;

import co.com.fentator.lyrics.transformers.TextFilter;

import java.util.ArrayList;
import java.util.List;

public class UrlReplacement {
    String text;
    String songField;
    List<TextFilter> transformers = new ArrayList<TextFilter>();

    public String getSongField() {
        return songField;
    }

    public void setSongField(String songField) {
        this.songField = songField;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<TextFilter> getTransformers() {
        return transformers;
    }
}
