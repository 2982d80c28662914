package ru.quatero.leader.surveys.entities;

/**
 * Kinds of survey questions and answer rows. Constant names mirror the API "type" strings, except
 * _double, since "double" is a Java keyword. The type id is what the answer adapters return from
 * getItemViewType; id 0 is select, the view type RecyclerView uses by default.
 */
public enum QuestionType {
    select(0), selectSearch(1), check(2), memo(3), multi(4), text(5), rating(6), integer(7),
    _double(8), currency(9), other(10), date(11), time(12), datetime(13), formname(14);

    private final int mTypeId;

    QuestionType(int typeId) {
        mTypeId = typeId;
    }

    public int getTypeId() {
        return mTypeId;
    }

    /**
     * Maps an API type string to its constant, ignoring case and underscores, so "double" gives
     * _double and "select_search" gives selectSearch. An unknown or null type is read as a plain
     * text question.
     */
    public static QuestionType fromString(String apiType) {
        if (apiType != null) {
            String key = apiType.replace("_", "");
            for (QuestionType type : values()) {
                if (type.name().replace("_", "").equalsIgnoreCase(key)) return type;
            }
        }
        return text;
    }

    /**
     * Maps a type id back to its constant. An id no constant has gives select, the default row.
     */
    public static QuestionType fromTypeId(int typeId) {
        for (QuestionType type : values()) {
            if (type.mTypeId == typeId) return type;
        }
        return select;
    }
}
