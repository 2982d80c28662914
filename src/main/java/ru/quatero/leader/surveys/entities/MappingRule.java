package ru.quatero.leader.surveys.entities;

/**
 * A survey question's mapping rules as the server sends them. The raw text is kept whole, so it
 * can be stored in Survey_questions.mapping_rules and parcelled unchanged.
 */
public class MappingRule {
    private final String mRawMappingRules;

    public MappingRule(String rawMappingRules) {
        mRawMappingRules = rawMappingRules;
    }

    /**
     * Returns the raw rules text this rule was built from.
     */
    @Override
    public String toString() {
        return mRawMappingRules;
    }
}
