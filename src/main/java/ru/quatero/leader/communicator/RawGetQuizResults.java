/*
 * Holds quiz answer tallies as the server sends them; each record keeps the answer and its count
 * as strings, with no conversion.
 */
package ru.quatero.leader.communicator;

import java.util.List;

public class RawGetQuizResults extends RawApiAnswer {
    public List<QuizResultRecordItem> RECORDITEMS;

    public static class QuizResultRecordItem {
        public String answer;
        public String answer_count;
    }
}
