package ru.quatero.leader.contracts;

/**
 * Values of the backend's replies.
 */
public class ApiContract {
    public static class GetSurveyQuestions {
        public static class Response {
            // auto_next value that makes a question move on by itself
            public static final int autoNextYesValue = 1;
        }
    }
}
