/*
 * Holds one search suggestion as immutable text plus two flags. It can be parcelled for the
 * suggestion view: writeToParcel writes the text and then the flags as ints, and CREATOR reads
 * them back in that order. equals and hashCode use all three values, so duplicates can be found in
 * lists and sets.
 */
package co.galtalin.android.search;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the search bar's suggestion list: a past query from the history, the "near me" entry,
 * or a plain text. Two suggestions are equal when all three values are.
 */
public class SearchSuggestion implements com.arlib.floatingsearchview.suggestions.model.SearchSuggestion {

    public static final Parcelable.Creator<SearchSuggestion> CREATOR = new Parcelable.Creator<SearchSuggestion>() {
        @Override
        public SearchSuggestion createFromParcel(Parcel source) {
            // Java evaluates the arguments left to right, so text, fromHistory and nearMe are read
            // in the order writeToParcel wrote them.
            return new SearchSuggestion(source.readString(), source.readInt() != 0, source.readInt() != 0);
        }

        @Override
        public SearchSuggestion[] newArray(int size) {
            return new SearchSuggestion[size];
        }
    };

    private final String text;
    private final boolean fromHistory;
    private final boolean nearMe;

    public SearchSuggestion(String text, boolean fromHistory, boolean nearMe) {
        this.text = text;
        this.fromHistory = fromHistory;
        this.nearMe = nearMe;
    }

    @Override
    public String getBody() {
        return text;
    }

    public boolean isFromHistory() {
        return fromHistory;
    }

    public boolean isNearMe() {
        return nearMe;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SearchSuggestion)) {
            return false;
        }
        SearchSuggestion other = (SearchSuggestion) o;
        // Texts are compared with null-safe equality, so two null texts with the same flags are
        // equal.
        return fromHistory == other.fromHistory && nearMe == other.nearMe
                && (text == null ? other.text == null : text.equals(other.text));
    }

    @Override
    public int hashCode() {
        // Puts the two flags in the two low bits under the text hash. For example, a history entry
        // that is not near me gives hash × 4 + 2. Overflow only wraps, and equal suggestions
        // always get equal codes.
        return (text == null ? 0 : text.hashCode()) * 4 + (fromHistory ? 2 : 0) + (nearMe ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        // Booleans are written as 1 or 0 ints, which CREATOR turns back with != 0.
        dest.writeInt(fromHistory ? 1 : 0);
        dest.writeInt(nearMe ? 1 : 0);
    }
}
