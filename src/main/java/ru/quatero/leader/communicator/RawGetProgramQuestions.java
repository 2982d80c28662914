/*
 * Wraps questions asked about programme entries and converts each one into a ProgramQuestion.
 */
package ru.quatero.leader.communicator;

import java.util.List;

import ru.quatero.leader.providers.ProgramQuestion;
import ru.quatero.leader.system.SystemUtils;

public class RawGetProgramQuestions extends RawApiAnswer {
    public int RECORDCOUNT;
    public List<ProgramQuestionRecordItem> RECORDITEMS;

    public static class ProgramQuestionRecordItem {
        public long id;
        public long program_id;
        public long user_id;
        public String questiontext;
        public long speaker_id;
        /**
         * Boxed, so a null status is passed to setStatus unchanged.
         */
        public Integer status;
        public long pid_question;
        public String author_name;
        public String created;

        /**
         * The server id is stored as programQuestionId on a model built with the no-argument
         * constructor; it is not given as the model's own id. created is parsed with
         * SystemUtils.StringToDateLong, and activate runs last.
         */
        public ProgramQuestion toProgramQuestion() {
            ProgramQuestion programQuestion = new ProgramQuestion();
            programQuestion.setProgramId(this.program_id);
            programQuestion.setProgramQuestionId(this.id);
            programQuestion.setQuestionText(this.questiontext);
            programQuestion.setSpeakerId(this.speaker_id);
            programQuestion.setStatus(this.status);
            programQuestion.setUserId(this.user_id);
            programQuestion.setPidQuestion(this.pid_question);
            programQuestion.setAuthorName(this.author_name);
            programQuestion.setCreated(SystemUtils.StringToDateLong(this.created));
            programQuestion.activate();
            return programQuestion;
        }
    }
}
